/*
 * Keeps the mod's settings in a pretty-printed JSON file and moves them into and out of the static
 * fields of ModGameRules. loadConfig must run first: it creates the directory, records the target
 * in configFile, and then either reads the file into the fields or writes the current field values
 * as a new file. saveConfig later rewrites that file from the fields, and only logs a warning if
 * configFile was never set. Missing sections leave their fields alone, missing keys fall back to
 * per-key defaults, and a malformed section stops the read.
 */
package com.fenlavia.drop.redlotus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 配置文件加载器
 * 负责从 JSON 文件加载和保存模组配置
 */
public final class ConfigLoader {
    
    /**
     * Pretty printing makes the saved file indented and editable by hand; one instance serves
     * every read and write.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .create();
    
    private static final String CONFIG_FILE_NAME = "emerald-drop.json";
    /**
     * Set only by loadConfig and read by saveConfig; it stays null if loadConfig fails before
     * resolving the path, for example when the directory cannot be created.
     */
    private static File configFile;
    
    private ConfigLoader() {
        // Throwing, rather than only hiding the constructor, stops even reflective instantiation
        // from producing an instance.
        throw new UnsupportedOperationException("Utility class");
    }
    
    /**
     * 加载配置文件
     * 如果文件不存在，创建默认配置文件
     * 
     * @param configDir 配置目录
     */
    public static void loadConfig(Path configDir) {
        // Every failure, including a parse error rethrown by loadFromFile, is caught and logged
        // here, so the fields keep whatever values they held at that moment and startup continues.
        try {
            // 确保配置目录存在
            if (!Files.exists(configDir)) {
                Files.createDirectories(configDir);
            }
            
            // The path is stored before the file is read, so even when parsing fails a later
            // saveConfig writes the current field values over the existing file.
            configFile = configDir.resolve(CONFIG_FILE_NAME).toFile();
            
            // With no file yet, the values written are the ModGameRules initializers, since
            // nothing has been loaded.
            if (configFile.exists()) {
                // 加载现有配置
                loadFromFile(configFile);
                EmeraldDrop.LOGGER.info("✓ 已从配置文件加载设置: {}", configFile.getAbsolutePath());
            } else {
                // 创建默认配置文件
                saveToFile(configFile);
                EmeraldDrop.LOGGER.info("✓ 已创建默认配置文件（所有功能已开启）: {}", configFile.getAbsolutePath());
            }
            
        } catch (Exception e) {
            EmeraldDrop.LOGGER.error("加载配置文件失败，使用默认配置", e);
        }
    }
    
    /**
     * 保存配置到文件
     * 在配置更改时自动保存
     */
    public static void saveConfig() {
        if (configFile == null) {
            EmeraldDrop.LOGGER.warn("配置文件未初始化，无法保存");
            return;
        }
        
        try {
            saveToFile(configFile);
            
            if (EmeraldDrop.isDebugMode()) {
                EmeraldDrop.LOGGER.debug("✓ 配置已自动保存到: {}", configFile.getAbsolutePath());
            }
        } catch (Exception e) {
            EmeraldDrop.LOGGER.error("保存配置文件失败", e);
        }
    }
    
    /**
     * 从文件加载配置
     * 
     * @param file 配置文件
     * @throws IOException 读取文件时出错
     */
    private static void loadFromFile(File file) throws IOException {
        try (FileReader reader = new FileReader(file)) {
            // Gson returns null for an empty file, which the check below treats as keeping every
            // current value.
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            
            if (json == null) {
                EmeraldDrop.LOGGER.warn("配置文件为空，使用默认配置");
                return;
            }
            
            // 读取功能开关
            if (json.has("features")) {
                // An absent section leaves its fields untouched, but a present section with a
                // missing key resets that field to the default given to getBoolean or getInt.
                // getAsJsonObject throws if the value is not an object; that is caught below, so
                // fields assigned earlier in this read keep their new values.
                JsonObject features = json.getAsJsonObject("features");
                ModGameRules.EMERALD_FIRE_IMMUNE = getBoolean(features, "emeraldFireImmune", true);
                ModGameRules.VILLAGER_DROP_EMERALD = getBoolean(features, "villagerDropEmerald", true);
                ModGameRules.VILLAGER_RESPAWN = getBoolean(features, "villagerRespawn", true);
                ModGameRules.VILLAGER_DROP_EXPERIENCE = getBoolean(features, "villagerDropExperience", true);
            }
            
            // 读取绿宝石掉落配置
            if (json.has("emeraldDrops")) {
                JsonObject emeraldDrops = json.getAsJsonObject("emeraldDrops");
                
                if (emeraldDrops.has("villager")) {
                    JsonObject villager = emeraldDrops.getAsJsonObject("villager");
                    ModGameRules.VILLAGER_EMERALD_MIN = getInt(villager, "min", 1);
                    ModGameRules.VILLAGER_EMERALD_MAX = getInt(villager, "max", 2);
                }
                
                if (emeraldDrops.has("trader")) {
                    JsonObject trader = emeraldDrops.getAsJsonObject("trader");
                    ModGameRules.TRADER_EMERALD_MIN = getInt(trader, "min", 3);
                    ModGameRules.TRADER_EMERALD_MAX = getInt(trader, "max", 6);
                }
            }
            
            // 读取经验掉落配置
            if (json.has("experienceDrops")) {
                JsonObject experienceDrops = json.getAsJsonObject("experienceDrops");
                
                if (experienceDrops.has("villager")) {
                    JsonObject villager = experienceDrops.getAsJsonObject("villager");
                    ModGameRules.VILLAGER_EXPERIENCE_MIN = getInt(villager, "min", 5);
                    ModGameRules.VILLAGER_EXPERIENCE_MAX = getInt(villager, "max", 20);
                }
                
                if (experienceDrops.has("trader")) {
                    // Unlike the villager entry, the trader's experience is a single number
                    // directly under experienceDrops, matching how saveToFile writes it.
                    ModGameRules.TRADER_EXPERIENCE = getInt(experienceDrops, "trader", 50);
                }
            }
            
        } catch (Exception e) {
            EmeraldDrop.LOGGER.error("解析配置文件失败", e);
            // Wrapping turns any runtime parse error into the checked exception that loadConfig
            // catches and logs.
            throw new IOException("配置文件格式错误", e);
        }
    }
    
    /**
     * 保存配置到文件
     * 
     * @param file 配置文件
     * @throws IOException 写入文件时出错
     */
    private static void saveToFile(File file) throws IOException {
        // Builds the whole document from the current ModGameRules fields, so the file mirrors
        // memory; the layout must stay in step with the keys loadFromFile reads. The _comment key
        // is for human readers and is ignored on load.
        JsonObject json = new JsonObject();
        
        // 添加注释
        json.addProperty("_comment", "Emerald Drop 模组配置文件");
        
        // 功能开关
        JsonObject features = new JsonObject();
        features.addProperty("emeraldFireImmune", ModGameRules.EMERALD_FIRE_IMMUNE);
        features.addProperty("villagerDropEmerald", ModGameRules.VILLAGER_DROP_EMERALD);
        features.addProperty("villagerRespawn", ModGameRules.VILLAGER_RESPAWN);
        features.addProperty("villagerDropExperience", ModGameRules.VILLAGER_DROP_EXPERIENCE);
        json.add("features", features);
        
        // 绿宝石掉落配置
        JsonObject emeraldDrops = new JsonObject();
        
        JsonObject villagerEmerald = new JsonObject();
        villagerEmerald.addProperty("min", ModGameRules.VILLAGER_EMERALD_MIN);
        villagerEmerald.addProperty("max", ModGameRules.VILLAGER_EMERALD_MAX);
        emeraldDrops.add("villager", villagerEmerald);
        
        JsonObject traderEmerald = new JsonObject();
        traderEmerald.addProperty("min", ModGameRules.TRADER_EMERALD_MIN);
        traderEmerald.addProperty("max", ModGameRules.TRADER_EMERALD_MAX);
        emeraldDrops.add("trader", traderEmerald);
        
        json.add("emeraldDrops", emeraldDrops);
        
        // 经验掉落配置
        JsonObject experienceDrops = new JsonObject();
        
        JsonObject villagerExperience = new JsonObject();
        villagerExperience.addProperty("min", ModGameRules.VILLAGER_EXPERIENCE_MIN);
        villagerExperience.addProperty("max", ModGameRules.VILLAGER_EXPERIENCE_MAX);
        experienceDrops.add("villager", villagerExperience);
        
        experienceDrops.addProperty("trader", ModGameRules.TRADER_EXPERIENCE);
        
        json.add("experienceDrops", experienceDrops);
        
        // 写入文件
        try (FileWriter writer = new FileWriter(file)) {
            // FileWriter replaces the file's contents; a write error is logged here and rethrown
            // so that saveConfig or loadConfig can log it again in their own catch.
            GSON.toJson(json, writer);
        } catch (IOException e) {
            EmeraldDrop.LOGGER.error("写入配置文件失败", e);
            throw e;
        }
    }
    
    /**
     * 安全地从 JSON 获取布尔值
     * 
     * @param json JSON 对象
     * @param key 键
     * @param defaultValue 默认值
     * @return 布尔值
     */
    private static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        try {
            // A missing key returns the default silently, while a value Gson cannot read as a
            // boolean, such as an object or array, lands in the catch and logs a warning before
            // returning the default.
            if (!json.has(key)) {
                return defaultValue;
            }
            return json.get(key).getAsBoolean();
        } catch (Exception e) {
            EmeraldDrop.LOGGER.warn("读取配置项 {} 失败，使用默认值: {}", key, defaultValue);
            return defaultValue;
        }
    }
    
    /**
     * 安全地从 JSON 获取整数值
     * 
     * @param json JSON 对象
     * @param key 键
     * @param defaultValue 默认值
     * @return 整数值
     */
    private static int getInt(JsonObject json, String key, int defaultValue) {
        try {
            // Absent keys give the default quietly, and values Gson cannot turn into an int, such
            // as an object, array or non-numeric string, log a warning and give the default. No
            // range check happens here; ModGameRules.validateConfig clamps later.
            if (!json.has(key)) {
                return defaultValue;
            }
            return json.get(key).getAsInt();
        } catch (Exception e) {
            EmeraldDrop.LOGGER.warn("读取配置项 {} 失败，使用默认值: {}", key, defaultValue);
            return defaultValue;
        }
    }
}

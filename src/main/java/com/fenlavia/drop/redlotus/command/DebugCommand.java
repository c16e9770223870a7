/*
 * Builds an "emeralddrop" Brigadier command tree. Through it a player can turn chat debug output
 * on or off for themselves, print the current drop settings, reload the config file, or overwrite
 * one setting at a time. Every setting lives in a static field on ModGameRules. The status handler
 * reads those fields, each set handler assigns one of them and then calls ConfigLoader.saveConfig,
 * and reload re-reads the config directory before calling ModGameRules.register. Per-player debug
 * flags sit in a concurrent map that other code reads through isPlayerDebugMode and
 * sendDebugMessage. None of the handlers can be reached until register has been given the
 * dispatcher.
 */
package com.fenlavia.drop.redlotus.command;

import com.fenlavia.drop.redlotus.ConfigLoader;
import com.fenlavia.drop.redlotus.EmeraldDrop;
import com.fenlavia.drop.redlotus.ModGameRules;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * 调试命令 - 用于控制和查看模组配置
 */
public class DebugCommand {

    // 调试模式状态存储 (玩家UUID -> 是否启用调试)
    private static final Map<String, Boolean> PLAYER_DEBUG_MODE = new ConcurrentHashMap<>();

    /**
     * 注册命令
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Each literal node is one word after /emeralddrop. Handlers hang only on leaves, so a
        // partial path like "/emeralddrop set" fails to parse instead of running anything. The
        // reload node and the whole set branch carry the predicate source.method_9259(2); debug
        // and status have no such check. Brigadier bounds the numeric arguments to
        // 0..MAX_EMERALD_COUNT or 0..MAX_EXPERIENCE, so an input of -1 is rejected before any
        // setter runs.
        dispatcher.register(
                class_2170.method_9247("emeralddrop")
                        // /emeralddrop debug <true|false> - 开启/关闭调试模式
                        .then(class_2170.method_9247("debug")
                                .then(class_2170.method_9244("mode", BoolArgumentType.bool())
                                        .executes(ctx -> setDebugMode(ctx, BoolArgumentType.getBool(ctx, "mode")))
                                )
                        )
                        // /emeralddrop status - 查看当前配置
                        .then(class_2170.method_9247("status")
                                .executes(DebugCommand::showStatus)
                        )
                        // /emeralddrop reload - 重新加载配置
                        .then(class_2170.method_9247("reload")
                                .requires(source -> source.method_9259(2))
                                .executes(DebugCommand::reloadConfig)
                        )
                        // /emeralddrop set <option> <value> - 设置配置项
                        .then(class_2170.method_9247("set")
                                .requires(source -> source.method_9259(2))
                                // 绿宝石火免疫
                                .then(class_2170.method_9247("emeraldFireImmune")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(ctx -> setEmeraldFireImmune(ctx, BoolArgumentType.getBool(ctx, "value")))
                                        )
                                )
                                // 村民掉落绿宝石
                                .then(class_2170.method_9247("villagerDropEmerald")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(ctx -> setVillagerDropEmerald(ctx, BoolArgumentType.getBool(ctx, "value")))
                                        )
                                )
                                // 村民重生
                                .then(class_2170.method_9247("villagerRespawn")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(ctx -> setVillagerRespawn(ctx, BoolArgumentType.getBool(ctx, "value")))
                                        )
                                )
                                // 村民掉落经验
                                .then(class_2170.method_9247("villagerDropExperience")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(ctx -> setVillagerDropExperience(ctx, BoolArgumentType.getBool(ctx, "value")))
                                        )
                                )
                                // 村民绿宝石最小值
                                .then(class_2170.method_9247("villagerEmeraldMin")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EMERALD_COUNT))
                                                .executes(ctx -> setVillagerEmeraldMin(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 村民绿宝石最大值
                                .then(class_2170.method_9247("villagerEmeraldMax")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EMERALD_COUNT))
                                                .executes(ctx -> setVillagerEmeraldMax(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 流浪商人绿宝石最小值
                                .then(class_2170.method_9247("traderEmeraldMin")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EMERALD_COUNT))
                                                .executes(ctx -> setTraderEmeraldMin(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 流浪商人绿宝石最大值
                                .then(class_2170.method_9247("traderEmeraldMax")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EMERALD_COUNT))
                                                .executes(ctx -> setTraderEmeraldMax(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 村民经验最小值
                                .then(class_2170.method_9247("villagerExperienceMin")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EXPERIENCE))
                                                .executes(ctx -> setVillagerExperienceMin(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 村民经验最大值
                                .then(class_2170.method_9247("villagerExperienceMax")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EXPERIENCE))
                                                .executes(ctx -> setVillagerExperienceMax(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                                // 流浪商人经验
                                .then(class_2170.method_9247("traderExperience")
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0, ModGameRules.MAX_EXPERIENCE))
                                                .executes(ctx -> setTraderExperience(ctx, IntegerArgumentType.getInteger(ctx, "value")))
                                        )
                                )
                        )
        );
    }

    /**
     * 检查玩家是否启用调试模式
     */
    public static boolean isPlayerDebugMode(class_3222 player) {
        // A null player yields false instead of reaching the map lookup, so callers may pass a
        // player that might be absent.
        if (player == null) return false;
        // A player who never ran the debug command has no entry, so getOrDefault makes debug off
        // by default. A stored false behaves the same way.
        return PLAYER_DEBUG_MODE.getOrDefault(player.method_5845(), false);
    }

    /**
     * 向玩家聊天栏发送调试消息
     */
    public static void sendDebugMessage(class_3222 player, String message) {
        if (player != null && isPlayerDebugMode(player)) {
            // The text gets a "[DEBUG]" prefix with colour codes. For players with debug off the
            // message is dropped silently, so callers can invoke this unconditionally.
            player.method_64398(class_2561.method_43470("§7[DEBUG] §f" + message));
        }
    }

    /**
     * 设置调试模式
     */
    private static int setDebugMode(CommandContext<class_2168> ctx, boolean enabled) {
        class_2168 source = ctx.getSource();
        // A flag is stored only when method_9228() returns a class_3222. Any other source gets the
        // method_9213 reply and the map is left untouched.
        if (source.method_9228() instanceof class_3222 player) {
            // put overwrites the old entry, so repeating the command with the same value changes
            // nothing. This class never removes entries, so turning debug off leaves a false
            // stored.
            PLAYER_DEBUG_MODE.put(player.method_5845(), enabled);

            if (enabled) {
                source.method_9226(() -> class_2561.method_43470("§a✓ 调试模式已开启，日志将显示在聊天栏"), false);
                EmeraldDrop.LOGGER.info("玩家 {} 开启了调试模式", player.method_5477().getString());
            } else {
                source.method_9226(() -> class_2561.method_43470("§c✗ 调试模式已关闭"), false);
                EmeraldDrop.LOGGER.info("玩家 {} 关闭了调试模式", player.method_5477().getString());
            }
        } else {
            source.method_9213(class_2561.method_43470("§c此指令只能由玩家执行"));
        }
        // The result is 1 in both branches, including the one where a non-player is refused.
        return 1;
    }

    /**
     * 显示当前配置状态
     */
    private static int showStatus(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();

        source.method_9226(() -> class_2561.method_43470("§6=== Emerald Drop 配置状态 ==="), false);
        source.method_9226(() -> class_2561.method_43470("§e功能开关:"), false);
        // Each supplier reads the static fields when it runs, so the output reflects the latest
        // set or reload command.
        source.method_9226(() -> class_2561.method_43470(String.format("  §7绿宝石防火: %s", formatBoolean(ModGameRules.EMERALD_FIRE_IMMUNE))), false);
        source.method_9226(() -> class_2561.method_43470(String.format("  §7村民掉落绿宝石: %s", formatBoolean(ModGameRules.VILLAGER_DROP_EMERALD))), false);
        source.method_9226(() -> class_2561.method_43470(String.format("  §7村民重生: %s", formatBoolean(ModGameRules.VILLAGER_RESPAWN))), false);
        source.method_9226(() -> class_2561.method_43470(String.format("  §7村民掉落经验: %s", formatBoolean(ModGameRules.VILLAGER_DROP_EXPERIENCE))), false);
        source.method_9226(() -> class_2561.method_43470("§e绿宝石掉落:"), false);
        // Min and max are printed exactly as stored. For example, after setting min 5 and max 2
        // this line reads "5-2".
        source.method_9226(() -> class_2561.method_43470(String.format("  §7村民: %d-%d 个", ModGameRules.VILLAGER_EMERALD_MIN, ModGameRules.VILLAGER_EMERALD_MAX)), false);
        source.method_9226(() -> class_2561.method_43470(String.format("  §7流浪商人: %d-%d 个", ModGameRules.TRADER_EMERALD_MIN, ModGameRules.TRADER_EMERALD_MAX)), false);
        source.method_9226(() -> class_2561.method_43470("§e经验掉落:"), false);
        source.method_9226(() -> class_2561.method_43470(String.format("  §7村民: %d-%d 点", ModGameRules.VILLAGER_EXPERIENCE_MIN, ModGameRules.VILLAGER_EXPERIENCE_MAX)), false);
        // Trader experience is a single value, not a range, so only one number is shown.
        source.method_9226(() -> class_2561.method_43470(String.format("  §7流浪商人: %d 点", ModGameRules.TRADER_EXPERIENCE)), false);

        return 1;
    }

    /**
     * 重新加载配置
     */
    private static int reloadConfig(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();

        try {
            // Settings are read from Fabric's config directory first. If loadConfig throws,
            // ModGameRules.register is skipped and control jumps to the catch.
            ConfigLoader.loadConfig(FabricLoader.getInstance().getConfigDir());
            ModGameRules.register();

            source.method_9226(() -> class_2561.method_43470("§a✓ 配置已重新加载"), false);
            EmeraldDrop.LOGGER.info("配置已通过指令重新加载");
        } catch (Exception e) {
            // Any Exception from either call is reported to the source and logged with its stack
            // trace. If getMessage() returns null, string concatenation prints "null".
            source.method_9213(class_2561.method_43470("§c✗ 重新加载配置失败: " + e.getMessage()));
            EmeraldDrop.LOGGER.error("重新加载配置失败", e);
        }

        // The result is 1 whether the reload succeeded or failed.
        return 1;
    }

    // ========== 设置配置项的方法 ==========

    private static int setEmeraldFireImmune(CommandContext<class_2168> ctx, boolean value) {
        // Every setter follows the same order: assign the field, save, then confirm. If saveConfig
        // throws, the in-memory value stays changed and no confirmation is sent.
        ModGameRules.EMERALD_FIRE_IMMUNE = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 绿宝石防火已设置为: %s", formatBoolean(value))), false);
        return 1;
    }

    private static int setVillagerDropEmerald(CommandContext<class_2168> ctx, boolean value) {
        ModGameRules.VILLAGER_DROP_EMERALD = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民掉落绿宝石已设置为: %s", formatBoolean(value))), false);
        return 1;
    }

    private static int setVillagerRespawn(CommandContext<class_2168> ctx, boolean value) {
        ModGameRules.VILLAGER_RESPAWN = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民重生已设置为: %s", formatBoolean(value))), false);
        return 1;
    }

    private static int setVillagerDropExperience(CommandContext<class_2168> ctx, boolean value) {
        ModGameRules.VILLAGER_DROP_EXPERIENCE = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民掉落经验已设置为: %s", formatBoolean(value))), false);
        return 1;
    }

    /**
     * The argument node has already limited the value to 0..MAX_EMERALD_COUNT. It is not compared
     * with VILLAGER_EMERALD_MAX, so min can end up above max.
     */
    private static int setVillagerEmeraldMin(CommandContext<class_2168> ctx, int value) {
        ModGameRules.VILLAGER_EMERALD_MIN = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民绿宝石最小值已设置为: %d", value)), false);
        return 1;
    }

    /**
     * Same bounds as the min setter, and no comparison with VILLAGER_EMERALD_MIN is made.
     */
    private static int setVillagerEmeraldMax(CommandContext<class_2168> ctx, int value) {
        ModGameRules.VILLAGER_EMERALD_MAX = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民绿宝石最大值已设置为: %d", value)), false);
        return 1;
    }

    /**
     * The trader emerald bounds reuse MAX_EMERALD_COUNT, and min and max are set independently, as
     * with the villager pair.
     */
    private static int setTraderEmeraldMin(CommandContext<class_2168> ctx, int value) {
        ModGameRules.TRADER_EMERALD_MIN = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 流浪商人绿宝石最小值已设置为: %d", value)), false);
        return 1;
    }

    private static int setTraderEmeraldMax(CommandContext<class_2168> ctx, int value) {
        ModGameRules.TRADER_EMERALD_MAX = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 流浪商人绿宝石最大值已设置为: %d", value)), false);
        return 1;
    }

    /**
     * Experience values are bounded by MAX_EXPERIENCE instead of the emerald limit, and min and
     * max are again set independently.
     */
    private static int setVillagerExperienceMin(CommandContext<class_2168> ctx, int value) {
        ModGameRules.VILLAGER_EXPERIENCE_MIN = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民经验最小值已设置为: %d", value)), false);
        return 1;
    }

    private static int setVillagerExperienceMax(CommandContext<class_2168> ctx, int value) {
        ModGameRules.VILLAGER_EXPERIENCE_MAX = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 村民经验最大值已设置为: %d", value)), false);
        return 1;
    }

    /**
     * One value feeds the single trader experience number shown by the status command.
     */
    private static int setTraderExperience(CommandContext<class_2168> ctx, int value) {
        ModGameRules.TRADER_EXPERIENCE = value;
        ConfigLoader.saveConfig();
        ctx.getSource().method_9226(() -> class_2561.method_43470(String.format("§a✓ 流浪商人经验已设置为: %d", value)), false);
        return 1;
    }

    /**
     * 格式化布尔值显示
     */
    private static String formatBoolean(boolean value) {
        // The status output and the boolean setter confirmations both use this helper, so the
        // on/off wording and colours stay identical everywhere.
        return value ? "§a开启" : "§c关闭";
    }
}

/*
 * Holds every tunable setting as public static volatile fields, shared between ConfigLoader, which
 * fills them from JSON, and the death handlers, which read them on each event; volatile makes a
 * write on one thread visible to readers on others. register clamps the loaded values and orders
 * each min/max pair, then asks ConfigLoader to save, so a successful save writes the corrected
 * values back. The range getters return a new two-element array ordered low to high.
 */
package com.fenlavia.drop.redlotus;

/**
 * 模组配置管理类
 * 使用简单的配置类存储模组设置，无需游戏规则系统
 */
public final class ModGameRules {
    
    // ========== 功能开关 ==========
    
    /**
     * 绿宝石防火功能开关
     * 默认值: true
     */
    public static volatile boolean EMERALD_FIRE_IMMUNE = true;
    
    /**
     * 村民掉落绿宝石功能开关
     * 默认值: true
     */
    public static volatile boolean VILLAGER_DROP_EMERALD = true;
    
    /**
     * 村民重生功能开关
     * 默认值: true
     */
    public static volatile boolean VILLAGER_RESPAWN = true;
    
    /**
     * 村民掉落经验功能开关
     * 默认值: true
     */
    public static volatile boolean VILLAGER_DROP_EXPERIENCE = true;
    
    // ========== 绿宝石掉落配置 ==========
    
    /**
     * 村民死亡掉落绿宝石最小数量
     * 默认值: 1
     * 有效范围: 0-64
     */
    public static volatile int VILLAGER_EMERALD_MIN = 1;
    
    /**
     * 村民死亡掉落绿宝石最大数量
     * 默认值: 2
     * 有效范围: 0-64
     */
    public static volatile int VILLAGER_EMERALD_MAX = 2;
    
    /**
     * 流浪商人死亡掉落绿宝石最小数量
     * 默认值: 3
     * 有效范围: 0-64
     */
    public static volatile int TRADER_EMERALD_MIN = 3;
    
    /**
     * 流浪商人死亡掉落绿宝石最大数量
     * 默认值: 6
     * 有效范围: 0-64
     */
    public static volatile int TRADER_EMERALD_MAX = 6;
    
    // ========== 经验掉落配置 ==========
    
    /**
     * 村民死亡掉落经验最小值
     * 默认值: 5
     * 有效范围: 0-1000
     */
    public static volatile int VILLAGER_EXPERIENCE_MIN = 5;
    
    /**
     * 村民死亡掉落经验最大值
     * 默认值: 30
     * 有效范围: 0-1000
     */
    public static volatile int VILLAGER_EXPERIENCE_MAX = 30;
    
    /**
     * 流浪商人死亡掉落经验值（固定值）
     * 默认值: 30
     * 有效范围: 0-1000
     */
    public static volatile int TRADER_EXPERIENCE = 30;
    
    // ========== 验证常量 ==========
    
    public static final int MAX_EMERALD_COUNT = 64; // 单次最大掉落数量
    /**
     * MAX_EMERALD_COUNT and MAX_EXPERIENCE are the inclusive upper bounds validateConfig clamps
     * to; the lower bound is 0.
     */
    public static final int MAX_EXPERIENCE = 1000;  // 最大经验值
    
    private ModGameRules() {
        throw new UnsupportedOperationException("Utility class");
    }
    
    /**
     * 注册模组配置
     * 验证配置值并记录日志
     */
    public static void register() {
        // 验证配置值
        validateConfig();
        
        // Must run after ConfigLoader.loadConfig so that validation sees the loaded values and
        // saveConfig has a target file. The save below runs whether or not validation changed
        // anything.
        EmeraldDrop.LOGGER.info("✓ 模组配置已初始化");
        
        // 调试模式下记录当前配置
        if (EmeraldDrop.isDebugMode()) {
            // Only the four switches are logged; the numeric ranges are not.
            logConfiguration();
        }
        
        // 保存配置到文件（确保默认配置文件被创建）
        ConfigLoader.saveConfig();
    }
    
    /**
     * 记录当前配置
     */
    private static void logConfiguration() {
        EmeraldDrop.LOGGER.info("  - 绿宝石防火: {}", EMERALD_FIRE_IMMUNE);
        EmeraldDrop.LOGGER.info("  - 村民掉落绿宝石: {}", VILLAGER_DROP_EMERALD);
        EmeraldDrop.LOGGER.info("  - 村民重生: {}", VILLAGER_RESPAWN);
        EmeraldDrop.LOGGER.info("  - 村民掉落经验: {}", VILLAGER_DROP_EXPERIENCE);
    }
    
    /**
     * 验证配置值，确保在有效范围内
     */
    private static void validateConfig() {
        // needsSave only decides whether the info message below is logged; register saves
        // unconditionally.
        boolean needsSave = false;
        
        // 验证绿宝石配置
        int oldValue = VILLAGER_EMERALD_MIN;
        // Each value is clamped before the pairs are ordered. Example: min 70 and max 5 become 64
        // and 5 after clamping, and the swap below then gives min 5 and max 64.
        VILLAGER_EMERALD_MIN = clamp(VILLAGER_EMERALD_MIN, 0, MAX_EMERALD_COUNT);
        if (oldValue != VILLAGER_EMERALD_MIN) needsSave = true;
        
        oldValue = VILLAGER_EMERALD_MAX;
        VILLAGER_EMERALD_MAX = clamp(VILLAGER_EMERALD_MAX, 0, MAX_EMERALD_COUNT);
        if (oldValue != VILLAGER_EMERALD_MAX) needsSave = true;
        
        oldValue = TRADER_EMERALD_MIN;
        TRADER_EMERALD_MIN = clamp(TRADER_EMERALD_MIN, 0, MAX_EMERALD_COUNT);
        if (oldValue != TRADER_EMERALD_MIN) needsSave = true;
        
        oldValue = TRADER_EMERALD_MAX;
        TRADER_EMERALD_MAX = clamp(TRADER_EMERALD_MAX, 0, MAX_EMERALD_COUNT);
        if (oldValue != TRADER_EMERALD_MAX) needsSave = true;
        
        // 验证经验配置
        oldValue = VILLAGER_EXPERIENCE_MIN;
        VILLAGER_EXPERIENCE_MIN = clamp(VILLAGER_EXPERIENCE_MIN, 0, MAX_EXPERIENCE);
        if (oldValue != VILLAGER_EXPERIENCE_MIN) needsSave = true;
        
        oldValue = VILLAGER_EXPERIENCE_MAX;
        VILLAGER_EXPERIENCE_MAX = clamp(VILLAGER_EXPERIENCE_MAX, 0, MAX_EXPERIENCE);
        if (oldValue != VILLAGER_EXPERIENCE_MAX) needsSave = true;
        
        oldValue = TRADER_EXPERIENCE;
        // Trader experience is a single value, so it is only clamped and has no pair to order.
        TRADER_EXPERIENCE = clamp(TRADER_EXPERIENCE, 0, MAX_EXPERIENCE);
        if (oldValue != TRADER_EXPERIENCE) needsSave = true;
        
        // 确保最小值不大于最大值，如果相反则自动交换
        if (VILLAGER_EMERALD_MIN > VILLAGER_EMERALD_MAX) {
            EmeraldDrop.LOGGER.warn("村民绿宝石最小值 ({}) 大于最大值 ({}), 已自动交换", 
                VILLAGER_EMERALD_MIN, VILLAGER_EMERALD_MAX);
            // Swapping rather than rejecting keeps both configured numbers, and since both are
            // already within range the result stays in range.
            int temp = VILLAGER_EMERALD_MIN;
            VILLAGER_EMERALD_MIN = VILLAGER_EMERALD_MAX;
            VILLAGER_EMERALD_MAX = temp;
            needsSave = true;
        }
        
        if (TRADER_EMERALD_MIN > TRADER_EMERALD_MAX) {
            EmeraldDrop.LOGGER.warn("流浪商人绿宝石最小值 ({}) 大于最大值 ({}), 已自动交换", 
                TRADER_EMERALD_MIN, TRADER_EMERALD_MAX);
            int temp = TRADER_EMERALD_MIN;
            TRADER_EMERALD_MIN = TRADER_EMERALD_MAX;
            TRADER_EMERALD_MAX = temp;
            needsSave = true;
        }
        
        if (VILLAGER_EXPERIENCE_MIN > VILLAGER_EXPERIENCE_MAX) {
            EmeraldDrop.LOGGER.warn("村民经验最小值 ({}) 大于最大值 ({}), 已自动交换", 
                VILLAGER_EXPERIENCE_MIN, VILLAGER_EXPERIENCE_MAX);
            int temp = VILLAGER_EXPERIENCE_MIN;
            VILLAGER_EXPERIENCE_MIN = VILLAGER_EXPERIENCE_MAX;
            VILLAGER_EXPERIENCE_MAX = temp;
            needsSave = true;
        }
        
        // 如果配置被修正，记录日志（保存在 register 中进行）
        if (needsSave) {
            EmeraldDrop.LOGGER.info("配置已自动修正并保存");
        }
    }
    
    /**
     * 将值限制在指定范围内
     */
    private static int clamp(int value, int min, int max) {
        // Bounds are inclusive: with 0..64, -1 becomes 0, 64 stays and 70 becomes 64, and each
        // adjustment logs a warning.
        if (value < min) {
            EmeraldDrop.LOGGER.warn("配置值 {} 小于最小值 {}, 已调整为 {}", value, min, min);
            return min;
        }
        if (value > max) {
            EmeraldDrop.LOGGER.warn("配置值 {} 大于最大值 {}, 已调整为 {}", value, max, max);
            return max;
        }
        return value;
    }
    
    /**
     * 获取村民绿宝石数量范围
     * 自动处理 min > max 的情况
     * 
     * @return [min, max] 数组
     */
    public static int[] getVillagerEmeraldRange() {
        // validateConfig already orders this pair, so the swap here matters only if the public
        // fields change after register. Example: fields 5 and 2 return {2, 5}. A new array is
        // built on each call, so a caller may keep or modify it.
        int min = VILLAGER_EMERALD_MIN;
        int max = VILLAGER_EMERALD_MAX;
        
        // 确保 min <= max
        if (min > max) {
            return new int[]{max, min};
        }
        return new int[]{min, max};
    }
    
    /**
     * 获取流浪商人绿宝石数量范围
     * 自动处理 min > max 的情况
     * 
     * @return [min, max] 数组
     */
    public static int[] getTraderEmeraldRange() {
        // Ordered the same way as the villager getter; EmeraldDropHandler reads index 0 as min and
        // index 1 as max.
        int min = TRADER_EMERALD_MIN;
        int max = TRADER_EMERALD_MAX;
        
        // 确保 min <= max
        if (min > max) {
            return new int[]{max, min};
        }
        return new int[]{min, max};
    }
    
    /**
     * 获取村民经验值范围
     * 自动处理 min > max 的情况
     * 
     * @return [min, max] 数组
     */
    public static int[] getVillagerExperienceRange() {
        // Ordered like the emerald getters, for the experience pair that validateConfig clamps to
        // 0..MAX_EXPERIENCE.
        int min = VILLAGER_EXPERIENCE_MIN;
        int max = VILLAGER_EXPERIENCE_MAX;
        
        // 确保 min <= max
        if (min > max) {
            return new int[]{max, min};
        }
        return new int[]{min, max};
    }
    
}

package com.fenlavia.drop.redlotus;

import com.fenlavia.drop.redlotus.command.DebugCommand;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 村民和流浪商人经验掉落处理器
 * <p>
 * 当村民或流浪商人被杀死时，根据游戏规则掉落经验值
 * - 村民：按照权重在配置的经验范围内随机掉落
 * - 流浪商人：固定掉落配置的经验值
 * <p>
 * 经验球在死亡位置生成
 */
public final class VillagerExperienceHandler {
    /**
     * 村民经验分布权重表（百分比）
     * <p>
     * 索引对应经验值范围的四等分点：
     * - 索引 0: min（最小值）
     * - 索引 1: min + (max - min) / 4（25%位）
     * - 索引 2: min + (max - min) / 2（50%位）
     * - 索引 3: min + (max - min) * 3 / 4（75%位）
     * - 索引 4: max（最大值）
     * <p>
     * 权重值表示对应经验值被选中的概率（累积概率）
     */
    private static final int[] WEIGHT_THRESHOLDS = {40, 65, 85, 95, 100};

    /**
     * Throwing here, not just being private, stops even reflective calls from making an instance;
     * every member is static.
     */
    private VillagerExperienceHandler() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * 注册生物死亡事件监听器用于处理村民经验掉落。
     * <p>
     * 当村民或流浪商人死亡时，根据游戏规则配置掉落经验值：
     * - 村民：使用配置的经验范围，按权重随机决定
     * - 流浪商人：使用配置的固定值
     */
    public static void register() {
        // This listener runs after every living entity's death, so the type checks below come
        // first. VillagerRespawnHandler registers on the same event, and each listener does its
        // own checks.
        ServerLivingEntityEvents.AFTER_DEATH.register((livingEntity, damageSource) -> {
            if (livingEntity == null) {
                return;
            }

            class_1299<?> entityType = livingEntity.method_5864();

            // 只处理村民和流浪商人
            boolean isVillager = entityType == class_1299.field_6077;
            boolean isWanderingTrader = entityType == class_1299.field_17713;

            if (!isVillager && !isWanderingTrader) {
                return;
            }

            class_1937 level = livingEntity.method_73183();
            // The helpers below take a class_3218, so any other level type ends here with no drop.
            if (!(level instanceof class_3218 serverLevel)) {
                return;
            }

            // 检查游戏规则是否启用
            if (!ModGameRules.VILLAGER_DROP_EXPERIENCE) {
                return;
            }

            // Exceptions never leave the death event. Outside debug mode a failure is silent.
            try {
                if (isVillager) {
                    dropVillagerExperience(livingEntity, serverLevel);
                } else {
                    dropWanderingTraderExperience(livingEntity, serverLevel);
                }
            } catch (Exception e) {
                if (EmeraldDrop.isDebugMode()) {
                    EmeraldDrop.LOGGER.error("掉落经验时发生错误: {}", entityType, e);
                }
            }
        });
    }

    /**
     * 掉落村民经验值。
     * <p>
     * 根据游戏规则配置的经验范围和权重随机决定掉落的经验值。
     *
     * @param villager 死亡的村民实体
     * @param level    服务器世界
     */
    private static void dropVillagerExperience(class_1309 villager,
                                               class_3218 level) {
        int[] range = ModGameRules.getVillagerExperienceRange();
        int min = range[0];
        int max = range[1];

        // A max of zero or less turns villager experience off. min is not checked here, so a
        // negative min with a positive max can give a zero or negative amount, which the check
        // below drops.
        if (max <= 0) {
            return;
        }

        // 按权重随机决定经验值
        int xpAmount = calculateWeightedExperience(level, min, max);

        if (xpAmount > 0) {
            spawnExperienceOrb(level, villager.method_23317(), villager.method_23318(), villager.method_23321(), xpAmount);

            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("村民掉落 %d 点经验", xpAmount);
                EmeraldDrop.LOGGER.debug(message);
                sendDebugToNearbyPlayers(level, villager.method_23317(), villager.method_23318(), villager.method_23321(), message);
            }
        }
    }

    /**
     * 按权重计算经验值。
     * <p>
     * 使用五个关键位置的权重概率：
     * - min: 40%
     * - min + (max - min) / 4: 25%
     * - min + (max - min) / 2: 20%
     * - min + (max - min) * 3 / 4: 10%
     * - max: 5%
     *
     * @param level 服务器世界
     * @param min   最小经验值
     * @param max   最大经验值
     * @return 随机选择的经验值
     */
    private static int calculateWeightedExperience(class_3218 level, int min, int max) {
        // An equal range skips the random roll, e.g. (5, 5) always gives 5.
        if (min == max) {
            return min;
        }

        // A reversed range is accepted, e.g. (10, 2) is treated as (2, 10).
        if (min > max) {
            // 交换以确保 min <= max
            int temp = min;
            min = max;
            max = temp;
        }

        // 生成 0-99 的随机数进行权重选择
        int random = level.field_9229.method_43048(100);
        int range = max - min;

        if (random < WEIGHT_THRESHOLDS[0]) {
            return min;
        } else if (random < WEIGHT_THRESHOLDS[1]) {
            // Integer division truncates, e.g. min 0, max 5 gives 0, 1, 2, 3 or 5.
            return min + range / 4;
        } else if (random < WEIGHT_THRESHOLDS[2]) {
            return min + range / 2;
        } else if (random < WEIGHT_THRESHOLDS[3]) {
            return min + range * 3 / 4;
        } else {
            // Covers rolls 95 to 99.
            return max;
        }
    }

    /**
     * 掉落流浪商人经验值。
     * <p>
     * 流浪商人固定掉落配置的经验值。
     *
     * @param trader 死亡的流浪商人实体
     * @param level  服务器世界
     */
    private static void dropWanderingTraderExperience(class_1309 trader,
                                                      class_3218 level) {
        int xpAmount = ModGameRules.TRADER_EXPERIENCE;

        if (xpAmount > 0) {
            spawnExperienceOrb(level, trader.method_23317(), trader.method_23318(), trader.method_23321(), xpAmount);

            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("流浪商人掉落 %d 点经验", xpAmount);
                EmeraldDrop.LOGGER.debug(message);
                sendDebugToNearbyPlayers(level, trader.method_23317(), trader.method_23318(), trader.method_23321(), message);
            }
        }
    }

    /**
     * 在指定位置生成经验球。
     *
     * @param level  服务器世界
     * @param x      死亡位置的 X 坐标
     * @param y      死亡位置的 Y 坐标
     * @param z      死亡位置的 Z 坐标
     * @param amount 经验值数量
     */
    private static void spawnExperienceOrb(class_3218 level, double x, double y, double z, int amount) {
        // Both callers already skip non-positive amounts. This guard repeats that rule for any
        // caller.
        if (amount <= 0) {
            return;
        }

        try {
            // 生成经验球
            class_1303 experienceOrb =
                    new class_1303(level, x, y, z, amount);

            level.method_8649(experienceOrb);
            // 调试日志在调用处记录，这里不重复记录

        } catch (Exception e) {
            // A failed spawn is not retried. The error is reported only in debug mode.
            if (EmeraldDrop.isDebugMode()) {
                String errorMsg = String.format("生成经验球失败，位置: (%.1f, %.1f, %.1f), 数量: %d - %s",
                        x, y, z, amount, e.getMessage());
                EmeraldDrop.LOGGER.error(errorMsg, e);
                sendDebugToNearbyPlayers(level, x, y, z, errorMsg);
            }
        }
    }

    /**
     * 向附近的调试模式玩家发送调试消息。
     *
     * @param level   服务器世界
     * @param x       位置 X
     * @param y       位置 Y
     * @param z       位置 Z
     * @param message 调试消息
     */
    private static void sendDebugToNearbyPlayers(class_3218 level, double x, double y, double z, String message) {
        // 只向 64 格内调试模式开启的玩家发送调试信息
        for (class_3222 player : level.method_18456()) {
            // 4096.0 is 64 * 64, which matches the 64-block radius as a squared distance.
            if (player.method_5649(x, y, z) <= 4096.0 && DebugCommand.isPlayerDebugMode(player)) {
                DebugCommand.sendDebugMessage(player, message);
            }
        }
    }
}

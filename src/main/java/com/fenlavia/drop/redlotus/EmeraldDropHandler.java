/*
 * Adds emeralds when either of two entity types dies. The death callback filters by type, server
 * world and the VILLAGER_DROP_EMERALD switch. dropEmeralds then picks an amount from the matching
 * ModGameRules range and spawns one item stack at the coordinates read from the entity. Debug
 * messages go to the log and to nearby players only when the debug system property is set.
 */
package com.fenlavia.drop.redlotus;

import com.fenlavia.drop.redlotus.command.DebugCommand;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 实体死亡处理器
 * 处理流浪商人和村民死亡时的绿宝石掉落逻辑
 */
public final class EmeraldDropHandler {
    
    private EmeraldDropHandler() {
        throw new UnsupportedOperationException("Utility class");
    }
    
    /**
     * 注册死亡事件监听器
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // 快速失败：空检查
            if (entity == null) {
                return;
            }
            
            // 快速失败：实体类型过滤
            class_1299<?> type = entity.method_5864();
            // Only class_1299.field_6077 and field_17713 pass; field_6077 selects the villager
            // range below and the other selects the trader range.
            if (type != class_1299.field_6077 && type != class_1299.field_17713) {
                return;
            }
            
            // 快速失败：世界类型检查
            class_1937 world = entity.method_73183();
            // The pattern binding also gives dropEmeralds a class_3218 for spawning and
            // randomness; any other world type is skipped.
            if (!(world instanceof class_3218 serverLevel)) {
                return;
            }
            
            // 快速失败：配置检查（功能开关）
            if (!ModGameRules.VILLAGER_DROP_EMERALD) {
                // The switch is read on every death, so a changed value takes effect at once.
                return;
            }
            
            // 执行绿宝石掉落逻辑
            try {
                boolean isVillager = (type == class_1299.field_6077);
                dropEmeralds(entity, serverLevel, isVillager);
            } catch (Exception e) {
                // 异常隔离：单个实体的掉落失败不影响其他实体
                if (EmeraldDrop.isDebugMode()) {
                    // Errors are silent unless debug mode is on, and no exception from the drop
                    // reaches the event caller.
                    EmeraldDrop.LOGGER.error("掉落绿宝石时发生错误: {}", type, e);
                }
            }
        });
    }
    
    /**
     * 掉落绿宝石的核心逻辑
     * 
     * @param entity 死亡的实体
     * @param serverLevel 服务端世界
     * @param isVillager true 表示村民，false 表示流浪商人
     */
    private static void dropEmeralds(class_1309 entity, class_3218 serverLevel, boolean isVillager) {
        // 获取配置范围
        int[] range = isVillager 
            ? ModGameRules.getVillagerEmeraldRange()
            : ModGameRules.getTraderEmeraldRange();
        
        int min = range[0];
        int max = range[1];
        
        // 快速失败：如果最大值为 0 或负数，不掉落
        if (max <= 0) {
            // Checking max first covers an all-zero range such as 0..0 without touching the random
            // source.
            return;
        }
        
        // 计算掉落数量
        int amount;
        if (min == max) {
            // 最小值和最大值相同，直接使用该值
            amount = min;
        } else {
            // 在范围内随机
            int diff = max - min;
            // 防御性检查：确保 diff 不为负数（理论上不会，但为了安全）
            if (diff < 0) {
                diff = 0;
            }
            // Example: the trader defaults 3..6 give diff 3, so method_43048 is called with 4 and
            // its result is added to 3.
            amount = min + serverLevel.field_9229.method_43048(diff + 1);
        }
        
        // 如果计算出的数量为 0，不掉落
        if (amount <= 0) {
            // Reachable when min is 0, for example a 0..2 range whose roll adds nothing.
            return;
        }
        
        // 创建并掉落绿宝石
        try {
            // The whole amount goes into one stack; validateConfig caps it at 64.
            class_1799 emeralds = new class_1799(class_1802.field_8687, amount);
            class_1542 itemEntity = new class_1542(
                serverLevel,
                entity.method_23317(),
                entity.method_23318(),
                entity.method_23321(),
                emeralds
            );
            serverLevel.method_8649(itemEntity);
            
            // 调试日志
            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("%s 掉落 %d 个绿宝石", 
                    isVillager ? "村民" : "流浪商人", 
                    amount);
                EmeraldDrop.LOGGER.debug(message);
                sendDebugToNearbyPlayers(serverLevel, entity.method_23317(), entity.method_23318(), entity.method_23321(), message);
            }
        } catch (Exception e) {
            // 创建物品失败不应该影响游戏运行
            if (EmeraldDrop.isDebugMode()) {
                String errorMsg = "创建绿宝石物品失败: " + e.getMessage();
                EmeraldDrop.LOGGER.error(errorMsg, e);
                sendDebugToNearbyPlayers(serverLevel, entity.method_23317(), entity.method_23318(), entity.method_23321(), errorMsg);
            }
        }
    }
    
    /**
     * 向附近开启调试模式的玩家发送消息（64格范围内）
     */
    private static void sendDebugToNearbyPlayers(class_3218 level, double x, double y, double z, String message) {
        int viewDistance = 64;
        
        // The value from method_5649 is compared with 4096, which is 64 squared. A player must
        // also have debug enabled through DebugCommand to receive the message.
        for (class_3222 player : level.method_18456()) {
            double distance = player.method_5649(x, y, z);
            if (distance <= viewDistance * viewDistance) {
                // 检查玩家是否开启了调试模式
                if (DebugCommand.isPlayerDebugMode(player)) {
                    DebugCommand.sendDebugMessage(player, message);
                }
            }
        }
    }
}

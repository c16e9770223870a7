/*
 * Recreates a dead villager at its remembered bed. register adds a server-side after-death
 * listener that only continues for class_1299.field_6077 deaths in a class_3218 world while
 * ModGameRules.VILLAGER_RESPAWN is set, then calls respawnVillager. respawnVillager reads the
 * class_4140.field_18438 memory, requires its dimension to match the dying entity's world, and
 * calls isValidSpawnPosition before spawnNewVillager. spawnNewVillager re-reads the block, spawns
 * the replacement and copies the same GlobalPos into its memory. Each failed step ends the attempt
 * quietly unless EmeraldDrop debug mode is on, in which case it is logged and sometimes relayed to
 * nearby debug players.
 */
package com.fenlavia.drop.redlotus;

import com.fenlavia.drop.redlotus.command.DebugCommand;

import java.util.Optional;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_4140;
import net.minecraft.class_4208;

/**
 * 村民重生处理器
 * <p>
 * 当村民死亡时，如果该村民已绑定有效的床位置，会在该床位置重新生成村民。
 * 生成后的新村民会绑定到原村民的床位置。
 */
public final class VillagerRespawnHandler {

    /**
     * The constructor exists only to block instantiation, so every member is used statically.
     */
    private VillagerRespawnHandler() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * 注册村民重生事件监听器。
     * <p>
     * 当村民死亡时，检测其绑定的床位置的有效性：
     * - 如果床仍然存在且为有效的床方块，则在该位置生成新村民
     * - 新村民会绑定原村民的床位置
     */
    public static void register() {
        // The listener fires after any living entity dies, and the checks below return early so
        // that most deaths cost only a type comparison.
        ServerLivingEntityEvents.AFTER_DEATH.register((livingEntity, damageSource) -> {
            // A null entity is rejected before method_5864 is called, and only an exact type match
            // with class_1299.field_6077 continues.
            if (livingEntity == null || livingEntity.method_5864() != class_1299.field_6077) {
                return;
            }

            class_1937 level = livingEntity.method_73183();
            // The pattern binding supplies the class_3218 that every later step needs; any other
            // world type is skipped.
            if (!(level instanceof class_3218 serverLevel)) {
                return;
            }

            // 检查游戏规则是否启用
            if (!ModGameRules.VILLAGER_RESPAWN) {
                // The flag is read on every death, so changing it affects the next death without
                // registering the listener again.
                return;
            }

            // Exceptions from the whole respawn path stop here instead of reaching the death
            // event; they are logged with the entity's method_5667 value only in debug mode and
            // are otherwise dropped.
            try {
                // 处理村民重生
                respawnVillager(livingEntity, serverLevel);
            } catch (Exception e) {
                if (EmeraldDrop.isDebugMode()) {
                    EmeraldDrop.LOGGER.error("村民重生失败: {}", livingEntity.method_5667(), e);
                }
            }
        });
    }

    /**
     * 尝试在村民绑定的床位置重新生成村民。
     * <p>
     * 检查流程：
     * 1. 获取村民的记忆模块
     * 2. 获取村民绑定的床位置（GlobalPos）并检查维度
     * 3. 验证床方块是否为有效的床类型
     * 4. 如果验证通过，在该位置生成新村民并设置其记忆
     *
     * @param villager    死亡的村民实体
     * @param serverLevel 服务器世界
     */
    private static void respawnVillager(class_1309 villager, class_3218 serverLevel) {
        // 1. 获取村民的记忆模块
        Optional<class_4208> bedPosOptional = villager.method_18868().method_18904(class_4140.field_18438);

        // 如果村民没有绑定床，不重生
        if (bedPosOptional.isEmpty()) {
            // With no bed position available, the report uses the dead villager's own coordinates.
            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("村民 %s 未绑定床位，跳过重生", villager.method_5667());
                EmeraldDrop.LOGGER.debug(message);
                sendDebugToNearbyPlayers(serverLevel, villager.method_23317(), villager.method_23318(), villager.method_23321(), message);
            }
            return;
        }

        // The Optional was checked for emptiness above, so get() cannot throw here.
        class_4208 globalBedPos = bedPosOptional.get();

        // 2. 检查床是否在同一维度
        if (!globalBedPos.comp_2207().equals(serverLevel.method_27983())) {
            // The spawn below always happens in serverLevel, so a bed recorded under a different
            // dimension key (comp_2207) is never used.
            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("村民 %s 的床位于不同维度 %s，无法重生",
                        villager.method_5667(), globalBedPos.comp_2207());
                EmeraldDrop.LOGGER.warn(message);
                sendDebugToNearbyPlayers(serverLevel, villager.method_23317(), villager.method_23318(), villager.method_23321(), message);
            }
            return;
        }

        // 3. 验证床方块位置的有效性
        class_2338 spawnPos = globalBedPos.comp_2208();
        // isValidSpawnPosition writes its reason only to the server log; this branch adds the
        // message sent to nearby debug players.
        if (!isValidSpawnPosition(serverLevel, spawnPos)) {
            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("床位置 %s 不适合生成村民", spawnPos);
                EmeraldDrop.LOGGER.warn(message);
                sendDebugToNearbyPlayers(serverLevel, villager.method_23317(), villager.method_23318(), villager.method_23321(), message);
            }
            return;
        }

        // 4. 在床位置稍微上方生成新村民
        spawnNewVillager(serverLevel, spawnPos, globalBedPos, villager);
    }

    /**
     * 检查指定位置是否适合生成村民。
     * <p>
     * 验证条件：
     * 1. 位置必须在世界边界内
     * 2. 位置必须已加载
     * 3. 该位置必须存在方块
     * 4. 该方块必须属于床方块标签
     * 5. 该方块必须具有床属性
     *
     * @param serverLevel 服务器世界
     * @param spawnPos    要检查的位置
     * @return 如果位置适合生成村民返回 true
     */
    private static boolean isValidSpawnPosition(class_3218 serverLevel, class_2338 spawnPos) {
        // 检查位置是否在世界边界内且已加载
        if (!serverLevel.method_24794(spawnPos) || !serverLevel.method_8477(spawnPos)) {
            // Both the bounds check (method_24794) and the loaded check (method_8477) must pass
            // before the block state is read.
            if (EmeraldDrop.isDebugMode()) {
                EmeraldDrop.LOGGER.debug("床位置 {} 不在世界边界内或未加载，村民无法重生", spawnPos);
            }
            return false;
        }

        class_2680 blockState = serverLevel.method_8320(spawnPos);

        // 检查方块有效性
        if (blockState == null || blockState.method_26215()) {
            // A null state and an air state (method_26215) both count as a missing bed.
            if (EmeraldDrop.isDebugMode()) {
                EmeraldDrop.LOGGER.debug("床位置 {} 没有方块（空气），村民无法重生", spawnPos);
            }
            return false;
        }

        // 检查方块是否属于床方块标签
        if (!blockState.method_26164(class_3481.field_16443)) {
            // The block tag class_3481.field_16443 is the first bed test; any block carrying that
            // tag passes it.
            if (EmeraldDrop.isDebugMode()) {
                EmeraldDrop.LOGGER.debug("床位置 {} 的方块不是床 ({}), 村民无法重生",
                        spawnPos, blockState.method_26204().method_63499());
            }
            return false;
        }

        // 进一步验证：检查方块是否具有床方块的属性
        try {
            // A tagged state must also carry the property class_2244.field_9967, and an exception
            // thrown during this check also counts as invalid.
            if (!blockState.method_28498(class_2244.field_9967)) {
                if (EmeraldDrop.isDebugMode()) {
                    EmeraldDrop.LOGGER.debug("床位置 {} 的方块缺少床属性，可能已损坏，村民无法重生", spawnPos);
                }
                return false;
            }
        } catch (Exception e) {
            if (EmeraldDrop.isDebugMode()) {
                EmeraldDrop.LOGGER.debug("床位置 {} 的方块属性验证失败，村民无法重生: {}",
                        spawnPos, e.getMessage());
            }
            return false;
        }

        // Only states that passed every check reach this point, and the success message goes only
        // to the log.
        if (EmeraldDrop.isDebugMode()) {
            EmeraldDrop.LOGGER.debug("床位置 {} 验证通过，床方块: {}", spawnPos,
                    blockState.method_26204().method_63499());
        }

        return true;
    }

    /**
     * 在指定位置稍微上方生成新村民，并设置其记忆。
     * <p>
     * 流程：
     * 1. 再次确认床方块仍然存在
     * 2. 将村民生成在床方块稍微上方（spawnPos 上方一格）
     * 3. 设置新村民的 HOME 记忆为原床位置
     *
     * @param serverLevel       服务器世界
     * @param spawnPos          床的位置
     * @param globalBedPos      GlobalPos 对象（包含维度信息）
     * @param originalVillager  原始村民
     */
    private static void spawnNewVillager(class_3218 serverLevel, class_2338 spawnPos, class_4208 globalBedPos, class_1309 originalVillager) {
        // The re-check, the spawn and the memory write share one try, so any failure ends the
        // attempt with at most a debug report.
        try {
            // 在生成前再次检查床是否仍然存在
            class_2680 blockStateBeforeSpawn = serverLevel.method_8320(spawnPos);
            // The block is read again instead of relying on the earlier validation; this check
            // covers air and the bed tag but not the class_2244.field_9967 property. Reports from
            // here on use the bed's block coordinates rather than the villager's position.
            if (blockStateBeforeSpawn == null || blockStateBeforeSpawn.method_26215() || !blockStateBeforeSpawn.method_26164(class_3481.field_16443)) {
                if (EmeraldDrop.isDebugMode()) {
                    String message = String.format("生成前检测到床已不存在，位置: %s，取消重生", spawnPos);
                    EmeraldDrop.LOGGER.warn(message);
                    sendDebugToNearbyPlayers(serverLevel, spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260(), message);
                }
                return;
            }

            // 使用 spawn 方法生成村民
            class_1297 newVillager = class_1299.field_6077.method_47821(
                    serverLevel,
                    spawnPos.method_10084(),  // 在床方块稍微上方生成
                    class_3730.field_16462
            );

            // The entity is requested at spawnPos.method_10084(), the position above the bed, with
            // reason class_3730.field_16462; a null result means no villager exists to configure.
            if (newVillager == null) {
                if (EmeraldDrop.isDebugMode()) {
                    String message = String.format("村民生成失败: spawn() 返回 null，位置: %s", spawnPos);
                    EmeraldDrop.LOGGER.error(message);
                    sendDebugToNearbyPlayers(serverLevel, spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260(), message);
                }
                return;
            }

            // 显式设置新村民的 HOME 记忆
            if (newVillager instanceof class_1309 livingVillager) {
                // The dead villager's GlobalPos, dimension included, is written into the new
                // entity's class_4140.field_18438 memory. The replacement therefore keeps the bed
                // binding and can be respawned the same way when it dies.
                livingVillager.method_18868().method_18878(class_4140.field_18438, globalBedPos);

                if (EmeraldDrop.isDebugMode()) {
                    String message = String.format("村民在床位置 %s 重生成功", spawnPos);
                    EmeraldDrop.LOGGER.info(message);
                    sendDebugToNearbyPlayers(serverLevel, spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260(), message);
                }
            } else {
                // An entity that is not a class_1309 gets no bed memory, and the only result is a
                // debug warning.
                if (EmeraldDrop.isDebugMode()) {
                    String message = String.format("生成的实体不是 LivingEntity: %s", newVillager.getClass());
                    EmeraldDrop.LOGGER.warn(message);
                    sendDebugToNearbyPlayers(serverLevel, spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260(), message);
                }
            }

        } catch (Exception e) {
            // Errors are handled locally here, so the catch in register only sees exceptions
            // raised earlier in respawnVillager.
            if (EmeraldDrop.isDebugMode()) {
                String message = String.format("生成新村民时发生异常，位置: %s - %s", spawnPos, e.getMessage());
                EmeraldDrop.LOGGER.error(message, e);
                sendDebugToNearbyPlayers(serverLevel, spawnPos.method_10263(), spawnPos.method_10264(), spawnPos.method_10260(), message);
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
            // The bound 4096.0 is 64 × 64, so method_5649's squared distance is compared against a
            // 64-block radius without a square root. Only players in this level's player list, and
            // with debug mode on, are checked.
            if (player.method_5649(x, y, z) <= 4096.0 && DebugCommand.isPlayerDebugMode(player)) {
                DebugCommand.sendDebugMessage(player, message);
            }
        }
    }
}

/*
 * Checks what the mod adds to the world when a villager, wandering trader or player dies: one
 * emerald stack at the death spot, one experience orb, and for a villager with a home bed a new
 * villager above that bed. die records the world's entities before and after a death and keeps the
 * difference, and the filter helpers pick items, orbs or living entities out of it. Each test gets
 * its own world as a field, while the shared settings are restored by ModHost.reset afterwards.
 */
package com.fenlavia.drop.redlotus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5321;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * 村民与流浪商人死亡：绿宝石、经验和在床边重生
 */
class DeathDropsTest {
    /**
     * Spawning at this block centres entities at (3.5, 64, 3.5); a villager that comes back stands
     * one block higher.
     */
    private static final class_2338 BED = new class_2338(3, 64, 3);

    private final class_3218 world = ModHost.newWorld();

    @AfterEach
    void restoreConfig() throws Exception {
        ModHost.reset();
    }

    @Test
    void villagersAndTradersDropEmeraldsWhereTheyDie() {
        Set<Integer> villager = new TreeSet<>();
        Set<Integer> trader = new TreeSet<>();
        // Forty deaths per type, each at its own x, so every count in the default ranges, 1..2 and
        // 3..6, is expected to show up.
        for (int i = 0; i < 40; i++) {
            villager.add(emeraldsDropped(summon(class_1299.field_6077, new class_2338(i, 64, 0))));
            trader.add(emeraldsDropped(summon(class_1299.field_17713, new class_2338(i, 64, 9))));
        }
        assertEquals(Set.of(1, 2), villager);
        assertEquals(Set.of(3, 4, 5, 6), trader);
    }

    @Test
    void villagersDropWeightedExperienceAndTradersAFixedAmount() {
        Map<Integer, Integer> villager = new HashMap<>();
        // Three hundred deaths give only five amounts between the default 5 and 30, and 5 is at
        // least as common as any other.
        for (int i = 0; i < 300; i++) {
            villager.merge(experienceDropped(summon(class_1299.field_6077, BED)), 1, Integer::sum);
        }
        assertEquals(Set.of(5, 11, 17, 23, 30), villager.keySet());
        assertEquals(Collections.max(villager.values()), villager.get(5));
        assertEquals(30, experienceDropped(summon(class_1299.field_17713, BED)));
    }

    @Test
    void aVillagerWithABedComesBackAboveItWithTheSameHome() {
        class_4208 home = bedHome(class_1299.field_6077);
        List<class_1309> back = livingAdded(die(villagerAtBed(home)));

        assertEquals(1, back.size());
        class_1309 villager = back.get(0);
        assertEquals(class_1299.field_6077, villager.method_5864());
        // Squared distance 0 means exactly (3.5, 65, 3.5), one block above where the villager
        // stood.
        assertEquals(0, villager.method_5649(3.5, 65, 3.5));
        // The new villager keeps the same HOME value, dimension and bed position included.
        assertEquals(home, villager.method_18868().method_18904(class_4140.field_18438).orElseThrow());
    }

    @Test
    void otherEntitiesDropNothingAndEachSwitchTurnsOffItsOwnJob() {
        class_3222 player = new class_3222(world, "Alex");
        world.method_8649(player);
        // A player death adds no entity at all.
        assertEquals(List.of(), die(player));

        // Emeralds off: still one orb and one returning villager, but no item.
        ModGameRules.VILLAGER_DROP_EMERALD = false;
        List<class_1297> added = die(villagerAtBed(bedHome(class_1299.field_6077)));
        assertEquals(List.of(), of(added, class_1542.class));
        assertEquals(1, of(added, class_1303.class).size());
        assertEquals(1, livingAdded(added).size());

        ModGameRules.VILLAGER_DROP_EXPERIENCE = false;
        ModGameRules.VILLAGER_RESPAWN = false;
        // With all three switches off the death adds nothing.
        assertEquals(List.of(), die(villagerAtBed(bedHome(class_1299.field_6077))));
    }

    @Test
    void noRespawnWithoutAHomeBedInTheSameDimensionOrForATrader() {
        assertEquals(List.of(), livingAdded(die(summon(class_1299.field_6077, BED))), "没有 HOME");

        class_4208 home = bedHome(class_1299.field_6077);
        class_1309 villager = villagerAtBed(home);
        // The bed is removed after HOME was set, so the bed is checked at death time.
        world.setBlockState(BED, class_2246.AIR.getDefaultState());
        assertEquals(List.of(), livingAdded(die(villager)), "床被拆掉");

        villager = villagerAtBed(home);
        world.setBlockState(BED, class_2246.STONE.getDefaultState());
        assertEquals(List.of(), livingAdded(die(villager)), "床换成石头");

        bedHome(class_1299.field_6077);
        // A bed stands at BED again, but HOME names another dimension.
        villager = villagerAtBed(new class_4208(new class_5321<>("minecraft:the_nether"), BED));
        assertEquals(List.of(), livingAdded(die(villager)), "床在别的维度");

        class_1309 trader = summon(class_1299.field_17713, BED);
        // Even with a HOME bed, a trader is not brought back.
        trader.method_18868().method_18878(class_4140.field_18438, home);
        assertEquals(List.of(), livingAdded(die(trader)), "流浪商人");
    }

    private class_1309 summon(class_1299<class_1309> type, class_2338 pos) {
        return type.method_47821(world, pos, class_3730.field_16462);
    }

    // 在 BED 放一张床，返回它作为 HOME 的位置
    private class_4208 bedHome(class_1299<class_1309> type) {
        world.setBlockState(BED, class_2246.RED_BED.getDefaultState());
        return new class_4208(world.method_27983(), BED);
    }

    private class_1309 villagerAtBed(class_4208 home) {
        class_1309 villager = summon(class_1299.field_6077, BED);
        villager.method_18868().method_18878(class_4140.field_18438, home);
        return villager;
    }

    // 实体死亡，返回世界因此新增的实体
    private static List<class_1297> die(class_1309 entity) {
        List<class_1297> before = entity.method_73183().getEntities();
        entity.method_6078(new class_1282());
        List<class_1297> added = entity.method_73183().getEntities();
        // removeAll keeps only the entities that the death added.
        added.removeAll(before);
        return added;
    }

    private static <T> List<T> of(List<class_1297> entities, Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static List<class_1309> livingAdded(List<class_1297> added) {
        return of(added, class_1309.class);
    }

    // 死亡处唯一的绿宝石掉落物的数量
    private static int emeraldsDropped(class_1309 entity) {
        List<class_1542> items = of(die(entity), class_1542.class);
        assertEquals(1, items.size());
        assertTrue(items.get(0).method_6983().method_31574(class_1802.field_8687));
        // Squared distance 0: the stack lies exactly where the entity died.
        assertEquals(0, items.get(0).method_5649(entity.method_23317(), entity.method_23318(), entity.method_23321()));
        return items.get(0).method_6983().getCount();
    }

    private static int experienceDropped(class_1309 entity) {
        List<class_1303> orbs = of(die(entity), class_1303.class);
        // Exactly one orb, so the whole amount comes in one.
        assertEquals(1, orbs.size());
        return orbs.get(0).getAmount();
    }
}

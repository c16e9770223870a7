/*
 * Checks that item entities holding emeralds report fire immunity while emeraldFireImmune is on,
 * that other items don't, and that turning the switch off by command changes an entity created
 * earlier; the settings are reset after the test.
 */
package com.fenlavia.drop.redlotus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * ItemEntityMixin 经 Mixin 替身并入 ItemEntity 后：掉落的绿宝石不怕火
 */
class ItemEntityMixinTest {

    @AfterEach
    void restoreConfig() throws Exception {
        ModHost.reset();
    }

    @Test
    void droppedEmeraldsAreFireImmuneWhileTheSwitchIsOn() throws Exception {
        class_3218 world = ModHost.newWorld();
        class_1542 emeralds = new class_1542(world, 0, 64, 0, new class_1799(class_1802.field_8687, 3));
        class_1542 other = new class_1542(world, 0, 64, 0, new class_1799(new class_1792("diamond"), 3));
        assertTrue(emeralds.method_5753());
        assertFalse(other.method_5753());

        ModHost.run("emeralddrop set emeraldFireImmune false", null);
        // The same entity now answers false, so the switch is read on each call.
        assertFalse(emeralds.method_5753());
    }
}

/*
 * Drives the emeralddrop command through ModHost's shared dispatcher and checks its feedback
 * lines, the static ModGameRules fields and the JSON config file. Tests change shared settings, so
 * restore clears the debug property and has ModHost rewrite and reload the start-up file after
 * each one. Config files are compared as parsed JSON without their _comment key.
 */
package com.fenlavia.drop.redlotus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * /emeralddrop 指令与配置文件
 */
class CommandsTest {

    @AfterEach
    void restore() throws Exception {
        System.clearProperty("emerald.drop.debug");
        ModHost.reset();
    }

    @Test
    void statusAnswersTheCurrentSettings() throws Exception {
        // Set on the static field with no reload, yet status shows respawn as 关闭, so status reads
        // the live field rather than the file.
        ModGameRules.VILLAGER_RESPAWN = false;
        assertEquals(List.of(
                "§6=== Emerald Drop 配置状态 ===",
                "§e功能开关:",
                "  §7绿宝石防火: §a开启",
                "  §7村民掉落绿宝石: §a开启",
                "  §7村民重生: §c关闭",
                "  §7村民掉落经验: §a开启",
                "§e绿宝石掉落:",
                "  §7村民: 1-2 个",
                "  §7流浪商人: 3-6 个",
                "§e经验掉落:",
                "  §7村民: 5-30 点",
                "  §7流浪商人: 30 点"), ModHost.run("emeralddrop status", null));
    }

    @Test
    void setChangesEachOptionAnswersItAndWritesTheFile() throws Exception {
        // Every switch goes to false because all of them start true; 64 and 1000 are the upper
        // bounds that reload clamps emeralds and experience to.
        String[][] options = {
            {"emeraldFireImmune", "false"}, {"villagerDropEmerald", "false"}, {"villagerRespawn", "false"},
            {"villagerDropExperience", "false"}, {"villagerEmeraldMin", "4"}, {"villagerEmeraldMax", "9"},
            {"traderEmeraldMin", "10"}, {"traderEmeraldMax", "64"}, {"villagerExperienceMin", "0"},
            {"villagerExperienceMax", "900"}, {"traderExperience", "1000"}};
        for (String[] option : options) {
            String answer = ModHost.run("emeralddrop set " + option[0] + " " + option[1], null).get(0);
            // Only the first feedback line is checked: green tick first, then 关闭 for false or the
            // number itself at the end.
            assertTrue(answer.startsWith("§a✓") && answer.endsWith(option[1].equals("false") ? "关闭" : option[1]), answer);
        }
        // Values from earlier sets survive the later ones, so the file ends up holding all eleven.
        assertEquals(json("""
                {"features": {"emeraldFireImmune": false, "villagerDropEmerald": false,
                              "villagerRespawn": false, "villagerDropExperience": false},
                 "emeraldDrops": {"villager": {"min": 4, "max": 9}, "trader": {"min": 10, "max": 64}},
                 "experienceDrops": {"villager": {"min": 0, "max": 900}, "trader": 1000}}"""), configFile());
    }

    @Test
    void reloadReadsTheEditedFile() throws Exception {
        // Only the trader experience entry reads "trader": 30, since the emerald one is an object,
        // so just that value becomes 77.
        Files.writeString(ModHost.CONFIG, ModHost.CONFIG_AT_START.replace("\"trader\": 30", "\"trader\": 77"));
        assertEquals(List.of("§a✓ 配置已重新加载"), ModHost.run("emeralddrop reload", null));
        assertEquals("  §7流浪商人: 77 点", ModHost.run("emeralddrop status", null).get(11));
    }

    @Test
    void reloadClampsSwapsAndWritesTheFileAgain() throws Exception {
        // Traced: villager emeralds 100 and -5 end as 0 and 64 once clamped into 0..64 and put in
        // order; trader 6 and 3 are swapped to 3 and 6; villager experience 2000 and 10 become 10
        // and 1000; trader experience -3 becomes 0.
        Files.writeString(ModHost.CONFIG, """
                {"emeraldDrops": {"villager": {"min": 100, "max": -5}, "trader": {"min": 6, "max": 3}},
                 "experienceDrops": {"villager": {"min": 2000, "max": 10}, "trader": -3}}""");
        ModHost.run("emeralddrop reload", null);
        JsonObject expected = json(ModHost.CONFIG_AT_START);
        expected.add("emeraldDrops", JsonParser.parseString(
                "{\"villager\": {\"min\": 0, \"max\": 64}, \"trader\": {\"min\": 3, \"max\": 6}}"));
        expected.add("experienceDrops", JsonParser.parseString(
                "{\"villager\": {\"min\": 10, \"max\": 1000}, \"trader\": 0}"));
        assertEquals(expected, configFile());
    }

    @Test
    void aPartialFileKeepsTheDefaultsAndAMalformedOneChangesNothing() throws Exception {
        // Keys the file leaves out keep their defaults, and the rewritten file lists them all.
        Files.writeString(ModHost.CONFIG, "{\"features\": {\"villagerRespawn\": false}}");
        ModHost.run("emeralddrop reload", null);
        JsonObject expected = json(ModHost.CONFIG_AT_START);
        expected.getAsJsonObject("features").addProperty("villagerRespawn", false);
        assertEquals(expected, configFile());

        // Unparsable text leaves the settings as they were and is overwritten with them.
        Files.writeString(ModHost.CONFIG, "not json {");
        ModHost.run("emeralddrop reload", null);
        assertEquals(expected, configFile());
    }

    @Test
    void debugSendsTheHandlersLinesToAPlayerNearby() throws Exception {
        System.setProperty("emerald.drop.debug", "true");
        class_3218 world = ModHost.newWorld();
        // killVillager puts the villager at x 0.5, about 9.5 blocks from this player and 69.5 from
        // the far one.
        class_3222 near = player(world, 10);
        class_3222 far = player(world, 70);
        assertEquals(List.of("§a✓ 调试模式已开启，日志将显示在聊天栏"), ModHost.run("emeralddrop debug true", near));
        // The far player turns debug on too, so its empty list below is due to distance alone.
        ModHost.run("emeralddrop debug true", far);

        killVillager(world);
        assertEquals(3, near.getMessages().size());
        near.getMessages().forEach(message -> assertTrue(message.startsWith("§7[DEBUG] §f"), message));
        assertEquals(List.of(), far.getMessages());

        // Once debug is off, a second death adds nothing to the three lines.
        ModHost.run("emeralddrop debug false", near);
        killVillager(world);
        assertEquals(3, near.getMessages().size());
    }

    @Test
    void refusedInputChangesNothing() throws Exception {
        // 65 is past the emerald range, -1 below the experience range and maybe is no boolean;
        // each fails while parsing.
        for (String line : List.of("emeralddrop set villagerEmeraldMin 65", "emeralddrop set traderExperience -1",
                "emeralddrop set villagerRespawn maybe")) {
            CommandSyntaxException e = assertThrows(CommandSyntaxException.class, () -> ModHost.run(line, null));
            assertFalse(e.getMessage().isBlank());
        }
        // 普通玩家不能 set 与 reload，OP（2 级）可以
        class_3222 player = player(ModHost.newWorld(), 0);
        // A freshly made player is refused set and reload, which fail as syntax errors; level 2 is
        // enough for reload below.
        for (String line : List.of("emeralddrop set villagerRespawn false", "emeralddrop reload")) {
            assertThrows(CommandSyntaxException.class, () -> ModHost.run(line, player));
        }
        assertEquals(json(ModHost.CONFIG_AT_START), configFile());
        assertEquals(30, ModGameRules.TRADER_EXPERIENCE);
        assertTrue(ModGameRules.VILLAGER_RESPAWN);
        player.setPermissionLevel(2);
        assertEquals(List.of("§a✓ 配置已重新加载"), ModHost.run("emeralddrop reload", player));

        // With no player as source, debug answers with a red line instead of throwing.
        assertEquals(List.of("§c此指令只能由玩家执行"), ModHost.run("emeralddrop debug true", null));
    }

    private static class_3222 player(class_3218 world, double x) {
        class_3222 player = new class_3222(world, "Steve");
        player.setPos(x, 64, 0);
        world.method_8649(player);
        return player;
    }

    private static void killVillager(class_3218 world) {
        // Block (0, 64, 0) spawns the villager centred at (0.5, 64, 0.5).
        class_1299.field_6077.method_47821(world, new class_2338(0, 64, 0), class_3730.field_16462).method_6078(new class_1282());
    }

    private static JsonObject json(String text) {
        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
        json.remove("_comment");
        return json;
    }

    private static JsonElement configFile() throws Exception {
        return json(Files.readString(ModHost.CONFIG));
    }
}

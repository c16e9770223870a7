/*
 * Checks that start-up through ModHost registered the status command and wrote the default config
 * shown, _comment included.
 */
package com.fenlavia.drop.redlotus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void startsFromFabricModJsonWithItsCommandAndDefaultConfig() throws Exception {
        List<String> status = ModHost.run("emeralddrop status", null);
        assertEquals("§6=== Emerald Drop 配置状态 ===", status.get(0));

        String defaults = """
                {"_comment": "Emerald Drop 模组配置文件",
                 "features": {"emeraldFireImmune": true, "villagerDropEmerald": true,
                              "villagerRespawn": true, "villagerDropExperience": true},
                 "emeraldDrops": {"villager": {"min": 1, "max": 2}, "trader": {"min": 3, "max": 6}},
                 "experienceDrops": {"villager": {"min": 5, "max": 30}, "trader": 30}}""";
        // Parsed trees are compared, so key order and whitespace in the written file don't matter.
        assertEquals(JsonParser.parseString(defaults), JsonParser.parseString(ModHost.CONFIG_AT_START));
    }
}

/*
 * Starts the mod once per JVM the way the loader would and then lets tests type commands into one
 * shared dispatcher. The static block deletes the old config, runs every main entrypoint found in
 * fabric.mod.json so the mod writes a fresh default file, keeps that text in CONFIG_AT_START, and
 * only then fires command registration. Dispatcher, config file and mod settings are shared by all
 * tests, which is why they call reset.
 */
package com.fenlavia.drop.redlotus;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

/**
 * 测试用宿主：像 Fabric Loader 一样从 fabric.mod.json 启动模组（每个 JVM 一次），
 * 再像服务器一样触发指令注册
 */
final class ModHost {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("emerald-drop.json");
    static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();
    // 启动后配置文件的内容
    static final String CONFIG_AT_START;

    static {
        try {
            Files.deleteIfExists(CONFIG);
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            CONFIG_AT_START = Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Fired after the entrypoints ran, so listeners they registered receive DISPATCHER.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new class_7157(), class_2170.class_5364.DEDICATED);
    }

    private ModHost() {
    }

    /** 以某实体（控制台为 null）键入一行指令，返回反馈 */
    static List<String> run(String line, class_1297 entity) throws CommandSyntaxException {
        List<String> output = new ArrayList<>();
        // Feedback lines land in the returned list; syntax errors propagate to the caller.
        DISPATCHER.execute(line, new class_2168(entity, output::add));
        return output;
    }

    /** 写回启动时的配置并重新加载 */
    static void reset() throws CommandSyntaxException, IOException {
        Files.writeString(CONFIG, CONFIG_AT_START);
        run("emeralddrop reload", null);
    }

    static class_3218 newWorld() {
        return new class_3218(new class_5321<>("minecraft:overworld"), 7);
    }
}

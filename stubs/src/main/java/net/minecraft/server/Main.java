// 替身：Minecraft 专用服务器的启动类（net.minecraft.server.Main），只做宿主的那部分：装载各模组的入口，
// 建主世界与站在 0 64 0 的玩家 Steve（普通玩家，控制台 op Steve 后成为 OP），把宿主自己的指令和模组经 CommandRegistrationCallback 注册的指令放进分发器，
// 再逐行读标准输入直到 stop：以 / 开头的是 Steve 在聊天栏输入的，其余是控制台输入的。
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

public final class Main {
    private static final Map<String, class_2248> BLOCKS =
            Map.of("bed", class_2246.RED_BED, "stone", class_2246.STONE, "air", class_2246.AIR);
    private static final Map<String, class_1299<class_1309>> MOBS =
            Map.of("villager", class_1299.field_6077, "wandering_trader", class_1299.field_17713);

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);

        class_3218 world = new class_3218(new class_5321<>("minecraft:overworld"), System.nanoTime());
        class_3222 steve = new class_3222(world, "Steve");
        steve.setPos(0, 64, 0);
        world.method_8649(steve);

        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        registerHostCommands(dispatcher, world, steve);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        print("Done! Steve is at 0 64 0. Type stop to quit.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            boolean chat = line.startsWith("/");
            try {
                dispatcher.execute(chat ? line.substring(1) : line, new class_2168(chat ? steve : null, Main::print));
            } catch (CommandSyntaxException e) {
                print(e.getMessage());
            }
            steve.getMessages().forEach(message -> print("[Steve] " + message));
            steve.getMessages().clear();
        }
    }

    // 打印时去掉 § 颜色代码
    private static void print(String line) {
        System.out.println(line.replaceAll("§.", ""));
    }

    // 宿主自己的指令：op、setblock、summon、kill、burn、list
    private static void registerHostCommands(CommandDispatcher<class_2168> dispatcher, class_3218 world, class_3222 steve) {
        // 同原版：op 需 3 级权限，被设为 OP 的玩家得 4 级
        dispatcher.register(class_2170.method_9247("op").requires(source -> source.method_9259(3))
                .then(class_2170.method_9247("Steve").executes(ctx -> {
                    steve.setPermissionLevel(4);
                    return feedback(ctx, "Made Steve a server operator");
                })));

        RequiredArgumentBuilder<class_2168, Integer> blockZ = coordinate("z");
        BLOCKS.forEach((name, block) -> blockZ.then(class_2170.method_9247(name).executes(ctx -> {
            class_2338 pos = position(ctx);
            world.setBlockState(pos, block.getDefaultState());
            return feedback(ctx, "Changed the block at " + pos + " to " + name);
        })));
        dispatcher.register(class_2170.method_9247("setblock").then(coordinate("x").then(coordinate("y").then(blockZ))));

        LiteralArgumentBuilder<class_2168> summon = class_2170.method_9247("summon");
        LiteralArgumentBuilder<class_2168> kill = class_2170.method_9247("kill");
        MOBS.forEach((name, type) -> {
            summon.then(class_2170.method_9247(name).then(coordinate("x").then(coordinate("y").then(coordinate("z").executes(ctx -> {
                class_2338 pos = position(ctx);
                class_1309 mob = type.method_47821(world, pos, class_3730.field_16462);
                // 召唤在床上的村民认领这张床
                if (type == class_1299.field_6077 && world.method_8320(pos).method_26164(class_3481.field_16443)) {
                    mob.method_18868().method_18878(class_4140.field_18438, new class_4208(world.method_27983(), pos));
                }
                return feedback(ctx, "Summoned " + mob);
            })))));
            kill.then(class_2170.method_9247(name).executes(ctx -> {
                List<class_1297> victims = world.getEntities().stream().filter(e -> e.method_5864() == type).toList();
                victims.forEach(victim -> ((class_1309) victim).method_6078(new class_1282()));
                return feedback(ctx, "Killed " + victims.size() + " " + name);
            }));
        });
        dispatcher.register(summon);
        dispatcher.register(kill);

        dispatcher.register(class_2170.method_9247("burn").executes(ctx -> {
            List<class_1297> burnt = world.getEntities().stream().filter(e -> e instanceof class_1542 && !e.method_5753()).toList();
            burnt.forEach(world::remove);
            return feedback(ctx, burnt.size() + " dropped item(s) burned");
        }));
        dispatcher.register(class_2170.method_9247("list").executes(ctx -> {
            world.getEntities().forEach(entity -> feedback(ctx, entity.toString()));
            return 1;
        }));
    }

    private static RequiredArgumentBuilder<class_2168, Integer> coordinate(String name) {
        return class_2170.method_9244(name, IntegerArgumentType.integer(-30000000, 30000000));
    }

    private static class_2338 position(CommandContext<class_2168> ctx) {
        return new class_2338(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                IntegerArgumentType.getInteger(ctx, "z"));
    }

    private static int feedback(CommandContext<class_2168> ctx, String text) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(text), false);
        return 1;
    }
}

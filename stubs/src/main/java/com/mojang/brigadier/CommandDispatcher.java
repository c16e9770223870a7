// 替身：Brigadier 的 CommandDispatcher：保存指令树，解析并执行一行指令。
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits on spaces only; Brigadier also reads quoted strings.
        return root.run(input.trim().split(" +"), 0, source, new HashMap<>());
    }
}

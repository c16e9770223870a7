// 替身：Brigadier 的 ArgumentBuilder：指令树的一个节点（字面量或参数），then 加子节点，requires 设使用要求，executes 设执行体。
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<?> type; // 字面量为 null
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        // A same-named child replaces the earlier one; Brigadier merges them.
        children.put(child.name, child);
        return getThis();
    }

    // 来源不满足要求时，本节点对它就像不存在
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    // 从第 next 个词起解析：先找同名字面量，再试各参数；词用完时执行本节点
    public int run(String[] words, int next, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (next == words.length) {
            if (command == null) {
                throw new CommandSyntaxException("Incomplete command: " + String.join(" ", words));
            }
            return command.run(new CommandContext<>(source, arguments));
        }
        ArgumentBuilder<S, ?> literal = children.get(words[next]);
        if (literal != null && literal.type == null && literal.requirement.test(source)) {
            return literal.run(words, next + 1, source, arguments);
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : children.values()) {
            if (child.type == null || !child.requirement.test(source)) {
                continue;
            }
            try {
                arguments.put(child.name, child.type.parse(words[next]));
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            // Takes the first argument that parses, with no backtracking; Brigadier weighs all
            // fitting parses.
            return child.run(words, next + 1, source, arguments);
        }
        throw error != null ? error : new CommandSyntaxException("Unknown command or argument '" + words[next] + "' in: " + String.join(" ", words));
    }
}

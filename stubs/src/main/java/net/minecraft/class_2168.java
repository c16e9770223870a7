// 替身：Minecraft 的 ServerCommandSource（指令来源）：反馈与错误都交给 output。
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final class_1297 entity;
    private final Consumer<String> output;

    public class_2168(class_1297 entity, Consumer<String> output) {
        this.entity = entity;
        this.output = output;
    }

    // 执行指令的实体，控制台为 null
    public class_1297 method_9228() {
        return entity;
    }

    // 权限等级是否达到 level：控制台为 4，玩家为其 OP 等级，其他实体为 0
    public boolean method_9259(int level) {
        int own = entity == null ? 4 : entity instanceof class_3222 player ? player.getPermissionLevel() : 0;
        return own >= level;
    }

    // 反馈
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get().getString());
    }

    // 错误
    public void method_9213(class_2561 message) {
        output.accept(message.getString());
    }
}

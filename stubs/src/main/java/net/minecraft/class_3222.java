// 替身：Minecraft 的 ServerPlayerEntity（玩家），收到的聊天消息留在 getMessages() 里，OP 等级在 getPermissionLevel() 里。
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3222 extends class_1309 {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private int permissionLevel; // OP 等级，0 为普通玩家

    public class_3222(class_1937 world, String name) {
        super(class_1299.PLAYER, world);
        this.name = name;
    }

    // 名字
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    // 发给该玩家的聊天消息
    public void method_64398(class_2561 message) {
        messages.add(message.getString());
    }

    public List<String> getMessages() {
        return messages;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }
}

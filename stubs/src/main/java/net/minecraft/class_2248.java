// 替身：Minecraft 的 Block（方块），带名字、标签和属性。
package net.minecraft;

import java.util.Set;

public class class_2248 {
    private final String name;
    final Set<class_6862<class_2248>> tags;
    final Set<class_2769<?>> properties;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name, Set<class_6862<class_2248>> tags, Set<class_2769<?>> properties) {
        this.name = name;
        this.tags = tags;
        this.properties = properties;
    }

    public class_2680 getDefaultState() {
        return defaultState;
    }

    // 方块名（用于日志）
    public String method_63499() {
        return name;
    }
}

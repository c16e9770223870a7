// 替身：Minecraft 的 ServerWorld（服务端世界）。
package net.minecraft;

import java.util.List;

public class class_3218 extends class_1937 {

    public class_3218(class_5321<class_1937> dimension, long seed) {
        super(dimension, seed);
    }

    // 世界里的玩家
    public List<class_3222> method_18456() {
        return getEntities().stream().filter(class_3222.class::isInstance).map(class_3222.class::cast).toList();
    }
}

// 替身：Minecraft 的 BlockState（方块状态），标签与属性取自其方块。
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    // 是否为空气
    public boolean method_26215() {
        return block == class_2246.AIR;
    }

    // 是否属于该标签
    public boolean method_26164(class_6862<class_2248> tag) {
        return block.tags.contains(tag);
    }

    public class_2248 method_26204() {
        return block;
    }

    // 是否有该属性
    public boolean method_28498(class_2769<?> property) {
        return block.properties.contains(property);
    }
}

// 替身：Minecraft 的 ItemStack（物品堆）。
package net.minecraft;

public final class class_1799 {
    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    // 是否为空
    public boolean method_7960() {
        return count <= 0;
    }

    // 是否为该物品
    public boolean method_31574(class_1792 item) {
        return this.item == item;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return item + " x" + count;
    }
}

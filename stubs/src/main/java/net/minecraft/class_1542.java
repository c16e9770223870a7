// 替身：Minecraft 的 ItemEntity（掉落物），自己声明 method_5753（是否免疫火焰）。
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        setPos(x, y, z);
        this.stack = stack;
    }

    public class_1799 method_6983() {
        return stack;
    }

    @Override
    public boolean method_5753() {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + " " + stack;
    }
}

// 替身：Minecraft 的 Items（物品表），只有绿宝石。
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8687 = new class_1792("emerald");

    private class_1802() {
    }
}

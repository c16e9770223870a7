// 替身：Minecraft 的 Blocks（方块表），只有宿主指令 setblock 用到的几种。
package net.minecraft;

import java.util.Set;

public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air", Set.of(), Set.of());
    public static final class_2248 STONE = new class_2248("stone", Set.of(), Set.of());
    public static final class_2248 RED_BED = new class_2244("red_bed");

    private class_2246() {
    }
}

// 替身：Minecraft 的 Property（方块属性）。
package net.minecraft;

public record class_2769<T>(String name) {
}

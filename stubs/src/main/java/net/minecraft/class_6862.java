// 替身：Minecraft 的 TagKey（标签键）。
package net.minecraft;

public record class_6862<T>(String id) {
}

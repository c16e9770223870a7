// 替身：Minecraft 的 RegistryKey（注册键，如维度 minecraft:overworld）。
package net.minecraft;

public record class_5321<T>(String id) {
}

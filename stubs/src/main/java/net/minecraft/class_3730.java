// 替身：Minecraft 的 SpawnReason（生成原因）。
package net.minecraft;

public enum class_3730 {
    field_16462
}

// 替身：Minecraft 的 GlobalPos（维度 + 方块位置）。
package net.minecraft;

public record class_4208(class_5321<class_1937> comp_2207, class_2338 comp_2208) {
}

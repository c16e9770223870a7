// 替身：Minecraft 的 DamageSource（伤害来源），处理器不读其内容。
package net.minecraft;

public class class_1282 {
}

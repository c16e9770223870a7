// 替身：Mixin 的 @Shadow（目标类里已有的成员，不并入）。
package org.spongepowered.asm.mixin;

public @interface Shadow {
}

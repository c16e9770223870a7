// 替身：Mixin 的 @Mixin（注明要并入的目标类）。
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}

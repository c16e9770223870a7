// 替身：Mixin 的 @At（注入点，只支持 "HEAD"）。
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();
}

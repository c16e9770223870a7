// 替身：Mixin 的 @Inject（在目标方法的注入点调用处理方法）。
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;
}

/*
 * Hooks the start of class_1542's method_5753 so it returns true early when
 * ModGameRules.EMERALD_FIRE_IMMUNE is set and the entity's stack holds the field_8687 item.
 */
package com.fenlavia.drop.redlotus.mixin;

import com.fenlavia.drop.redlotus.ModGameRules;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin {

    @Shadow
    public abstract class_1799 method_6983();

    // Reports dropped emerald stacks as fire immune while the rule is enabled.
    @Inject(method = "method_5753", at = @At("HEAD"), cancellable = true)
    private void makeEmeraldsFireImmune(CallbackInfoReturnable<Boolean> cir) {
        // With the flag off, returning without setting a value lets the original method decide.
        if (!ModGameRules.EMERALD_FIRE_IMMUNE) {
            return;
        }

        class_1799 stack = this.method_6983();

        // Null or empty stacks are skipped and keep the original result.
        if (stack != null && !stack.method_7960()) {

            if (stack.method_31574(class_1802.field_8687)) {
                // Setting a return value cancels the rest of the original method.
                cir.setReturnValue(true);
            }
        }
    }
}

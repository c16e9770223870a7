// 替身：Minecraft 的 LivingEntity（生物），死亡时像 Fabric API 一样触发 AFTER_DEATH。
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private final class_4095 brain = new class_4095();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_4095 method_18868() {
        return brain;
    }

    // 死亡（onDeath）：触发 AFTER_DEATH，然后离开世界
    public void method_6078(class_1282 damageSource) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, damageSource);
        method_73183().remove(this);
    }

    @Override
    public String toString() {
        return super.toString() + brain.method_18904(class_4140.field_18438).map(home -> " home " + home.comp_2208()).orElse("");
    }
}

// 替身：Minecraft 的 EntityType（实体类型）。
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1309> field_6077 = new class_1299<>("villager", class_1309::new);
    public static final class_1299<class_1309> field_17713 = new class_1299<>("wandering_trader", class_1309::new);
    public static final class_1299<class_3222> PLAYER = new class_1299<>("player", null);
    public static final class_1299<class_1542> ITEM = new class_1299<>("item", null);
    public static final class_1299<class_1303> EXPERIENCE_ORB = new class_1299<>("experience_orb", null);

    private final String name;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String name, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    // 在方块位置生成该实体，加入世界并返回
    public T method_47821(class_3218 world, class_2338 pos, class_3730 reason) {
        // Always succeeds for the two living types and throws for those with a null factory;
        // Minecraft's version may return null.
        T entity = factory.apply(this, world);
        entity.setPos(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8649(entity);
        return entity;
    }

    @Override
    public String toString() {
        return name;
    }
}

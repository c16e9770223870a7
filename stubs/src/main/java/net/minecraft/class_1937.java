// 替身：Minecraft 的 World（世界）：实体存于列表，方块按位置存于表中（无则为空气）。
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
    public final class_5819 field_9229;
    private final class_5321<class_1937> dimension;
    private final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_1937(class_5321<class_1937> dimension, long seed) {
        this.dimension = dimension;
        this.field_9229 = new class_5819(seed);
    }

    // 加入实体
    public boolean method_8649(class_1297 entity) {
        return entities.add(entity);
    }

    public void remove(class_1297 entity) {
        entities.remove(entity);
    }

    public List<class_1297> getEntities() {
        return new ArrayList<>(entities);
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    // 是否在建筑高度内
    public boolean method_24794(class_2338 pos) {
        return pos.method_10264() >= -64 && pos.method_10264() < 320;
    }

    // 替身世界里所有区块都已加载
    public boolean method_8477(class_2338 pos) {
        return true;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.AIR.getDefaultState());
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
    }
}

// 替身：Minecraft 的 BlockTags（方块标签表），只有床标签。
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_16443 = new class_6862<>("minecraft:beds");

    private class_3481() {
    }
}

// 替身：Minecraft 的 BedBlock（床）：属于床标签，带 PART 属性。
package net.minecraft;

import java.util.Set;

public class class_2244 extends class_2248 {
    public static final class_2769<String> field_9967 = new class_2769<>("part");

    public class_2244(String name) {
        super(name, Set.of(class_3481.field_16443), Set.of(field_9967));
    }
}

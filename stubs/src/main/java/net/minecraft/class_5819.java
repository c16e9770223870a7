// 替身：Minecraft 的 Random（随机数）。
package net.minecraft;

import java.util.Random;

public class class_5819 {
    private final Random random;

    public class_5819(long seed) {
        this.random = new Random(seed);
    }

    // 0 到 bound-1
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }
}

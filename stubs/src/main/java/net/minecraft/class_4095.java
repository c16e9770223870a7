// 替身：Minecraft 的 Brain（生物的记忆），按记忆类型存值。
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_4095 {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) {
        return Optional.ofNullable((U) memories.get(type));
    }

    public <U> void method_18878(class_4140<U> type, U value) {
        memories.put(type, value);
    }
}

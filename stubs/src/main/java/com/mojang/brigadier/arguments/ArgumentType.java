// 替身：Brigadier 的 ArgumentType：把一个词解析为参数值。
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Gets one whole word, unlike Brigadier's StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}

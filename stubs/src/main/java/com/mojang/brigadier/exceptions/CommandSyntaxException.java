// 替身：Brigadier 的 CommandSyntaxException（指令无法解析或参数无效）。
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}

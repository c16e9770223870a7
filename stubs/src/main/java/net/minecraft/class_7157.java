// 替身：Minecraft 的 CommandRegistryAccess，注册指令时传入，模组不读其内容。
package net.minecraft;

public class class_7157 {
}

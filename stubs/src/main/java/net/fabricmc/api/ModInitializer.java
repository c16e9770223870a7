// 替身：Fabric Loader 的 ModInitializer（模组入口）。
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

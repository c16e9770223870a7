/*
 * Mod entry point that runs startup in a fixed order: config is loaded before the settings are
 * validated and saved, then advancements, the debug command and the death handlers are registered.
 */
package com.fenlavia.drop.redlotus;

import com.fenlavia.drop.redlotus.advancement.ModAdvancements;
import com.fenlavia.drop.redlotus.command.DebugCommand;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Emerald Drop 模组主类
 * 负责模组的初始化和协调各个组件
 */
public class EmeraldDrop implements ModInitializer {
	public static final String MOD_ID = "emerald-drop";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	
	// 初始化时间追踪
	private static long initStartTime;
	
	@Override
	public void onInitialize() {
		initStartTime = System.currentTimeMillis();
		LOGGER.info("Emerald Drop 模组初始化中...");
		
		// Any exception from these steps is rethrown as a RuntimeException so startup fails.
		// Config loading is the exception: it catches its own errors and falls back to the field
		// defaults.
		try {
			// 加载配置文件
			loadConfiguration();
			
			// 注册游戏规则
			ModGameRules.register();
			
			// 注册成就
			ModAdvancements.register();
			
			// 注册调试指令
			registerCommands();
			
			// 注册事件处理器
			registerEventHandlers();
			
			long initTime = System.currentTimeMillis() - initStartTime;
			LOGGER.info("Emerald Drop 模组初始化完成！耗时: {}ms", initTime);
			LOGGER.info("✓ 所有功能已启用");
			
		} catch (Exception e) {
			LOGGER.error("模组初始化失败", e);
			throw new RuntimeException("Emerald Drop 模组初始化失败", e);
		}
	}
	
	/**
	 * 加载配置文件
	 */
	private void loadConfiguration() {
		try {
			Path configDir = FabricLoader.getInstance().getConfigDir();
			ConfigLoader.loadConfig(configDir);
		} catch (Exception e) {
			LOGGER.warn("加载配置文件失败，使用默认配置", e);
		}
	}
	
	/**
	 * 注册调试指令
	 */
	private void registerCommands() {
		// DebugCommand.register runs when this callback fires, not during onInitialize itself.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			DebugCommand.register(dispatcher);
		});
		
		LOGGER.info("✓ 调试指令已注册 (/emeralddrop)");
	}
	
	/**
	 * 注册事件处理器
	 */
	private void registerEventHandlers() {
		// 注册所有事件处理器
		EmeraldDropHandler.register();
		VillagerRespawnHandler.register();
		VillagerExperienceHandler.register();
		
		LOGGER.info("✓ 事件处理器已注册");
	}
	
	/**
	 * 检查调试模式是否启用
	 * 通过系统属性 -Demerald.drop.debug=true 启用
	 * 注意：调试模式仍需要通过系统属性启动，不通过游戏规则控制
	 * 
	 * @return 是否启用调试模式
	 */
	public static boolean isDebugMode() {
		// Read on every call rather than cached; Boolean.getBoolean is true only when the property
		// equals "true", ignoring case.
		return Boolean.getBoolean("emerald.drop.debug");
	}
}

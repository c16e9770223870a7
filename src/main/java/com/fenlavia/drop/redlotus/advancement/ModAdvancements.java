/*
 * Provides a registration hook whose only effect is one info log line.
 */
package com.fenlavia.drop.redlotus.advancement;

import com.fenlavia.drop.redlotus.EmeraldDrop;

/**
 * 自定义成就注册
 * 成就由数据包提供，此处仅输出日志
 */
public class ModAdvancements {
    
    /**
     * Registers nothing; each call just logs again.
     */
    public static void register() {
        EmeraldDrop.LOGGER.info("成就系统已初始化（通过数据包）");
    }
}

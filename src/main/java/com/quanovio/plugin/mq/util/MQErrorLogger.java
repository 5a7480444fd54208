package com.quanovio.plugin.mq.util;

/**
 * 用于 日志记录的类,mq层报错日志记录工具,只做提供的文档描述方法
 *
 */
final class MQErrorLogger {//NOSONAR

}

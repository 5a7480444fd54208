package com.quanovio.plugin.mq.proxy.internal;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;

import java.util.Properties;

/**
 * @Description: 消息配置
 **/
public interface ProxyMessageConfig {
    /**
     * 获取主题
     * @return 主题
     */
    String getSubject();

    /**
     * 获取标签
     *
     * @return 标签
     */
    String[] getTags();

    /**
     * 获取当前配置支持的消息类型
     *
     * @return 支持类型
     */
    ProxyMessageType[] supportMessageTypes();

    /**
     * 获取当前使用的策略名称
     *
     * @return 策略名称
     */
    String getStrategy();

    /**
     * 获取配置时使用的属性
     */
    Properties getProperties();

    /**
     * 获取队列名称
     *
     * @return 队列名称
     */
    String getQueueName();

}

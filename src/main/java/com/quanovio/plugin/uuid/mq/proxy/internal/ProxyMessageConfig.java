package com.quanovio.plugin.uuid.mq.proxy.internal;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;

import java.util.Properties;

/**
 * 消息配置项接口
 *
 */
public interface ProxyMessageConfig {

    /**
     * 订阅消息Topic
     *
     * @return
     */
    String getSubject();

    /**
     * 可选Tags，对Topic的过滤
     *
     * @return
     */
    String[] getTags();

    /**
     * 支持的消息类型
     *
     * @return
     */
    ProxyMessageType[] supportMessageTypes();

    /**
     * 获取消息策略
     *
     * @return
     */
    String getStrategy();

    /**
     * 获取相关配置项
     *
     * @return
     */
    Properties getProperties();

    /**
     * 获取队列名称
     *
     * @return
     */
    String getQueueName();

}

package com.quanovio.plugin.mq.proxy.impl;

/**
 * 消息订阅发布注册
 */
public interface MQRegister {
    /**
     * 订阅注册
     *
     * @param consumerInfo 订阅注册信息
     */
    public void register(ConsumerRegisterInfo consumerInfo);

    /**
     * 是否支持该主题
     *
     * @param subject 主题
     * @return <BR>
     */
    public boolean support(String subject);

    /**
     * Lifecycle entry points with no arguments; each implementation decides what they start and
     * stop.
     */
    public void startup();

    public void shutdown();
}

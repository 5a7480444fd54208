/*
 * Holds one subscription for registration: a cluster id, subject, tag set, message types, the
 * consumer wrappers that receive its messages, and properties. All fields are final and set once
 * by the constructor, which takes cid first. Plain getters are the only other members.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageType;

import java.util.Properties;
import java.util.Set;

/**
 * 订阅注册信息，汇总一项订阅关系及其对应的多个消费者
 */
public class ConsumerRegisterInfo {
    /**
     * 订阅主题
     **/
    private final String subject;
    /**
     * 订阅标签
     **/
    private final Set<String> tags;

    /**
     * 消息类型
     **/
    private final ProxyMessageType[] messageTypes;
    /**
     * 包装后的消费者，可扩展
     **/
    private final Set<IProxyMessageConsumerWrapper> consumerWrappers;
    /**
     * 配置
     **/
    private final Properties properties;
    /**
     * 多个订阅关系集合相同CID，CID决定一个集群的唯一性（每套环境CID不能重复）
     **/
    private final String cid;

    /**
     * 构造函数
     *
     * @param subject          订阅主题
     * @param tags             订阅标签
     * @param messageTypes     消息类型
     * @param consumerWrappers 包装后的消费者
     * @param properties       配置
     * @param cid              集群ID
     */
    public ConsumerRegisterInfo(String cid, String subject, Set<String> tags,
                                ProxyMessageType[] messageTypes, Set<IProxyMessageConsumerWrapper> consumerWrappers,
                                Properties properties) {
        this.subject = subject;
        // Tags, message types and wrappers are stored as passed, not copied, so later changes by
        // the caller show through the getters; any of them may be null.
        this.tags = tags;
        this.messageTypes = messageTypes;
        this.consumerWrappers = consumerWrappers;
        // A null properties argument becomes an empty Properties, so getProperties never returns
        // null.
        this.properties = (properties == null ? new Properties() : properties);
        this.cid = cid;
    }

    /**
     * 获取订阅主题
     * @return
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 获取订阅标签
     * @return
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * 获取消息类型
     * @return
     */
    public ProxyMessageType[] getMessageTypes() {
        return messageTypes;
    }

    /**
     * 获取包装后的消费者
     * @return
     */
    public Set<IProxyMessageConsumerWrapper> getConsumerWrappers() {
        return consumerWrappers;
    }

    /**
     * 获取配置
     * @return
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * 获取集群ID
     * @return
     */
    public String getCid() {
        return cid;
    }


}

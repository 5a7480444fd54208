/*
 * Spring FactoryBean that builds once, and then caches, the ProxyMessageProducer given to business
 * code: a JDK dynamic proxy forwarding each call to a ProxyMessageSenderWrapper. The strategy
 * comes from the ApolloConfigVO bean: an enabled plugin uses the configured strategy, or RocketMQ
 * when it is blank, and a disabled plugin uses DefaultMQ. setApplicationContext must come first,
 * since getObject reads apolloConfigVO; it builds the producer eagerly, then passes the context to
 * the wrapper.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 生产者Bean，返回给业务侧使用的ProxyMessageProducer（动态代理）
 */
public class ProxyProducerFactoryBean implements FactoryBean, ApplicationContextAware {


    /**
     * 消息配置
     */
    private ProxyMessageConfig messageConfig;

    /**
     * Wrapper and proxy are created together on the first successful getObject and kept for the
     * bean's lifetime.
     */
    private ProxyMessageSenderWrapper messageSenderWrapper;
    private ProxyMessageProducer messageProducer;


    //产品类型
    private String defaultStrategy = "RocketMQ";

    /**
     * Stays false during the first getObject call, so the enable or disable message is logged only
     * on later calls.
     */
    private boolean isShowEnable = false;

    private static final Logger logger = LoggerFactory.getLogger(ProxyProducerFactoryBean.class);

    private ApolloConfigVO apolloConfigVO;

    @Override
    public Object getObject() throws Exception {

        // The enable flag is read on every call, but once messageProducer exists the returned
        // object no longer changes.
        Boolean disable = MessageConfigUtils.isDisable(apolloConfigVO.getEnable());
        //禁用
        if (disable) {
            if (isShowEnable) {
                LogUtils.info(logger, "禁用插件，返回默认生产者");
            }
            // Only the fallback changes, and it is never set back. It also overrides a configured
            // strategy below.
            defaultStrategy = "DefaultMQ";

        } else {//启用
            if (isShowEnable) {
                LogUtils.info(logger, "启用插件，启用生产者");
            }

        }
        isShowEnable = true;
        // A later change to the enable setting has no effect on an already built producer.
        if (messageProducer != null) {
            return messageProducer;
        }

        // One set is built from the configured tags and shared by every message type.
        Set<String> tagSet = new HashSet<String>();//标签（子类型）
        String[] tags = messageConfig.getTags();
        trans2TagSet(tagSet, tags);
        Map<ProxyMessageType, Set<String>> typeTagsMapping = new HashMap<ProxyMessageType, Set<String>>();
        ProxyMessageType[] messageTypes = messageConfig.supportMessageTypes();
        // For example, types A and B with tags {x, y} both map to the same Set instance, so a
        // change through one key shows under the other.
        for (ProxyMessageType messageType : messageTypes) {
            typeTagsMapping.put(messageType, tagSet);
        }

        String strategy = apolloConfigVO.getStrategy();//分发策略，为空时使用默认策略


        // Both null and "" fall back to defaultStrategy; a disabled plugin always gets "DefaultMQ".
        if (strategy == null || "".equals(strategy) || disable) {
            strategy = defaultStrategy;
        }
        messageSenderWrapper = new ProxyMessageSenderWrapper(strategy, messageConfig, typeTagsMapping);

        // Callers only see the ProxyMessageProducer interface, while calls still reach the
        // wrapper's implementation.
        messageProducer =
                (ProxyMessageProducer) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{ProxyMessageProducer.class}, new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // Object methods such as toString and equals also reach the
                                // wrapper. Exceptions come back wrapped in
                                // InvocationTargetException, whose cause is rethrown.
                                try {
                                    return method.invoke(messageSenderWrapper, args);
                                } catch (InvocationTargetException e) {
                                    throw e.getTargetException();
                                }
                            }
                        });//动态代理messageProducer
        return messageProducer;
    }

    public void startup() {
        // Builds the producer lazily if setApplicationContext has not already done so; any build
        // failure becomes IllegalStateException.
        if (messageSenderWrapper == null) {
            try {
                getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        // Repeated startup calls are harmless because the wrapper ignores them once it is started.
        messageSenderWrapper.startup();
    }

    public void shutdown() {
        // Calling shutdown before anything was built does nothing.
        if (messageSenderWrapper != null) {
            messageSenderWrapper.shutdown();
        }
    }

    /**
     * 将tags存储到Set集合
     */
    static void trans2TagSet(Set<String> tagSet, String[] tags) {
        // Null tags leave the set empty.
        if (null == tags) {
            return;
        }
        // Trace: ["a", "*", "b"] adds a, then "*" clears the set to {"*"} and stops, so b is
        // dropped; ["a", "a"] gives {"a"}. The first check only stops at once if the set passed in
        // already held "*". A null element throws NullPointerException.
        for (String tag : tags) {
            if (tagSet.contains("*")) {
                break;
            }
            if (tag.equals("*")) {
                tagSet.clear();
                tagSet.add(tag);
                break;
            }

            if (!tagSet.contains(tag)) {
                tagSet.add(tag);
            }
        }
    }

    @Override
    public Class<?> getObjectType() {
        return ProxyMessageProducer.class;
    }

    @Override
    public boolean isSingleton() {
        // Spring caches the single instance, matching the caching inside getObject.
        return true;
    }

    public void setMessageConfig(ProxyMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Throws if no ApolloConfigVO bean exists; the field must be set before getObject, which
        // reads it.
        ApolloConfigVO apolloConfig = applicationContext.getBean(ApolloConfigVO.class);
        this.apolloConfigVO = apolloConfig;

        // Builds eagerly so the wrapper exists to receive the context; messageConfig must already
        // be set, because getObject reads its tags.
        if (messageSenderWrapper == null) {
            try {
                getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        // Lets the wrapper fetch MqRecordLog, which its synchronous send needs.
        messageSenderWrapper.setApplicationContext(applicationContext);
    }
}

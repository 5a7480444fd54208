/*
 * Builds a single ProxyMessageProducer for Spring as a JDK dynamic proxy that forwards every call
 * to a ProxyMessageSenderWrapper, which is created from the injected ProxyMessageConfig.
 * setApplicationContext reads the private strategy and enable fields of the ProxyMessageRegister
 * bean by reflection, builds the producer, and then hands the context to the wrapper. startup and
 * shutdown pass through to that same wrapper. setMessageConfig has to run before getObject,
 * because building reads the config's tags, types and strategy. The enable flag is checked on each
 * getObject call, and when it reports disabled the default strategy is forced to "DefaultMQ".
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;

import java.lang.reflect.Field;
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
 * 消息生产者代理
 */
public class ProxyProducerFactoryBean implements FactoryBean, ApplicationContextAware {

    /**
     * 消息配置
     **/
    private ProxyMessageConfig messageConfig;
    /**
     * 包装后的消息发送者
     **/
    private ProxyMessageSenderWrapper messageSenderWrapper;
    /**
     * 消息生产者
     **/
    private ProxyMessageProducer messageProducer;
    /**
     * 默认的策略
     */
    private String defaultStrategy;

    /**
     * Raw enable value copied from the register bean; MessageConfigUtils.isDisable turns it into
     * the disabled decision.
     */
    private String enable;

    /**
     * False only during the first getObject call, so that call logs nothing about the enable
     * state; every later call logs.
     */
    private boolean isShowEnable = false;

    private static final Logger logger = LoggerFactory.getLogger(ProxyProducerFactoryBean.class);

    public Object getObject() throws Exception {
        // The enable check and the strategy override run on every call, even after the producer is
        // cached, but once it is cached the new strategy is not used.
        Boolean disable = MessageConfigUtils.isDisable(enable);
        if (disable == true) {
            if (isShowEnable == true) {
                LogUtils.info(logger, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            //设置明确的策略
            defaultStrategy="DefaultMQ";
        } else {
            if (isShowEnable == true) {
                LogUtils.info(logger, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
        isShowEnable=true;
        // Built once and reused, which matches isSingleton returning true; startup and
        // setApplicationContext also reach this path.
        if (this.messageProducer != null) {
            return this.messageProducer;
        }

        // The tag array is reduced to a set without duplicates, or to just "*" when a wildcard
        // appears.
        Set<String> tagSet = new HashSet<String>();
        String[] tags = this.messageConfig.getTags();
        trans2TagSet(tagSet, tags);

        // Every supported message type maps to the same Set instance, so all types share one tag
        // set.
        Map<ProxyMessageType, Set<String>> typeTagsMapping = new HashMap<ProxyMessageType, Set<String>>();
        ProxyMessageType[] messageTypes = this.messageConfig.supportMessageTypes();
        for (ProxyMessageType messageType : messageTypes) {
            typeTagsMapping.put(messageType, tagSet);
        }

        // A non-empty strategy in the config wins; null or "" falls back to the register's
        // strategy, or to "DefaultMQ" when messaging is disabled.
        String strategy = messageConfig.getStrategy();
        if (strategy == null || "".equals(strategy)) {
            strategy = this.defaultStrategy;
        }
        this.messageSenderWrapper = new ProxyMessageSenderWrapper(strategy, this.messageConfig, typeTagsMapping);

        // The proxy implements only ProxyMessageProducer and uses this class's loader; each call
        // is routed to the wrapper field as it stands when the call runs.
        this.messageProducer = (ProxyMessageProducer) Proxy.newProxyInstance(this.getClass().getClassLoader(),
            new Class[]{ProxyMessageProducer.class}, new InvocationHandler() {

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Every producer call is forwarded by reflection to the wrapper. Exceptions
                    // the wrapper throws are passed on to the caller unwrapped.
                    try {
                        return method.invoke(messageSenderWrapper, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() != null ? e.getCause() : e;
                    }
                }
            });

        return this.messageProducer;
    }

    /**
     * 启动
     */
    public void startup() {
        // Lets startup run before Spring has asked for the object: getObject is what creates
        // messageSenderWrapper.
        if (this.messageSenderWrapper == null) {
            try {
                this.getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        this.messageSenderWrapper.startup();
    }

    /**
     * 停机
     */
    public void shutdown() {
        // Does nothing when the wrapper was never built.
        if (this.messageSenderWrapper != null) {
            this.messageSenderWrapper.shutdown();
        }
    }

    /**
     * Adds tags in order and stops at the first "*", which replaces everything collected before
     * it. Examples: ["a","b","a"] gives {a,b}; ["a","*","b"] gives {"*"}; null tags leave the set
     * unchanged.
     */
    static void trans2TagSet(Set<String> tagSet, String[] tags) {
        if (null == tags) {
            return;
        }
        for (String tag : tags) {
            // Once the set holds "*", no further tags are added.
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

    public Class<?> getObjectType() {
        return ProxyMessageProducer.class;
    }

    public boolean isSingleton() {
        return true;
    }

    public void setMessageConfig(ProxyMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    /**
     * 初始化
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring's getBean(Class) throws if there is no unique ProxyMessageRegister bean. The
        // register's private fields are then read by reflection, and any failure is rethrown as
        // IllegalStateException.
        ProxyMessageRegister messageConsumerRegister = applicationContext.getBean(ProxyMessageRegister.class);
        try {
            Field strategyField = ProxyMessageRegister.class.getDeclaredField("strategy");
            Field enableField = ProxyMessageRegister.class.getDeclaredField("enable");

            strategyField.setAccessible(true);
            enableField.setAccessible(true);

            this.defaultStrategy = (String) strategyField.get(messageConsumerRegister);
            this.enable=(String) enableField.get(messageConsumerRegister);
        } catch (Throwable e) {
            throw new IllegalStateException("Get default strategy error", e);
        }

        // Spring calls this after bean properties are set, so messageConfig is already present
        // when getObject builds the wrapper here.
        if (this.messageSenderWrapper == null) {
            try {
                this.getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        this.messageSenderWrapper.setApplicationContext(applicationContext);
    }
}

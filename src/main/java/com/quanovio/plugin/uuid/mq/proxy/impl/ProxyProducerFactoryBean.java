/*
 * Spring FactoryBean that supplies one ProxyMessageProducer. setApplicationContext copies the
 * strategy and enable values by reflection from the ProxyMessageRegister bean and then builds the
 * producer at once. getObject picks a strategy, maps each supported message type to the configured
 * tags, wraps a ProxyMessageSenderWrapper in a JDK dynamic proxy and caches that proxy. startup
 * and shutdown act on the wrapper directly, because the proxy exposes only send operations.
 * messageConfig must be set before the first build.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.uuid.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.uuid.mq.proxy.constants.MessageConfigUtils;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;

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

public class ProxyProducerFactoryBean implements FactoryBean, ApplicationContextAware {
    
    /**
     * Read on the first build only; if it is unset then, the build fails with
     * NullPointerException.
     */
    private ProxyMessageConfig messageConfig;

    private ProxyMessageSenderWrapper messageSenderWrapper;
    
    private ProxyMessageProducer messageProducer;

    /**
     * Copied from the register's private strategy field, then replaced with "DefaultMQ" whenever
     * getObject finds the plugin disabled.
     */
    private String defaultStrategy;

    /**
     * Raw text copied from the register; MessageConfigUtils.isDisable decides what counts as
     * disabled.
     */
    private String enable;

    /** 用来打印 enable 状态 */
    private boolean isShowEnable = false;

    private static final Logger logger = LoggerFactory.getLogger(ProxyProducerFactoryBean.class);

    public Object getObject() throws Exception {
        Boolean disable = MessageConfigUtils.isDisable(enable);
        if (disable) {
            if (isShowEnable) {
                LogUtils.info(logger, "禁用插件，返回默认生产者");
            }
            // Overrides any strategy named by messageConfig, and applies only before the proxy
            // is first built.
            defaultStrategy = "DefaultMQ";
        } else {
            if (isShowEnable) {
                LogUtils.info(logger, "启用插件，启用生产者");
            }
        }

        // The first call logs no enable message; every later call does, even the ones that return
        // the cached proxy.
        isShowEnable = true;

        // Once built, the proxy is returned as is, so later changes to enable or messageConfig do
        // not rebuild it.
        if (messageProducer != null) {
            return messageProducer;
        }

        Set<String> tagSet = new HashSet<String>();
        String[] tags = messageConfig.getTags();
        trans2TagSet(tagSet, tags);
        
        // All types share one set instance, e.g. tags {a, b} with types T1 and T2 map both to the
        // same set {a, b}.
        Map<ProxyMessageType, Set<String>> typeTagsMapping = new HashMap<ProxyMessageType, Set<String>>();
        ProxyMessageType[] messageTypes = messageConfig.supportMessageTypes();
        for (ProxyMessageType messageType : messageTypes) {
            typeTagsMapping.put(messageType, tagSet);
        }
        
        String strategy = messageConfig.getStrategy();
        // When disabled, defaultStrategy was just set to "DefaultMQ", so that wins; otherwise a
        // non-empty configured strategy beats the register's.
        if (disable || strategy == null || "".equals(strategy)) {
            strategy = defaultStrategy;
        }
        // An unsupported strategy throws IllegalStateException here, which propagates out of
        // getObject.
        messageSenderWrapper = new ProxyMessageSenderWrapper(strategy, messageConfig, typeTagsMapping);
        
        // The proxy implements only ProxyMessageProducer, so startup and shutdown cannot be
        // reached through it. Exceptions from the wrapper arrive wrapped in
        // InvocationTargetException, and the handler rethrows the original cause.
        messageProducer = (ProxyMessageProducer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProxyMessageProducer.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        try {
                            // equals, hashCode and toString called on the proxy also pass through
                            // this handler and run on the wrapper.
                            return method.invoke(messageSenderWrapper, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });

        return messageProducer;
    }
    
    /**
     * Builds the producer first if setApplicationContext has not already done so; a build failure
     * surfaces as IllegalStateException.
     */
    public void startup() {
        if (messageSenderWrapper == null) {
            try {
                getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        messageSenderWrapper.startup();
    }
    
    public void shutdown() {
        // Does nothing when no producer was ever built.
        if (messageSenderWrapper != null) {
            messageSenderWrapper.shutdown();
        }
    }
    
    /**
     * Adds tags to tagSet without duplicates, and a "*" collapses the set to just that wildcard.
     * For example, ["a","b","a"] gives {a, b}, while ["a","*","b"] gives {*}. A null array leaves
     * the set unchanged.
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

    /**
     * Reported as a singleton, so Spring keeps the one proxy that getObject caches.
     */
    public boolean isSingleton() {
        return true;
    }

    public void setMessageConfig(ProxyMessageConfig messageConfig) {
        this.messageConfig = messageConfig;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        // Spring's getBean throws if no ProxyMessageRegister bean exists, and that exception
        // leaves this method unwrapped.
        ProxyMessageRegister messageConsumerRegister = applicationContext.getBean(ProxyMessageRegister.class);
        try {
            // Depends on the register keeping private fields named strategy and enable; renaming
            // either fails here as IllegalStateException.
            Field strategyField = ProxyMessageRegister.class.getDeclaredField("strategy");
            Field enableField = ProxyMessageRegister.class.getDeclaredField("enable");
            strategyField.setAccessible(true);
            enableField.setAccessible(true);
            defaultStrategy = (String) strategyField.get(messageConsumerRegister);
            enable = (String) enableField.get(messageConsumerRegister);
        } catch (Throwable e) {
            throw new IllegalStateException("Get default strategy error", e);
        }
        // Builds the producer now so the context can be handed on; Spring sets properties,
        // including messageConfig, before calling this method.
        if (messageSenderWrapper == null) {
            try {
                getObject();
            } catch (Exception e) {
                throw new IllegalStateException("Init message productor error", e);
            }
        }
        // The wrapper forwards the context only if its delegate implements
        // ApplicationContextAware.
        messageSenderWrapper.setApplicationContext(applicationContext);
    }
}

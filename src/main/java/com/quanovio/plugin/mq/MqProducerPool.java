/*
 * Creates and holds one message producer per topic, driven purely by property keys. init() must
 * run after setPropertyConfigurer, and in native mode after setCacheService. It scans every
 * property key containing "_PID", derives the matching topic key, starts a producer, and stores it
 * under the resolved topic name. It also records the producer id in the static producerIds map.
 * Callers fetch producers through getProducer, or through getSynProducer, which under the instance
 * lock rebuilds a missing producer from the saved settings.
 */
package com.quanovio.plugin.mq;

import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;
import com.quanovio.plugin.cache.CacheClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * MQ消费者生产者及广播生产者实现类
 *
 */
public class MqProducerPool implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(MqProducerPool.class);
    private Properties propertyConfigurer;
    /**
     * Keyed by resolved topic name. init() and getSynProducer write to this map, but getProducer
     * reads it without holding the lock.
     */
    private Map<String, Producer> producers = new HashMap<>();
    private boolean nativeOns = false;
    private CacheClient cacheService;
    /**
     * Filled only outside native mode. It holds the settings each producer was built with, so
     * getSynProducer can rebuild one.
     */
    private Map<String, Properties> producerProperties = new HashMap<>();
    /**
     * Static and shared by all instances. If two keys resolve to the same topic, the later
     * producer id wins.
     */
    public static final Map<String, String> producerIds = new HashMap<>();

    public void setPropertyConfigurer(Properties propertyConfigurer) {
        this.propertyConfigurer = propertyConfigurer;
    }

    public Properties getPropertyConfigurer() {
        return propertyConfigurer;
    }

    public boolean isNativeOns() {
        return nativeOns;
    }

    public void setCacheService(CacheClient cacheService) {
        this.cacheService = cacheService;
    }

    ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void init() {
        String accessKey = propertyConfigurer.getProperty("ons.AccessKey");
        String secretKey = propertyConfigurer.getProperty("ons.SecretKey");
        String namesrvAddr = propertyConfigurer.getProperty("mq.NAMESRV_ADDR");
        String oNSAddr = propertyConfigurer.getProperty("mq.ONSAddr");

        // The default is "false", so native mode needs an explicit "true".
        nativeOns = Boolean.parseBoolean(propertyConfigurer.getProperty("ons.native", "false"));

        for (Object o : propertyConfigurer.keySet()) {
            String key = String.valueOf(o);
            // The topic key is the PID key minus its last three characters, plus "TOPIC". For
            // example, "ORDER_PID" becomes "ORDER_" + "TOPIC" = "ORDER_TOPIC".
            if (key.contains("_PID")) {
                String topicKey = key.substring(0, key.length() - 3) + "TOPIC";
                String topic = propertyConfigurer.getProperty(topicKey);
                if (StringUtils.isNotBlank(topic)) {
                    topic = topic.trim();
                } else {
                    log.error("topic和pid的属性配置错误，请参照其他消息配置！");
                }
                Producer producer = null;

                String pid = propertyConfigurer.getProperty(key);
                if (StringUtils.isNotBlank(pid)) {
                    pid = pid.trim();
                } else {
                    log.error("topic和pid的属性配置错误，请参照其他消息配置！");
                }
                if (nativeOns) {
                    // The native producer is built from the cache client alone. It uses neither
                    // the pid nor the connection settings, and its settings are not saved for
                    // getSynProducer.
                    producer = new NativeOnsProductor(cacheService);
                    producer.start();

                } else {
                    Properties properties = new Properties();
                    //您在控制台创建的 Producer ID
                    properties.put("ProducerId", pid);
                    if (StringUtils.isNotBlank(accessKey)) {
                        properties.put("AccessKey", accessKey);
                    }
                    if (StringUtils.isNotBlank(secretKey)) {
                        properties.put("SecretKey", secretKey);
                    }
                    if (StringUtils.isNotBlank(namesrvAddr)) {
                        properties.put("NAMESRV_ADDR", namesrvAddr);
                    }
                    if (StringUtils.isNotBlank(oNSAddr)) {
                        properties.put("ONSAddr", oNSAddr);
                    }
                    producer = ONSFactory.createProducer(properties);
                    producer.start();
                    // The settings are saved under the resolved topic name, so getSynProducer can
                    // recreate the producer with the same configuration.
                    producerProperties.put(topic, properties);

                }
                // If two PID keys resolve to the same topic, the later one replaces the earlier
                // entry in both maps.
                producerIds.put(topic, pid);
                producers.put(topic, producer);
            }
        }

    }

    /**
     * Returns null for a topic that init() did not register.
     */
    public Producer getProducer(String topic) {
        Producer tp = producers.get(topic);
        return tp;
    }

    /**
     * 获取生产者，不存在时按已保存的配置创建并启动
     */
    public synchronized Producer getSynProducer(String topic) {
        // The synchronized method makes sure that concurrent callers who find no producer do not
        // each create and start one.
        Producer tp = producers.get(topic);
        if (tp == null) {
            Properties properties = producerProperties.get(topic);
            tp = ONSFactory.createProducer(properties);
            tp.start();
            producers.put(topic, tp);
        }

        return tp;
    }

}

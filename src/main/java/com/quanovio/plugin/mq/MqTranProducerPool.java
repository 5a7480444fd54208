/*
 * Creates one transactional producer for each topic that the MqProduceService beans declare.
 * setPropertyConfigurer, setApplicationContext and setLocalTransactionChecker must all happen
 * before init(), and setCacheService must as well in native mode. init() collects every
 * MqProduceSingleBO returned by producer(), resolves its topic and producer-id keys through the
 * properties, and starts a producer wired to the checker. Producers are looked up by resolved
 * topic name. getSynTransactionProducer recreates a missing producer from saved settings under the
 * instance lock.
 */
package com.quanovio.plugin.mq;

import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.bo.MqProduceSingleBO;
import com.quanovio.plugin.mq.interfce.MqProduceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 事务消息生产者实现类
 *
 */
public class MqTranProducerPool implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(MqTranProducerPool.class);
    private Map<String, TransactionProducer> producers = new HashMap<>();
    /**
     * Passed to every non-native producer, both in init() and in getSynTransactionProducer.
     */
    private LocalTransactionChecker localTransactionChecker;
    private Properties propertyConfigurer;
    private boolean nativeOns = false;
    ApplicationContext applicationContext;
    private CacheClient cacheService;

    /**
     * Filled only outside native mode. It keeps each producer's settings so
     * getSynTransactionProducer can rebuild it.
     */
    private Map<String, Properties> producerProperties = new HashMap<>();

    public void setLocalTransactionChecker(LocalTransactionChecker localTransactionChecker) {
        this.localTransactionChecker = localTransactionChecker;
    }

    public void setPropertyConfigurer(Properties propertyConfigurer) {
        this.propertyConfigurer = propertyConfigurer;
    }

    public Properties getPropertyConfigurer() {
        return propertyConfigurer;
    }

    public boolean isNativeOns() {
        return nativeOns;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
    public void setCacheService(CacheClient cacheService) {
        this.cacheService = cacheService;
    }
    public void init() {
        String accessKey = propertyConfigurer.getProperty("ons.AccessKey");
        String secretKey = propertyConfigurer.getProperty("ons.SecretKey");
        String namesrvAddr = propertyConfigurer.getProperty("mq.NAMESRV_ADDR");
        String oNSAddr = propertyConfigurer.getProperty("mq.ONSAddr");
        // There is no default here, but Boolean.parseBoolean(null) is false, so a missing property
        // means non-native mode.
        nativeOns = Boolean.parseBoolean(propertyConfigurer.getProperty("ons.native"));

        // This reads the stored context, which is why setApplicationContext must run before
        // init().
        Map<String, MqProduceService> mqMap = applicationContext.getBeansOfType(MqProduceService.class);
        Map<String, MqProduceSingleBO> proMap = new HashMap<>();

        for (String key : mqMap.keySet()) {
            MqProduceService mqc = mqMap.get(key);
            List<MqProduceSingleBO> msList = mqc.producer();
            if (msList != null) {
                for (MqProduceSingleBO ms : msList) {
                    // Keyed by topic key. If several services declare the same topic key, only the
                    // last entry is kept, so only one producer is created for it.
                    proMap.put(ms.getTopic(), ms);
                }
            }
        }

        for (String key : proMap.keySet()) {
            MqProduceSingleBO mbo = proMap.get(key);
            String topic = propertyConfigurer.getProperty(mbo.getTopic());
            if (StringUtils.isNotBlank(topic)) {
                topic = topic.trim();
            } else {
                log.error("topic和pic的属性配置错误，请参照其他消息配置！{PID:" + mbo.getPid() + ",TOPIC:" + mbo.getTopic() + "}");
            }
            TransactionProducer producer = null;
            // In native mode the pid key is not read, and the producer depends only on the cache
            // client.
            if (nativeOns) {
                producer = new NativeTransOnsProductor(cacheService);
                producer.start();

            } else {
                // Unlike a blank topic, a blank producer id skips this entry through continue, so
                // no producer is created for it.
                String pid = propertyConfigurer.getProperty(mbo.getPid());
                if (StringUtils.isNotBlank(pid)) {
                    pid = pid.trim();
                } else {
                    log.error("topic和pic的属性配置错误，请参照其他消息配置！{PID:" + mbo.getPid() + ",TOPIC:" + mbo.getTopic() + "}");
                    continue;
                }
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
                // Every transactional producer here shares the same LocalTransactionChecker
                // instance.
                producer = ONSFactory.createTransactionProducer(properties, localTransactionChecker);
                producer.start();
                producerProperties.put(topic, properties);
            }
            // Stored under the resolved topic name, which is the key callers must pass to the
            // getters.
            producers.put(topic, producer);

        }
    }

    /**
     * Returns null for a topic that init() did not register.
     */
    public TransactionProducer getTransactionProducer(String topic) {
        TransactionProducer tp = producers.get(topic);
        return tp;
    }
    /**
     * 获取事务生产者，不存在时按已保存的配置创建并启动
     */
    public synchronized TransactionProducer getSynTransactionProducer(String topic) {
        // The synchronized method keeps concurrent callers who find no producer from each creating
        // and starting one.
        TransactionProducer tp = producers.get(topic);
        if (tp == null) {
            Properties properties = producerProperties.get(topic);
            tp = ONSFactory.createTransactionProducer(properties, localTransactionChecker);
            tp.start();
            producers.put(topic, tp);
        }

        return tp;
    }

}

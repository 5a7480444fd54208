/*
 * Builds and starts message-queue consumers from the Spring context. When the context is injected,
 * it reads connection settings and exclusion lists from the "propertyConfigurer" Properties bean.
 * It then collects every MqCunsumer bean, groups the beans by the topic key their subscribe()
 * returns, and calls startConsumer once per group. Outside native mode, each group gets one ONS
 * Consumer subscribed to all the group's tags and served by an MqMessageListener. In native mode,
 * groups are only registered in the static nativeTopics map, and one NativeMqListener is started
 * after every group has been handled. The static exclusion sets are filled before any
 * startConsumer call reads them.
 */
package com.quanovio.plugin.mq;

import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.bo.MqSubScribeSingleBO;
import com.quanovio.plugin.mq.interfce.MqCunsumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * MQ消费者监听实现类，加载所有消息类
 *
 */
public class MqCunsumerSubscribe implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(MqCunsumerSubscribe.class);
    /**
     * The debug level is read once, when the instance is created, so changing the log level later
     * does not turn these debug messages on or off.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
    private static Map<String, Method> localMethods = new HashMap<>();


    /**
     * When setApplicationContext runs after property injection, it replaces this with the
     * "cacheService" bean. The same client is handed to every MqMessageListener and to the
     * NativeMqListener.
     */
    private CacheClient cacheService;

    /**
     * Topic and consumer-id values returned by subscribe() are property keys, and their real names
     * are looked up in this Properties object.
     */
    private Properties props;

    public void setCacheService(CacheClient cacheService) {
        this.cacheService = cacheService;
    }

    private boolean nativeOns = false;
    /**
     * Both sets stay null until configured, and null means nothing is excluded. Because they are
     * static, every instance shares them.
     */
    private static Set<String> excludeConsumerSet = null;
    private static Set<String> excludeReconsumeTimesTopicSet = null;

    /**
     * Filled only in native mode, keyed by the resolved topic name rather than the property key.
     * If two groups resolve to the same name, the later group replaces the earlier one.
     */
    public static Map<String, List<MqCunsumer>> nativeTopics = new HashMap<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        cacheService = applicationContext.getBean("cacheService", CacheClient.class);
        props = (Properties) applicationContext.getBean("propertyConfigurer", java.util.Properties.class);

        // Consumer exclusion applies only when an "isIntfaceProject" bean exists and its flag is
        // true.
        if (applicationContext.containsBean("isIntfaceProject")) {
            ProjectNameUtils pro = (ProjectNameUtils) applicationContext.getBean("isIntfaceProject", ProjectNameUtils.class);
            if (pro.isNeedExcludeMqConsumer()) {
                // Each entry is trimmed, so "a, b" yields {"a", "b"}, and " b" still matches a
                // consumer id of "b".
                String[] excludeConsumers = props.getProperty("INTERFACE_MQ_CONSUMER", "").split(",");
                excludeConsumerSet = new HashSet<>(excludeConsumers.length);
                for (String excludeConsumer : excludeConsumers) {
                    excludeConsumerSet.add(excludeConsumer.trim());
                }
            }
        }
        String accessKey = props.getProperty("ons.AccessKey");
        String secretKey = props.getProperty("ons.SecretKey");
        String namesrvAddr = props.getProperty("mq.NAMESRV_ADDR");
        String oNSAddr = props.getProperty("mq.ONSAddr");
        String maxReconsumeTimes = props.getProperty("mq.MAX_RECONSUME_TIMES");
        String excludeReconsumeTimesTopic = props.getProperty("mq.EXCLUDE_RECONSUME_TIMES_TOPIC", "");
        if (isDebugEnabled)
            log.debug("excludeReconsumeTimesTopic=[" + excludeReconsumeTimesTopic + "]");
        // With an empty property the set is not rebuilt. Example: "T1, T2" becomes {"T1", "T2"},
        // and these are compared with the topic keys from subscribe(), not the resolved names.
        if (StringUtils.isNotEmpty(excludeReconsumeTimesTopic)) {
            String[] excludeReconsumeTimesTopicArry = excludeReconsumeTimesTopic.split(",");
            excludeReconsumeTimesTopicSet = new HashSet<>(excludeReconsumeTimesTopicArry.length);
            for (String excludeTopic : excludeReconsumeTimesTopicArry) {
                excludeReconsumeTimesTopicSet.add(excludeTopic.trim());
            }
        }
        if (isDebugEnabled) {
            log.debug("namesrvAddr=" + namesrvAddr);
            log.debug("oNSAddr=" + oNSAddr);
            log.debug("maxReconsumeTimes=" + maxReconsumeTimes);
        }
        // Boolean.parseBoolean returns false for a missing value or anything other than "true"
        // (case-insensitive).
        nativeOns = Boolean.parseBoolean(props.getProperty("ons.native"));
        Map<String, MqCunsumer> mqMap = applicationContext.getBeansOfType(MqCunsumer.class);
        Map<String, List<MqCunsumer>> mqMapList = new HashMap<>();
        // 按消息主题分组消费者
        for (String key : mqMap.keySet()) {
            MqCunsumer mqc = mqMap.get(key);
            // The grouping key is the raw topic key from subscribe(), so consumers sharing that
            // key end up in one list and later share one consumer.
            MqSubScribeSingleBO mqBO = mqc.subscribe();
            if (null == mqMapList.get(mqBO.getTopic())) {
                List<MqCunsumer> mqList = new ArrayList<>();
                mqList.add(mqc);
                mqMapList.put(mqBO.getTopic(), mqList);
            } else {
                mqMapList.get(mqBO.getTopic()).add(mqc);
            }
        }
        for (String key : mqMapList.keySet()) {
            List<MqCunsumer> mqcList = mqMapList.get(key);
            // A failure for one group, such as a bad thread count or a missing consumer id, is
            // logged here, and the remaining groups are still started.
            try {
                // 创建并启动消费者
                startConsumer(accessKey, secretKey, namesrvAddr, oNSAddr, maxReconsumeTimes, mqcList);
            } catch (Throwable e) {
                log.error(e.getMessage(), e);
            }
        }

        // This runs after the loop, so nativeTopics already holds every group when the native
        // listener starts.
        if (nativeOns) {
            NativeMqListener mql = new NativeMqListener(cacheService);
            mql.start();

        }


    }

    /**
     * 处理相同消息主题同消费者分组的情况
     */
    private void startConsumer(String accessKey, String secretKey, String namesrvAddr, String oNSAddr, String maxReconsumeTimes,
                               final List<MqCunsumer> mqcList) {
        if (mqcList != null && mqcList.size() > 0) {
            // The first consumer's subscribe() supplies the consumer id, the topic and the
            // listener tag for the whole group; the other members contribute only their tags. If
            // any of those three values is blank, the whole group is skipped without a log
            // message.
            MqSubScribeSingleBO mqBO = mqcList.get(0).subscribe();
            if (mqBO != null
                    && StringUtils.isNotBlank(mqBO.getConsumerId())
                    && StringUtils.isNotBlank(mqBO.getTopic())
                    && StringUtils.isNotBlank(mqBO.getTag())) {
                // 接口管理后台排除mq消息消费
                if (excludeConsumerSet != null && excludeConsumerSet.contains(mqBO.getConsumerId().trim())) {
                    if (isDebugEnabled)
                        log.debug("排除的ConsumerId=" + mqBO.getConsumerId());
                    return;
                }
                Properties properties = new Properties();
                // The topic key is mapped to the actual topic name through props. A blank result
                // is logged, and processing continues.
                String topic = props.getProperty(mqBO.getTopic());
                if (StringUtils.isNotBlank(topic)) {
                    topic = topic.trim();
                } else {
                    log.error("topic为" + mqBO.getTopic() + "的消息主题配置不正确！请配置！");
                }
                // maxReconsumeTimes is added unless the exclusion set is non-empty and contains
                // this topic key. Example: with set {"T1"}, key "T1" gets no limit, while key "T2"
                // gets the configured value if it is not blank.
                if (!CollectionUtils.isNotEmpty(excludeReconsumeTimesTopicSet) || !excludeReconsumeTimesTopicSet.contains(mqBO.getTopic().trim())) {
                    if (StringUtils.isNotBlank(maxReconsumeTimes)) {
                        properties.put("maxReconsumeTimes", maxReconsumeTimes);
                    }
                }
                if (nativeOns) {
                    // No ONS consumer is created in native mode; the group is only registered
                    // under its resolved topic name.
                    nativeTopics.put(topic, mqcList);
                } else {

                    // The consumer-id key is resolved through props in the same way as the topic
                    // key.
                    String consumerId = props.getProperty(mqBO.getConsumerId());
                    if (StringUtils.isNotBlank(consumerId)) {
                        consumerId = consumerId.trim();
                    } else {
                        log.error("消费者id为" + mqBO.getConsumerId() + "的消费者配置不正确！请配置！");
                    }
                    // If the key is missing from props, consumerId is null, and Properties.put
                    // throws NullPointerException. The caller catches and logs it, and this group
                    // gets no consumer.
                    properties.put("ConsumerId", consumerId);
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
                    // The thread count comes from the property "<consumer-id key>_THREAD_NUMS".
                    // For example, key ORDER_CID reads ORDER_CID_THREAD_NUMS, where " 8 " gives 8.
                    // A non-numeric value throws NumberFormatException, which the caller logs.
                    String consumeThreadNumsStr = props.getProperty(mqBO.getConsumerId() + "_THREAD_NUMS");
                    if (StringUtils.isNotBlank(consumeThreadNumsStr)) {
                        int consumeThreadNums = Integer.parseInt(consumeThreadNumsStr.trim());
                        properties.put("ConsumeThreadNums", consumeThreadNums);
                    } else {
                        properties.put("ConsumeThreadNums", 5);//默认为5，
                    }
                    Consumer consumer = ONSFactory.createConsumer(properties);

                    // The tag expression joins all tags in the group. Tags "A" and "B" build
                    // "A||B||", and cutting the last two characters leaves "A||B". The list is
                    // never empty here, so there is always a trailing "||" to cut.
                    String tag = "";
                    for (MqCunsumer mqcu : mqcList) {
                        MqSubScribeSingleBO mgbo = mqcu.subscribe();
                        tag += mgbo.getTag() + "||";
                    }
                    tag = tag.substring(0, tag.length() - 2);

                    // The listener receives the whole group, together with only the first
                    // consumer's tag.
                    consumer.subscribe(topic, tag, new MqMessageListener(cacheService, mqcList, mqBO.getTag()));
                    // 输出配置时不包含密钥
                    Properties logProperties = new Properties();
                    logProperties.putAll(properties);
                    logProperties.remove("SecretKey");
                    log.info("consumerInfo=" + logProperties.toString(), "topic=" + topic, "tag=" + tag);
                    // The same line, without the secret key, is also written to standard output.
                    System.out.println("consumerInfo=" + logProperties.toString() + ", topic=" + topic
                            + ", tag=" + tag);
                    // The consumer is started only after its subscription is registered.
                    consumer.start();
                }
            }
        }
    }

    /**
     * 描述：执行目标方法. <br>
     */
    private void invokeMethod(final Object service, String methodName, Object args) throws Exception {
        Method method = localMethods.get(service + methodName);
        if (method == null) {
            Class<?> c = service.getClass();
            for (Method m : c.getDeclaredMethods()) {
                if (methodName.equals(m.getName())) {
                    localMethods.put(service + methodName, m);
                    method = m;
                    break;
                }
            }
        }
        method.invoke(service, args);
    }
}

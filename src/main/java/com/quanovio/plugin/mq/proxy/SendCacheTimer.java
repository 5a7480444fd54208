package com.quanovio.plugin.mq.proxy;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class SendCacheTimer implements ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(SendCacheTimer.class);

    private ProxyMessageProducer proxyMessageProducer;

    private CacheClient cacheClient;

    private ApolloConfigVO apolloConfigVO;

    /**
     * Without the property, this runs once daily at midnight.
     */
    @Scheduled(cron = "${mq.timing.task.cron:0 0 0 * * ?}")
    public void timerToNow() {
        log.info("The cache send timing task starts");
        String autoResend = apolloConfigVO.getAutoResend();
        // Matches every key starting with the configured prefix.
        Set<String> getkeys = cacheClient.getkeys(autoResend + "*");
        List<String> autoResendKeys = new ArrayList<>();
        if (getkeys.size() > 0) {
            for (String getkey : getkeys) {
                ProxyMessage proxyMessage = JSONObject.parseObject(String.valueOf(cacheClient.get(getkey)), ProxyMessage.class);
                try {
                    if (proxyMessage.getFailNum() < MqRecordLog.MAX_FAIL_NUM) {
                        ProxySendResult proxySendResult = proxyMessageProducer.send(proxyMessage);
                        // Any status other than "SEND_FAIL", including null, counts as sent; a failed
                        // entry stays cached for the next run (a send that throws is parked again
                        // by MqRecordLog with one more failure).
                        if (!"SEND_FAIL".equals(proxySendResult.getStatus())) {
                            // The fetched key, as a sync send may give the message a new id.
                            autoResendKeys.add(getkey);
                        }
                    } else {
                        // Too many failures: one last attempt, then the cached entry is dropped regardless of the result
                        autoResendKeys.add(getkey);
                        proxyMessageProducer.send(proxyMessage);
                    }
                } catch (Exception e) {
                    log.warn("resend of [" + getkey + "] failed: " + e.getMessage());
                }
            }
        }
        // Deletion waits until every fetched key has been sent, never happening during that
        // iteration.
        if (autoResendKeys.size() > 0) {
            for (String autoResendKey : autoResendKeys) {
                cacheClient.delete(autoResendKey);
            }
        }
        log.info("Cache send timing task execution end");
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.proxyMessageProducer = applicationContext.getBean("producer", ProxyMessageProducer.class);
        this.cacheClient = applicationContext.getBean(CacheClient.class);
        this.apolloConfigVO = applicationContext.getBean(ApolloConfigVO.class);
    }
}

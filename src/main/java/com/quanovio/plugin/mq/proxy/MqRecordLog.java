package com.quanovio.plugin.mq.proxy;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.util.ExecutorProcessPool;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Records each send (status 0 sent, 1 failed) and each consume (2 consumed, 3 failed). A failed send is parked as
 * JSON under mq.autoResend + message id for {@link SendCacheTimer}, counting its failures; after the fourth it is
 * parked no more.
 */
@Component
public class MqRecordLog {

    private static final Logger logger = LoggerFactory.getLogger(MqRecordLog.class);

    static final int MAX_FAIL_NUM = 4;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private ApolloConfigVO apolloConfigVO;

    public void addMqRecord(ProxyMessage message) {
        logger.info("mq record status[{}] {}", message.getStatus(), JSON.toJSONString(new ProxyMessageLog(message)));
        if (message.getStatus() != 1 || !StringUtils.hasText(apolloConfigVO.getAutoResend())) {
            return;
        }
        message.setFailNum(message.getFailNum() + 1);
        if (!StringUtils.hasText(message.getMessageId())) {
            message.setMessageId(UUID.randomUUID().toString());
        }
        if (message.getFailNum() <= MAX_FAIL_NUM) {
            cacheClient.set(apolloConfigVO.getAutoResend() + message.getMessageId(), JSON.toJSONString(message));
        }
    }

    /**
     * Records on the proxy's pool, off the consumer's thread.
     */
    public void thread(ProxyMessage message, MqRecordLog mqRecordLog) {
        ExecutorProcessPool.getInstance().executeByCustomThread(() -> mqRecordLog.addMqRecord(message));
    }
}

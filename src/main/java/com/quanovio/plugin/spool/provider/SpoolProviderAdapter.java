/*
 * Chooses the active push provider at call time by appending "PushProvider" to the configured
 * strategy (default "mq") and looking up that bean name in the Spring-injected map of
 * SpoolPushProvider beans. For example, "http" selects "httpPushProvider".
 */
package com.quanovio.plugin.spool.provider;

import com.quanovio.plugin.spool.exception.DycSpoolException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SpoolProviderAdapter {

    private static final Logger log = LoggerFactory.getLogger(SpoolProviderAdapter.class);

    @Autowired
    private Map<String, SpoolPushProvider> spoolPushMap = new ConcurrentHashMap<>();

    @Value("${spool.push.strategy:mq}")
    private String strategy;
    //push策略
    public SpoolPushProvider getStrategy() throws DycSpoolException {
        SpoolPushProvider pushStrategy = spoolPushMap.get(strategy+"PushProvider");
        // If no bean has that name, the caller gets a DycSpoolException.
        if (pushStrategy == null) {
            log.warn("使用默认推送Mq客户端！");
            throw new DycSpoolException("推送客户端获取异常！");
        }
        return pushStrategy;
    }

}

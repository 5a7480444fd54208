/*
 * Default push-message handler, registered under the bean name the MQ consumer looks up; it only
 * logs the message at error level and returns no response.
 */
package com.quanovio.plugin.spool.subscribe;

import com.quanovio.plugin.spool.api.SpoolAbilityDealMsgService;
import com.quanovio.plugin.spool.model.msg.SpoolPushMsgBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("spoolAbilityDealMsg")
public class SpoolAbilityDealMsgServiceImpl implements SpoolAbilityDealMsgService {

    private static final Logger log = LoggerFactory.getLogger(SpoolAbilityDealMsgServiceImpl.class);

    /**
     * 此方法每个Provider 需要重写
     */
    @Override
    public SpoolRspBo<String> doService(SpoolPushMsgBo spoolPushMsgBo) {
        log.error("不应该消费的！{}", spoolPushMsgBo);
        // Null is the only result, and the consumer ignores whatever value is returned.
        return null;
    }

}

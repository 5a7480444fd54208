/*
 * Writes info-level logs for the message pool: a trace line summarizing a SpoolContext, and the
 * body of a supplier message deletion.
 */
package com.quanovio.plugin.spool.utils;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolSupMsgDelBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息池链路日志
 */
public final class SpoolLogUtil {

    private static final Logger log = LoggerFactory.getLogger(SpoolLogUtil.class);

    private SpoolLogUtil() {
    }

    public static void spoolCtxLog(SpoolContext spoolContext) {
        // Task time nodes are serialized to JSON with fastjson. The other fields are filled into
        // the placeholders as they are.
        log.info("消息链路 hsn:{} type:{} msgId:{} recheckingId:{} origin:{} start:{} nodes:{}", spoolContext.getMsgHsn(),
                spoolContext.getMsgType(), spoolContext.getMsgId(), spoolContext.getRecheckingId(), spoolContext.getDataOrigin(),
                spoolContext.getStartTime(), JSON.toJSONString(spoolContext.getTaskTimeNodes()));
    }

    public static void delSupMsgLocal(SpoolSupMsgDelBo spoolSupMsgDelBo) {
        // Only logs the deletion request as JSON.
        log.info("供应商消息删除: {}", JSON.toJSONString(spoolSupMsgDelBo));
    }
}

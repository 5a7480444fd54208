package com.quanovio.plugin.spool.provider;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

/**
 * 消息推送
 *
 */
public interface SpoolPushProvider {

    /**
     * 消息推送
     *
     * @param spoolContext
     * @return
     */
    Boolean push(SpoolContext spoolContext);

}

/*
 * Declares pushing the message held in a SpoolContext, singly or as a batch, with each call
 * reporting a Boolean outcome.
 */
package com.quanovio.plugin.spool.mvc.service.push;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

/**
 * 推送消息
 *
 */
public interface SpoolPushService {

    Boolean doService(SpoolContext spoolContext);

    Boolean doBatchService(SpoolContext spoolContext);

}

/*
 * Declares message deletion driven by a SpoolContext, either one message at a time or as a batch
 * that returns a String.
 */
package com.quanovio.plugin.spool.mvc.service.push;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

public interface SpoolDelSubMsgService {

    /**
     * 根据单个json异步调用能力删除消息
     */
    void doService(SpoolContext spoolContext);

    /**
     * 根据批量json同步调用能力删除消息
     */
    String doBatchService(SpoolContext spoolContext);
}

/*
 * Declares the main message flow over a SpoolContext: single and batch execution returning a
 * SpoolRspBo of String, plus three Boolean checks for garbage intake, garbage recheck and business
 * recheck.
 */
package com.quanovio.plugin.spool.mvc.service.push;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;

public interface SpoolMainFlowService {

    /**
     * 开启流水化调用
     */
    SpoolRspBo<String> doExecute(SpoolContext spoolContext);

    SpoolRspBo<String> doBatchExecute(SpoolContext spoolContext);

    /**
     * 垃圾消息接收逻辑
     */
    Boolean msgGarbage(SpoolContext spoolContext);

    /**
     * 垃圾消息重检逻辑
     */
    Boolean msgRechecking(SpoolContext spoolContext);

    /**
     * 消息业务重检逻辑
     */
    Boolean msgBusiness(SpoolContext spoolContext);

}

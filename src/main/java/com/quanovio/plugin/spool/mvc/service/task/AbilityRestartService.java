package com.quanovio.plugin.spool.mvc.service.task;

import com.quanovio.plugin.spool.model.req.SpoolAbilityRestartReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 *@Description: 处理重启消息服务
 */
public interface AbilityRestartService {

    /**
     * 重启任务
     */
    void doRestart() throws InterruptedException;

    /**
     * 重启任务(手动重启)
     */
    SpoolRspBo<String> manualRestart(SpoolAbilityRestartReqBo reqBo);

}

package com.quanovio.plugin.spool.mvc.service.task;

import com.quanovio.plugin.spool.model.req.SpoolAbilityTaskReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 *@Description: 任务管理服务
 */
public interface AbilityTaskService {

    /**
     * 执行任务
     */
    SpoolRspBo<String> doTask(SpoolAbilityTaskReqBo reqBo);

}

/*
 * Interface for actively pushing a supplied result for stored push tasks and replying with a
 * description.
 */
package com.quanovio.plugin.spool.mvc.service.task;

import com.quanovio.plugin.spool.model.req.SpoolAbilityActivePushReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;

/**
 *@Description: 主动推送（推送具体内容已经返回）
 */
public interface AbilityActivePushService {

    SpoolRspBo<String> doActivePush(SpoolAbilityActivePushReqBo reqBo);

}

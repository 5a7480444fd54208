/*
 * Service contract for adding and deleting scheduled task jobs, each driven by an
 * AbilitySpoolToXxlJobReqBo and answering with a String result.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolToXxlJobReqBo;

public interface AbilitySpoolToXxlJobService {

    public SpoolRspBo<String> doDeleteTaskJob(AbilitySpoolToXxlJobReqBo reqBo);

    public SpoolRspBo<String> doAddTaskJob(AbilitySpoolToXxlJobReqBo reqBo);
}

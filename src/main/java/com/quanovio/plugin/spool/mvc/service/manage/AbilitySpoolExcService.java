/*
 * Service contract with a parameterless delete-all call and a query that returns a JSON array for
 * an AbilitySpoolExcReqBo.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.alibaba.fastjson.JSONArray;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolExcReqBo;

public interface AbilitySpoolExcService {
    public SpoolRspBo<String> doDeleteAllService();

    SpoolRspBo<JSONArray> doSelectService(AbilitySpoolExcReqBo ctx);
}

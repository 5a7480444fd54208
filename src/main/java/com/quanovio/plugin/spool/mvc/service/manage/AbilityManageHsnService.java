/*
 * Service contract for managing Hsn entries and their mappings, with separate calls for entries
 * and for mappings.
 */
package com.quanovio.plugin.spool.mvc.service.manage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.model.req.AbilityManageHsnReqBo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySelectHsnReqBo;

import java.util.List;

public interface AbilityManageHsnService {

    /**
     * Adding an entry returns a JSONObject body, while the mapping add and delete calls return
     * only a String.
     */
    SpoolRspBo<JSONObject> doAddService(AbilityManageHsnReqBo reqBo);

    SpoolRspBo<String> doAddMappingService(AbilityManageHsnReqBo reqBo);

    SpoolRspBo<String> doDelMappingService(AbilityManageHsnReqBo reqBo);

    SpoolRspBo<JSONArray> doSelectHsnService(AbilitySelectHsnReqBo reqBo);

    SpoolRspBo<List<SpoolHsnMappingPo>> doSelectMappingListService(AbilityManageHsnReqBo reqBo);
}

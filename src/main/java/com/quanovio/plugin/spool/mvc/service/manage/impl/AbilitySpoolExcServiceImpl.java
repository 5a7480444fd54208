/*
 * Serves the exception log table. One call deletes every row through the mapper, and the other
 * queries rows by example and reshapes each one for display. The query copies request fields onto
 * a SpoolExcPo, parses the optional time text into its created time, then turns each result into a
 * JSONObject and rewrites two fields.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.common.util.DateUtils;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolExcMapper;
import com.quanovio.plugin.spool.mvc.model.po.SpoolExcPo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolExcReqBo;
import com.quanovio.plugin.spool.mvc.service.manage.AbilitySpoolExcService;
import com.quanovio.plugin.spool.utils.BeanMapper;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class AbilitySpoolExcServiceImpl implements AbilitySpoolExcService {
    @Resource
    private SpoolExcMapper spoolExcMapper;

    /**
     * 清空异常日志表
     */
    @Override
    public SpoolRspBo<String> doDeleteAllService() {
       spoolExcMapper.deleteAll();
       return SpoolRspBo.success("所有清楚已完成！");
    }

    /**
     * 查询异常日志表
     */
    @Override
    public SpoolRspBo<JSONArray> doSelectService(AbilitySpoolExcReqBo abilitySpoolExcReqBo) {
        SpoolExcPo spoolExcPo = new SpoolExcPo();
        BeanMapper.copy(abilitySpoolExcReqBo, spoolExcPo);
        if (StringUtils.isNotBlank(abilitySpoolExcReqBo.getTime())) {
            // The time text must follow the pattern yyyy-MM-dd HH:mm:ss. A blank value leaves
            // created time as BeanMapper left it.
            spoolExcPo.setCreatedTime(DateUtils.strToDate(abilitySpoolExcReqBo.getTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        List<SpoolExcPo> spoolExcPoList = spoolExcMapper.selectDescByAll(spoolExcPo);
        JSONArray array = new JSONArray();
        for (SpoolExcPo rspSpoolExcPo : spoolExcPoList) {
            // Serializing and reparsing produces a mutable JSONObject, so the fields below can be
            // overwritten without touching the entity.
            JSONObject oneExcPo = JSON.parseObject(JSON.toJSONString(rspSpoolExcPo));
            String excOriginOne = rspSpoolExcPo.getExcOrigin();
            if (StringUtils.isNotBlank(excOriginOne)) {
                // 只保留最后一段来源
                oneExcPo.put("excOrigin", excOriginOne.split(">>")[excOriginOne.split(">>").length - 1]);
            }
            if (!ObjectUtils.isEmpty(rspSpoolExcPo.getExcCtx())) {
                // An empty excCtx keeps its serialized form. Otherwise it is replaced by the
                // String built from it.
                oneExcPo.put("excCtx", new String(rspSpoolExcPo.getExcCtx()));
            }
            array.add(oneExcPo);
        }
        return SpoolRspBo.success(array);
    }

}

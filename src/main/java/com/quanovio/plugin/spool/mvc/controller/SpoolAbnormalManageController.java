/*
 * Manages abnormal records through four endpoints under /spool/abnormal: paged listing, lookup by
 * id, single delete and batch delete. Each endpoint delegates to the abnormal manage service. The
 * paged listing wraps the page directly as a success. The other three convert the service reply
 * with a fastjson serialize-and-parse round trip, so their status comes from the service rather
 * than from this controller.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolAbnormalReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolAbnormalManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/abnormal")
public class SpoolAbnormalManageController {

    @Autowired
    private SpoolAbnormalManageService spoolAbnormalManageService;

    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<SpoolAbnormalPo>> selectPage(@RequestBody SpoolAbnormalReqBo reqBo) {
        // The service returns a bare page with no status, so success is reported whenever this
        // call returns without throwing.
        SpoolRspPage<SpoolAbnormalPo> rspPage = spoolAbnormalManageService.selectPage(reqBo);
        return SpoolFormatRspBo.success(rspPage);
    }

    /**
     * abnormalId is a required request parameter; when it is absent, Spring rejects the request
     * before this method runs.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolAbnormalPo> selectById(@RequestParam String abnormalId) {
        SpoolRspBo<SpoolAbnormalPo> rspBo = spoolAbnormalManageService.selectById(abnormalId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<SpoolAbnormalPo>>() {});
    }

    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String abnormalId) {
        SpoolRspBo<String> rspBo = spoolAbnormalManageService.deleteById(abnormalId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    @RequestMapping("/batchDelete")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> batchDelete(@RequestBody String[] abnormalIds) {
        // The body must be a JSON array of id strings, such as ["a1","a2"], and the whole array
        // goes to the service in one call.
        SpoolRspBo<String> rspBo = spoolAbnormalManageService.batchDelete(abnormalIds);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

}

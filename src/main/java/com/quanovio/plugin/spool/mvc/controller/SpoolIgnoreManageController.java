/*
 * Manages ignore records through paged listing, lookup by id, single delete and batch delete under
 * /spool/ignore, each delegating to the ignore manage service. The page listing is wrapped as a
 * success here. The other replies are serialized and re-parsed with fastjson into the web response
 * type, keeping whatever status the service set.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolIgnoreReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolIgnoreManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/ignore")
public class SpoolIgnoreManageController {

    @Autowired
    private SpoolIgnoreManageService spoolIgnoreManageService;

    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<SpoolIgnorePo>> selectPage(@RequestBody SpoolIgnoreReqBo reqBo) {
        // No status comes back with the page, so any page that returns without an exception is
        // sent as a success.
        SpoolRspPage<SpoolIgnorePo> rspPage = spoolIgnoreManageService.selectPage(reqBo);
        return SpoolFormatRspBo.success(rspPage);
    }

    /**
     * ignoreId is required by default; a request without it fails parameter binding and never
     * reaches the service.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolIgnorePo> selectById(@RequestParam String ignoreId) {
        SpoolRspBo<SpoolIgnorePo> rspBo = spoolIgnoreManageService.selectById(ignoreId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<SpoolIgnorePo>>() {});
    }

    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String ignoreId) {
        SpoolRspBo<String> rspBo = spoolIgnoreManageService.deleteById(ignoreId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    @RequestMapping("/batchDelete")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> batchDelete(@RequestBody String[] ignoreIds) {
        // The request body is a JSON array of ignore ids, for example ["i1","i2"]; an empty array
        // [] reaches the service as a zero-length array.
        SpoolRspBo<String> rspBo = spoolIgnoreManageService.batchDelete(ignoreIds);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }
}

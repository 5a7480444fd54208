/*
 * Manages normal spool records under /spool/normal. It offers paged listing, lookup and delete by
 * id with an optional rechecking id, batch delete, and a count plus an archive run for exception
 * data within a time window. Every call delegates to the normal manage service. The page is
 * wrapped directly as a success, and the other replies go through a fastjson serialize-and-parse
 * round trip into the web response type. The count and archive endpoints take the same pair of
 * required bounds in the same date-time format.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspPage;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.model.req.SpoolNormalReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.manage.SpoolNormalManageService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/normal")
public class SpoolNormalManageController {

    @Autowired
    private SpoolNormalManageService spoolNormalManageService;

    @RequestMapping("/selectPage")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolRspPage<SpoolNormalPo>> selectPage(@RequestBody SpoolNormalReqBo reqBo) {
        // The service returns only the page, and it is reported as a success whenever no exception
        // is thrown.
        SpoolRspPage<SpoolNormalPo> rspPage = spoolNormalManageService.selectPage(reqBo);
        return SpoolFormatRspBo.success(rspPage);
    }

    /**
     * normalId is required, while recheckingId may be omitted, in which case null is passed to the
     * service.
     */
    @RequestMapping("/selectById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<SpoolNormalPo> selectById(@RequestParam String normalId,
                                                      @RequestParam(required = false) String recheckingId) {
        SpoolRspBo<SpoolNormalPo> rspBo = spoolNormalManageService.selectById(normalId, recheckingId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<SpoolNormalPo>>() {});
    }

    /**
     * Follows the same parameter rules as selectById, so a missing recheckingId reaches the
     * service as null.
     */
    @RequestMapping("/deleteById")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> deleteById(@RequestParam String normalId,
                                               @RequestParam(required = false) String recheckingId) {
        SpoolRspBo<String> rspBo = spoolNormalManageService.deleteById(normalId, recheckingId);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    @RequestMapping("/batchDelete")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> batchDelete(@RequestBody String[] normalIds) {
        // The body is a JSON array of normal ids, for example ["n1","n2"], bound to a String
        // array; an empty array [] reaches the service as a zero-length array.
        SpoolRspBo<String> rspBo = spoolNormalManageService.batchDelete(normalIds);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    /**
     * Both bounds are required and must match yyyy-MM-dd HH:mm:ss as parsed by Spring's
     * DateTimeFormat; a value with only the date part fails binding, and the request is rejected
     * before the service runs.
     */
    @RequestMapping("/countForExceptionArchive")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<Integer> countForExceptionArchive(@RequestParam
                                                              @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
                                                                      Date startTime,
                                                              @RequestParam
                                                              @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
                                                                      Date endTime) {
        // This method does not compare the two bounds, so their order and inclusiveness are
        // handled by the service, and the count comes back as the Integer data value.
        SpoolRspBo<Integer> rspBo = spoolNormalManageService.countForExceptionArchive(startTime, endTime);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<Integer>>() {});
    }

    /**
     * Takes the same two required bounds, in the same format, as countForExceptionArchive.
     */
    @RequestMapping("/exceptionArchive")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<String> exceptionArchive(@RequestParam
                                                     @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
                                                             Date startTime,
                                                     @RequestParam
                                                     @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
                                                             Date endTime) {
        // The archive run is started synchronously within this request, and its reply text is
        // returned after the JSON conversion.
        SpoolRspBo<String> rspBo = spoolNormalManageService.exceptionArchive(startTime, endTime);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }
}

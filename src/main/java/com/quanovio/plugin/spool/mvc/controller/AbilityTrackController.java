/*
 * Exposes three tracking queries over HTTP under the configured ability context plus /spool/track,
 * and each one delegates to the track service. Each converts the service reply into the web
 * response type by serializing it to JSON with fastjson and parsing it back with a TypeReference.
 * Fields are therefore matched by name, and the untyped data payload is re-read as a JSON array or
 * as a string, depending on the endpoint.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.req.MsgTrackReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.track.impl.AbilityTrackServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/track")
public class AbilityTrackController {

    /**
     * Typed to the implementation class rather than an interface, so the context needs a bean of
     * exactly that class or a subclass.
     */
    @Autowired
    private AbilityTrackServiceImpl abilityTrackService;

    /**
     * 跟踪查询
     */
    @SpoolBusiResponseBody
    @RequestMapping("/select")
    public SpoolFormatRspBo<JSONArray> msgTrackQry(@RequestBody MsgTrackReqBo reqBo) {

        // The reply's data is declared as Object; it only becomes a JSONArray through the JSON
        // round trip in the return statement below.
        SpoolRspBo<Object> rspBo = abilityTrackService.msgTrackQry(reqBo);

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<JSONArray>>() {});
    }

    @SpoolBusiResponseBody
    @RequestMapping("/qryRunTaskId")
    public SpoolFormatRspBo<String> qryByTaskId() {

        // Takes no request input; the reply data is re-read as a String during conversion.
        SpoolRspBo<Object> rspBo = abilityTrackService.qryByTaskId();

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<String>>() {});
    }

    /**
     * 阻塞状态查看
     */
    @SpoolBusiResponseBody
    @RequestMapping("/checkStuckStatus")
    public SpoolFormatRspBo<JSONArray> checkStuckStatus() {

        // Same pattern as the track query: the untyped data is re-read as a JSON array when
        // converted.
        SpoolRspBo<Object> rspBo = abilityTrackService.checkStuckStatus();

        // 返回内容
        return JSON.parseObject(JSON.toJSONString(rspBo), new TypeReference<SpoolFormatRspBo<JSONArray>>() {});
    }

}

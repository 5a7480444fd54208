/*
 * Answers trace-push queries for the task list, the flow recorded for a message, and messages
 * fetched from a supplier, handing each to TracePushServiceImpl. Each reply is a SpoolFormatRspBo
 * whose data is typed as a fastjson JSONArray. It is made by serializing the service's SpoolRspBo
 * to JSON and parsing it back into that envelope.
 */
package com.quanovio.plugin.spool.mvc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.annotation.SpoolBusiResponseBody;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.MsgTrackReqBo;
import com.quanovio.plugin.spool.mvc.model.req.TracePushGetMsgReqBo;
import com.quanovio.plugin.spool.mvc.model.req.TracePushTaskListReqBo;
import com.quanovio.plugin.spool.mvc.model.rsp.SpoolFormatRspBo;
import com.quanovio.plugin.spool.mvc.service.track.impl.TracePushServiceImpl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${ability.context}/spool/tracePush")
public class SpoolTracePushController {
    /**
     * The concrete implementation class is injected, so a bean of that exact type must exist.
     */
    @Autowired
    private TracePushServiceImpl tracePushService;


    /**
     * 查询追踪推送的任务列表
     */
    @RequestMapping("/taskList")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONArray> selectTaskList(@RequestBody TracePushTaskListReqBo reqBo) {
        SpoolRspBo<List<MsgTaskRulesPo>> spoolRspBo = tracePushService.selectTracePushTaskList(reqBo);
        // The List of MsgTaskRulesPo loses its element type here, because after the round trip
        // each entry is a generic JSONObject inside the JSONArray.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo),new TypeReference<SpoolFormatRspBo<JSONArray>>(){});
    }
    /**
     * 查询消息的追踪推送流程
     */
    @RequestMapping("/msgFlow")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONArray> selectMsgFlow(@RequestBody MsgTrackReqBo reqBo) {
        SpoolRspBo<Object> spoolRspBo = tracePushService.selectTracePushMsgFlow(reqBo);
        // The service's Object payload is read back as a JSONArray, so it has to serialize as a
        // JSON array for the conversion to fit.
        return JSON.parseObject(JSON.toJSONString(spoolRspBo),new TypeReference<SpoolFormatRspBo<JSONArray>>(){});
    }
    /**
     * 从供应方获取消息
     */
    @RequestMapping("/getMsgFromSupplier")
    @SpoolBusiResponseBody
    public SpoolFormatRspBo<JSONArray> getMsgFromSupplier(@RequestBody TracePushGetMsgReqBo reqBo) {
        SpoolRspBo<JSONArray> spoolRspBo = tracePushService.getMsgFromSupplier(reqBo);
        return JSON.parseObject(JSON.toJSONString(spoolRspBo),new TypeReference<SpoolFormatRspBo<JSONArray>>(){});
    }
}

/*
 * Serves three trace-push queries for a supplier code (MSG_HSN). The first lists tasks by looking
 * up message-type groups and then the tasks under their ids. The second checks the request and
 * hands message-flow lookups to AbilityTrackServiceImpl. The third pulls supplier messages over an
 * ESB endpoint, once per message type in a group. Every method checks its required fields first
 * and returns an error response with a description instead of throwing. The pull resolves its
 * endpoint from the task rule, falls back to the global path, and catches failures per type, so
 * one bad type does not stop the others.
 */
package com.quanovio.plugin.spool.mvc.service.track.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.spool.config.EsbParamConfig;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.MsgTrackReqBo;
import com.quanovio.plugin.spool.mvc.model.req.TracePushGetMsgReqBo;
import com.quanovio.plugin.spool.mvc.model.req.TracePushTaskListReqBo;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * TracePush全链路追踪服务实现
 */
@Service
public class TracePushServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(TracePushServiceImpl.class);

    @Autowired
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;
    
    @Autowired
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    
    @Autowired
    private AbilityTrackServiceImpl abilityTrackService;
    
    @Autowired
    private EsbParamConfig esbParamConfig;
    
    /**
     * The default after the colon is empty, so without this property only a task-level ESB address
     * passes the blank check in getMsgFromSupplier.
     */
    @Value("${spool.get.http.path:}")
    private String getPath;

    /**
     * 查询任务列表（查询分组信息）
     * 根据供应商(MSG_HSN)和消息类型查询所有消息类型分组，再根据消息类型分组查询所有任务列表，不需要分页
     */
    public SpoolRspBo<List<MsgTaskRulesPo>> selectTracePushTaskList(TracePushTaskListReqBo reqBo) {
        // 校验必填参数
        if (reqBo == null || StringUtils.isBlank(reqBo.getMsgHsn())) {
            SpoolRspBo<List<MsgTaskRulesPo>> rsp = SpoolRspBo.error(Collections.emptyList());
            rsp.setRespDesc("供应商(MSG_HSN)不能为空");
            return rsp;
        }
        
        // 根据MSG_HSN和MSG_TYPE查询所有消息类型分组
        List<MsgGroupRulesPo> groupRules = spoolMsgGroupRulesMapper.selectAllActiveByMsgHsnAndMsgType(
                reqBo.getMsgHsn(), 
                reqBo.getMsgType());
        // Only the supplier code is validated; msgType goes to the query unchecked and may be
        // null. A supplier with no matching groups is a success with an empty list, not an error.
        if (groupRules == null || groupRules.isEmpty()) {
            return SpoolRspBo.success(Collections.emptyList());
        }
        
        // 提取所有消息类型分组ID
        List<String> groupIds = groupRules.stream()
                .map(MsgGroupRulesPo::getMsgTypeGroupId)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        
        // The filter drops groups with a blank id; if none are left, return empty rather than
        // running the IN query with no ids.
        if (groupIds.isEmpty()) {
            return SpoolRspBo.success(Collections.emptyList());
        }
        
        // 根据消息类型分组ID列表查询所有任务
        List<MsgTaskRulesPo> taskList = spoolMsgTaskRulesMapper.selectAllByMsgTypeGroupIdIn(groupIds);
        
        // A null result from the mapper is turned into an empty list so callers always get a list.
        return SpoolRspBo.success(taskList == null ? Collections.emptyList() : taskList);
    }

    /**
     * 查询消息流转信息（全链路追踪逻辑）
     */
    public SpoolRspBo<Object> selectTracePushMsgFlow(MsgTrackReqBo reqBo) {
        // 校验必填参数
        if (reqBo == null) {
            SpoolRspBo<Object> rsp = SpoolRspBo.error(Collections.emptyList());
            rsp.setRespDesc("请求参数不能为空");
            return rsp;
        }
        if (StringUtils.isBlank(reqBo.getMsgHsn())) {
            SpoolRspBo<Object> rsp = SpoolRspBo.error(Collections.emptyList());
            rsp.setRespDesc("供应商(MSG_HSN)不能为空");
            return rsp;
        }
        
        // 复用AbilityTrackServiceImpl的查询逻辑
        log.info("全链路追踪-消息流转入参: {}", reqBo);
        // The delegate's response is returned as is; this method adds only the null and
        // blank-supplier checks and the log line.
        SpoolRspBo<Object> result = abilityTrackService.msgTrackQry(reqBo);
        return result;
    }

    /**
     * 供应商消息拉取接口
     * 根据分组ID查询分组对象中的消息类型列表，然后根据任务ID查询任务对象中的ESB地址，
     * 循环调用ESB接口获取供应商的消息接口数据，根据消息类型和供应商信息拼接成json后返回
     */
    public SpoolRspBo<JSONArray> getMsgFromSupplier(TracePushGetMsgReqBo reqBo) {
        // 校验必填参数
        if (reqBo == null || StringUtils.isBlank(reqBo.getMsgHsn())) {
            SpoolRspBo<JSONArray> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc("供应商(MSG_HSN)不能为空");
            return rsp;
        }
        if (StringUtils.isBlank(reqBo.getMsgTypeGroupId())) {
            SpoolRspBo<JSONArray> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc("消息类型分组ID不能为空");
            return rsp;
        }
        if (StringUtils.isBlank(reqBo.getMsgTaskId())) {
            SpoolRspBo<JSONArray> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc("任务ID不能为空");
            return rsp;
        }
        
        // 1. 根据分组ID查询分组对象中的消息类型列表
        MsgGroupRulesPo groupRule = spoolMsgGroupRulesMapper.selectByPrimaryKey(reqBo.getMsgTypeGroupId());
        // A missing group, or one with no message types, fails here before the task lookup, so no
        // ESB call is made.
        if (groupRule == null || StringUtils.isBlank(groupRule.getMsgTypes())) {
            SpoolRspBo<JSONArray> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc("未找到分组规则或分组中无消息类型，分组ID: " + reqBo.getMsgTypeGroupId());
            return rsp;
        }
        
        String rawMsgTypes = groupRule.getMsgTypes();
        log.info("全链路追踪-供应商消息获取: 分组ID={}, 原始msgTypes={}", reqBo.getMsgTypeGroupId(), rawMsgTypes);
        
        // 2. 根据任务ID查询任务对象中的ESB地址（优先使用任务级 MSG_TASK_GET_ESB，未配置时使用全局 spool.get.http.path）
        MsgTaskRulesPo taskRule = spoolMsgTaskRulesMapper.selectByPrimaryKey(reqBo.getMsgTaskId());
        // A task row with a non-blank MSG_TASK_GET_ESB wins. If the task id finds no row, taskRule
        // is null and the global path is used without an error.
        String esbUrl = (taskRule != null && StringUtils.isNotBlank(taskRule.getMsgTaskGetEsb()))
                ? taskRule.getMsgTaskGetEsb()
                : getPath;
        if (StringUtils.isBlank(esbUrl)) {
            SpoolRspBo<JSONArray> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc("未配置获取消息的ESB地址（任务级或全局配置 spool.get.http.path）");
            return rsp;
        }
        
        // 3. 解析消息类型列表（消息类型可能用逗号分隔）
        String[] msgTypes = rawMsgTypes.split(",");
        // String.split keeps inner empty pieces but drops trailing ones. For example, "A, B,,C"
        // yields four pieces, so this logs 4, while the loop keeps 3 after trimming and skipping
        // blanks; the final count logged below can therefore be smaller.
        log.info("全链路追踪-供应商消息获取: 解析到 {} 个消息类型: {}", msgTypes.length, rawMsgTypes);
        
        // 4. 循环调用ESB接口获取供应商的消息接口数据
        JSONArray resultArray = new JSONArray();
        String msgHsn = reqBo.getMsgHsn();
        
        for (String msgType : msgTypes) {
            String trimmedType = msgType.trim();
            // Pieces that are empty or only spaces, from doubled or stray commas, are skipped and
            // produce no item.
            if (StringUtils.isBlank(trimmedType)) {
                continue;
            }
            
            // msgType and msgHsn go in before the call so that failed items still show which type
            // they belong to.
            JSONObject item = new JSONObject();
            item.put("msgType", trimmedType);
            item.put("msgHsn", msgHsn);
            
            try {
                log.info("全链路追踪-供应商消息获取: 开始调用 hsn={}, type={}, esbUrl={}", msgHsn, trimmedType, esbUrl);
                
                // 使用EsbParamConfig的requestGet方法调用ESB接口
                JSONArray messages = esbParamConfig.requestGet(esbUrl, msgHsn, trimmedType);
                // A null return is treated as a failed call with an explanatory error; any
                // non-null array, even an empty one, counts as success with its size.
                if (messages != null) {
                    // 调用成功，返回消息列表
                    item.put("success", true);
                    item.put("messages", messages);
                    item.put("count", messages.size());
                    log.info("全链路追踪-供应商消息获取: 成功 hsn={}, type={}, 消息数={}", msgHsn, trimmedType, messages.size());
                } else {
                    // 调用失败，返回空数组和错误信息
                    item.put("success", false);
                    item.put("messages", new JSONArray());
                    item.put("count", 0);
                    item.put("error", "能力平台调用失败，请检查异常日志（供应商:" + msgHsn + ", 消息类型:" + trimmedType + "）");
                    log.warn("全链路追踪-供应商消息获取: requestGet返回null hsn={}, type={}", msgHsn, trimmedType);
                }
            } catch (Exception e) {
                // Catching per type lets the loop go on to the next type. The error field gets
                // e.getMessage(), which may be null.
                log.error("全链路追踪-供应商消息获取异常: hsn={}, type={}", msgHsn, trimmedType, e);
                item.put("success", false);
                item.put("messages", new JSONArray());
                item.put("count", 0);
                item.put("error", e.getMessage());
            }
            
            // Every branch reaches this line, so the output has one item per non-blank type, in
            // input order.
            resultArray.add(item);
        }
        
        log.info("全链路追踪-供应商消息获取: 完成，共处理 {} 个消息类型", resultArray.size());
        // The overall response is success even if every type failed; callers must read each item's
        // success flag.
        return SpoolRspBo.success(resultArray);
    }

}

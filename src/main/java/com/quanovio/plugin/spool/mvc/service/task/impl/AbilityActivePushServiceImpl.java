/*
 * Pushes a result supplied by the caller through the main message flow for one or more stored push
 * tasks. doActivePush takes the single taskId first, then each non-blank id in taskIds, calls
 * doOneActivePush for each one and joins the per-task descriptions. doOneActivePush loads the task
 * rule and its group rule and checks them. It then hands a SpoolContext to SpoolMainFlowService on
 * a pool built at startup and returns before that flow runs.
 */
package com.quanovio.plugin.spool.mvc.service.task.impl;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.spool.config.SpoolExecutorConfig;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.model.req.SpoolAbilityActivePushReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;
import com.quanovio.plugin.spool.mvc.service.push.SpoolMainFlowService;
import com.quanovio.plugin.spool.mvc.service.task.AbilityActivePushService;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 *@Description: 主动推送
 */
@Service
public class AbilityActivePushServiceImpl implements AbilityActivePushService {

    private static final Logger log = LoggerFactory.getLogger(AbilityActivePushServiceImpl.class);

    @Autowired
    private SpoolMainFlowService spoolMainFlowService;
    @Resource
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    @Resource
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;
    @Autowired
    private SysDic sysDic;

    //主流程线程池
    private static ExecutorService executorService;
    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;
    /**
     * Core size for the push pool, read once at startup; it defaults to 5 when the property is
     * absent.
     */
    @Value("${spool.activePush.main.coreSize:5}")
    private Integer mainCoreSize;

    /**
     * Runs once after injection. doOneActivePush submits its work to the static executorService,
     * so it depends on this method having run first.
     */
    @PostConstruct
    public void initActivePushService() {
        log.info("初始化initActivePushService......");
        //线程池初始化
        executorService = spoolExecutorConfig.executorService(mainCoreSize, "SPOOL_ACTIVE_PUSH_MAIN");
    }

    @Transactional
    @Override
    public SpoolRspBo<String> doActivePush(SpoolAbilityActivePushReqBo reqBo){
        // Both taskId and taskIds are processed, so an id given in both is pushed twice. The reply
        // is always success, and per-task outcomes appear only in its text. For example, taskId
        // "a" with taskIds ["b", ""] gives "[a]主动推送成功;[b]主动推送成功;", with the blank id skipped. A
        // DycSpoolException thrown by any task propagates and stops the tasks after it.
        StringBuilder desc = new StringBuilder();
        if(StringUtils.isNotBlank(reqBo.getTaskId())){
            SpoolRspBo<String> oneTaskDesc = doOneActivePush(reqBo);
            desc.append("[").append(reqBo.getTaskId()).append("]");
            desc.append(oneTaskDesc.getRespDesc()).append(";");
        }
        if(!CollectionUtils.isEmpty(reqBo.getTaskIds())){
            for(String taskId:reqBo.getTaskIds()){
                if(StringUtils.isNotBlank(taskId)){
                    // Each task gets a fresh request that carries only its id and the shared
                    // result object, so every task pushes the same payload.
                    SpoolAbilityActivePushReqBo oneTaskReqBo = new SpoolAbilityActivePushReqBo();
                    oneTaskReqBo.setTaskId(taskId);
                    oneTaskReqBo.setResult(reqBo.getResult());
                    SpoolRspBo<String> oneTaskDesc = doOneActivePush(oneTaskReqBo);
                    desc.append("[").append(taskId).append("]");
                    desc.append(oneTaskDesc.getRespDesc()).append(";");
                }
            }
        }
        return SpoolRspBo.success(desc.toString());
    }

    @Transactional
    public SpoolRspBo<String> doOneActivePush(SpoolAbilityActivePushReqBo reqBo) {
        //查询主动推送任务
        MsgTaskRulesPo msgTaskRulesPo = spoolMsgTaskRulesMapper.selectByPrimaryKey(reqBo.getTaskId());
        // A missing task is reported as an error response rather than thrown, so a batch call
        // continues with the next id.
        if (msgTaskRulesPo == null) {
            log.warn("主动推送任务" + SpoolCodeMsg.NOT_EXISTS.getMessage() + " taskId:{}", reqBo.getTaskId());
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        // A task runs only when its switch equals the dictionary value for STATUS_SWITCH|ON; any
        // other value gives the not-started response.
        int on = sysDic.get("STATUS_SWITCH|ON", Integer.class);
        if (!msgTaskRulesPo.getMsgTaskSwitch().equals(on)) {
            log.warn("该主动推送任务已停用！taskId:{}", msgTaskRulesPo.getMsgTaskId());
            return SpoolRspBo.notStart();
        }
        //查询供应商-供应商规则表
        MsgGroupRulesPo msgGroupRulesPo = spoolMsgGroupRulesMapper.selectByPrimaryKey(msgTaskRulesPo.getMsgTypeGroupId());
        // Problems in the group rule's configuration are thrown rather than returned, which ends
        // the whole doActivePush call.
        if (ObjectUtils.isEmpty(msgGroupRulesPo)) {
            throw new DycSpoolException("供应商组配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        if (StringUtils.isBlank(msgGroupRulesPo.getMsgHsns())) {
            throw new DycSpoolException("供应商HSN配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        if (StringUtils.isBlank(msgGroupRulesPo.getMsgTypes())) {
            throw new DycSpoolException("供应商消息类型配置" + SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        // HSN and message type must each be a single value; a comma-separated list is rejected as
        // an argument error.
        if (msgGroupRulesPo.getMsgHsns().contains(",")) {
            throw new DycSpoolException("供应商HSN配置" + SpoolCodeMsg.APP_ARG_ERROR.getMessage());
        }
        if (msgGroupRulesPo.getMsgTypes().contains(",")) {
            throw new DycSpoolException("供应商消息类型配置" + SpoolCodeMsg.APP_ARG_ERROR.getMessage());
        }
        // The flow runs on the pool. exceptionally logs any failure and completes with null, so
        // the caller never sees the failure. The success reply below is returned before the flow
        // finishes.
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            //主动推送流程
            SpoolContext spoolContext = new SpoolContext();
            // The context receives the result both as JSON text and as the original object.
            spoolContext.setMsgData(JSON.toJSONString(reqBo.getResult())); //环境中设定原始消息报文
            spoolContext.setMsgDataJson(reqBo.getResult());
            spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
            spoolContext.setMsgHsn(msgGroupRulesPo.getMsgHsns());
            spoolContext.setMsgType(msgGroupRulesPo.getMsgTypes());
            spoolContext.setDataOrigin("ACTIVE_PUSH");
            // The start time is taken when the worker starts, so time spent queued in the pool is
            // not counted.
            spoolContext.setStartTime(TimeUtils.getNowTimeMs()); //业务处理开始时间点
            spoolMainFlowService.doExecute(spoolContext);
        }, executorService).exceptionally(e ->{
            log.info("消息池主动推送过程中发生异常！, msgTaskId:{}  ex:{}！", msgTaskRulesPo.getMsgTaskId(), e.getMessage());
            log.error(e.getMessage(), e);
            return null;
        });
        // Because exceptionally has already absorbed errors, this logs completion for both
        // successful and failed flows.
        future.whenComplete((result, e) -> {
            log.info("消息池主动推送完成 msgTaskId:{} 释放完成！", msgTaskRulesPo.getMsgTaskId());
        });
        return SpoolRspBo.success("主动推送成功");
    }

}

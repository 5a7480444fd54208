/*
 * Synchronises Spool task rules with an xxl-job admin server over HTTP. Every URL, request
 * template and the author value come from the SysDic dictionary, and the caller's token is sent as
 * the Cookie header. The delete flow lists the jobs, posts a delete for each returned id, then
 * lists them again and returns that list. The add flow loads enabled task rules and resolves each
 * to its group rule. Tasks whose groups share a taskGroup are merged into one job, and one add
 * request is posted per job. addTaskIds and addGroupIds are shared across the loop and filled only
 * by successful add callbacks, which keeps a task or group out of a second job, and each new job's
 * description is written back onto its task rules.
 */
package com.quanovio.plugin.spool.mvc.service.manage.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.req.AbilitySpoolToXxlJobReqBo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;
import com.quanovio.plugin.spool.mvc.service.manage.AbilitySpoolToXxlJobService;
import com.quanovio.plugin.spool.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.list.TreeList;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * @desc: xxlJOb 新增 Spool 任务
 */
@Service
public class AbilitySpoolToXxlJobServiceImpl implements AbilitySpoolToXxlJobService {

    private final static Logger log = LoggerFactory.getLogger(AbilitySpoolToXxlJobServiceImpl.class);

    // 手动配置的TO xxlJobBaseUrl
    @Value("${spool.to.xxlJobBaseUrl:}")
    private String xxlJobBaseUrl;

    /**
     * Dictionary read as get(key, type); it supplies the XXLJOB URLs, parameter templates and
     * author, so every HTTP call in this class depends on those keys being set.
     */
    @Autowired
    private SysDic sysDic;
    /**
     * Reads enabled task rules, and writes the job description back onto them after a successful
     * add.
     */
    @Autowired
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    /**
     * Resolves a task's own group rule and the sibling groups that share its taskGroup.
     */
    @Autowired
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;

    /**
     * 获取 xxl-job的任务列表，全部删除
     * @param reqBo
     * @return com.quanovio.plugin.spool.model.rsp.SpoolRspBo
     */
    @Override
    public SpoolRspBo<String> doDeleteTaskJob(AbilitySpoolToXxlJobReqBo reqBo) {
        // Checked up front so that no jobs are listed when no delete could be posted; the base URL
        // is not checked here.
        if(StringUtils.isBlank(sysDic.get("XXLJOB|DELETE_URL",String.class))){
            return SpoolRspBo.error("xxlJob 任务删除地址未配置！");
        }
        // jobInfoPageList returns null when the select URL is unset, when the status is not 200,
        // or when the call throws; the empty check below turns that into an error.
        JSONObject xxlJobList = jobInfoPageList(reqBo.getToken());
        if(ObjectUtils.isEmpty(xxlJobList)){
            return SpoolRspBo.error("xxlJob配置任务查询异常！");
        }
        // Only the jobs in this response's data array are deleted, so how many are covered depends
        // on the paging values in the XXLJOB|SELECT_MAP template.
        JSONArray xxlJobListData = xxlJobList.getJSONArray("data");
        if(ObjectUtils.isEmpty(xxlJobListData)){
            return SpoolRspBo.error("xxlJob配置任务解析异常！");
        }
        xxlJobListData.forEach(oneJobInfo ->{
            try {
                // Round-trips the element through a JSON string so that any element type becomes a
                // JSONObject whose id can be read; the try block logs one bad element without
                // stopping the remaining deletes.
                JSONObject oneJobInfoJson = JSON.parseObject(JSON.toJSONString(oneJobInfo));
                // 删除任务
                xxlJobDeleteJobById(oneJobInfoJson.getString("id"),reqBo.getToken());
            }catch (Exception e){
                log.error("xxlJob任务执行异常！ex:{}",e.getMessage(),e);
            }
        });
        // 重新查询xxlJob列表
        JSONObject xxlJobListNew = jobInfoPageList(reqBo.getToken());
        // The refreshed list is returned as text so the caller can see which jobs remain; delete
        // failures are only logged and never reported in this result.
        return SpoolRspBo.success(JSON.toJSONString(xxlJobListNew));
    }

    /**
     * 将Spool 的任务新增到 xxl-job中
     * @return
     */
    @Override
    public SpoolRspBo<String> doAddTaskJob(AbilitySpoolToXxlJobReqBo reqBo) {
        // The add URL is checked before any query, so nothing is loaded when no job could be
        // posted.
        if(StringUtils.isBlank(sysDic.get("XXLJOB|ADD_URL",String.class))){
            return SpoolRspBo.error("xxlJob 任务新增地址未配置！");
        }
        // xxlJob需要的任务Id
        MsgTaskRulesPo statusPo=new MsgTaskRulesPo();
        // 1 正常
        statusPo.setMsgTaskSwitch(1);
        List<MsgTaskRulesPo> msgTaskRulesPos = new ArrayList<>();
        // Without taskIds, every rule with msgTaskSwitch 1 is taken; with taskIds, only those ids
        // that also have switch 1, so disabled tasks are never added.
        if (CollectionUtils.isEmpty(reqBo.getTaskIds())) {
            msgTaskRulesPos = spoolMsgTaskRulesMapper.selectByAll(statusPo);
        } else {
            // 批量查询 msgTaskIds
            msgTaskRulesPos = spoolMsgTaskRulesMapper.selectAllByMsgTaskIdInAndMsgTaskSwitch(reqBo.getTaskIds(), 1);
        }
        // 已经加入的taskId
        List<String> addTaskIds = new ArrayList<>();
        // 已经配置的GroupId
        List<String> addGroupIds = new ArrayList<>();
        for(MsgTaskRulesPo msgTaskRulesPo: msgTaskRulesPos){
            // 一个任务只有一个分组
            List<MsgGroupRulesPo> msgGroupRulesPoOne = spoolMsgGroupRulesMapper.selectAllByMsgTypeGroupId(msgTaskRulesPo.getMsgTypeGroupId());
            // A task must map to exactly one group row; zero rows or several rows leave its cron
            // and description undetermined, so the task is logged and skipped.
            if(CollectionUtils.isEmpty(msgGroupRulesPoOne) || msgGroupRulesPoOne.size()!=1){
                log.warn("任务:{}供应商配置异常！数量不唯一  msgTypeGroupId:{}",msgTaskRulesPo.getMsgTaskId(),msgTaskRulesPo.getMsgTypeGroupId());
                continue;
            }
            MsgGroupRulesPo msgGroupRulesPo = msgGroupRulesPoOne.get(0);
            // 要并行的任务,查询出所有cron任务
            List<String> taskIds = new ArrayList<>();
            List<MsgGroupRulesPo> msgGroupRulesPos =new ArrayList<>();
            // Without a taskGroup, the job holds just this task and its own group; with one, every
            // cron-bearing group in that taskGroup and all of their tasks are folded into a single
            // job.
            if(ObjectUtils.isEmpty(msgGroupRulesPo.getTaskGroup())){
                // 无并行分组
                taskIds.add(msgTaskRulesPo.getMsgTaskId());
                msgGroupRulesPos = msgGroupRulesPoOne;
                if(StringUtils.isBlank(msgGroupRulesPo.getTaskCron())){
                    // 无cron表达式不执行
                    continue;
                }
            }else{
                // 一个分组查找查询组内的所有分组
                MsgGroupRulesPo selectByTaskGroup=new MsgGroupRulesPo();
                selectByTaskGroup.setTaskGroup(msgGroupRulesPo.getTaskGroup());
                // The group rules sharing the taskGroup that have a cron are loaded. Only those
                // contribute tasks, and all tasks of those groups go into one job.
                msgGroupRulesPos = spoolMsgGroupRulesMapper.selectByAll(selectByTaskGroup).stream().filter(oneGroup ->{
                    return StringUtils.isNotBlank(oneGroup.getTaskCron());
                }).collect(Collectors.toList());
                // 所有供应商的分组id
                List<String> msgTypeGroupIds = msgGroupRulesPos.stream().map(MsgGroupRulesPo::getMsgTypeGroupId).collect(Collectors.toList());
                if(CollectionUtils.isEmpty(msgTypeGroupIds)){
                    // 无cron表达式不执行
                    continue;
                }
                // 同一批并行根据group查询
                List<MsgTaskRulesPo> msgTaskRulesPoList = spoolMsgTaskRulesMapper.selectAllByMsgTypeGroupIdIn(msgTypeGroupIds);
                // Tasks are gathered from every cron-bearing group of the taskGroup. Example:
                // groups G1 (tasks T1, T2) and G2 (task T3) share taskGroup A and both have a
                // cron, which gives taskIds [T1, T2, T3].
                taskIds = msgTaskRulesPoList.stream().map(MsgTaskRulesPo::getMsgTaskId).collect(Collectors.toList());
            }
            // 去重
            List<String> taskIdsFilter = taskIds.stream().filter(oneTaskId ->{
                // Drops tasks that an earlier iteration already placed in a job. In the example,
                // once T1's iteration succeeds, addTaskIds holds T1, T2, T3 and addGroupIds holds
                // G1, G2, so the iterations for T2 and T3 filter to empty lists and skip at the
                // check below.
                return !addTaskIds.contains(oneTaskId);
            }).collect(Collectors.toList());
            // Groups are filtered independently of tasks, so the first remaining group, whose cron
            // the job uses, may not be this task's own group.
            List<MsgGroupRulesPo> groupsFilter = msgGroupRulesPos.stream().filter(oneGroup ->{
                return !addGroupIds.contains(oneGroup.getMsgTypeGroupId());
            }).collect(Collectors.toList());
            // Both lists must be non-empty, because the add call reads its cron from the first
            // group and its description from the first task id.
            if(CollectionUtils.isEmpty(taskIdsFilter) || CollectionUtils.isEmpty(groupsFilter)){
                // 所有cron都执行完成，执行下一循环
                continue;
            }
            // 批量新增任务
            xxlJobAddJobById(addTaskIds,taskIdsFilter,addGroupIds,groupsFilter,reqBo.getToken());
        }
        // Lists only the ids of jobs whose add request returned status 200; skipped or failed
        // tasks are absent.
        return SpoolRspBo.success("添加的taskIds:"+String.join(",",addTaskIds)+" ,groupIds:"+String.join(",",addGroupIds));
    }

    /**
     * 传入taskId列表，并行添加到一个xxlJob配置
     * @param addTaskIds
     * @param taskIds
     * @param addGroupIds
     * @param msgGroupRulesPos 提供cron
     * @param token
     */
    private void xxlJobAddJobById(List<String> addTaskIds,List<String> taskIds,List<String> addGroupIds,List<MsgGroupRulesPo> msgGroupRulesPos,String token){
        // Any exception while building or posting the request is logged and swallowed; the shared
        // lists then stay unchanged, so the caller's result omits these ids.
        try {
            // 请求参数
            Map<String, String> paramsMap = JSON.parseObject(sysDic.get("XXLJOB|ADD_MAP",String.class), new TypeReference<Map<String, String>>(){});
            // The template is parsed afresh on each call, so the fields put below never carry over
            // between jobs; the first group's cron applies to the whole job even when the merged
            // groups carry different crons.
            paramsMap.put("cronGen_display",msgGroupRulesPos.get(0).getTaskCron());
            paramsMap.put("jobCron",msgGroupRulesPos.get(0).getTaskCron());
            // 创建人
            paramsMap.put("author",sysDic.get("XXLJOB|AUTHOR",String.class));
            // 描述 Spool-taskId-hsnMsgTypeName(msgTypeId)
            String jobDesc="Spool-";
            // Multi-task description: the first and last task id joined by ~, the first group's
            // hsns, each group's typesDesc up to its first semicolon with repeats dropped, then
            // every msgTypes entry. Example: tasks [T1,T2,T3], typesDesc Order;x and Order;y, and
            // msgTypes 01,02 and 03, with hsns joining to H, give Spool-T1~T3-H-Order(01,02,03).
            if(taskIds.size()>1){
                jobDesc +=taskIds.get(0)+"~"+taskIds.get(taskIds.size()-1)+"-";
                List<String> typesDescList=new ArrayList<>();
                // Collects msgTypes in the order met and keeps duplicates, unlike typesDescList.
                TreeList types = new TreeList();
                for(MsgGroupRulesPo msgGroupRulesPo:msgGroupRulesPos){
                    List<String> typeDescSplit = Arrays.asList(msgGroupRulesPo.getTypesDesc().split(";"));
                    if(!typesDescList.contains(typeDescSplit.get(0))){
                        typesDescList.add(typeDescSplit.get(0));
                    }
                    types.addAll(Arrays.asList(msgGroupRulesPo.getMsgTypes().split(",")));
                }
                jobDesc +=String.join(",",msgGroupRulesPos.get(0).getMsgHsns())+"-"+String.join("-",typesDescList)+"("+String.join(",",types)+")";
            }else{
                // A single-task description keeps the full typesDesc, e.g.
                // Spool-T1-H-Order(01,02).
                List<String> typeList = Arrays.asList(msgGroupRulesPos.get(0).getMsgTypes().split(","));
                jobDesc +=taskIds.get(0)+"-";
                jobDesc +=String.join(",",msgGroupRulesPos.get(0).getMsgHsns())+"-"+msgGroupRulesPos.get(0).getTypesDesc()+"("+String.join(",",typeList)+")";
            }
            paramsMap.put("jobDesc",jobDesc);
            // Built by string joining: taskIds [T1, T2] yield {"taskIds":["T1","T2"]}.
            String httpParam="{\"taskIds\":[\""+String.join("\",\"",taskIds)+"\"]}";
            paramsMap.put("httpParam",httpParam);
            // Carries the template's shardNum, shardRule and httpAddrs, plus httpParam parsed back
            // into a JSON value so that it nests as an object rather than a quoted string.
            JSONObject executorParam = new JSONObject();
            executorParam.put("shardNum",paramsMap.get("shardNum"));
            executorParam.put("shardRule",paramsMap.get("shardRule"));
            executorParam.put("httpAddrs",paramsMap.get("httpAddrs"));
            executorParam.put("httpParam",JSON.parse(httpParam));
            paramsMap.put("executorParam",executorParam.toString());
            // 请求头
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Cookie", token);
            // Copied into an effectively final local because jobDesc is reassigned and so cannot
            // be captured by the callback lambda.
            String finalJobDesc = jobDesc;
            // 收口实现从env获取，预留同级目录
            String baseUrl = StringUtils.isNoneBlank(xxlJobBaseUrl)?xxlJobBaseUrl:sysDic.get("XXLJOB|BASE_URL",String.class);
            // 请求
            HttpUtil.doPost(baseUrl+sysDic.get("XXLJOB|ADD_URL",String.class), (status, map) -> {
                // A non-200 status is logged and leaves the shared lists untouched, so these tasks
                // stay eligible when a later iteration reaches another task of the same group.
                if (status!=200) {
                    log.error("xxlJob新增Spool配置任务失败 taskIds:{} status:{} result:{}", taskIds,status,map);
                    return status;
                }
                log.info("xxlJob新增Spool配置任务 taskIds:{} result:{}", taskIds,map);
                // Recording the ids only after a 200 is what lets doAddTaskJob skip the tasks and
                // groups already covered.
                addTaskIds.addAll(taskIds);
                addGroupIds.addAll(msgGroupRulesPos.stream().map(MsgGroupRulesPo::getMsgTypeGroupId).collect(Collectors.toList()));
                // 修改taskRule的Desc
                List<MsgTaskRulesPo> updateTaskDecList=new ArrayList<>();
                // Every task in the job gets the same description, so each rule shows which
                // xxl-job entry runs it; only id, description and update time are set for the
                // selective batch update.
                for(String taskId :taskIds){
                    MsgTaskRulesPo updateDesc=new MsgTaskRulesPo();
                    updateDesc.setMsgTaskId(taskId);
                    updateDesc.setMsgTaskDesc(finalJobDesc);
                    updateDesc.setUpdatedTime(new Date());
                    updateTaskDecList.add(updateDesc);
                }
                int updateCount=spoolMsgTaskRulesMapper.updateBatchSelective(updateTaskDecList);
                log.info("xxlJob修改Spool配置任务描述数量 taskIds:{} count:{} finalJobDesc:{}", taskIds,updateCount,finalJobDesc);
                return status;
            }, paramsMap, headerMap);
        }catch (Exception e){
            log.error("xxlJob任务新增异常 taskIds:{} ex:{}", taskIds,e.getMessage(),e);
        }
    }

    /**
     * 删除xxlJob配置
     * @param jobId
     * @param token
     */
    private void xxlJobDeleteJobById(String jobId,String token){
        // 请求参数
        Map<String, String> paramsMap = new HashMap<>();
        // The job is identified only by the id read from the list response.
        paramsMap.put("id",jobId);
        // 请求头
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", token);
        // The spool.to.xxlJobBaseUrl property, when set, overrides XXLJOB|BASE_URL. Failures are
        // logged, not thrown, so doDeleteTaskJob moves on to the next id either way.
        try {
            // 收口实现从env获取，预留同级目录
            String baseUrl = StringUtils.isNoneBlank(xxlJobBaseUrl)?xxlJobBaseUrl:sysDic.get("XXLJOB|BASE_URL",String.class);
            // xxlJob 删除请求
            HttpUtil.doPost(baseUrl+sysDic.get("XXLJOB|DELETE_URL",String.class), (status, map) -> {
                // The status is returned in both branches and ignored by the caller, so a failed
                // delete shows up only in the log and in the refreshed list.
                if (status!=200) {
                    log.error("xxlJob删除Spool配置任务失败 id:{} status:{} result:{}",jobId,status,map);
                    return status;
                }
                log.info("xxlJob删除Spool配置任务id:{} result:{}",jobId,map);
                return status;
            }, paramsMap, headerMap);
        }catch (Exception e){
            log.error("xxlJob任务删除异常 id:{} ex:{}",jobId,e.getMessage(),e);
        }
    }
    /**
     * 请求xxlJob 分页查询
     * @return com.alibaba.fastjson.JSONObject
     */
    private JSONObject jobInfoPageList(String token){
        // Every failure ends in null rather than an exception: an unset select URL here, a non-200
        // status, or any thrown error.
        if(StringUtils.isBlank(sysDic.get("XXLJOB|SELECT_URL",String.class))){
            return null;
        }
        try {
        // 请求参数
        Map<String, String> paramsMap = JSON.parseObject(sysDic.get("XXLJOB|SELECT_MAP",String.class), new TypeReference<Map<String, String>>(){});
        // The author is set to the same dictionary value that the add path writes into new jobs.
        paramsMap.put("author",sysDic.get("XXLJOB|AUTHOR",String.class));
        // 请求头
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", token);
            // 收口实现从env获取，预留同级目录
            String baseUrl = StringUtils.isNoneBlank(xxlJobBaseUrl)?xxlJobBaseUrl:sysDic.get("XXLJOB|BASE_URL",String.class);
            // xxlJob 分页请求实现
            return HttpUtil.doPost(baseUrl+sysDic.get("XXLJOB|SELECT_URL",String.class), (status, map) -> {
                if (status!=200) {
                    log.error("xxlJob获取Spool配置任务失败 status:{} result:{}", status,map);
                    return null;
                }
                // The body is parsed as a JSON object; doDeleteTaskJob reads its data array.
                return JSON.parseObject(map);
            }, paramsMap, headerMap);
        }catch (Exception e){
            log.error("xxlJob任务查询异常 ex:{}", e.getMessage(),e);
        }
        return null;
    }

}

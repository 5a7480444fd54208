/*
 * Schedules and removes Quartz retry jobs for spooled messages, and sends ignored messages back
 * through the main flow. startJob resolves a retry rule, either from the context or from the
 * database, and picks this attempt's interval from the rule's comma-separated list. It then
 * removes the previous attempt's job and adds the next one, unless the configured maximum is
 * passed. closeJob rebuilds the same job name to remove the last job. normalAddJob and
 * abnormalAddJob turn a stored pool record into a context and call startJob, while
 * ignoreRecirculation passes a rebuilt context to SpoolMainFlowService instead.
 */
package com.quanovio.plugin.spool.mvc.service.retry.impl;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.handler.SpoolQuartzSchedule;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolHsnMappingMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolRetryRulesMapper;
import com.quanovio.plugin.spool.mvc.model.bo.NormalStorageBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolHsnMappingPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;
import com.quanovio.plugin.spool.mvc.service.job.RetryCheckJob;
import com.quanovio.plugin.spool.mvc.service.job.RetryPushJob;
import com.quanovio.plugin.spool.mvc.service.push.SpoolMainFlowService;
import com.quanovio.plugin.spool.mvc.service.retry.AbilityRetryService;
import com.quanovio.plugin.spool.mvc.service.spool.NormalSpoolService;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.quartz.DateBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * <p>Title : AbilityRetryServiceImpl </p>
 * <p>Description: 重试功能平台对外提供的能力入口 <p>
 */
@Service
public class AbilityRetryServiceImpl implements AbilityRetryService {
    private static final Logger log = LoggerFactory.getLogger(AbilityRetryServiceImpl.class);

    /**
     * Supplies the retry rule (intervals, maximum count, rule id) when the context does not carry
     * one.
     */
    @Resource
    private SpoolRetryRulesMapper spoolRetryRulesMapper;

    /**
     * Loads the task rules by id whenever a pool record or an ignored message is turned back into
     * a context.
     */
    @Resource
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;

    /**
     * Jobs are removed by name alone, so the names built in startJob and closeJob must match
     * exactly.
     */
    @Autowired
    private SpoolQuartzSchedule spoolQuartzSchedule;

    @Autowired
    private NormalSpoolService normalSpoolService;

    @Autowired
    private SpoolMainFlowService spoolMainFlowService;

    /**
     * Maps an origin hsn to the hsn whose retry rule applies to it.
     */
    @Autowired
    private SpoolHsnMappingMapper spoolHsnMappingMapper;

    /**
     * 通用配置，#_# 替换为时间间隔
     */
    @Value("${spool.retry.default.corn:0 0/#_# * * * ?}")
    private String defaultCorn;

    /**
     * 增加定时任务
     *
     * @param spoolContext 主链参数
     * @return Boolean 消息执行结果
     */
    @Override
    @SpoolLinkLog
    public Boolean startJob(SpoolContext spoolContext) {
        // After the first lookup the rule is cached on the context, so later calls with the same
        // context skip the database.
        SpoolRetryRulesPo spoolRetryRulesPo;
        /**
         * 上下文中没有重试规则时，按hsn和消息类型查询
         */
        if (ObjectUtils.isEmpty(spoolContext.getSpoolRetryRulesPo())) {
            spoolRetryRulesPo = new SpoolRetryRulesPo();

            spoolRetryRulesPo.setMsgHsn(spoolContext.getMsgHsn());
            spoolRetryRulesPo.setMsgType(spoolContext.getMsgType());
            spoolRetryRulesPo.setSpoolType(spoolContext.getSpoolType());
            spoolRetryRulesPo.setRetrySwitch(SpoolConstants.Base.Status.NO);

            SpoolHsnMappingPo spoolHsnMappingPo = new SpoolHsnMappingPo();
            spoolHsnMappingPo.setOriginHsns(spoolContext.getMsgHsn());
            SpoolHsnMappingPo spoolHsnMapping = spoolHsnMappingMapper.selectByAllOne(spoolHsnMappingPo);
            // When a mapping exists, the rule is looked up under refHsns instead of the message's
            // own hsn.
            if (!ObjectUtils.isEmpty(spoolHsnMapping)) {
                spoolRetryRulesPo.setMsgHsn(spoolHsnMapping.getRefHsns());
            }

            spoolRetryRulesPo = spoolRetryRulesMapper.selectByAllOne(spoolRetryRulesPo);
            // No matching rule means no retry: FALSE is returned, nothing is removed or scheduled,
            // and no rule is cached.
            if (ObjectUtils.isEmpty(spoolRetryRulesPo)) {
                log.error("查询配置重试异常！hsn:{} type:{} spoolType:{}", spoolContext.getMsgHsn(), spoolContext.getMsgType(), spoolContext.getSpoolType());
                return Boolean.FALSE;
            }

            // The message's own hsn is put back, so job names, which include it, stay per message
            // even when the rule came from a mapped hsn.
            spoolRetryRulesPo.setMsgHsn(spoolContext.getMsgHsn());
            spoolContext.setSpoolRetryRulesPo(spoolRetryRulesPo);
        }
        // timeInterval is a comma-separated list of minute values; for example, "1,5,10" gives
        // attempt 1 one minute and attempt 2 five minutes.
        spoolRetryRulesPo = spoolContext.getSpoolRetryRulesPo();
        /**
         * 获取时间间隔
         */
        List<String> timeIntervalList = Arrays.asList(spoolRetryRulesPo.getTimeInterval().split(","));
        /**
         * 获取执行次数
         */
        int jobNumber = 0;
        /*
         * 获取当前执行次数
         * 并移除上次运行的job
         * 并设置运行次数
         * */
        if (spoolContext.getSpoolType().equals("0")) {
            // The attempt number comes from the counter of the pool named by spoolType: "0" is the
            // normal pool and "1" the abnormal pool; any other type leaves it at 0.
            jobNumber = spoolContext.getSpoolExecCount();
        } else if (spoolContext.getSpoolType().equals("1")) {
            jobNumber = spoolContext.getAbnormalSpoolExecCount();
        }
        /*
         * 最多执行配置的次数
         * 取出最后时间间隔
         * */
        int index = jobNumber - 1;
        // Attempts past the end of the list reuse the last interval: with "1,5,10" and attempt 5,
        // index 4 is clamped to 2, which gives 10 minutes and, with the default pattern, cron "0
        // 0/10 * * * ?".
        if (index > (timeIntervalList.size() - 1)) {
            index = (timeIntervalList.size() - 1);
        }
        String corn = defaultCorn.replace("#_#", timeIntervalList.get(index));
        // The interval is in minutes (the minute field of the pattern); the trigger starts one interval from now.
        Date startAt = DateBuilder.futureDate(Integer.parseInt(timeIntervalList.get(index)), DateBuilder.IntervalUnit.MINUTE);
        /*
         * rcd的id 引用处
         * */
        String jobName = spoolContext.getRecheckingId() + "_" + spoolRetryRulesPo.getRetryRuleId() + "_" +
                spoolRetryRulesPo.getMsgHsn() + "_" + spoolRetryRulesPo.getMsgType() + "_" + spoolRetryRulesPo.getSpoolType() + "_";
        /*
         * 获取到job的名称；
         * 移除旧的定时并设置新的定时job
         * */
        String oldJobName = jobName + (jobNumber - 1);
        // Names end with the attempt number, so attempt 3 adds the name ending in _3 and removes
        // the one ending in _2, the job the previous attempt added.
        String newJobName = jobName + jobNumber;
        /*
         * 移除无效的定时任务
         * */
        spoolQuartzSchedule.removeJob(oldJobName);

        // The old job is already gone at this point, so a message that exceeds the maximum is left
        // with no scheduled job.
        int nowExecCount = jobNumber;
        if (judgeMaxSpoolExecCount(spoolContext, spoolRetryRulesPo, nowExecCount)) {
            return Boolean.FALSE;
        }
        // The job class comes from the context: the callers in this document set RetryPushJob for
        // normal-pool retries and RetryCheckJob for abnormal-pool ones.
        Boolean status = spoolQuartzSchedule.addJob(newJobName, spoolContext.getSpoolClassJob(), corn, startAt, spoolContext);
        /**
         * 增加补充逻辑，同步调用回执增加两个重试定时任务
         */
        if (Boolean.FALSE.equals(status) && StringUtils.equals(spoolContext.getPushWay(), "RECEIPT")) {
            // For RECEIPT pushes, a failed add is followed by one more add under attempt number
            // plus one, checked against the maximum in the same way.
            String compensationNewJobName = jobName + (jobNumber + 1);
            log.info("同步调用回执补充添加：{}", compensationNewJobName);
            nowExecCount = jobNumber + 1;
            if (judgeMaxSpoolExecCount(spoolContext, spoolRetryRulesPo, nowExecCount)) {
                return Boolean.FALSE;
            }
            Boolean compensationStatus = spoolQuartzSchedule.addJob(compensationNewJobName, spoolContext.getSpoolClassJob(), corn, startAt, spoolContext);
            log.info("同步调用回执补充添加结果为：{}", compensationStatus);
        }
        // TRUE is returned whether or not either add succeeded; only a missing rule or an exceeded
        // maximum gives FALSE.
        return Boolean.TRUE;
    }

    /**
     * Returns true when nowExecCount exceeds the rule's spoolExecCount; for example, maximum 3 and
     * attempt 4 gives true and logs 3 as the count reached. For the normal pool the record is also
     * moved to the exception archive first.
     */
    private boolean judgeMaxSpoolExecCount(SpoolContext spoolContext, SpoolRetryRulesPo spoolRetryRulesPo, int nowExecCount) {
        if (nowExecCount > spoolRetryRulesPo.getSpoolExecCount()) {
            if (spoolContext.getSpoolType().equals("0")) {
                NormalStorageBo normalStorageBo = new NormalStorageBo();
                normalStorageBo.setSpoolContext(spoolContext);
                normalSpoolService.normalToExceptionDataArchive(normalStorageBo);
            }
            log.warn("超过最大执行次数({})！hsn:{} type:{} msgId:{} recheckingId:{}", nowExecCount - 1, spoolContext.getMsgHsn(),
                    spoolContext.getMsgType(), spoolContext.getMsgId(), spoolContext.getRecheckingId());
            return true;
        }
        return false;
    }

    /**
     * 停止定时任务
     *
     * @param spoolContext 主链参数
     * @return Boolean 消息执行结果
     */
    @Override
    @SpoolLinkLog
    public Boolean closeJob(SpoolContext spoolContext) {
        SpoolRetryRulesPo spoolRetryRulesPo = spoolContext.getSpoolRetryRulesPo();

        // Without a rule on the context the job name's parts are missing, so nothing is removed
        // and TRUE is returned.
        if (ObjectUtils.isEmpty(spoolRetryRulesPo)) {
            return Boolean.TRUE;
        }
        /*
         * rcd的id 引用处，
         * */
        String jobName = spoolContext.getRecheckingId() + "_" + spoolRetryRulesPo.getRetryRuleId() + "_" +
                spoolRetryRulesPo.getMsgHsn() + "_" + spoolRetryRulesPo.getMsgType() + "_" + spoolRetryRulesPo.getSpoolType() + "_";
        /*
         * 获取到上次job的名称
         * */
        String oldJobName = "";
        // Removes the suffix count minus 1, which is the job startJob added when the counter was
        // one lower; a spoolType other than "0" or "1" leaves the name empty.
        if (spoolContext.getSpoolType().equals("0")) {
            oldJobName = jobName + (spoolContext.getSpoolExecCount() - 1);
        } else if (spoolContext.getSpoolType().equals("1")) {
            oldJobName = jobName + (spoolContext.getAbnormalSpoolExecCount() - 1);
        }
        /*
         * 移除无效的定时任务
         * */
        spoolQuartzSchedule.removeJob(oldJobName);
        return Boolean.TRUE;
    }

    @Override
    public Boolean normalAddJob(SpoolNormalPo spoolNormalPo) {
        try {
            SpoolContext spoolContext = new SpoolContext();
            // The copy fills msgData on the context, which is then parsed to JSON; a parse failure
            // ends in the catch and gives FALSE.
            BeanMapper.copy(spoolNormalPo, spoolContext);
            spoolContext.setMsgDataJson(JSON.parseObject(spoolContext.getMsgData()));
            spoolContext.setSpoolType("0");
            spoolContext.setSpoolClassJob(RetryPushJob.class);
            /**
             * 查询规则表
             */
            MsgTaskRulesPo msgTaskRulesPo = spoolMsgTaskRulesMapper.selectByPrimaryKey(spoolNormalPo.getMsgTaskId());
            // Without task rules the record is not scheduled, and FALSE is returned before
            // startJob runs.
            if (ObjectUtils.isEmpty(msgTaskRulesPo)) {
                log.error("重启正常池消息异常！normalId:{} 规则配置异常！msgTaskId:{}", spoolNormalPo.getNormalId(), spoolNormalPo.getMsgTaskId());
                return Boolean.FALSE;
            }
            spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
            // For type "0", startJob takes the attempt number from the spoolExecCount on this
            // context.
            Boolean status = startJob(spoolContext);
            if (Boolean.FALSE.equals(status)) {
                log.info("执行异常！ex:{}", SpoolRspBo.notExists("二次触发定时配置").getRespDesc());
            }
            return status;
        } catch (Exception e) {
            // Any exception is logged with the normal record's id and turned into FALSE, so one
            // bad row does not stop the caller's loop.
            log.error("重启正常池消息异常！normalId:{} ex:{}", spoolNormalPo.getNormalId(), e.getMessage());
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    @Override
    public Boolean abnormalAddJob(SpoolAbnormalPo spoolAbnormalPo) {
        try {
            log.info("异常消息id:{},进入重推流程！", spoolAbnormalPo.getAbnormalId());
            SpoolContext spoolContext = new SpoolContext();
            BeanMapper.copy(spoolAbnormalPo, spoolContext);
            spoolContext.setMsgDataJson(JSON.parseObject(spoolContext.getMsgData()));

            /**
             * 查询规则表
             */
            MsgTaskRulesPo msgTaskRulesPo = spoolMsgTaskRulesMapper.selectByPrimaryKey(spoolAbnormalPo.getMsgTaskId());
            if (ObjectUtils.isEmpty(msgTaskRulesPo)) {
                log.error("重启异常池消息异常！abnormalId:{} 规则配置异常！msgTaskId:{}", spoolAbnormalPo.getAbnormalId(), spoolAbnormalPo.getMsgTaskId());
                return Boolean.FALSE;
            }
            spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
            spoolContext.setSpoolType("1");
            spoolContext.setSpoolClassJob(RetryCheckJob.class);
            // For type "1", startJob reads abnormalSpoolExecCount, so the record's count is copied
            // into that field to pick the interval and the job-name suffix.
            spoolContext.setAbnormalSpoolExecCount(spoolAbnormalPo.getSpoolExecCount());
            Boolean status = startJob(spoolContext);
            if (Boolean.FALSE.equals(status)) {
                log.info("执行异常！ex:{}", SpoolRspBo.notExists("关联数据判断触发定时配置").getRespDesc());
            }
            return status;
        } catch (Exception e) {
            // Any exception is logged with the abnormal record's id and turned into FALSE.
            log.error("重启异常池消息异常！abnormalId:{} ex:{}", spoolAbnormalPo.getAbnormalId(), e.getMessage());
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    /**
     * 忽略池重新流转
     *
     * @param spoolIgnorePo 忽略池po
     * @return Boolean
     */
    @Override
    public Boolean ignoreRecirculation(SpoolIgnorePo spoolIgnorePo) {
        try {
            SpoolContext spoolContext = new SpoolContext();

            // Only the message data, hsn, type and task rules are set; the context runs through
            // the whole main flow instead of being scheduled as a job.
            spoolContext.setMsgData(spoolIgnorePo.getMsgData());
            spoolContext.setMsgDataJson(JSON.parseObject(spoolIgnorePo.getMsgData()));
            spoolContext.setMsgHsn(spoolIgnorePo.getMsgHsn());
            spoolContext.setMsgType(spoolIgnorePo.getMsgType());
            MsgTaskRulesPo msgTaskRulesPo = spoolMsgTaskRulesMapper.selectByPrimaryKey(spoolIgnorePo.getMsgTaskId());
            if (ObjectUtils.isEmpty(msgTaskRulesPo)) {
                log.error("忽略池消息重新流转异常！ignoreId:{} 未查询到对应Task任务！msgTaskId:{}", spoolIgnorePo.getIgnoreId(), spoolIgnorePo.getMsgTaskId());
                return Boolean.FALSE;
            }
            spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
            // Marks the ignore pool as the context's origin for the main flow.
            spoolContext.setDataOrigin("IGNORE");
            spoolContext.setStartTime(TimeUtils.getNowTimeMs());
            spoolMainFlowService.doExecute(spoolContext);
            // TRUE only means that doExecute returned without throwing.
            return Boolean.TRUE;
        } catch (Exception e) {
            // Any exception, including a JSON parse failure, is logged with the ignore id and
            // turned into FALSE.
            log.error("重启忽略池消息异常！ignoreId:{} ex:{}", spoolIgnorePo.getIgnoreId(), e.getMessage());
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
}

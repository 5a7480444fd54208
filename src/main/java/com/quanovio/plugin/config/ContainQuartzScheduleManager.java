/*
 * Wraps an injected Quartz Scheduler to add, replace, remove and look up cron jobs, each keyed by
 * one name that is used both for the job in a fixed job group and for its trigger in a fixed
 * trigger group. Every method first looks up the trigger under that name, and whether it exists
 * decides what the method does. Checked and parse failures are rethrown as RuntimeException, so
 * callers see no checked exceptions.
 */
package com.quanovio.plugin.config;

import javax.annotation.Resource;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <span>描述: 定时任务管理类</span>
 */
@Component
public class ContainQuartzScheduleManager {

    private static final Logger log = LoggerFactory.getLogger(ContainQuartzScheduleManager.class);


    @Resource
    private Scheduler scheduler;

    private static final String JOB_GROUP_NAME = "ATP_CONTAIN_HPC_JOB_GROUP";

    private static final String TRIGGER_GROUP_NAME = "ATP_CONTAIN_HPC_TRIGGER_GROUP";

    /**
     * 添加定时任务
     *
     * @param jobName   任务名称
     * @param jobClass  任务类
     * @param cron      任务执行时间
     * @param parameter 任务执行参数
     */
    public void addJob(String jobName, Class<? extends Job> jobClass, String cron, Object parameter) {
        try {
            TriggerKey triggerKeyOld = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            // The cast throws ClassCastException, wrapped below, if a non-cron trigger is
            // registered under the same key.
            CronTrigger triggerOld = (CronTrigger) scheduler.getTrigger(triggerKeyOld);

            // 不存在，创建一个
            if (null == triggerOld) {
                // 构建job信息，任务名称，任务组，任务执行类
                JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName,
                        JOB_GROUP_NAME).build();
                // Jobs scheduled here can read the caller's argument from their JobDataMap under
                // the key parameterData.
                jobDetail.getJobDataMap().put("parameterData", parameter);

                // 触发器
                CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(
                        jobName, TRIGGER_GROUP_NAME).withSchedule(CronScheduleBuilder.cronSchedule(
                        cron)).build();

                // Job and trigger are stored together; an unparsable cron has already thrown
                // inside cronSchedule above, so nothing is stored in that case.
                scheduler.scheduleJob(jobDetail, trigger);

                // Start is tried on every add, so a new job can fire even if the scheduler was not
                // started yet; a shut-down scheduler is left alone and no log line is written.
                if (!scheduler.isShutdown()) {
                    scheduler.start();
                    log.info("新建定时任务启动,任务名称: {}", jobName);
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 修改一个任务的触发时间
     *
     * @param jobName   任务名
     * @param jobClass  任务类
     * @param cron      时间设置，参考 cron表达式 0/5 * * * * ?
     * @param parameter 任务执行参数
     */
    public void modifyJob(String jobName, Class<? extends Job> jobClass, String cron, Object parameter) {
        try {
            // Remove and re-add are separate steps, so the cron is checked first: an invalid cron
            // fails here and the old job stays in place.
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            // 不存在，直接反回
            if (null == trigger) {
                // With no existing trigger, nothing is created, unlike addJob; a missing job stays
                // missing.
                return;
            }

            CronScheduleBuilder.cronSchedule(cron);

            // 删除
            removeJob(jobName);

            // 再加一个
            addJob(jobName, jobClass, cron, parameter);


        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 移除一个任务
     *
     * @param jobName 任务名称
     */
    public void removeJob(String jobName) {
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            // 不存在，直接返回
            if (null == trigger) {
                return;
            }

            JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP_NAME);
            // The steps run as pause, unschedule, then delete. The job key works only because
            // addJob gave the job and its trigger the same name.
            scheduler.pauseTrigger(triggerKey);// 停止触发器
            scheduler.unscheduleJob(triggerKey);// 移除触发器
            scheduler.deleteJob(jobKey);// 删除任务
            log.info("定时任务移除,任务名称: {}", jobName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 检查有没有该定时任务
     *
     * @param jobName 任务名称
     * @return 有或没有
     */
    public Boolean checkJob(String jobName) {
        try {
            TriggerKey triggerKeyOld = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            CronTrigger triggerOld = (CronTrigger) scheduler.getTrigger(triggerKeyOld);

            // Returns only true or false; lookup failures surface as RuntimeException, never as
            // null.
            return triggerOld != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}

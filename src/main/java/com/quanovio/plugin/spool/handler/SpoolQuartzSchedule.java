/*
 * Wraps a Quartz Scheduler to add, replace, remove, check and count cron jobs, each one named
 * jobName in the retry job group and paired with a trigger of the same name in the retry trigger
 * group. Existence is judged in every method by looking up that trigger, so the trigger key
 * decides what counts as a duplicate. The parameter passed to addJob reaches the job through its
 * JobDataMap. Every failure from the scheduler is rethrown as a RuntimeException.
 */
package com.quanovio.plugin.spool.handler;

import java.util.Date;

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
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SpoolQuartzSchedule {
    private static final Logger log = LoggerFactory.getLogger(SpoolQuartzSchedule.class);
    @Resource
    private Scheduler scheduler;

    /**
     * The job and trigger groups differ, so one jobName builds both keys; removeJob relies on this
     * pairing to delete the job after unscheduling its trigger.
     */
    private static final String JOB_GROUP_NAME = "JOB_GROUP_RETRY";
    private static final String TRIGGER_GROUP_NAME = "TRIGGER_GROUP_RETRY";

    /**
     * add job
     *
     * @param jobName   任务名
     * @param jobClass  job 类 extends Job
     * @param cron      corn 是一个字符串
     * @param startAt   触发器开始时间（首次触发不早于此）
     * @param parameter 传入job param 参数
     * @return 是否添加成功
     */
    public Boolean addJob(String jobName, Class<? extends Job> jobClass, String cron, Date startAt, Object parameter) {
        try {
            // reject same key,同一个定时任务key不能重复
            TriggerKey triggerKeyOld = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            // The cast assumes that every trigger in this group was built here as a cron trigger.
            CronTrigger triggerOld = (CronTrigger) scheduler.getTrigger(triggerKeyOld);
            if (triggerOld != null) {
                log.info("定时任务添加失败,任务名称: {}", jobName);
                // Returns false rather than throwing, so callers must check the result to learn
                // the job was not added.
                return false;
            }
            // new job 新建一个定时任务
            JobDetail jobDetail = JobBuilder.newJob(jobClass)
                    .withIdentity(jobName, JOB_GROUP_NAME)
                    .build();
            // Job code reads the parameter back from the JobDataMap under the key "spoolContext".
            jobDetail.getJobDataMap().put("spoolContext", parameter);

            // new cronTrigger
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(jobName, TRIGGER_GROUP_NAME)
                    .startAt(startAt)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cron))
                    .build();

            // Stores the job and its trigger together; startAt sets the earliest first firing, and
            // an unparsable cron has already failed in the builder above with a runtime exception
            // that the catch below rewraps.
            scheduler.scheduleJob(jobDetail, trigger);
            // Start is skipped once the scheduler is shut down, since a shut-down Quartz scheduler
            // cannot be restarted.
            if (!scheduler.isShutdown()) {
                scheduler.start();
                log.info("新建定时任务启动,任务名称: {} corn:{}", jobName, cron);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * modify job
     *
     * @param jobName  任务key
     * @param jobClass job class
     * @param cron     corn 是一个字符串
     * @param parameter Object 可以直接用放入list map等类型
     */
    public void modifyJob(String jobName, Class<? extends Job> jobClass, String cron, Object parameter) {
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            // Replacement is a removal followed by an add with startAt set to now, so the new cron
            // fires at its next matching time after the call; the Boolean from addJob is ignored
            // here.
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            // 没有定时任务则不处理
            if (trigger == null) {
                // A missing job is a silent no-op here, while addJob reports a duplicate by
                // returning false.
                return;
            }// 如果有定时任务需要修改
            // remove
            removeJob(jobName);
            // add
            addJob(jobName, jobClass, cron, new Date(), parameter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * remove job
     *
     * @param jobName 任务名
     */
    public void removeJob(String jobName) {
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
            if (trigger == null) {
                log.info("定时任务移除失败,任务名称: {}", jobName);
                return;
            }
            // The trigger is paused and unscheduled before the job is deleted; a missing trigger
            // returns early even if a job of that name remains.
            JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP_NAME);
            // stop trigger 移除定时任务
            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);
            scheduler.deleteJob(jobKey);
            log.info("定时任务移除,任务名称: {}", jobName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * check job
     *
     * @param jobName 任务名
     */
    public Boolean checkJob(String jobName) {
        try {
            // 检查该定时任务key是否已存在
            TriggerKey triggerKeyOld = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);
            CronTrigger triggerOld = (CronTrigger) scheduler.getTrigger(triggerKeyOld);
            // True only when a trigger with this name exists in the retry trigger group.
            return triggerOld != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * job count
     *
     * @return 已调度的重试任务数
     */
    public int jobCount() {
        // Counts only job keys in the retry job group, so other jobs on the same scheduler are not
        // included.
        try {
            // Counts the retry jobs scheduled on this scheduler instance.
            return scheduler.getJobKeys(GroupMatcher.jobGroupEquals(JOB_GROUP_NAME)).size();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

}

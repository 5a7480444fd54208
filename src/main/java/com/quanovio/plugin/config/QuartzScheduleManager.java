/*
 * Wraps the injected Quartz Scheduler so that each job and its cron trigger share one name, in two
 * fixed group names. addJob adds a job only when no trigger has that name, and starts the
 * scheduler. modifyJob checks the new cron, then runs removeJob followed by addJob. removeJob
 * stops, unschedules and deletes the job. checkJob reports whether the trigger exists. All lookups
 * go through the trigger key, so a job that has no trigger counts as absent.
 */
package com.quanovio.plugin.config;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Component;

/**
 * 插件 管理器
 */
@Component
public class QuartzScheduleManager {

    private static final Logger logger = LogManager.getLogger(QuartzScheduleManager.class);

    /**
     * Supplied by Spring. This one instance holds every job added here.
     */
    @Resource
    private Scheduler scheduler;

    /**
     * 固定名称
     */
    private static String JOB_GROUP_NAME = "JOB_GROUP_DEFAULT";

    /**
     * 触发器 , 固定名称
     */
    private static String TRIGGER_GROUP_NAME = "TRIGGER_GROUP_DEFAULT";

    /**
     * 添加一个定时任务，使用默认的任务组名，触发器名，触发器组名,以及方法传参
     * @param jobName 任务名
     * @param jobClass 任务
     * @param cron 时间设置，参考quartz说明文档
     * @param parameter 方法传参
     */
    public void addJob(String jobName, Class<? extends Job> jobClass, String cron, Object parameter) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 添加定时任务");
        logger.debug("{} {} {} {}", jobName, jobClass, cron, parameter);
        try {

            // 任务触发器
            TriggerKey triggerKey_old = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);

            // If a trigger under this key is not a CronTrigger, the cast fails. That failure is
            // caught below and rethrown as IllegalStateException.
            CronTrigger trigger_old = (CronTrigger) scheduler.getTrigger(triggerKey_old);

            // 触发器存在 ，返回
            if (null != trigger_old) {
                // An existing job keeps its old cron and parameter. Only modifyJob replaces them.
                return;
            }

            // 构建job信息
            JobDetail jobDetail = JobBuilder.newJob(jobClass).withIdentity(jobName, JOB_GROUP_NAME).build();
            // The task receives the caller's object under the key "parameterData" in its
            // JobDataMap.
            jobDetail.getJobDataMap().put("parameterData", parameter);

            // 表达式调度构建器(即任务执行的时间)
            // 按新的cronExpression表达式构建一个新的trigger
            CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(jobName, TRIGGER_GROUP_NAME)
                    .withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();

            // Quartz refuses a job key that is already stored, for example a job whose trigger is
            // gone. That refusal surfaces below as IllegalStateException.
            scheduler.scheduleJob(jobDetail, trigger);

            // 启动
            if (!scheduler.isShutdown()) {
                // This runs after every successful add. A scheduler that has been shut down is
                // never restarted, and the job then stays stored without running.
                scheduler.start();
                logger.debug("新建定时任务启动,任务名称: {}", jobName);
            }

        } catch (Exception e) {
            // Failures are printed and rethrown, so callers can tell that the job was not added.
            System.out.println(e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 修改一个任务
     *
     * @param jobName
     *            任务名
     * @param jobClass
     *            任务 需要执行的内容类
     * @param cron
     *            时间设置，参考quartz说明文档
     * @param parameter
     *            参数
     */
    public void modifyJob(String jobName, Class<? extends Job> jobClass, String cron, Object parameter) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 修改一个任务的触发时间");
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);

            // modifyJob uses the same trigger lookup as addJob. A name that has no trigger makes
            // modifyJob return without adding anything.
            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);

            if (null == trigger) {
                return;
            }

            // 先校验cron表达式，非法时保留原任务
            CronScheduleBuilder.cronSchedule(cron);

            // 删除任务
            removeJob(jobName);

            // 重新添加任务
            addJob(jobName, jobClass, cron, parameter);

        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Runtime exceptions are rethrown: an invalid cron from the check, and the
            // IllegalStateException from addJob. In that second case the old job has already been
            // removed. Checked exceptions from getTrigger are only printed.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        }
    }

    /**
     * 移除一个任务,使用默认的任务组名，触发器名，触发器组名
     *
     * @param jobName  任务名
     */
    public void removeJob(String jobName) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 根据任务名称删除定时任务");
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);

            CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);

            if (null == trigger) {
                return;
            }

            JobKey jobKey = JobKey.jobKey(jobName, JOB_GROUP_NAME);

            // The trigger is paused first so it cannot fire while it is being unscheduled. The job
            // itself is deleted last.
            scheduler.pauseTrigger(triggerKey);// 停止触发器

            scheduler.unscheduleJob(triggerKey);// 移除触发器

            scheduler.deleteJob(jobKey);// 删除任务
            logger.debug("定时任务移除,任务名称: {}", jobName);
        } catch (Exception e) {
            // Failures are only printed and the method returns normally. modifyJob therefore goes
            // on to addJob, which returns early if the trigger is still there.
            System.out.println(e.getMessage());
        }

    }
    /**
     * 判断定时任务存不存在
     *
     * @param jobName
     *            任务名
     */
    public Boolean checkJob(String jobName) {
        logger.debug("G3PlusHpartyCheckPlugin--admin: 判断定时任务存不存在");
        try {

            // 任务触发器
            TriggerKey triggerKey_old = TriggerKey.triggerKey(jobName, TRIGGER_GROUP_NAME);

            CronTrigger trigger_old = (CronTrigger) scheduler.getTrigger(triggerKey_old);

            // 存在 ，返回true
            if (null != trigger_old) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            System.out.println(e.getMessage());
            // A lookup failure returns true, the same answer as an existing job.
            return true;
        }
    }

}

/*
 * Starts message-pulling jobs for configured task rules: doTask and doOneTask look up each task in
 * the database, check its switch, run state and cache start-time key, then hand the work to a
 * shared main pool and return at once. The async job marks the task running, stores a call count
 * and an expiring start time in the cache under Spool_TaskId_<id>_Count and
 * Spool_TaskId_<id>_Time, runs execute, and then clears both. execute reads the task's group rule,
 * fans out one job per supplier hsn and waits for them all. Each supplier job fetches batches per
 * message type from a GET path through esbParamConfig and passes them to SpoolMainFlowService,
 * either as a whole batch or one message at a time.
 */
package com.quanovio.plugin.spool.mvc.service.task.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.spool.config.EsbParamConfig;
import com.quanovio.plugin.spool.config.SpoolExecutorConfig;
import com.quanovio.plugin.spool.constant.SpoolCodeMsg;
import com.quanovio.plugin.spool.constant.SpoolConstants;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.model.req.SpoolAbilityTaskReqBo;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;
import com.quanovio.plugin.spool.mvc.service.push.SpoolMainFlowService;
import com.quanovio.plugin.spool.mvc.service.task.AbilityTaskService;
import com.quanovio.plugin.spool.utils.RefField;
import com.quanovio.plugin.spool.utils.TimeUtils;
import com.quanovio.plugin.spool.utils.ValidBatchUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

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

@Service
public class AbilityTaskServiceImpl implements AbilityTaskService {

    private static final Logger log = LoggerFactory.getLogger(AbilityTaskServiceImpl.class);

    @Resource
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    @Resource
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;

    @Autowired
    private SysDic sysDic;
    @Autowired
    private SpoolMainFlowService spoolMainFlowService;
    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;
    @Autowired
    private EsbParamConfig esbParamConfig;
    @Autowired
    private CacheClient cacheClient;

    /**
     * Size of the shared main pool built in initTaskService, 20 when the property is absent.
     */
    @Value("${spool.main.coreSize:20}")
    private Integer mainCoreSize;
    @Value("${redis.host}")
    private String host;
    /**
     * Lifetime of the start-time cache key in minutes; it is multiplied by 60 where the key is
     * set, so the default 60 gives 3600 seconds.
     */
    @Value("${spool.taskExpire.minutes:60}")
    private int taskExpire;
    /**
     * Comma-separated supplier hsns allowed to be pulled; the default "*" lets every hsn through
     * the filter in execute.
     */
    @Value("${spool.push.hsns:*}")
    private String hsnOpen;
    /**
     * Fallback fetch path, used only when the task rule has no msgTaskGetEsb of its own.
     */
    @Value("${spool.get.http.path:}")
    private String getPath;

    /**
     * Static and assigned only in initTaskService, so doOneTask depends on that init having run
     * before it submits work.
     */
    private static ExecutorService executorService;


    @PostConstruct
    public void initTaskService() {
        log.info("初始化initTaskService......");
        executorService =
                spoolExecutorConfig.executorService(mainCoreSize, "SPOOL_MAIN");
    }

    @Override
    @Transactional
    public SpoolRspBo<String> doTask(SpoolAbilityTaskReqBo reqBo) {
        // Collects one "[taskId]desc;" entry per processed id. For taskId "T1" and taskIds ["T2",
        // ""], the result is "[T1]<desc>;[T2]<desc>;". Blank ids are skipped and duplicates run
        // again.
        StringBuilder desc = new StringBuilder();
        if (StringUtils.isNotBlank(reqBo.getTaskId())) {
            SpoolRspBo<String> oneTaskDesc = doOneTask(reqBo);
            desc.append("[").append(reqBo.getTaskId()).append("]");
            desc.append(oneTaskDesc.getRespDesc()).append(";");
        }
        if (!CollectionUtils.isEmpty(reqBo.getTaskIds())) {
            for (String taskId : reqBo.getTaskIds()) {
                if (StringUtils.isNotBlank(taskId)) {
                    // A fresh request carrying only the id, so any other fields of the incoming
                    // request are not passed on for list entries.
                    SpoolAbilityTaskReqBo oneTaskReqBo = new SpoolAbilityTaskReqBo();
                    oneTaskReqBo.setTaskId(taskId);
                    SpoolRspBo<String> oneTaskDesc = doOneTask(oneTaskReqBo);
                    desc.append("[").append(taskId).append("]");
                    desc.append(oneTaskDesc.getRespDesc()).append(";");
                }
            }
        }
        // The overall response is always success; per-task outcomes exist only inside the
        // description text.
        return SpoolRspBo.success(desc.toString());
    }

    @Transactional
    public SpoolRspBo<String> doOneTask(SpoolAbilityTaskReqBo reqBo) {
        ValidBatchUtils.isNotEmpty(reqBo, RefField.delay(SpoolAbilityTaskReqBo::getTaskId));
        // 判断任务是否为开启中
        MsgTaskRulesPo msgTaskRulesPo = spoolMsgTaskRulesMapper.selectByPrimaryKey(reqBo.getTaskId());
        if (msgTaskRulesPo == null) {
            log.warn("该任务" + SpoolCodeMsg.NOT_EXISTS.getMessage() + "！taskId:{}", reqBo.getTaskId());
            return SpoolRspBo.error(SpoolCodeMsg.NOT_EXISTS);
        }
        // The dictionary value that means "switched on" is compared against the task's
        // msgTaskSwitch with Integer equals.
        int on = sysDic.get("STATUS_SWITCH|ON", Integer.class);
        if (!msgTaskRulesPo.getMsgTaskSwitch().equals(on)) {
            log.warn("该任务已停用！taskId:{}", msgTaskRulesPo.getMsgTaskId());
            return SpoolRspBo.notStart();
        }
        // 获取当前任务是否在运行
        if (msgTaskRulesPo.getIsRunning().equals(SpoolConstants.Base.Status.NO)) {
            // 获取上一次任务启动时间,记录当前的任务调用次数
            Object valueTime = cacheClient.get(String.format("Spool_TaskId_%s_Time", msgTaskRulesPo.getMsgTaskId()));
            // A present start-time key means the job was started within the last taskExpire
            // minutes.
            if (!ObjectUtils.isEmpty(valueTime)) {
                // enumeration increments the counter as well as reading it, so every rejected call
                // raises the logged count by one.
                Long enumeration = enumeration(String.format("Spool_TaskId_%s_Count", msgTaskRulesPo.getMsgTaskId()));
                log.warn("该任务已启动！taskId:{} 任务启动时间:{} 在运行中已调用次数:{}", msgTaskRulesPo.getMsgTaskId(), valueTime, enumeration);
                return SpoolRspBo.isStart();
            } else {
                // 启动时间已过期,视为超过最大执行时间,终止当前运行态
                log.info("taskId:{} 任务执行超过最大执行时间:{}分钟 终止运行态", msgTaskRulesPo.getMsgTaskId(), taskExpire);
                // 这里把自己任务状态置回不在运行
                msgTaskRulesPo.setIsRunning(sysDic.get("IS_SUNNING|OFF", Integer.class));
                // Once the time key has expired, the stored run flag is set back to off and the
                // counter is removed, but no job is started on this call; a later call must start
                // it.
                msgTaskRulesPo.setUpdatedTime(new Date());
                spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(msgTaskRulesPo);
                // 清除当前任务的执行次数
                cacheClient.delete(String.format("Spool_TaskId_%s_Count", msgTaskRulesPo.getMsgTaskId()));
                // 暂不处理后续流程
                return SpoolRspBo.isStart();
            }
        }
        // Runs on the shared main pool, so doOneTask returns "成功" before any message is fetched.
        // The updates inside run on another thread and are not part of this method's Spring
        // transaction, which is bound to the calling thread.
        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
            // 更新队列运行态
            MsgTaskRulesPo runMsgTaskRulesPo = new MsgTaskRulesPo();
            runMsgTaskRulesPo.setMsgTaskId(reqBo.getTaskId());
            runMsgTaskRulesPo.setIsRunning(sysDic.get("IS_SUNNING|ON", Integer.class));
            runMsgTaskRulesPo.setUpdatedTime(new Date());
            // Only the id, run flag and updated time are set, so a selective update leaves the
            // other columns of the rule as they are.
            spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(runMsgTaskRulesPo);
            // 维护任务次数 设置任务启动时间 过期时间为taskExpire分钟
            enumeration(String.format("Spool_TaskId_%s_Count", runMsgTaskRulesPo.getMsgTaskId()));
            // The start time is what the next doOneTask call checks; it expires after taskExpire *
            // 60 seconds even if this job never clears it.
            cacheClient.set(String.format("Spool_TaskId_%s_Time", runMsgTaskRulesPo.getMsgTaskId()), TimeUtils.getNowTimeMs(), taskExpire * 60);
            // 获取消息
            execute(msgTaskRulesPo);
            // 更新队列运行态
            MsgTaskRulesPo stopMsgTaskRulesPo = new MsgTaskRulesPo();
            stopMsgTaskRulesPo.setMsgTaskId(reqBo.getTaskId());
            stopMsgTaskRulesPo.setIsRunning(sysDic.get("IS_SUNNING|OFF", Integer.class));
            stopMsgTaskRulesPo.setUpdatedTime(new Date());
            spoolMsgTaskRulesMapper.updateByPrimaryKeySelective(stopMsgTaskRulesPo);
            // 消除当前任务的次数监控
            cacheClient.delete(String.format("Spool_TaskId_%s_Count", stopMsgTaskRulesPo.getMsgTaskId()));
            cacheClient.delete(String.format("Spool_TaskId_%s_Time", stopMsgTaskRulesPo.getMsgTaskId()));
        }, executorService).exceptionally(e -> {
            log.info("消息池执行过程中发生异常！, msgTaskId:{}  ex:{}！", msgTaskRulesPo.getMsgTaskId(), e.getMessage());
            e.printStackTrace();
            return null;
        });

        future.whenComplete((result, e) ->
                log.info("消息池执行完成 msgTaskId:{} 释放完成！", msgTaskRulesPo.getMsgTaskId()));
        return SpoolRspBo.success("成功");
    }

    /**
     * Atomically increments the cache counter at key and returns the new value; the first call on
     * a missing key starts the count.
     */
    private Long enumeration(String key) {
        return cacheClient.incr(key);
    }

    private void execute(MsgTaskRulesPo msgTaskRulesPo) {
        // 获取启动的队列组与队列关联的消息配置信息
        String msgTypeGroupId = msgTaskRulesPo.getMsgTypeGroupId();
        // The group rule supplies the comma-separated supplier hsns and message types that this
        // task pulls.
        MsgGroupRulesPo msgGroupRulesPo = spoolMsgGroupRulesMapper.selectByPrimaryKey(msgTypeGroupId);
        if (ObjectUtils.isEmpty(msgGroupRulesPo)) {
            throw new DycSpoolException(SpoolCodeMsg.NOT_EXISTS.getMessage());
        }
        // 获取供应商Hsn
        String[] msgHsns = msgGroupRulesPo.getMsgHsns().split(",");
        // 获取消息类型
        String[] msgTypes = msgGroupRulesPo.getMsgTypes().split(",");
        // 创建任务总线程池
        ExecutorService executor = spoolExecutorConfig.executorService(msgTaskRulesPo.getMsgTaskPoolSize(), msgTaskRulesPo.getMsgTaskId() + "_ALL");
        try {
            // One count per supplier; each is released in whenComplete, which runs after
            // exceptionally on both success and failure, so await returns once every supplier job
            // has ended.
            CountDownLatch countDownLatch = new CountDownLatch(msgHsns.length);
            for (String hsn : msgHsns) {
                // 异步
                CompletableFuture.runAsync(() -> {
                    try {
                        // 供应商需在配置项或字典配置中开启才处理
                        String pushHsnsByDb = "";
                        try{
                            pushHsnsByDb = sysDic.get("CONFIG|spool.push.hsns", String.class);
                        } catch (Exception e){
                            log.error(e.getMessage());
                        }
                        // An hsn passes if hsnOpen is "*", or if it appears in the hsnOpen list or
                        // the dictionary list. For hsnOpen "A,B" and a dictionary value "C", hsn
                        // "C" is processed and "D" is skipped. Entries are split on commas without
                        // trimming, so " B" does not match "B".
                        if ("*".equals(hsnOpen) || (StringUtils.isNotBlank(hsnOpen) && Arrays.asList(hsnOpen.split(",")).contains(hsn))
                                || (StringUtils.isNotBlank(pushHsnsByDb) && Arrays.asList(pushHsnsByDb.split(",")).contains(hsn))
                        ) {
                            singleSupplierDeal(hsn, msgTypes, msgTaskRulesPo);
                        } else {
                            log.info("供应商消息获取跳过:{}", hsn);
                        }
                    } catch (InterruptedException e) {
                        log.error(e.getMessage(), e);
                        // Wraps the checked interrupt from singleSupplierDeal so it can leave the
                        // Runnable; the handler below then logs it.
                        throw new RuntimeException(e);
                    }
                }, executor).exceptionally(e -> {
                    log.error("供应商消息获取异常: {} ex:{}", hsn, e.getMessage());
                    e.printStackTrace();
                    return null;
                }).whenComplete((result, e) -> {
                    log.info("单个供应商处理 hsn:{} msgTypes:{} 释放完成！", hsn, msgTypes);
                    countDownLatch.countDown();
                });
            }
            // Blocks the main-pool thread until all suppliers finish, so the run state is reset in
            // doOneTask only after every supplier is done.
            countDownLatch.await();
        } catch (Exception e) {
            log.error("供应商消息获取异常:{} ex:{}", msgTaskRulesPo.getMsgTaskId(), e.getMessage());
        } finally {
            // shutdown stops new submissions only; it does not cancel jobs that are still running
            // if await ended early.
            executor.shutdown();
        }
    }

    private void singleSupplierDeal(String hsn, String[] msgTypes, MsgTaskRulesPo msgTaskRulesPo) throws InterruptedException {
        // 创建单个供应商的线程池
        ExecutorService executor = spoolExecutorConfig.executorService(msgTaskRulesPo.getMsgTaskPoolSize(), msgTaskRulesPo.getMsgTaskId() + "_" + hsn);
        try {
        for (String type : msgTypes) {
            // The counters are created inside the loop, so each message type gets its own
            // fetched-size and round limits.
            AtomicInteger msgBatchSize = new AtomicInteger();
            AtomicInteger msgBatchNum = new AtomicInteger();
            // 这里调用接口总线获取信息
            // 优先采用自己任务上配置的调用地址, 无为兜底配置地址
            String path = StringUtils.isNotBlank(msgTaskRulesPo.getMsgTaskGetEsb()) ? msgTaskRulesPo.getMsgTaskGetEsb() : getPath;
            // A missing path throws before any fetch; the finally still shuts the pool, and the
            // supplier's exceptionally logs the error.
            if (StringUtils.isBlank(path)) {
                throw new DycSpoolException("消息获取配置地址为空");
            }
            // Fetching stops once the total fetched reaches msgTaskBatchSize or the rounds reach
            // msgTaskBatchNum. With size 100, num 5 and 30 messages per fetch, the totals run 30,
            // 60, 90, 120 and the loop stops after 4 fetches.
            while (msgBatchSize.get() < msgTaskRulesPo.getMsgTaskBatchSize() && msgBatchNum.get() < msgTaskRulesPo.getMsgTaskBatchNum()) {
                JSONArray result = esbParamConfig.requestGet(path, hsn, type);
                if (ObjectUtils.isEmpty(result)) {
                    log.info("单个供应商处理 hsn:{}, 单个消息类型 type:{} 无最新消息！", hsn, type);
                    break;
                }
                // 批量开关未关闭时整批执行, 否则逐条异步执行
                if (!SpoolConstants.Base.Status.OFF.equals(msgTaskRulesPo.getMsgBatchSwitch())) {
                    SpoolContext spoolContext = new SpoolContext();
                    spoolContext.setMsgDataJsonArray(result);
                    spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
                    spoolContext.setMsgHsn(hsn);
                    spoolContext.setMsgType(type);
                    spoolContext.setDataOrigin("SUPPLIER_BATCH");
                    spoolContext.setStartTime(TimeUtils.getNowTimeMs());
                    spoolMainFlowService.doBatchExecute(spoolContext);
                } else {
                    // One count per message; each is released in whenComplete after any error has
                    // been logged.
                    CountDownLatch countDownLatch = new CountDownLatch(result.size());
                    for (int i = 0; i < result.size(); i++) {
                        // A final copy of i is needed for the lambda to capture the index.
                        final int finalI = i;
                        // 异步处理
                        CompletableFuture.runAsync(() -> {
                            // 执行单条消息流程
                            SpoolContext spoolContext = new SpoolContext();
                            spoolContext.setMsgData(JSON.toJSONString(result.get(finalI)));
                            spoolContext.setMsgDataJson(result.getJSONObject(finalI));
                            spoolContext.setMsgTaskRulesPo(msgTaskRulesPo);
                            spoolContext.setMsgHsn(hsn);
                            spoolContext.setMsgType(type);
                            spoolContext.setDataOrigin("SUPPLIER");
                            spoolContext.setStartTime(TimeUtils.getNowTimeMs());
                            spoolMainFlowService.doExecute(spoolContext);
                        }, executor).exceptionally(e -> {
                            log.error("供应商{} 单条消息处理异常 ex:{} msg:{}", hsn, e.getMessage(), result.getJSONObject(finalI));
                            return null;
                        }).whenComplete((rsp, e) -> countDownLatch.countDown());
                    }
                    // Waits for every message in this batch before the counters advance and the
                    // next fetch is made.
                    countDownLatch.await();
                }
                msgBatchSize.addAndGet(result.size());
                msgBatchNum.getAndIncrement();
            }
            log.info("单个供应商处理 hsn:{}, 单个消息类型 type:{} 结束消息获取！", hsn, type);
        }
        } finally {
            // Shut down once all types are done or after an exception, so each call's pool lasts
            // only as long as the call.
            executor.shutdown();
        }
    }

}

/*
 * Answers operator queries about spool messages and tasks. msgTrackQry searches five spool tables
 * with filters copied from the request, merges rows that share a message ID and rechecking ID into
 * one JSON record with one section per table, then attaches matching before and after idempotency
 * rows. qryByTaskId fans out cache lookups for every task rule on a private thread pool and waits
 * on a latch. checkStuckStatus flags running tasks in scheduled groups whose update time is over
 * five minutes old. The private helpers are reached only from msgTrackQry and share its ordered
 * result map; the pool exists only between bean initialization and destruction.
 */
package com.quanovio.plugin.spool.mvc.service.track.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.spool.model.rsp.SpoolRspBo;
import com.quanovio.plugin.spool.mvc.mapper.SpoolAbnormalMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolIgnoreMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgGroupRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolMsgTaskRulesMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalArchiveMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalExceptionMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolNormalMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentAfterMapper;
import com.quanovio.plugin.spool.mvc.mapper.SpoolVerifyIdempotentBeforeMapper;
import com.quanovio.plugin.spool.mvc.model.po.MsgGroupRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolAbnormalPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolIgnorePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalArchivePo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalExceptionPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolNormalPo;
import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentAfterPo;
import com.quanovio.plugin.spool.mvc.model.po.VerifyIdempotentBeforePo;
import com.quanovio.plugin.spool.mvc.model.req.MsgTrackReqBo;
import com.quanovio.plugin.spool.mvc.service.base.SysDic;
import com.quanovio.plugin.spool.mvc.service.track.AbilityTrackService;
import com.quanovio.plugin.spool.utils.BeanMapper;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class AbilityTrackServiceImpl implements AbilityTrackService {

    private final static Logger log = LoggerFactory.getLogger(AbilityTrackServiceImpl.class);

    @Autowired
    private SpoolIgnoreMapper spoolIgnoreMapper;
    @Autowired
    private SpoolNormalMapper spoolNormalMapper;
    @Autowired
    private SpoolMsgTaskRulesMapper spoolMsgTaskRulesMapper;
    @Autowired
    private SpoolMsgGroupRulesMapper spoolMsgGroupRulesMapper;
    @Autowired
    private SpoolAbnormalMapper spoolAbnormalMapper;
    @Autowired
    private SpoolNormalArchiveMapper spoolNormalArchiveMapper;
    @Autowired
    private SpoolNormalExceptionMapper spoolNormalExceptionMapper;
    /**
     * Idempotency tables keyed by trace ID; msgTrackQry looks up one row in each per merged
     * record.
     */
    @Autowired
    private SpoolVerifyIdempotentAfterMapper afterMapper;

    @Autowired
    private SpoolVerifyIdempotentBeforeMapper beforeMapper;

    /**
     * Holds the per-task start time and call counter that qryByTaskId reads; nothing in this class
     * writes them.
     */
    @Autowired
    private CacheClient cacheClient;

    /**
     * Configuration source; msgTrackQry reads the minimum number of filled request conditions from
     * it.
     */
    @Autowired
    private SysDic sysDic;

    /**
     * 异步操作线程池
     */
    private ExecutorService executorService;

    /**
     * 初始化执行器
     */
    @PostConstruct
    public void initAbilityTrackServiceExecutor() {
        // Pool for qryByTaskId lookups. With a bounded queue, threads beyond the 50 core ones
        // start only once 10000 tasks are waiting; when the queue is full and 100 threads are
        // busy, the default abort policy makes runAsync throw RejectedExecutionException. Idle
        // extra threads end after five minutes.
        executorService = new ThreadPoolExecutor(50, 100,
                5L, TimeUnit.MINUTES,
                new LinkedBlockingQueue<>(10000), new ThreadFactory() {
            // One counter shared by every thread this factory makes, so names run
            // AbilityTrack_TNO_1, _2 and so on.
            final AtomicInteger sn = new AtomicInteger();

            @Override
            public Thread newThread(@NotNull Runnable runnable) {
                Thread t = new Thread(runnable);
                t.setName("AbilityTrack_TNO_" + sn.incrementAndGet());
                return t;
            }
        });
        log.info("initAbilityTrackServiceExecutor 初始化......");
    }

    /**
     * shutdown stops new submissions but lets queued and running lookups finish without waiting
     * for them; the null check covers destruction before initialization assigned the pool.
     */
    @PreDestroy
    private void shutdownAbilityTrackServiceExecutor() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Flow: validate breadth, query the five pools in a fixed order into one ordered map, enrich
     * each merged record with idempotency data, return them as a JSONArray.
     */
    @Override
    public SpoolRspBo<Object> msgTrackQry(MsgTrackReqBo reqBo) {
        log.info("查询消息入参数：{}", reqBo);
        // 将请求对象转换为Map
        String reqStr = JSON.toJSONString(reqBo);
        // fastjson leaves null fields out of toJSONString by default, so the map holds only the
        // conditions the caller actually filled in.
        Map<String, Object> reqMap = JSON.parseObject(reqStr,
                new TypeReference<Map<String, Object>>() {
                });

        int scopeSize = sysDic.get("LIMIT|SCOPE_SIZE", Integer.class);
        // Example: with SCOPE_SIZE 2, a request that sets only msgType gives a map of size 1 and
        // is rejected before any table is queried.
        if (reqMap.size() < scopeSize) {
            SpoolRspBo<Object> rsp = SpoolRspBo.error(new JSONArray());
            rsp.setRespDesc(String.format("查询范围太宽泛，建议至少%s个条件", scopeSize));
            return rsp;
        }

        // 初始化字段映射和存储结构
        Map<String, String> fieldMap = getFieldMapForType();
        // Insertion order is kept so records come back in the order first found: ignore pool hits
        // first, archive pool hits last.
        Map<String, JSONObject> objectMap = new LinkedHashMap<>();

        // 查询各种Spool数据
        // 1. 忽略池数据
        SpoolIgnorePo spoolIgnorePo = BeanMapper.map(reqBo, SpoolIgnorePo.class);
        // The request's traceId is matched against the rechecking ID column of each pool; an empty
        // or null traceId leaves whatever BeanMapper copied.
        if (reqBo.getTraceId() != null && !reqBo.getTraceId().isEmpty()) {
            spoolIgnorePo.setRecheckingId(reqBo.getTraceId());
        }
        List<SpoolIgnorePo> spoolIgnorePos = spoolIgnoreMapper.selectByAll(spoolIgnorePo);
        // Base fields of a merged record come from the first pool that returns its key, so the
        // ignore pool row wins when present.
        processSpoolData(spoolIgnorePos, "SpoolIgnorePo", objectMap, fieldMap);

        // 2. 异常池数据
        SpoolAbnormalPo spoolAbnormalPo = BeanMapper.map(reqBo, SpoolAbnormalPo.class);
        if (reqBo.getTraceId() != null && !reqBo.getTraceId().isEmpty()) {
            spoolAbnormalPo.setRecheckingId(reqBo.getTraceId());
        }
        List<SpoolAbnormalPo> spoolAbnormalPos = spoolAbnormalMapper.selectByAll(spoolAbnormalPo);
        processSpoolData(spoolAbnormalPos, "SpoolAbnormalPo", objectMap, fieldMap);

        // 3. 正常池数据
        SpoolNormalPo spoolNormalPo = BeanMapper.map(reqBo, SpoolNormalPo.class);
        if (reqBo.getTraceId() != null && !reqBo.getTraceId().isEmpty()) {
            spoolNormalPo.setRecheckingId(reqBo.getTraceId());
        }
        List<SpoolNormalPo> spoolNormalPos = spoolNormalMapper.selectByAll(spoolNormalPo);
        processSpoolData(spoolNormalPos, "SpoolNormalPo", objectMap, fieldMap);

        // 4. 正常池异常数据
        SpoolNormalExceptionPo spoolNormalExceptionPo = BeanMapper.map(reqBo, SpoolNormalExceptionPo.class);
        if (reqBo.getTraceId() != null && !reqBo.getTraceId().isEmpty()) {
            spoolNormalExceptionPo.setRecheckingId(reqBo.getTraceId());
        }
        List<SpoolNormalExceptionPo> spoolNormalExceptionPos = spoolNormalExceptionMapper.selectByAll(spoolNormalExceptionPo);
        processSpoolData(spoolNormalExceptionPos, "SpoolNormalExceptionPo", objectMap, fieldMap);

        // 5. 归档池数据
        SpoolNormalArchivePo spoolNormalArchivePo = BeanMapper.map(reqBo, SpoolNormalArchivePo.class);
        if (reqBo.getTraceId() != null && !reqBo.getTraceId().isEmpty()) {
            spoolNormalArchivePo.setRecheckingId(reqBo.getTraceId());
        }
        List<SpoolNormalArchivePo> spoolNormalArchivePos = spoolNormalArchiveMapper.selectByAll(spoolNormalArchivePo);
        processSpoolData(spoolNormalArchivePos, "SpoolNormalArchivePo", objectMap, fieldMap);

        // 转换结果到JSONArray返回
        List<JSONObject> objectList = objectMap.values().stream().peek(value -> {
            // The traceId key exists because getFieldMapForType renames recheckingId to traceId;
            // peek mutates the map's own objects, and collect is what makes it run.
            String traceId = (String) value.get("traceId");
            //前置校验表查询
            VerifyIdempotentBeforePo verifyIdempotentBeforePo = beforeMapper.selectByPrimaryKey(traceId);
            //前置校验表数据
            if (!ObjectUtils.isEmpty(verifyIdempotentBeforePo)) {
                // LinkedHashMap backing keeps the labels in insertion order in the output.
                JSONObject verifyIdempotentBeforeBo = new JSONObject(new LinkedHashMap<>());
                verifyIdempotentBeforeBo.put("业务中心编码", verifyIdempotentBeforePo.getBusinessCode());
                verifyIdempotentBeforeBo.put("入库时间", TimeUtils.getNowTimeSecond(verifyIdempotentBeforePo.getIdempotentTime()));
                value.put("前置服务", verifyIdempotentBeforeBo);
            }

            //后置校验表查询
            VerifyIdempotentAfterPo verifyIdempotentAfterPo = afterMapper.selectByPrimaryKey(traceId);
            if (!ObjectUtils.isEmpty(verifyIdempotentAfterPo)) {
                JSONObject verifyIdempotentAfterBo = new JSONObject(new LinkedHashMap<>());
                verifyIdempotentAfterBo.put("业务中心编码", verifyIdempotentAfterPo.getBusinessCode());
                verifyIdempotentAfterBo.put("业务中心异常", verifyIdempotentAfterPo.getBusinessExceptional());
                verifyIdempotentAfterBo.put("入库时间", TimeUtils.getNowTimeSecond(verifyIdempotentAfterPo.getIdempotentTime()));
                value.put("后置服务", verifyIdempotentAfterBo);
            }
        }).collect(Collectors.toList());
        // Serializing and reparsing turns the list into a JSONArray whose elements are the values
        // of these records.
        JSONArray jsonArray = JSONObject.parseArray(JSONObject.toJSONString(objectList));

        return SpoolRspBo.success(jsonArray);
    }

    /**
     * Reports only task rules that have a start time in the cache, each with its live call count,
     * elapsed time and description.
     */
    @Override
    public SpoolRspBo<Object> qryByTaskId() {
        List<MsgTaskRulesPo> msgTaskRulesPos = spoolMsgTaskRulesMapper.selectByAll(new MsgTaskRulesPo());
        JSONArray jsonArray = new JSONArray();
        // One count per rule; with no rules the count is zero and await returns at once with an
        // empty array.
        CountDownLatch countDownLatch = new CountDownLatch(msgTaskRulesPos.size());
        for (MsgTaskRulesPo taskRulesPo : msgTaskRulesPos) {
            CompletableFuture<Void> getReqInFuture = CompletableFuture.runAsync(() -> {
                // Key pattern for task 7 is Spool_TaskId_7_Time; the counter below uses
                // Spool_TaskId_7_Count.
                String key = String.format("Spool_TaskId_%s_Time", taskRulesPo.getMsgTaskId());
                Object valueTime = cacheClient.get(key);
                if (!ObjectUtils.isEmpty(valueTime)) {
                    JSONObject jsonObject = new JSONObject(new LinkedHashMap<>());
                    jsonObject.put("msgTaskId", taskRulesPo.getMsgTaskId());
                    jsonObject.put("运行中调用次数", cacheClient.getIncr(String.format("Spool_TaskId_%s_Count", taskRulesPo.getMsgTaskId())));
                    // Elapsed time is computed from the cached value as text against the current
                    // time in milliseconds.
                    jsonObject.put("已运行时间", TimeUtils.timeCalculation(String.valueOf(valueTime), TimeUtils.getNowTimeMs()));
                    jsonObject.put("msgTaskDesc", taskRulesPo.getMsgTaskDesc());
                    // 多个线程并发写入结果集
                    synchronized (jsonArray) {
                        // Entries are appended in completion order, so the array order need not
                        // match the rule order.
                        jsonArray.add(jsonObject);
                    }
                }
            }, executorService).exceptionally(e -> {
                // A failed lookup is logged and turned into a null result, so that task just has
                // no entry.
                log.info("查询run中的单个TaskId！, ex:{}！", e.getMessage());
                log.error(e.getMessage(), e);
                return null; // 返回null以指示错误
            });

            // Counting down on completion, whatever the outcome, means every rule releases its
            // slot and await can return.
            getReqInFuture.whenComplete((result, e) -> {
                countDownLatch.countDown();
            });
        }
        try {
            // Blocks the calling thread until every lookup has completed.
            countDownLatch.await();
        } catch (Exception e) {
            // If the wait is interrupted, the method logs and returns whatever entries were added
            // so far.
            log.error(e.getMessage(), e);
        }
        return SpoolRspBo.success(jsonArray);
    }

    /**
     * 检查消息群组任务的是否卡住
     * 从配置库广度查询，找出所有taskCron不为空的group
     * 查询这些group下的所有职责决策表数据中的运行状态
     * 任务处于运行中，且更新时间距当前时间超过5分钟，则判定为"卡住了"
     *
     * @return 返回卡住的任务信息列表
     */
    @Override
    public SpoolRspBo<Object> checkStuckStatus() {
        // 1. 广度查询所有消息群组规则
        MsgGroupRulesPo queryPo = new MsgGroupRulesPo();
        List<MsgGroupRulesPo> groupRulesList = spoolMsgGroupRulesMapper.selectByAll(queryPo);

        // 2. 过滤出taskCron不为空的group
        List<String> groupIdList = groupRulesList.stream()
                .filter(po -> po.getTaskCron() != null && !po.getTaskCron().isEmpty())
                .map(MsgGroupRulesPo::getMsgTypeGroupId)
                .collect(Collectors.toList());

        // Returns early so selectAllByMsgTypeGroupIdIn is never called with an empty list.
        if (groupIdList.isEmpty()) {
            return SpoolRspBo.success(new JSONArray());
        }

        // 3. 查询这些group下的所有职责决策表数据
        List<MsgTaskRulesPo> taskRulesList = spoolMsgTaskRulesMapper.selectAllByMsgTypeGroupIdIn(groupIdList);

        // 4. 过滤出运行状态=1且更新时间距当前时间超过5分钟的任务
        JSONArray stuckTasks = new JSONArray();
        Date now = new Date();
        // 300000 ms. Example: updated 10:00:00, now 10:06:00 gives 360000 > 300000, so the task is
        // stuck; exactly five minutes is not.
        long fiveMinutesMs = 5 * 60 * 1000L; // 5分钟的毫秒数

        for (MsgTaskRulesPo task : taskRulesList) {
            // The null check avoids unboxing a null isRunning; any value other than 1 counts as
            // not running.
            if (task.getIsRunning() != null && task.getIsRunning() == 1) {
                Date updateTime = task.getUpdatedTime();
                // Running tasks with no update time are skipped, since no age can be computed.
                if (updateTime != null && (now.getTime() - updateTime.getTime()) > fiveMinutesMs) {
                    // 任务卡住了
                    JSONObject stuckTask = new JSONObject(new LinkedHashMap<>());
                    stuckTask.put("msgTaskId", task.getMsgTaskId());
                    stuckTask.put("msgTaskDesc", task.getMsgTaskDesc());
                    stuckTask.put("msgTypeGroupId", task.getMsgTypeGroupId());
                    // Both dates are first formatted to second precision, so any milliseconds are
                    // dropped before the duration is computed.
                    stuckTask.put("卡住时长", TimeUtils.timeCalculation(TimeUtils.getNowTimeSecond(updateTime), TimeUtils.getNowTimeSecond(now)));
                    stuckTask.put("最后更新时间", TimeUtils.getNowTimeSecond(updateTime));
                    stuckTasks.add(stuckTask);
                }
            }
        }

        return SpoolRspBo.success(stuckTasks);
    }

    /**
     * 处理数据并分配到对应的结果区域
     */
    private void processSpoolData(List<?> dataList, String poolName,
                                  Map<String, JSONObject> objectMap,
                                  Map<String, String> fieldMap) {
        // Rows of one pool are merged into objectMap by key; a new key gets its base fields from
        // this row, an existing key reuses the record built by an earlier pool.
        for (Object data : dataList) {
            String key = getKeyFromData(data);
            JSONObject jsonObject;

            // Only a new key pays for reflection; later pools just add their own section.
            if (!objectMap.containsKey(key)) {
                // 使用反射处理基础字段
                jsonObject = createJsonObjectWithReflection(data, fieldMap);
            } else {
                jsonObject = objectMap.get(key);
            }

            // 处理池特定数据
            switch (poolName) {
                // The cast holds only if poolName matches the element type of dataList; an unknown
                // name leaves just the base fields.
                case "SpoolIgnorePo":
                    SpoolIgnorePo ignorePo = (SpoolIgnorePo) data;
                    JSONObject spoolIgnoreBo = new JSONObject(new LinkedHashMap<>());
                    spoolIgnoreBo.put("忽略原因", ignorePo.getIgnoreType());
                    spoolIgnoreBo.put("入库时间", TimeUtils.getNowTimeSecond(ignorePo.getCreatedTime()));
                    // The stored message text is parsed so it is embedded as JSON rather than as
                    // an escaped string; text that is not valid JSON makes JSON.parse throw and
                    // ends the whole query.
                    spoolIgnoreBo.put("忽略池数据报文", JSON.parse(ignorePo.getMsgData()));
                    // Each pool writes under its own label, so sections from different pools never
                    // overwrite one another; a second row with the same key in one pool replaces
                    // that pool's section.
                    jsonObject.put("忽略池", spoolIgnoreBo);
                    break;
                case "SpoolAbnormalPo":
                    SpoolAbnormalPo abnormalPo = (SpoolAbnormalPo) data;
                    JSONObject spoolAbnormalBo = new JSONObject(new LinkedHashMap<>());
                    spoolAbnormalBo.put("异常原因", abnormalPo.getErrorReason());
                    spoolAbnormalBo.put("重试次数", abnormalPo.getSpoolExecCount());
                    spoolAbnormalBo.put("入库时间", TimeUtils.getNowTimeSecond(abnormalPo.getCreatedTime()));
                    spoolAbnormalBo.put("最近处理时间", TimeUtils.getNowTimeSecond(abnormalPo.getUpdatedTime()));
                    spoolAbnormalBo.put("异常池数据报文", JSON.parse(abnormalPo.getMsgData()));
                    jsonObject.put("异常池", spoolAbnormalBo);
                    break;
                case "SpoolNormalPo":
                    SpoolNormalPo normalPo = (SpoolNormalPo) data;
                    JSONObject spoolNormalBo = new JSONObject(new LinkedHashMap<>());
                    spoolNormalBo.put("回执报文", normalPo.getErrorReason());
                    spoolNormalBo.put("重试次数", normalPo.getSpoolExecCount());
                    spoolNormalBo.put("入库时间", TimeUtils.getNowTimeSecond(normalPo.getCreatedTime()));
                    spoolNormalBo.put("最近推送时间", TimeUtils.getNowTimeSecond(normalPo.getSpoolPushTime()));
                    spoolNormalBo.put("正常池数据报文", JSON.parse(normalPo.getMsgData()));
                    jsonObject.put("正常池", spoolNormalBo);
                    break;
                case "SpoolNormalExceptionPo":
                    SpoolNormalExceptionPo exceptionPo = (SpoolNormalExceptionPo) data;
                    JSONObject spoolNormalExceptionBo = new JSONObject(new LinkedHashMap<>());
                    spoolNormalExceptionBo.put("回执报文", exceptionPo.getErrorReason());
                    spoolNormalExceptionBo.put("重试次数", exceptionPo.getSpoolExecCount());
                    spoolNormalExceptionBo.put("入库时间", TimeUtils.getNowTimeSecond(exceptionPo.getCreatedTime()));
                    spoolNormalExceptionBo.put("最近推送时间", TimeUtils.getNowTimeSecond(exceptionPo.getSpoolPushTime()));
                    spoolNormalExceptionBo.put("正常池-异常数据报文", JSON.parse(exceptionPo.getMsgData()));
                    spoolNormalExceptionBo.put("归档时间", TimeUtils.getNowTimeSecond(exceptionPo.getArchiveTime()));
                    jsonObject.put("正常池-异常", spoolNormalExceptionBo);
                    break;
                case "SpoolNormalArchivePo":
                    SpoolNormalArchivePo normalArchivePo = (SpoolNormalArchivePo) data;
                    JSONObject spoolNormalArchiveBo = new JSONObject(new LinkedHashMap<>());
                    spoolNormalArchiveBo.put("归档时间", TimeUtils.getNowTimeSecond(normalArchivePo.getArchiveTime()));
                    spoolNormalArchiveBo.put("正常池-归档数据报文", JSON.parse(normalArchivePo.getMsgData()));
                    jsonObject.put("正常池-归档", spoolNormalArchiveBo);
                    break;
                default:
                    break;
            }

            // Putting an existing key back into a LinkedHashMap keeps its original position, so
            // ordering stays first-seen.
            objectMap.put(key, jsonObject);
        }
    }

    /**
     * 从不同类型的数据中提取key
     */
    private String getKeyFromData(Object data) {
        // The key joins message ID and rechecking ID with an underscore; a null part is written as
        // the text null, e.g. M1 with no rechecking ID gives M1_null.
        if (data instanceof SpoolIgnorePo) {
            SpoolIgnorePo spoolIgnorePo = (SpoolIgnorePo) data;
            return spoolIgnorePo.getMsgId() + "_" + spoolIgnorePo.getRecheckingId();
        } else if (data instanceof SpoolAbnormalPo) {
            SpoolAbnormalPo spoolAbnormalPo = (SpoolAbnormalPo) data;
            return spoolAbnormalPo.getMsgId() + "_" + spoolAbnormalPo.getRecheckingId();
        } else if (data instanceof SpoolNormalPo) {
            SpoolNormalPo spoolNormalPo = (SpoolNormalPo) data;
            return spoolNormalPo.getMsgId() + "_" + spoolNormalPo.getRecheckingId();
        } else if (data instanceof SpoolNormalExceptionPo) {
            SpoolNormalExceptionPo spoolNormalExceptionPo = (SpoolNormalExceptionPo) data;
            return spoolNormalExceptionPo.getMsgId() + "_" + spoolNormalExceptionPo.getRecheckingId();
        } else if (data instanceof SpoolNormalArchivePo) {
            SpoolNormalArchivePo spoolNormalArchivePo = (SpoolNormalArchivePo) data;
            return spoolNormalArchivePo.getMsgId() + "_" + spoolNormalArchivePo.getRecheckingId();
        }
        // Any other type gives a null key, which all such rows then share.
        return null;
    }

    /**
     * Copies the PO's fields into an ordered JSON object, formatting non-empty Date fields as
     * second-precision text and renaming them through fieldMap.
     */
    private JSONObject createJsonObjectWithReflection(Object po, Map<String, String> fieldMap) {
        JSONObject jsonObject = new JSONObject(new LinkedHashMap<>());

        // Only fields declared on the class itself are read, not inherited ones, in the order
        // getDeclaredFields returns them, which the JVM does not promise to match source order.
        Field[] fields = po.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                String fieldName = field.getName();
                Object vaule = field.get(po);
                if (field.getType().equals(Date.class) && !ObjectUtils.isEmpty(vaule)) {
                    vaule = TimeUtils.getNowTimeSecond((Date) vaule);
                }
                // A null or empty map copies every field under its Java name; otherwise only
                // mapped fields appear, under their new labels. msgTrackQry always passes six
                // entries, so the other fields are dropped.
                if (ObjectUtils.isEmpty(fieldMap)) {
                    jsonObject.put(fieldName, vaule);
                } else if (fieldMap.containsKey(fieldName)) {
                    String jsonKey = fieldMap.get(fieldName);
                    jsonObject.put(jsonKey, vaule);
                }
            } catch (IllegalAccessException e) {
                log.error(e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    private Map<String, String> getFieldMapForType() {
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("msgId", "电商消息ID");
        // msgTrackQry reads this traceId label back to look up the idempotency tables, so renaming
        // it breaks that lookup.
        fieldMap.put("recheckingId", "traceId");
        fieldMap.put("msgType", "消息类型");
        fieldMap.put("msgHsn", "供应商");
        fieldMap.put("supPushTime", "电商推送时间");
        fieldMap.put("mqMsgId", "Spool消息推送ID");
        return fieldMap;
    }

}

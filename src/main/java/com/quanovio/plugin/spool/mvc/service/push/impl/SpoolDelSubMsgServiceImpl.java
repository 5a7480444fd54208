/*
 * Sends delete requests for messages through esbParamConfig.requestDel and saves each response as
 * a SpoolSupMsgDelBo record via SpoolLogUtil.delSupMsgLocal. The single-message path runs on a
 * shared executor that initDelSubMsgService creates, so that step must run first. The batch path
 * runs on the caller's thread. Both paths take the endpoint from the task rule's delete path when
 * it is non-blank, and otherwise from spool.del.http.path.
 */
package com.quanovio.plugin.spool.mvc.service.push.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.atp.base.service.IdGenerator;
import com.quanovio.plugin.spool.annotation.SpoolLinkLog;
import com.quanovio.plugin.spool.config.EsbParamConfig;
import com.quanovio.plugin.spool.config.SpoolExecutorConfig;
import com.quanovio.plugin.spool.exception.DycSpoolException;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolSupMsgDelBo;
import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolContext;
import com.quanovio.plugin.spool.mvc.service.push.SpoolDelSubMsgService;
import com.quanovio.plugin.spool.utils.SpoolLogUtil;
import com.quanovio.plugin.spool.utils.TimeUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SpoolDelSubMsgServiceImpl implements SpoolDelSubMsgService {

    private static final Logger log = LoggerFactory.getLogger(SpoolDelSubMsgServiceImpl.class);

    @Autowired
    private EsbParamConfig esbParamConfig;

    @Autowired
    private IdGenerator idGenerator;

    @Autowired
    private SpoolExecutorConfig spoolExecutorConfig;

    /**
     * Static, so every instance shares the pool last assigned by initDelSubMsgService; it is null
     * until then, and runAsync rejects a null executor with a NullPointerException.
     */
    private static ExecutorService executorService;

    /**
     * Defaults to empty, so with no property and no task-rule path the single path fails its blank
     * check.
     */
    @Value("${spool.del.http.path:}")
    private String delPath;

    /**
     * Passed as the size argument when the DEL_MSG pool is built; defaults to 20.
     */
    @Value("${spool.main.coreSize:20}")
    private Integer mainCoreSize;

    @PostConstruct
    public void initDelSubMsgService() {
        log.info("初始化initDelSubMsgService......");
        executorService = spoolExecutorConfig.executorService(mainCoreSize, "DEL_MSG");
    }

    @SpoolLinkLog
    @Override
    public void doService(SpoolContext spoolContext) {
        // Fire-and-forget: the method returns before the request is sent, and the caller sees
        // neither the response nor any failure.
        CompletableFuture.runAsync(() -> {
            String esbPath = StringUtils.isNotBlank(spoolContext.getMsgTaskRulesPo().getMsgTaskDelEsb()) ? spoolContext.getMsgTaskRulesPo().getMsgTaskDelEsb() : delPath;
            // Throwing here skips both the request and the record; the exceptionally handler below
            // only logs it.
            if (StringUtils.isBlank(esbPath)) {
                throw new DycSpoolException("消息删除配置地址为空");
            }
            String hsn = spoolContext.getMsgHsn();
            String type = spoolContext.getMsgType();
            String msgId = spoolContext.getMsgId();
            SpoolSupMsgDelBo spoolSupMsgDelBo = new SpoolSupMsgDelBo();
            // Each single deletion gets its own snowflake id as its record key.
            String supMsgDelId = String.valueOf(idGenerator.snowflakeId());
            spoolSupMsgDelBo.setSupMsgDelId(supMsgDelId);
            spoolSupMsgDelBo.setMsgHsn(hsn);
            spoolSupMsgDelBo.setMsgType(type);
            spoolSupMsgDelBo.setMsgId(msgId);
            String rsp = esbParamConfig.requestDel(esbPath, hsn, type, msgId);
            spoolSupMsgDelBo.setRspData(rsp);
            spoolSupMsgDelBo.setCreatedTime(TimeUtils.getNowTimeMs());// 记录删除消息明细
            SpoolLogUtil.delSupMsgLocal(spoolSupMsgDelBo);
        }, executorService).exceptionally((e) -> {
            // The exception reaching this handler is normally a CompletionException wrapping the
            // original, so the logged message may carry the wrapper's text.
            log.error("能力请求-删除消息异常！hsn: {} ex:{}", spoolContext.getMsgHsn(), e.getMessage());
            // Returning null completes the Void future normally, which swallows the failure.
            return null;
        });
    }


    @SpoolLinkLog
    @Override
    public String doBatchService(SpoolContext spoolContext) {
        // As in doService, the task rule's delete path wins and spool.del.http.path is the fallback.
        String esbPath = StringUtils.isNotBlank(spoolContext.getMsgTaskRulesPo().getMsgTaskDelEsb()) ? spoolContext.getMsgTaskRulesPo().getMsgTaskDelEsb() : delPath;
        String hsn = spoolContext.getMsgHsn();
        String type = spoolContext.getMsgType();
        SpoolSupMsgDelBo spoolSupMsgDelBo = new SpoolSupMsgDelBo();// 记录单笔明细日志
        // One id covers the whole batch, and it is the value returned. The same record object is
        // reused, so msgId, rspData and createdTime are overwritten on each pass.
        String supMsgDelId = String.valueOf(idGenerator.snowflakeId());
        spoolSupMsgDelBo.setSupMsgDelId(supMsgDelId);
        spoolSupMsgDelBo.setMsgHsn(hsn);
        spoolSupMsgDelBo.setMsgType(type);
        // An empty array sends no requests but still returns the id; a null array makes the
        // for-each throw a NullPointerException.
        JSONArray result = spoolContext.getMsgDataJsonArray();
        for (Object one : result) {
            // Round-tripping through a JSON string turns each element into a JSONObject, whatever
            // type it holds.
            JSONObject reqJson = JSON.parseObject(JSON.toJSONString(one));// 说明是json
            // A missing id gives the literal string "null", because String.valueOf(null) returns
            // it for an Object argument.
            String msgId = String.valueOf(reqJson.get("id"));
            spoolSupMsgDelBo.setMsgId(msgId);
            // Requests run one after another; an exception from requestDel ends the loop and
            // reaches the caller.
            String rsp = esbParamConfig.requestDel(esbPath, hsn, type, msgId);
            spoolSupMsgDelBo.setRspData(rsp);
            spoolSupMsgDelBo.setCreatedTime(TimeUtils.getNowTimeMs());// 记录删除消息明细
            SpoolLogUtil.delSupMsgLocal(spoolSupMsgDelBo);
        }
        return supMsgDelId;
    }
}

/*
 * Holds one message's state as it moves through spool processing: timing, message identity and raw
 * payload, its parsed JSON object or array forms, task and retry rules, execution counters, check
 * flags, the Quartz job class, status and failure reason. Lombok generates every accessor, so any
 * caller can read or overwrite any field. Fastjson output omits the parsed JSON forms and the job
 * class, so only the raw msgData string survives a fastjson round trip and the parsed forms must
 * be rebuilt afterwards.
 */
package com.quanovio.plugin.spool.mvc.model.bo.system;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.quanovio.plugin.spool.mvc.model.bo.SpoolExcBo;
import com.quanovio.plugin.spool.mvc.model.po.MsgTaskRulesPo;
import com.quanovio.plugin.spool.mvc.model.po.SpoolRetryRulesPo;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.quartz.Job;

/**
 * The all-args constructor takes every non-static field in declaration order, so reordering fields
 * changes its signature, and it bypasses the defaults below (zero counters, businessCheck false,
 * msgCheckFlag true, empty lists); only the no-args constructor applies them.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SpoolContext implements Serializable {
    /**
     * Keeping this fixed lets instances serialized before a compatible field change still
     * deserialize; changing it makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = -7949747832215348842L;
    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 结束时间
     */
    private String endTime;
    /**
     * 每次任务节点开始结束时间的封装
     */
    private List<Map<String, Object>> taskTimeNodes = new LinkedList<>();

    /**
     * Spool对象
     */
    private List<SpoolExcBo> spoolExcBoList = new LinkedList<>();

    /** 消息任务规则 */
    private MsgTaskRulesPo msgTaskRulesPo;

    /** spool重试规则 */
    private SpoolRetryRulesPo spoolRetryRulesPo;
    /**
     * 消息编号
     */
    private String msgHsn;
    /**
     * 消息类型
     */
    private String msgType;
    /**
     * 商城推送时间
     */
    private Date mallInTime;
    /**
     * 供商推送时间
     */
    private Date supPushTime;
    /**
     * 消息数据体
     */
    private String msgData;
    /**
     * 消息数据体的json
     */
    @JSONField(serialize = false)
    private JSONObject msgDataJson;

    /**
     * 消息数据体的json数组
     */
    @JSONField(serialize = false)
    private JSONArray msgDataJsonArray;
    /**
     * 消息id
     */
    private String msgId;
    /**
     * 数据来源
     */
    private String dataOrigin;
    /**
     * 推送方式
     */
    private String pushWay;
    /**
     * 校验规则：忽略的消息类型
     */
    private String ignoreType;
    /**
     * 校验规则：单据编号
     */
    private String recheckingCode;
    /**
     * 校验方法所在接口的id
     */
    private String recheckingId;
    /**
     * SPOOL的执行次数
     */
    private Integer spoolExecCount = 0;
    /**
     * 正常单据对应的id.
     */
    private String normalId;
    /**
     * 异常单据对应的id.
     */
    private String abnormalId;
    /**
     * 异常单据的spool执行次数
     */
    private Integer abnormalSpoolExecCount = 0;
    /**
     * 业务校验结果
     */
    private Boolean businessCheck = Boolean.FALSE;
    /**
     * 消息校验结果
     */
    private Boolean msgCheckFlag = Boolean.TRUE;
    /**
     * MQ的消息id
     */
    private String mqMsgId;
    /**
     * spool类型
     */
    private String spoolType;
    /**
     * spool定时任务类
     */
    @JSONField(serialize = false)
    private Class<? extends Job> spoolClassJob;
    /**
     * 数据状态
     */
    private Integer dataStatus;
    /**
     * 推送失败的原因
     */
    private String errorReason;

    /**
     * spool推送时间
     * */
    private Date spoolPushTime;

    /**
     * spool推送处理时间
     * */
    private Date spoolPushDealTime;

}

/*
 * Request data for the after step: channel code, trace and MQ ids, failure reason, business JSON
 * and per-item results of a batch. The no-args constructor leaves retry TRUE and pushWay
 * "RECEIPT", while the all-args constructor sets whatever it is given.
 */
package com.quanovio.plugin.spool.model.req;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class SpoolAbilityAfterReqBo {

    /**
     * 操作集团渠道
     */
    private String busiCenterCode;

    /**
     * 业务流水号
     */
    private String traceId;

    /**
     * 失败原因
     */
    private String exception;

    /**
     * MQ消息ID
     */
    private String mqMsgId;

    /**
     * 业务数据 JSON
     */
    private String associatedData;

    /**
     * 是否需要重试
     */
    private Boolean retry = Boolean.TRUE;
    /**
     * 批量下最小颗粒度结果列表
     */
    private List<SpoolBatchInfoBo> resultList;
    /**
     * 推送的方式
     */
    private String pushWay = "RECEIPT";
}

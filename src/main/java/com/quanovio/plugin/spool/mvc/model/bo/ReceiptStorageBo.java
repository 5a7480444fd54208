/*
 * Holds the inputs for storing a receipt: record id, data status, error reason, flags for
 * idempotency removal, retry and batch origin, batch results and delivery mode.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.model.req.SpoolBatchInfoBo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 回执入库
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReceiptStorageBo {

    /**
     * Field defaults apply only through the no-args constructor: the all-args constructor
     * overwrites every field, so retry can even become null.
     */
    private String recheckingId;

    /**
     * 数据（入库）
     */
    private Integer dataStatus;

    /**
     * 回执入库的错误原因
     */
    private String errorReason;

    /**
     * 是否清除幂等校验
     */
    private boolean removeIdempotent = Boolean.FALSE;

    /**
     * 是否有重试机制
     */
    private Boolean retry = Boolean.TRUE;

    /**
     * 是否是来自批量回执
     */
    private boolean batchReceipt = Boolean.FALSE;

    /**
     * 批量回执信息bo
     */
    private List<SpoolBatchInfoBo> resultList;

    /**
     * push或pull
     */
    private String pushWay;
}

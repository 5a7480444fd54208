/*
 * Holds the result of one message in a batch receipt, including a failure reason and a retry flag.
 */
package com.quanovio.plugin.spool.model.req;

import lombok.Data;

/**
 * 批量回执的单条消息结果
 */
@Data
public class SpoolBatchInfoBo {
    private String id;
    private String hsn;
    private String type;
    private String failReason;
    private Boolean retry;
}

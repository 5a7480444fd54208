/*
 * Carries one business rule record as mutable fields; Lombok generates accessors, equals,
 * hashCode, toString and both constructors.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 业务规则实体类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgBusinessRulesPo {
    /**
     * Declaration order here fixes the all-args constructor's parameter order, so reordering
     * fields silently changes which argument fills which field.
     */
    private String businessRuleId;
    private String msgTaskId;
    private String msgType;
    private String msgHsn;
    private String businessEsb;
    private String businessReqMapping;
    private String businessReqExtraction;
    private String businessRsp;
    private String businessRuleStatus;
    private Date createdTime;
    private Date updatedTime;
}

/*
 * Carries one field rule record as six mutable String properties; Lombok supplies accessors,
 * equality, toString and both constructors, all-args in declaration order.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 垃圾字段规则实体类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MsgGarbageFieldPo {
    private String garbageFieldId;
    private String msgType;
    private String msgHsn;
    private String fieldRuleObtain;
    private String fieldRuleOperation;
    private String fieldRuleValue;
}

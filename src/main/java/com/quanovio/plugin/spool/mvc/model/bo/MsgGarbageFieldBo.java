/*
 * Lombok data holder for one custom, non-default field rule: the message and field it targets,
 * value source, operation and rule value.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 校验：自定义-非默认-字段规则
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MsgGarbageFieldBo {

    private String id;

    /**
     * 字段类型
     */
    private String fieldType;

    /**
     * 消息类型
     */
    private String msgType;

    /**
     * 标识名称
     */
    private String msgHsn;

    /**
     * 值来源
     */
    private String fieldRuleObtain;

    /**
     * 值运算
     */
    private String fieldRuleOperation;

    /**
     * 规则值
     */
    private String fieldRuleValue;
}

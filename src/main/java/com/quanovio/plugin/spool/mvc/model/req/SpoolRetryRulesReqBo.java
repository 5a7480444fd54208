/*
 * Request object for retry rules; Lombok generates getters, setters, both constructors, equals and
 * hashCode, and SpoolReqPage supplies inherited fields.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import com.quanovio.plugin.spool.model.req.SpoolReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SpoolRetryRulesReqBo extends SpoolReqPage {
    private static final long serialVersionUID = 1L;
    /**
     *重试规则id
     */
    private String retryRuleId;
    /**
     *消息类型id
     */
    private String msgType;
    /**
     *消息厂商id
     */
    private String msgHsn;
    /**
     *重试类型
     */
    private String spoolType;
    /**
     *重试开关
     */
    private Integer retrySwitch;
}

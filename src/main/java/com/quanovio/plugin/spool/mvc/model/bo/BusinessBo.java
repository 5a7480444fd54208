/*
 * Carries the shared check context from SpoolCheckBaseBo plus one business rule for the built-in
 * rule check.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolCheckBaseBo;
import com.quanovio.plugin.spool.mvc.model.po.MsgBusinessRulesPo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 业务规则之内置规则校验
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class BusinessBo extends SpoolCheckBaseBo {

    /**
     * Equality and hash code cover this rule and the inherited fields.
     */
    private MsgBusinessRulesPo msgBusinessRulesPo;
}

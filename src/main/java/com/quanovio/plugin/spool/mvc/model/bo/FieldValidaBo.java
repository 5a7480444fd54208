/*
 * Pairs the inherited check context with the custom field rules to evaluate; equality includes the
 * inherited fields.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolCheckBaseBo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 字段自定义规则之自定义校验
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class FieldValidaBo extends SpoolCheckBaseBo {

    /**
     * The generated all-args constructor takes only this list, not the inherited fields.
     */
    private List<MsgGarbageFieldBo> msgGarbageFieldBoList;
}

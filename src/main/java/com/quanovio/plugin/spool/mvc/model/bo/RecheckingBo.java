/*
 * Holds the input for the duplicate-message check. It adds a MsgGarbageFieldBo list to
 * SpoolCheckBaseBo, and equals and hashCode include the superclass fields.
 */
package com.quanovio.plugin.spool.mvc.model.bo;

import com.quanovio.plugin.spool.mvc.model.bo.system.SpoolCheckBaseBo;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 重复消息校验入参
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RecheckingBo extends SpoolCheckBaseBo {
    private List<MsgGarbageFieldBo> msgGarbageFieldBoList;
}

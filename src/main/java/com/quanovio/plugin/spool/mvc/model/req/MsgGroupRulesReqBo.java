/*
 * Holds the six string fields of a group-rules request on top of the paging fields inherited from
 * SpoolReqPage, with Lombok generating accessors, constructors, equals, hashCode and toString.
 */
package com.quanovio.plugin.spool.mvc.model.req;

import com.quanovio.plugin.spool.model.req.SpoolReqPage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 分组规则Req
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class MsgGroupRulesReqBo extends SpoolReqPage {
    private static final long serialVersionUID = 1L;

    /**
     * The generated all-args constructor takes these six fields in declaration order, so
     * reordering or inserting fields changes its parameter list.
     */
    private String msgTypeGroupId;

    private String msgTypes;

    private String msgHsns;

    private String taskGroup;

    private String typesDesc;

    private String taskCron;
}

/*
 * Serializable data holder for retry settings, with Lombok generating accessors, equality,
 * toString and both constructors.
 */
package com.quanovio.plugin.spool.mvc.model.po;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SpoolRetryRulesPo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String retryRuleId;
    private String msgType;
    private String msgHsn;
    private String spoolType;
    private Integer spoolExecCount;
    private String timeInterval;
    private Integer retrySwitch;
    private String remark;
}

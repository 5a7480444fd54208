/*
 * Serializable row bean tying a check record to an ability plugin deployment; the ability handler
 * inserts it with only the deploy id set.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class AbilityPluginJdHpartyCheckPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long abilityPluginJdHpartyCheckId;
    private Long abilityPluginDeployId;

}

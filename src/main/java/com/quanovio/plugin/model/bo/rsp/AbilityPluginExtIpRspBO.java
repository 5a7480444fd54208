/*
 * Adds an app name and a cluster name to the inherited row; equality and hash code also cover the
 * inherited fields.
 */
package com.quanovio.plugin.model.bo.rsp;

import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AbilityPluginExtIpRspBO extends AbilityPluginExtIpPO {
    private static final long serialVersionUID = 1L;

    private String appName;
    private String clusterName;
}

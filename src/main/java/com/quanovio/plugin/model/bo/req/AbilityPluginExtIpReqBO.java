/*
 * Paged query filtered by appId. Through callSuper, equals and hashCode also compare the inherited
 * ReqPage fields.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.portalcommon.model.page.ReqPage;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AbilityPluginExtIpReqBO extends ReqPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long appId;
}

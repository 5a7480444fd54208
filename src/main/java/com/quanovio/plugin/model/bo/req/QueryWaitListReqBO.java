/*
 * Holds a paged query request, adding five plugin, application and cluster fields to the paging
 * fields inherited from ReqPage.
 */
package com.quanovio.plugin.model.bo.req;

import com.quanovio.portalcommon.model.page.ReqPage;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class QueryWaitListReqBO extends ReqPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;
    private Long pluginIpId;
    private String appName;
    private String appCode;
    private Long clusterId;

}

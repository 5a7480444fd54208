package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

/**
 * A page of a multiTokenHPC plugin's accounts, optionally sorted by sortName and sortOrder.
 */
@Data
public class PluginMultiHpartyCheckTokenReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private int pageNo;

    private int pageSize;

    private String sortName;

    private String sortOrder;
}

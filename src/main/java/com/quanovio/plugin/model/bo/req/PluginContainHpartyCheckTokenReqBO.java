/*
 * Page request for one plugin's account tokens. Page number, page size and sort fields are wrapper
 * types, so each may arrive null.
 */
package com.quanovio.plugin.model.bo.req;

import lombok.Data;

import java.io.Serializable;

/**
 * 插件下账号token分页查询
 */
@Data
public class PluginContainHpartyCheckTokenReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long pluginId;

    private String sortName;

    private String sortOrder;

    private Integer pageNo;

    private Integer pageSize;
}

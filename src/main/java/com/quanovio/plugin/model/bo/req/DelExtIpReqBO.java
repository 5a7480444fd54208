/*
 * Serializable request holding a list of extension-table row ids, with accessors and equality
 * generated by Lombok's @Data.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class DelExtIpReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 扩展表id集合
     */
    private List<Long> pluginIpIds;

}

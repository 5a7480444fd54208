/*
 * Sync payload carrying one nullable demo plugin ID, with Lombok-generated accessors and equality.
 */
package com.quanovio.plugin.model.bo.sycn;

import java.io.Serializable;

import lombok.Data;

@Data
public class DemoPluginSyncBO implements Serializable {

    /**
     * 序列化号
     */
    private static final long serialVersionUID = 1L;

    private Long demoPluginId;
}

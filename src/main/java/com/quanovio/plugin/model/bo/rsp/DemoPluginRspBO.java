/*
 * Response object carrying one nullable demo plugin ID, with Lombok-generated accessors and
 * equality.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

@Data
public class DemoPluginRspBO implements Serializable {

    /**
     * 序列化号
     */
    private static final long serialVersionUID = 1L;

    private Long demoPluginId;
}

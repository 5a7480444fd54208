/*
 * Serializable holder for a single demo plugin id, with accessors generated by Lombok.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class DemoPluginPO implements Serializable{

    private static final long serialVersionUID = 1L;

    private Long demoPluginId;

}

/*
 * Serializable column path and key pair, held as the elements of PluginRouteColumnBO's column
 * list.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class RouteColumnsBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String columnPath;
    private String columnKey;


}

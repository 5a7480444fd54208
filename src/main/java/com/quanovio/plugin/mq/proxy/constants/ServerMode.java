/*
 * Names the two server modes and matches raw strings against them case-sensitively; a null string
 * matches neither mode.
 */
package com.quanovio.plugin.mq.proxy.constants;

public enum ServerMode {
    cluster,
    standalone;

    public static boolean isCluster(String serverMode) {
        return ServerMode.cluster.name().equals(serverMode);
    }

    public static boolean isStandalone(String serverMode) {
        return ServerMode.standalone.name().equals(serverMode);
    }
}

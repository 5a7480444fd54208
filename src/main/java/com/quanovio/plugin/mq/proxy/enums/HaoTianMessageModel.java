/*
 * Lists the two message delivery models, each carrying a label string identical to its constant's
 * name.
 */
package com.quanovio.plugin.mq.proxy.enums;

public enum HaoTianMessageModel {
    /**
     * 广播
     */
    BROADCASTING("BROADCASTING"),
    /**
     * 集群
     */
    CLUSTERING("CLUSTERING");
    private String modeCN;

    HaoTianMessageModel(String modeCN) {
        this.modeCN = modeCN;
    }

    public String getModeCN() {
        return modeCN;
    }
}

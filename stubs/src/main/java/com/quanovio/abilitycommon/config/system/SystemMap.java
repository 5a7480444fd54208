package com.quanovio.abilitycommon.config.system;

import lombok.Data;

/**
 * Stand-in for the gateway library's node status: the resource usage rate (percent) is this JVM's
 * heap in use.
 */
public class SystemMap {

    @Data
    public static class SystemStatus {
        private Integer resUsingRate;
    }

    public static SystemStatus getSystemStatus() {
        Runtime runtime = Runtime.getRuntime();
        SystemStatus status = new SystemStatus();
        status.setResUsingRate((int) ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory()));
        return status;
    }
}

package com.quanovio.portalcommon.constant;

import com.quanovio.portalcommon.model.bo.PluginRspBO;

/**
 * Stand-in for the portal library's admin constants.
 */
public class AdminConstants {

    public static class Switch {
        public static final Integer ON = 1;
        public static final Integer OFF = 0;
    }

    public static class QuartzJobName {
        /**
         * The Quartz job name of a plugin's token refresh.
         */
        public static String get(PluginRspBO pluginRspBO) {
            return pluginRspBO.getPluginEname() + "-" + pluginRspBO.getPluginId();
        }
    }
}

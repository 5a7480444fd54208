package com.quanovio.atp.base.constant;

import com.quanovio.atp.base.model.RedisTokenNameBo;

/**
 * Stand-in for the platform base library's key builders.
 */
public class ConstantBase {

    public static class RedisTokenKey {
        /**
         * "atp-&lt;pluginType&gt;-&lt;clusterId&gt;-&lt;pluginId&gt;-&lt;accId&gt;-&lt;oapKey&gt;"; an accId of "*" makes it a key pattern.
         */
        public static String get(RedisTokenNameBo bo) {
            return "atp-" + bo.getPluginType() + "-" + bo.getClusterId() + "-" + bo.getPluginId() + "-" + bo.getAccId() + "-" + bo.getOapKey();
        }
    }
}

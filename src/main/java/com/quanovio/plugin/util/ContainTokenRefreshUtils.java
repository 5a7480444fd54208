/*
 * Static helpers for token refresh: scaling a time value by 1000 when it qualifies, checking that
 * a string holds only digits, and building the Redis key for a plugin's token from its fields.
 */
package com.quanovio.plugin.util;

import com.quanovio.atp.base.constant.ConstantBase;
import com.quanovio.atp.base.model.RedisTokenNameBo;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;

import java.math.BigDecimal;
import java.util.Date;

public class ContainTokenRefreshUtils {

    /**
     * Tests divisibility through the BigDecimal remainder by 1000; 1234 leaves 234 and is below
     * the current epoch milliseconds, so 1234000 is returned, while 5000 leaves 0 and comes back
     * unchanged.
     */
    public static long timeCalculation(Long duration) {
        BigDecimal durationBigDecimal = BigDecimal.valueOf(duration);
        BigDecimal multiple = BigDecimal.valueOf(1000);
        BigDecimal[] results = durationBigDecimal.divideAndRemainder(multiple);

        // 不能被 1000 整除且不晚于当前时间时乘以 1000，否则原样返回
        return !"0".equals(results[1].toString()) && duration <= new Date().getTime() ? duration * 1000 : duration;
    }

    public static boolean isNumeric(String s) {
        // Scans from the last character down and passes only ASCII '0' to '9', so signs and
        // decimal points give false, and an empty string gives true because the loop never runs.
        for (int i = s.length(); --i >= 0; ) {
            int chr = s.charAt(i);
            if (chr < 48 || chr > 57) {
                return false;
            }
        }
        return true;
    }

    public static String getRedisNodeName(ContainHpartyCheckTokenPO containHpartyCheckTokenPO, String type, String clusterId) {
        // Copies the plugin type, the plugin id as text, the account id, the oapkey and the
        // cluster id into the name object, and ConstantBase.RedisTokenKey builds the key from it.
        RedisTokenNameBo redisTokenNameBo = new RedisTokenNameBo();
        redisTokenNameBo.setPluginType(type);
        redisTokenNameBo.setPluginId(containHpartyCheckTokenPO.getPluginId().toString());
        redisTokenNameBo.setAccId(containHpartyCheckTokenPO.getAccId());
        redisTokenNameBo.setOapKey(containHpartyCheckTokenPO.getOapkey());
        redisTokenNameBo.setClusterId(clusterId);
        return ConstantBase.RedisTokenKey.get(redisTokenNameBo);
    }

}

/*
 * Supplies the request header fields for an ability test of an oauth2-type plugin. handleHeadInfo
 * reads the application map, generates a transaction id and a millisecond timestamp, and returns
 * them in a success response. The static helpers build the id from a shared date formatter and a
 * random six-digit suffix.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@PluginTypeHandlerType(value = "oauth2",position = ExtensionPointPositionEnum.ABILITY_TEST_POSITION)
public class Oauth2AbilityTestHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LogManager.getLogger(Oauth2AbilityTestHandler.class);
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");


    @Override
    public RspBO handleHeadInfo(Object o) throws ZTBusinessException {
        Map<String, Object> map = new HashMap<>(16);
        // The input must be a Map keyed by field name; any other type fails this cast with
        // ClassCastException.
        Map<String, Object> appMap = (Map)o;
        if (StringUtils.isEmpty(appMap.get("appCode"))) {
            super.handleHeadInfo(o);
        }
        if (StringUtils.isEmpty(appMap.get("abilityPluginId"))) {
            super.handleHeadInfo(o);
        }
        String appCode = (String) appMap.get("appCode");
        String appSercret = (String) appMap.get("appSercret");
        Date date = new Date();
        String transId = genTransId(date);
        // Comes from a separate clock read, so it can differ slightly from the time embedded in
        // transId.
        String timestamp = String.valueOf(System.currentTimeMillis());
        //sotrt appCode transId timestamp secrteKey
        TreeMap paramTreeMap = new TreeMap<>();
        paramTreeMap.put("appCode", appCode);
        paramTreeMap.put("transId", transId);
        paramTreeMap.put("timestamp", timestamp);
        paramTreeMap.put("appSecret", appSercret);
        map.put("transId", transId);
        map.put("timestamp", timestamp);
        map.put("accessToken", "");

        return RspBO.success(map);
    }


    /**
     * 生成transId，格式yyyyMMddHHmmssSSS + 6位随机数
     */
    public static String genTransId(Date date) {
        String formatted;
        // SimpleDateFormat holds mutable state and is not thread-safe, so concurrent callers are
        // serialized on the shared instance.
        synchronized (sdf1) {
            formatted = sdf1.format(date);
        }
        // Seventeen formatted digits plus a six-digit suffix give a 23-character id; ids made in
        // the same millisecond differ only by the random suffix.
        return formatted + getRandomNumberInRange(100000, 999999);
    }

    /**
     * 6位随机数
     */
    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        // Math.random() lies in [0,1), so with 100000 and 999999 the truncated product spans 0 to
        // 899999, giving 100000 to 999999 inclusive.
        return (int) (Math.random() * ((max - min) + 1)) + min;
    }
}

/*
 * Builds the runtime header values for the oauth2 ability test. handleHeadInfo reads appCode and
 * appSercret from the incoming map, stamps the call with a generated transaction id and a
 * millisecond timestamp, and returns both in a success RspBO. genTransId joins a millisecond date
 * stamp to a six-digit random suffix from getRandomNumberInRange.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@PluginTypeHandlerType(value = "oauth2", position = ExtensionPointPositionEnum.ABILITY_TEST_POSITION)
public class Oauth2AbilityTestHandler extends AbstractPluginHandler<Object> {

    private static final Logger log = LoggerFactory.getLogger(Oauth2AbilityTestHandler.class);


    /**
     * 功能描述:
     * 动态运行时参数填充
     */
    @Override
    public RspBO handleHeadInfo(Object object) throws ZTBusinessException {
        Map<String, String> headInfo = new HashMap<>(16);
        // Unchecked cast: a non-Map argument fails here with ClassCastException, and a null one
        // passes the cast but fails at the first get.
        Map<String,String> oauth2Map= (Map<String, String>) object;

        if (StringUtils.isEmpty(oauth2Map.get("appCode"))){
            super.handleHeadInfo(object);
        }
        if (StringUtils.isEmpty(oauth2Map.get("abilityPluginId"))){
            super.handleHeadInfo(object);
        }
        String appCode = oauth2Map.get("appCode");
        String appSercret = oauth2Map.get("appSercret");


        Date date = new Date();
        String transId = genTransId(date);
        // Read from the clock separately from date, so it can differ by a few milliseconds from
        // the time inside transId.
        String timestamp =String.valueOf(System.currentTimeMillis());

        // TreeMap sorts by key, so the log shows appCode, appSecret, timestamp, transId.
        TreeMap<String, String> paramTreeMap = new TreeMap<String, String>();
        paramTreeMap.put("appCode", appCode);
        paramTreeMap.put("transId", transId);
        paramTreeMap.put("timestamp", timestamp);
        paramTreeMap.put("appSecret", appSercret);

        // only the keys are logged so the secret stays out of the log
        log.info("paramTreeMap keys = {}", paramTreeMap.keySet());

        headInfo.put("transId", transId);
        headInfo.put("timestamp", timestamp);

        headInfo.put("accessToken", "");

        return RspBO.success(headInfo);
    }




    /**
     * A new SimpleDateFormat per call means no formatter is shared between threads; the result is
     * 17 date digits plus six random digits, 23 characters.
     */
    public static String genTransId(Date date){
        //利用日期和随机数生成
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
        return sdf.format(date) + getRandomNumberInRange(100000,999999);
    }

    /**
     * 使用Math.random()方法构造指定范围内的整数
     */
    private static int getRandomNumberInRange(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        // For 100000 and 999999 the span is 900000; Math.random() scaled by it truncates to
        // 0..899999, plus min gives 100000..999999 inclusive.
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }

}

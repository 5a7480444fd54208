/*
 * Produces request headers for testing a token-protected ability. From the caller's appCode and
 * appSercret it generates a transaction id and a millisecond timestamp, signs the four values with
 * MD5TokenUtil, and returns transId, timestamp and token. genTransId and getRandomNumberInRange
 * build the transaction id from the current time plus a random six-digit suffix.
 */
package com.quanovio.plugin.service.impl;

import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.portalcommon.annotation.PluginTypeHandlerType;
import com.quanovio.portalcommon.enums.ExtensionPointPositionEnum;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.strategy.AbstractPluginHandler;
import com.quanovio.portalcommon.util.MD5TokenUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 点令牌能力测试插件
 */
@Component
@PluginTypeHandlerType(value = "token", position = ExtensionPointPositionEnum.ABILITY_TEST_POSITION)
public class TokenAbilityTestHandler extends AbstractPluginHandler {

    private static final Logger log = LoggerFactory.getLogger(TokenAbilityTestHandler.class);

    @Override
    public RspBO handleHeadInfo(Object param) throws ZTBusinessException {
        Map<String, String> map = new HashMap<>(16);
        //如果已有”应用代码”+”应用密钥”
        Map<String, String> appMap = (Map<String, String>) param;
        //判空操作
        if (StringUtils.isEmpty(appMap.get("appCode"))) {
            super.handleHeadInfo(param);
        }
        if (StringUtils.isEmpty(appMap.get("appSercret"))) {
            super.handleHeadInfo(param);
        }
        if (StringUtils.isEmpty(appMap.get("abilityPluginId"))) {
            super.handleHeadInfo(param);
        }
        String appCode = appMap.get("appCode");
        String appSercret = appMap.get("appSercret");
        //自动生成token
        Date date = new Date();
        //生成交易id
        String transId = genTransId(date);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // A TreeMap keeps its keys in natural order, so the signer receives appCode, appSecret,
        // timestamp and transId in that fixed order, whatever order they are put in.
        TreeMap<String, String> paramTreeMap = new TreeMap<>();
        paramTreeMap.put("appCode", appCode);
        paramTreeMap.put("transId", transId);
        paramTreeMap.put("timestamp", timestamp);
        // The input key is spelled appSercret, while the signed key is appSecret.
        paramTreeMap.put("appSecret", appSercret);
        // If signing throws, the stack trace is printed and the token entry in the result stays
        // null.
        String sign = null;
        try {
            sign = MD5TokenUtil.sign(paramTreeMap);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        map.put("transId", transId);
        map.put("timestamp", timestamp);
        map.put("token", sign);
        return RspBO.success(map);
    }

    public static String genTransId(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Seventeen date-time digits followed by the six-digit random number give a 23-character
        // id.
        return simpleDateFormat.format(date) + getRandomNumberInRange(100000, 999999);
    }

    private static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        // Math.random() lies in [0, 1), so scaling by (max - min + 1), adding min and truncating
        // yields min through max inclusive; for 100000 and 999999 the factor is 900000, so the
        // result always has six digits.
        return (int) ((Math.random() * (max - min + 1)) + min);
    }


}

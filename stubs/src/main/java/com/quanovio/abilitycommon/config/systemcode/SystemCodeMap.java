package com.quanovio.abilitycommon.config.systemcode;

import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;

import java.util.Map;

/**
 * Stand-in for the gateway library's system code dictionary (type, code) → value; it holds the
 * congestion thresholds (percent of resource usage).
 */
public class SystemCodeMap {

    private static final Map<String, String> CODES = Map.of(
            "CONGEST_THRESHOLD:LOW", "60",
            "CONGEST_THRESHOLD:MEDIUM", "80");

    public static SystemCodeValue getSystemCode(String type, String code) {
        String value = CODES.get(type + ":" + code);
        if (value == null) {
            return null;
        }
        SystemCodeValue systemCodeValue = new SystemCodeValue();
        systemCodeValue.setDicValue(value);
        return systemCodeValue;
    }
}

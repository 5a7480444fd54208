package com.quanovio.abilitycommon.enums;

/**
 * Stand-in for the gateway library's system code types.
 */
public enum SystemCodeTypeEnum {
    CONGEST_THRESHOLD("CONGEST_THRESHOLD");

    private final String code;

    SystemCodeTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

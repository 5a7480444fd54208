package com.quanovio.abilitycommon.enums;

/**
 * Stand-in for the gateway library's system code values.
 */
public enum SystemCodeValueEnum {
    CONGEST_THRESHOLD_LOW("LOW"),
    CONGEST_THRESHOLD_MEDIUM("MEDIUM");

    private final String code;

    SystemCodeValueEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

package com.quanovio.portalcommon.enums;

/**
 * Stand-in for the portal library's first level of a gateway sync request.
 */
public enum FisrtLevelEnum {
    PLUGIN("plugin");

    private final String code;

    FisrtLevelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

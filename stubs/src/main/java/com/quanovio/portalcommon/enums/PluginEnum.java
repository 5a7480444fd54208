package com.quanovio.portalcommon.enums;

/**
 * Stand-in for the portal library's plugin types (the runtime plugin type each handler is
 * registered under).
 */
public enum PluginEnum {
    ROUTE_PLUGIN("route"),
    PRIORITY_PLUGIN("priority"),
    HPARTY_CHECK_PLUGIN("hpartyCheck"),
    TOKEN_PLUGIN("token"),
    IP_PLUGIN("ip");

    private final String code;

    PluginEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

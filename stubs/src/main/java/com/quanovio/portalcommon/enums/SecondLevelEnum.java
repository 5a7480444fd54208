package com.quanovio.portalcommon.enums;

/**
 * Stand-in for the portal library's second level of a gateway sync request: plugin-level data or
 * the plugin's per-binding (ability plugin deploy) data.
 */
public enum SecondLevelEnum {
    PLUGIN_PLUGIN("plugin"),
    PLUGIN_PLUGIN_EXT("pluginExt");

    private final String code;

    SecondLevelEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

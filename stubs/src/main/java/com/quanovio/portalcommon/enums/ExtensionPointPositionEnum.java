package com.quanovio.portalcommon.enums;

/**
 * Stand-in for the portal library's extension points at which a plugin handler is called.
 */
public enum ExtensionPointPositionEnum {
    ABILITY_POSITION("ability"),
    PLUGIN_POSITION("plugin"),
    EXPORT_POSITION("export"),
    ABILITY_TEST_POSITION("abilityTest");

    private final String code;

    ExtensionPointPositionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

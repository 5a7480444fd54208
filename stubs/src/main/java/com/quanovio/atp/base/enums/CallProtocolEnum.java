package com.quanovio.atp.base.enums;

import java.util.Arrays;

/**
 * Stand-in for the platform base library's token call protocols: label (kept in Redis) and value
 * (0 JSON body, 1 form).
 */
public enum CallProtocolEnum {
    JSON("JSON", 0),
    FORM("FORM", 1);

    private final String label;

    private final Integer value;

    CallProtocolEnum(String label, Integer value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Integer getValue() {
        return value;
    }

    public static CallProtocolEnum getEumByCode(String label) {
        return Arrays.stream(values()).filter(e -> e.label.equalsIgnoreCase(label)).findFirst().orElse(null);
    }

    public static CallProtocolEnum getEumByValue(Integer value) {
        return Arrays.stream(values()).filter(e -> e.value.equals(value)).findFirst().orElse(null);
    }
}

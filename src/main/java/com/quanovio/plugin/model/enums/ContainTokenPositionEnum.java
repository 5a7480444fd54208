/*
 * Maps between two constants and their integer values or string labels, with both lookups falling
 * back to BODY when no constant matches.
 */
package com.quanovio.plugin.model.enums;

import java.util.Locale;

/**
 * @desc 部署包鉴权类型，请求内加 header加
 */
public enum ContainTokenPositionEnum {

    /**
     * 请求体中携带accessToken
     */
    BODY(0, "body"),
    /**
     * reqheader中携带accessToken
     */
    HEADER(1, "header"),



    ;

    private Integer value;
    private String label;


    public static ContainTokenPositionEnum getEumByCode(String str) {
        for (ContainTokenPositionEnum s : ContainTokenPositionEnum.values()) {
            // Matching ignores surrounding whitespace and case on both sides, so " Header "
            // resolves to HEADER; a null argument throws NullPointerException at trim.
            if (s.getLabel().trim().toLowerCase(Locale.ROOT).equals(str.trim().toLowerCase(Locale.ROOT))) {
                return s;
            }
        }
        return BODY;
    }

    public static ContainTokenPositionEnum getEumByValue(Integer value) {
        for (ContainTokenPositionEnum s : ContainTokenPositionEnum.values()) {
            // Compares with equals on the stored Integer, so a null argument matches no constant
            // and yields BODY.
            if (s.getValue().equals(value)) {
                return s;
            }
        }
        return BODY;
    }


    public Integer getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    ContainTokenPositionEnum() {
    }

    ContainTokenPositionEnum(Integer value, String label) {
        this.value = value;
        this.label = label;
    }

}

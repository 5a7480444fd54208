/*
 * Maps the token's placement, body or header, between an integer value and a label. Unmatched
 * input in either lookup yields BODY, and only the value lookup tolerates null.
 */
package com.quanovio.plugin.model.enums;

import java.util.Locale;

/**
 * token放在哪个位置
 */
public enum TokenPositionEnum {

    BODY(0,"body"),
    HEADER(1,"header");

    private Integer value;
    private String label;

    /**
     * 返回对应的枚举
     * @param label
     * @return
     */
    public static TokenPositionEnum getEumByCode(String label){
        for(TokenPositionEnum code: TokenPositionEnum.values()){
            // Both sides are trimmed and lower-cased with Locale.ROOT, so matching does not depend
            // on the default locale; a null label throws NullPointerException here.
            if(code.getLabel().trim().toLowerCase(Locale.ROOT).equals(label.trim().toLowerCase(Locale.ROOT))){
                return code;
            }
        }
        return BODY;
    }

    /**
     * 返回对应的枚举
     * @param value
     * @return
     */
    public static TokenPositionEnum getEumByValue(Integer value) {
        for(TokenPositionEnum code: TokenPositionEnum.values()){
            // A null value makes equals false, so the loop ends at BODY.
            if(code.getValue().equals(value)){
                return code;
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

    TokenPositionEnum(){}

    TokenPositionEnum(Integer value, String label){
        this.value = value;
        this.label = label;
    }

}

/*
 * Maps the body-or-header placement between an integer value and a text label. Lookups run in both
 * directions and fall back to BODY on null or unmatched input, so neither returns null.
 */
package com.quanovio.plugin.model.enums;

/**
 * 拼接字段应该放在 body 还是 header 中
 */
public enum DataPositionEnum {

    BODY(0,"body"),
    HEADER(1,"header");

    private Integer value;
    private String label;

    /**
     * 返回对应的枚举
     * @param label
     * @return
     */
    public static DataPositionEnum getEnumByLabel(String label){
        if (label == null) {
            return BODY;
        }
        for(DataPositionEnum type : DataPositionEnum.values()){
            // Input is trimmed and compared ignoring case, so " Header " resolves to HEADER.
            if(type.getLabel().equalsIgnoreCase(label.trim())){
                return type;
            }
        }
        return BODY;
    }

    /**
     * 返回对应的枚举
     * @param value
     * @return
     */
    public static DataPositionEnum getEnumByValue(Integer value) {
        if (value == null) {
            return BODY;
        }
        for(DataPositionEnum type : DataPositionEnum.values()){
            // Boxed equals compares the numbers themselves, so 1 gives HEADER while 2 falls
            // through to BODY.
            if(type.getValue().equals(value)){
                return type;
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

    DataPositionEnum(){}

    DataPositionEnum(Integer value, String label){
        this.value = value;
        this.label = label;
    }

}

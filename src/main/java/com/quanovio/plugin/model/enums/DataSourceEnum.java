/*
 * Maps whether a field's value comes from the request or the response, by integer value or text
 * label. Both lookups default to RSP, not REQ, on null or unmatched input.
 */
package com.quanovio.plugin.model.enums;

/**
 * 拼接字段的值是取自请求还是响应
 */
public enum DataSourceEnum {

    REQ(0,"req"),
    RSP(1,"rsp");

    private Integer value;
    private String label;

    /**
     * 返回对应的枚举
     * @param label
     * @return
     */
    public static DataSourceEnum getEnumByLabel(String label){
        // Null is caught before trim, which would otherwise throw.
        if (label == null) {
            return RSP;
        }
        for(DataSourceEnum type : DataSourceEnum.values()){
            if(type.getLabel().equalsIgnoreCase(label.trim())){
                return type;
            }
        }
        return RSP;
    }

    /**
     * 返回对应的枚举
     * @param value
     * @return
     */
    public static DataSourceEnum getEnumByValue(Integer value) {
        if (value == null) {
            return RSP;
        }
        for(DataSourceEnum type : DataSourceEnum.values()){
            // Value 0 gives REQ; any other number, such as 5, falls back to RSP.
            if(type.getValue().equals(value)){
                return type;
            }
        }
        return RSP;
    }

    public Integer getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    DataSourceEnum(){}

    DataSourceEnum(Integer value, String label){
        this.value = value;
        this.label = label;
    }

}

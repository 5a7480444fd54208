/*
 * Type names that can be given as codes, each paired with an upper-case label, and resolved from a
 * code string by getWithCode.
 */
package com.quanovio.plugin.model.baseEnum;

public enum BaseObjects {
    OBJECT_NULL("null","NULL"),
    OBJECT_OBJECT("Object","OBJECT"),
    OBJECT_JSONOBJECT("JSONObject","JSONOBJECT"),
    OBJECT_JSONARRAY("JSONArray","JSONARRAY"),
    OBJECT_STRING("String","STRING"),
    OBJECT_INTEGER("Integer","INTEGER"),
    OBJECT_INT("int","INT"),
    OBJECT_DOUBLE("Double","DOUBLE"),
    OBJECT_LONG("Long","LONG"),
    OBJECT_BIGDECIMAL("BigDecimal","BIGDECIMAL"),
    OBJECT_BOOLEAN("Boolean","BOOLEAN"),
    OBJECT_CLASS("Class","CLASS"),
    /**
     * The code includes the brackets, so only the exact string "Byte[]" matches this constant.
     */
    OBJECT_BYTES("Byte[]","BYTE[]"),

    ;

    /**
     * Case-sensitive scan, so "String" matches but "string" returns null, as does a null code.
     */
    public static BaseObjects getWithCode(String code) {
        for (BaseObjects baseObject : BaseObjects.values()) {
            if (baseObject.getCode().equals(code)) {
                return baseObject;
            }
        }
        return null;
    }

    BaseObjects(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    private final String code;
    private final String label;
}

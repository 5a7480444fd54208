/*
 * Mock supplier codes (hsn) with display names, plus lookups on a raw code string. Each check
 * compares with equals on the constant's code, so a null or unknown code makes isJd and isActivity
 * return false and getMessageByCode return null.
 */
package com.quanovio.plugin.mock.constant;

/**
 * 模拟的供应商编码 (hsn)
 */
public enum HsnEnum {

    SN("SN", "苏宁"),
    SNM("SNM", "苏宁商城"),
    JDJL("JDJL", "京东福利"),
    ZKHEM("ZKHEM", "福利活动"),
    JDVOP("JDVOP", "京东VOP");

    private final String code;

    private final String message;

    HsnEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** 京东类供应商 */
    public static boolean isJd(String code) {
        return JDVOP.code.equals(code) || JDJL.code.equals(code);
    }

    /** 福利活动供应商 */
    public static boolean isActivity(String code) {
        // JDJL is in this group and in isJd's, so it counts as both a JD and an activity supplier.
        return ZKHEM.code.equals(code) || JDJL.code.equals(code);
    }

    public static String getMessageByCode(String code) {
        for (HsnEnum value : values()) {
            if (value.code.equals(code)) {
                return value.message;
            }
        }
        return null;
    }
}

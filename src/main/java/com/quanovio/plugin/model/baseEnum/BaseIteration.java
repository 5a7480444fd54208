/*
 * Three iteration step codes, init, ++ and --, each with a Chinese label, looked up from their
 * code string by getWithCode.
 */
package com.quanovio.plugin.model.baseEnum;

public enum BaseIteration {
    ITERATION_INIT("init","初始化"),
    ITERATION_ADD("++","数值加一"),
    ITERATION_SUB("--","数值减一"),

    ;

    /**
     * Linear exact match on code, so "++" returns ITERATION_ADD and any unlisted or null code
     * returns null.
     */
    public static BaseIteration getWithCode(String code) {
        for (BaseIteration baseIteration : BaseIteration.values()) {
            if (baseIteration.getCode().equals(code)) {
                return baseIteration;
            }
        }
        return null;
    }

    BaseIteration(String code, String label) {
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

/*
 * Defines the comparison and logic operators that script tags can name. Each operator has a short
 * code, which is the text written in the script, and a readable label. A lookup turns a code back
 * into its constant. The number operators are symbols, and the string operators are method-style
 * words.
 */
package com.quanovio.plugin.model.baseEnum;

public enum BaseOperators {

    /**操作符号**/
    OPERATOR_NUMBER_EQUALS("==","== 数字等于运算符"),
    OPERATOR_NUMBER_NOT_EQUALS("!=","!= 数字不等于运算符"),
    OPERATOR_LESS_THAN("<","< 数字小于运算符"),
    OPERATOR_GREATER_THAN(">","> 数字大于运算符"),
    OPERATOR_LESS_THAN_AND_EQUALS("<=","<= 数字小于等于运算符"),
    OPERATOR_GREATER_THAN_AND_EQUALS(">=",">= 数字大于等于运算符"),
    OPERATOR_ISEMPTY("isEmpty","isEmpty 字符串判断目标是否为空"),
    OPERATOR_EQUALS("equals","equals 字符串相等判断"),
    OPERATOR_NOT_EQUALS("notEquals","notEquals 字符串不相等判断"),
    OPERATOR_CONTAINS("contains","contains 字符串内部包含判断"),
    OPERATOR_STARTSWITH("startsWith","startsWith 字符串开头包含判断"),
    OPERATOR_ENDSWITH("endsWith","endsWith 字符串结尾包含判断"),
    OPERATOR_AND("and","and 判断标签与运算"),
    OPERATOR_OR("or","or 判断标签非运算");

    /**
     * Scans every constant in declaration order and returns the first whose code matches exactly,
     * including case. An unknown or null code falls through the loop and gives null, so callers
     * must check for null themselves.
     */
    public static BaseOperators getWithCode(String code) {
        for (BaseOperators baseOperator : values()) {
            if (baseOperator.getCode().equals(code)) {
                return baseOperator;
            }
        }
        return null;
    }

    private final String code;
    private final String label;

    BaseOperators(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}

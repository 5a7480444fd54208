/*
 * Fixed vocabulary of attribute names, each constant pairing a lower-camel code string with a
 * Chinese label; getWithCode turns a code string back into its constant.
 */
package com.quanovio.plugin.model.baseEnum;

public enum BaseAttributes {
    // ---------------------------------封装属性
    ATTRIBUTE_NAME("name","变量名"),
    ATTRIBUTE_TYPE("type","参数类型"),
    ATTRIBUTE_INPATH("inPath","输入参数"),
    ATTRIBUTE_OUTPATH("outPath","输出参数"),
    ATTRIBUTE_OPERATOR("operator","判断符"),
    ATTRIBUTE_JUDGEPATH("judgePath","判断参数"),
    ATTRIBUTE_MULTIVARIATE("multivariate","多元判断"),
    ATTRIBUTE_STARTCOUNT("startCount","循环开始数"),
    ATTRIBUTE_STOPCOUNT("stopCount","循环终止数"),
    ATTRIBUTE_ITERATION("iteration","循环结束执行符"),
    ATTRIBUTE_ITEM("item","List循环item"),
    ATTRIBUTE_KEY("key","Map循环key"),
    ATTRIBUTE_VALUE("value","Map循环value"),
    ATTRIBUTE_MESSAGE("message","打印信息详情"),
    ATTRIBUTE_METHOD("method","执行的自定义方法"),


    ;
    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument exactly and case-sensitively, e.g. "inPath" gives ATTRIBUTE_INPATH while "inpath"
     * gives null; a null argument also yields null because equals(null) is false.
     */
    public static BaseAttributes getWithCode(String code) {
        for (BaseAttributes baseAttribute : BaseAttributes.values()) {
            if (baseAttribute.getCode().equals(code)) {
                return baseAttribute;
            }
        }
        return null;
    }

    BaseAttributes(String code, String label) {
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

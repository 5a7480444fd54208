/*
 * Names each script tag and keeps an XML template for it, with ## marking each slot. The code must
 * equal the element name exactly. For example, InterfaceServiceImpl compares the root element's
 * name with TAG_INTERFACE's code.
 */
package com.quanovio.plugin.model.baseEnum;

public enum BaseTags {

    /**算法接口标签**/
    TAG_INTERFACE("INTERFACE","<INTERFACE>##</INTERFACE>"),

    /**算法变量标签**/
    TAG_VARIABLE("VARIABLE","<VARIABLE name=\"##\" type=\"##\" inPath=\"##\" />"),

    /**算法赋值标签**/
    TAG_VALUATION("VALUATION","<VALUATION outPath=\"##\" type=\"##\" inPath=\"##\" />"),

    /**判断标签**/
    TAG_IF("IF","<IF inPath=\"##\" operator=\"##\" judgePath=\"##\" type=\"##\" multivariate=\"##\"><ELSE>##</ELSE></IF>"),

    /**条件否定标签**/
    TAG_ELSE("ELSE","<ELSE>##</ELSE>"),

    /**FOR循环标签**/
    TAG_FOR("FOR","<FOR startCount=\"##\" operator=\"##\" stopCount=\"##\" iteration=\"##\" name=\"##\">##</FOR>"),

    /**方法标签**/
    TAG_CLASS("CLASS","<CLASS inPath=\"##\" method=\"##\">##</CLASS>"),

    /**方法标签参数**/
    TAG_PARAM("PARAM","<PARAM inPath=\"##\" type=\"##\" />"),

    /**调试输出标签**/
    TAG_PRINT("PRINT","<PRINT inPath=\"##\" message=\"##\" />");

    private final String code;
    private final String template;

    BaseTags(String code, String template) {
        this.code = code;
        this.template = template;
    }

    public String getCode() {
        return code;
    }

    public String getTemplate() {
        return template;
    }
}

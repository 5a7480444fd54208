/*
 * Shared helpers for typed values and for building and reading XML method elements.
 * getObjectByType converts a value to the type named by a string. doStringJudge, doBooleanJudge,
 * doNumberJudge and doForIntJudge apply a named relational operator to their operands and throw
 * InterfaceException on an unknown operator. createVariableElement and createValuationElement
 * build single dom4j elements by escaping attributes into an XML string and parsing it.
 * getMethodAttribute reads the inPath, type and outPath attributes back into a MethodAttributeBO.
 */
package com.quanovio.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseOperators;
import com.quanovio.plugin.model.bo.MethodAttributeBO;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * @说明：通用字符串处理类
 */
public class GeneralUtils {

    /**
     * 对置空类型进行判断
     */
    public static String nullType = "null";

    /**
     * 根据传递的值对数据进行类型转换
     *
     * @param type  需要强转的类型
     * @param value 强转数据值
     * @return 强转后的值
     */
    public static Object getObjectByType(String type, Object value) throws InterfaceException {
        // Null input returns before the switch, so no conversion ever sees a null value.
        if (value == null || nullType.equals(type)) {
            return null;
        }
        String valueString = "";
        if (value instanceof JSON) {
            // WriteMapNullValue keeps null-valued keys, so {"a":null} stays that text instead of
            // collapsing to {}.
            valueString = ((JSON) value).toString(SerializerFeature.WriteMapNullValue);
        } else {
            valueString = value.toString();
        }
        try {
            switch (type) {
                case "Object":
                    return value;
                case "String":
                    // A byte[] would otherwise become its array identity text through toString, so
                    // it is decoded directly.
                    if (value.getClass() == byte[].class) {
                        // Byte arrays are decoded with UTF-8, as the "Byte[]" case encodes.
                        return new String((byte[]) value, StandardCharsets.UTF_8);
                    }
                    return valueString;
                case "JSONObject":
                    if (value instanceof Map) {
                        if (value instanceof JSONObject) {
                            return value;
                        }
                        // A plain Map is wrapped rather than reparsed from text; an existing
                        // JSONObject is returned as is.
                        return new JSONObject((Map) value);
                    }
                    return JSONObject.parseObject(valueString);
                case "JSONArray":
                    if (value instanceof List) {
                        if (value instanceof JSONArray) {
                            return value;
                        }
                        // Same for lists: a JSONArray is returned as is and other lists are
                        // wrapped.
                        return new JSONArray((List) value);
                    }
                    return JSONArray.parseArray(valueString);
                case "Integer":
                case "int":
                    // Going through BigDecimal accepts decimals and exponents: "3.9" gives 3 and
                    // "1e2" gives 100; values beyond int range keep only the low 32 bits.
                    return new BigDecimal(valueString).intValue();
                case "Double":
                    return new Double(valueString);
                case "Long":
                    // Same route as Integer, so "7.5" gives 7.
                    return new BigDecimal(valueString).longValue();
                case "BigDecimal":
                    return new BigDecimal(valueString);
                case "Boolean":
                    // Only the exact text "true" gives true; "TRUE", "1" or "yes" all give false.
                    return "true".equals(valueString);
                case "Byte[]":
                    return valueString.getBytes(StandardCharsets.UTF_8);
                default:
                    // This exception is caught below and wrapped again with the value's class, so
                    // its message appears as the cause.
                    throw new InterfaceException("\n\t没有 " + type + " 类型的转换方式!");
            }
        } catch (Exception e) {
            // Any failure, including number parsing and a null type reaching the switch, ends here
            // with the source class and text in the message.
            throw new InterfaceException("\n\t类型转换错误: " + value.getClass().getName() + " 类型" + " 转换为 " + type + " 类型失败!!  " + "想要转换的数据为: " + valueString, e);
        }
    }

    /**
     * 对String类型的数据进行判断
     *
     * @param inputValue  输入传递值
     * @param operator    关系判断运算符
     * @param judgeObject 判断对象
     * @return true/false 根据关系判断结果返回
     * @throws InterfaceException 接口异常
     */
    public static boolean doStringJudge(String inputValue, String operator, String judgeObject) throws InterfaceException {
        switch (operator) {
            case "equals":
                // A null judgeObject makes equals false and notEquals true; contains, startsWith
                // and endsWith throw instead, and isEmpty ignores judgeObject.
                return inputValue.equals(judgeObject);
            case "notEquals":
                return !inputValue.equals(judgeObject);
            case "isEmpty":
                return inputValue.isEmpty();
            case "contains":
                return inputValue.contains(judgeObject);
            case "startsWith":
                return inputValue.startsWith(judgeObject);
            case "endsWith":
                return inputValue.endsWith(judgeObject);
            default:
                throw new InterfaceException("\n\tString类型没有 " + operator + " 关系运算符的解析方式");
        }
    }

    /**
     * 对Boolean类型的数据进行判断
     *
     * @param inputValue 输入传递值
     * @param operator   关系判断运算符
     * @param judgeValue 判断值
     * @return true/false 根据关系判断结果返回
     * @throws InterfaceException 接口异常
     */
    public static boolean doBooleanJudge(boolean inputValue, String operator, boolean judgeValue) throws InterfaceException {
        switch (operator) {
            case "==":
            case "equals":
                // The symbol and word forms of each operator are accepted as synonyms.
                return inputValue == judgeValue;
            case "!=":
            case "notEquals":
                return inputValue != judgeValue;
            default:
                throw new InterfaceException("\n\tBoolean类型没有 " + operator + " 关系运算符的解析方式");
        }
    }

    /**
     * 对JSONObject、Object类型的数据进行判断
     *
     * @param inputObject 输入对象
     * @param operator    关系判断运算符
     * @param judgeObject 判断对象
     * @return true/false 根据关系判断结果返回
     */
    public static boolean doJSONObjectJudge(Object inputObject, String operator, Object judgeObject) {
        BaseOperators.getWithCode(operator);
        return false;
    }

    /**
     * 对JSONArray类型的数据进行判断
     *
     * @param inputObject 输入对象
     * @param operator    关系判断运算符
     * @param judgeObject 判断对象
     * @return true/false 根据关系判断结果返回
     */
    public static boolean doJSONArrayJudge(Object inputObject, String operator, Object judgeObject) {
        BaseOperators.getWithCode(operator);
        return false;
    }

    /**
     * 对Number(BigDecimal)类型的数据进行判断
     *
     * @param inputValue 输入传递值
     * @param operator   关系判断运算符
     * @param judgeValue 判断值
     * @return true/false 根据关系判断结果返回
     * @throws InterfaceException 接口异常
     */
    public static boolean doNumberJudge(BigDecimal inputValue, String operator, BigDecimal judgeValue) throws InterfaceException {
        switch (operator) {
            case "==":
                // compareTo ignores scale, so 2.0 and 2.00 compare equal here where
                // BigDecimal.equals would not.
                return inputValue.compareTo(judgeValue) == 0;
            case "!=":
                return inputValue.compareTo(judgeValue) != 0;
            case "<":
                return inputValue.compareTo(judgeValue) < 0;
            case ">":
                return inputValue.compareTo(judgeValue) > 0;
            case "<=":
                // compareTo returns only -1, 0 or 1, so < 1 means at most and > -1 means at least.
                return inputValue.compareTo(judgeValue) < 1;
            case ">=":
                return inputValue.compareTo(judgeValue) > -1;
            default:
                throw new InterfaceException("\n\tNumber数据类型没有 " + operator + " 关系运算符的解析方式");
        }
    }

    /**
     * 切片过程中对角标的解析
     *
     * @param inputObject 输入对象
     * @param operator    关系判断运算符
     * @param judgeObject 判断对象
     * @return true/false 根据关系判断结果返回
     */
    public static boolean doForIntJudge(int inputObject, String operator, int judgeObject) throws InterfaceException {
        // Plain int comparisons on slice positions, with the same operator set as doNumberJudge.
        switch (operator) {
            case "==":
                return inputObject == judgeObject;
            case "!=":
                return inputObject != judgeObject;
            case "<":
                return inputObject < judgeObject;
            case ">":
                return inputObject > judgeObject;
            case "<=":
                return inputObject <= judgeObject;
            case ">=":
                return inputObject >= judgeObject;
            default:
                throw new InterfaceException("\n\tNumber数据类型没有 " + operator + " 关系运算符的解析方式");
        }
    }

    /**
     * 创建变量元素
     *
     * @param name   变量名
     * @param type   变量类型
     * @param inPath 变量路径
     * @return 返回创建的变量元素
     */
    public static Element createVariableElement(String name, String type, String inPath) throws InterfaceException {
        try {
            // Each attribute is XML-escaped so that quotes, ampersands or angle brackets in a
            // value cannot break the literal; a name of a"b is written as a&quot;b.
            String variableString = "<VARIABLE name=\"" + StringEscapeUtils.escapeXml10(name) + "\" type=\"" + StringEscapeUtils.escapeXml10(type) + "\" inPath=\"" + StringEscapeUtils.escapeXml10(inPath) + "\"/>";
            Document document = DocumentHelper.parseText(variableString);
            // Returns the root of a freshly parsed one-element document carrying the three
            // attributes.
            return document.getRootElement();
        } catch (Exception e) {
            throw new InterfaceException("\n\t程序自定义创建 变量元素 失败! ", e);
        }
    }

    /**
     * 创建赋值元素
     *
     * @param inPath  输入路径
     * @param type    转换类型
     * @param outPath 返回路径
     * @return 拼装完成的xml字符串所生成的元素
     * @throws InterfaceException e
     */
    public static Element createValuationElement(String inPath, String type, String outPath) throws InterfaceException {
        try {
            // Built the same way as the variable element, with outPath in place of name.
            String valuationString = "<VALUATION inPath=\"" + StringEscapeUtils.escapeXml10(inPath) + "\" type=\"" + StringEscapeUtils.escapeXml10(type) + "\" outPath=\"" + StringEscapeUtils.escapeXml10(outPath) + "\"/>";
            Document document = DocumentHelper.parseText(valuationString);
            return document.getRootElement();
        } catch (Exception e) {
            throw new InterfaceException("\n\t程序自定义创建 赋值元素 失败! ", e);
        }
    }

    /**
     * 获取子方法的参数
     *
     * @param element 子元素
     * @return 子元素中的参数
     */
    public static MethodAttributeBO getMethodAttribute(Element element) throws InterfaceException {
        MethodAttributeBO methodAttributeBO = new MethodAttributeBO();
        // Attributes missing from the element leave the matching MethodAttributeBO field unset.
        List<Attribute> attributes = element.attributes();
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                methodAttributeBO.setInPath(attribute.getValue());
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_TYPE.getCode())) {
                methodAttributeBO.setType(attribute.getValue());
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_OUTPATH.getCode())) {
                // The outPath attribute is stored as the return path.
                methodAttributeBO.setReturnPath(attribute.getValue());
            } else {
                // Any attribute other than the three known ones aborts parsing of the whole
                // element.
                throw new InterfaceException("\n\t解析方法的 " + element.getName() + " 标签时出现了错误属性: " + attribute.getName());
            }
        }
        return methodAttributeBO;
    }
}

/*
 * Evaluates an IF tag and runs either its body or its else branch against the shared
 * FaceMsgContext. Semicolon-separated attribute lists are aligned by index into one or more
 * conditions, and multiple conditions are joined left to right by the multivariate connectors.
 * Values are read through Upath. Null-typed conditions test only presence; every other type goes
 * through doJudgeService, which converts the values and compares them via GeneralUtils. Afterwards
 * LogicAdapter.doLoopAnalysis receives the children of the IF element, or of its else child, so
 * nested tags run in the same context.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseOperators;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.parse.tag.LogicAdapter;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * @description: if 标签接口逻辑实现
 **/
@Service("IF")
public class IfLogicImpl implements Logic {
    private static final Logger log = LoggerFactory.getLogger(IfLogicImpl.class);
    @Autowired
    private Upath upath;

    @Lazy
    @Autowired
    private LogicAdapter logicAdapter;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {
        List<Attribute> attributes = element.attributes();
        /* 判断标签携带的属性和属性值 */
        String[] inPathList = null;//参与判断的属性路径数组
        String[] operatorList = null;//判断类型数组
        String[] typeList = null;//参与值类型数组
        String[] judgePathList = null;//目标值路径数组
        String[] multivariateList = null;//多元判断逻辑数组
        // Any attribute other than the five known ones aborts the tag with an InterfaceException.
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                inPathList = attribute.getValue().split(";");
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_OPERATOR.getCode())) {
                operatorList = attribute.getValue().split(";");
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_TYPE.getCode())) {
                typeList = attribute.getValue().split(";");
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_JUDGEPATH.getCode())) {
                judgePathList = attribute.getValue().split(";");
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_MULTIVARIATE.getCode())) {
                multivariateList = attribute.getValue().split(";");
            } else {
                throw new InterfaceException("\n\tIF标签包含了错误属性 " + attribute.getName());
            }
        }
        boolean resultFlag = Boolean.FALSE;
        // A single condition uses only the first entry of each list, and judgePath may be omitted,
        // in which case null is passed on as the target path.
        if (inPathList.length == 1) {//单个判断逻辑，null类型仅支持等于、不等于判断
            String inPath = inPathList[0];
            String operator = operatorList[0];
            String type = typeList[0];
            String judgePath = judgePathList == null ? null : judgePathList[0];
            // For the null type, only equals and not-equals set the flag; any other operator
            // leaves it false.
            if (type.equals(BaseObjects.OBJECT_NULL.getCode())) {
                if (operator.equals(BaseOperators.OPERATOR_NUMBER_EQUALS.getCode())) {
                    resultFlag = upath.get(faceMsgContext, inPath) == null;
                } else if (operator.equals(BaseOperators.OPERATOR_NUMBER_NOT_EQUALS.getCode())) {
                    resultFlag = upath.get(faceMsgContext, inPath) != null;
                }
            } else {
                resultFlag = doJudgeService(inPath, operator, judgePath, type, faceMsgContext);
            }
        } else {//多元判断逻辑
            //这里需要判断写报文的时候对应的属性个数是否匹配
            if (inPathList.length != operatorList.length || inPathList.length != typeList.length || inPathList.length != judgePathList.length || inPathList.length != multivariateList.length + 1) {
                // A chain of n conditions needs n entries in every list and n-1 connectors; for
                // example inpath "a;b;c" needs multivariate "and;or". The message lists every
                // attribute as name=value.
                StringBuilder errorValue = new StringBuilder();
                for (Attribute attribute : attributes) {
                    errorValue.append(attribute.getName()).append("=").append(attribute.getValue()).append(" ");
                }
                throw new InterfaceException("\n\tIF标签中属性的参数发生错误，多元判断个数不匹配!!对应的属性和参数为：" + errorValue);
            }
            // Conditions are combined strictly left to right with no precedence, so "a or b and c"
            // is evaluated as (a or b) and c.
            for (int i = 0; i < inPathList.length; i++) {
                // Short-circuit: once the running result is false before an and, or true before an
                // or, this term cannot change it, so its lookup and comparison are skipped. For
                // example, false and X or Y skips X and still evaluates Y.
                if (i > 0) {
                    String multivariate = multivariateList[i - 1];
                    if (Boolean.FALSE.equals(resultFlag) && multivariate.equals(BaseOperators.OPERATOR_AND.getCode())
                            || (resultFlag && multivariate.equals(BaseOperators.OPERATOR_OR.getCode()))) {
                        //当
                        //1、resultFlag为false且多元算子为and
                        //2、resultFlag为true且多元算子为or
                        //此时无需再判断之后的表达式
                        continue;
                    }
                }
                // Each term is evaluated exactly like the single-condition case above.
                boolean itemFlag = Boolean.FALSE;
                String inPath = inPathList[i];
                String operator = operatorList[i];
                String type = typeList[i];
                String judgePath = judgePathList[i];
                if (type.equals(BaseObjects.OBJECT_NULL.getCode())) {
                    if (operator.equals(BaseOperators.OPERATOR_NUMBER_EQUALS.getCode())) {
                        itemFlag = upath.get(faceMsgContext, inPath) == null;
                    } else if (operator.equals(BaseOperators.OPERATOR_NUMBER_NOT_EQUALS.getCode())) {
                        itemFlag = upath.get(faceMsgContext, inPath) != null;
                    }
                } else {
                    itemFlag = doJudgeService(inPath, operator, judgePath, type, faceMsgContext);
                }
                // An unknown connector is never skipped by the check above, so reaching it always
                // throws here.
                if (i > 0) {
                    String multivariate = multivariateList[i - 1];
                    if (multivariate.equals(BaseOperators.OPERATOR_AND.getCode())) {
                        resultFlag = resultFlag && itemFlag;
                    } else if (multivariate.equals(BaseOperators.OPERATOR_OR.getCode())) {
                        resultFlag = resultFlag || itemFlag;
                    } else {
                        throw new InterfaceException("\n\tIF标签 multivariate属性出现了错误的多元判断符：" + multivariate + "，当前版本仅支持or,and");
                    }
                } else {
                    // The first term seeds the running result that later connectors fold into.
                    resultFlag = itemFlag;
                }
            }
        }
        /* 根据判断结果，解释相应标签 */
        if (resultFlag) {
            // On true, every child element of the IF tag is handed to the adapter in document
            // order.
            Iterator iterator = element.elementIterator();
            logicAdapter.doLoopAnalysis(faceMsgContext, iterator);
        } else {
            // On false, only the first child named with the else tag code runs; with no such child
            // nothing happens.
            Element elseElement = element.element(BaseTags.TAG_ELSE.getCode());
            if (elseElement != null) {
                Iterator iterator = elseElement.elementIterator();
                logicAdapter.doLoopAnalysis(faceMsgContext, iterator);
            }
        }
    }

    /**
     * Resolves both paths and converts them to type. The comparison is chosen by the runtime class
     * of the converted input value. A missing input value is an error, and so is a missing target
     * when the input is a string, number or boolean.
     */
    public <M> boolean doJudgeService(String inPath, String operator, String judgePath, String type, FaceMsgContext<M> faceMsgContext) throws InterfaceException {
        // Both sides are converted with the same type string, so the input and the target normally
        // come back as the same kind of object.
        Object inputValue = GeneralUtils.getObjectByType(type, upath.get(faceMsgContext, inPath));
        Object judgeValue = GeneralUtils.getObjectByType(type, upath.get(faceMsgContext, judgePath));
        // Map and Collection inputs may be compared against a missing target; scalar inputs may
        // not.
        if (inputValue == null || ((inputValue instanceof String || inputValue instanceof Number || inputValue instanceof Boolean) && judgeValue == null)) {
            throw new InterfaceException("\n\tIF标签中参与判断的参数为空! 待判断参数为：" + inPath + ",目标判断参数为：" + judgePath);
        }
        if (inputValue instanceof Number) {//待判断的值为数字
            // Both sides go through toString into BigDecimal, so values of different Number
            // classes compare by decimal value. Text that is not a decimal number makes the
            // constructor throw NumberFormatException.
            BigDecimal inputNumberValue = new BigDecimal(inputValue.toString());
            BigDecimal judgeNumberValue = new BigDecimal(judgeValue.toString());
            return GeneralUtils.doNumberJudge(inputNumberValue, operator, judgeNumberValue);
        } else if (inputValue instanceof String) {//待判断的值为字符串
            return GeneralUtils.doStringJudge((String) inputValue, operator, (String) judgeValue);
        } else if (inputValue instanceof Boolean) {//待判断的值为布尔值
            return GeneralUtils.doBooleanJudge((Boolean) inputValue, operator, (Boolean) judgeValue);
        } else if (inputValue instanceof Map) {//待判断的值为JSONObject
            // Map is checked before Collection, so the branch is chosen by which of these
            // interfaces the converted input implements.
            return GeneralUtils.doJSONObjectJudge(inputValue, operator, judgeValue);
        } else if (inputValue instanceof Collection) {//待判断的值为JSONArray
            return GeneralUtils.doJSONArrayJudge(inputValue, operator, judgeValue);
        } else {
            // Any other runtime class, for example a Date, ends here with its class named in the
            // error.
            throw new InterfaceException("\n\t执行判断的类型错误! " + "待判断参数为：" + inPath + ",待判断类型为：" + inputValue.getClass());
        }
    }
}

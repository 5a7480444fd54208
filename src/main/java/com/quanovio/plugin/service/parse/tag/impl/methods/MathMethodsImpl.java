/*
 * Runs arithmetic and random-number operations from a BaseMethods value, taking arguments from
 * dom4j param tags and writing the result through Upath. The first two param tags are read as
 * BigDecimal arguments by parsing each value's toString(). The first valuation tag with a
 * non-empty return path selects the operation, stores its result and ends the method. add, sub,
 * mul, div and abs convert the BigDecimal result to the valuation tag's declared type. pow, sqrt
 * and random require that type to be Double, and getLongRandom stores a long. The inPath argument
 * is never used.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;
import com.quanovio.plugin.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Math方法处理
 */
@Service("Math")
public class MathMethodsImpl implements Methods {

    @Autowired
    private Upath upath;


    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
        BigDecimal arg1 = null;   //参数固定使用BigDecimal类型接收
        BigDecimal arg2 = null;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            if (arg1 == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                // A value must print as a decimal literal. For example, Integer 3 gives "3" and
                // then BigDecimal 3, while a non-numeric string makes the BigDecimal constructor
                // throw NumberFormatException.
                arg1 = new BigDecimal(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
            } else if (arg2 == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                arg2 = new BigDecimal(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // Only the operation chosen here decides which arguments are used: abs and sqrt
                // use only arg1, random and getLongRandom use neither, and the others use both.
                switch (method) {   //使用不同方法来处理
                    case Math_add:
                        // For example, 2.5 + 1 gives BigDecimal 3.5, which is then converted to
                        // the valuation's declared type.
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), arg1.add(arg2)));
                    case Math_sub:
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), arg1.subtract(arg2)));
                    case Math_mul:
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), arg1.multiply(arg2)));
                    case Math_div:
                        // divide rounds to DECIMAL128 precision, so it throws ArithmeticException
                        // only for a zero divisor. For example, 1/4 gives 0.25, and 1/3 is
                        // rounded.
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), arg1.divide(arg2, MathContext.DECIMAL128)));
                    case Math_abs:  //取绝对值。例如：Math.abs(-10.4)=10.4
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), GeneralUtils.getObjectByType(tagAttributes.getType(), arg1.abs()));
                    case Math_pow:  //返回第一个参数的第二个参数次方           注意：该方法只支持Double类型
                        if (tagAttributes.getType().equals(BaseObjects.OBJECT_DOUBLE.getCode())) {
                            // The arguments are narrowed to double before the call. For example, 2
                            // and 10 give 1024.0.
                            return upath.put(faceMsgContext, tagAttributes.getReturnPath(), Math.pow(arg1.doubleValue(), arg2.doubleValue()));
                        } else {
                            throw new InterfaceException("\n\tMath.pow()方法暂只支持Double类型,不支持" + tagAttributes.getType() + "类型");
                        }
                    case Math_sqrt:  //返回参数的平方根。注意：该值<0得到NaN     注意：该方法只支持Double类型
                        if (tagAttributes.getType().equals(BaseObjects.OBJECT_DOUBLE.getCode())) {
                            return upath.put(faceMsgContext, tagAttributes.getReturnPath(), Math.sqrt(arg1.doubleValue()));
                        } else {
                            throw new InterfaceException("\n\tMath.sqrt()方法暂只支持Double类型,不支持" + tagAttributes.getType() + "类型");
                        }
                    case Math_random:  //返回带正号的double值,该值大于等于0.0且小于1.0  范围:[0.0,1.0)    注意：该方法只支持Double类型
                        if (tagAttributes.getType().equals(BaseObjects.OBJECT_DOUBLE.getCode())) {
                            return upath.put(faceMsgContext, tagAttributes.getReturnPath(), Math.random());
                        } else {
                            throw new InterfaceException("\n\tMath.random()方法暂只支持Double类型,不支持" + tagAttributes.getType() + "类型");
                        }
                    case Math_getLongRandom:  //生成一个Long类型值
                        // Builds a new SnowflakeIdWorker with argument 0L on each call and stores
                        // the first id it produces. The declared type is not checked.
                        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), new SnowflakeIdWorker(0L).nextId());
                    default:
                        throw new InterfaceException("\n\tMath中没有 " + method.getCode() + " 方法的解析方式");
                }
            } else {
                // Reached for a third param tag, or for any tag that is neither a param nor a
                // valuation tag with a return path.
                throw new InterfaceException("\n\tMath." + method.getCode() + "方法出现了错误参数:" + tag.getName());
            }
        }

        // Reached when the tags run out before a valuation tag, so no result is ever computed.
        throw new InterfaceException("\n\tMath方法解析错误: " + method.getCode() + " 方法没有进行赋值操作!");
    }

}

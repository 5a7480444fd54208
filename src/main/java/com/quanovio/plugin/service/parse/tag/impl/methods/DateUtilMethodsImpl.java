/*
 * Spring service registered as DateUtil that performs one date/time operation from a list of XML
 * child elements. Parameter elements are collected first, then a valuation element triggers the
 * matching FormatUtil call, and the result is written to the context through Upath. Unlike the
 * DataFormatUtil service, the valuation element here must also declare the string type, or it is
 * rejected as a wrong parameter. The sleep operation writes nothing and only pauses the calling
 * thread, and a missing valuation raises an InterfaceException.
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
import com.quanovio.plugin.util.FormatUtil;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("DateUtil")
public class DateUtilMethodsImpl implements Methods {

    @Autowired
    private Upath upath;

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath,BaseMethods method) throws InterfaceException {
        String arg1Str = null;
        String arg2Str = null;
        Integer arg1Int = null;
        while(iterator.hasNext()){
            Element next = (Element)iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(next);
            // Up to two string params fill arg1Str and then arg2Str in element order, and one
            // integer param fills arg1Int. Any further param of a kind already filled throws in
            // the else branch.
            if(arg1Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg1Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if(arg2Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg2Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            }else if(arg1Int == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_INTEGER.getCode())){
                // The context value is converted through its string form, so it must be decimal
                // integer text. Otherwise parseInt throws NumberFormatException, which is not
                // wrapped in InterfaceException.
                arg1Int = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
            } else if(next.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                switch (method) {
                    case DateUtil_getTime:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.getTime());
                    case DateUtil_getTimeWithDateFormat:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.getTimeWithFormat(arg1Str));
                    case DateUtil_getTimestamp:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.getTimeStamp());
                    // Both conversions between formatted dates and timestamps pass arg1Str and
                    // arg2Str to FormatUtil in element order, so the param elements must appear in
                    // the order FormatUtil expects.
                    case DateUtil_dateFormatToTimestamp:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.dateFormatToTimestamp(arg1Str,arg2Str));
                    case DateUtil_timestampToDateFormat:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.timestampToDateFormat(arg1Str,arg2Str));
                    // Sleeps for arg1Int milliseconds, the unit Thread.sleep uses, and returns
                    // true without writing to the return path. A string-typed valuation element
                    // with a return path is still needed to reach this case, and an integer param
                    // must come first because arg1Int is unboxed here.
                    case DateUtil_timeSleep: try {
                        Thread.sleep(arg1Int);
                        return true;
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so code further up the stack can still see
                        // the interruption, then reports false instead of throwing.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    default:
                        throw new InterfaceException("\n\tDateUtil方法中不存在该方法: " + method.getCode());
                }
            }else{
                throw new InterfaceException("\n\tDateUtil."+method.getCode()+"方法出现了错误参数:" + next.getName());
            }
        }
        throw new InterfaceException("\n\tDateUtil方法解析错误: " + method.getCode() + "方法没有进行赋值操作!");
    }
}

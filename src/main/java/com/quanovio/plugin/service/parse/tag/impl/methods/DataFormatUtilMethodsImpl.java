/*
 * Spring service registered as DataFormatUtil that runs one data-format operation described by a
 * sequence of XML child elements. doMethods walks the elements in order and reads parameter values
 * from the message context through Upath. On the first valuation element with a non-empty return
 * path, it computes the result for the chosen BaseMethods constant, writes it back with upath.put
 * and returns that call's outcome. Parameters must therefore come before the valuation element,
 * because elements after it are never read. Running out of elements without a valuation raises an
 * InterfaceException.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.alibaba.fastjson.JSONObject;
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

@Service("DataFormatUtil")
public class DataFormatUtilMethodsImpl implements Methods {

    @Autowired
    private Upath upath;

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath,BaseMethods method) throws InterfaceException {
        String arg1Str = null;
        Object arg1Obj = null;
        String arg2Str = null;
        while(iterator.hasNext()){
            Element next = (Element)iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(next);
            // Params fill slots by position: the first string param goes to arg1Str and an object
            // param to arg1Obj. A later string param reaches arg2Str only because arg1Str is
            // already non-null. A third string param or a second object param falls through to the
            // else branch and throws.
            if(arg1Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg1Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            }else if(arg1Obj == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) &&  tagAttributes.getType().equals(BaseObjects.OBJECT_OBJECT.getCode())){
                arg1Obj = upath.get(faceMsgContext, tagAttributes.getInPath());
            } else if(arg2Str == null && next.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())){
                arg2Str = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            }else if(next.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())){
                switch (method) {
                    case DataFormatUtil_jsonToXml:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.jsonToXml(arg1Str));
                    case DataFormatUtil_xmlToJson:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),FormatUtil.xmlToJson(arg1Str));
                    // Stores the runtime Class of the object param, so an object-typed param
                    // element must come before this valuation.
                    case DataFormatUtil_getClass:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),arg1Obj.getClass());
                    // arg1Str is the source JSON and arg2Str the JSON whose keys choose the
                    // fields, in element order.
                    case DataFormatUtil_JSONObjectTrans:return upath.put(faceMsgContext, tagAttributes.getReturnPath(),JSONObjectTrans(arg1Str,arg2Str));
                    default:
                        throw new InterfaceException("\n\tDataFormatUtil方法中不存在该方法: " + method.getCode());
                }
            }else{
                throw new InterfaceException("\n\tDataFormatUtil."+method.getCode()+"方法出现了错误参数:" + next.getName());
            }
        }
        // Reached only when the elements ran out before a valuation element, since every
        // successful path returns from inside the loop.
        throw new InterfaceException("\n\tDataFormatUtil方法解析错误: " + method.getCode() + " 方法没有进行赋值操作!");
    }

    /**
     * Builds a new object that holds, for each key of target, the value origin has under that key.
     * Only target's key set matters, not its values. Example: origin {"a":1,"b":2} with target
     * {"a":0,"c":0} gives "a" mapped to 1 and "c" mapped to null, and "b" is dropped.
     */
    public JSONObject JSONObjectTrans(String origin, String target){
        JSONObject returnObject = new JSONObject();
        JSONObject originObject = JSONObject.parseObject(origin);
        JSONObject targetObject = JSONObject.parseObject(target);
        targetObject.forEach((key,value)->{
            returnObject.put(key,originObject.get(key));
        });
        return returnObject;
    }
}

/*
 * Runs the JSONObject operation named by a BaseMethods value against data held in a
 * FaceMsgContext, driven by a sequence of dom4j tags. doMethods reads the value at inPath through
 * Upath and turns it into a JSONObject: a JSONObject is used as it is, another Map is passed to
 * the JSONObject constructor, and anything else is parsed from its toString(). It then dispatches
 * to a helper. Each helper walks the remaining tags: param tags supply arguments read through
 * Upath, and a valuation tag with a non-empty return path writes the result back. Params must
 * therefore come before the valuation tag. put, remove and clear change the object and then store
 * it back at inPath, while the other operations return the outcome of writing their own result.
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
import com.quanovio.plugin.util.GeneralUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * JSONObject处理类
 */
@Service("JSONObject")
public class JSONObjectMethodsImpl implements Methods {

    /**
     * Shared accessor for reading and writing values by path inside a FaceMsgContext; every
     * argument read and result write in this class goes through it.
     */
    @Autowired
    private Upath upath;


    @Override
    @SuppressWarnings("all")
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {

        // The value is converted to a JSONObject before dispatch, even for toJSON, parseObject and
        // toJSONString, which never use it, so inPath must hold a Map or JSON-object text for
        // those operations as well.
        Object obj = upath.get(faceMsgContext, inPath);  //获取原数据
        JSONObject jsonObject;

        //首先判断obj的类型.是否是map对象,是否是JSONObject对象
        if ((obj instanceof Map)) {
            if (obj instanceof JSONObject) {
                jsonObject = (JSONObject) obj;
            } else {
                // Any other Map is copied into a new JSONObject.
                jsonObject = new JSONObject((Map) obj);
            }
        } else {   //什么类型都不是,进行JSON转换
            // A String such as "{\"a\":1}" is parsed into a new JSONObject, so a change made here
            // only reaches the context through the write-back at the end of doMethods.
            jsonObject = JSONObject.parseObject(obj.toString());
        }

        // get, toJSON, parseObject, toString and toJSONString return directly and never write the
        // object back; only the cases that break out of the switch reach the write-back below.
        switch (method) {   //使用不同方法处理json的方法
            case JSONObject_get_key:  //方法:get(key)
                return doGetMethod(faceMsgContext, iterator, jsonObject);
            case JSONObject_put_key_value:  //方法:put(key,value)
                doPutMethod(faceMsgContext, iterator, jsonObject);
                break;
            case JSONObject_remove_key_value:  //方法:remove(key,value)
            case JSONObject_remove_key:  //方法:remove(key)
                doRemoveMethod(faceMsgContext, iterator, jsonObject);
                break;
            case JSONObject_clear:  //方法:clear()
                jsonObject.clear();
                break;
            case JSONObject_toJSON:  //方法:toJSON(obj)
                return doToJSONMethod(faceMsgContext, iterator);
            case JSONObject_parseObject_text_class:  //方法:parseObject(text,class)
            case JSONObject_parseObject_text:  //方法:parseObject(text)
                return doParseObjectMethod(faceMsgContext, iterator);
            case JSONObject_toString:  //方法:toString()
                return doToStringMethod(faceMsgContext, iterator, jsonObject);
            case JSONObject_toJSONString:  //方法:toJSONString(obj)
                return doToJSONStringMethod(faceMsgContext, iterator);
            default:
                throw new InterfaceException("\n\tJSONObject类型不存在该方法: " + method.getCode());
        }

        // Stores the changed object at inPath. This is needed when the object was parsed from text
        // or built from a Map, because such an object is not the value held in the context. For
        // put, the value returned by doPutMethod is ignored and this write decides the result.
        return upath.put(faceMsgContext, inPath, jsonObject);
    }

    /**
     * JSONObject对象中的get()方法
     */
    public <M> boolean doGetMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, JSONObject jsonObject) throws InterfaceException {
        // Each param tag overwrites the key after converting it to the tag's declared type. The
        // lookup uses key.toString(), so an Integer key 5 looks up "5".
        Object key = null;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            if (tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                key = GeneralUtils.getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // The first valuation tag ends the method, so any tags after it are not read here.
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), jsonObject.get(key.toString()));
            } else {
                throw new InterfaceException("\n\tJSONObject.get()方法出现了错误参数: " + tag.getName());
            }
        }
        // Reached when the tags run out without a valuation tag, including when there are no tags
        // at all.
        throw new InterfaceException("\n\tJSONObject.get()方法失败: 没有返回赋值! ");
    }

    /**
     * JSONObject对象中的put()方法
     */
    public <M> boolean doPutMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, JSONObject jsonObject) throws InterfaceException {
        // The first param tag becomes the key. It is taken as the raw value's toString() with no
        // type conversion, unlike the value params that follow.
        String key = null;
        Object value = null;
        Object returnObject = null;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            if (key == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                key = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if (tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                value = GeneralUtils.getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
                // Each extra param is put under the same key, so the last one wins. returnObject
                // holds the previous mapping: for {"a":1}, key "a" and value 2, it becomes 1 and
                // the map becomes {"a":2}.
                returnObject = jsonObject.put(key, value);
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // Writes the previous value, or null if no value param came before this tag, and
                // ends the method.
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObject);
            } else {
                throw new InterfaceException("\n\tJSONObject.put()方法出现了错误参数: " + tag.getName());
            }
        }
        // With no valuation tag the put still happens and is reported as success.
        return Boolean.TRUE;
    }

    /**
     * JSONObject对象中的remove()方法
     */
    public <M> void doRemoveMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, JSONObject jsonObject) throws InterfaceException {
        Object key = null;
        Object value = null;
        Object returnObject = null;
        // Tracks whether a removal has already run, so that the key is removed at most once by the
        // fallback paths.
        boolean flag = Boolean.FALSE;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            if (key == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                key = GeneralUtils.getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
            } else if (tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                value = GeneralUtils.getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
                // The two-argument Map.remove deletes the entry only if the key currently maps to
                // an equal value, and returns a Boolean rather than the old value.
                returnObject = jsonObject.remove(key.toString(), value);
                flag = Boolean.TRUE;
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // Without a value param, the valuation tag triggers remove(key), whose result is
                // the removed value or null.
                if (Boolean.FALSE.equals(flag)) {
                    returnObject = jsonObject.remove(key.toString());
                    flag = Boolean.TRUE;
                }
                // Unlike the other helpers, this does not return, so later valuation tags are also
                // processed and receive the same returnObject.
                upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObject);
            } else {
                throw new InterfaceException("\n\tJSONObject.remove()方法出现了错误参数: " + tag.getName());
            }
        }

        // With no value param and no valuation tag, the key is still removed here.
        if (Boolean.FALSE.equals(flag)) {
            jsonObject.remove(key.toString());
        }
    }

    /**
     * JSONObject:parseObject(String text)    JSONObjectparseObject(String text,Class<T> clazz)
     */
    public <M> boolean doParseObjectMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator) throws InterfaceException {
        String text = null;
        Object returnObject = null;
        boolean flag = Boolean.FALSE;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            // Only a param declared as String becomes the text. A later param, of any type,
            // selects the target class.
            if (text == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                text = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();
            } else if (tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                // The class comes from converting the value stored at inPath to the declared
                // type and taking its runtime class.
                returnObject = JSONObject.parseObject(text, GeneralUtils.getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath())).getClass());
                // Marks that a typed parse has run, so the valuation tag stores that result
                // instead of parsing again without a class.
                flag = Boolean.TRUE;
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                if (Boolean.FALSE.equals(flag)) {  //未指定类型,后面的参数问可选参数,可以不传递
                    if (text == null) {
                        throw new InterfaceException("\n\tJSONObject.parseObject()方法中未赋值或者未指定参数text为String类型!!");
                    }
                    returnObject = JSONObject.parseObject(text);
                }
                // Ends the method. For example, text "{\"a\":1}" with no class param is stored as
                // a JSONObject.
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObject);
            } else {
                throw new InterfaceException("\n\tJSONObject.parseObject()方法出现了错误参数: " + tag.getName());
            }
        }

        // Reached only when the tags ran out before any valuation tag. If a class param was
        // parsed, the result was computed but never stored, and the method returns true.
        if (Boolean.FALSE.equals(flag)) {
            throw new InterfaceException("\n\tJSONObject.parseObject()方法失败: 没有返回赋值! ");
        }

        return flag;
    }

    /**
     * JSONObject:toJSON(Object obj)
     */
    public <M> boolean doToJSONMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator) throws InterfaceException {
        Object javaObject = null;
        JSONObject returnObject = null;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            // Only the first param is used as the object to convert. A second param falls through
            // to the error branch.
            if (javaObject == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                javaObject = upath.get(faceMsgContext, tagAttributes.getInPath());
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // The cast requires the value to convert to a JSON object. A bean or Map
                // qualifies, but a collection converts to a JSONArray and does not fit the cast.
                returnObject = (JSONObject) JSONObject.toJSON(javaObject);
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObject);
            } else {
                throw new InterfaceException("\n\tJSONObject.toJSON(obj)方法出现了错误参数: " + tag.getName());
            }
        }
        throw new InterfaceException("\n\tJSONObject.toJSON(obj)没有进行赋值操作!!");
    }

    /**
     * JSONObject.toString()
     */
    public <M> boolean doToStringMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator, JSONObject jsonObject) throws InterfaceException {
        // Only one tag is read, and it must be a valuation tag with a non-empty return path. A
        // param tag is rejected because toString() takes no arguments.
        if (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty()) && tag.getName().equals(BaseTags.TAG_VALUATION.getCode())) {
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), jsonObject.toString());
            } else {
                throw new InterfaceException("\n\tJSONObject.toString()方法出现了错误参数: " + tag.getName());
            }
        }
        throw new InterfaceException("\n\tJSONObject.toString()方法执行错误: 没有赋值操作! ");
    }

    /**
     * JSONObject.toJSONString(Object obj)
     */
    public <M> boolean doToJSONStringMethod(FaceMsgContext<M> faceMsgContext, Iterator iterator) throws InterfaceException {
        Object arg1Obj = null;

        while (iterator.hasNext()) {
            Element tag = (Element) iterator.next();
            MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(tag);

            // The first param is the object to serialise. Any further param is rejected by the
            // final branch.
            if (arg1Obj == null && tag.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                arg1Obj = upath.get(faceMsgContext, tagAttributes.getInPath());
            } else if (tag.getName().equals(BaseTags.TAG_VALUATION.getCode()) && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
                // Serialises the object read from the param, or null if no param came before this
                // tag, and stores the text at the return path.
                return upath.put(faceMsgContext, tagAttributes.getReturnPath(), JSONObject.toJSONString(arg1Obj));
            } else {
                throw new InterfaceException("\n\tJSONObject.toJSONString(obj)方法出现了错误参数: " + tag.getName());
            }
        }
        throw new InterfaceException("\n\tJSONObject.toJSONString(obj)方法没有进行赋值操作!!");
    }

}

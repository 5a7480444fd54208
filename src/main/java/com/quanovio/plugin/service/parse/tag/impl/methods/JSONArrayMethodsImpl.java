/*
 * Carries out JSONArray operations named by a BaseMethods value on a value held in the message
 * context, with operands and return targets given by a sequence of XML tags. doMethods first turns
 * the value at outPath into a JSONArray, then hands the remaining tags to one helper per
 * operation. Each helper reads param tags through Upath, and on a valuation tag it stores its
 * result at that tag's return path. Add, remove and clear write the changed array back to outPath.
 */
package com.quanovio.plugin.service.parse.tag.impl.methods;

import com.alibaba.fastjson.JSONArray;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("JSONArray")
public class JSONArrayMethodsImpl implements Methods {

  private static final Logger log = LoggerFactory
      .getLogger(JSONArrayMethodsImpl.class);

  @Autowired
  private Upath upath;

  @Override
  public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator parameterIt, String outPath,
      BaseMethods baseMethods) throws InterfaceException {
    JSONArray jsonArray;
    // The value at outPath is converted for every case, including the parseArray cases that never
    // use it. A List is used as a JSONArray directly or wrapped in one; anything else has its
    // toString parsed as JSON text.
    Object obj = upath.get(faceMsgContext, outPath);
    // 存入的对象是List则put，否则解析
    if (obj instanceof List) {
      // ArrayList<Map<Object,Object>>无法转成JSONArray类型
      if (obj instanceof JSONArray) {
        jsonArray = (JSONArray) obj;
      } else {
        jsonArray = new JSONArray((List) obj);
      }
    } else {
      jsonArray = JSONArray.parseArray(obj.toString());
    }

    switch (baseMethods) {
      case JSONArray_size:
        return doSizeMethod(faceMsgContext, parameterIt, jsonArray);
      // Add, remove and clear change the array and then write it back to outPath, so afterwards
      // the context holds a JSONArray even if it held a plain List or JSON text before.
      case JSONArray_add_object:
      case JSONArray_add_index_object:
        doAddMethod(faceMsgContext, parameterIt, jsonArray);
        // jsonArray属于引用类型，不用接受返回值
        return upath.put(faceMsgContext, outPath, jsonArray);
      case JSONArray_get_index:
        return doGetMethod(faceMsgContext, parameterIt, jsonArray);
      case JSONArray_remove_object:
      case JSONArray_remove_index:
        doRemoveMethod(faceMsgContext, parameterIt, jsonArray);
        return upath.put(faceMsgContext, outPath, jsonArray);
      case JSONArray_parseArray_text:
      case JSONArray_parseArray_text_clazz:
        return doParseArrayMethod(faceMsgContext, parameterIt);
      case JSONArray_clear:
        jsonArray.clear();
        return upath.put(faceMsgContext, outPath, jsonArray);
      default:
        throw new InterfaceException(
            "\n\tJSONArray中没有 " + baseMethods.getCode() + " 方法的解析方式");
    }

  }

  /**
   * 获取jsonArray的长度
   */
  public <M> boolean doSizeMethod(FaceMsgContext<M> faceMsgContext, Iterator it, JSONArray jsonArray)
      throws InterfaceException {

    // Only the first tag is read. It must be a valuation tag with a non-empty return path, and any
    // tags after it are ignored.
    if (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      if (Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty()) && element
          .getName().equals(BaseTags.TAG_VALUATION.getCode())) {
        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), jsonArray.size());
      } else {
        throw new InterfaceException(
            "\n\tJSONArray.size()方法出现了错误参数: " + element.getName());
      }
    } else {
      throw new InterfaceException("\n\tJSONArray.size()方法执行错误: 没有赋值操作! ");
    }
  }

  /**
   * 全范围增加，指定位置增加
   */
  public <M> boolean doAddMethod(FaceMsgContext<M> faceMsgContext, Iterator it, JSONArray jsonArray)
      throws InterfaceException {
    // 非固有属性临时变量
    int arg1Index = -1;
    Object arg1Obj = null;
    Object arg2Obj = null;

    boolean flag = Boolean.FALSE;
    while (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      // An int-typed param is taken as the insert index only when another tag follows it; a final
      // int param is added as a value. For example, int 2 then string "x" give add(2, "x"), while
      // a single int 5 is appended.
      if (it.hasNext() && element.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType()
          .equals(BaseObjects.OBJECT_INT.getCode())) {
        arg1Index = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
      } else if (arg1Index == -1 && element.getName()
          .equals(BaseTags.TAG_PARAM.getCode())) {
        // This branch is reached while no index has been set, and it appends each param to the end
        // in tag order.
        arg1Obj = GeneralUtils
            .getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
        jsonArray.add(arg1Obj);
        flag = Boolean.TRUE;
      } else if (element.getName().equals(BaseTags.TAG_PARAM.getCode())) {
        // Once an index is set, every later param is inserted at that same index. Two params
        // inserted at 1 therefore end up in reverse tag order.
        arg2Obj = GeneralUtils
            .getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
        jsonArray.add(arg1Index, arg2Obj);
        flag = Boolean.TRUE;
      } else {
        throw new InterfaceException(
            "\n\tJSONArray.add()方法出现了错误参数: " + element.getName());
      }
    }
    // When any tag is present the loop either adds at least once or throws, so this guard fires
    // only for an empty tag sequence.
    if (Boolean.FALSE.equals(flag)) {
      throw new InterfaceException(
          "\n\tJSONArray.add()方法没有参数或者参数错误!!请检查 ");
    }
    return flag;
  }

  /**
   * 获取指定位置元素
   */
  public <M> boolean doGetMethod(FaceMsgContext<M> faceMsgContext, Iterator it, JSONArray jsonArray)
      throws InterfaceException {
    // 获取index位置上的元素
    int index = -1;
    while (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      if (element.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType()
          .equals(BaseObjects.OBJECT_INT.getCode())) {
        // The last int-typed param wins. If none comes before the valuation tag, the index stays
        // -1 and is passed to get unchanged.
        index = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
      } else if (element.getName().equals(BaseTags.TAG_VALUATION.getCode()) &&
          Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), jsonArray.get(index));
      } else {
        throw new InterfaceException(
            "\n\tJSONArray.get()方法出现了错误参数: " + element.getName());
      }
    }
    // 上述判断都没有实现则抛出异常
    throw new InterfaceException("\n\tJSONArray.get()方法失败: 没有返回赋值");
  }

  /**
   * 移除指定对象或指定位置元素，可返回被移除的结果
   */
  public <M> boolean doRemoveMethod(FaceMsgContext<M> faceMsgContext, Iterator it, JSONArray jsonArray)
      throws InterfaceException {
    int argIndex = 0;
    Object argObj = null;
    Object returnObj = null;
    while (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      if (element.getName().equals(BaseTags.TAG_PARAM.getCode()) && tagAttributes.getType()
          .equals(BaseObjects.OBJECT_INT.getCode())) {
        argIndex = Integer.parseInt(upath.get(faceMsgContext, tagAttributes.getInPath()).toString());
        // An int-typed param removes by position through remove(int) and yields the removed
        // element. Any other param removes by value through remove(Object) and yields a boolean.
        returnObj = jsonArray.remove(argIndex);
      } else if (element.getName().equals(BaseTags.TAG_PARAM.getCode())) {
        argObj = GeneralUtils
            .getObjectByType(tagAttributes.getType(), upath.get(faceMsgContext, tagAttributes.getInPath()));
        returnObj = jsonArray.remove(argObj);
      } else if (element.getName().equals(BaseTags.TAG_VALUATION.getCode()) &&
          Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
        // Only the result of the last removal before the valuation tag is stored, or null if there
        // was none; tags after the valuation tag are not read.
        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObj);
      } else {
        throw new InterfaceException(
            "\n\tJSONArray.remove()方法出现了错误参数: " + element.getName());
      }
    }
    // 默认返回true
    return Boolean.TRUE;
  }

  /**
   * 解析文本返回对象（objectClass:只指定实体类，不带有数组类型）
   */
  public <M> boolean doParseArrayMethod(FaceMsgContext<M> faceMsgContext, Iterator it)
      throws InterfaceException {
    // 存储json文本
    String text = null;
    // 存储解析结果
    Object returnObject = null;
    // 标记是否按指定类型解析
    boolean flag = Boolean.FALSE;
    while (it.hasNext()) {
      Element element = (Element) it.next();
      MethodAttributeBO tagAttributes = GeneralUtils.getMethodAttribute(element);
      if (text == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())
          && tagAttributes.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
        // Only the first string-typed param is the text. A later string param falls to the next
        // branch and sets the element class instead.
        text = upath.get(faceMsgContext, tagAttributes.getInPath()).toString();

      } else if (element.getName().equals(BaseTags.TAG_PARAM.getCode())) {
        // The inPath attribute itself, not the context value at that path, is converted by the
        // declared type. The class of the result becomes the element class for parseArray(text,
        // clazz).
        Class<? extends Object> clazz = GeneralUtils.getObjectByType(tagAttributes.getType(), tagAttributes.getInPath())
            .getClass();
        returnObject = JSONArray.parseArray(text, clazz);
        flag = Boolean.TRUE;
      } else if (element.getName().equals(BaseTags.TAG_VALUATION.getCode())
          && Boolean.FALSE.equals(tagAttributes.getReturnPath().isEmpty())) {
        if (Boolean.FALSE.equals(flag)) {
          // 直接解析并返回:Object可以强转成JSONArray，再强转成Object
          returnObject = JSONArray.parseArray(text);
        }
        return upath.put(faceMsgContext, tagAttributes.getReturnPath(), returnObject);
      } else {
        throw new InterfaceException(
            "\n\tJSONArray.parseArray()方法出现了错误参数: " + element.getName());
      }
    }
    // Reaching here means no valuation tag came. Without a class param this throws; with one, the
    // typed parse has run but its result is discarded and true is returned.
    if (Boolean.FALSE.equals(flag)) {
      throw new InterfaceException(
          "\n\tJSONArray.parseArray()方法失败: 没有返回赋值! ");
    }
    return flag;
  }

}

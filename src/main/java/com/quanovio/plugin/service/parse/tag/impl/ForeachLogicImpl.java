/*
 * Runs the FOREACH tag over a JSON array or a JSON object read from inPath. The attributes decide
 * the mode. With item set and key and value empty, each array element is bound to
 * $.system.variable.<item>. With item empty and key and value set, each entry's key and value are
 * bound to their own variables. The child elements run once per element or entry through
 * LogicAdapter, and the bound variables are removed after the loop finishes.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BasePaths;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.parse.tag.LogicAdapter;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("FOREACH")
public class ForeachLogicImpl implements Logic {

    @Autowired
    private Upath upath;
    @Lazy
    @Autowired
    private LogicAdapter logicAdapter;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {

        try {
            // 获取属性集合
            List<Attribute> attributes   = element.attributes();

            // When no inPath attribute is given, the source is the constant $.null path.
            String               inPath  = BasePaths.PATH_NULL.getCode();
            String                 item  = null;
            String                  key  = null;
            String                value  = null;
            // The type is overwritten by whichever mode is chosen. The initial value is never used
            // for conversion.
            String                 type  = BaseObjects.OBJECT_NULL.getCode();

            // 遍历方法集合取出对象
            for(Attribute attribute: attributes){

                if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())){
                    inPath = attribute.getValue();
                }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_ITEM.getCode())){
                    item       = attribute.getValue();
                }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_KEY.getCode())){
                    key        = attribute.getValue();
                }else if(attribute.getName().equals(BaseAttributes.ATTRIBUTE_VALUE.getCode())){
                    value      = attribute.getValue();
                }else {
                    // 异常属性
                    throw new InterfaceException("\n\t该标签包含了错误属性 " + attribute.getName());
                }
            }

            // Each attribute is compared with equals, so all three must be present, even when
            // empty. If one is absent, the comparison throws and the outer catch reports it as a
            // FOREACH error. For example, item="row" key="" value="" selects array mode.
            if(!item.equals("") && key.equals("") && value.equals("")){
                // 数组循环处理
                type = BaseObjects.OBJECT_JSONARRAY.getCode();
                Object    inObject = GeneralUtils.getObjectByType(type, upath.get(faceMsgContext,inPath));
                // The converted value is turned into a string and parsed again, so the loop works
                // on a newly parsed JSONArray.
                JSONArray inObjectArray = JSONArray.parseArray(inObject.toString());

                // Each element is put at $.system.variable.<item> before the children run.
                for (Object itemObject : inObjectArray) {
                    upath.put(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + item, itemObject);
                    logicAdapter.doLoopAnalysis(faceMsgContext, element.elementIterator());
                }
                // The variable is removed only after every element has run. If an exception is
                // thrown part way through, the last bound element stays in the context.
                upath.remove(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + item);
            }else if(item.equals("") && !key.equals("") && !value.equals("")){
                // 对象循环处理
                type = BaseObjects.OBJECT_JSONOBJECT.getCode();
                // Each entry's key and value are put at $.system.variable.<key> and .<value>.
                JSONObject inObjectMap = (JSONObject) GeneralUtils.getObjectByType(type, upath.get(faceMsgContext,inPath));
                // Entries are visited in the JSONObject's own map order. Both variables are
                // overwritten on each pass.
                for (Map.Entry<String, Object> entry : inObjectMap.entrySet()) {
                    upath.put(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + key, entry.getKey());
                    upath.put(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + value, entry.getValue());
                    logicAdapter.doLoopAnalysis(faceMsgContext, element.elementIterator());
                }
                upath.remove(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + key);
                upath.remove(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + value);
            }else{
                throw new InterfaceException("\n\t该标签属性内容不正确! ");
            }
        }catch (Exception e){
            // Any failure, including an InterfaceException from a nested tag, is wrapped again.
            // Nested FOREACH errors therefore build up one prefix per level.
            throw new InterfaceException("\n\tFOREACH标签执行发生错误: " + e.getMessage(), e);
        }

    }
}

/*
 * Runs the CLASS tag, which calls a named method on a value held in the context. It reads a method
 * attribute and an optional inPath attribute, rejects any other attribute, and checks that the
 * method code is known. It then hands the child PARAM elements to a Methods strategy, chosen by
 * the part of the method code before the first dot.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BasePaths;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.parse.tag.MethodsAdapter;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("CLASS")
public class ClassLogicImpl implements Logic {

    @Autowired
    private MethodsAdapter methodsAdapter;

    @Override
    public<M> void doService(FaceMsgContext<M> faceMsgContext,  Element element) throws InterfaceException {

        List<Attribute> attributes = element.attributes();
        // When no inPath attribute is given, the target is the constant $.null path.
        String inPath            = BasePaths.PATH_NULL.getCode();
        BaseMethods objectMethod = null;

        // 遍历获取属性
        for (Attribute attr : attributes) {
            // Attributes are checked one by one, so an unknown method code fails at once, even if
            // a bad attribute comes later.
            if (attr.getName().equals(BaseAttributes.ATTRIBUTE_METHOD.getCode())) {
                // 验证方法是否存在
                objectMethod = BaseMethods.getWithCode(attr.getValue());
                if(objectMethod == null){
                    throw new InterfaceException("方法不存在：" + attr.getValue());
                }
            } else if (attr.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                inPath  = attr.getValue();
            }else {
                // 异常属性
                throw new InterfaceException("\n\tCLASS标签包含了错误属性 " + attr.getName());
            }
        }

        // The method attribute is required. The inPath attribute is not required.
        if (objectMethod == null) {
            throw new InterfaceException("\n\tCLASS标签缺少属性 " + BaseAttributes.ATTRIBUTE_METHOD.getCode());
        }

        // 获取参数集合
        Iterator iterator = element.elementIterator();
        // 分发具体方法服务
        Methods methods = methodsAdapter.getStrategy(StringUtils.substringBefore(objectMethod.getCode(), "."));

        // The strategy key is the text before the first ".". For example, a method code a.b
        // selects the strategy registered as a. A code with no dot is used whole.
        try {
            methods.doMethods(faceMsgContext,iterator,inPath,objectMethod);
        } catch (InterfaceException e) {
            // Only an InterfaceException is wrapped here, with the target path and method code
            // added. Other runtime exceptions reach InterfaceServiceImpl unchanged.
            throw new InterfaceException("执行体:"+inPath+", 执行方法"+objectMethod.getCode()+"发生错误: " + e.getMessage(), e);
        }
    }
}

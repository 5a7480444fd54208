/*
 * Handles a VARIABLE tag, which reads a value through Upath, converts it by the type attribute and
 * stores it under the variable path at a key built from the name attribute.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BasePaths;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("VARIABLE")
public class VariableLogicImpl implements Logic {
    private static final Logger log = LoggerFactory.getLogger(VariableLogicImpl.class);
    @Autowired
    private Upath upath;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {
        List<Attribute> attributes = element.attributes();
        // If no name attribute is present, string concatenation turns the null name into the text
        // "null", so the value is stored under the key ending in ".null".
        String variableName = null;//变量名称
        String inPath = BasePaths.PATH_NULL.getCode();//变量参与赋值的属性
        // The default type is the null type, and the defaults together mean a tag with only a name
        // is still converted and stored.
        String type = BaseObjects.OBJECT_NULL.getCode();//值类型
        // An unrecognised attribute aborts the tag with an InterfaceException before anything is
        // stored.
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_NAME.getCode())) {
                variableName = attribute.getValue();
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_TYPE.getCode())) {
                type = attribute.getValue();
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                inPath = attribute.getValue();
            } else {
                throw new InterfaceException("\n\tVARIABLE变量标签包含了错误属性 " + attribute.getName());
            }
        }
        Object variableValue = GeneralUtils.getObjectByType(type, upath.get(faceMsgContext, inPath));
        // The key joins the variable root path and the name with a dot; for example, name "total"
        // writes to that root followed by ".total", where later tags can read it by that path.
        upath.put(faceMsgContext, BasePaths.PATH_VARIABLE.getCode() + "." + variableName, variableValue);
    }
}

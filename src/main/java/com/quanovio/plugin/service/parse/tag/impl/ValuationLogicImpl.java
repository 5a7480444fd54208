/*
 * Handles a VALUATION tag, which reads one value through Upath, converts it by the type attribute
 * and writes it to another path in the same FaceMsgContext.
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

/**
 * @description: valuation 标签接口逻辑实现
 **/
@Service("VALUATION")
public class ValuationLogicImpl implements Logic {
    private static final Logger log = LoggerFactory.getLogger(ValuationLogicImpl.class);
    @Autowired
    private Upath upath;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {
        List<Attribute> attributes = element.attributes();
        // Each attribute is optional. Without inpath the null path is read, without type the
        // generic object type is used, and without outpath the value goes to the variable path
        // itself.
        String inPath = BasePaths.PATH_NULL.getCode();//参与赋值的属性
        String type = BaseObjects.OBJECT_OBJECT.getCode();//值类型
        String outPath = BasePaths.PATH_VARIABLE.getCode();//赋值所属对象路径
        // An unrecognised attribute aborts the tag before anything is read or written.
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_TYPE.getCode())) {
                type = attribute.getValue();
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                inPath = attribute.getValue();
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_OUTPATH.getCode())) {
                outPath = attribute.getValue();
            } else {
                throw new InterfaceException("\n\tVALUATION赋值标签包含了错误属性 " + attribute.getName());
            }
        }
        // The conversion happens before the write, so the stored value has the requested type
        // rather than the raw value found at inPath.
        Object inputValue = GeneralUtils.getObjectByType(type, upath.get(faceMsgContext, inPath));
        upath.put(faceMsgContext, outPath, inputValue);
    }
}

/*
 * Writes a PRINT tag to the log at info level. The message attribute serves as an SLF4J pattern,
 * and the values resolved from the inpath list fill its placeholders in order.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseAttributes;
import com.quanovio.plugin.service.parse.tag.Logic;
import com.quanovio.plugin.service.path.Upath;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: print标签接口逻辑实现
 **/
@Service("PRINT")
public class PrintLogicImpl implements Logic {
    private static final Logger log = LoggerFactory.getLogger(PrintLogicImpl.class);
    @Autowired
    private Upath upath;

    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {
        List<Attribute> attributes = element.attributes();
        // Without a message attribute the pattern is empty, so the collected values are resolved
        // but nothing visible is logged.
        String message = "";
        List<String> printList = new ArrayList<>();
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_MESSAGE.getCode())) {
                message = attribute.getValue();
            } else if (attribute.getName().equals(BaseAttributes.ATTRIBUTE_INPATH.getCode())) {
                // Paths are split on semicolons and resolved in order, so the first path fills the
                // first {} placeholder.
                String[] inPaths = attribute.getValue().split(";");
                for (String inPath : inPaths) {
                    Object inputObject = upath.get(faceMsgContext, inPath);
                    // A missing value does not stop the tag; it is warned about and printed as the
                    // text "null", which keeps the later values in their placeholder positions.
                    if (inputObject == null) {
                        log.warn("PRINT标签想要打印的数据为空, 待打印的参数路径为: {}", inPath);
                        printList.add("null");
                    } else {
                        printList.add(inputObject.toString());
                    }
                }
            } else {
                throw new InterfaceException("\n\tPRINT标签包含了错误属性 " + attribute.getName());
            }
        }
        // SLF4J fills {} placeholders by position, ignores extra arguments and leaves unmatched
        // placeholders as literal {}.
        log.info(message, printList.toArray());
    }
}

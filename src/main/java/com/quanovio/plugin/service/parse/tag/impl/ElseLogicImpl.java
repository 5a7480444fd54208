/*
 * Registers the Logic bean named ELSE, whose doService ignores both the context and the element.
 */
package com.quanovio.plugin.service.parse.tag.impl;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.service.parse.tag.Logic;

import org.dom4j.Element;
import org.springframework.stereotype.Service;

//ELSE标签本身不做任何处理
@Service("ELSE")
public class ElseLogicImpl implements Logic {
    /**
     * Empty body leaves the context unchanged and never throws.
     */
    @Override
    public <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException {

    }
}

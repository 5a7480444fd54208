package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

import org.dom4j.Element;

/**
 * 唯一的dosercive方法，判断逻辑抽象层
 */
public interface Logic {
    <M> void doService(FaceMsgContext<M> faceMsgContext, Element element) throws InterfaceException;
}

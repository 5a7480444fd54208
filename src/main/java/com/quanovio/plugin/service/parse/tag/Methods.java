package com.quanovio.plugin.service.parse.tag;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;

import java.util.Iterator;

/**
 * A strategy for one family of CLASS methods, chosen by the part of the method code before its
 * first dot.
 */
public interface Methods {
    /**
     *
     * @param faceMsgContext xml解析标签与上下文映射容器
     * @param element 子标签迭代器
     * @param inPath 取值路径
     * @param objectMethod 方法枚举对象
     */
     <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator element, String inPath, BaseMethods objectMethod) throws InterfaceException;
}

package com.quanovio.plugin.api;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;

/**
 * Both phases take and return a context typed by M. Failures surface as InterfaceException, which
 * is unchecked, so callers are not forced to catch it.
 */
public interface DataProcessingService {
    /**
     * 初始化数据
     *
     * @param faceMsgContext 请求参数（顶层剧本）
     * @param <M>            顶层剧本对应的类型
     * @return 填充了剧本数据的接口请求上下文
     * @throws InterfaceException 初始化失败异常
     */
    <M> FaceMsgContext<M> doInitService(FaceMsgContext<M> faceMsgContext) throws InterfaceException;

    /**
     * 执行剧本分配
     *
     * @param faceMsgContext 请求参数（顶层剧本）
     * @param <M>            顶层剧本对应的类型
     * @return 填充了剧本数据的接口请求上下文
     * @throws InterfaceException 剧本分配失败异常
     */
    <M> FaceMsgContext<M> doAssignmentService(FaceMsgContext<M> faceMsgContext) throws InterfaceException;
}

package com.quanovio.plugin.api;

import com.quanovio.plugin.exception.InterfaceException;

/**
 * Returns the final body as the same type M it was given; parsing begins at the trigger named by
 * maxMethod.
 */
public interface InterfaceService {
    /**
     * 入口方法
     *
     * @param msg       接口包体
     * @param maxMethod 触发解析的起始触发器
     * @param <M>       初始化和结束时剧本对应类型
     * @return 接口包体（最终包体）
     * @throws InterfaceException 解析失败抛出特定异常
     */
    <M> M doService(M msg, String maxMethod) throws InterfaceException;
}

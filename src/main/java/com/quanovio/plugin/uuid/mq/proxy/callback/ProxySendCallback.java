package com.quanovio.plugin.uuid.mq.proxy.callback;

import com.quanovio.plugin.uuid.mq.proxy.ProxyExceptionContext;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;

/**
 * 类功能描述：
 * 异步消息发送回调函数
 */
public interface ProxySendCallback {

    /**
     * 发送消息成功时回调
     *
     * @param sendResult 发送成功结果
     */
    void onSuccess(ProxySendResult sendResult);

    /**
     * 发送消息异常时回调
     *
     * @param context 异常上下文
     */
    void onException(ProxyExceptionContext context);
}

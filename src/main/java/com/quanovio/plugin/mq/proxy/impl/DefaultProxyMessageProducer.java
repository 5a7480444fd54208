/*
 * No-op producer for when the plugin is disabled. Every send variant logs a warning, plus the
 * message at debug level, instead of sending anything. The variants that return a result report
 * status SEND_FAIL with the message's own id, so business code keeps running without a broker.
 */
package com.quanovio.plugin.mq.proxy.impl;

import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的生产者，不发送任何消息，只为了让插件禁用时保持正常业务运转
 */
public class DefaultProxyMessageProducer implements ProxyMessageProducer {

    private static final Logger logger = LoggerFactory.getLogger(ProxyMessageRegister.class);

    @Override
    public ProxySendResult send(ProxyMessage message) {
        showDisableTip(message);
        return makeSendFail(message);
    }

    @Override
    public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        showDisableTip(message);
        // The SEND_FAIL result goes to onSuccess, not to an error path, so callback code must
        // check the status to see that nothing was sent; a null sendCallback throws
        // NullPointerException here.
        sendCallback.onSuccess(makeSendFail(message));
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        showDisableTip(message);
    }

    @Override
    public ProxySendResult sendInTransaction(ProxyMessage message,
                                             ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
        // localTransactionExecuter and arg are ignored, so the local transaction is never
        // executed.
        showDisableTip(message);
        return makeSendFail(message);
    }

    private void showDisableTip(ProxyMessage message) {
        LogUtils.warn(logger, "已禁用插件，不发送消息，如果您要启用插件，请修改 [mq.enable] 的值为 [true]");
        LogUtils.debug(logger, "未发送的消息为：", message);
    }

    private ProxySendResult makeSendFail(ProxyMessage message) {
        ProxySendResult result = new ProxySendResult();
        // No new id is generated; the result echoes whatever id the message already carries,
        // possibly null.
        result.setMsgId(message.getMessageId());
        result.setStatus("SEND_FAIL");
        return result;
    }

}

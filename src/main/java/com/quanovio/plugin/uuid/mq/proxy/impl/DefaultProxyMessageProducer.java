/*
 * Acts as a producer that never delivers anything: each send variant logs a warning and the
 * message at debug level, and nothing is handed to a broker. The send variants that produce a
 * result build it with the message's id and status SEND_FAIL. No transaction executer is run, and
 * sendOneway only logs.
 */
package com.quanovio.plugin.uuid.mq.proxy.impl;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxyMessageProducer;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.uuid.mq.proxy.constants.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现
 *
 */
public class DefaultProxyMessageProducer implements ProxyMessageProducer {

    private static final Logger logger = LoggerFactory.getLogger(ProxyMessageRegister.class);

    public ProxySendResult send(ProxyMessage message) {
        showDisableTip(message);
        return makeSendFail(message);
    }

    @Override
	public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        showDisableTip(message);
        // The callback runs synchronously on the caller's thread, through onSuccess, with a
        // SEND_FAIL result; a null callback throws NullPointerException here.
        sendCallback.onSuccess(makeSendFail(message));
	}

    @Override
    public void sendOneway(ProxyMessage message) {
        showDisableTip(message);
    }

	@Override
	public ProxySendResult sendInTransaction(ProxyMessage message,
			ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
        // The local transaction executer and arg are never invoked, so no local transaction work
        // runs.
        showDisableTip(message);
        return makeSendFail(message);
	}

    private void showDisableTip(ProxyMessage message) {
        // Logged at warn level on every call, so each attempted send adds one warning.
        LogUtils.warn(logger, "已禁用插件，不发送消息，如果您要启用插件，请修改 [mq.enable] 的值为 [true]");
        LogUtils.debug(logger, "未发送的消息为：", message);
    }

    private ProxySendResult makeSendFail(ProxyMessage message) {
        ProxySendResult result = new ProxySendResult();
        // Reads the id from the message, so a null message fails here with NullPointerException.
        result.setMsgId(message.getMessageId());
        result.setStatus("SEND_FAIL");
        return result;
    }
}

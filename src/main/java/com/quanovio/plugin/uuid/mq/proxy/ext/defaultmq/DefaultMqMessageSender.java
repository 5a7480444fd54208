/*
 * Serves as the producer when the plugin is turned off: every send variant logs a warning plus the
 * message at debug level and publishes nothing. The synchronous and transactional sends return a
 * result marked SEND_FAIL, and the callback send hands that same failed result to onSuccess. The
 * one-way send returns after logging.
 */
package com.quanovio.plugin.uuid.mq.proxy.ext.defaultmq;

import com.quanovio.plugin.uuid.mq.proxy.ProxyMessage;
import com.quanovio.plugin.uuid.mq.proxy.ProxySendResult;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.uuid.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.uuid.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.uuid.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.uuid.mq.proxy.internal.ProxyMessageConfig;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMqMessageSender.class);


    /**
     * Both arguments are ignored; the sender holds no state.
     */
    public DefaultMqMessageSender(ProxyMessageConfig messageConfig, Map typeTagsMapping) {
    }

    @Override
    public ProxySendResult send(ProxyMessage proxyMessage) {
        showDisableTip(proxyMessage);
        return makeSendFail(proxyMessage);
    }

    @Override public void send(ProxyMessage proxyMessage, ProxySendCallback sendCallback) {
        showDisableTip(proxyMessage);
        // The callback is invoked unconditionally, so a null sendCallback throws
        // NullPointerException. The failed result is reported through onSuccess, not onException.
        sendCallback.onSuccess(makeSendFail(proxyMessage));
    }

    @Override public void sendOneway(ProxyMessage proxyMessage) {
        showDisableTip(proxyMessage);
    }

    @Override
    public ProxySendResult sendInTransaction(ProxyMessage proxyMessage, ProxyLocalTransactionExecuter localTransactionExecuter,
        Object arg) {
        // localTransactionExecuter and arg are never run or read, so no local transaction takes
        // place.
        showDisableTip(proxyMessage);
        return makeSendFail(proxyMessage);
    }

    private void showDisableTip(ProxyMessage message) {
        LogUtils.warn(logger, "已禁用插件，不发送消息，如果您要启用插件，请修改 [mq.enable] 的值为 [true]");
        LogUtils.debug(logger, "未发送的消息为：", message);
    }

    private ProxySendResult makeSendFail(ProxyMessage message) {
        ProxySendResult result = new ProxySendResult();
        // The id comes straight from the message, which this class never assigns, so it can be
        // null here.
        result.setMsgId(message.getMessageId());
        result.setStatus("SEND_FAIL");
        return result;
    }

    @Override public void startup() {
    }

    @Override public void shutdown() {
    }

    @Override public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    }
}

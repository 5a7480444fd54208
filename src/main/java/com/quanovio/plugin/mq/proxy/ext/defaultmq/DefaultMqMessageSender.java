/*
 * Acts as a producer that never publishes. Each send variant logs through showDisableTip, and the
 * variants that report a result build one with status SEND_FAIL carrying the message's own id. No
 * state is held, and startup, shutdown and setApplicationContext do nothing, so calls need no
 * particular order.
 */
package com.quanovio.plugin.mq.proxy.ext.defaultmq;

import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.constants.LogUtils;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Sender used while the plugin is disabled, and on RabbitMQ (consumers only). Every send path logs a warning and
 * returns without reaching any broker. The constructor ignores both arguments.
 */
public class DefaultMqMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(DefaultMqMessageSender.class);


    public DefaultMqMessageSender(ProxyMessageConfig messageConfig, Map typeTagsMapping){
    }

    @Override
    public ProxySendResult send(ProxyMessage message) {
        showDisableTip(message);
        return makeSendFail(message);
    }

    @Override
    public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        // sendCallback is called without a null check, so a null callback throws
        // NullPointerException after the warning is logged.
        showDisableTip(message);
        sendCallback.onSuccess(makeSendFail(message));
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        // A one-way send reports nothing back, so only the warning and the debug log remain.
        showDisableTip(message);
    }

    @Override
    public ProxySendResult sendInTransaction(ProxyMessage message, ProxyLocalTransactionExecuter
            localTransactionExecuter, Object arg) {
        showDisableTip(message);
        return makeSendFail(message);
    }

    /**
     * Runs on every call, so the warning is logged once per attempted send, while the message
     * itself goes only to debug level.
     */
    private void showDisableTip(ProxyMessage message){
        LogUtils.warn(logger, "已禁用插件，不发送消息，如果您要启用插件，请修改 [mq.enable] 的值为 [true]");
        LogUtils.debug(logger, "未发送的消息为：", message);
    }

    /**
     * Takes the id straight from message.getMessageId() without generating one, so the result
     * carries whatever id the caller set.
     */
    private ProxySendResult makeSendFail(ProxyMessage message){
        ProxySendResult proxySendResult = new ProxySendResult();
        proxySendResult.setMsgId(message.getMessageId());
        proxySendResult.setStatus("SEND_FAIL");
        return proxySendResult;
    }

    @Override
    public void startup() {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
    }

}

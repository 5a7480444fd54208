/*
 * Publishes proxy messages as JMS text messages to a queue named by each message's subject, over a
 * connection to the endpoint in the mq.endpoint property. setApplicationContext supplies the
 * license service and environment. startup checks the license and opens the connection and
 * session, and send checks the license again before each message and creates a short-lived sender
 * for it. shutdown closes session and connection. Only the synchronous send publishes; the
 * callback, one-way and transactional variants just log an error.
 */
package com.quanovio.plugin.mq.proxy.ext.tonglkq;

import com.quanovio.license.verify.service.LicenseVerifyService;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.ProxySendResult;
import com.quanovio.plugin.mq.proxy.callback.ProxyLocalTransactionExecuter;
import com.quanovio.plugin.mq.proxy.callback.ProxySendCallback;
import com.quanovio.plugin.mq.proxy.ext.ProxyMessageProducerEx;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageConfig;
import com.quanovio.plugin.mq.proxy.internal.ProxyMessageException;
import com.tongtech.tmqi.QueueConnectionFactory;

import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

public class TongLKQMessageSender implements ProxyMessageProducerEx, ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(TongLKQMessageSender.class);
    private LicenseVerifyService licenseVerifyService;
    private Environment environment;
    private final Map<ProxyMessageType, Set<String>> typeTagsMapping;
    private ProxyMessageConfig messageConfig;
    private final String subject;
    /**
     * Set by startup and shared by every send call; queueSender is replaced and closed on each
     * send.
     */
    QueueConnection queueConnection;
    QueueSession queueSession;
    QueueSender queueSender;

    public TongLKQMessageSender(ProxyMessageConfig messageConfig, Map<ProxyMessageType, Set<String>> typeTagsMapping) {
        log.info("[" + this.getClass().getName() + "] required properties[mq.endpoint]");
        // The configured subject is kept here, but send routes by the subject carried on each
        // message.
        this.subject = messageConfig.getSubject();

        this.messageConfig = messageConfig;

        this.typeTagsMapping = typeTagsMapping;

    }

    @Override
    public void startup() {
        log.debug("开始创建生产者对象bean");
        // The license is checked before any connection is made, so startup fails with
        // ZTBusinessException and opens nothing.
        if (!licenseVerifyService.verify()) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }

        // The value is passed on as read, with no check for a missing endpoint.
        String tlqUrl = environment.getProperty("mq.endpoint");

        try {

            QueueConnectionFactory queueConnectionFactory = new QueueConnectionFactory();

            queueConnectionFactory.setProperty("tmqiAddressList", tlqUrl);

            queueConnection = queueConnectionFactory.createQueueConnection();

            // 创建会话
            queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

            queueConnection.start();

        } catch (Exception jmsEx) {

            // Either field may still be null if the failure came early, hence the null checks
            // before closing.
            if (queueSession != null) {
                try {
                    queueSession.close();
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            }

            if (queueConnection != null) {
                try {
                    queueConnection.close();
                } catch (JMSException e) {
                    e.printStackTrace();
                }
            }
            log.error("Exception occurred :" + jmsEx.toString());
            jmsEx.printStackTrace();
            // Any failure, checked or not, leaves startup as a ProxyMessageException with the
            // cause attached.
            throw new ProxyMessageException("tlq startup error", jmsEx);
        }
    }

    @Override
    public void shutdown() {
        // Session and connection are closed in separate try blocks so a failed session close does
        // not keep the connection open.
        try {
            if (queueSession != null) {
                queueSession.close();
            }
        } catch (JMSException e) {
            e.printStackTrace();
        }
        try {
            if (queueConnection != null) {
                queueConnection.close();
            }

        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized ProxySendResult send(ProxyMessage message) {

        if (!licenseVerifyService.verify()) {
            throw new ZTBusinessException("证书已过期或已损坏，请联系管理员");
        }

        try {

            // If startup did not succeed, queueSession is null; the NullPointerException is caught
            // below and rethrown as ProxyMessageException.
            Message sendMessage = queueSession.createTextMessage(message.getContent());

            if (sendMessage != null) {
                // The queue name comes from the message, so one sender instance can publish to any
                // subject.
                Queue queue = queueSession.createQueue(message.getSubject());
                queueSender = queueSession.createSender(queue);
                try {
                    queueSender.send(sendMessage);
                } finally {
                    // Closing in finally releases the sender even when send throws.
                    queueSender.close();
                }
                return getProxySendResult(true);
            } else {
                return getProxySendResult(false);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Wraps every failure with the message's subject and tag for the log.
            throw new ProxyMessageException("send subject[" + message.getSubject() + "] tag[" + message.getTag() + "] error", e);
        }

    }

    /**
     * Maps the outcome to a status string: true gives SEND_OK, false gives SEND_FAIL.
     */
    private ProxySendResult getProxySendResult(boolean send) {

        ProxySendResult proxySendResult = new ProxySendResult();

        if (send) {

            proxySendResult.setStatus("SEND_OK");
        } else {

            proxySendResult.setStatus("SEND_FAIL");
        }

        return proxySendResult;
    }

    @Override
    public void send(ProxyMessage message, ProxySendCallback sendCallback) {
        log.error("tlq not support");
    }

    @Override
    public void sendOneway(ProxyMessage message) {
        log.error("tlq not support");
    }

    @Override
    public ProxySendResult sendInTransaction(ProxyMessage proxyMessage, ProxyLocalTransactionExecuter localTransactionExecuter, Object arg) {
        log.error("tlq not support");
        // Callers get null instead of a result.
        return null;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.licenseVerifyService = applicationContext.getBean(LicenseVerifyService.class);
        this.environment = applicationContext.getEnvironment();
    }
}

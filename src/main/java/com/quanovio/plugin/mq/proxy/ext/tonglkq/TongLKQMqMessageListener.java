/*
 * Polls a JMS queue receiver in a loop on its own thread and turns each text message into a
 * ProxyMessage with tag "*". It passes that message to every local consumer wrapper, then records
 * the result through MqRecordLog. run keeps calling onMessage until running is cleared, which
 * happens only when a poll raises javax.jms.IllegalStateException.
 */
package com.quanovio.plugin.mq.proxy.ext.tonglkq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessage;
import com.quanovio.plugin.mq.proxy.ProxyMessageConsumer;
import com.quanovio.plugin.mq.proxy.impl.IProxyMessageConsumerWrapper;
import com.quanovio.plugin.mq.proxy.status.ProxyConsumerStatus;

import java.util.Set;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueReceiver;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TongLKQMqMessageListener implements TLQMessageListener, Runnable {
    private static final Logger log = LoggerFactory.getLogger(TongLKQMqMessageListener.class);
    private final Set<IProxyMessageConsumerWrapper> localConsumers;

    private MqRecordLog mqRecordLog;
    private final QueueReceiver queueReceiver;
    private final String subject;
    /**
     * volatile so a change is seen at once by the thread running the loop; only onMessage clears
     * it.
     */
    private volatile boolean running = true;

    public TongLKQMqMessageListener(String subject, Set<IProxyMessageConsumerWrapper> localConsumers,
                                    MqRecordLog mqRecordLog, QueueReceiver queueReceiver) {
        this.mqRecordLog = mqRecordLog;
        this.localConsumers = localConsumers;
        this.queueReceiver = queueReceiver;
        this.subject = subject;
    }


    @Override
    public ProxyConsumerStatus onMessage(QueueReceiver queueReceiver, Set<IProxyMessageConsumerWrapper> localConsumers) {

        // This empty message is what gets recorded if the receive itself fails.
        ProxyMessage proxyMessage = new ProxyMessage();
        try {
            // Waits up to 6000 ms; on timeout it returns null, nothing is recorded, and run polls
            // again.
            Message message = queueReceiver.receive(6000);
            // Messages that are not TextMessage are dropped with no record.
            if (message != null && message instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message;
                proxyMessage = new ProxyMessage(subject, "*", textMessage.getText());


                for (ProxyMessageConsumer proxyMessageConsumer : localConsumers) {
                    proxyMessageConsumer.onMessage(proxyMessage);
                }

                // Status 2 is set only after every consumer returned; an exception from a consumer
                // skips the record and reaches run.
                proxyMessage.setStatus(2);
                mqRecordLog.thread(proxyMessage, mqRecordLog);
            }
        } catch (JMSException e) {
            // Status 3 is recorded for any JMSException, including one raised by getText.
            proxyMessage.setStatus(3);
            mqRecordLog.thread(proxyMessage, mqRecordLog);
            e.printStackTrace();
            if (e instanceof javax.jms.IllegalStateException) {
                // The receiver, session or connection is closed; further polls cannot succeed.
                running = false;
            }
        }

        // The result is always null; run ignores it.
        return null;
    }

    @Override
    public void run() {

        while (running) {
            try {
                onMessage(queueReceiver, localConsumers);
            } catch (Exception e) {

                // Logging and continuing keeps one bad message from ending the loop.
                log.error("Unexpected error in message listener", e);
            }
        }
    }

    @Override
    public String toString() {
        return "TongLKQMqMessageListener";
    }

}

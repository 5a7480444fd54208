/*
 * Opens a JMS queue consumer on the endpoint named by the mq.endpoint property and runs a
 * background thread that polls it for the local consumers. setApplicationContext must run first to
 * supply the record log and environment. register then checks those, validates the message types,
 * and opens connection, session, queue and receiver for the subject. startup hands the receiver
 * and consumer wrappers to a TongLKQMqMessageListener on the cached pool. shutdown stops the pool
 * and closes the JMS resources; the started flag lets only one caller switch it on or off at a
 * time.
 */
package com.quanovio.plugin.mq.proxy.ext.tonglkq;

import com.quanovio.plugin.mq.proxy.MqRecordLog;
import com.quanovio.plugin.mq.proxy.ProxyMessageType;
import com.quanovio.plugin.mq.proxy.config.ApolloConfigVO;
import com.quanovio.plugin.mq.proxy.constants.Strategy;
import com.quanovio.plugin.mq.proxy.impl.ConsumerRegisterInfo;
import com.quanovio.plugin.mq.proxy.impl.MQRegister;
import com.tongtech.tmqi.QueueConnectionFactory;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

public class TongLKQMessageConsumerRegister implements MQRegister, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(TongLKQMessageConsumerRegister.class);

    private MqRecordLog mqRecordLog;
    private Environment environment;
    private QueueConnection queueConnection;
    private QueueSession queueSession;
    private Queue queue;
    private QueueReceiver queueReceiver;
    private String subject;

    /**
     * Switched false to true by startup and back by shutdown, so repeated calls to either are
     * ignored.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private static final String MQ_ENDPOINT_PROPERTY = "mq.endpoint";
    private static final String CONSUMER_THREAD_NAME_PREFIX = "tlq-consumer-";

    private ConsumerRegisterInfo consumerInfo;

    /**
     * Each listener thread gets the tlq-consumer- prefix plus a random UUID, so its thread name is
     * unique.
     */
    private final ExecutorService listenerExecutor = Executors.newCachedThreadPool(r ->
            new Thread(r, CONSUMER_THREAD_NAME_PREFIX + UUID.randomUUID()));


    /**
     * Dependencies must already be set by setApplicationContext. A JMS failure is logged, any
     * partly opened resources are closed, and it is rethrown as IllegalStateException. A missing endpoint raises
     * IllegalStateException, which is not caught here and propagates.
     */
    @Override
    public void register(ConsumerRegisterInfo consumerInfo, ApolloConfigVO apolloConfigVO) {
        // consumerInfo is stored before the checks below, so it stays set even if a check then
        // throws.
        this.consumerInfo = consumerInfo;
        validateDependenciesInitialized();
        // subject must be set before initializeMqConnection, which uses it as the queue name.
        this.subject = consumerInfo.getSubject();
        validateMessageTypes(consumerInfo);
        try {
            this.initializeMqConnection();
            log.info("Registered TLQ consumer for subject: {}", this.subject);
        } catch (JMSException e) {
            log.error("Failed to initialize TLQ connection", e);
            closeMqResources();
            throw new IllegalStateException("Failed to initialize TLQ connection for subject: " + this.subject, e);
        }
    }

    @Override
    public boolean support(String strategy) {
        return strategySupported(strategy);
    }

    public static boolean strategySupported(String strategy) {
        return Strategy.isTongLKQ(strategy);
    }

    @Override
    public void startup() {
        // Only the caller that flips false to true goes on; concurrent or repeated calls return at
        // once.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        try {

            // Needs register to have run: without it consumerInfo is null, the resulting
            // NullPointerException is caught below, and the flag is reset.
            TongLKQMqMessageListener listener = new TongLKQMqMessageListener(subject
                    ,consumerInfo.getConsumerWrappers(),mqRecordLog,queueReceiver);
            listenerExecutor.execute(listener);

            log.info("TLQ consumer started successfully for subject: {}", subject);
        } catch (Exception e) {

            // Resetting the flag lets a later startup try again after a failure.
            started.set(false);
            throw new RuntimeException("TLQ connection initialization failed", e);
        }
    }


    private void initializeMqConnection() throws JMSException {
        String tlqUrl = environment.getProperty(MQ_ENDPOINT_PROPERTY);
        // Both null and an empty string count as missing; this IllegalStateException is not a
        // JMSException, so register lets it propagate.
        if (tlqUrl == null || tlqUrl.isEmpty()) {
            throw new IllegalStateException("MQ endpoint configuration is missing");
        }

        QueueConnectionFactory queueConnectionFactory = new QueueConnectionFactory();
        // The endpoint string is handed unchanged to the factory as its tmqiAddressList property.
        queueConnectionFactory.setProperty("tmqiAddressList", tlqUrl);
        queueConnection = queueConnectionFactory.createQueueConnection();

     // 创建会话
        queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

        // 创建队列
        queue = queueSession.createQueue(subject);

        // 创建接收器
        queueReceiver = queueSession.createReceiver(queue);


        // 启动连接
        queueConnection.start();
    }

    @Override
    public void shutdown() {
        // Runs only after a successful startup; resources opened by register alone are left to
        // other code.
        if (!started.compareAndSet(true, false)) {
            return;
        }
        // The pool is shut down before the JMS resources are closed, giving the listener thread a
        // chance to finish its current poll first.
        shutdownExecutorGracefully();
        closeMqResources();
        log.info("TLQ consumer stopped successfully for subject: {}", subject);
    }


    private void shutdownExecutorGracefully() {
        // shutdown does not interrupt the running listener; its poll can block up to 6000 ms,
        // longer than the 5 second wait, so the warning below can fire.
        listenerExecutor.shutdown();
        try {
            if (!listenerExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                log.warn("TLQ consumer threads did not terminate gracefully");
            }
        } catch (InterruptedException e) {
            log.warn("Interrupted during thread pool shutdown", e);
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closes in reverse order of creation, each in its own try so one failure does not skip the
     * rest; the fields keep their references afterwards.
     */
    private void closeMqResources() {
        if (this.queueReceiver != null) {
            try {
                this.queueReceiver.close();
            } catch (Exception e) {
                log.error("Error closing: {}", e.getMessage());
            }
        }
        if (this.queueSession != null) {
            try {
                this.queueSession.close();
            } catch (Exception e) {
                log.error("Error closing: {}", e.getMessage());
            }
        }
        if (this.queueConnection != null) {
            try {
                this.queueConnection.close();
            } catch (Exception e) {
                log.error("Error closing: {}", e.getMessage());
            }
        }

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

        // getBean fails if no MqRecordLog bean exists, so the context must define one.
        this.mqRecordLog = applicationContext.getBean(MqRecordLog.class);
        this.environment = applicationContext.getEnvironment();
    }


    private void validateDependenciesInitialized() {
        if (this.mqRecordLog == null || this.environment == null) {
            throw new IllegalStateException("Dependencies not initialized through ApplicationContext");
        }
    }


    private void validateMessageTypes(ConsumerRegisterInfo consumerInfo) {
        // Throws on the first unsupported type; an empty set of message types passes.
        for (ProxyMessageType messageType : consumerInfo.getMessageTypes()) {
            if (!supportConcurrently(messageType)) {
                throw new UnsupportedOperationException("Unsupported messageType[" + messageType + "] for subject["
                        + consumerInfo.getSubject() + "]");
            }
        }
    }

    private boolean supportConcurrently(ProxyMessageType messageType) {
        // Four message types are accepted; any other one makes register fail before any connection
        // is opened.
        return messageType == ProxyMessageType.ASYNCHRONOUS ||
                messageType == ProxyMessageType.SYNCHRONIZATION||
                messageType == ProxyMessageType.ONEWAY ||
                messageType == ProxyMessageType.TRANSACTION;

    }



}

package com.tongtech.tmqi;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
 * Stand-in for the TongLINK/Q JMS client's connection factory (not served by any registry): only what the TongLINK/Q
 * sender and consumer register call. No TongLINK/Q server can be reached here, so a connection is refused.
 */
public class QueueConnectionFactory {

    private final java.util.Properties properties = new java.util.Properties();

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public QueueConnection createQueueConnection() throws JMSException {
        throw new JMSException("TongLINK/Q is not available at " + properties.getProperty("tmqiAddressList"));
    }
}

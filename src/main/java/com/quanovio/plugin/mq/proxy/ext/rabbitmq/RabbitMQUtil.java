/*
 * Keeps one RabbitMQ connection shared by the whole process. Each caller gets a new channel on it,
 * and the connection is rebuilt whenever it is missing or closed.
 */
package com.quanovio.plugin.mq.proxy.ext.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * Channels on one connection to the RabbitMQ server of mq.rabbitmq.host/port/username/password/virtualHost.
 */
public final class RabbitMQUtil {

    /**
     * This field is read and replaced only inside the synchronized method, so two callers cannot
     * build two connections at once.
     */
    private static Connection connection;

    private RabbitMQUtil() {
    }

    public static synchronized Channel getChannelInstance(String desc, Properties props) throws Exception {
        // The properties are read only when a connection is built. Later calls with different
        // props reuse the open connection and ignore them.
        if (connection == null || !connection.isOpen()) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(props.getProperty("mq.rabbitmq.host", "127.0.0.1"));
            // A missing key defaults to a local broker on port 5672 with the guest account. A
            // non-numeric port throws NumberFormatException and leaves the connection field
            // unchanged.
            factory.setPort(Integer.parseInt(props.getProperty("mq.rabbitmq.port", "5672")));
            factory.setUsername(props.getProperty("mq.rabbitmq.username", "guest"));
            factory.setPassword(props.getProperty("mq.rabbitmq.password", "guest"));
            factory.setVirtualHost(props.getProperty("mq.rabbitmq.virtualHost", "/"));
            connection = factory.newConnection("mq-proxy");
        }
        Channel channel = connection.createChannel();
        LoggerFactory.getLogger(RabbitMQUtil.class).info("rabbitmq channel [{}] for {}", channel.getChannelNumber(), desc);
        return channel;
    }
}

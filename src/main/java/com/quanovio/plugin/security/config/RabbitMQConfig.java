/*
 * Sets up the durable queue, the topic exchange and the binding that RabbitMQSender publishes
 * through. The three names are public constants, so the sender and this setup use the same
 * exchange and routing key.
 */
package com.quanovio.plugin.security.config;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RabbitMQConfig {

    public static final String QUEUE_NAME = "logQueue";
    public static final String EXCHANGE_NAME = "logExchange";
    public static final String ROUTING_KEY = "logRouting";

    @Bean
    public Queue queue() {
        // The second argument makes the queue durable, so it survives a broker restart.
        return new Queue(QUEUE_NAME, true);
    }

    @Bean
    public TopicExchange exchange() {
        return new TopicExchange(EXCHANGE_NAME);
    }

    @Bean
    public Binding binding(Queue queue, TopicExchange exchange) {
        // The routing key contains no topic wildcards, so only messages published with exactly
        // this key reach the queue.
        return BindingBuilder.bind(queue).to(exchange).with(ROUTING_KEY);
    }
}

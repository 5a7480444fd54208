package com.quanovio.abilitycommon.config;

import com.quanovio.abilitycommon.config.redis.PubSubRedisBaseClient;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the gateway library's beans: the RestTemplate the plugins call the admin side with,
 * and the push subscription (every PubSubRedisBaseClient bean listens on the push channel).
 */
@Configuration
public class GatewayConfig {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public RedisMessageListenerContainer pushListenerContainer(RedisConnectionFactory connectionFactory, ObjectProvider<PubSubRedisBaseClient> clients) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        clients.orderedStream().forEach(client -> container.addMessageListener(client, new ChannelTopic(PubSubRedisBaseClient.CHANNEL)));
        return container;
    }
}

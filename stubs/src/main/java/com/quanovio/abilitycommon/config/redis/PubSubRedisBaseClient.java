package com.quanovio.abilitycommon.config.redis;

import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;

/**
 * Stand-in for the gateway library's push listener base: a plugin's subclass bean handles each
 * push notice the admin side publishes on {@link #CHANNEL} (the data itself waits in Redis under
 * the node's key "atp-push-&lt;ip&gt;:&lt;port&gt;-&lt;clusterId&gt;").
 */
public class PubSubRedisBaseClient implements MessageListener {

    public static final String CHANNEL = "atp-push";

    @Override
    public void onMessage(Message message, byte[] pattern) {
        redisCoreNodeDeal(message);
    }

    public void redisCoreNodeDeal(Message message) {
    }
}

package com.quanovio.portalcommon.config.redis;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the portal library's Redis publish client (injected and passed on by the token
 * refresh logic, no member called).
 */
@Component("portalPubSubRedisBaseClient")
public class PubSubRedisBaseClient {
}

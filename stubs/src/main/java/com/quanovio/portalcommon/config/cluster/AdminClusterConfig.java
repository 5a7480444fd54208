package com.quanovio.portalcommon.config.cluster;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the portal library's cluster configuration bean (injected by the token refresh
 * tasks, no member called).
 */
@Component
public class AdminClusterConfig {
}

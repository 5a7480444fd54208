package com.quanovio.abilitycommon.config.zookeeper;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the gateway library's node settings under its other package name; the one bean of
 * both names (see {@link com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig}).
 */
@Component("nodeInfoConfig")
public class NodeInfoConfig extends com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig {
}

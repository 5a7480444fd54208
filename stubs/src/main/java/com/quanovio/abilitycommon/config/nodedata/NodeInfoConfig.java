package com.quanovio.abilitycommon.config.nodedata;

import org.springframework.beans.factory.annotation.Value;

/**
 * Stand-in for the gateway library's node settings (this gateway node's address, cluster and
 * hirer), from the gateway.node.* settings. The bean is its subclass
 * {@link com.quanovio.abilitycommon.config.zookeeper.NodeInfoConfig}, the same settings under the
 * library's other package name, so either import finds the one bean "nodeInfoConfig".
 */
public class NodeInfoConfig {

    @Value("${gateway.node.ip}")
    private String nodeIp;

    @Value("${gateway.node.port}")
    private String port;

    @Value("${gateway.node.cluster-id}")
    private Long clusterId;

    @Value("${gateway.node.hire-id}")
    private Long hireId;

    public String getNodeIp() {
        return nodeIp;
    }

    public String getPort() {
        return port;
    }

    public Long getClusterId() {
        return clusterId;
    }

    public Long getHireId() {
        return hireId;
    }
}

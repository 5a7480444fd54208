/*
 * Builds an Elasticsearch transport client as a Spring bean from two properties: a cluster name
 * and a comma-separated node list. The node list is split into host and port pairs, and each pair
 * is resolved and added to the client as a transport address. Spring calls close on the client
 * when the context shuts down.
 */
package com.quanovio.plugin.es.config;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.transport.client.PreBuiltTransportClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

@Configuration
public class PluginEsConfig {

    private final Logger logger = LogManager.getLogger(PluginEsConfig.class);

    /**
     * Both properties default to empty, so a missing property reaches the emptiness check below
     * instead of stopping startup.
     */
    @Value("${es.cluster.name:}")
    private String clusterName;
    @Value("${es.cluster.nodes:}")
    private String clusterNodes;

    @Bean(destroyMethod = "close")
    public TransportClient pluginEsClient() {
        // If either value is empty, no client is built and the method returns null.
        if (StringUtils.isEmpty(clusterName) || StringUtils.isEmpty(clusterNodes)) {
            logger.error("plugin-es: config error.");
            return null;
        }
        Settings settings = Settings.builder()
                .put("cluster.name", clusterName)
                .build();

        PreBuiltTransportClient client = new PreBuiltTransportClient(settings);
        List<AddressPairs> addressPairs = parseClusterNodes(clusterNodes);
        for (AddressPairs p: addressPairs) {
            // A host that cannot be resolved is logged and skipped, so the client may hold fewer
            // addresses than were listed, or none.
            try {
                client.addTransportAddress(new TransportAddress(
                        InetAddress.getByName(p.host), p.port));
            } catch (UnknownHostException e) {
                logger.error(e.getMessage(), e);
            }
        }
        logger.info("plugin-es: successful");
        return client;
    }

    // Parses a comma-separated list of "host:port" entries.
    private List<AddressPairs> parseClusterNodes(String nodes) {
        // For example, "a:9300,b:9301" gives (a, 9300) and (b, 9301). Entries are not trimmed, so
        // an entry without a colon, or with a non-numeric or space-padded port, throws.
        return Arrays.stream(nodes.split(",")).map(e -> {
            String[] pair = e.split(":");
            return new AddressPairs(pair[0], Integer.valueOf(pair[1]));
        }).collect(Collectors.toList());
    }

    /**
     * Holds one parsed node, whose fields the enclosing class reads directly.
     */
    class AddressPairs {
        private String host;
        private Integer port;

        public AddressPairs(String host, Integer port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return "AddressPairs{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    '}';
        }
    }

}

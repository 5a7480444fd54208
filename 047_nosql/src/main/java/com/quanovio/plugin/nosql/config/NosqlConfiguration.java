package com.quanovio.plugin.nosql.config;

import com.quanovio.plugin.nosql.es.EsManagerImpl;
import com.quanovio.plugin.nosql.impl.NosqlClientImpl;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Joins the NoSQL API to Elasticsearch: the RestHighLevelClient is the program's
 * ({@code spring.elasticsearch.uris}), which connects on first use.
 */
@Configuration
public class NosqlConfiguration {

    @Bean
    public EsManagerImpl esManager(RestHighLevelClient client) {
        EsManagerImpl esManager = new EsManagerImpl();
        esManager.setClient(client);
        return esManager;
    }

    @Bean
    public NosqlClientImpl nosqlClient(EsManagerImpl esManager) {
        NosqlClientImpl nosqlClient = new NosqlClientImpl();
        nosqlClient.setNosqlManager(esManager);
        return nosqlClient;
    }
}

package com.quanovio.plugin.nosql.config;

import com.quanovio.plugin.nosql.es.EsManagerImpl;
import com.quanovio.plugin.nosql.impl.NosqlClientImpl;

import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Joins the NoSQL API to Elasticsearch through a client of its own, built from the
 * {@code spring.elasticsearch.*} settings; it connects on first use. The client is no candidate
 * for injection by type, so it stands beside the message spool's log client.
 */
@Configuration
public class NosqlConfiguration {

    @Bean(autowireCandidate = false)
    public RestHighLevelClient nosqlRestHighLevelClient(RestClientBuilder elasticsearchRestClientBuilder) {
        return new RestHighLevelClient(elasticsearchRestClientBuilder);
    }

    @Bean
    public EsManagerImpl esManager(RestClientBuilder elasticsearchRestClientBuilder) {
        EsManagerImpl esManager = new EsManagerImpl();
        esManager.setClient(nosqlRestHighLevelClient(elasticsearchRestClientBuilder));
        return esManager;
    }

    @Bean
    public NosqlClientImpl nosqlClient(EsManagerImpl esManager) {
        NosqlClientImpl nosqlClient = new NosqlClientImpl();
        nosqlClient.setNosqlManager(esManager);
        return nosqlClient;
    }
}

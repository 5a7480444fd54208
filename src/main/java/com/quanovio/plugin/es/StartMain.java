/*
 * Boots a Spring context from both configuration classes, takes the transport client bean, runs
 * one bool query on commodity_code against an index and prints each hit's sku_id.
 */
package com.quanovio.plugin.es;

import com.quanovio.plugin.es.config.PluginEsConfig;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class StartMain {

    public static void main(String[] args) {

        AnnotationConfigApplicationContext aac=new AnnotationConfigApplicationContext(SerConfig.class, PluginEsConfig.class);
        // The cast throws ClassCastException if the pluginEsClient bean is not a TransportClient.
        TransportClient transportClient = (TransportClient) aac.getBean("pluginEsClient");

//        搜索条件 should:或查询；must:与查询
        BoolQueryBuilder queryBuilder=QueryBuilders.boolQuery()
                .should(QueryBuilders.termQuery("commodity_code","10119827"))
                .must(QueryBuilders.termQuery("commodity_code",10119827));
        System.out.println("queryBuilder:"+queryBuilder);

        // Because a must clause is present, the should clause only affects scoring; get() blocks
        // until the response arrives.
        SearchResponse searchResponse = transportClient
                .prepareSearch("uccaut")
                .setQuery(queryBuilder)
                .get();
        for (SearchHit hit : searchResponse.getHits()) {
            System.out.println(hit.getSourceAsMap().get("sku_id"));
            System.out.println("----");
        }

        System.out.println("group_by_supplier_id");
        // Closing the context runs bean shutdown callbacks.
        aac.close();


    }
}

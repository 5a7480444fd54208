/*
 * Builds the Elasticsearch high-level REST client bean from properties, each with a default when
 * absent. client() cleans the host list of brackets and quotes and splits it on commas into
 * HttpHost entries. It then adds a listener that logs failed nodes, basic credentials when
 * isEncrypted is "1", a cap on total pooled connections, and connect, socket and
 * connection-request timeouts. The credential and pool settings are read inside builder callbacks
 * from the instance fields. COMMON_OPTIONS is a shared request-options instance built from the
 * defaults.
 */
package com.quanovio.plugin.spool.grab.config;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;

import org.elasticsearch.client.Node;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * 日志平台-配置es存储
 */
@SuppressWarnings("SpellCheckingInspection")
@Configuration
@Data
public class SpoolLogElasticSearchConfig {

    private static final Logger log = LoggerFactory.getLogger(SpoolLogElasticSearchConfig.class);
    /**
     * Empty default: with no hosts configured, client() returns null instead of building a client.
     */
    @Value("${spool.log.grab.out.es.hosts:}")
    private String addresses;
    @Value("${spool.log.grab.out.es.username:}")
    private String username;
    @Value("${spool.log.grab.out.es.password:}")
    private String password;
    @Value("${spool.log.grab.out.es.index:}")
    private String esIndex;

    @Value("${spool.log.grab.delete.es.index:spool-delsupmsg}")
    private String deleteIndex;

    /**
     * 日志es存储-加密
     */
    @Value("${log.platform.es.encrypted:1}")
    private String isEncrypted;
    /**
     * 日志es存储-最大连接数
     */
    @Value("${log.platform.es.max.connect.numb:600}")
    private int maxConnectNumb;
    /**
     * es-连接时长
     */
    @Value("${log.platform.es.connect.timeout:30000}")
    private int connectTimeout;
    /**
     * es-SOCKET连接时长
     */
    @Value("${log.platform.es.socket.timeout:30000}")
    private int socketTimeout;
    /**
     * es-客户端连接时长
     */
    @Value("${log.platform.es.request.connect.timeout:6000}")
    private int requestConnectTimeout;

    /**
     * Built once in the static block from RequestOptions.DEFAULT with nothing changed, so it
     * behaves like the default options.
     */
    public static final RequestOptions COMMON_OPTIONS;
    /**
     * Compared with isEncrypted; only the exact string "1", which is also the property default,
     * turns on basic authentication.
     */
    private static final String IS_ENCRYPTED = "1";

    static {
        RequestOptions.Builder builder = RequestOptions.DEFAULT.toBuilder();
        COMMON_OPTIONS = builder.build();
    }

    @Bean
    public RestHighLevelClient client() {
        // StringUtils.isEmpty is true for both null and "", so an unset hosts property ends here.
        if (StringUtils.isEmpty(addresses)) {
            return null;
        }
        // Accepts either a plain list such as host1:9200,host2:9200 or a JSON-style array such as
        // ["host1:9200","host2:9200"]; removing [, ] and double quotes reduces both to the same
        // comma-separated form. The field itself is overwritten with the stripped value.
        addresses = addresses.replace("[", "").replace("]", "").replace("\"", "");
        // Spaces around commas are not trimmed, so each entry must be a bare host string.
        List<String> nodeList = new ArrayList<>(Arrays.asList(addresses.split(",")));
        log.info("es.config.addresses：{}", JSON.toJSONString(nodeList));

        // HttpHost.create parses each entry, taking scheme and port from it when present; an entry
        // it cannot parse throws, and the bean is not created.
        HttpHost[] httpHosts = nodeList.stream().map(HttpHost::create).toArray(HttpHost[]::new);
        RestClientBuilder restClientBuilder = RestClient.builder(httpHosts);
        //elasticSearch 节点故障监听器
        restClientBuilder.setFailureListener(new RestClient.FailureListener() {
            @Override
            public void onFailure(Node node) {
                // Runs the default listener behaviour first, then logs the failed node's host name
                // at error level.
                super.onFailure(node);
                log.error(node.getHost().getHostName() + "===节点失败了");
            }
        });

        // The property described as a max connection count sets the total connection pool size here,
        // 600 by default.
        restClientBuilder.setHttpClientConfigCallback(httpAsyncClientBuilder -> {
            //设置httpHost连接服务的认证信息
            if (IS_ENCRYPTED.equals(this.isEncrypted)) {
                // AuthScope.ANY sends the same username and password to every node in the list.
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(this.username, this.password));
                //设置连接的权限信息
                httpAsyncClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            }
            //添加ES 最大连接数设置
            httpAsyncClientBuilder.setMaxConnTotal(this.maxConnectNumb);
            return httpAsyncClientBuilder;
        });

        //添加连接超时和 SOCKET超时配置
        restClientBuilder.setRequestConfigCallback(requestConfigBuilder -> requestConfigBuilder
                .setConnectTimeout(this.connectTimeout)
                .setSocketTimeout(this.socketTimeout)
                .setConnectionRequestTimeout(this.requestConnectTimeout));
        //创建RestHighLeverClient高级客户端
        return new RestHighLevelClient(restClientBuilder);
    }

}

/*
 * Holds the four settings a FastDFS client needs and turns them into a Properties object whose
 * keys carry the "fastdfs." prefix. check() confirms that all four are present, which
 * getProperties() depends on because it cannot accept a missing value.
 */
package com.quanovio.plugin.file.fastdfs;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class FastdfsConfig {

    /**
     * 反防盗链密钥
     */
    private String httpAntiStealToken;

    /**
     * httpSecretKey
     */
    private String httpSecretKey;

    /**
     * httpTrackerHttpPort
     */
    private Integer httpTrackerHttpPort;

    /**
     * tracker服务器地址：多个值使用半角逗号（,）分隔
     */
    private String trackerServers;

    public FastdfsConfig() {
    }

    /**
     * Stores the values unchecked; completeness is tested only by check().
     */
    public FastdfsConfig(String httpAntiStealToken, String httpSecretKey, Integer httpTrackerHttpPort, String trackerServers) {
        this.httpAntiStealToken = httpAntiStealToken;
        this.httpSecretKey = httpSecretKey;
        this.httpTrackerHttpPort = httpTrackerHttpPort;
        this.trackerServers = trackerServers;
    }

    /**
     * Properties extends Hashtable, so setProperty with a null value throws NullPointerException,
     * as does toString on a null port; call only after check() returns true. A port of 8080 is
     * stored as the string "8080".
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("fastdfs.http_anti_steal_token", httpAntiStealToken);
        properties.setProperty("fastdfs.http_secret_key", httpSecretKey);
        properties.setProperty("fastdfs.http_tracker_http_port", httpTrackerHttpPort.toString());
        properties.setProperty("fastdfs.tracker_servers", trackerServers);

        return properties;
    }


    /**
     * True only when the token, secret key and tracker list are each non-blank (not null, empty or
     * whitespace) and the port is set; a port of 0 still passes.
     */
    public boolean check() {
        return (StringUtils.isNotBlank(httpAntiStealToken) &&
                StringUtils.isNotBlank(httpSecretKey) &&
                httpTrackerHttpPort != null &&
                StringUtils.isNotBlank(trackerServers));
    }

    @Override
    public String toString() {
        return "FastdfsConfig{" +
                ", httpAntiStealToken='" + httpAntiStealToken + '\'' +
                ", httpSecretKey='" + httpSecretKey + '\'' +
                ", httpTrackerHttpPort='" + httpTrackerHttpPort + '\'' +
                ", trackerServers='" + trackerServers + '\'' +
                '}';
    }

    public String getHttpAntiStealToken() {
        return httpAntiStealToken;
    }

    public void setHttpAntiStealToken(String httpAntiStealToken) {
        this.httpAntiStealToken = httpAntiStealToken;
    }

    public String getHttpSecretKey() {
        return httpSecretKey;
    }

    public void setHttpSecretKey(String httpSecretKey) {
        this.httpSecretKey = httpSecretKey;
    }

    public Integer getHttpTrackerHttpPort() {
        return httpTrackerHttpPort;
    }

    public void setHttpTrackerHttpPort(Integer httpTrackerHttpPort) {
        this.httpTrackerHttpPort = httpTrackerHttpPort;
    }

    public String getTrackerServers() {
        return trackerServers;
    }

    public void setTrackerServers(String trackerServers) {
        this.trackerServers = trackerServers;
    }
}

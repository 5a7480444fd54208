/*
 * Holds the four FastDFS client settings, filled either by the four-argument constructor or by the
 * no-argument constructor and setters. check() tells whether every setting is present, and
 * getProperties() turns them into the fastdfs.* keys of a java.util.Properties.
 */
package com.quanovio.plugin.uuid.file.fastdfs;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础配置对象
 */
public class FastdfsConfig {
    private String httpAntiStealToken;// 是否启用防盗链
    private String httpSecretKey;// 密钥
    private Integer httpTrackerHttpPort;// tracker_server的端口
    private String trackerServers;// Tracker服务地址

    /**
     * Leaves every field null, so check() returns false until all four are set.
     */
    public FastdfsConfig() {
    }

    public FastdfsConfig(String httpAntiStealToken, String httpSecretKey, Integer httpTrackerHttpPort, String trackerServers) {
        this.httpAntiStealToken = httpAntiStealToken;
        this.httpSecretKey = httpSecretKey;
        this.httpTrackerHttpPort = httpTrackerHttpPort;
        this.trackerServers = trackerServers;
    }

    /**
     * Run check() first: Properties rejects null values with NullPointerException and a null port
     * fails on toString(), so a half-filled config throws here. Blank strings pass through
     * unchanged.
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
     * True only when all four are set and the three strings are not blank (null, empty or
     * whitespace); the port is only checked for null, so 0 or a negative value passes.
     */
    public boolean check() {
        return StringUtils.isNotBlank(httpAntiStealToken) &&
                StringUtils.isNotBlank(httpSecretKey) &&
                httpTrackerHttpPort != null &&
                StringUtils.isNotBlank(trackerServers);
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

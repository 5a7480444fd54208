/*
 * Holds the OSS endpoint, access key pair and bucket, with Lombok-generated getters and setters.
 */
package com.quanovio.plugin.file.oss;

import lombok.Data;

/**
 * OSS settings ({@code plugin.file.oss.*}).
 */
@Data
public class OssConfig {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
}

/*
 * Holds the endpoint, access key pair and bucket a MinIO client needs, with Lombok accessors.
 */
package com.quanovio.plugin.file.minio;

import lombok.Data;

/**
 * MinIO settings ({@code plugin.file.minio.*}).
 */
@Data
public class MinioConfig {
    private String endPoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;
}

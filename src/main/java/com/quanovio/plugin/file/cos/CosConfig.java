package com.quanovio.plugin.file.cos;

import lombok.Data;

/**
 * COS settings ({@code plugin.file.cos.*}); endPoint is the HTTP root that downloads read from,
 * uploadEndPoint (host:port, optional) a COS-compatible server that uploads go to over http
 * instead of the region's public one.
 */
@Data
public class CosConfig {
    private String accessKeyId;
    private String accessKeySecret;
    private String region;
    private String bucketName;
    private String endPoint;
    private String uploadEndPoint;
}

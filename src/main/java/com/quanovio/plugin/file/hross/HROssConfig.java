package com.quanovio.plugin.file.hross;

import lombok.Data;

/**
 * HCP settings ({@code plugin.file.hcp.*}); bucketName is the namespace.
 */
@Data
public class HROssConfig {
    private String endpoint;
    private String bucketName;
    private String accessKeyId;
    private String accessKeySecret;
}

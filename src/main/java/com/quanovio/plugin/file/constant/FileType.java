package com.quanovio.plugin.file.constant;

/**
 * The file storage backends; {@code plugin.file.type} names one of them.
 */
public enum FileType {
    FTP, OSS, OBS, MINIO, COS, FASTDFS, HR_OSS
}

/*
 * Collects names for FTP, path and OSS settings; apart from FILE_TEMP_PATH and the two center
 * tags, each constant's value is its own name, so it serves as a lookup key rather than holding
 * the setting itself.
 */
package com.quanovio.plugin.uuid.file.constant;

import java.io.File;

/**
 * @Classname TempFileConstant
 */
public class TempFileConstant {
    //FTP
    public static final String FILE_HOST = "FILE_HOST";
    public static final String FILE_USER = "FILE_USER";
    public static final String FILE_PWD = "FILE_PWD";
    public static final String FILE_PORT = "FILE_PORT";
    public static final String TIME_OUT = "TIME_OUT";
    //路径
    public final static String FILE_TEMP_PATH = File.separator + "temp" + File.separator;
    /**
     * Unlike FILE_TEMP_PATH above, whose value starts and ends with the platform separator (for
     * example /temp/ on Unix) so a name can be appended directly, this is only a key name.
     */
    public final static String FILE_UPLOAD_PATH = "FILE_UPLOAD_PATH";
    //ESB侧FTP上传文件的存放地
    public final static String ESB_FTP_UPLOAD = "ESB_FTP_UPLOAD";
    //ESB侧FTP下载文件的存放地
    public final static String ESB_FTP_DOWLOAD = "ESB_FTP_DOWLOAD";

    /** oss相关*/
    //oss的accessKeyId和accessKeySecret
    public static final String OSS_ACCESSKEY ="OSS_ACCESSKEY";
    public static final String OSS_ACCESSKEY_SECRET = "OSS_ACCESSKEY_SECRET";
    //oss bucket 所在域名
    public static final String OSS_ENDPOINT = "OSS_ENDPOINT";
    //oss bucket 所在域名(内网使用)
    public static final String OSS_NATIVE = "OSS_NATIVE";
    //oss bucket 实例名
    public static final String OSS_BUCKETNAME = "OSS_BUCKETNAME";
    //oss文件存放路径（bucket下）
    public static final String OSS_FILE_NUM_PATH = "OSS_FILE_NUM_PATH_";//待号文件+环境
    /**
     * Like OSS_FILE_NUM_PATH, the value ends in an underscore, so the key is incomplete until a
     * suffix is appended.
     */
    public static final String OSS_FILE_CARD_PATH = "OSS_FILE_CARD_PATH_";//办结证文件+环境
    //数据库保存的file路径，request需要加前缀路径拼接
    public static final String OSS_ACCESS_URL = "OSS_ACCESS_URL";
    //oss基础路径
    public final static String OSS_BASE_PATH = "OSS_BASE_PATH";

    //两个中心文件path tag , 用于获取统一环境下不同的path
    public static final String NUM_CENTER = "num";
    public static final String CARD_CENTER = "card";
}

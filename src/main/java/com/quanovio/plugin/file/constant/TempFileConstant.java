/*
 * Holds shared names for file-server and object-storage settings, plus one real path. Most
 * constants have a value equal to their own name, so they act as lookup keys rather than as the
 * settings themselves. FILE_TEMP_PATH is the exception: it is built from the platform separator.
 */
package com.quanovio.plugin.file.constant;

import java.io.File;

/**
 * 临时文件
 */
public class TempFileConstant {

    /** 文件服务器地址*/
    public static final String FILE_HOST = "FILE_HOST";
    /** 文件服务器管理员用户名*/
    public static final String FILE_USER = "FILE_USER";
    /** 文件服务器管理员密码*/
    public static final String FILE_PWD = "FILE_PWD";
    /** 文件服务器端口*/
    public static final String FILE_PORT = "FILE_PORT";
    /** 文件操作超时时间*/
    public static final String TIME_OUT = "TIME_OUT";

    /** 文件临时存放地址*/
    public static final String FILE_TEMP_PATH = File.separator + "temp" + File.separator;

    /** 文件主动上传地址*/
    public static final String FILE_UPLOAD_PATH = "FILE_UPLOAD_PATH";
    /** 文件主动下载目录*/
    public static final String ESB_FTP_DOWLOAD = "ESB_FTP_DOWLOAD";
    /**
     * Value equals the constant name, as with the other setting keys here.
     */
    public static final String ESB_FTP_UPLOAD = "ESB_FTP_UPLOAD";

    /**
     * Key names only; the access key and secret values are not held in this class.
     */
    public static final String OSS_ACCESSKEY = "OSS_ACCESSKEY";
    public static final String OSS_ACCESSKEY_SECRET = "OSS_ACCESSKEY_SECRET";
    /**
     * 对象存储服务线上地址
     */
    public static final String OSS_ENDPOINT = "OSS_ENDPOINT";
    /**
     * 对象存储服务外网地址
     */
    public static final String OSS_NATIVE = "OSS_NATIVE";
    /**
     * The two path keys below end with an underscore, so they read as prefixes to be completed
     * rather than whole keys.
     */
    public static final String OSS_BUCKETNAME = "OSS_BUCKETNAME";
    /**
     * 存储的文件夹根路径
     */
    public static final String OSS_FILE_NUM_PATH = "OSS_FILE_NUM_PATH_";
    /**
     * 证书类型
     */
    public static final String OSS_FILE_CARD_PATH = "OSS_FILE_CARD_PATH_";
    /**
     * OSS提供的访问URL
     */
    public static final String OSS_ACCESS_URL = "OSS_ACCESS_URL";
    /**
     * OSS存储的静态文件与存储的路径前缀
     */
    public static final String OSS_BASE_PATH = "OSS_BASE_PATH";

    /**
     * 证书的中心名称,此处是OSS路径的一部分
     */
    public static final String NUM_CENTER = "num";
    /**
     * NUM_CENTER and CARD_CENTER are literal path segments, not key names.
     */
    public static final String CARD_CENTER = "card";




}

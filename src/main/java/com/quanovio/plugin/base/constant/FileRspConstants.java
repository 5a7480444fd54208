/*
 * Response codes for file handling, such as empty parameters, Excel parsing or storage failures,
 * IP checks, FTP client and I/O errors. Extending BaseRspConstants lets callers reach the base
 * codes and these file codes through one class.
 */
package com.quanovio.plugin.base.constant;

/**
 * Each code is "F" followed by a three-digit number from 001 to 008, with no value repeated in
 * this class.
 */
public class FileRspConstants extends BaseRspConstants {



    /**
     * 参数为空
     */
    public static final String RSP_CODE_NULL_PARAM = "F001";

    /**
     * 无查询结果
     */
    public static final String RSP_CODE_NO_QUERY_RESULT    = "F002";

    /**
     * excel文件解析失败
     */
    public static final String RSP_CODE_EXCEL_PARSE_FAIL    = "F003";

    /**
     * excel必须有标题
     */
    public static final String RSP_CODE_EXCEL_MUST_TITLE    = "F004";

    /**
     * excel文件入库失败
     */
    public static final String RSP_CODE_ADD_DB_FAILURE    = "F005";



    /*************************************************************************
     * IP地址校验异常
     */
    public static final String IP_ADDRESS_CODE_UNLEGAL    = "F006";

    /**
     * FTPClient服务错误
     */
    public static final String RSP_CODE_FTP_ERROR = "F007";

    /**
     * java.io异常
     */
    public static final String RSP_CODE_IO_ERROR = "F008";




}

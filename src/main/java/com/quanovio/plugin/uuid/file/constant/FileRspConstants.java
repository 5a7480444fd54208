/*
 * Adds file-operation error codes to the inherited base response codes; each is "F" plus a
 * three-digit sequence number, F001 through F008, so the next free code is F009.
 */
package com.quanovio.plugin.uuid.file.constant;

import com.quanovio.plugin.uuid.base.constant.BaseRspConstants;

/**
 * @Classname FileRspConstants
 * @Description 响应消息码
 */
public class FileRspConstants extends BaseRspConstants {

    /*
     * 以下为文件操作相关的错误码定义
     */
    public static final String RSP_CODE_NULL_PARAM = "F001";
    public static final String RSP_CODE_NO_QUERY_RESULT = "F002";
    //excel不能解析
    public static final  String RSP_CODE_EXCEL_PARSE_FAIL="F003";
    //excel必须有数据示例
    public static final  String RSP_CODE_EXCEL_MUST_TITLE="F004";
    //增加至数据库失败
    public static final  String RSP_CODE_ADD_DB_FAILURE="F005";
    //ip地址非法
    public static final String IP_ADDRESS_CODE_UNLEGAL="F006";

    public static final String RSP_CODE_FTP_ERROR="F007";

    public static final String RSP_CODE_IO_ERROR="F008";
}

/*
 * Response codes for file-handling failures, each a string starting with "F", extending the shared
 * base set of codes; the trailing comments give each code's message.
 */
package com.quanovio.plugin.file.constant;

import com.quanovio.plugin.base.constant.BaseRspConstants;

/**
 *响应码常量
 */
public class FileRspConstants extends BaseRspConstants {


    /**
     * 业务处理
     */
    public static final String RSP_CODE_NULL_PARAM = "F001";//"查询参数为空"
    /**
     * Codes run F001 to F008 with no gaps, so a new code should take the next free number to stay
     * distinct.
     */
    public static final String RSP_CODE_NO_QUERY_RESULT = "F002";//"相关联数据查询无数据"
    public static final String RSP_CODE_EXCEL_PARSE_FAIL = "F003";//"excel解析错误"
    public static final String RSP_CODE_EXCEL_MUST_TITLE = "F004";//"excel文档必须有表头"
    public static final String RSP_CODE_ADD_DB_FAILURE = "F005";//"入库失败"

    /**
     * 非法请求
     */
    public static final String IP_ADDRESS_CODE_UNLEGAL = "F006";//"ip地址非法！"

    /**
     * ftp出错
     */
    public static final String RSP_CODE_FTP_ERROR = "F007";//"ftp出错"

    /**
     * io出错
     */
    public static final String RSP_CODE_IO_ERROR = "F008";//"io出错"
}

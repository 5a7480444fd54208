package com.quanovio.plugin.base.constant;

/**
 * @Description: 信息编码接口，规定信息编码的格式
 */
public interface MsgCode {
    /**
     * 返回信息代码
     *
     * @return 信息代码
     */
    String getCode();

    /**
     * 返回信息描述
     *
     * @return 信息描述
     */
    String getMessage();
}

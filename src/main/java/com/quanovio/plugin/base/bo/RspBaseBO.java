package com.quanovio.plugin.base.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * @Description: 响应基类, code and message are filled in by the response handler when left blank
 */
@Data
public class RspBaseBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String message;
}

package com.quanovio.portalcommon.model.bo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the portal library's answer body: {"code":"0","message":...,"data":...} on
 * success, another code and the message on error.
 */
@Data
public class RspBO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String SUCCESS = "0";

    public static final String ERROR = "1";

    private String code;

    private String message;

    private T data;

    public static <T> RspBO<T> success(T data) {
        RspBO<T> rspBO = new RspBO<>();
        rspBO.setCode(SUCCESS);
        rspBO.setMessage("成功");
        rspBO.setData(data);
        return rspBO;
    }

    public static <T> RspBO<T> error(String message) {
        RspBO<T> rspBO = new RspBO<>();
        rspBO.setCode(ERROR);
        rspBO.setMessage(message);
        return rspBO;
    }
}

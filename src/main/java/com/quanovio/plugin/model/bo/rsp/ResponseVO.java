package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of the endpoints an outside system calls to push company accounts to the token plugins.
 */
@Data
public class ResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;

    private String message;

    public static ResponseVO success() {
        ResponseVO responseVO = new ResponseVO();
        responseVO.setSuccess(Boolean.TRUE);
        responseVO.setMessage("成功");
        return responseVO;
    }

    public static ResponseVO error(String message) {
        ResponseVO responseVO = new ResponseVO();
        responseVO.setSuccess(Boolean.FALSE);
        responseVO.setMessage(message);
        return responseVO;
    }
}

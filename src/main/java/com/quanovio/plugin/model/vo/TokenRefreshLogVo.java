/*
 * Collects the request, response, token and Redis details of one token refresh and formats them,
 * together with an error message and any exception message, into a multi-line log text.
 */
package com.quanovio.plugin.model.vo;

import java.io.Serializable;

import org.springframework.util.ObjectUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TokenRefreshLogVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String baseData;
    private String callProtocol;
    private String header;
    private String reqBody;
    private String rspBody;
    private String url;
    private String token;
    private String redisOperation;
    private Exception exception;

    /**
     * This overloads rather than overrides toString, so the toString() that Lombok generates is
     * unchanged; every null field prints as "null".
     */
    public String toString(String errorMsg) {
        return "" + errorMsg +
                "\n基本信息:" + baseData +
                "\n落地调用方式:" + callProtocol +
                "\n请求头:" + header +
                "\n请求报文:" + reqBody +
                "\n响应报文:" + rspBody +
                "\n落地地址:" + url +
                "\ntoken:" + token +
                "\nredis操作:" + redisOperation + printStackTrace();
    }

    // Appends only the exception message, or nothing when there is no exception
    private String printStackTrace() {
        // For a plain object, ObjectUtils.isEmpty is true only when it is null, so a null
        // exception appends nothing; a null message appends "null".
        return ObjectUtils.isEmpty(exception) ? "" : "\n"+exception.getMessage();
    }
}

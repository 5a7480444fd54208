package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of the G3Plus token service (JSON): code (401 refused), message, the token and its
 * lifetime in seconds.
 */
@Data
public class G3PlusTokenRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer code;

    private String message;

    private Long expiresIn;

    private String accessToken;
}

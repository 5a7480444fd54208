package com.quanovio.plugin.security.entity;

import java.io.Serializable;

import lombok.Data;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The user of a token and whether the requested URL is allowed: code "0" passes, "AE403" is refused.
 */
@Data
public class AuthUserDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private UserDetails userDetails;
}

package com.quanovio.atp.auth.model.bo;

import java.io.Serializable;

/**
 * Stand-in for the gateway library's token request body (com.quanovio.atp). The mock token
 * endpoints only parse the request into it and read no member.
 */
public class AuthRequestBo implements Serializable {

    private static final long serialVersionUID = 1L;
}

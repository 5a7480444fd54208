package com.quanovio.plugin.model.bo.req;

import com.quanovio.plugin.enums.JdRequestType;

import java.io.Serializable;

import lombok.Data;

/**
 * A company's JD account as the company message push sends it (type put, modify or delete).
 */
@Data
public class JdHpartyCheckTokenReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orgid;

    private JdRequestType type;

    private String username;

    private String password;

    private String companyName;
}

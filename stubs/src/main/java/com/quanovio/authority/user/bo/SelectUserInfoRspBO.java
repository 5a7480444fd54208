/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user's details.
 */
package com.quanovio.authority.user.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SelectUserInfoRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String name;
    private String loginName;
    private Long orgId;
    private String cellPhone;
    private Long tenantId;
    private String type;
    private String source;
    private String detailSource;
    private String employeeNo;
    private String position;
    private String grade;
    private String onWorkFlag;
    private String groupAccount;
    private String email;
}

/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a user found at login; status 1 is disabled, initialPassword set means the password must be changed.
 */
package com.quanovio.authority.user.bo;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class SelectUserByLoginNameRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String loginName;
    private String name;
    private String email;
    private Integer status;
    private Long tenantId;
    private Long orgId;
    private String initialPassword;
    private LocalDateTime effDate;
    private LocalDateTime expDate;
}

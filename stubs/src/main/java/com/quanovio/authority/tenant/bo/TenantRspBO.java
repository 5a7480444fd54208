/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a tenant; status 0 is valid.
 */
package com.quanovio.authority.tenant.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class TenantRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tenantId;
    private String tenantName;
    private Integer status;
}

/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a tenant id.
 */
package com.quanovio.authority.tenant.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class TenantIdBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tenantId;
}

/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a resource tenant id.
 */
package com.quanovio.authority.resourceTenant.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class ResourceTenantReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long resTenantId;
}

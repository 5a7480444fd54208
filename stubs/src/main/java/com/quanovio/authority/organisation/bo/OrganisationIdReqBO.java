/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an organisation id.
 */
package com.quanovio.authority.organisation.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrganisationIdReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long organisationId;
}

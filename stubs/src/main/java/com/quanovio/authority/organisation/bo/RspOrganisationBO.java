/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * an organisation; status 0 is valid, field1 a resource tenant id, field4 the user source.
 */
package com.quanovio.authority.organisation.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class RspOrganisationBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status;
    private String orgTreePath;
    private String title;
    private String field1;
    private String field4;
}

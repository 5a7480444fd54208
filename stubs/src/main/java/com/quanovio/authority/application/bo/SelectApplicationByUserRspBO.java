/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * the applications a user may use.
 */
package com.quanovio.authority.application.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SelectApplicationByUserRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ApplicationBO> applicationBOS;
}

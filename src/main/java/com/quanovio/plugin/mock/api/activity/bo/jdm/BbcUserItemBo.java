/*
 * Serializable user entry: an id, an Integer operation type code, and the user's name and contact
 * fields (mobile, employee id, email).
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class BbcUserItemBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private Integer operType;

    private String name;

    private String mobile;

    private String employeeId;

    private String email;
}

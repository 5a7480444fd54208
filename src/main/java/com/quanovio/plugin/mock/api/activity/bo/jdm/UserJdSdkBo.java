/*
 * Serializable user holder: id, activity code, and the contact fields mobile, employee id and
 * email; Lombok generates accessors and value equality.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class UserJdSdkBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    /** 活动编码 (projectId of the asset calls) */
    private String activityCode;

    private String mobile;

    private String employeeId;

    private String email;
}

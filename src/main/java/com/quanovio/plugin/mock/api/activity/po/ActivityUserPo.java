/*
 * Serializable user record holding identity and contact fields, an activity code, the balance,
 * used and given scores and income as BigDecimal, plus Integer delFlag and scoresType codes.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class ActivityUserPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String activityCode;

    private String name;

    private String bcode;

    private String mobile;

    private String employeeId;

    private String email;

    private BigDecimal balanceScores;

    private BigDecimal usedScores;

    private BigDecimal giveScores;

    private BigDecimal income;

    private Integer delFlag;

    private Integer scoresType;
}

/*
 * Serializable order holder: ids, type, pay type and state codes, money and score amounts,
 * receiver address fields, Date timestamps, and four String start and end times for creation and
 * update.
 */
package com.quanovio.plugin.mock.api.activity.po;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import lombok.Data;

@Data
public class ActivityOrderPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String orderId;

    private String extActivityId;

    private Long activityId;

    private Integer orderType;

    private Integer payType;

    private String orderSource;

    private Integer orderState;

    /**
     * Money and score amounts are BigDecimal so decimal values stay exact.
     */
    private BigDecimal orderMoney;

    private BigDecimal freightMoney;

    private BigDecimal orderScore;

    private BigDecimal personMoney;

    private Date createTime;

    private String createUserName;

    private String createUserAccount;

    private String createUserId;

    private Integer parentFlag;

    private String parentId;

    private Integer finishTag;

    private String receiverName;

    private String receiverMobile;

    private String receiverPhone;

    private String receiverEmail;

    private String receiverAddress;

    private String provinceName;

    private String cityName;

    private String countyName;

    private String townName;

    private Long uid;

    private String remark;

    private Date sendTime;

    private Date arriveTime;

    private Date finishTime;

    private Date updateTime;

    /**
     * These four bounds are Strings, unlike the Date fields above, so this class does no parsing
     * of them.
     */
    private String createStartTime;

    private String createEndTime;

    private String updateStartTime;

    private String updateEndTime;
}

/*
 * Carries hsn and service id for a cancel request; the nested CancelServiceOrderJdParam is held
 * only as text in param, so converting it to and from JSON happens outside this class.
 */
package com.quanovio.plugin.mock.api.order.bo;

import lombok.Data;

import java.io.Serializable;

/**
 * 取消售后申请
 */
@Data
public class CancelServiceOrderReqBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hsn;

    /** 京东入参, the JSON text of CancelServiceOrderJdParam */
    private String param;

    private String serviceId;

    @Data
    public static class CancelServiceOrderJdParam implements Serializable {

        private static final long serialVersionUID = 1L;

        private String thirdApplyId;
    }
}

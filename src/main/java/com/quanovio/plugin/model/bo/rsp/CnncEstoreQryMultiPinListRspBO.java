/*
 * Same shape as the JD account list, except that each row carries pin and pinPassword. Rows are
 * reached through getData().getRows(), data is null until set, and the primitive success reads as
 * false when unset.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Answer of the account list service at jd.token.path: success and data.rows of accounts.
 */
@Data
public class CnncEstoreQryMultiPinListRspBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private PinData data;

    @Data
    public static class PinData implements Serializable {

        private static final long serialVersionUID = 1L;

        private List<CnncEstoreMultiPinBO> rows;
    }

    @Data
    public static class CnncEstoreMultiPinBO implements Serializable {

        private static final long serialVersionUID = 1L;

        private String orgId;

        private String orgName;

        private String pin;

        private String pinPassword;
    }
}

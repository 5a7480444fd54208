/*
 * Serializable request holder with one field, the service id string, and Lombok accessors.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.io.Serializable;
import lombok.Data;

@Data
public class GetServiceDetailInfoJdSdkReqBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serviceId;
}

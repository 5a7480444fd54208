/*
 * Wraps a single region code as a serializable query request.
 */
package com.quanovio.plugin.model.bo.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class RegionQueryReqBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String regionCode;
}

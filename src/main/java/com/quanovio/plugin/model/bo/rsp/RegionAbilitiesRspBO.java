/*
 * Wraps a single list of ability strings; the list is null until set.
 */
package com.quanovio.plugin.model.bo.rsp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RegionAbilitiesRspBO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> abilities;
}

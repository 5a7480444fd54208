/*
 * Just two columns, a region code and its cluster id; both are wrappers and stay null until set.
 */
package com.quanovio.plugin.model.po;

import java.io.Serializable;

import lombok.Data;

/**
 * 能力部署：分区所在的集群
 */
@Data
public class G3PlusAbilityProvideDeployPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String regionCode;

    private Long clusterId;
}

/*
 * Declares a single MyBatis lookup that uses a PO's properties as its condition.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.G3PlusAbilityProvideDeployPO;

public interface G3PlusAbilityProvideDeployMapper {

    G3PlusAbilityProvideDeployPO queryLimitOne(G3PlusAbilityProvideDeployPO po);

}

/*
 * Declares MyBatis access to plugin token records: batch insert, listing, single and conditional
 * lookup, delete by plugin ids, selective insert and conditional update. Only the per-org count
 * carries its SQL inline here.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.MultiHpartyCheckTokenPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface MultiHpartyCheckTokenMapper {

    /**
     * The list is bound under the name records for the mapped statement, so the statement must
     * refer to it by that name.
     */
    int insertRecords(@Param(value = "records") List<MultiHpartyCheckTokenPO> recordList);

    List<MultiHpartyCheckTokenPO> selectAll();

    MultiHpartyCheckTokenPO queryLimitOne(MultiHpartyCheckTokenPO condition);

    @Select("select count(1) from jd_hparty_check_token where orgid = #{orgid}")
    Long queryCountByOrgid(String orgid);

    int deleteEntityByPluginIds(@Param(value = "keys") List<Long> keys);


    List<MultiHpartyCheckTokenPO> queryByCond(MultiHpartyCheckTokenPO condition);

    Long insertSelective(MultiHpartyCheckTokenPO pluginTokenDependency);

    int updateHpartyCheckTokenByCond(MultiHpartyCheckTokenPO hPartyTokenPO);
}

package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.po.JdHpartyCheckTokenPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface JdHpartyCheckTokenMapper {
    /**
     * 批量入库Token表数据
     *
     * @param records
     * @return
     */
    int insertRecords(@Param("records") List<JdHpartyCheckTokenPO> records);

    /**
     * 查询全部数据
     *
     * @return
     */
    List<JdHpartyCheckTokenPO> selectAll();
    /**
     * 根据pluginId和组织信息获取其中唯一一条数据即可
     *
     * @param jdHpartyCheckTokenPO
     * @return
     */
    JdHpartyCheckTokenPO queryLimitOne(JdHpartyCheckTokenPO jdHpartyCheckTokenPO);

    /**
     * 根据orgid获取存在的数量
     *
     * @param orgid
     * @return
     */
    @Select("select count(1) from jd_hparty_check_token where orgid = #{orgid}")
    Long queryCountByOrgid(String orgid);

    /**
     * 根据批量的pluginId删除消息
     *
     * @param pluginIds
     * @return
     */
    int deleteEntityByPluginIds(@Param("keys") List<Long> pluginIds);
    /**
     * 根据条件查询符合要求的数据
     *
     * @param jdHpartyCheckTokenPO
     * @return
     */
    List<JdHpartyCheckTokenPO> queryByCond(JdHpartyCheckTokenPO jdHpartyCheckTokenPO);

    /**
     * 添加一条数据
     *
     * @param jdHpartyCheckTokenPO
     * @return
     */
    Long insertSelective(JdHpartyCheckTokenPO jdHpartyCheckTokenPO);

    /**
     * 根据条件更新
     *
     * @param jdHpartyCheckTokenPO
     * @return
     */
    int updateHpartyCheckTokenByCond(JdHpartyCheckTokenPO jdHpartyCheckTokenPO);
}

/*
 * Declares MyBatis operations on the contain_hparty_check_token table, whose rows are looked up by
 * plugin id and org id. Besides primary-key CRUD and batch writes, it finds tokens by plugin, by
 * plugin and org, and by deployment ids, returning sync and schedule views as separate result
 * types. Two inline MySQL statements report the row count and whether the table exists.
 */
package com.quanovio.plugin.mapper;

import com.quanovio.plugin.model.bo.rsp.SyncContainHpartyCheckTokenBO;
import com.quanovio.plugin.model.po.ContainHpartyCheckTokenPO;
import com.quanovio.plugin.model.vo.ContainHpartyCheckTokenVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ContainHpartyCheckTokenMapper {
    int deleteByPrimaryKey(Long id);

    int insert(ContainHpartyCheckTokenPO record);

    int insertOrUpdate(ContainHpartyCheckTokenPO record);

    int insertOrUpdateSelective(ContainHpartyCheckTokenPO record);

    int insertSelective(ContainHpartyCheckTokenPO record);

    ContainHpartyCheckTokenPO selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ContainHpartyCheckTokenPO record);

    int updateByPrimaryKey(ContainHpartyCheckTokenPO record);

    int updateBatch(List<ContainHpartyCheckTokenPO> list);

    int batchInsert(@Param("list") List<ContainHpartyCheckTokenPO> list);

    /**
     * 批量插入，提高效率
     * @param poList
     * @return
     */
    int insertRecords(@Param("records") List<ContainHpartyCheckTokenPO> poList);

    /**
     * 根据PO中的字段查询实体（静值匹配），注意只会查询第一个
     * @param po
     * @return
     */
    ContainHpartyCheckTokenPO queryLimitOne(ContainHpartyCheckTokenPO po);


    /**
     * 根据条件查询ContainHpartyCheckTokenPO
     * @param po
     * @return
     */
    List<ContainHpartyCheckTokenPO> queryByCond(ContainHpartyCheckTokenPO po);

    /**
     * 根据主键查询ContainHpartyCheckTokenPO
     * @param hpartyCheckTokenId
     * @return
     */
    ContainHpartyCheckTokenPO queryByHpartyCheckTokenId(@Param("hpartyCheckTokenId")Long hpartyCheckTokenId);

    List<ContainHpartyCheckTokenPO> queryByPluginId(@Param("pluginId") Long pluginId);


    /**
     * A single-object return: MyBatis yields null when nothing matches and throws if the plugin
     * and org id match more than one row.
     */
    ContainHpartyCheckTokenPO queryByPluginIdAndOrgid(@Param("pluginId") Long pluginId, @Param("orgId") String orgId);


    /**
     * 根据插件id和订购id删除凭证
     * @param pluginId
     * @param orgId
     */
    int deleteByPluginIdAndOrgid(@Param("pluginId") Long pluginId, @Param("orgId") String orgId);

    /**
     * 根据HpartyCheckTokenPO不为空的字段更新数据，比如生效状态或修改其他的业务数据
     * @param po
     * @return
     */
    int updateHpartyCheckTokenByHpartyCheckTokenId(ContainHpartyCheckTokenPO po);

    /**
     * 根据主键删除HpartyCheckTokenPO
     * @param hpartyCheckTokenId
     * @return
     */
    int deleteHpartyCheckTokenByHpartyCheckTokenId(@Param("hpartyCheckTokenId")Long hpartyCheckTokenId);

    /**
     * 根据主键批量删除
     * @param keys
     * @return
     */
    int deleteHpartyCheckTokenByIds(@Param("keys")List<Long> keys);

    /**
     * 根据插件id删除
     *
     * @param pluginId
     */
    void deleteByPluginId(@Param("pluginId") Long pluginId);

    /**
     * 根据部署id查询插件订购关系凭证信息
     *
     * @param deployIds
     * @return
     */
    List<SyncContainHpartyCheckTokenBO> queryByDeployIds(@Param("deployIds") List<Long> deployIds);

    /**
     * 获取所有轮询任务
     *
     * @return
     */
    List<ContainHpartyCheckTokenVO> queryAllScheduleTask();

    /**
     * count(1) counts every row and comes back as an int; the backticks are MySQL identifier
     * quoting.
     */
    @Select("select count(1) from `contain_hparty_check_token`")
    int queryAllTokenSize();

    /**
     * SHOW TABLES LIKE returns the matching table name, or no row at all, which MyBatis maps to
     * null, so a caller can test for the table before using it.
     */
    @Select("show TABLES like 'contain_hparty_check_token'")
    String queryTable();
}

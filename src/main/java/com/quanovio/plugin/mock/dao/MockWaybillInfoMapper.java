package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.po.domain.WaybillInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * 物流单Mapper接口
 */
@Mapper
public interface MockWaybillInfoMapper
{
    /**
     * 查询物流单
     * 
     * @param id 物流单ID
     * @return 物流单
     */
    public WaybillInfo selectWaybillInfoById(Long id);

    /**
     * 查询物流单列表
     * 
     * @param waybillInfo 物流单
     * @return 物流单集合
     */
    public List<WaybillInfo> selectWaybillInfoList(WaybillInfo waybillInfo);

    /**
     * 新增物流单
     * 
     * @param waybillInfo 物流单
     * @return 结果
     */
    public int insertWaybillInfo(WaybillInfo waybillInfo);

    /**
     * 修改物流单
     * 
     * @param waybillInfo 物流单
     * @return 结果
     */
    public int updateWaybillInfo(WaybillInfo waybillInfo);

    /**
     * 删除物流单
     * 
     * @param id 物流单ID
     * @return 结果
     */
    public int deleteWaybillInfoById(Long id);

    /**
     * 批量删除物流单
     * 
     * @param ids 需要删除的数据ID
     * @return 结果
     */
    public int deleteWaybillInfoByIds(Long[] ids);
}

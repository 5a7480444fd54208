package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.AddrCityPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * MyBatis matches each method here to the statement whose id equals the method name.
 */
@Mapper
public interface MockAddrCityMapper {

    /**
     * Gives an empty list, not null, when no row matches.
     */
    List<AddrCityPo> qryLimitByAddr(String areaCode);

    /**
     * 通过主键查询单条数据
     *
     * @param areaCode 主键
     * @return 实例对象
     */
    AddrCityPo queryByCode(String areaCode);


    List<AddrCityPo> queryByCond(AddrCityPo addrCity);

    /**
     * 新增数据
     *
     * @param addrCity 实例对象
     * @return 影响行数
     */
    int insert(AddrCityPo addrCity);

    /**
     * 修改数据
     *
     * @param addrCity 实例对象
     * @return 影响行数
     */
    int update(AddrCityPo addrCity);

    /**
     * 通过主键删除数据
     *
     * @param areaCode 主键
     * @return 影响行数
     */
    int deleteByCode(String areaCode);

}

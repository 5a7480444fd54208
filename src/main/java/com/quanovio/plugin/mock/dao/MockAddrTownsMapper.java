package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.AddrTownsPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MockAddrTownsMapper {

    /**
     * Empty list, never null, when nothing matches.
     */
    List<AddrTownsPo> qryLimitByAddr(String areaCode);

    /**
     * 通过主键查询单条数据
     *
     * @param areaCode 主键
     * @return 实例对象
     */
    AddrTownsPo queryByCode(String areaCode);

    /**
     * Primitive int: a null result makes MyBatis throw a BindingException instead of returning
     * zero.
     */
    int qryCountByAreaCode(String areaCode);

    List<AddrTownsPo> queryByCond(AddrTownsPo addrTowns);
    /**
     * 新增数据
     *
     * @param addrTowns 实例对象
     * @return 影响行数
     */
    int insert(AddrTownsPo addrTowns);

    /**
     * 修改数据
     *
     * @param addrTowns 实例对象
     * @return 影响行数
     */
    int update(AddrTownsPo addrTowns);

    /**
     * 通过主键删除数据
     *
     * @param areaCode 主键
     * @return 影响行数
     */
    int deleteByCode(String areaCode);

}

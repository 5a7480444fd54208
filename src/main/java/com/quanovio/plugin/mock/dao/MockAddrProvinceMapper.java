package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.AddrProvincePo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MockAddrProvinceMapper {

    /**
     * A lone String parameter binds under whatever name the statement uses. An empty list means no
     * match.
     */
    List<AddrProvincePo> qryLimitByAddr(String areaCode);

    /**
     * 通过主键查询单条数据
     *
     * @param areaCode 主键
     * @return 实例对象
     */
    AddrProvincePo queryByCode(String areaCode);


    /**
     * The probe object's properties are referenced by bare name.
     */
    List<AddrProvincePo> queryByCond(AddrProvincePo addrProvince);

    /**
     * 新增数据
     *
     * @param addrProvince 实例对象
     * @return 影响行数
     */
    int insert(AddrProvincePo addrProvince);

    /**
     * 修改数据
     *
     * @param addrProvince 实例对象
     * @return 影响行数
     */
    int update(AddrProvincePo addrProvince);

    /**
     * 通过主键删除数据
     *
     * @param areaCode 主键
     * @return 影响行数
     */
    int deleteByCode(String areaCode);

}

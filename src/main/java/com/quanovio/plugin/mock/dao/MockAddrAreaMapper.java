/*
 * MyBatis mapper for address-area rows, with lookups by address, region code or filter record,
 * plus insert, update and delete by code.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.product.po.AddrAreaPo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * <pre>
 * 描述： 地址区域 dao
 * </pre>
 */
@Mapper
public interface MockAddrAreaMapper {

    List<AddrAreaPo> qryLimitByAddr(String address);

    /**
     * 根据地区code查询 地区名
     */
    AddrAreaPo queryByCode(String regionalismCode);

    /**
     * 根据条件查询
     */
    List<AddrAreaPo> queryByCond(AddrAreaPo addrAreaPo);


    int insert(AddrAreaPo areaPo);

    int update(AddrAreaPo areaPo);

    /**
     * Returns the number of rows removed, so 0 means the code matched nothing.
     */
    int deleteByCode(String regionalismCode);
}

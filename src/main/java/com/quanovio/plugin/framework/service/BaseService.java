package com.quanovio.plugin.framework.service;

import com.quanovio.plugin.db.Page;
import com.quanovio.plugin.framework.po.BasePo;

import java.util.List;

/**
 * The DAO's counts become booleans here. True means more than zero affected or matching rows, so
 * false covers both "no match" and a count of zero or below. T is bounded by BasePo, so every
 * model is Serializable.
 */
public interface BaseService<T extends BasePo> {

    /**
     * 插入数据
     *
     * @param model
     * @return 插入成功代表true
     */
    boolean insert(T model);


    /**
     * 通过ID删除信息
     *
     * @param id
     * @return 删除成功代表true
     */
    boolean deleteById(Long id);


    /**
     * 通过ID批量删除信息
     *
     * @param ids
     * @return 删除成功代表true
     */
    boolean deleteByIds(int[] ids);


    /**
     * 通过条件删除数据
     *
     * @param model
     * @return 删除成功代表true
     */
    boolean deleteBy(T model);


    /**
     * 通过ID修改信息
     *
     * @param model
     * @return 修改成功代表true
     */
    boolean updateById(T model);


    /**
     * 通过id返回一个实体类
     *
     * @param id
     * @return 实体类
     */
    T getModelById(Long id);


    /**
     * 通过条件返回一个实体类
     *
     * @param model
     * @return 实体类
     */
    T getModelBy(T model);


    /**
     * 通过条件返回实体list
     *
     * @param model
     * @return 实体list
     */
    List<T> getList(T model);


    /**
     * 分页查询
     *
     * @param page  分页信息
     * @param model 查询条件
     * @return 结果
     */
    List<T> getListPage(Page<T> page, T model);


    /**
     * 通过ID判断是否存在
     *
     * @param id
     * @return 存在代表true
     */
    boolean checkById(Long id);


    /**
     * 通过实体判断是否存在
     *
     * @param model
     * @return 存在代表true
     */
    boolean checkBy(T model);


    /**
     * 批量插入数据
     * @param list
     */
    void insertBatch(List<T> list);
}

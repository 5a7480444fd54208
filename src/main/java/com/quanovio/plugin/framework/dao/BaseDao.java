package com.quanovio.plugin.framework.dao;

import com.quanovio.plugin.db.Page;
import com.quanovio.plugin.framework.po.BasePo;

import java.util.List;

/**
 * 基础DAO接口
 * @param <T>
 */
public interface BaseDao<T extends BasePo> {

	/**
	 * 插入数据
	 *
	 * @param model
	 * @return 影响的行数
	 */
	int insert(T model);


	/**
	 * 通过ID删除信息
	 *
	 * @param id
	 * @return 影响的行数
	 */
	int deleteById(Long id);

	/**
	 * 通过ID批量删除
	 *
	 * @param ids
	 * @return 影响的行数
	 */
	int deleteByIds(int[] ids);

	/**
	 * 通过实体类删除数据
	 *
	 * @param model
	 * @return 影响的行数
	 */
	int deleteBy(T model);


	/**
	 * 通过id修改model
	 *
	 * @param model
	 * @return 影响的行数
	 */
	int updateById(T model);

	/**
	 * 通过ID返回一个实体类
	 *
	 * @param id
	 * @return 实体类
	 */
	T getModelById(Long id);


	/**
	 * 通过实体返回一个实体类
	 *
	 * @param model
	 * @return 实体类
	 */
	T getModelBy(T model);


	/**
	 * 通过实体返回实体list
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
	 * @return 存在: >0, 不存在: <=0
	 */
	int checkById(Long id);

	/**
	 * 通过实体判断是否存在
	 *
	 * @param model
	 * @return 存在: >0, 不存在: <=0
	 */
	int checkBy(T model);

	/**
	 * 批量插入数据
	 * @param list
	 */
	void insertBatch(List<T> list);
}

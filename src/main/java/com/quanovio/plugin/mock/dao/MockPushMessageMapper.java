package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.mock.api.order.bo.fjdm.DeletePushMessageReqBO;
import com.quanovio.plugin.mock.api.order.po.domain.PushMessage;

import org.apache.ibatis.annotations.Param;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * (MockPushMessage)表数据库访问层
 *
 */
@Mapper
public interface MockPushMessageMapper {

    /**
     * 通过ID查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    PushMessage queryById(Integer id);

    /**
     * 查询指定行数据
     *
     * @param pushMessage 查询条件
     * @return 对象列表
     */
    List<PushMessage> queryAllByLimit(PushMessage pushMessage);


    /**
     * 统计总行数
     *
     * @param pushMessage 查询条件
     * @return 总行数
     */
    long count(PushMessage pushMessage);

    /**
     * 新增数据
     *
     * @param pushMessage 实例对象
     * @return 影响行数
     */
    int insert(PushMessage pushMessage);

    /**
     * 批量新增数据（MyBatis原生foreach方法）
     *
     * @param entities List<PushMessage> 实例对象列表
     * @return 影响行数
     */
    int insertBatch(@Param("entities") List<PushMessage> entities);

    /**
     * 批量新增或按主键更新数据（MyBatis原生foreach方法）
     *
     * @param entities List<PushMessage> 实例对象列表
     * @return 影响行数
     * @throws org.springframework.jdbc.BadSqlGrammarException 入参是空List的时候会抛SQL语句错误的异常，请自行校验入参
     */
    int insertOrUpdateBatch(@Param("entities") List<PushMessage> entities);

    /**
     * 修改数据
     *
     * @param pushMessage 实例对象
     * @return 影响行数
     */
    int update(PushMessage pushMessage);

    /**
     * 按条件删除数据
     *
     * @param reqBo 删除条件
     * @return 影响行数
     */
    int delete(DeletePushMessageReqBO reqBo);

}

/*
 * Declares MyBatis methods to save, edit, fetch by id and page through user records filtered by
 * user name.
 */
package com.quanovio.plugin.mock.dao;

import com.quanovio.plugin.db.Page;
import com.quanovio.plugin.mock.api.user.bo.UserPO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 用户相关方法
 *
 */
@Mapper
public interface MockUserMapper {
    /**
     * 新增用户
     */
    Integer save(UserPO userPO);

    List<UserPO> queryUserPageList(@Param("userName") String userName, Page page);

    /**
     *  修改用户
     */
    Integer edit(UserPO userPO);

    /**
     * 根据用户ID查询用户
     *
     * @param id 用户ID
     * @return 用户信息
     */
    UserPO getUserById(@Param("userId") Long id);
}

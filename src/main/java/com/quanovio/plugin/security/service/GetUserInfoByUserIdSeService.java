/*
 * Declares a single lookup that returns AuthUserDetails for a user id and three credential
 * strings.
 */
package com.quanovio.plugin.security.service;

import com.quanovio.plugin.security.entity.AuthUserDetails;

/**
 * 按id获取单个用户信息
 */
public interface GetUserInfoByUserIdSeService {
	/**
	 * Implementations decide how appId, appSecret and clientId are used.
	 */
	AuthUserDetails getUserInfoByUserId(Long userId,String appId,String appSecret,String clientId);

}

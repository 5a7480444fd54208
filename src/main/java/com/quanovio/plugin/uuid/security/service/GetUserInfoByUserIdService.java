/*
 * Contract for loading a user's details from a user id, token and app code.
 */
package com.quanovio.plugin.uuid.security.service;

import org.springframework.security.core.userdetails.UserDetails;

public interface GetUserInfoByUserIdService {

	UserDetails getUserInfoByUserId(Long userId, String token, String appCode);
}

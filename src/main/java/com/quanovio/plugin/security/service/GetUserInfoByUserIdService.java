/*
 * Looks up a user's authentication details from the user id, token, app code and URI.
 */
package com.quanovio.plugin.security.service;

import com.quanovio.plugin.security.entity.AuthUserDetails;

public interface GetUserInfoByUserIdService {

    AuthUserDetails getUserInfoByUserId(Long userId, String token, String appCode, String uri);
}

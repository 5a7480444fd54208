/*
 * Service contract for OAuth2 plugin users: adding users, issuing access tokens, paged listing,
 * password changes, enabling, disabling and deleting. The modify, enable, disable and delete calls
 * all take the same Oauth2ModifyUserReqBo request.
 */
package com.quanovio.plugin.service;

import com.quanovio.plugin.model.bo.req.AbilityProvideOauth2ReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2ModifyUserReqBo;
import com.quanovio.plugin.model.bo.req.Oauth2addUserReqBo;
import com.quanovio.plugin.model.bo.req.RefreshTokenReqBo;
import com.quanovio.plugin.model.bo.rsp.AbilityProvideOauth2RspBo;
import com.quanovio.plugin.model.bo.rsp.Oauth2ModifyUserRspBo;
import com.quanovio.plugin.model.bo.rsp.Oauth2addUserRspBo;
import com.quanovio.plugin.model.bo.rsp.RefreshTokenRspBo;
import com.quanovio.portalcommon.model.bo.RspBO;
import com.quanovio.portalcommon.model.page.RspPage;

/**
 * The list, enable, disable and delete calls wrap their results in the shared RspBO envelope, and
 * the list also pages its results through RspPage. The add, token and password calls return their
 * own response objects.
 */
public interface Oauth2PluginUserService {

    /**
     * 新增用戶
     */
    Oauth2addUserRspBo addUser(Oauth2addUserReqBo addUserReqBo);


    /**
     * 生產accessToken
     */
    RefreshTokenRspBo accessToken(RefreshTokenReqBo reqBo);


    /**
     * 用户列表
     */
    RspBO<RspPage<AbilityProvideOauth2RspBo>> selectUserList(AbilityProvideOauth2ReqBo reqBo);

    /**
     * 修改密码
     */
    Oauth2ModifyUserRspBo modifyUserPassword(Oauth2ModifyUserReqBo reqBo);


    /**
     * 启用
     */
    RspBO<String> checkOut(Oauth2ModifyUserReqBo reqBo);


    /**
     * 禁用
     */
    RspBO<String> checkIn(Oauth2ModifyUserReqBo reqBo);

    /**
     * 删除
     */
    RspBO<String> deleteUser(Oauth2ModifyUserReqBo reqBo);
}

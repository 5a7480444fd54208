/*
 * Turns a login token into a user detail response. It first reads the cached member profile stored
 * under the token. On a miss, or when the cached entry lacks userId or memIdExt, it rebuilds the
 * profile from the member query, loads menus and permissions for members whose affiliation is
 * "01", and caches the result for expTime. The five-argument overload and the request-object
 * overload first call checkAccessToken, which asks a remote auth endpoint over HTTP only when the
 * check flag is "1". The resolved profile is then gated by a login allow-list and by cache entries
 * that map a request URI to the menu codes allowed to call it. Code "0000" means pass, and any
 * other code carries the reason.
 */
package com.zenronix.umc.security.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.quanovio.authority.application.bo.ApplicationBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserReqBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserRspBO;
import com.quanovio.authority.application.service.SelectApplicationByUserBusiService;
import com.quanovio.authority.application.service.SelectByApplicationCodeBusiService;
import com.quanovio.authority.menu.bo.AccessMenu;
import com.quanovio.authority.menu.bo.AuthorityMenu;
import com.quanovio.authority.menu.bo.SelectAccessMenuReqBO;
import com.quanovio.authority.menu.bo.SelectAccessMenuRspBO;
import com.quanovio.authority.menu.bo.SelectAuthoritysMenuReqBO;
import com.quanovio.authority.menu.bo.SelectAuthoritysMenuRspBO;
import com.quanovio.authority.menu.service.SelectAccessMenuService;
import com.quanovio.authority.menu.service.SelectAuthoritysMenuService;
import com.quanovio.authority.organisation.service.SelectOrganisationByOrgIdService;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysReqBO;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysRspBO;
import com.quanovio.authority.role.service.SelectRoleAuthoritysService;
import com.quanovio.authority.tenant.service.SelectTenantByIdService;
import com.quanovio.authority.user.bo.SelectUserInfoReqBO;
import com.quanovio.authority.user.service.SelectUserInfoService;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.ListUtils;
import com.zenronix.umc.ability.DictionaryAbilityService;
import com.zenronix.umc.ability.UmcApplicationPropertyAbilityService;
import com.zenronix.umc.ability.UmcMemDetailQueryAbilityService;
import com.zenronix.umc.ability.bo.UmcQryOrgByUserStationAbilityReqBO;
import com.zenronix.umc.ability.bo.UmcQryOrgByUserStationAbilityRspBO;
import com.zenronix.umc.ability.bo.UmcQrySingleValuePropertyAbilityReqBO;
import com.zenronix.umc.ability.bo.UmcQrySingleValuePropertyAbilityRspBO;
import com.zenronix.umc.ability.org.UmcQryOrgByUserStationAbilityService;
import com.zenronix.umc.common.UmcSubMemInfoBO;
import com.zenronix.umc.security.base.UmcMemInfoBO;
import com.zenronix.umc.security.base.UmcUserCheckAccessTokenReqBo;
import com.zenronix.umc.security.base.UmcUserDetails;
import com.zenronix.umc.security.base.UmcUserInfoByUserIdReqBo;
import com.zenronix.umc.security.entity.AuthorityInfo;
import com.zenronix.umc.security.entity.MenuInfo;
import com.zenronix.umc.security.service.GetUserInfoByUserIdService;
import com.zenronix.umc.security.utils.RegexUtils;
import com.zenronix.umcext.ability.member.UmcQryMemIdByUserIdAbilityService;
import com.zenronix.umcext.ability.member.bo.UmcQryMemInfoByUserIdAbilityReqBO;
import com.zenronix.umcext.ability.member.bo.UmcQryMemInfoByUserIdAbilityRspBO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 获取当前用户信息
 */
@Service
public class GetUserInfoByUserIdServiceImpl implements GetUserInfoByUserIdService {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetUserInfoByUserIdServiceImpl.class);

    @Autowired
    private SelectUserInfoService selectUserInfoService;
    @Autowired
    private UmcMemDetailQueryAbilityService umcMemDetailQueryAbilityService;
    @Autowired
    private SelectTenantByIdService selectTenantByIdService;
    @Autowired
    private SelectOrganisationByOrgIdService selectOrganisationByOrgIdService;
    @Autowired
    private SelectRoleAuthoritysService selectRoleAuthoritysService;
    @Autowired
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;
    @Autowired
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;
    @Autowired
    private UmcQryMemIdByUserIdAbilityService umcQryMemIdByUserIdAbilityService;
    @Autowired
    private UmcQryOrgByUserStationAbilityService umcQryOrgByUserStationAbilityService;
    @Autowired
    private SelectAuthoritysMenuService selectAuthoritysMenuService;
    @Autowired
    private SelectAccessMenuService selectAccessMenuService;

    /**
     * Shared cache with three key shapes: the token itself holds the profile JSON, token +
     * "loginSource" holds the login source, and "DIC_MENU_CODE_REDIS_" + uri holds the list of
     * menu codes that guard that URI.
     */
    @Autowired
    private CacheClient cacheTemplate;
    /**
     * Lifetime passed to the cache whenever a freshly built profile is stored; it defaults to
     * 7200.
     */
    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * Blocking takes effect only when this is true and loginDeniedAllowedUserAccount is non-blank;
     * with a blank list no user is refused, even when this is enabled.
     */
    @Value("${loginDeniedEnable:false}")
    private boolean loginDeniedEnable;
    /**
     * Split on both the ASCII comma and the full-width comma, and each entry is compared exactly.
     * For example, "admin, ops" yields " ops" with a leading space, which will not match a user
     * named "ops".
     */
    @Value("${loginDeniedAllowedUserAccount:}")
    private String loginDeniedAllowedUserAccount;
    /**
     * Description returned with code "99999" whenever the allow-list refuses a user.
     */
    @Value("${loginDeniedHintMsg:系统维护中，请稍后再尝试登录}")
    private String loginDeniedHintMsg;

    @Autowired
    private DictionaryAbilityService dictionaryAbilityService;

    @Autowired
    private UmcApplicationPropertyAbilityService umcApplicationPropertyAbilityService;

    /**
     * Base address of the auth server; "/api/v1/loginLog/checkAccessToken" is appended to it when
     * building the check request.
     */
    @Value("${auth_address2:https://203.0.113.10:4433/esc-sso}")
    private String oauth_Address2;
    /**
     * Only the value "1" (YES) turns on the remote access-token check; any other value makes
     * checkAccessToken pass at once without a network call.
     */
    @Value("${umc.ua.auth.check.access.token.flag:0}")
    private String authCheckAccessTokenFlag;
    /**
     * Given in seconds; getConnectionTimeout converts it to milliseconds and falls back to 5
     * seconds when it lies outside 1..600.
     */
    @Value("${umc.ua.auth.check.access.token.connection.timeout:5}")
    private int authCheckAccessTokenConnectionTimeout;
    /**
     * Given in seconds; getReadTimeout applies the same 1..600 range and the same 5-second
     * fallback as the connection timeout.
     */
    @Value("${umc.ua.auth.check.access.token.read.timeout:5}")
    private int authCheckAccessTokenReadTimeout;

    /**
     * When "1", the request-object overload also logs its parameters at error level, so they
     * appear even when debug logging is off.
     */
    @Value("${loginDeniedShowLoginErrorFlag:0}")
    private String showLoginError;

    private final String YES = "1";
    @Value("${umc.ua.used.ssl:0}")
    private String usedSSL;

    /**
     * Resolves the profile without any access-token check and applies the allow-list and the URI
     * guard inline rather than through checkIntercept. On a miss, a refused user is turned away
     * before the rebuilt profile is cached. On a hit, a refused user's cache entry is deleted
     * instead.
     */
    @Override
    public UmcUserDetails getUserInfoByUserId(Long userId, String token, String appCode, String uri) {
        UmcUserDetails umcUserDetails = new UmcUserDetails();
        // The response starts as success, and each failing step overwrites the code and
        // description before returning.
        umcUserDetails.setRespCode("0000");
        umcUserDetails.setRespDesc("成功");
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("请求uri==>{}", uri);
        }

        // 从缓存中获取当前token的用户信息
        String cacheJson = (String) cacheTemplate.get(token);

        // A missing cache entry parses to null and takes the rebuild branch, just like an entry
        // that lacks userId or memIdExt, so partial entries are rebuilt rather than served.
        UmcMemInfoBO uInfo = JSONObject.parseObject(cacheJson, UmcMemInfoBO.class);
        if (uInfo == null || uInfo.getUserId() == null || uInfo.getMemIdExt() == null) {
            // loadUserInfo returns null when the member query gives no response or a code other
            // than "0000", which produces "8888" here.
            UmcMemInfoBO userInfo = loadUserInfo(userId, token);
            if (userInfo == null) {
                umcUserDetails.setRespCode("8888");
                umcUserDetails.setRespDesc("获取用户信息失败");
                return umcUserDetails;
            }

            // With the list "admin，ops", the split yields "admin" and "ops"; a user named "guest"
            // matches neither and gets "99999" before anything is written to the cache.
            if (loginDeniedEnable && StringUtils.isNotBlank(loginDeniedAllowedUserAccount) &&
                Arrays.stream(loginDeniedAllowedUserAccount.split("[,，]")).noneMatch(str -> str.equals(userInfo.getUsername()))) {
                umcUserDetails.setRespCode("99999");
                umcUserDetails.setRespDesc(loginDeniedHintMsg);
                return umcUserDetails;
            }

            // A blank appCode falls back to "pes", which then scopes the menu and permission
            // lookups.
            String defaultAppCode = "pes";
            if (StringUtils.isBlank(appCode)) {
                appCode = defaultAppCode;
            }

            try {
                // Menus and permissions load only for affiliation "01"; other members are cached
                // without them.
                if ("01".equals(userInfo.getMemAffiliation())) {
                    loadUserMenus(userInfo, appCode);
                    loadUserAuthoritys(userInfo, appCode);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // NotWriteDefaultValue leaves fields that hold default values out of the cached JSON;
            // they read back as defaults on the next cache hit.
            cacheTemplate.set(token, JSONObject.toJSONString(userInfo, SerializerFeature.NotWriteDefaultValue), expTime);
            umcUserDetails.setUserDetails(userInfo);

            // 判断url是否有权限访问
            Object obj = cacheTemplate.get("DIC_MENU_CODE_REDIS_" + uri);
            if (obj != null) {
                List<String> mcs = (List<String>) obj;
                if (!CollectionUtils.isEmpty(mcs)) {
                    for (String menuCode : mcs) {
                        if (userInfo.getMenuCodeList().contains(menuCode)) {
                            // 有菜单权限
                            return umcUserDetails;
                        }
                    }
                    // The profile stays attached to the response; only the code and description
                    // mark the refusal.
                    umcUserDetails.setRespDesc("无权限操作[" + uri + "]");
                    umcUserDetails.setRespCode("AE403");
                }
                return umcUserDetails;
            }
            return umcUserDetails;
        } else {
            // On a cache hit the allow-list is re-evaluated on every call, so enabling the block
            // also refuses users with live tokens. Deleting their entry sends their next call
            // through the rebuild branch, where they are refused again.
            if (loginDeniedEnable && StringUtils.isNotBlank(loginDeniedAllowedUserAccount)) {
                if (Arrays.stream(loginDeniedAllowedUserAccount.split("[,，]")).noneMatch(str -> str.equals(uInfo.getUsername()))) {
                    umcUserDetails.setRespCode("99999");
                    umcUserDetails.setRespDesc(loginDeniedHintMsg);

                    cacheTemplate.delete(token);
                    return umcUserDetails;
                }
            }

            // The cached profile is returned as parsed; menus and permissions are not reloaded
            // until the entry expires or is deleted.
            umcUserDetails.setUserDetails(uInfo);

            // 判断url是否有权限访问
            Object obj = cacheTemplate.get("DIC_MENU_CODE_REDIS_" + uri);
            if (obj != null) {
                List<String> mcs = (List<String>) obj;
                if (!CollectionUtils.isEmpty(mcs)) {
                    for (String menuCode : mcs) {
                        if (uInfo.getMenuCodeList().contains(menuCode)) {
                            // 有菜单权限
                            return umcUserDetails;
                        }
                    }
                    umcUserDetails.setRespDesc("无权限操作[" + uri + "]");
                    umcUserDetails.setRespCode("AE403");
                }
                return umcUserDetails;
            }
            return umcUserDetails;
        }
    }

    /**
     * Runs the remote access-token check first and resolves the profile only when that check
     * returns "0000". A disabled check or a blank access token also returns "0000", so the call
     * falls straight through.
     */
    @Override
    public UmcUserDetails getUserInfoByUserId(Long userId, String token, String accessToken, String appCode, String uri) {
        // 1、进行统一身份认证TOKEN校验
        UmcUserDetails checkAccessTokenRspBo = checkAccessToken(accessToken, userId, token);
        if (!"0000".equals(checkAccessTokenRspBo.getRespCode())) {
            // 校验未通过
            return checkAccessTokenRspBo;
        }
        // 2、获取用户信息
        return this.getUserInfoByUserId(userId, token, appCode, uri);
    }

    /**
     * Follows the same cache-or-rebuild path, but runs the token check before the cache read and
     * routes all gating through checkIntercept, which adds the pc-source page check. Unlike the
     * four-argument overload, the allow-list here is applied after a rebuilt profile has already
     * been cached.
     */
    @Override
    public UmcUserDetails getUserInfoByUserId(UmcUserInfoByUserIdReqBo reqBo) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("用户信息获取参数==>{}", JSON.toJSONString(reqBo, SerializerFeature.WRITE_MAP_NULL_FEATURES));
        }
        if (YES.equals(showLoginError)) {
            LOGGER.error("用户信息获取参数==>{}", JSON.toJSONString(reqBo, SerializerFeature.WRITE_MAP_NULL_FEATURES));
        }

        Long userId = reqBo.getUserId();
        String token = reqBo.getToken();
        String appCode = reqBo.getAppCode();
        // Defaulted before the token check so that the rebuild branch always scopes its lookups by
        // an application code.
        if (StringUtils.isBlank(appCode)) {
            appCode = "pes";
        }

        // 先判断accessToken是否有效
        UmcUserDetails checkAccessTokenRspBo = checkAccessToken(reqBo.getAccessToken(), reqBo.getUserId(), reqBo.getToken());
        if (!"0000".equals(checkAccessTokenRspBo.getRespCode())) {
            // 校验未通过
            return checkAccessTokenRspBo;
        }

        UmcUserDetails umcUserDetails = new UmcUserDetails();
        umcUserDetails.setRespCode("0000");
        umcUserDetails.setRespDesc("成功");

        // 从缓存中获取当前token的用户信息
        String cacheJson = (String) cacheTemplate.get(token);

        UmcMemInfoBO uInfo = JSONObject.parseObject(cacheJson, UmcMemInfoBO.class);
        if (uInfo == null || uInfo.getUserId() == null || uInfo.getMemIdExt() == null) {
            UmcMemInfoBO userInfo = loadUserInfo(userId, token);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("实时查询==>{}.user:{}", userId, JSON.toJSONString(userInfo, SerializerFeature.WRITE_MAP_NULL_FEATURES));
            }

            if (userInfo == null) {
                umcUserDetails.setRespCode("8888");
                umcUserDetails.setRespDesc("获取用户信息失败");
                return umcUserDetails;
            }

            try {
                if ("01".equals(userInfo.getMemAffiliation())) {
                    loadUserMenus(userInfo, appCode);
                    loadUserAuthoritys(userInfo, appCode);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Cached before checkIntercept runs; if the allow-list then refuses the user,
            // checkIntercept deletes this same entry again.
            cacheTemplate.set(token, JSONObject.toJSONString(userInfo, SerializerFeature.NotWriteDefaultValue), expTime);
            umcUserDetails.setUserDetails(userInfo);

            // 拦截判断，返回用户信息
            UmcUserDetails checkIntercept = checkIntercept(userInfo.getUsername(), userInfo.getMenuCodeList(), reqBo);
            if (!"0000".equals(checkIntercept.getRespCode())) {
                // 被拦截，返回拦截信息
                return checkIntercept;
            }
            return umcUserDetails;
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("读取缓存==>{}", cacheJson);
            }
            umcUserDetails.setUserDetails(uInfo);

            // 拦截判断，返回用户信息
            UmcUserDetails checkIntercept = checkIntercept(uInfo.getUsername(), uInfo.getMenuCodeList(), reqBo);
            if (!"0000".equals(checkIntercept.getRespCode())) {
                // 被拦截，返回拦截信息
                return checkIntercept;
            }
            return umcUserDetails;
        }
    }

    /**
     * Maps each outcome to a code. A transport exception, a blank body or unparsable JSON gives
     * "AE4001FAIL". An errorCode of "0" keeps "0000". Any other errorCode gives "AE4001", with the
     * server's errorMsg appended when present. The token is sent both as a query parameter and as
     * a header.
     */
    @Override
    public UmcUserDetails checkAccessToken(UmcUserCheckAccessTokenReqBo reqBo) {
        UmcUserDetails umcUserDetails = new UmcUserDetails();
        umcUserDetails.setRespCode("0000");
        umcUserDetails.setRespDesc("成功");
        if (!YES.equals(authCheckAccessTokenFlag)) {
            // 判断是否开启了进行统一身份认证TOKEN校验
            umcUserDetails.setRespDesc("配置不校验统一身份认证TOKEN");
            return umcUserDetails;
        }
        if (StrUtil.isBlank(reqBo.getAccessToken())) {
            umcUserDetails.setRespDesc("统一身份认证TOKEN为空不校验统一身份认证TOKEN");
            return umcUserDetails;
        }

        String accessToken = reqBo.getAccessToken();
        // Start time for the duration written to both the success and failure logs.
        long startTime = System.currentTimeMillis();
        String url = oauth_Address2 + "/api/v1/loginLog/checkAccessToken?accesstoken=" + accessToken;

        // 返回报文中 errorCode 为 "0" 表示校验通过，另含 errorMsg、data
        LOGGER.error("checkAccessToken ==================== sysCode:{}.URL:{}", reqBo.getSysCode(), oauth_Address2 + "/api/v1/loginLog/checkAccessToken");
        String result = "";
        try {
            // Timeouts come from the helpers in milliseconds. A connection or read timeout makes
            // hutool throw, which lands in the catch below.
            result = HttpRequest.get(url)
                    .header("Content-Type", "application/json;charset=utf-8")
                    .header("accesstoken", accessToken)
                    .setConnectionTimeout(getConnectionTimeout())
                    .setReadTimeout(getReadTimeout())
                    .execute().body();
            // DateUtil.formatBetween renders the elapsed milliseconds as a readable duration for
            // the log line.
            String formatBetween = DateUtil.formatBetween(System.currentTimeMillis() - startTime);
            LOGGER.error("checkAccessToken ==================== sysCode:{}.end:{}.用时:{}.连接超时：{}.响应超时:{}", reqBo.getSysCode(), result, formatBetween, getConnectionTimeout(), getReadTimeout());
        } catch (Exception e) {
            // 报错的话需要返回当前系统报错
            String formatBetween = DateUtil.formatBetween(System.currentTimeMillis() - startTime);
            LOGGER.error("checkAccessToken ==================== sysCode:{}.fail:{}.用时:{}.连接超时：{}.响应超时:{}.统一身份认证校验身份有效性异常", reqBo.getSysCode(), e.getMessage(), formatBetween, getConnectionTimeout(), getReadTimeout());
            umcUserDetails.setRespCode("AE4001FAIL");
            umcUserDetails.setRespDesc("统一身份认证校验身份有效性异常");
            return umcUserDetails;
        }
        // 对返回的报文进行解析
        if (StrUtil.isBlank(result)) {
            // 报错的话需要返回当前系统报错
            LOGGER.error(
                    "checkAccessToken ==================== 响应报文为空.统一身份认证校验身份有效性异常sysCode:{}.",
                    reqBo.getSysCode());
            umcUserDetails.setRespCode("AE4001FAIL");
            umcUserDetails.setRespDesc("统一身份认证校验身份有效性异常");
            return umcUserDetails;
        }
        try {
            // Non-JSON text throws and is caught below. A missing errorCode reads as null, which
            // is not "0", so it ends in "AE4001".
            JSONObject resultJson = JSON.parseObject(result);
            String errorCode = resultJson.getString("errorCode");
            String errorMsg = resultJson.getString("errorMsg");
            resultJson.getString("data");
            String successCode = "0";
            // For example, {"errorCode":"0"} passes, while {"errorCode":"1","errorMsg":"expired"}
            // yields "AE4001" with a description ending in ":expired".
            if (successCode.equals(errorCode)) {
                // 正确响应
                return umcUserDetails;
            }
            umcUserDetails.setRespCode("AE4001");
            umcUserDetails.setRespDesc("统一身份认证登陆失效");
            if (StrUtil.isNotBlank(errorMsg)) {
                umcUserDetails.setRespDesc("统一身份认证登陆失效:"+errorMsg);
            }
            return umcUserDetails;
        } catch (Exception e) {
            LOGGER.error("统一身份认证校验身份有效性异常-出参校验异常sysCode:{}.error:{}", reqBo.getSysCode(), e.getMessage());
            umcUserDetails.setRespCode("AE4001FAIL");
            umcUserDetails.setRespDesc("统一身份认证校验身份有效性异常");
            return umcUserDetails;
        }
    }

    /**
     * 用户信息相关拦截判断
     * @param userName
     * @param menuCodeList
     * @param reqBo
     * @return
     */
    private UmcUserDetails checkIntercept(String userName, List<String> menuCodeList, UmcUserInfoByUserIdReqBo reqBo) {
        // Runs checks in a fixed order and returns the first failure. The order is: the login
        // allow-list ("99999"), the URI menu guard ("AE403"), then, for pc-sourced requests
        // outside the exempt pattern, the target page menu ("AE4003").
        UmcUserDetails umcUserDetails = new UmcUserDetails();
        umcUserDetails.setRespCode("0000");
        umcUserDetails.setRespDesc("成功");

        if (checkLoginIntercept(userName)) {
            // 登陆拦截
            umcUserDetails.setRespCode("99999");
            umcUserDetails.setRespDesc(loginDeniedHintMsg);
            // Removing the token's profile forces the next call to rebuild and re-check rather
            // than reuse a cached profile.
            cacheTemplate.delete(reqBo.getToken());
            return umcUserDetails;
        }

        // 判断url是否有权限访问
        if (checkMenuIntercept(menuCodeList, reqBo.getUri())) {
            umcUserDetails.setRespDesc("无权限操作[" + reqBo.getUri() + "]");
            umcUserDetails.setRespCode("AE403");
            return umcUserDetails;
        }

        // URIs that match this pattern under RegexUtils.wildcardEquals skip only the page-menu
        // check below; the allow-list and URI guard above still apply to them.
        String allowUrl = "**/**/noauth/**";

        // 菜单拦截
        if (!RegexUtils.wildcardEquals(allowUrl, reqBo.getUri())) {
            // 来源为pc时，需校验跳转页面的菜单权限
            if ("pc".equals(reqBo.getSystemSource())) {
                // Reached only when systemSource is exactly "pc"; requests from other sources skip
                // the page check.
                String systemMenuUri = reqBo.getSystemMenuUri();
                if (StringUtils.isBlank(systemMenuUri)) {
                    // 未传跳转页面菜单，直接返回异常
                    umcUserDetails.setRespDesc("很抱歉，您无权限访问跳转页面，请联系管理员配置菜单权限，并重新登陆");
                    umcUserDetails.setRespCode("AE4003");
                    return umcUserDetails;
                }
                // "*" admits any page; otherwise the value is looked up as a menu code. For
                // example, systemMenuUri "M2" passes for a user whose menuCodeList contains "M2".
                if ("*".equals(systemMenuUri) || menuCodeList.contains(systemMenuUri)) {
                    // 通配或拥有该菜单权限，放行
                } else {
                    // 无该菜单权限，返回异常
                    umcUserDetails.setRespDesc("很抱歉，您无权限访问跳转页面，请联系管理员配置菜单权限，并重新登陆");
                    umcUserDetails.setRespCode("AE4003");
                    return umcUserDetails;
                }
            }
        }
        return umcUserDetails;
    }

    /**
     * Returns true only when the cache holds a non-empty code list for the URI and the user holds
     * none of those codes; a missing entry or an empty list returns false, which leaves the URI
     * open.
     */
    private boolean checkMenuIntercept(List<String> menuCodeList, String uri) {
        // 判断url是否有权限访问
        Object obj = cacheTemplate.get("DIC_MENU_CODE_REDIS_" + uri);
        if (obj != null) {
            // The cached value is cast unchecked to a list of strings, as the other URI-guard
            // lookups also do.
            List<String> mcs = (List<String>) obj;
            if (!CollectionUtils.isEmpty(mcs)) {
                for (String menuCode : mcs) {
                    if (menuCodeList.contains(menuCode)) {
                        // 有菜单权限
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A blank username is never refused. Otherwise the result is true only when blocking is
     * enabled, the list is non-blank and no entry equals the name exactly.
     */
    private boolean checkLoginIntercept(String userName) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("用户名：{}.loginDeniedEnable:{}.loginDeniedAllowedUserAccount:{}", userName, loginDeniedEnable, loginDeniedAllowedUserAccount);
        }
        if (StringUtils.isBlank(userName)) {
            return false;
        }
        // 登陆拦截
        if (loginDeniedEnable && StringUtils.isNotBlank(loginDeniedAllowedUserAccount)) {
            if (Arrays.stream(loginDeniedAllowedUserAccount.split("[,，]")).noneMatch(userName::equals)) {
                // 登陆拦截
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the member query gives no response or a code other than "0000"; otherwise
     * it returns a fully populated profile.
     */
    private UmcMemInfoBO loadUserInfo(Long userId, String token) {
        UmcMemInfoBO userInfo = null;
        SelectUserInfoReqBO userInfoReqBO = new SelectUserInfoReqBO();
        userInfoReqBO.setUserId(userId);

        UmcQryMemInfoByUserIdAbilityReqBO abilityReqBO = new UmcQryMemInfoByUserIdAbilityReqBO();
        abilityReqBO.setUserIdWeb(userId);
        UmcQryMemInfoByUserIdAbilityRspBO rspUser = umcQryMemIdByUserIdAbilityService.qryMemInfoByUserId(abilityReqBO);
        if (rspUser != null && "0000".equals(rspUser.getRespCode())) {

            userInfo = new UmcMemInfoBO();
            // Copies same-named properties first. The later reads of userInfo.getCompanyId(),
            // getOrgId() and getMemAffiliation() see these copied values, so this step must stay
            // ahead of them.
            BeanUtils.copyProperties(rspUser, userInfo);
            userInfo.setUserId(rspUser.getUserId());
            userInfo.setMisconducts(rspUser.getMisconducts());
            userInfo.setName(rspUser.getMemName2());
            // 单位
            userInfo.setCompanyIdExt(userInfo.getCompanyId());
            userInfo.setMgOrgIdsExt(rspUser.getMgOrgIds());
            userInfo.setMemIdIn(rspUser.getMemId());
            userInfo.setOrgIdIn(userInfo.getOrgId());
            userInfo.setUserIdIn(userInfo.getUserId());
            userInfo.setMemAffiliationExt(userInfo.getMemAffiliation());
            userInfo.setMemIdExt(rspUser.getMemId());
            userInfo.setSupSaleOrgList(rspUser.getSupSaleOrgList());
            userInfo.setIsprofess(rspUser.getIsprofess());
            userInfo.setSex(rspUser.getSex());
            userInfo.setRegEmail(rspUser.getRegEmail());
            userInfo.setPsDiscountRate(rspUser.getPsDiscountRate());
            userInfo.setOrgLevelIn(rspUser.getOrgLevel());
            userInfo.setUmcStationsListWebExt(rspUser.getUmcStationsListWeb());


            // Fields whose names differ between the query response and the profile are mapped by
            // hand, such as regAccount to username and orgTreePath to orgPath.
            userInfo.setUsername(rspUser.getRegAccount());
            userInfo.setOrgId(rspUser.getOrgId());
            userInfo.setOrgCodeIn(rspUser.getOrgCode());
            userInfo.setCellphone(rspUser.getRegMobile());
            userInfo.setOrgTypeIn(rspUser.getOrgType());
            userInfo.setOrgPath(rspUser.getOrgTreePath());
            userInfo.setOrgName(rspUser.getOrgName());

            //商城查询用户信息 旧会员标识
            userInfo.setOldMemIdIn(rspUser.getOldMemIdIn());
            userInfo.setMemUserType(rspUser.getUserType());
            userInfo.setMainMemIdIn(rspUser.getMainMemId());
            userInfo.setIsActUser(rspUser.getIsActUser());
            userInfo.setEsbMemCodeIn(rspUser.getEsbMemCode());
            userInfo.setCnerpMemCodeIn(rspUser.getCnerpMemCode());

            userInfo.setEsbOrgCodeIn(rspUser.getEsbOrgCode());
            userInfo.setCompanyEsbOrgCodeIn(rspUser.getCompanyEsbOrgCode());
            userInfo.setSecondaryCompanyIdIn(rspUser.getSecondaryCompanyId());
            userInfo.setSecondaryCompanyNameIn(rspUser.getSecondaryCompanyName());
            userInfo.setSecondaryCompanyOrgTreePathIn(rspUser.getSecondaryCompanyOrgTreePath());
            userInfo.setSecondaryCompanyEsbOrgCodeIn(rspUser.getSecondaryCompanyEsbOrgCode());


            // A memId equal to 1 replaces the managed org list set from mgOrgIds with the single
            // value 1.
            Long adminId = 1L;
            if (adminId.equals(rspUser.getMemId())) {
                // 管理员固定管理组织1
                List<Long> mgOrgIds = new ArrayList<Long>();
                mgOrgIds.add(Long.valueOf(1));
                userInfo.setMgOrgIdsExt(mgOrgIds);
            }

            // 外部用户类型；存在用户类型为1的子会员时追加11
            List<String> outerUserTypes = new ArrayList<>();
            if ("2".equals(rspUser.getIsProfessionalOrgExt())) {
                if (null != rspUser.getIsBranchUnit() && 1 == rspUser.getIsBranchUnit().intValue()) {
                    outerUserTypes.add("6");
                } else {
                    outerUserTypes.add("5");
                }
            } else {
                outerUserTypes.add(rspUser.getUserType());
            }
            if (!CollectionUtils.isEmpty(rspUser.getUmcSubMemInfos())) {
                for (UmcSubMemInfoBO umcSubMemInfoBO : rspUser.getUmcSubMemInfos()) {
                    if (umcSubMemInfoBO.getUserType().equals("1")) {
                        outerUserTypes.add("11");
                        break;
                    }
                }
            }

            //获取登录来源并继续和用户信息进行传输
            String loginSource = (String) cacheTemplate.get(token + "loginSource");

            userInfo.setLoginSource(loginSource);
            userInfo.setOuterUserTypes(outerUserTypes);

            // 是否开启员工福利支付配置
            UmcQrySingleValuePropertyAbilityReqBO umcQrySingleValuePropertyAbilityReqBO = new UmcQrySingleValuePropertyAbilityReqBO();
            umcQrySingleValuePropertyAbilityReqBO.setKey("staff.welfare.pay.config.enable");
            UmcQrySingleValuePropertyAbilityRspBO umcQrySingleValuePropertyAbilityRspBO = umcApplicationPropertyAbilityService.qrySingleValue(umcQrySingleValuePropertyAbilityReqBO);
            // The flag is set only for a "0000" reply with a non-blank value. Boolean.parseBoolean
            // returns true only for "true" in any case, so "1" or "yes" sets it to false.
            if ("0000".equals(umcQrySingleValuePropertyAbilityRspBO.getRespCode())) {
                if (!StringUtils.isBlank(umcQrySingleValuePropertyAbilityRspBO.getValue())) {
                    userInfo.setStaffWelfarePayConfigEnable(Boolean.parseBoolean(umcQrySingleValuePropertyAbilityRspBO.getValue()));
                }
            }
        }

        return userInfo;
    }

    /**
     * Fills three views of the menus the user can reach in appCode: a flat code list used by the
     * URI guards, a flat MenuInfo list with extra URLs appended, and one tree per application
     * code. When the query returns no menus, none of the three is set.
     */
    private void loadUserMenus(UmcMemInfoBO userInfo, String appCode) throws Exception {
        SelectAccessMenuReqBO menuReqBO = new SelectAccessMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());
        menuReqBO.setApplicationCode(appCode);
        SelectAccessMenuRspBO menuRspBO = selectAccessMenuService.selectAccessMenuService(menuReqBO);
        List<String> menuCodeList = new ArrayList<String>();
        List<AccessMenu> menuList = menuRspBO.getAccessMenuList();
        if (menuList != null && menuList.size() > 0) {

            for (AccessMenu menu : menuList) {
                // menuDomain is copied into domain before the MenuInfo copy so that the flat list
                // carries it.
                if (StringUtils.isNotBlank(menu.getMenuDomain())) {
                    menu.setDomain(menu.getMenuDomain());
                }
                menuCodeList.add(menu.getMenuCode());
            }
            // 把菜单信息复制到非结构化的MenuInfo中
            List<MenuInfo> unMenuInfos = ListUtils.copyListProperties(menuList, MenuInfo.class);

            // Adds the URL of any application the user can use whose code equals appCode, provided
            // that URL is non-blank.
            if (StringUtils.isNoneBlank(appCode)) {
                SelectApplicationByUserReqBO applicationByUserReqBO = new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setOrgPath(userInfo.getOrgPath());
                applicationByUserReqBO.setUserId(userInfo.getUserId());
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS = applicationByUserRspBO.getApplicationBOS();
                applicationBOS.forEach((a) -> {
                    if (StringUtils.isNoneEmpty(a.getApplicationCode())) {
                        if (a.getApplicationCode().equals(appCode)) {
                            if (StringUtils.isNoneBlank(a.getUrl())) {
                                MenuInfo m = new MenuInfo();
                                m.setUrl(a.getUrl());
                                unMenuInfos.add(m);
                            }
                        }
                    }
                });
            }
            MenuInfo m = new MenuInfo();
            m.setUrl("/index.html");
            unMenuInfos.add(m);
            MenuInfo m1 = new MenuInfo();
            m1.setUrl("/rest/**");
            unMenuInfos.add(m1);

            userInfo.setUnstructuredMunes(unMenuInfos);

            Map<String, List<MenuInfo>> menuMap = new HashMap<String, List<MenuInfo>>();
            // Menus are grouped by their own appCode, and each group is converted and built into
            // its own tree, so the menus map may hold trees for applications other than the
            // requested one.
            Map<String, List<AccessMenu>> menuListMap = this.groupMenusByAppCode(menuList);

            menuListMap.keySet().forEach(key -> {
                List<AccessMenu> accessMenus = menuListMap.get(key);
                List<MenuInfo> menuInfos = ListUtils.copyListProperties(accessMenus, MenuInfo.class);
                if (menuInfos.size() > 0) {
                    List<MenuInfo> buildByRecursive = buildByRecursive(menuInfos);
                    menuMap.put(key, buildByRecursive);
                }
            });
            userInfo.setMenus(menuMap);
            userInfo.setMenuCodeList(menuCodeList);
        }
    }

    private void loadManagerOrg(UmcMemInfoBO userInfo) {
        UmcQryOrgByUserStationAbilityReqBO reqBO = new UmcQryOrgByUserStationAbilityReqBO();
        reqBO.setMemIdExt(userInfo.getMemIdExt());
        reqBO.setStationType("ORDER_QRY_ORG_AUTH");
        UmcQryOrgByUserStationAbilityRspBO rspBO = umcQryOrgByUserStationAbilityService.qryOrgByUserStation(reqBO);
        userInfo.setManagerOrgListIn(rspBO.getRows());
    }

    /**
     * 递归组装菜单
     *
     * @param treeNodes
     * @return
     */
    private List<MenuInfo> buildByRecursive(List<MenuInfo> treeNodes) {

        //对菜单进行排序
        Collections.sort(treeNodes);
        //将树的根节点放入到一个list集合中
        List<MenuInfo> trees = new ArrayList<>();
        // Roots are the nodes with a null parentId. Because the list was sorted first, each root's
        // children are added in that sorted order; the roots are sorted again before returning.
        for (MenuInfo treeNode : treeNodes) {
            //父菜单为null则为顶级菜单，树的根级
            if (treeNode.getParentId() == null) {
                trees.add(findChildren(treeNode, treeNodes));
            }
        }
        //对根级树进行排序
        Collections.sort(trees);
        return trees;
    }

    private MenuInfo findChildren(MenuInfo root, List<MenuInfo> allMenus) {
        for (MenuInfo it : allMenus) {
            // Scans the whole list for each node's children. A node whose parentId matches no menu
            // in the group is neither a root nor a child, so it never appears in the tree.
            if (root.getMenuId().equals(it.getParentId())) {
                // Leaves keep a null subMenus; the list is created only when the first child is
                // found.
                if (root.getSubMenus() == null) {
                    root.setSubMenus(new ArrayList<MenuInfo>());
                }
                root.getSubMenus().add(findChildren(it, allMenus));
            }
        }
        return root;
    }

    /**
     * Merges menu authorities scoped to appCode with role authorities, which are not scoped by
     * appCode, into a set. Duplicates collapse according to AuthorityInfo's equality, and
     * permission is always set, possibly empty.
     */
    private void loadUserAuthoritys(UmcMemInfoBO userInfo, String appCode) {
        Set<AuthorityInfo> authorities = new HashSet<AuthorityInfo>();
        SelectAuthoritysMenuReqBO menuReqBO = new SelectAuthoritysMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setApplicationCode(appCode);
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());
        SelectAuthoritysMenuRspBO authoritysMenuRspBO = selectAuthoritysMenuService.selectAuthoritysMenuService(menuReqBO);
        List<AuthorityMenu> authorityMenuList = authoritysMenuRspBO.getAuthorityMenuList();
        if (authorityMenuList != null && authorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils.copyListProperties(authorityMenuList, AuthorityInfo.class);
            authorities.addAll(authorityInfos);
        }

        SelectRoleAuthoritysReqBO roleAuthoritysReqBO = new SelectRoleAuthoritysReqBO();
        roleAuthoritysReqBO.setUserId(userInfo.getUserId());
        roleAuthoritysReqBO.setOrgTreePath(userInfo.getOrgPath());
        SelectRoleAuthoritysRspBO roleAuthoritysRspBO = selectRoleAuthoritysService.selectRoleAuthoritysService(roleAuthoritysReqBO);
        List<AuthorityMenu> roleAuthoritysRspBOAuthorityMenuList = roleAuthoritysRspBO.getAuthorityMenuList();
        if (roleAuthoritysRspBOAuthorityMenuList != null && roleAuthoritysRspBOAuthorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils.copyListProperties(roleAuthoritysRspBOAuthorityMenuList, AuthorityInfo.class);
            authorities.addAll(authorityInfos);
            List<String> roleNames = new ArrayList<String>();
            // Role names are each role entry's title in list order, with duplicates kept; they are
            // set only when the role list is non-empty.
            roleAuthoritysRspBOAuthorityMenuList.forEach(roleBO -> {
                roleNames.add(roleBO.getTitle());
            });
            userInfo.setRoleNames(roleNames);
        }
        userInfo.setPermission(authorities);
    }

    /**
     * Keeps the original order within each group. A null appCode becomes its own null key, and any
     * failure is wrapped in a checked exception with a fixed message.
     */
    private Map<String, List<AccessMenu>> groupMenusByAppCode(List<AccessMenu> menuList) throws Exception {
        Map<String, List<AccessMenu>> resultMap = new HashMap<String, List<AccessMenu>>();
        try {
            for (AccessMenu accessMenu : menuList) {
                if (resultMap.containsKey(accessMenu.getAppCode())) {
                    resultMap.get(accessMenu.getAppCode()).add(accessMenu);
                } else {
                    List<AccessMenu> tmpList = new ArrayList<AccessMenu>();
                    tmpList.add(accessMenu);
                    resultMap.put(accessMenu.getAppCode(), tmpList);
                }
            }

            return resultMap;
        } catch (Exception e) {
            throw new Exception("按照子系统编码对菜单数据进行分组时出现异常", e);
        }
    }

    /**
     * Packs the arguments into a request with sysCode "EMP", which appears only in the check's log
     * lines, and delegates to the public check.
     */
    private UmcUserDetails checkAccessToken(String accessToken, Long userId, String token) {
        UmcUserCheckAccessTokenReqBo checkAccessTokenReqBo = new UmcUserCheckAccessTokenReqBo();
        checkAccessTokenReqBo.setAccessToken(accessToken);
        checkAccessTokenReqBo.setUserId(userId);
        checkAccessTokenReqBo.setToken(token);
        checkAccessTokenReqBo.setSysCode("EMP");
        return this.checkAccessToken(checkAccessTokenReqBo);
    }

    /**
     * For example, 10 returns 10000 ms, while 0 or 601 falls back to 5000 ms.
     */
    private int getConnectionTimeout() {
        if (authCheckAccessTokenConnectionTimeout >= 1 && authCheckAccessTokenConnectionTimeout <= 600) {
            return authCheckAccessTokenConnectionTimeout * 1000;
        }
        return 5 * 1000;
    }

    /**
     * Applies the same 1..600 rule and 5000 ms fallback as the connection timeout, but to the read
     * timeout.
     */
    private int getReadTimeout() {
        if (authCheckAccessTokenReadTimeout >= 1 && authCheckAccessTokenReadTimeout <= 600) {
            return authCheckAccessTokenReadTimeout * 1000;
        }
        return 5 * 1000;
    }
}

/*
 * REST endpoints for login, account switching, verification codes, dictionary caching and
 * permission lookups. Queries about the current user read it from UmcMemInfoHelper. Each login
 * path builds a payload of userId, iat and loginSource and turns it into a UmcJwt token. It then
 * registers the token through umcLoginAbilityService (updateLoginExpTime, then uniqueLogin),
 * caches token+loginSource for expTime seconds and sets an auth-token cookie. Switching accounts
 * checks the old token against its stored expiry, issues a token for the target user and logs out
 * the old one. cacheService is the state shared between calls: failure counters, send throttles,
 * one-time codes and signatures.
 */
package com.zenronix.umc.security.controller;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.authority.application.bo.ApplicationBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserReqBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserRspBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeReqBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeRspBO;
import com.quanovio.authority.application.service.SelectApplicationByUserBusiService;
import com.quanovio.authority.application.service.SelectByApplicationCodeBusiService;
import com.quanovio.authority.dic.bo.SelectDicByAllReqBO;
import com.quanovio.authority.dic.bo.SelectDicBypDicValRspBO;
import com.quanovio.authority.dic.bo.SelectDicRspBO;
import com.quanovio.authority.dic.service.SelectDicBypDicValBusiService;
import com.quanovio.authority.menu.service.SelectAccessMenuService;
import com.quanovio.authority.menu.service.SelectAuthoritysMenuService;
import com.quanovio.authority.role.service.SelectRoleAuthoritysService;
import com.quanovio.authority.user.service.SelectUserByLoginNameService;
import com.quanovio.authority.user.service.SelectUserInfoService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.bo.RspMapInfoBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.DigestUtils;
import com.quanovio.plugin.common.util.IPUtils;
import com.zenronix.umc.ability.DictionaryAbilityService;
import com.zenronix.umc.ability.bo.UmcCheckSubMemAbilityReqBO;
import com.zenronix.umc.ability.bo.UmcCheckSubMemAbilityRspBO;
import com.zenronix.umc.ability.bo.UmcCheckUserExistAbilityReqBO;
import com.zenronix.umc.ability.bo.UmcCheckUserExistAbilityRspBO;
import com.zenronix.umc.ability.bo.UmcMemAuthenticationAbilityReqBO;
import com.zenronix.umc.ability.bo.UmcMemInfoAbilityRspBO;
import com.zenronix.umc.ability.user.UmcCheckSubMemAbilityService;
import com.zenronix.umc.ability.user.UmcCheckUserExistAbilityService;
import com.zenronix.umc.ability.user.UmcMemAuthenticationAbilityService;
import com.zenronix.umc.base.bo.UmcRspListBO;
import com.zenronix.umc.busi.bo.MemberBusiBO;
import com.zenronix.umc.busi.bo.UmcQueryMemBaseInfoBusiReqBO;
import com.zenronix.umc.common.UmcDicDictionaryReqBO;
import com.zenronix.umc.security.base.UmcMemInfoBO;
import com.zenronix.umc.security.base.UmcMemInfoHelper;
import com.zenronix.umc.security.base.UmcUserCheckAccessTokenReqBo;
import com.zenronix.umc.security.base.UmcUserCheckSqlAuthTokenReqBo;
import com.zenronix.umc.security.base.UmcUserCheckSqlAuthTokenRspBo;
import com.zenronix.umc.security.base.UmcUserDetails;
import com.zenronix.umc.security.base.UmcUserInfoByUserIdReqBo;
import com.zenronix.umc.security.base.UmcUserListSplUserRoleBo;
import com.zenronix.umc.security.base.UmcUserListSplUserRoleReqBo;
import com.zenronix.umc.security.base.UmcUserListSplUserRoleRspBo;
import com.zenronix.umc.security.entity.AuthorityInfo;
import com.zenronix.umc.security.entity.MenuInfo;
import com.zenronix.umc.security.entity.UserInfo;
import com.zenronix.umc.security.jwt.UmcJwt;
import com.zenronix.umc.security.jwt.UmcTokenState;
import com.zenronix.umc.security.service.AutzQueryService;
import com.zenronix.umc.security.service.GetUserInfoByUserIdService;
import com.zenronix.umc.security.utils.AesUtil;
import com.zenronix.umc.security.utils.HSHttpHelper;
import com.zenronix.umc.security.utils.HSNHttpHeader;
import com.zenronix.umc.security.utils.HttpRetBean;
import com.zenronix.umc.security.utils.SSLClient;
import com.zenronix.umcext.ability.login.UmcLoginAbilityService;
import com.zenronix.umcext.ability.login.bo.UmcCheckMobileVfCodeAbilityRspBO;
import com.zenronix.umcext.ability.login.bo.UmcLoginExpTimeAbilityReqBO;
import com.zenronix.umcext.ability.login.bo.UmcLoginExpTimeAbilityRspBO;
import com.zenronix.umcext.ability.member.UmcOuterPersonMemRegistAbilityService;
import com.zenronix.umcext.ability.member.UmcQryPartMemByActivitiesAbilityService;
import com.zenronix.umcext.ability.member.bo.UmcOuterPersonMemRegistAbilityReqBO;
import com.zenronix.umcext.ability.member.bo.UmcOuterPersonMemRegistAbilityRspBO;
import com.zenronix.umcext.ability.sso.UmcSmallProgramSsoCheckMsgCodeAbilityService;
import com.zenronix.umcext.ability.sso.UmcSmallProgramSsoGetMsgAbilityService;
import com.zenronix.umcext.ability.sso.UmcSsoSubmitChangePwdAbilityService;
import com.zenronix.umcext.ability.sso.UmcSsoUidUserQueryByMobileAbilityService;
import com.zenronix.umcext.ability.sso.bo.UmcSmallProgramSsoCheckMsgCodeAbilityReqBO;
import com.zenronix.umcext.ability.sso.bo.UmcSmallProgramSsoCheckMsgCodeAbilityRspBO;
import com.zenronix.umcext.ability.sso.bo.UmcSmallProgramSsoGetMsgAbilityReqBO;
import com.zenronix.umcext.ability.sso.bo.UmcSmallProgramSsoGetMsgAbilityRspBO;
import com.zenronix.umcext.ability.sso.bo.UmcSsoMainUserQueryByUidAbilityReqBO;
import com.zenronix.umcext.ability.sso.bo.UmcSsoMainUserQueryByUidAbilityRspBO;
import com.zenronix.umcext.ability.sso.bo.UmcSsoSubmitChangePwdAbilityReqBO;
import com.zenronix.umcext.ability.sso.bo.UmcSsoSubmitChangePwdAbilityRspBO;
import com.zenronix.umcext.ability.sso.bo.UmcSsoUidUserQueryByMobileAbilityReqBO;
import com.zenronix.umcext.ability.user.UmcRecordUserPasswordAbilityService;
import com.zenronix.umcext.busi.user.bo.UmcRecordUserPasswordReqBO;
import com.zenronix.umcext.perf.ability.login.UmcGetPicVfCodeAbilityService;
import com.zenronix.umcext.perf.ability.login.UmcMemLoginAuthorityAbilityService;
import com.zenronix.umcext.perf.ability.login.UmcMemLoginMobileVerificationAbilityService;
import com.zenronix.umcext.perf.ability.login.UmcQueryMemUserIdByAccountAbilitySerice;
import com.zenronix.umcext.perf.ability.login.bo.UmcGetPicVfCodeAbilityReqBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcGetPicVfCodeAbilityRspBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcMemLoginAuthorityAbilityReqBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcMemLoginAuthorityAbilityRspBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcMemLoginMobileVerificationAbilityReqBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcMemLoginMobileVerificationAbilityRspBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcSsoLoginRspBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcSsoMobileLoginReqBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcSsoMobileLoginRspBO;
import com.zenronix.umcext.perf.ability.login.bo.UmcSsologinReqBO;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PermissionsController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermissionsController.class);


    @Autowired
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;

    @Autowired
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;

    @Autowired
    private SelectRoleAuthoritysService selectRoleAuthoritysService;

    @Autowired
    private SelectUserByLoginNameService selectUserByLoginNameService;

    @Autowired
    private UmcLoginAbilityService umcLoginAbilityService;

    @Autowired
    private SelectAuthoritysMenuService selectAuthoritysMenuService;

    @Autowired
    private SelectAccessMenuService selectAccessMenuService;

    @Autowired
    private SelectUserInfoService selectUserInfoService;

    @Autowired
    private UmcMemLoginAuthorityAbilityService umcMemLoginAuthorityAbilityService;

    @Autowired
    private UmcGetPicVfCodeAbilityService umcGetPicVfCodeAbilityService;

    @Autowired
    private UmcCheckSubMemAbilityService umcCheckSubMemAbilityService;

    @Autowired
    private UmcQueryMemUserIdByAccountAbilitySerice umcQueryMemUserIdByAccountAbilitySerice;

    @Autowired
    private AutzQueryService autzQueryService;

    /**
     * Shared cache keys: cas+loginName failure counts,
     * sendVfCode/outerPersonSendVfCode/sendVfCodePcLogin throttles, loginVfCode+userId one-time
     * codes, check+mobile+sign registration signatures, token+loginSource, and
     * DIC_MENU_CODE_REDIS_ dictionary entries.
     */
    @Autowired
    private CacheClient cacheService;


    /**
     * Lifetime in seconds of the token+loginSource cache entry that each login writes; the default
     * 7200 is two hours.
     */
    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * Number of failed password attempts after which getIToken refuses the login name; the stored
     * counter is compared with equals, so the refusal happens when the count reaches exactly this
     * value (default 3).
     */
    @Value("${login.loginNum:3}")
    private Integer loginNum;

    /**
     * Lifetime in seconds given to the failure counter each time a failure stores it again, so the
     * block lasts this long after the last failure (default 86400, one day).
     */
    @Value("${login.lockTime:86400}")
    private int loginLockTime;

    /**
     * Picture-code mode for getIToken: 1 checks the code through umcGetPicVfCodeAbilityService and
     * 2 compares it with the stored slider position. A blank code passes in modes 0 to 3 and is
     * refused in any other mode, and a non-blank code is checked only in modes 1 and 2.
     */
    @Value("${login.vfType:1}")
    private int vfType;

    /**
     * While true, a submitted code equal to defaultVfCode skips the mode 1 or 2 check in getIToken
     * and is accepted on its userId branch while a loginVfCode entry exists.
     */
    @Value("${login.defaultVfFlag:true}")
    private Boolean defaultVfFlag;

    /**
     * Code value compared with the submitted code; getPcTokenByMobile and getWxToken set it on the
     * request before delegating to getIToken.
     */
    @Value("${login.defaultVfCode:1111}")
    private String defaultVfCode;

    /**
     * While true, the auth-token, access-token and VF_CODE_SESSION_ID cookies this controller
     * writes or clears get topDomain as their domain; otherwise the browser scopes them to the
     * request host.
     */
    @Value("${login.topDomainCookieFlag:false}")
    private Boolean topDomainCookieFlag;

    @Value("${login.topDomain:a.com}")
    private String topDomain;

    /**
     * AES key that AesUtil.decryptStr uses to recover client-encrypted passwords in the password
     * login, outer-person registration, mini-program, SSO login and password-change endpoints.
     */
    @Value("${login.originalKey:12345678901234561234567890123456}")
    private String ORIGINAL_KEY;
    /**
     * "1" sends the OAuth accessToken and profile calls through SSLClient; any other value uses
     * HSHttpHelper.
     */
    @Value("${umc.ua.used.ssl:0}")
    private String usedSSL;

    /**
     * Slider tolerance: a submitted position passes only when strictly within OFFSET of the stored
     * one, e.g. stored 100 accepts 97 to 103.
     */
    private static final int OFFSET = 4;

    /**
     * SMS text for the PC login code; getPcLoginMobileVfCode sends it as verifyCode together with
     * the placeholder name PC_LOGIN_SMS_CONTENT_TEMP that occurs in it.
     */
    @Value("${pcLogin.SendVfCode.SmsContent:验证码：PC_LOGIN_SMS_CONTENT_TEMP。您正在登录【示例商城】}")
    private String pcLoginSendVfCodeSmsContent;

    @Autowired
    private DictionaryAbilityService dictionaryAbilityService;

    @Autowired
    private SelectDicBypDicValBusiService selectDicBypDicValBusiService;

    @Autowired
    private UmcMemAuthenticationAbilityService umcMemAuthenticationAbilityService;


    /**
     * Throttle window in seconds shared by getMobileVfCode and getWxVerifyCode; both use the
     * sendVfCode prefix, so one blocks the other for the same number or session.
     */
    @Value("${sendVfCode.rate:60}")
    private int vfCodeRate;
    
    /**
     * Throttle window for the PC login SMS; it is also passed to the SMS service as the code's
     * expiry time.
     */
    @Value("${sendVfCode.pc.login.rate:180}")
    private int pcLoginVfCodeRate;
    
    /**
     * Throttle window for outerPersonGetMobileVfcode, kept under its own outerPersonSendVfCode
     * prefix.
     */
    @Value("${outerPerson.sendVfCode.rate:120}")
    private int outerPersonVfCodeRate;
    
    /**
     * Seconds a mobileSign from outerPersonCheckMobileVfCode stays in the cache and so stays
     * usable in outerPersonRegist.
     */
    @Value("${outerPerson.check.sendVfCode.rate:600}")
    private int outerPersonCheckVfCodeRate;


    /**
     * loginType values for which getIToken calls dealMemLogin; any other value, null included,
     * goes to dealMemAuthLogin.
     */
    private static final String MOBILE_CODE_LOGIN = "2";
    private static final String ACCOUNT_PWD_LOGIN = "1";

    @Autowired
    private UmcQryPartMemByActivitiesAbilityService umcQryPartMemByActivitiesAbilityService;

    @Autowired
    private UmcOuterPersonMemRegistAbilityService umcOuterPersonMemRegistAbilityService;

    @Autowired
    private UmcCheckUserExistAbilityService umcCheckUserExistAbilityService;
    
    @Autowired
	private UmcRecordUserPasswordAbilityService umcRecordUserPasswordAbilityService;

	@Autowired
	private UmcSmallProgramSsoCheckMsgCodeAbilityService umcSmallProgramSsoCheckMsgCodeAbilityService;

	@Autowired
	private UmcSmallProgramSsoGetMsgAbilityService umcSmallProgramSsoGetMsgAbilityService;

	@Autowired
	private UmcSsoUidUserQueryByMobileAbilityService umcSsoUidUserQueryByMobileAbilityService;

	@Autowired
	private UmcSsoSubmitChangePwdAbilityService umcSsoSubmitChangePwdAbilityService;

	@Autowired
	private GetUserInfoByUserIdService getUserInfoByTokenService;

	@Autowired
	private UmcMemLoginMobileVerificationAbilityService umcMemLoginMobileVerificationAbilityService;

	/**
	 * Cache key prefix for the PC login SMS throttle, apart from sendVfCode so that flow has its
	 * own window.
	 */
	private static final String sendVfCodePcLogin = "sendVfCodePcLogin";

	/**
	 * Base for browser-facing OAuth addresses: authorize, switchaccount and logout.
	 */
	@Value("${auth_address:https://203.0.113.10:4433/esc-sso}")
	private String oauthAddress;

	/**
	 * Base for server-side OAuth calls: accessToken, profile and the accessTokenEncrypt password
	 * grants.
	 */
	@Value("${auth_address2:https://203.0.113.10:4433/esc-sso}")
	private String oauth_Address2;

	@Value("${oauthLogoutAddress:http://203.0.113.20/logout}")
	private String oauthLogoutAddress;

	/**
	 * Sent as the OAuth state by redirectLogin when no from value is given; callback then forwards
	 * it to systemUrl.
	 */
	@Value("${redirectLoginAddress:http://203.0.113.30:18000/}")
	private String redirectLoginAddress;

	@Value("${client_id:your-client-id}")
	private String clientId;

	/**
	 * Redirect URI sent both to authorize and to the code-for-token exchange, since OAuth 2.0
	 * requires the two to match.
	 */
	@Value("${auth_callback:http://203.0.113.30:18000/umc/oauth/callback}")
	private String oauthCallback;

	@Value("${client_secret:your-client-secret}")
	private String clientSecret;

	/**
	 * Front-end address that callback redirects to, with code, state, from, account and tokens
	 * appended as query parameters.
	 */
	@Value("${system_url:http://203.0.113.30:18000/#/}")
	private String systemUrl;

	/**
	 * RSA public key that loginByMiniProgram and ssologin use to encrypt the plain password, as
	 * hex, before sending it to the OAuth password grant.
	 */
	@Value("${login.oauth.originalKey:MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHaJwyxO76osbpK52fQrlC5Z24PBmt9OmQfq/ze/BpOdsqSqv0nf2PG0fj42aymEgxaDVfG+0vsSY1fVJ3UY+Iok9keXo4minQy8BwVw0QCGNlW+VaD57mT8d15FxKivDgqIzSmdHswPPMfWsv9IsnRRuQyDQEDQQswZ6hFZYS1wIDAQAB}")
	private String oauthOriginalKey;

	/**
	 * "1" turns on the SSO account rules in uaCheckSubMem; the value is also echoed back in its
	 * replies.
	 */
	@Value("${umc.ua.auth.check.account.switching.flag:1}")
	private String authCheckAccountSwitchingFlag;

	@Value("${umc.ua.auth.check.access.token.cookie.flag:1}")
	private String authCheckAccountAccessTokenCookieFlag;

	/**
	 * RSA public key used to encrypt the new password, as hex, in ssoSubmitChangePwdAndLogin.
	 */
	@Value("${sso.changePwd.publicKey:MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2Cryy9expTRuoalXblBNWvfqSuR0RdVI0t5WwxhswJwloytC9dMMkNqojAT4SGjzHTdfER0Ei43HVp0JpscxUGI2er5PYP+svRtJoWCfC1lUYxPw0jzktuQ2UQDSzovY6ioNtPYr5yJjazHyHsQ5ww1vphpDtwQKWyokZ9+BI8wIDAQAB}")
	private String ssoChangePwdKey;

	/**
	 * Put into every checkSplAuthToken reply as redirectUrl, the place to send users whose token
	 * fails.
	 */
	@Value("${umc.emp.auth.login.url:http://203.0.113.30:18000/umc/oauth/login}")
	private String empAuthLoginUrl;


    /**
     * @Description: 根据身份认证返回用户菜单
     */
    @RequestMapping(value = "/auth/getUserMenus", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getUserMenus(@RequestParam(required = false) String appCode) {

        // A null user means the request carries no logged-in identity; the method then ends in the
        // exception at the bottom.
        UmcMemInfoBO user = UmcMemInfoHelper.getCurrentUser();

        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            LOGGER.debug("getUserMenus" + appCode);
            // With an appCode, menus come from the user's menu map for that code and the name from
            // the application lookup. Without one, the first application selectApplicationByUser
            // returns supplies the code, so the result follows that service's order.
            if (StringUtils.isNoneEmpty(appCode)) {
                Map<String,List<MenuInfo>> menus = user.getMenus();
                SelectByApplicationCodeReqBO selectByApplicationCodeReqBO = new SelectByApplicationCodeReqBO();
                selectByApplicationCodeReqBO.setApplicationCode(appCode);
                SelectByApplicationCodeRspBO application = selectByApplicationCodeBusiService.selectByApplicationCode(selectByApplicationCodeReqBO);
                // get returns null for an application the user has no menus in, so "menus" can be
                // null while appName is still filled.
                map.put("menus", menus.get(appCode));
                if (application != null && application.getApplicationBO() != null) {
                    map.put("appName", application.getApplicationBO().getApplicationName());
                }
            } else {
                SelectApplicationByUserReqBO selectApplicationByUserReqBO = new SelectApplicationByUserReqBO();
                selectApplicationByUserReqBO.setUserId(user.getUserId());
                selectApplicationByUserReqBO.setOrgPath(user.getOrgPath());
                SelectApplicationByUserRspBO selectApplicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(selectApplicationByUserReqBO);
                List<ApplicationBO> applicationBOS = selectApplicationByUserRspBO.getApplicationBOS();
                // When the user has no applications, the map stays empty and a success reply is
                // still returned.
                if (applicationBOS != null  && applicationBOS.size() > 0) {
                    ApplicationBO applicationBO = applicationBOS.get(0);
                    map.put("appName", applicationBO.getApplicationName());
                    map.put("isExt", applicationBO.getIsExt());
                    appCode = applicationBO.getApplicationCode();
                    Map<String,List<MenuInfo>> menus = user.getMenus();
                    map.put("menus", menus.get(appCode));
                }
            }
            RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }
        throw new ZTBusinessException("未获取到当前用户对应菜单");
    }

    /**
     * @Description: 判断用户是否拥有某个权限
     */
    @RequestMapping(value = "/auth/havePerms", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object havePerms(@RequestParam String[] authority) {

        UmcMemInfoBO user = UmcMemInfoHelper.getCurrentUser();

        if (user != null) {
            RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
            Map<String, Object> map = new HashMap<>();
            // Maps each requested authority to its hasAuthority result; repeated names collapse
            // into one key, e.g. [a, b, a] gives {a, b}.
            for (String auth : authority) {
                map.put(auth, user.hasAuthority(auth));
            }
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }
        throw new ZTBusinessException("未获取到当前用户对应菜单");
    }

    /**
     * @Description: 根据身份认证获取当前用户权限标识集合
     */
    @RequestMapping(value = "/auth/getUserPerms", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getUserPerms(HttpServletResponse response) {
        UmcMemInfoBO user = UmcMemInfoHelper.getCurrentUser();

        if (user != null) {
            // Only the keys are returned, as a set, so a key held through several AuthorityInfo
            // entries appears once.
            Set<String> permission = new HashSet<>();
            user.getPermission().forEach((perm) -> {
                permission.add(perm.getKey());
            });
            return permission;
        }

        throw new ZTBusinessException("未获取到当前用户对应菜单");
    }

    /**
     * @Description: 根据身份认证返回用户信息
     */
    @RequestMapping(value = "/auth/getUserInfo", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getUserInfo(HttpServletRequest request, HttpServletResponse response) {

        UmcMemInfoBO userInfo = UmcMemInfoHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if (userInfo != null) {
            // The copy keeps the steps below, adding authPermission and clearing menus, from
            // changing the object UmcMemInfoHelper handed out; BeanUtils copies fields shallowly.
            UmcMemInfoBO result = new UmcMemInfoBO();
            BeanUtils.copyProperties(userInfo, result);
            if (userInfo != null) {
                Set<String> permission = new HashSet<>();
                userInfo.getPermission().forEach((perm) -> {
                    permission.add(perm.getKey());
                });
                result.setAuthPermission(permission);
            }
            result.setMenus(null);
            return result;
        }

        throw new ZTBusinessException("未获取到当前用户登录信息");
    }


    @RequestMapping(value = "/auth/getFullUserInfo", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getFullUserInfo() {

        // Returns the current user object unchanged, with menus and full permission entries,
        // unlike getUserInfo which trims them.
        UmcMemInfoBO userInfo = UmcMemInfoHelper.getCurrentUser();
        if (userInfo != null) {
            return userInfo;
        }

        throw new ZTBusinessException("未获取到当前用户登录信息");
    }

    /**
     * describe:<br/>
     * 登陆系统并返回Token
     */
    @RequestMapping(value = "/umc/users/signup/login", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getIToken(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemLoginAuthorityAbilityReqBO reqBO) {
        // Two login branches share the token steps at the end. The first takes a login name and an
        // encrypted password, with failure counting and picture or slider checks. The second takes
        // a userId and a one-time code cached earlier under loginVfCode+userId.
        UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
        Map<String, Object> payload = new HashMap<>();
        Date date = new Date();
        LOGGER.debug("登录入参:{}", JSON.toJSONString(reqBO));
        // Any "permission" cookie the browser sent is expired. VF_CODE_SESSION_ID, the id
        // getPicVfCode stored the code under, is picked up for the checks below.
        Cookie[] cookies = request.getCookies();
        String sessionId = null;
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (c.getName().equals("permission")) {
                    c.setMaxAge(0);
                    c.setPath("/");
                    response.addCookie(c);
                }
                if (c.getName().equals("VF_CODE_SESSION_ID")) {
                    sessionId = c.getValue();
                }
            }
        }
        UserInfo userInfo = new UserInfo();
        if (StringUtils.isNoneBlank(reqBO.getLoginName()) && StringUtils.isNoneBlank(reqBO.getPassWord())) {
            // The failure counter for this login name is read before anything else; once it equals
            // loginNum, the login is refused without checking the password.
            Integer num = (Integer) cacheService.get("cas" + reqBO.getLoginName());
            if (num != null && num.equals(loginNum)) {
                throw new ZTBusinessException("您已连续输入错误" + loginNum + "次，禁止当前用户登录");
            }
            if (num == null) {
                num = 0;
            }

            // The session id from the cookie, not the client IP, is passed in the ip field,
            // because getPicVfCode stored the picture code under that session id.
            UmcGetPicVfCodeAbilityReqBO umcGetPicVfCodeAbilityReqBO = new UmcGetPicVfCodeAbilityReqBO();
            LOGGER.debug("sessionId:{}", sessionId);
            umcGetPicVfCodeAbilityReqBO.setIp(sessionId);
            umcGetPicVfCodeAbilityReqBO.setVfCode(reqBO.getVfCode());

            //增加验证码验证
            if (StringUtils.isBlank(reqBO.getVfCode())) {
                // A blank code is allowed only in the four known modes; any other vfType value
                // makes the login fail here.
                if (vfType == 2 || vfType == 1 || vfType == 3 || vfType == 0) {

                } else {
                    throw new ZTBusinessException("无效验证模式，无法登录");
                }
            } else {
                // Mode 1 asks the picture-code service to verify the code unless defaultVfFlag is
                // on and the default code was sent; any reply other than 0000 ends the login with
                // the service's message.
                if (vfType == 1 && !(defaultVfCode.equals(reqBO.getVfCode()) && defaultVfFlag)) {
                    UmcGetPicVfCodeAbilityRspBO umcGetPicVfCodeAbilityRspBO = umcGetPicVfCodeAbilityService.checkVfCode(umcGetPicVfCodeAbilityReqBO);
                    if (!"0000".equals(umcGetPicVfCodeAbilityRspBO.getRespCode())) {
                        throw new ZTBusinessException(umcGetPicVfCodeAbilityRspBO.getRespDesc());
                    }

                } else if (vfType == 2 && !(defaultVfCode.equals(reqBO.getVfCode()) && defaultVfFlag)) {
                    // Mode 2 reads the stored slider position for the session; none stored means
                    // the slider was never done or was already used.
                    Integer veriCode = autzQueryService.getCurrentIdCaptcha(sessionId);

                    if (null == veriCode) {
                        throw new ZTBusinessException("滑动验证失败！");
                    }

                    // Example with stored position 120 and OFFSET 4: submitted 117 to 123 pass,
                    // while 116 or 124 fail. A code that is not a number makes Integer.valueOf
                    // throw NumberFormatException.
                    if (Integer.valueOf(reqBO.getVfCode()) >= veriCode + OFFSET || Integer.valueOf(reqBO.getVfCode()) <= veriCode - OFFSET) {
                        throw new ZTBusinessException("滑动验证过期！");
                    }
                    //删除Session的验证码
                    autzQueryService.putCurrentIpCode(sessionId);
                }
            }
            // Requires a user-agent header: without one getHeader returns null and trim throws.
            // Spaces and the word "like" are removed before the agent is passed on.
            reqBO.setAgent(request.getHeader("user-agent").trim().replaceAll(" ", "").replaceAll("like", ""));
            reqBO.setIp(IPUtils.getIp(request));
            LOGGER.debug("密文:{}", reqBO.getPassWord());
            // The password arrives AES-encrypted with ORIGINAL_KEY, and the decrypted text
            // replaces it in reqBO for the login service.
            String pwd = AesUtil.decryptStr(reqBO.getPassWord(), ORIGINAL_KEY);

            reqBO.setPassWord(pwd);

            UmcMemLoginAuthorityAbilityRspBO abilityRspBO = null;


            // Login types "1" (account and password) and "2" (mobile code) use dealMemLogin; every
            // other type goes to dealMemAuthLogin.
            if (MOBILE_CODE_LOGIN.equals(reqBO.getLoginType()) || ACCOUNT_PWD_LOGIN.equals(reqBO.getLoginType())) {
                abilityRspBO = umcMemLoginAuthorityAbilityService.dealMemLogin(reqBO);
            } else {
                abilityRspBO = umcMemLoginAuthorityAbilityService.dealMemAuthLogin(reqBO);
            }


            if (!"0000".equals(abilityRspBO.getRespCode())) {
                // Only reply 4001 counts as a failed attempt. With loginNum 3, the second failure
                // stores 2 and says one chance is left. The third stores 3 with the block message,
                // and the next attempt is refused at the counter check above.
                if ("4001".equals(abilityRspBO.getRespCode())) {
                    num++;
                    cacheService.set("cas" + reqBO.getLoginName(), num, loginLockTime);
                    Integer numt = loginNum - num;
                    String errorMessage = "";
                    if (numt > 0) {
                        errorMessage = "用户或密码错误,您还有" + numt + "次机会！";
                    } else {
                        errorMessage = "您已连续输入错误" + loginNum + "次，禁止当前用户登录";
                    }
                    throw new ZTBusinessException(errorMessage);
                }
                throw new ZTBusinessException(abilityRspBO.getRespDesc());
            }

            payload.put("userId", abilityRspBO.getUserId());
            BeanUtils.copyProperties(abilityRspBO, userInfo);
            userInfo.setUsername(abilityRspBO.getLoginName());

            // Success clears this name's failure counter and the verificationCode entry kept for
            // the session.
            cacheService.delete("cas" + reqBO.getLoginName());
            cacheService.delete("verificationCode" + sessionId);

            // 记录用户密码
			UmcRecordUserPasswordReqBO recordUserPasswordReqBO = new UmcRecordUserPasswordReqBO();
			recordUserPasswordReqBO.setLoginName(reqBO.getLoginName());
			recordUserPasswordReqBO.setPassword(pwd);
			recordUserPasswordReqBO.setCipherText(reqBO.getPassWord());
			umcRecordUserPasswordAbilityService.recordUserPassword(recordUserPasswordReqBO);
        }else {
            // userId branch: a null or 0 id is refused. If defaultVfFlag is on and the default
            // code was sent, it is accepted while a loginVfCode entry exists, and that entry is
            // left in place. Otherwise the cached code must match exactly and is then deleted, so
            // it works once.
            if (reqBO.getUserId() == null || reqBO.getUserId() == 0) {
                throw new ZTBusinessException("授权失败，缺少必要的参数");
            }
			// 增加不需要验证判断
			if(defaultVfCode.equals(reqBO.getVfCode()) && defaultVfFlag && cacheService.get("loginVfCode" + reqBO.getUserId()) != null) {
				payload.put("userId",reqBO.getUserId());
			} else {
				//增加验证判断
				String vfCode = (String) cacheService.get("loginVfCode" + reqBO.getUserId());
				if (StringUtils.isEmpty(vfCode)) {
					throw new ZTBusinessException("验证码过期，请重新登录");
				}
				if (!vfCode.equals(reqBO.getVfCode())) {
					throw new ZTBusinessException("验证Id不一致，请重新登录");
				}

				payload.put("userId",reqBO.getUserId());
				cacheService.delete("loginVfCode" + reqBO.getUserId());
			}
        }

        // appCode goes into the token only when supplied; checkSubMem and uaCheckSubMem later copy
        // it from the old token into the new one.
        if (StringUtils.isNoneBlank(reqBO.getAppCode())) {
            payload.put("appCode", reqBO.getAppCode());
        }
        payload.put("iat", date.getTime());
        String loginSource = null;
        if (!StringUtils.isEmpty(reqBO.getLoginSource())) {
            loginSource = reqBO.getLoginSource();
        } else {
            // A missing loginSource becomes the literal defaltSource, and that same value goes
            // into the token, the login record and the cache.
            loginSource = "defaltSource";
        }
        payload.put("loginSource", loginSource);
        String token = UmcJwt.createToken(payload);
        if (StringUtils.isBlank(token)) {
            throw new ZTBusinessException("授权失败");
        }

		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		// copyProperties fills userInfo only on the password branch, so the userId branch falls
		// back to the id from the request.
		abilityReq.setUserId(userInfo.getUserId() != null ? userInfo.getUserId() : reqBO.getUserId());
		abilityReq.setLoginSource(loginSource);
		// The token is registered with its expiry and then passed to uniqueLogin; getLoginExpTime
		// later reads that expiry back when tokens are checked or switched.
		umcLoginAbilityService.updateLoginExpTime(abilityReq);
		umcLoginAbilityService.uniqueLogin(abilityReq);

        // Cached under the token followed by "loginSource", for expTime seconds.
        cacheService.set(token + "loginSource", loginSource, expTime);

        rspBO.setToken(token);
        rspBO.setRespCode("0000");
        rspBO.setRespDesc("成功");
        // Path "/" makes the browser send the token cookie to every path of the host.
        Cookie cookie = new Cookie("auth-token", token);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);
        return rspBO;
    }

    @RequestMapping(value = "/umc/users/signup/getVfcode", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getPicVfCode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcGetPicVfCodeAbilityReqBO reqBO) {
        String cookieSessionId = null;
        // The HTTP session id is used as the key for the picture code. It is sent back as the
        // VF_CODE_SESSION_ID cookie and passed in the ip field, so getIToken can find the code
        // from the cookie later.
        cookieSessionId = request.getSession().getId();
        Cookie cookie = new Cookie("VF_CODE_SESSION_ID", cookieSessionId);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);
        reqBO.setIp(cookieSessionId);
        return umcGetPicVfCodeAbilityService.getPicVfCode(reqBO);
    }

    @RequestMapping(value = "/umc/users/deleteUserInfoCache", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object deleteUserInfoCache(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcGetPicVfCodeAbilityReqBO reqBO) {
    	// Deletes the cache entry keyed by the raw auth-token header value and always reports
    	// success; the request body plays no part.
    	String token = request.getHeader("auth-token");
        cacheService.delete(token);
        UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
        rspBO.setRespDesc("成功");
        rspBO.setRespCode("0000");
        return rspBO;
    }

    @RequestMapping(value = "/umc/users/signup/logout", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object logout(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcGetPicVfCodeAbilityReqBO reqBO) throws IOException {
    	// The session is first ended on the server through logOut with the token from the header.
    	// The auth-token cookie is then expired.
    	String token = request.getHeader("auth-token");
		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		UmcLoginExpTimeAbilityRspBO rspBO = umcLoginAbilityService.logOut(abilityReq);
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (c.getName().equals("auth-token")) {
                    // A new Cookie is built because cookies read from a request carry only name
                    // and value. Removal needs the same path and domain the cookie was set with,
                    // plus max-age 0.
                    c = new Cookie(c.getName(), null);
                    if (topDomainCookieFlag) {
                        c.setDomain(topDomain);
                    }
                    c.setPath("/");
                    c.setMaxAge(0);
                    response.addCookie(c);
                }
            }
        }
		// The client receives oauthAddress + "/logout" as redirectUrl in the logOut reply.
		String logOutUrl = oauthAddress + "/logout";
		rspBO.setRedirectUrl(logOutUrl);
        return rspBO;
    }


    /**
     * @Description: 校验会员账号是否允许切换
     * @Param: [request, response, reqBO]
     * @Return: Object
     */
    @RequestMapping(value = "/umc/login/checkSubMem", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object checkSubMem(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcCheckSubMemAbilityReqBO reqBO) {
    	String tokenOld = request.getHeader("auth-token");
    	// Switching to the same user keeps the current token and skips every check below.
    	if (null != reqBO.getUserIdNew() && null != reqBO.getUserIdOld() && reqBO.getUserIdOld().equals(reqBO.getUserIdNew())){
    		//变更前后ID相同
			UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
			rspBO.setRespDesc("成功");
			rspBO.setRespCode("0000");
			rspBO.setToken(tokenOld);
			return rspBO;
		}

		Long userId = 0L;
		// The switch goes ahead only if the ability service answers 0000 and its flag is true; any
		// other answer ends in "切换登录失败".
		UmcCheckSubMemAbilityRspBO umcCheckSubMemAbilityRspBO = umcCheckSubMemAbilityService.checkSubMem(reqBO);
		if("0000".equals(umcCheckSubMemAbilityRspBO.getRespCode()) && umcCheckSubMemAbilityRspBO.getFlag()) {
			userId = reqBO.getUserIdNew();
			// 修改缓存
			UmcLoginExpTimeAbilityReqBO expTimeReqBO = new UmcLoginExpTimeAbilityReqBO();
			expTimeReqBO.setToken(tokenOld);
			UmcLoginExpTimeAbilityRspBO LoginRspBO = umcLoginAbilityService.getLoginExpTime(expTimeReqBO);
			// The expiry defaults to 0 when the lookup does not answer 0000; validToken is then
			// called with 0.
			Long loginExpTime = 0L;
			LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(LoginRspBO));
			if ("0000".equals(LoginRspBO.getRespCode())) {
				loginExpTime = LoginRspBO.getExpTime();
				LOGGER.debug("获取到期时间" + loginExpTime);
			}

			// checkOldToken throws unless validToken reports VALID and the token's userId matches
			// userIdOld, so the switch is tied to a live token of the old user.
			Map<String, Object> resultMap = UmcJwt.validToken(tokenOld, loginExpTime);
			checkOldToken(resultMap, reqBO.getUserIdOld());
			Map<String, Object> payload = new HashMap<>();
			Date date = new Date();
			// The new token carries only iat, userId and the old appCode. Unlike a fresh login it
			// has no loginSource, and no uniqueLogin call or token+loginSource cache entry
			// follows.
			payload.put("iat", date.getTime());
			payload.put("userId", userId);
			payload.put("appCode", resultMap.get("appCode"));
			String tokenNew = UmcJwt.createToken(payload);

			if (StringUtils.isBlank(tokenNew)) {
				throw new ZTBusinessException("授权失败");
			}

			// The new token is registered before the old one is logged out, so if registration
			// throws, the old token has not been logged out yet.
			UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
			abilityReq.setToken(tokenNew);
			umcLoginAbilityService.updateLoginExpTime(abilityReq);

			UmcLoginExpTimeAbilityReqBO logOutReq = new UmcLoginExpTimeAbilityReqBO();
			logOutReq.setToken(tokenOld);
			umcLoginAbilityService.logOut(logOutReq);

			// Overwrites the browser's auth-token cookie with the new token on the same path and
			// domain.
			Cookie cookie = new Cookie("auth-token", tokenNew);
			cookie.setPath("/");
			if (topDomainCookieFlag) {
				cookie.setDomain(topDomain);
			}
			response.addCookie(cookie);

			UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
			rspBO.setRespDesc("成功");
			rspBO.setRespCode("0000");
			rspBO.setToken(tokenNew);
			return rspBO;
		} else{
			throw new ZTBusinessException("切换登录失败");
		}
    }

    /**
     * @description UA校验会员账号是否允许切换
     **/
    @RequestMapping(value = "/umc/login/uaCheckSubMem", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object uaCheckSubMem(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcCheckSubMemAbilityReqBO reqBo) throws IOException {
    	// Unlike checkSubMem, both ids are required before any lookup.
    	if (reqBo.getUserIdOld() == null) {
			throw new ZTBusinessException("切换登陆失败,切换前用户ID为空");
    	}

    	if (reqBo.getUserIdNew() == null) {
			throw new ZTBusinessException("切换登陆失败,切换至用户ID为空");
    	}

    	String tokenOld = request.getHeader("auth-token");
		// The access-token header carries the OAuth access token, which is needed only when the
		// old account is SSO-linked and the switching rules are on.
		String access_token = request.getHeader("access-token");

    	if (reqBo.getUserIdOld().equals(reqBo.getUserIdNew())){
    		//变更前后ID相同
			UmcMemLoginAuthorityAbilityRspBO rspBo = new UmcMemLoginAuthorityAbilityRspBO();
			rspBo.setRespCode("0000");
			rspBo.setRespDesc("切换前后userId相同");
			rspBo.setToken(tokenOld);
			rspBo.setRedirectType("5");
			rspBo.setAuthCheckAccountSwitchingFlag(authCheckAccountSwitchingFlag);
			return rspBo;
		}

		// checkSource "PC" is sent to the ability service with the request; a reply other than
		// 0000 or a false flag each give their own failure message.
		reqBo.setCheckSource("PC");
		UmcCheckSubMemAbilityRspBO umcRspBo = umcCheckSubMemAbilityService.checkSubMem(reqBo);
		if (!"0000".equals(umcRspBo.getRespCode())) {
			throw new ZTBusinessException("切换登录失败:" + umcRspBo.getRespDesc());
		}
		if (!umcRspBo.getFlag()){
			throw new ZTBusinessException("切换登录失败,切换目标会员不同属于一个主会员");
		}

		// Besides the codes listed on the next line, 5 is returned above for a same-user switch,
		// and 4 is set just before a refusal, so it never reaches the client.
		String redirectType = "3"; //1--oauth账号切换 2--oauth注销 3--正常
		LOGGER.error("启用账号切换限制" + authCheckAccountSwitchingFlag);

		// With the flag "1": old and new both SSO-linked, redirect to switchaccount without a new
		// token; old linked and new not, clear access-token and continue; old not linked and new
		// linked, refuse; neither linked, normal switch. With any other flag value every case
		// falls through to the normal switch.
		if ("1".equals(authCheckAccountSwitchingFlag)) {
			if (StrUtil.isNotBlank(umcRspBo.getSsoMemCodeOld())) {
				if (StrUtil.isBlank(access_token)) {
					throw new ZTBusinessException("切换登录失败，统一认证token为空");
				} else {
					if (StrUtil.isNotBlank(umcRspBo.getSsoMemCodeNew())) {
						// OAuth账号切换
						redirectType = "1";
						String url = oauthAddress + "/oauth2.0/switchaccount?client_id=" + clientId + "&redirect_uri=" + oauthCallback + "&chooseaccount=" + umcRspBo.getRegAccountNew() + "&access_token=" + access_token + "&oauth_timestamp=" + System.currentTimeMillis();
						LOGGER.error("统一认证账号切换URL:{}", url);
						// This reply is returned instead of sending a redirect: the client must
						// follow redirectUrl, and no mall token is issued in this case.
						UmcMemLoginAuthorityAbilityRspBO rspBo = new UmcMemLoginAuthorityAbilityRspBO();
						rspBo.setRespCode("0000");
						rspBo.setRespDesc("重定向到SSO切换账号");
						rspBo.setRedirectUrl(url);
						rspBo.setRedirectType(redirectType);
						rspBo.setAuthCheckAccountSwitchingFlag(authCheckAccountSwitchingFlag);
						return rspBo;
					} else {
						// OAuth注销
						redirectType = "2";
						// Expires the OAuth access-token cookie with the same path and domain
						// callback gave it, so the browser removes it.
						Cookie accessToken = new Cookie("access-token", "");
						accessToken.setMaxAge(0);
						accessToken.setPath("/");
						if (topDomainCookieFlag) {
							accessToken.setDomain(topDomain);
						}
						LOGGER.error("删除的cookie:{}.删除前值：{}", access_token, accessToken);
						response.addCookie(accessToken);
					}
				}
			} else {
				if (StrUtil.isNotBlank(umcRspBo.getSsoMemCodeNew())) {
					redirectType = "4";
					throw new ZTBusinessException("切换登录失败，不允许商城自有账号登陆状态直接切换到统一认证子账号，请重新登陆");
				} else {
					redirectType = "3";
				}
			}
		}

		// The same token exchange as checkSubMem: check the old token against its stored expiry
		// and userIdOld, issue and register a token for the target user, log out the old token and
		// set the cookie.
		Long userId = reqBo.getUserIdNew();
		// 修改缓存
		UmcLoginExpTimeAbilityReqBO expTimeReqBO = new UmcLoginExpTimeAbilityReqBO();
		expTimeReqBO.setToken(tokenOld);
		UmcLoginExpTimeAbilityRspBO LoginRspBO = umcLoginAbilityService.getLoginExpTime(expTimeReqBO);
		Long loginExpTime = 0L;
		LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(LoginRspBO));
		if ("0000".equals(LoginRspBO.getRespCode())) {
			loginExpTime = LoginRspBO.getExpTime();
			LOGGER.debug("获取到期时间" + loginExpTime);
		}

		Map<String, Object> resultMap = UmcJwt.validToken(tokenOld, loginExpTime);
		checkOldToken(resultMap, reqBo.getUserIdOld());
		Map<String, Object> payload = new HashMap<>();
		Date date = new Date();
		payload.put("iat", date.getTime());
		payload.put("userId", userId);
		payload.put("appCode", resultMap.get("appCode"));
		String tokenNew = UmcJwt.createToken(payload);

		if (StringUtils.isBlank(tokenNew)) {
			throw new ZTBusinessException("授权失败");
		}

		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(tokenNew);
		umcLoginAbilityService.updateLoginExpTime(abilityReq);

		UmcLoginExpTimeAbilityReqBO logOutReq = new UmcLoginExpTimeAbilityReqBO();
		logOutReq.setToken(tokenOld);
		umcLoginAbilityService.logOut(logOutReq);

		Cookie cookie = new Cookie("auth-token", tokenNew);
		cookie.setPath("/");
		if (topDomainCookieFlag) {
			cookie.setDomain(topDomain);
		}
		response.addCookie(cookie);

		UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
		rspBO.setRespDesc("成功");
		rspBO.setRespCode("0000");
		rspBO.setToken(tokenNew);
		// By this point redirectType is 2 or 3, depending on the SSO branch taken above.
		rspBO.setRedirectType(redirectType);
		rspBO.setAuthCheckAccountSwitchingFlag(authCheckAccountSwitchingFlag);
		return rspBO;
    }

    /**
     * @Description: 删除字典缓存
     * @Param: [umcDicDictionaryBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/delCacheDic", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCache(@RequestBody UmcDicDictionaryReqBO umcDicDictionaryBO) {

        // Removes every cached dictionary entry by key pattern; the request body does not affect
        // which keys are deleted.
        Set<String> keys = cacheService.getkeys("DIC_MENU_CODE_REDIS_*");
        if (!CollectionUtils.isEmpty(keys)) {
            keys.forEach(key -> {
                cacheService.delete(key);
            });
        }
        SelectDicBypDicValRspBO rspBO = new SelectDicBypDicValRspBO();
        rspBO.setCode("0");
        rspBO.setMessage("成功");
        return rspBO;
    }

    /**
     * @Description: 刷新字典缓存
     * @Param: [selectDicByAllReqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/refurshCacheDic", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object refurshCacheDic(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {

        String dicMenuCodeRedis = "DIC_MENU_CODE_REDIS_";

        // Clears all dictionary entries before reloading, so keys that no longer exist in the
        // source do not survive the refresh.
        Set<String> keys = cacheService.getkeys(dicMenuCodeRedis + "*");
        if (!CollectionUtils.isEmpty(keys)) {
            keys.forEach(key -> {
                cacheService.delete(key);
            });
        }
        // Each key of dicMenuMap is stored as DIC_MENU_CODE_REDIS_ + key, written with no lifetime
        // argument.
        SelectDicRspBO selectDicBypDicValRspBO = selectDicBypDicValBusiService.selectDicByAll(selectDicByAllReqBO);
        if (!CollectionUtils.isEmpty(selectDicBypDicValRspBO.getDicMenuMap())) {
            selectDicBypDicValRspBO.getDicMenuMap().forEach((key, value) -> {
                cacheService.set(dicMenuCodeRedis + key, value);
            });
        }

        return selectDicBypDicValRspBO;
    }

    /**
     * @Description: 删除字典缓存 --单个字典code
     * @Param: [selectDicByAllReqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/delDicCacheSingle", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCacheSingle(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {

        String dicMenuCodeRedis = "DIC_MENU_CODE_REDIS_";
        // Deletes only the entries for the given values, e.g. ["sex"] removes
        // DIC_MENU_CODE_REDIS_sex; an empty or null list deletes nothing and still reports
        // success.
        if (!CollectionUtils.isEmpty(selectDicByAllReqBO.getDicValues())) {
            selectDicByAllReqBO.getDicValues().forEach(dicValue -> {
                cacheService.delete(dicMenuCodeRedis + dicValue);
            });
        }
        SelectDicBypDicValRspBO selectDicBypDicValRspBO = new SelectDicBypDicValRspBO();
        selectDicBypDicValRspBO.setCode("0");
        selectDicBypDicValRspBO.setMessage("成功");
        return selectDicBypDicValRspBO;
    }

    /**
     * @Description: 获取手机验证码
     * @Param: [request, response, reqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/users/signup/getMobileVfcode", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getMobileVfCode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemAuthenticationAbilityReqBO reqBO) {
        // The per-number throttle is checked first, so a repeat request for the same number within
        // vfCodeRate fails before any cookie is written.
        Object verObj = cacheService.get("sendVfCode" + reqBO.getVerifyValue());
        if (null != verObj) {
            throw new ZTBusinessException(vfCodeRate + "秒只能发送一次验证码");
        }
        String sessionId = request.getSession().getId();
        Cookie cookie = new Cookie("VF_CODE_SESSION_ID", sessionId);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);

        // A second throttle by session id catches one browser asking for several different
        // numbers.
        Object sessionIdObj = cacheService.get("sendVfCode" + sessionId);
        if (null != sessionIdObj) {
            throw new ZTBusinessException(vfCodeRate + "秒只能发送一次验证码");
        }

        // Both throttle keys are written before the send, so the window applies even when the SMS
        // service then fails.
        cacheService.set("sendVfCode" + reqBO.getVerifyValue(), reqBO.getVerifyValue(), vfCodeRate);
        cacheService.set("sendVfCode" + sessionId, sessionId, vfCodeRate);
        reqBO.setRegAccount(reqBO.getVerifyValue());
        // regAccount is set to the number and verifyType to "00" before the authentication service
        // is asked to send.
        reqBO.setVerifyType("00");
        UmcMemInfoAbilityRspBO rspBO = umcMemAuthenticationAbilityService.getVerifyCode(reqBO);
        if (!"0000".equals(rspBO.getRespCode())) {
            throw new ZTBusinessException(rspBO.getRespDesc());
        }
        return rspBO;
    }

    /**
     * @Description: 获取微信注册验证码
     * @Param: [request, response, reqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/users/signup/getWxVerifyCode", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getWxVerifyCode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemAuthenticationAbilityReqBO reqBO) {
        // Same throttling as getMobileVfCode on the same sendVfCode keys, so a mobile code and a
        // Wx code for one number block each other within vfCodeRate.
        Object verObj = cacheService.get("sendVfCode" + reqBO.getVerifyValue());
        if (null != verObj) {
            throw new ZTBusinessException(vfCodeRate + "秒只能发送一次验证码");
        }
        String sessionId = request.getSession().getId();
        Cookie cookie = new Cookie("VF_CODE_SESSION_ID", sessionId);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);

        Object sessionIdObj = cacheService.get("sendVfCode" + sessionId);
        if (null != sessionIdObj) {
            throw new ZTBusinessException(vfCodeRate + "秒只能发送一次验证码");
        }

        cacheService.set("sendVfCode" + reqBO.getVerifyValue(), reqBO.getVerifyValue(), vfCodeRate);
        cacheService.set("sendVfCode" + sessionId, sessionId, vfCodeRate);
        reqBO.setRegAccount(reqBO.getVerifyValue());
        reqBO.setVerifyType("00");
        UmcMemInfoAbilityRspBO rspBO = umcMemAuthenticationAbilityService.getWxVerifyCode(reqBO);
        if (!"0000".equals(rspBO.getRespCode())) {
            throw new ZTBusinessException(rspBO.getRespDesc());
        }
        return rspBO;
    }

    /**
     * @Description: 校验外包人员注册时手机号输入验证码是否正确
     * @Param: [reqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/users/signup/outerPersonCheckMobileVfCode", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object outerPersonCheckMobileVfCode(@RequestBody UmcMemAuthenticationAbilityReqBO reqBO) {
        // 验证短信验证码是否一致
        UmcMemAuthenticationAbilityReqBO umcMemAuthenticationAbilityReqBO = new UmcMemAuthenticationAbilityReqBO();
        umcMemAuthenticationAbilityReqBO.setVerifyValue(reqBO.getVerifyValue());
        umcMemAuthenticationAbilityReqBO.setVerifyCode(reqBO.getVerifyCode());
        umcMemAuthenticationAbilityReqBO.setRegAccount(reqBO.getVerifyValue());

        // The SMS code is checked against the same number used as both verifyValue and regAccount;
        // any reply other than 0000 becomes one fixed error message.
        UmcMemInfoAbilityRspBO umcMemInfoAbilityRspBO = umcMemAuthenticationAbilityService.checkVerifyCode(umcMemAuthenticationAbilityReqBO);

        if (!"0000".equals(umcMemInfoAbilityRspBO.getRespCode())) {
            throw new ZTBusinessException("验证码错误，请重新输入");
        }

        UmcCheckMobileVfCodeAbilityRspBO rspBO = new UmcCheckMobileVfCodeAbilityRspBO();
        // mobileSign is the MD5 of the number followed by the code. It is cached under "check" +
        // number + sign for outerPersonCheckVfCodeRate seconds, which is the key outerPersonRegist
        // looks up.
        String md5Str = DigestUtils.Encrypt(reqBO.getVerifyValue() + reqBO.getVerifyCode(), "MD5");
        cacheService.set("check" + reqBO.getVerifyValue() + md5Str, md5Str, outerPersonCheckVfCodeRate);
        rspBO.setMobileSign(md5Str);
        return rspBO;
    }

    /**
     * @Description: 外包人员获取手机验证码
     * @Param: [request, response, reqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/users/signup/outerPersonGetMobileVfcode",method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object outerPersonGetMobileVfcode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemAuthenticationAbilityReqBO reqBO) {
        if (StringUtils.isBlank(reqBO.getVerifyValue())) {
            throw new ZTBusinessException("入参verifyValue为空");
        }
        /** 查询此账号是否为可重新注册账号 **/
        UmcCheckUserExistAbilityReqBO umcCheckUserExistAbilityReqBO = new UmcCheckUserExistAbilityReqBO();
        umcCheckUserExistAbilityReqBO.setRegMobile(reqBO.getVerifyValue());
        // Only a number not yet registered may receive a code: the existence check must answer
        // 0000, and isExistFlag must be "0".
        UmcCheckUserExistAbilityRspBO umcCheckUserExistAbilityRspBO = umcCheckUserExistAbilityService.addCheckUserExist(umcCheckUserExistAbilityReqBO);
        String respCode = umcCheckUserExistAbilityRspBO.getRespCode();
        if (!"0000".equals(respCode)) {
            throw new ZTBusinessException(umcCheckUserExistAbilityRspBO.getRespDesc());
        }

        //需要判断返回参数，如果0：不存在，可以注册  非0：手机号码存在
        if (!"0".equals(umcCheckUserExistAbilityRspBO.getIsExistFlag())) {
            throw new ZTBusinessException(reqBO.getVerifyValue() + "号码已经在示例商城注册，请重新输入。");
        }

        // Separate throttle prefix and window, so this flow does not share limits with
        // getMobileVfCode.
        String outerPersonSendVfCode = "outerPersonSendVfCode";
        Object verObj = cacheService.get(outerPersonSendVfCode + reqBO.getVerifyValue());
        if (null != verObj) {
            throw new ZTBusinessException(outerPersonVfCodeRate + "秒只能发送一次验证码");
        }
        String sessionId = request.getSession().getId();
        Cookie cookie = new Cookie("VF_CODE_SESSION_ID", sessionId);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);

        Object sessionIdObj = cacheService.get(outerPersonSendVfCode + sessionId);
        if (null != sessionIdObj) {
            throw new ZTBusinessException(outerPersonVfCodeRate + "秒只能发送一次验证码");
        }

        cacheService.set(outerPersonSendVfCode + reqBO.getVerifyValue(), reqBO.getVerifyValue(), outerPersonVfCodeRate);
        cacheService.set(outerPersonSendVfCode + sessionId, sessionId, outerPersonVfCodeRate);
        reqBO.setRegAccount(reqBO.getVerifyValue());
        reqBO.setVerifyType("00");
        // Unlike the plain mobile flow, isNeedSystem false is passed to getVerifyCode.
        reqBO.setIsNeedSystem(false);
        UmcMemInfoAbilityRspBO rspBO = umcMemAuthenticationAbilityService.getVerifyCode(reqBO);
        if (!"0000".equals(rspBO.getRespCode())) {
            throw new ZTBusinessException(rspBO.getRespDesc());
        }
        return rspBO;
    }

    /**
     * @Description: 外包人员注册业务处理类
     * @Param: [request, response, reqBO]
     * @Return: java.lang.Object
     */
    @RequestMapping(value = "/umc/users/signup/outerPersonRegist",method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object outerPersonRegist(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcOuterPersonMemRegistAbilityReqBO reqBO) {
        if (StringUtils.isBlank(reqBO.getMobileSign())) {
            throw new ZTBusinessException("无效操作");
        }
        // The sign must still be cached for this regMobile, which holds only if
        // outerPersonCheckMobileVfCode issued it for the same number within its window.
        Object obj = cacheService.get("check" + reqBO.getRegMobile() + reqBO.getMobileSign());
        if (null == obj) {
            throw new ZTBusinessException("签名失效");
        }
        // The passwords are decrypted only when both are present; otherwise they go to the
        // registration service as received.
        if (!StringUtils.isBlank(reqBO.getPassword()) && !StringUtils.isBlank(reqBO.getSecondPassword())) {
            reqBO.setPassword(AesUtil.decryptStr(reqBO.getPassword(), ORIGINAL_KEY));
            reqBO.setSecondPassword(AesUtil.decryptStr(reqBO.getSecondPassword(), ORIGINAL_KEY));
        }

        UmcOuterPersonMemRegistAbilityRspBO umcOuterPersonMemRegistAbilityRspBO = umcOuterPersonMemRegistAbilityService.outerPersonMemRegist(reqBO);
        if (!"0000".equals(umcOuterPersonMemRegistAbilityRspBO.getRespCode())) {
            throw new ZTBusinessException(umcOuterPersonMemRegistAbilityRspBO.getRespDesc());
        }

        return umcOuterPersonMemRegistAbilityRspBO;
    }

    /**
     * @Description: 根据身份认证返回用户信息
     */
    @RequestMapping(value = "/m/auth/getUserInfo", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getUserInfoByMobile() {

        UmcMemInfoBO userInfo = UmcMemInfoHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if (userInfo != null) {
            // Same trimming as getUserInfo, and umcStationsListWebExt is also cleared from the
            // copy.
            UmcMemInfoBO result = new UmcMemInfoBO();
            BeanUtils.copyProperties(userInfo, result);
            if (userInfo != null) {
                Set<String> permission = new HashSet<>();
                userInfo.getPermission().forEach((perm) -> {
                    permission.add(perm.getKey());
                });
                result.setAuthPermission(permission);
            }
            result.setMenus(null);
            result.setUmcStationsListWebExt(null);
            return result;
        }

        throw new ZTBusinessException("未获取到当前用户登录信息");
    }
    
    
    /**
     * describe:<br/>
     *     pc登陆获取短信验证码
     */
    @RequestMapping(value = "/umc/users/signup/getPcLoginMobileVfCode", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getPcLoginMobileVfCode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemAuthenticationAbilityReqBO reqBO) {
    	// Uses the sendVfCodePcLogin prefix with the pcLoginVfCodeRate window, checking the number
    	// before the session like the other send endpoints.
    	Object verObj = cacheService.get(sendVfCodePcLogin + reqBO.getVerifyValue());
        if (null != verObj) {
            throw new ZTBusinessException(pcLoginVfCodeRate + "秒只能发送一次验证码");
        }
        String sessionId = request.getSession().getId();
        Cookie cookie = new Cookie("VF_CODE_SESSION_ID", sessionId);
        if (topDomainCookieFlag) {
            cookie.setDomain(topDomain);
        }
        cookie.setPath("/");
        response.addCookie(cookie);

        Object sessionIdObj = cacheService.get(sendVfCodePcLogin + sessionId);
        if (null != sessionIdObj) {
            throw new ZTBusinessException(pcLoginVfCodeRate + "秒只能发送一次验证码");
        }

        cacheService.set(sendVfCodePcLogin + reqBO.getVerifyValue(), reqBO.getVerifyValue(), pcLoginVfCodeRate);
        cacheService.set(sendVfCodePcLogin + sessionId, sessionId, pcLoginVfCodeRate);
        reqBO.setVerifyValue(reqBO.getVerifyValue());
        // verifyCode carries the SMS template text, verifyCodeSmsTempVar the placeholder inside
        // it, and the expiry equals the throttle window.
        reqBO.setVerifyCode(pcLoginSendVfCodeSmsContent);
        reqBO.setVerifyCodeSmsTempVar("PC_LOGIN_SMS_CONTENT_TEMP");
        reqBO.setVerifyCodeExpireTime(pcLoginVfCodeRate);
        UmcMemInfoAbilityRspBO rspBO = umcMemAuthenticationAbilityService.getVerifyCodeForSmsTemp(reqBO);
        if (!"0000".equals(rspBO.getRespCode())) {
            throw new ZTBusinessException(rspBO.getRespDesc());
        }
        return rspBO;
    }

    
    /**
     * describe:<br/>
     * pc手机验证码登陆获取token
     */
    @RequestMapping(value = "/umc/users/signup/login/pc/mobile", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getPcTokenByMobile(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemLoginAuthorityAbilityReqBO reqBO) {
    	// Forces the default code and loginType "2" before delegating to getIToken. With
    	// defaultVfFlag false, the default code goes through the normal picture or slider check.
    	reqBO.setVfCode(defaultVfCode);
    	reqBO.setLoginType(MOBILE_CODE_LOGIN);
    	return getIToken(request, response, reqBO);
    }


    /**
     * describe:<br/>
     * 微信登陆返回token
     */
    @RequestMapping(value = "/umc/users/signup/login/wx", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getWxToken(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemLoginAuthorityAbilityReqBO reqBO) {
    	// Like getPcTokenByMobile, but the loginType the client sent is kept, which decides
    	// between dealMemLogin and dealMemAuthLogin.
    	reqBO.setVfCode(defaultVfCode);
    	return getIToken(request, response, reqBO);
    }

	/**
	 * @Description: 统一身份认证账号登陆
	 * @Param: from, request, response
	 * @Return: void
	 */
	@GetMapping("/umc/oauth/login")
	@BusiResponseBody
	public void login(@RequestParam(value = "from", required = false) String from, HttpServletRequest request, HttpServletResponse response) throws IOException {
		LOGGER.debug("==================== Oauth2 login ========================== ");

		UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		// Authorization-code request; a from value rides in state as "from:<value>" so callback
		// can restore it after the round trip.
		String url = oauthAddress + "/oauth2.0/authorize?client_id=" + clientId + "&response_type=code&redirect_uri=" + oauthCallback + "&oauth_timestamp=" + System.currentTimeMillis();
		if (StrUtil.isNotBlank(from)) {
			//菜单标记
			url += "&state=from:" + from;
		}
		LOGGER.error(url);
		response.sendRedirect(url);
	}

	@GetMapping("/umc/oauth/redirect/login")
	@BusiResponseBody
	public void redirectLogin(@RequestParam(value = "from", required = false) String from, HttpServletRequest request, HttpServletResponse response) throws IOException {
		LOGGER.debug("==================== Oauth2 login ========================== ");

		UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		String url = oauthAddress + "/oauth2.0/authorize?client_id=" + clientId + "&response_type=code&redirect_uri=" + oauthCallback + "&oauth_timestamp=" + System.currentTimeMillis();
		if (StrUtil.isNotBlank(from)) {
			//菜单标记
			url += "&state=from:" + from;
		} else {
			// Without from, state carries redirectLoginAddress, which callback forwards to
			// systemUrl as state.
			url += "&state=" + redirectLoginAddress;
		}
		LOGGER.error("统一认证跳转登录URL:{}", url);
		response.sendRedirect(url);
	}

	/**
	 * @Description: 统一身份认证登陆回调
	 * @Param: code, from, state, response
	 * @Return: void
	 */
	@RequestMapping(value = "/umc/oauth/callback", method = {RequestMethod.POST, RequestMethod.GET})
	@BusiResponseBody
	public void callback(@RequestParam(value = "code", required = false) String code,
						 @RequestParam(value = "from", required = false) String from,
						 @RequestParam(value = "state", required = false) String state,
						 HttpServletResponse response) {
		LOGGER.error("callback ==================== code:{}.from:{}.state:{}", code, from, state);

		// The redirect target is built first so code, state and from are always forwarded. For
		// example, state "from:orders" with no from parameter gives
		// ?code=C&state=from:orders&from=orders.
		StringBuilder redirectUrl = new StringBuilder(systemUrl);
		redirectUrl.append("?code=").append(code);

		if (StrUtil.isNotBlank(state)) {
			redirectUrl.append("&state=").append(state);
			if (state.startsWith("from:") && StrUtil.isBlank(from)) {
				from = state.substring(state.indexOf(":") + 1);
			}
		}
		if (StrUtil.isNotBlank(from)) {
			redirectUrl.append("&from=").append(from);
		}

		try {
			// Chain: code to access token, access token to profile, profile account to exactly one
			// mall user, then token. Each step fails with a business exception that names it.
			if (StrUtil.isBlank(code)) {
				throw new ZTBusinessException("统一身份认证登陆回调:code不能为空");
			}
			String data = getAccessToken(code);
			if (StrUtil.isBlank(data)) {
				throw new ZTBusinessException("统一身份认证登陆回调:获取统一身份认证token响应报文为空");
			}
			if (!JSONUtil.isJsonObj(data)) {
				throw new ZTBusinessException("统一身份认证登陆回调:获取统一身份认证token失败:" + data);
			}

			JSONObject json = JSON.parseObject(data);
			String accessToken = json.getString("access_token");
			if (StrUtil.isBlank(accessToken)) {
				LOGGER.error("callback ====================统一身份认证登陆回调:获取统一身份认证token为空:{}", data);
				throw new ZTBusinessException("统一身份认证登陆回调:获取统一身份认证token为空");
			}
			LOGGER.error("callback ==================== access_token:" + accessToken);

			String body = getUserInfo(accessToken);
			LOGGER.error("callback ==================== userInfo:" + body);
			if (StringUtils.isEmpty(body)) {
				throw new ZTBusinessException("统一身份认证登陆回调:获取统一身份认证账号响应报文为空");
			} else {
				Map<String, Object> payload = new HashMap<>();

				JSONObject userInfo = JSON.parseObject(body);
				JSONObject attributes = userInfo.getJSONObject("attributes");
				// attributes.account_no from the profile is the account looked up as the mall
				// regAccount.
				String regAccount = attributes.getString("account_no");
				if (StringUtils.isEmpty(regAccount)) {
					LOGGER.error("callback ====================统一身份认证登陆回调:获取统一身份认证账号异常:" + body);
					throw new ZTBusinessException("统一身份认证登陆回调:获取统一身份认证账号返回为空");
				}
				UmcQueryMemBaseInfoBusiReqBO umcQueryMemBaseInfoBusiReqBO = new UmcQueryMemBaseInfoBusiReqBO();
				umcQueryMemBaseInfoBusiReqBO.setRegAccount(regAccount);
				umcQueryMemBaseInfoBusiReqBO.setStopStatus("01");
				// Only members with stopStatus "01" and a userType other than "1" are considered.
				umcQueryMemBaseInfoBusiReqBO.setUserTypeNotInList(Stream.of("1").collect(Collectors.toList()));
				UmcRspListBO<MemberBusiBO> memberBusiBOUmcRspListBO = umcQueryMemUserIdByAccountAbilitySerice.queryMemberBaseInfo(umcQueryMemBaseInfoBusiReqBO);

				if (CollectionUtils.isEmpty(memberBusiBOUmcRspListBO.getRows())) {
					LOGGER.error("callback ====================统一身份认证登陆回调:查询商城用户信息为空:" + JSON.toJSONString(memberBusiBOUmcRspListBO));
					throw new ZTBusinessException("统一身份认证登陆回调:查询商城用户信息为空");
				}

				// Exactly one distinct non-null userId must remain: several rows with the same id
				// count as one, and two different ids are refused.
				List<Long> userIds = memberBusiBOUmcRspListBO.getRows().stream().map(MemberBusiBO::getUserId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
				if (CollectionUtils.isEmpty(userIds)) {
					LOGGER.error("callback ====================统一身份认证登陆回调:查询商城用户信息为空:" + JSON.toJSONString(memberBusiBOUmcRspListBO));
					throw new ZTBusinessException("统一身份认证登陆回调:查询商城用户ID为空");
				}

				if (userIds.size() > 1) {
					LOGGER.error("callback ====================统一身份认证登陆回调:账号[" + regAccount + "]映射商城账号存在多个:" + JSON.toJSONString(memberBusiBOUmcRspListBO));
					throw new ZTBusinessException("统一身份认证登陆回调:账号[" + regAccount + "]映射商城账号存在多个");
				}

				Long userId = userIds.get(0);
				payload.put("userId", userId);

				Date date = new Date();
				payload.put("iat", date.getTime());
				//统一登陆将pc-web定死
				String loginSource = "pc-web";
				payload.put("loginSource", loginSource);
				// The OAuth access token is kept inside the mall token; checkSplAuthToken later
				// reads it back under the key access-token.
				payload.put("access-token",accessToken);
				String token = UmcJwt.createToken(payload);
				if (StringUtils.isBlank(token)) {
					LOGGER.error("callback ====================统一身份认证登陆回调:商城登陆异常.token为空");
					throw new ZTBusinessException("统一身份认证登陆回调:商城登陆异常");
				}

				// 商城自动登陆
				UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
				abilityReq.setToken(token);
				abilityReq.setUserId(userId);
				abilityReq.setLoginSource(loginSource);
				umcLoginAbilityService.updateLoginExpTime(abilityReq);
				umcLoginAbilityService.uniqueLogin(abilityReq);
				cacheService.set(token + "loginSource", "pc-web", expTime);
				Cookie cookie = new Cookie("auth-token", token);
				if (topDomainCookieFlag) {
					cookie.setDomain(topDomain);
				}
				cookie.setPath("/");
				response.addCookie(cookie);

				//记录统一认证access-token
				Cookie ssoAccessToken = new Cookie("access-token", accessToken);
				if (topDomainCookieFlag) {
					ssoAccessToken.setDomain(topDomain);
				}
				ssoAccessToken.setPath("/");
				response.addCookie(ssoAccessToken);

				// The account and both tokens are also appended to the redirect URL for the front
				// end.
				redirectUrl.append("&account_no=").append(regAccount);
				redirectUrl.append("&auth_token=").append(token);
				redirectUrl.append("&access_token=").append(accessToken);

				response.sendRedirect(redirectUrl.toString());
			}
		} catch (ZTBusinessException e) {
			// Business exceptions keep their message; any other failure is logged with its stack
			// and replaced by one generic message.
			throw new ZTBusinessException(e.getMessage());
		} catch (Exception e) {
			LOGGER.error("callback ====================统一身份认证登陆回调商城登陆失败", e);
			throw new ZTBusinessException("统一身份认证登陆回调商城登陆失败");
		}
	}

	/**
	 * @Description: 统一身份获取access_token
	 * @Param: code
	 */
	public String getAccessToken(String code) throws URISyntaxException, IOException {
		// The code is exchanged at accessToken with a random 8-character nonce and the current
		// time; all parameters travel in the query string, and the POST body is "{}".
		String nonceStr = RandomUtil.randomString(8);
		long timestamp = System.currentTimeMillis();

		String params = "?client_id=" + clientId + "&client_secret=" + clientSecret + "&nonce_str=" + nonceStr + "&oauth_timestamp=" + timestamp + "&code=" + code + "&redirect_uri=" + oauthCallback + "&grant_type=authorization_code";
		String url = oauth_Address2 + "/oauth2.0/accessToken" + params;
		LOGGER.error("getAccessToken ==================== accessToken:" + oauth_Address2 + "/oauth2.0/accessToken");
		LOGGER.error("getAccessToken ==================== usedSSL:" + usedSSL);
		// usedSSL "1" posts through SSLClient. Otherwise HSHttpHelper posts, and a non-200 status
		// is only logged, so the body is returned either way and callback judges it.
		if ("1".equals(usedSSL)) {
			String result = SSLClient.doPost(url);
			LOGGER.error("getAccessToken ====================SSL end:" + result);
			return result;
		} else {
			HttpRetBean httpRetBean = HSHttpHelper.doUrlPostRequest(new URI(url), HSNHttpHeader.getRequestHeaders("json"), "{}".getBytes(), "UTF-8", false);
			if (httpRetBean.getStatus() != 200) {
				LOGGER.error("getAccessToken ==================== error:" + httpRetBean.getStr());
			}
			LOGGER.error("getAccessToken ==================== end:" + httpRetBean.getStr());
			return httpRetBean.getStr();
		}
	}

	/**
	 * @Description: 统一身份获取用户信息
	 * @Param: accessToken
	 */
	public String getUserInfo(String accessToken) throws URISyntaxException, IOException {

		// GET of the profile for the access token, with the same SSL switch and the same handling
		// of a non-200 status as getAccessToken.
		String url = oauth_Address2 + "/oauth2.0/profile?access_token=" + accessToken;
		LOGGER.error("getUserInfo ==================== accessToken:" + url);

		if ("1".equals(usedSSL)) {
			String result = SSLClient.doGet(url);
			LOGGER.error("getUserInfo ====================SSL end:" + result);
			return result;
		} else {
			HttpRetBean httpRetBean = HSHttpHelper.doUrlGetRequest(new URI(url), HSNHttpHeader.getRequestHeaders("json"), "UTF-8", false);
			if (httpRetBean.getStatus() != 200) {
				System.out.println("================= 请求外部用户名失败! =====================");
			}
			LOGGER.error("getUserInfo ==================== end:" + httpRetBean.getStr());
			return httpRetBean.getStr();
		}

	}

	/**
	 * @Description: 小程序登陆
	 * @Param: request, response, reqBO
	 * @Return: Object
	 */
	@PostMapping("/umc/oauth/login2")
	@BusiResponseBody
	public Object loginByMiniProgram(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcMemLoginAuthorityAbilityReqBO reqBO) throws IOException, URISyntaxException {
		LOGGER.error("weixin ==================== login start");

		UmcMemLoginAuthorityAbilityRspBO rspBO = new UmcMemLoginAuthorityAbilityRspBO();
		// The password is AES-decrypted with ORIGINAL_KEY, then RSA-encrypted with
		// oauthOriginalKey as hex for the accessTokenEncrypt password grant.
		String pwd = AesUtil.decryptStr(reqBO.getPassWord(), ORIGINAL_KEY);
		try {
			LOGGER.error("oauthOriginalKey ====================:" + oauthOriginalKey);
			RSA rsa = SecureUtil.rsa(null, oauthOriginalKey);
			pwd = rsa.encryptHex(pwd, KeyType.PublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ZTBusinessException("密码加密验证失败!");
		}
		// The login name is URL-encoded, with null turned into an empty string; the hex password
		// contains only URL-safe characters.
		String getTokenUrl = oauth_Address2
				+ "/oauth2.0/accessTokenEncrypt?client_id="
				+ clientId
				+ "&grant_type=password"
				+ "&username=" + URLEncoder.encode(StrUtil.nullToEmpty(reqBO.getLoginName()), "UTF-8")
				+ "&password=" + pwd;
		LOGGER.error("weixin ==================== getTokenUrl:" + oauth_Address2 + "/oauth2.0/accessTokenEncrypt");
		String rspStr = HttpUtil.post(getTokenUrl, "");
		LOGGER.error("weixin ==================== rspStr:" + rspStr);
		JSONObject jsonObject = JSONObject.parseObject(rspStr);
		String accessToken = (String) jsonObject.get("access_token");
		String code = (String) jsonObject.get("code");
		String message = (String) jsonObject.get("message");

		// A message containing user.changePwd means the password has expired; this throws before
		// any code check.
		if (message != null && message.contains("user.changePwd")) {
			rspBO.setRespCode("8888");
			rspBO.setRespDesc("统一认证登录失败:" + message);
			throw new ZTBusinessException("您的密码已过期，请登录电脑端进行修改");
		}
		// Any code in the reply is a failure returned as a normal reply: E4001 and E4002 keep
		// their code, and every other code becomes 8888.
		if (!StringUtils.isBlank(code)) {
			if (code.equals("E4001")) {
				rspBO.setRespCode("E4001");
				rspBO.setRespDesc("统一认证登录失败:" + message);
				return rspBO;
			}
			if (code.equals("E4002")) {
				rspBO.setRespCode("E4002");
				rspBO.setRespDesc("统一认证登录失败:" + message);
				return rspBO;
			}
			rspBO.setRespCode("8888");
			rspBO.setRespDesc("统一认证登录失败:" + message);
			return rspBO;
		}
		// Reached only when the reply carries no code; a missing access_token then ends the login.
		if (StringUtils.isBlank(accessToken)) {
			throw new ZTBusinessException("统一认证获取令牌为空!");
		}

		String regAccount = reqBO.getLoginName();
		if (StringUtils.isBlank(regAccount)) {
			throw new ZTBusinessException("统一认证获取登录名为空!");
		}
		LOGGER.error("weixin ==================== id:" + regAccount);

		Map<String, Object> payload = new HashMap<>();
		UmcQueryMemBaseInfoBusiReqBO umcQueryMemBaseInfoBusiReqBO = new UmcQueryMemBaseInfoBusiReqBO();
		umcQueryMemBaseInfoBusiReqBO.setRegAccount(regAccount);
		umcQueryMemBaseInfoBusiReqBO.setStopStatus("01");

		// Unlike callback, no userType filter and no uniqueness check apply: the first row's
		// userId is used.
		UmcRspListBO<MemberBusiBO> memberBusiBOUmcRspListBO = umcQueryMemUserIdByAccountAbilitySerice.queryMemberBaseInfo(umcQueryMemBaseInfoBusiReqBO);
		if (CollectionUtils.isEmpty(memberBusiBOUmcRspListBO.getRows())) {
			throw new ZTBusinessException("用户信息不存在!");
		}

		Long userId = memberBusiBOUmcRspListBO.getRows().get(0).getUserId();
		payload.put("userId", userId);

		Date date = new Date();
		payload.put("iat", date.getTime());
		// loginSource "app" goes into the token and the login record for this path.
		String loginSource = "app";
		payload.put("loginSource", loginSource);
		String token = UmcJwt.createToken(payload);
		if (StringUtils.isBlank(token)) {
			throw new ZTBusinessException("认证失败");
		}

		// 商城自动登陆
		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		abilityReq.setUserId(userId);
		abilityReq.setLoginSource(loginSource);
		umcLoginAbilityService.updateLoginExpTime(abilityReq);
		umcLoginAbilityService.uniqueLogin(abilityReq);
		cacheService.set(token + "loginSource", "pc-web", expTime);
		Cookie cookie = new Cookie("auth-token", token);
		if (topDomainCookieFlag) {
			cookie.setDomain(topDomain);
		}
		cookie.setPath("/");
		response.addCookie(cookie);
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		rspBO.setToken(token);
		
		LOGGER.error("weixin ==================== login end");
		return rspBO;
	}

	/**
     * @Description: 根据token获取userId
     * @Param: [request, response]
     * @Return: Object
     */
    @RequestMapping(value = "/auth/getUserId", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object getUserId(HttpServletRequest request, HttpServletResponse response) {
        UmcMemInfoBO userInfo = UmcMemInfoHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if (userInfo != null){
            // Only the current user's id is returned, wrapped in a JSON object.
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userId",userInfo.getUserId());
            return jsonObject;
        }
        throw new ZTBusinessException("未获取到当前用户登录信息");
    }


//*****************************统一认证  start*************************

	/**
	 * describe:<br/>
	 * 根据手机号查询sso用户
	 */
	@RequestMapping(value = "/umc/users/signup/ssoUidUserQueryByMobile", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object ssoUidUserQueryByMobile(@RequestBody UmcSsoUidUserQueryByMobileAbilityReqBO reqBO) {
		// Passes the request straight to the SSO user query and returns its reply unchanged.
		return umcSsoUidUserQueryByMobileAbilityService.ssoUidUserQueryByMobile(reqBO);
	}

	/**
	 * describe:<br/>
	 * sso获取短信验证码
	 */
	@RequestMapping(value = "/umc/users/signup/ssoGetMsgcode", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object ssoGetMsgcode(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcSmallProgramSsoGetMsgAbilityReqBO reqBO) {
		// 发送短信验证码
		UmcSmallProgramSsoGetMsgAbilityRspBO rspBO = umcSmallProgramSsoGetMsgAbilityService.ssoGetMsg(reqBO);
		return rspBO;
	}

	/**
	 * describe:<br/>
	 * sso短信登录，校验短信验证码和手机号，根据统一认证账号查出user_id并登录
	 */
	@RequestMapping(value = "/umc/users/signup/ssoMobilelogin", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object ssoMobilelogin(HttpServletRequest request, HttpServletResponse response,
								 @RequestBody UmcSsoMobileLoginReqBO reqBO) {
		UmcSsoMobileLoginRspBO rspBO = new UmcSsoMobileLoginRspBO();
		String loginSource = null;
		String token = null;
		//根据手机号和短信验证码查询返回用户UID
		UmcSmallProgramSsoCheckMsgCodeAbilityReqBO umcSmallProgramSsoCheckMsgCodeAbilityReqBO = new UmcSmallProgramSsoCheckMsgCodeAbilityReqBO();
		umcSmallProgramSsoCheckMsgCodeAbilityReqBO.setMobile(reqBO.getMobile());
		umcSmallProgramSsoCheckMsgCodeAbilityReqBO.setVerificationCode(reqBO.getVerificationCode());
		// The SSO service checks the mobile number and SMS code and, on success, returns the
		// user's SSO uid.
		UmcSmallProgramSsoCheckMsgCodeAbilityRspBO umcSmallProgramSsoCheckMsgCodeAbilityRspBO =  umcSmallProgramSsoCheckMsgCodeAbilityService.ssoCheckMsgCode(umcSmallProgramSsoCheckMsgCodeAbilityReqBO);
		if(!"0000".equals(umcSmallProgramSsoCheckMsgCodeAbilityRspBO.getRespCode())){
			throw new ZTBusinessException(umcSmallProgramSsoCheckMsgCodeAbilityRspBO.getRespDesc());
		}
		// A success reply without a uid is still refused, because the mall user is found by that
		// uid.
		if (StringUtils.isEmpty(umcSmallProgramSsoCheckMsgCodeAbilityRspBO.getUserUid())){
			throw new ZTBusinessException("统一认证短信验证接口未返回统一认证主账号");
		}
		UmcSsoMainUserQueryByUidAbilityReqBO umcSsoMainUserQueryByUidAbilityReqBO = new UmcSsoMainUserQueryByUidAbilityReqBO();
		umcSsoMainUserQueryByUidAbilityReqBO.setUid(umcSmallProgramSsoCheckMsgCodeAbilityRspBO.getUserUid());
		UmcSsoMainUserQueryByUidAbilityRspBO umcSsoMainUserQueryByUidAbilityRspBO = umcSsoUidUserQueryByMobileAbilityService.ssoMainUserQueryByUid(umcSsoMainUserQueryByUidAbilityReqBO);
		if(!"0000".equals(umcSsoMainUserQueryByUidAbilityRspBO.getRespCode())){
			throw new ZTBusinessException(umcSsoMainUserQueryByUidAbilityRspBO.getRespDesc());
		}
		// The uid must map to a mall user with an id; that id becomes the token's userId.
		if (null == umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId()){
			throw new ZTBusinessException("根据sso uid未查询到对应用户id！");
		}
		// Token issuing mirrors getIToken: userId, iat and loginSource (default defaltSource),
		// then updateLoginExpTime, uniqueLogin, the cache entry and the cookie.
		Map<String, Object> payload = new HashMap<>();
		payload.put("userId", umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId());
		Date date = new Date();
		payload.put("iat", date.getTime());
		if(!StringUtils.isEmpty(reqBO.getLoginSource())){
			loginSource = reqBO.getLoginSource();
		}else{
			loginSource = "defaltSource";
		}
		payload.put("loginSource", loginSource);
		token = UmcJwt.createToken(payload);
		if (StringUtils.isBlank(token)) {
			throw new ZTBusinessException("授权失败");
		}
		//进行登录，写入缓存
		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		abilityReq.setUserId(umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId());
		abilityReq.setLoginSource(loginSource);
		umcLoginAbilityService.updateLoginExpTime(abilityReq);
		umcLoginAbilityService.uniqueLogin(abilityReq);
		cacheService.set(token + "loginSource", loginSource, expTime);
		rspBO.setToken(token);
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		Cookie cookie = new Cookie("auth-token", token);
		if (topDomainCookieFlag) {
			cookie.setDomain(topDomain);
		}
		cookie.setPath("/");
		response.addCookie(cookie);

		return rspBO;
	}

	/**
	 * describe:<br/>
	 * 密码过期 校验密码、修改密码,重新登录
	 */
	@RequestMapping(value = "/umc/users/signup/ssoSubmitChangePwdAndLogin", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object ssoSubmitChangePwdAndLogin(HttpServletRequest request, HttpServletResponse response,	@RequestBody UmcSsoSubmitChangePwdAbilityReqBO reqBO) {
		UmcSsoMobileLoginRspBO rspBO = new UmcSsoMobileLoginRspBO();
		// The new password is AES-decrypted, then RSA-encrypted with ssoChangePwdKey as hex and
		// written back into the request for the change service.
		String pwd = AesUtil.decryptStr(reqBO.getNewPassword(), ORIGINAL_KEY);
        try {
            LOGGER.info("ssoChangePwdKey ====================:" + ssoChangePwdKey);
            RSA rsa = SecureUtil.rsa(null, ssoChangePwdKey);
            pwd = rsa.encryptHex(pwd, KeyType.PublicKey);
            reqBO.setNewPassword(pwd);
        } catch (Exception e) {
            throw new ZTBusinessException("密码加密验证失败!");
        }
        String loginSource = null;
		UmcSsoSubmitChangePwdAbilityRspBO umcSsoSubmitChangePwdAbilityRspBO = umcSsoSubmitChangePwdAbilityService.ssoSubmitChangePwd(reqBO);
		if(!"0000".equals(umcSsoSubmitChangePwdAbilityRspBO.getRespCode())){
			throw new ZTBusinessException(umcSsoSubmitChangePwdAbilityRspBO.getRespDesc());
		}

		Map<String, Object> payload = new HashMap<>();
		// Once the change succeeds, the token is issued for the userId given in the request.
		payload.put("userId", reqBO.getUserId());
		Date date = new Date();
		payload.put("iat", date.getTime());
		if(!StringUtils.isEmpty(reqBO.getLoginSource())){
			loginSource = reqBO.getLoginSource();
		}else{
			loginSource = "defaltSource";
		}
		payload.put("loginSource", loginSource);
		String token = UmcJwt.createToken(payload);
		if (StringUtils.isBlank(token)) {
			throw new ZTBusinessException("授权失败");
		}
		//进行登录，写入缓存
		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		abilityReq.setUserId(reqBO.getUserId());
		abilityReq.setLoginSource(loginSource);
		umcLoginAbilityService.updateLoginExpTime(abilityReq);
		umcLoginAbilityService.uniqueLogin(abilityReq);
		cacheService.set(token + "loginSource", loginSource, expTime);
		rspBO.setToken(token);
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		Cookie cookie = new Cookie("auth-token", token);
		if (topDomainCookieFlag) {
			cookie.setDomain(topDomain);
		}
		cookie.setPath("/");
		response.addCookie(cookie);

		return rspBO;
	}

	/**
	 * describe:<br/>
	 * sso账号密码登录，校验账号密码获取access_token，根据统一认证账号查出user_id并登录
	 */
	@RequestMapping(value = "/umc/users/signup/ssologin", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object ssologin(HttpServletRequest request, HttpServletResponse response, @RequestBody UmcSsologinReqBO reqBO) {
		UmcSsoLoginRspBO rspBO = new UmcSsoLoginRspBO();
		String token = null;
		String loginSource = null;
		// Blank grantType and clientId are filled with "password" and the configured clientId.
		if (StringUtils.isEmpty(reqBO.getGrantType())){
			reqBO.setGrantType("password");
		}
		if (StringUtils.isEmpty(reqBO.getClientId())){
			reqBO.setClientId(clientId);
		}
		String pwd = AesUtil.decryptStr(reqBO.getPassword(), ORIGINAL_KEY);

		try {
			LOGGER.error("oauthOriginalKey ====================:" + oauthOriginalKey);
			RSA rsa = SecureUtil.rsa(null, oauthOriginalKey);
			pwd = rsa.encryptHex(pwd, KeyType.PublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ZTBusinessException("密码加密验证失败!");
		}
		// Same encryption as loginByMiniProgram, but posted to accessTokenEncrypt2; the reply is
		// judged only by the presence of access_token.
		String getTokenUrl = oauth_Address2
				+ "/oauth2.0/accessTokenEncrypt2?client_id="
				+ clientId
				+ "&grant_type=password"
				+ "&username=" + URLEncoder.encode(StrUtil.nullToEmpty(reqBO.getUsername()), StandardCharsets.UTF_8)
				+ "&password=" + pwd;
		LOGGER.error("统一认证sso账号密码登录地址:" + oauth_Address2 + "/oauth2.0/accessTokenEncrypt2");
		String rspStr = HttpUtil.post(getTokenUrl, "");
		LOGGER.error("统一认证sso账号密码登录返回结果:" + rspStr);
		JSONObject jsonObject = JSONObject.parseObject(rspStr);
		String accessToken = (String) jsonObject.get("access_token");
		if (StringUtils.isBlank(accessToken)) {
			throw new ZTBusinessException("统一认证获取令牌为空，登陆失败!");
		}

		//查询用户信息
		UmcSsoMainUserQueryByUidAbilityReqBO umcSsoMainUserQueryByUidAbilityReqBO = new UmcSsoMainUserQueryByUidAbilityReqBO();
		// The username is used as the SSO uid to find the mall user.
		umcSsoMainUserQueryByUidAbilityReqBO.setUid(reqBO.getUsername());
		UmcSsoMainUserQueryByUidAbilityRspBO umcSsoMainUserQueryByUidAbilityRspBO = umcSsoUidUserQueryByMobileAbilityService.ssoMainUserQueryByUid(umcSsoMainUserQueryByUidAbilityReqBO);
		if(!"0000".equals(umcSsoMainUserQueryByUidAbilityRspBO.getRespCode())){
			throw new ZTBusinessException(umcSsoMainUserQueryByUidAbilityRspBO.getRespDesc());
		}
		if (null == umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId()){
			throw new ZTBusinessException("sso登陆业务查询商城主账号userId结果为空！");
		}
		Map<String, Object> payload = new HashMap<>();
		payload.put("userId", umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId());
		Date date = new Date();
		payload.put("iat", date.getTime());
		if(!StringUtils.isEmpty(reqBO.getLoginSource())){
			loginSource = reqBO.getLoginSource();
		}else{
			loginSource = "defaltSource";
		}
		payload.put("loginSource", loginSource);
		token = UmcJwt.createToken(payload);
		if (StringUtils.isBlank(token)) {
			throw new ZTBusinessException("授权失败");
		}
		//进行登录，写入缓存
		UmcLoginExpTimeAbilityReqBO abilityReq = new UmcLoginExpTimeAbilityReqBO();
		abilityReq.setToken(token);
		abilityReq.setUserId(umcSsoMainUserQueryByUidAbilityRspBO.getUserinfo().getUserId());
		abilityReq.setLoginSource(loginSource);
		umcLoginAbilityService.updateLoginExpTime(abilityReq);
		umcLoginAbilityService.uniqueLogin(abilityReq);

		cacheService.set(token + "loginSource", loginSource, expTime);
		rspBO.setToken(token);
		rspBO.setRespCode("0000");
		rspBO.setRespDesc("成功");
		Cookie cookie = new Cookie("auth-token", token);
		if (topDomainCookieFlag) {
			cookie.setDomain(topDomain);
		}
		cookie.setPath("/");
		response.addCookie(cookie);
		return rspBO;
	}

	/**
     * @Description: 校验统一身份认证token是否有效，获取商城会员ID和系统编码信息
     * @Param: token sysCode
     */
    @RequestMapping(value = "/umc/oauth/checkSplAuthToken", method = {RequestMethod.GET,RequestMethod.POST})
    @BusiResponseBody
    public Object checkSplAuthToken(@RequestBody UmcUserCheckSqlAuthTokenReqBo reqBo) {
		String token = reqBo.getToken();
		// A blank sysCode defaults to "SPL".
		String sysCode = StringUtils.isBlank(reqBo.getSysCode()) ? "SPL" : reqBo.getSysCode();

		UmcUserCheckSqlAuthTokenRspBo rspBo = new UmcUserCheckSqlAuthTokenRspBo();
        rspBo.setRespCode("0000");
        rspBo.setRespDesc("成功");
		rspBo.setResultType("1"); //1--认证成功返回userId，展示默认页面 2--认证失败 返回认证地址
		rspBo.setRedirectUrl(empAuthLoginUrl);


		if (StringUtils.isBlank(token)) {
			throw new ZTBusinessException("请求token不能为空");
		}

		if (StringUtils.isBlank(sysCode)) {
			throw new ZTBusinessException("调用方系统编码不能为空");
		}


		UmcLoginExpTimeAbilityReqBO expTimeReqBo = new UmcLoginExpTimeAbilityReqBO();
		expTimeReqBo.setToken(token);
		// The stored expiry for this token, or 0 if the lookup fails; validToken judges the token
		// against it.
		UmcLoginExpTimeAbilityRspBO expTimeRspBo = umcLoginAbilityService.getLoginExpTime(expTimeReqBo);
		Long loginExpTime = 0L;
		LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(expTimeRspBo));
		if ("0000".equals(expTimeRspBo.getRespCode())) {
			loginExpTime = expTimeRspBo.getExpTime();
		}
		Map<String, Object> resultMap = UmcJwt.validToken(token, loginExpTime);
		// Three outcomes: VALID goes on to check the embedded OAuth token, EXPIRED returns a
		// timeout message, and every other state returns an invalid-login message; both of the
		// latter carry 8888 and resultType 2.
		UmcTokenState state = UmcTokenState.getTokenState((String) resultMap.get("state"));
		if (Objects.equals(UmcTokenState.VALID, state)) {
			net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
			String appCode = (String) data.get("appCode");
			// The payload's userId is cast to Long and loginSource to String, read from the
			// net.minidev JSONObject that validToken returns.
			Long userId = (Long) data.get("userId");
			String loginSource = (String) data.get("loginSource");
			expTimeReqBo.setUserId(userId);
			expTimeReqBo.setLoginSource(loginSource);
			String accessToken = (String) data.get("access-token");
			// A valid token has its expiry renewed, with the userId and loginSource from the
			// token, before the OAuth check.
			umcLoginAbilityService.updateLoginExpTime(expTimeReqBo);

			UmcUserCheckAccessTokenReqBo checkAccessTokenReqBo = new UmcUserCheckAccessTokenReqBo();
            checkAccessTokenReqBo.setAccessToken(accessToken);
            checkAccessTokenReqBo.setUserId(userId);
            checkAccessTokenReqBo.setToken(token);
            checkAccessTokenReqBo.setSysCode(sysCode);
			UmcUserDetails checkAccessTokenRspBo = getUserInfoByTokenService.checkAccessToken(checkAccessTokenReqBo);
			LOGGER.error("统一身份认证token校验：{}", JSON.toJSONString(checkAccessTokenRspBo));
			// 0000 gives resultType 1 with the userId; AE4001 gives resultType 2, so the caller
			// sends the user to empAuthLoginUrl; AE4001FAIL throws with the service's message; any
			// other code throws a generic error.
			if ("0000".equals(checkAccessTokenRspBo.getRespCode())) {
                rspBo.setUserId(userId);
                rspBo.setRespCode(checkAccessTokenRspBo.getRespCode());
                rspBo.setRespDesc(checkAccessTokenRspBo.getRespDesc());
                rspBo.setResultType("1");
                return rspBo;
            } else if ("AE4001".equals(checkAccessTokenRspBo.getRespCode())) {
			    //需要跳转到统一认证中心登陆
                rspBo.setUserId(userId);
                rspBo.setRespCode(checkAccessTokenRspBo.getRespCode());
                rspBo.setRespDesc(checkAccessTokenRspBo.getRespDesc());
                rspBo.setResultType("2");
                return rspBo;
            } else if ("AE4001FAIL".equals(checkAccessTokenRspBo.getRespCode())) {
			    throw new ZTBusinessException(checkAccessTokenRspBo.getRespDesc());
            } else {
                LOGGER.error("校验统一身份认证token异常 token:{}.error:{}", token, JSON.toJSONString(checkAccessTokenRspBo));
				throw new ZTBusinessException("校验统一身份认证token异常");
            }
		} else if (Objects.equals(UmcTokenState.EXPIRED, state)) {
			rspBo.setRespCode("8888");
			rspBo.setRespDesc("登录超时，请重新登录");
			rspBo.setResultType("2");
			return rspBo;
		} else {
            rspBo.setRespCode("8888");
            rspBo.setRespDesc("登录信息无效，请重新登录");
            rspBo.setResultType("2");
            return rspBo;
        }
    }

	/**
	 * @Description: 校验统一身份认证token是否有效，如果有效，获取SPL的用户信息， 调用此接口调用方应保存好返回的user信息
	 * @Param: token sysCode
	 */
	@RequestMapping(value = "/umc/oauth/listSplUserRole", method = {RequestMethod.GET,RequestMethod.POST})
	@BusiResponseBody
	public Object listSplUserRole(HttpServletRequest request, @RequestBody UmcUserListSplUserRoleReqBo reqBo) {
		UmcUserCheckSqlAuthTokenReqBo checkTokenReqBo = new UmcUserCheckSqlAuthTokenReqBo();
		checkTokenReqBo.setSysCode(reqBo.getSysCode());
		checkTokenReqBo.setToken(reqBo.getToken());

		// checkSplAuthToken is called directly: its exceptions pass through, and its reply fields
		// are copied.
		UmcUserCheckSqlAuthTokenRspBo checkTokenRspBo = (UmcUserCheckSqlAuthTokenRspBo) checkSplAuthToken(checkTokenReqBo);

		UmcUserListSplUserRoleRspBo rspBo = new UmcUserListSplUserRoleRspBo();
		rspBo.setRespCode(checkTokenRspBo.getRespCode());
		rspBo.setRespDesc(checkTokenRspBo.getRespDesc());
		// The userId becomes its text form, or an empty string when absent; the same is done for
		// org and company ids below.
		rspBo.setUserId((Optional.ofNullable(checkTokenRspBo.getUserId()).map(String::valueOf).orElse("")));
		rspBo.setResultType(checkTokenRspBo.getResultType());
		rspBo.setRedirectUrl(checkTokenRspBo.getRedirectUrl());
		rspBo.setRows(new ArrayList<>());

		if (!"1".equals(rspBo.getResultType())) {
			//resultType不为1时不需要后续步骤
			return rspBo;
		}

        if (rspBo.getUserId() == null) {
            throw new ZTBusinessException("token校验异常，用户ID为空");
        }

		// User details are loaded with appCode "pes", the request URI and the system-source and
		// menu-code headers, and with accessToken left null.
		UmcUserInfoByUserIdReqBo userInfoReqBo = new UmcUserInfoByUserIdReqBo();
		userInfoReqBo.setUserId(checkTokenRspBo.getUserId());
		userInfoReqBo.setToken(reqBo.getToken());
        userInfoReqBo.setAccessToken(null);
        userInfoReqBo.setAppCode("pes");
        userInfoReqBo.setUri(request.getRequestURI());
        userInfoReqBo.setSystemSource(request.getHeader("system-source"));
        userInfoReqBo.setSystemMenuUri(request.getHeader("menu-code"));
		UmcUserDetails user = getUserInfoByTokenService.getUserInfoByUserId(userInfoReqBo);

		LOGGER.debug(JSON.toJSONString(user));
		if (user == null || user.getUserDetails() == null) {
			throw new ZTBusinessException("未获取到当前用户登录信息");
		}
		// The details must be a UmcMemInfoBO, or the cast throws ClassCastException.
		UmcMemInfoBO umcInfo = (UmcMemInfoBO) user.getUserDetails();
		rspBo.setUserId((Optional.ofNullable(umcInfo.getUserId()).map(String::valueOf).orElse("")));
		rspBo.setUserName(umcInfo.getName());
		rspBo.setUserAccount(umcInfo.getUsername());
		rspBo.setOrgId((Optional.ofNullable(umcInfo.getOrgId()).map(String::valueOf).orElse("")));
		rspBo.setOrgName(umcInfo.getOrgName());
		rspBo.setCompanyId((Optional.ofNullable(umcInfo.getCompanyId()).map(String::valueOf).orElse("")));
		rspBo.setCompanyName(umcInfo.getCompanyName());

		// No permissions still returns 0000 with an empty rows list. Otherwise each AuthorityInfo
		// becomes a role with getKey as the code and getTile as the name.
		Set<AuthorityInfo> permission = umcInfo.getPermission();
		if (permission == null || permission.isEmpty()) {
			rspBo.setRespCode("0000");
			rspBo.setRespDesc("用户角色集合为空");
			return rspBo;
		}
		rspBo.setRows(permission.stream().map(i -> {
			UmcUserListSplUserRoleBo bo = new UmcUserListSplUserRoleBo();
			bo.setRoleCode(i.getKey());
			bo.setRoleName(i.getTile());
			return bo;
		}).collect(Collectors.toList()));
		return rspBo;
	}

	@RequestMapping(value = "/umc/users/signup/mobileVerification", method = {RequestMethod.POST})
	@BusiResponseBody
	public Object mobileVerification(@RequestBody UmcMemLoginMobileVerificationAbilityReqBO reqBo){

		// Pass-through that turns any reply other than 0000 into a business exception with the
		// service's message.
		UmcMemLoginMobileVerificationAbilityRspBO rspBo = umcMemLoginMobileVerificationAbilityService.dealMemLoginMobileVerification(reqBo);
		if (!"0000".equals(rspBo.getRespCode())) {
			throw new ZTBusinessException(rspBo.getRespDesc());
		}

		return rspBo;
	}

	/**
	 * Throws unless the token state is VALID and its userId, compared as text, equals userIdOld;
	 * e.g. a payload userId of 42 matches userIdOld 42 whether that arrives as a Long or a String.
	 */
	private void checkOldToken(Map<String, Object> resultMap, Object userIdOld) {
		UmcTokenState state = UmcTokenState.getTokenState((String) resultMap.get("state"));
		net.minidev.json.JSONObject data = Objects.equals(UmcTokenState.VALID, state) ? (net.minidev.json.JSONObject) resultMap.get("data") : null;
		if (data == null || data.get("userId") == null || !String.valueOf(data.get("userId")).equals(String.valueOf(userIdOld))) {
			throw new ZTBusinessException("切换登录失败");
		}
	}

//*****************************统一认证  end*************************

}

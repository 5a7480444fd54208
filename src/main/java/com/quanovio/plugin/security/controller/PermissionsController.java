/*
 * Serves the signed-in user's menus, permission flags, permission keys and profile, all taken from
 * SecurityHelper's current user, and runs the login flow. The login endpoint accepts one of three
 * paths: an SSO ticket, a password with a picture or numeric captcha, or a cached one-time code
 * keyed by user id. It then builds a JWT payload, writes a login log, registers the session with
 * LoginService and returns the token. The follow-up endpoints (secondLogin, changeInitPwd,
 * getEmailCode) read the token from the auth-token header, check it with getValidTokenData, and
 * check email codes stored under that token as key. Shared state lives in CacheClient: the
 * "cas"+loginName failure counter, the "loginVfCode"+userId codes and the "DIC_MENU_CODE_REDIS_"
 * dictionary entries. Clients call getVfcode before a password login, log in before getEmailCode,
 * and call getEmailCode before secondLogin or changeInitPwd.
 */
package com.quanovio.plugin.security.controller;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nimbusds.jose.JWSObject;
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
import com.quanovio.authority.email.bo.MessageBO;
import com.quanovio.authority.email.service.EamilServcie;
import com.quanovio.authority.logger.bo.SaveLoginLogReqBO;
import com.quanovio.authority.logger.service.SaveLoginLogBusiService;
import com.quanovio.authority.login.bo.LoginExpTimeReqBO;
import com.quanovio.authority.login.bo.LoginExpTimeRspBO;
import com.quanovio.authority.login.bo.LoginGetEmailVfCodeReqBO;
import com.quanovio.authority.login.bo.LoginGetEmailVfCodeRspBO;
import com.quanovio.authority.login.bo.LoginGetPicVfCodeReqBO;
import com.quanovio.authority.login.bo.LoginGetPicVfCodeRspBO;
import com.quanovio.authority.login.bo.LoginLogReqBO;
import com.quanovio.authority.login.bo.LoginLogRspBO;
import com.quanovio.authority.login.service.LoginGetEmailVfCodeService;
import com.quanovio.authority.login.service.LoginGetPicVfCodeService;
import com.quanovio.authority.login.service.LoginService;
import com.quanovio.authority.organisation.bo.OrganisationIdReqBO;
import com.quanovio.authority.organisation.bo.RspOrganisationBO;
import com.quanovio.authority.organisation.service.SelectOrganisationByOrgIdService;
import com.quanovio.authority.tenant.bo.TenantIdBO;
import com.quanovio.authority.tenant.bo.TenantRspBO;
import com.quanovio.authority.tenant.service.SelectTenantByIdService;
import com.quanovio.authority.user.bo.ChangePwdWebReqBO;
import com.quanovio.authority.user.bo.SelectUserByLoginNameReqBO;
import com.quanovio.authority.user.bo.SelectUserByLoginNameRspBO;
import com.quanovio.authority.user.service.ChangePwdByUserIdWebService;
import com.quanovio.authority.user.service.SelectUserByLoginNameService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.bo.RspMapInfoBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.IPUtils;
import com.quanovio.plugin.security.entity.AuthUserDetails;
import com.quanovio.plugin.security.entity.LoginReqBO;
import com.quanovio.plugin.security.entity.MenuInfo;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.jwt.Jwt;
import com.quanovio.plugin.security.jwt.TokenState;
import com.quanovio.plugin.security.service.AutzQueryService;
import com.quanovio.plugin.security.service.GetUserInfoByUserIdService;
import com.quanovio.plugin.security.utils.AesUtil;
import com.quanovio.plugin.security.utils.HttpUtil;
import com.quanovio.plugin.security.utils.SecurityHelper;
import com.quanovio.plugin.security.utils.ServletUtils;
import com.quanovio.plugin.security.utils.UserAgent;
import com.quanovio.plugin.security.utils.UserAgentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Has no mutable fields of its own; everything it keeps between requests goes through the injected
 * services and the cache, so one instance can serve concurrent requests.
 */
@RestController
public class PermissionsController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermissionsController.class);

    @Autowired
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;

    @Autowired
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;

    @Autowired
    private SelectUserByLoginNameService selectUserByLoginNameService;

    @Autowired
    private SelectTenantByIdService selectTenantByIdService;

    @Autowired
    private SelectOrganisationByOrgIdService selectOrganisationByOrgIdService;

    @Autowired
    private SaveLoginLogBusiService saveLoginLogBusiService;

    @Autowired
    private LoginService loginService;

    @Autowired
    private LoginGetPicVfCodeService loginGetPicVfCodeService;

    @Autowired
    private LoginGetEmailVfCodeService loginGetEmailVfCodeService;

    @Autowired
    private EamilServcie eamilServcie;

    @Autowired
    private ChangePwdByUserIdWebService changePwdByUserIdWebService;

    @Autowired
    private GetUserInfoByUserIdService getUserInfoByTokenService;

    @Autowired
    private AutzQueryService autzQueryService;

    @Autowired
    private CacheClient cacheService;

    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * The number of consecutive password failures that locks an account. It is compared with the
     * cached counter using equals, so the lock applies when the counter reaches exactly this
     * value.
     */
    @Value("${login.loginNum:10}")
    private Integer loginNum;

    /**
     * The lifetime passed to the cache with every write of the failure counter. Each failed
     * attempt rewrites the counter with this lifetime.
     */
    @Value("${login.lockTime:86400}")
    private int loginLockTime;

    /**
     * Selects the captcha check in password login: 1 asks the picture-code service, 2 runs the
     * numeric range check against the session captcha, and any other value runs no captcha check.
     */
    @Value("${login.vfType:1}")
    private int vfType;

    /**
     * When true, a captcha input equal to defaultVfCode skips the captcha check under either
     * vfType.
     */
    @Value("${login.defaultVfFlag:false}")
    private Boolean defaultVfFlag;

    @Value("${login.defaultVfCode:1111}")
    private String defaultVfCode;

    /**
     * The AES key that AesUtil uses to decrypt the login password and the new password in
     * changeInitPwd; the client must encrypt with the same key.
     */
    @Value("${login.originalKey:1234567890123456}")
    private String ORIGINAL_KEY;

    /**
     * host, checkSIDUrl and service are joined to form the GET URL that validates an SSO ticket.
     */
    @Value("${sync.sy.api.host:http://sso.example:9080}")
    private String host;

    @Value("${app.server.dictOA.checkSID.url:/sysso/v2/stValidation}")
    private String checkSIDUrl;

    @Value("${app.server.dictOA.service.code:http://203.0.113.41:8088/ssocheck.html}")
    private String service;

    /**
     * When true, a successful login deletes the "LoginExpTime" cache entry of the previous token
     * found in the login log for the same name and system type.
     */
    @Value("${login.defaultDelLogin:true}")
    private Boolean defaultDelLogin;

    /**
     * The value that the CallSystem header must equal in openAround.
     */
    @Value("${workflow.flowAccessKey:your-flow-access-key}")
    private String flowAccessKey;

    @Value("${login.secondValid.enable:false}")
    private Boolean secondValid;

    /**
     * Tolerance for the vfType 2 captcha. The bounds are exclusive, so with a stored value of 50
     * the inputs 47 to 53 pass and 46 or 54 fail.
     */
    private static final int OFFSET = 4;

    @Autowired
    private SelectDicBypDicValBusiService selectDicBypDicValBusiService;


    /**
     * 获取当前用户在指定应用（未指定时为第一个可用应用）下的菜单
     */
    @RequestMapping(value = "/auth/getUserMenus", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserMenus(@RequestParam(name = "appCode",required = false) String appCode) {
        // A null user means no authenticated context, and the request fails with a business
        // exception instead of returning empty data.
        UserInfo user = SecurityHelper.getCurrentUser();
        if(user!=null) {
            Map<String, Object> map = new HashMap<>();
            LOGGER.debug("getUserMenus" + appCode);
            // The single-argument isNoneEmpty is a not-empty check. If the given code is not a key
            // of the user's menu map, "menus" is null in the response, and "appName" is added only
            // when the application lookup finds a record.
            if (StringUtils.isNoneEmpty(appCode)) {
                Map<String, List<MenuInfo>> menus = user.getMenus();
                SelectByApplicationCodeReqBO selectByApplicationCodeReqBO = new SelectByApplicationCodeReqBO();
                selectByApplicationCodeReqBO.setApplicationCode(appCode);
                SelectByApplicationCodeRspBO application = selectByApplicationCodeBusiService.selectByApplicationCode(selectByApplicationCodeReqBO);
                map.put("menus", menus.get(appCode));
                if (application != null) {
                    map.put("appName",application.getApplicationBO().getApplicationName());
                }
            }else {
                // With no appCode, the first application that the service returns for the user id
                // and org path decides both the app name and which menu list is returned; "isExt"
                // is set only in this branch.
                SelectApplicationByUserReqBO applicationByUserReqBO = new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setUserId(user.getUserId());
                applicationByUserReqBO.setOrgPath(user.getOrgPath());
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS = applicationByUserRspBO.getApplicationBOS();
                // If the user has no applications, the response data is an empty map and not an
                // error.
                if(applicationBOS!=null&&applicationBOS.size()>0){
                    ApplicationBO applicationBO = applicationBOS.get(0);
                    map.put("appName",applicationBO.getApplicationName());
                    map.put("isExt",applicationBO.getIsExt());
                    appCode = applicationBO.getApplicationCode();
                    Map<String, List<MenuInfo>> menus = user.getMenus();
                    map.put("menus", menus.get(appCode));
                }

            }
            RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }else {
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    /**
     * Returns one boolean per requested authority, for example ["a","b"] gives {a:true, b:false};
     * a repeated authority collapses into one key.
     */
    @RequestMapping(value = "/auth/havePerms", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object havePerms(@RequestParam String[] authority){
        UserInfo user = SecurityHelper.getCurrentUser();
        if(user!=null) {
            RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
            Map<String, Object> map = new HashMap();
            for (String auth : authority) {
                map.put(auth, user.hasAuthority(auth));
            }
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }else {
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    @RequestMapping(value = "/auth/getUserPerms", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserPerms(HttpServletResponse response){
        UserInfo user = SecurityHelper.getCurrentUser();
        if(user!=null) {
            // Only the keys of the permission entries are kept, and the set removes duplicates.
            Set<String> permission = new HashSet<>();
            user.getPermission().forEach(perm->{
                permission.add(perm.getKey());
            });
            if(permission!=null){
                Cookie cookie=null;
                try {
                    // The JSON array holds quotes and commas, which are not allowed in a raw
                    // cookie value, so it is URL-encoded as UTF-8 before being stored in the
                    // "permission" cookie.
                    cookie = new Cookie("permission", URLEncoder.encode(JSON.toJSONString(permission),"utf-8"));
                    cookie.setPath("/");
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("生成cookie异常",e);
                    e.printStackTrace();
                }
                LOGGER.debug("写入cookie"+JSON.toJSONString(cookie));
                response.addCookie(cookie);
                LOGGER.debug("写入cookie结束"+JSON.toJSONString(cookie));
            }

            // The same key set that went into the cookie is also returned as the response body.
            return permission;
        }else {
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    /**
     * 获取当前用户信息，并补充生效日期
     */
    @RequestMapping(value = "/auth/getUserInfo", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserInfo(){
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if(userInfo!=null) {
            // Works on a shallow copy, so setting the effective date does not change the user
            // object held by SecurityHelper.
            UserInfo result = new UserInfo();
            BeanUtils.copyProperties(userInfo, result);
            SelectUserByLoginNameReqBO reqBO = new SelectUserByLoginNameReqBO();
            reqBO.setUsername(userInfo.getUsername());
            // Looks the account up by username alone, with no password, just to read its effective
            // date.
            SelectUserByLoginNameRspBO rspBO = selectUserByLoginNameService.selectUserByNoPwdService(reqBO);
            result.setEffDate(rspBO.getEffDate());
            return result;

        }else {
            throw new ZTBusinessException("未获取到当前用户登录信息");
        }
    }


    /**
     * 获取用户全部信息
     */
    @RequestMapping(value = "/auth/getFullUserInfo", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getFullUserInfo(){
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        if(userInfo!=null) {
            // Returns the complete user, including menus and permissions, unlike accessLogin,
            // which blanks those fields.
            return userInfo;
        }else {
            throw new ZTBusinessException("未获取到当前用户登录信息");
        }

    }

    /**
     * 获取token
     * @return token
     */

    @RequestMapping(value = "/auth/users/signup/login", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getToken(HttpServletRequest request, HttpServletResponse response, @RequestBody LoginReqBO reqBO) {
        // Collects the JWT claims. The "uuid" cookie becomes JSESSIONID and the trimmed User-Agent
        // is added only when the request carries cookies; userId, iat, verified and loginSource
        // are added later.
        Map<String,Object> payload = new HashMap<>();
        Cookie[] cookies = request.getCookies();
        if(cookies!=null) {
            for (Cookie cookie:cookies) {
                if(cookie.getName().equals("uuid")){
                    payload.put("JSESSIONID",cookie.getValue());
                }
            }
            payload.put("User-Agent", StringUtils.trim(request.getHeader("User-Agent")));
        }
        // Becomes "1" only in the password path when the account still has an initial password,
        // and is returned to the client as needChangePWD.
        String needChangePWD = "0";
        Date date = new Date();
        UserInfo userInfo = new UserInfo();
        // A missing system type defaults to "1"; it is used later for the previous-login lookup
        // and the login log.
        if (StringUtils.isEmpty(reqBO.getLoginSystemType())) {
            reqBO.setLoginSystemType("1");
        }
        //判断是否为单点登录过来的请求，如果是单点过来的则不需要验证用户和密码，否则校验用户和密码
        if ("1".equals(reqBO.getNoVerificationFlag())) {
            // The SSO path is taken only with system type "2" and a non-empty sid; a flag of "1"
            // without both fails with the missing-parameter exception.
            if ("2".equals(reqBO.getLoginSystemType()) && !StringUtils.isEmpty(reqBO.getSid())) {
                // 校验sid，及获取到对应的工号
                String checkSIDGetUrl = host + checkSIDUrl + "?ticket=" + reqBO.getSid() + "&service=" + service;
                String resString = HttpUtil.httpGetClient(checkSIDGetUrl);
                try {
                    // Code "000000" replaces loginName with the ticket's username. Other codes
                    // return a plain string instead of the usual token map. A malformed reply or a
                    // missing body throws inside the try and ends in the generic parse-error
                    // string.
                    JSONObject jsonResponse = JSON.parseObject(resString);
                    String code = jsonResponse.getString("code");
                    if ("000000".equals(code)) {
                        JSONObject body = jsonResponse.getJSONObject("body");
                        String username = body.getString("username");
                        reqBO.setLoginName(username);
                    } else if ("100008".equals(code)) {
                        //100008：无效票据
                        return "无效票据";
                    }else {
                        return "未知的响应代码：" + code;
                    }
                } catch (Exception e) {
                    // 输出异常信息
                    e.printStackTrace();
                    return "解析响应时发生错误！";
                }
            } else {
                throw new ZTBusinessException("授权失败，缺少必要的参数");
            }
            // The SSO path loads the user without a password; unlike the password path, it does
            // not check the expiry date or the initial-password flag.
            SelectUserByLoginNameReqBO selectUserByLoginNameReqBO = new SelectUserByLoginNameReqBO();
            selectUserByLoginNameReqBO.setUsername(reqBO.getLoginName());
            SelectUserByLoginNameRspBO rspUser = selectUserByLoginNameService.selectUserByNoPwdService(selectUserByLoginNameReqBO);
            if (rspUser == null ) {
                throw new ZTBusinessException("用户不存在！");
            }else{
                payload.put("userId",rspUser.getUserId());
                BeanUtils.copyProperties(rspUser,userInfo);
                userInfo.setUsername(rspUser.getLoginName());
                //判断用户状态是否有效
                if(rspUser.getStatus() == 1){
                    throw new ZTBusinessException("用户状态无效，无法登陆！");
                }
                rspUser.getUserId();
                //判断用户所属租户状态是否无效
                if(rspUser.getTenantId() != null){
                    TenantIdBO tenantIdBO = new TenantIdBO();
                    tenantIdBO.setTenantId(rspUser.getTenantId());
                    TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                    if(tenantRspBO != null){
                        Integer integer = tenantRspBO.getStatus();
                        if(integer != 0){
                            throw new ZTBusinessException("用户所属租户无效，无法登陆！");
                        }
                    }
                }
                //组织机构无效判断
                if(rspUser.getOrgId() != null){
                    OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                    organisationIdReqBO.setOrganisationId(rspUser.getOrgId());
                    RspOrganisationBO organisationBO = selectOrganisationByOrgIdService.selectOrganisationByOrgId(organisationIdReqBO);
                    if(organisationBO != null ){
                        Integer t = organisationBO.getStatus();
                        if(t != 0){
                            throw new ZTBusinessException("用户所属机构无效，无法登陆！");
                        }
                    }
                }

                // A successful SSO login also resets the password failure counter for that login
                // name.
                cacheService.delete("cas"+reqBO.getLoginName());
            }
        }else if (StringUtils.isNoneBlank(reqBO.getLoginName()) && StringUtils.isNoneBlank(reqBO.getPassWord()) ){
            //已输入密码验证的情况
            //判断使用量是否大于阈值：
            Integer num = (Integer)cacheService.get("cas"+reqBO.getLoginName());
            if(num!=null && num.equals(loginNum)){
                throw new ZTBusinessException("您已连续输入错误"+loginNum+"次，禁止当前用户登录");
            }else if(num==null){
                num=0;
            }

            LoginGetPicVfCodeReqBO loginGetPicVfCodeReqBO = new LoginGetPicVfCodeReqBO();
            String sessionId = request.getSession().getId();
            // The cacheCode that getVfcode returned is passed in the ip field, because getVfcode
            // stored the picture code under that UUID in the same field.
            loginGetPicVfCodeReqBO.setIp(reqBO.getCacheCode());
            loginGetPicVfCodeReqBO.setVfCode(reqBO.getVfCode());

            // The captcha is checked unless defaultVfFlag is true and the input equals
            // defaultVfCode.
            if(vfType == 1 && (!defaultVfCode.equals(reqBO.getVfCode()) || !defaultVfFlag)) {
                LoginGetPicVfCodeRspBO loginGetPicVfCodeRspBO = loginGetPicVfCodeService.checkVfCode(loginGetPicVfCodeReqBO);
                if(!"0".equals(loginGetPicVfCodeRspBO.getCode())){
                    throw new ZTBusinessException(loginGetPicVfCodeRspBO.getMessage());
                }
            }else if(vfType==2 && (!defaultVfCode.equals(reqBO.getVfCode()) || !defaultVfFlag)){
                //判断验证码输入是否在指定范围
                Integer veriCode = autzQueryService.getCurrentIdCaptcha(sessionId);
                int inputCode;
                try {
                    inputCode = Integer.parseInt(reqBO.getVfCode());
                } catch (NumberFormatException e) {
                    throw new ZTBusinessException("授权失败，缺少必要的参数");
                }
                if (   veriCode == null || inputCode >= (veriCode + OFFSET)
                        || inputCode <= ( veriCode - OFFSET)){
                    throw new ZTBusinessException("授权失败，缺少必要的参数");
                }
                // Runs only after the range check has passed.
                autzQueryService.putCurrentIpCode(sessionId);
            }
            // 密码解密
            String pwd = AesUtil.decryptStr(reqBO.getPassWord(), ORIGINAL_KEY);
            reqBO.setPassWord(pwd);
            //对用户名密码进行登陆合法校验
            SelectUserByLoginNameReqBO selectUserByLoginNameReqBO = new SelectUserByLoginNameReqBO();
            selectUserByLoginNameReqBO.setUsername(reqBO.getLoginName());
            selectUserByLoginNameReqBO.setPassword(reqBO.getPassWord());
            selectUserByLoginNameReqBO.setType(null);
            // A null result covers both an unknown name and a wrong password, so the two cases
            // share one counter and one message.
            SelectUserByLoginNameRspBO rspUser = selectUserByLoginNameService.selectUserByLoginNameService(selectUserByLoginNameReqBO);
            if (rspUser == null ) {
                //用户名或密码错误计次
                num++;
                cacheService.set("cas"+reqBO.getLoginName(),num,loginLockTime);
                //剩余次数
                Integer residualTimes = loginNum - num;
                String errorMessage ;
                if(residualTimes>0){
                    errorMessage = "用户或密码错误,您还有"+residualTimes+"次机会！";
                }else{
                    errorMessage="您已连续输入错误" + loginNum + "次，禁止当前用户登录";
                }
                throw new ZTBusinessException(errorMessage);
            }else{
                payload.put("userId",rspUser.getUserId());
                //密码判断结束
                BeanUtils.copyProperties(rspUser,userInfo);
                userInfo.setUsername(rspUser.getLoginName());
                //判断是否需要修改密码
                if(StringUtils.isNoneBlank(rspUser.getInitialPassword())){
                    needChangePWD="1";
                }
                //判断用户状态是否有效
                if(rspUser.getStatus() == 1){
                    throw new ZTBusinessException("用户状态无效，无法登陆！");
                }
                rspUser.getUserId();
                //判断用户所属租户状态是否无效
                if(rspUser.getTenantId() != null){
                    TenantIdBO tenantIdBO = new TenantIdBO();
                    tenantIdBO.setTenantId(rspUser.getTenantId());
                    TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                    if(tenantRspBO != null){
                        Integer integer = tenantRspBO.getStatus();
                        if(integer != 0){
                            throw new ZTBusinessException("用户所属租户无效，无法登陆！");
                        }
                    }
                }
                //用户是否失效的判断
                if(rspUser.getExpDate() != null){
                    LocalDateTime now = LocalDateTime.now();
                    if(rspUser.getExpDate().isBefore(now)){
                        throw new ZTBusinessException("该用户已失效，无法登陆！");
                    }
                }
                //组织机构无效判断
                if(rspUser.getOrgId() != null){
                    OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                    organisationIdReqBO.setOrganisationId(rspUser.getOrgId());
                    RspOrganisationBO organisationBO = selectOrganisationByOrgIdService.selectOrganisationByOrgId(organisationIdReqBO);
                    if(organisationBO != null ){
                        Integer t = organisationBO.getStatus();
                        if(t != 0){
                            throw new ZTBusinessException("用户所属机构无效，无法登陆！");
                        }
                    }
                }
            }

            // Reached only when every check has passed, so the failure count is cleared only by a
            // successful login.
            cacheService.delete("cas"+reqBO.getLoginName());
        }else if(reqBO.getUserId()==null || reqBO.getUserId()==0){
            //已通过第二邮件验证方式和fegin调用的方式
            throw new ZTBusinessException("授权失败，缺少必要的参数");
        }else{
            //fegin调用,判断验证码，解决不同人登陆
            String vfCode = (String) cacheService.get("loginVfCode"+reqBO.getUserId());
            if(vfCode == null || !vfCode.equals(reqBO.getVfCode())){
                throw new ZTBusinessException("验证过期，用户ID授权失败");
            }else{
                payload.put("userId",reqBO.getUserId());
                userInfo.setUserId(reqBO.getUserId());
                cacheService.delete("loginVfCode"+reqBO.getUserId());
            }
        }
        // iat is in epoch milliseconds. Only the SSO path starts with verified true; password and
        // user-id logins start unverified, and secondLogin later re-signs the token with verified
        // true.
        payload.put("iat", date.getTime());
        if("1".equals(reqBO.getNoVerificationFlag())){
            payload.put("verified",true);
        }else {
            payload.put("verified",false);
        }
        // A missing loginSource is replaced by the literal "defaltSource", and the same value goes
        // into both the token and the session calls.
        String loginSource = null;
        if(!StringUtils.isEmpty(reqBO.getLoginSource())){
            loginSource = reqBO.getLoginSource();
        }else {
            loginSource = "defaltSource";
        }
        payload.put("loginSource",loginSource);
        //生成token
        String token = Jwt.createToken(payload);

        // A blank token from Jwt.createToken is treated as an authorization failure before any log
        // or session is written.
        if (StringUtils.isBlank(token)){
            throw new ZTBusinessException("授权失败");
        }

        //查询上一次登陆记录，按配置清除其到期时间缓存
        LoginLogReqBO reqBO1 = new LoginLogReqBO();
        reqBO1.setLoginName(reqBO.getLoginName());
        reqBO1.setLoginSystemType(reqBO.getLoginSystemType());
        LoginLogRspBO rspBO = loginService.queryLoginLog(reqBO1);
        if (!StringUtils.isEmpty(rspBO.getAuthToken())) {
            if (defaultDelLogin) {
                cacheService.delete(rspBO.getAuthToken() + "LoginExpTime");
            }
        }

        //放入登陆日志
        SaveLoginLogReqBO loginLogReqBO = new SaveLoginLogReqBO();
        loginLogReqBO.setLoginName(reqBO.getLoginName());
        UserAgent userAgent = UserAgentUtil.getUserAgent(request.getHeader("user-agent"));
        loginLogReqBO.setMacOs(userAgent.getPlatformType());
        loginLogReqBO.setBrowser(userAgent.getBrowserType());
        loginLogReqBO.setHost(IPUtils.getIp(request));
        loginLogReqBO.setTenantId(userInfo.getTenantId());
        loginLogReqBO.setAuthToken(token);
        loginLogReqBO.setLoginSystemType(reqBO.getLoginSystemType());
        LOGGER.debug("调用权限中心保存登陆日志入参为" + JSON.toJSONString(loginLogReqBO));
        saveLoginLogBusiService.saveLoginLog(loginLogReqBO);
        //设置到期时间
        LoginExpTimeReqBO abilityReq = new LoginExpTimeReqBO();
        abilityReq.setToken(token);
        abilityReq.setUserId(userInfo.getUserId());
        abilityReq.setLoginSource(loginSource);
        //调用保存唯一识别效果数据(多用户登录只允许最新登录的用户)
        loginService.uniqueLogin(abilityReq);
        //调用保存到期时间服务
        loginService.updateLoginExpTime(abilityReq);
        //调用保存登陆信息服务
        loginService.logIn(abilityReq);
        RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
        Map<String,Object> resMap = new HashMap<>();
        // The token is sent both as an "auth-token" cookie with path "/" and in the body. The
        // follow-up endpoints in this class read it from the auth-token header, not from the
        // cookie.
        Cookie cookie = new Cookie("auth-token", token);
        cookie.setPath("/");
        response.addCookie(cookie);
        resMap.put("token",token);
        resMap.put("needChangePWD",needChangePWD);
        resMap.put("email",userInfo.getEmail());
        rspMapInfoBO.setData(resMap);
        return rspMapInfoBO;
    }


    /**
     * 获取token
     * @return token
     */
    @RequestMapping(value = "/auth/users/signup/secondLogin", method = RequestMethod.POST)
    @BusiResponseBody
    public Object secondLogin(HttpServletRequest request, HttpServletResponse response, @RequestBody LoginGetEmailVfCodeReqBO reqBO){
        //校验邮件验证码
        String token = request.getHeader("auth-token");
        if(StringUtils.isEmpty(token)){
            throw new ZTBusinessException("未获取到用户登录信息，请登录后操作！");
        }
        getValidTokenData(token);
        reqBO.setKey(token);
        LoginGetEmailVfCodeRspBO loginGetEmailVfCodeRspBO = loginGetEmailVfCodeService.checkEmailVfCode(reqBO);
        if(!"0".equals(loginGetEmailVfCodeRspBO.getCode())){
            throw new ZTBusinessException("验证码错误！");
        }
        RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
        //生成新的token
        JWSObject jwsObject = null;
        try {
            // The payload is parsed without a signature check because getValidTokenData has just
            // validated the token. Only "verified" changes, so the new token keeps the original
            // iat, userId and loginSource.
            jwsObject = JWSObject.parse(token);

            net.minidev.json.JSONObject payload = jwsObject.getPayload().toJSONObject();
            //修改verified
            payload.put("verified",true);
            //生成新的token
            String newToken = Jwt.createToken(payload);
            //记录新的状态
            LoginExpTimeReqBO abilityReq = new LoginExpTimeReqBO();
            abilityReq.setToken(newToken);
            // The user id and source are taken from the old claims so that the new session is
            // registered for the same user and source.
            abilityReq.setUserId((Long) payload.get("userId"));
            abilityReq.setLoginSource((String)payload.get("loginSource"));
            //调用保存唯一识别效果数据(多用户登录只允许最新登录的用户)
            loginService.uniqueLogin(abilityReq);
            //调用保存到期时间服务
            loginService.updateLoginExpTime(abilityReq);
            //调用保存登陆信息服务
            loginService.logIn(abilityReq);
            Map<String,Object> resMap = new HashMap<>();
            Cookie cookie = new Cookie("auth-token", newToken);
            cookie.setPath("/");
            response.addCookie(cookie);
            resMap.put("token",newToken);
            rspMapInfoBO.setData(resMap);
            return rspMapInfoBO;
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 初始密码修改
     */
    @RequestMapping(value = "/auth/users/signup/changeInitPwd", method = RequestMethod.POST)
    @BusiResponseBody
    public Object changeInitPwd(HttpServletRequest request, @RequestBody ChangePwdWebReqBO reqBO){
        // Requires a valid token and an email code previously sent by getEmailCode under the same
        // token.
        String token = request.getHeader("auth-token");
        if(StringUtils.isEmpty(token)){
            throw new ZTBusinessException("未获取到用户登录信息，请登录后操作！");
        }
        getValidTokenData(token);
        LoginGetEmailVfCodeReqBO vfCodeReqBO = new LoginGetEmailVfCodeReqBO();
        vfCodeReqBO.setKey(token);
        vfCodeReqBO.setVfCode(reqBO.getVfCode());
        LoginGetEmailVfCodeRspBO loginGetEmailVfCodeRspBO = loginGetEmailVfCodeService.checkEmailVfCode(vfCodeReqBO);
        if(!"0".equals(loginGetEmailVfCodeRspBO.getCode())){
            throw new ZTBusinessException("验证码错误！");
        }
        //传入用户id
        JWSObject jwsObject = null;
        try {
            jwsObject = JWSObject.parse(token);
            net.minidev.json.JSONObject payload = jwsObject.getPayload().toJSONObject();
            // The user id comes from the token's claims, not from the request body, so the
            // password that is changed belongs to the token's user.
            reqBO.setUserIdReq(String.valueOf(payload.get("userId")));
        } catch (ParseException e) {
            e.printStackTrace();
            throw new ZTBusinessException("解析用户信息失败！");
        }
        //解密新密码
        String newPwd = AesUtil.decryptStr(reqBO.getPasswordReq(), ORIGINAL_KEY);
        if(StringUtils.isEmpty(newPwd)){
            throw new ZTBusinessException("修改密码秘钥错误，无法解密");
        }
        reqBO.setPasswordReq(newPwd);
        reqBO.setSkipVfPWD("1");
        changePwdByUserIdWebService.changePasswordByUserId(reqBO);
        return null;
    }


    /**
     * 获取图片验证码
     */
    @RequestMapping(value = "/auth/users/signup/getVfcode", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getPicVfCode(HttpServletRequest request, @RequestBody LoginGetPicVfCodeReqBO reqBO) {
        //生成唯一标识作为验证码的缓存键，并返回给前端
        String uuId = UUID.randomUUID().toString();
        // A fresh UUID is the cache key for the picture code, passed in the ip field. The client
        // must send it back as cacheCode at login, where it goes into the same field for
        // checkVfCode.
        reqBO.setIp(uuId);
        LoginGetPicVfCodeRspBO picVfCode = loginGetPicVfCodeService.getPicVfCode(reqBO);
        picVfCode.setCacheCode(uuId);
        return picVfCode;
    }

    @RequestMapping(value = "/auth/users/signup/getEmailCode", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getEmailCode(HttpServletRequest request, @RequestBody LoginGetEmailVfCodeReqBO reqBO) {
        // The token must be valid and must resolve to a user with code "0"; that user's email is
        // where the code is sent.
        String token = request.getHeader("auth-token");
        if(StringUtils.isEmpty(token)){
            throw new ZTBusinessException("未获取到用户登录信息，请登录后操作！");
        }
        net.minidev.json.JSONObject tokenData = getValidTokenData(token);
        // The user is loaded using the token's userId and appCode claims, with the token itself
        // passed along.
        AuthUserDetails tokenUser = getUserInfoByTokenService.getUserInfoByUserId((Long) tokenData.get("userId"), token, tokenData.getAsString("appCode"), null);
        if (!"0".equals(tokenUser.getCode())) {
            throw new ZTBusinessException("未获取到用户登录信息，请登录后操作！");
        }
        //调用服务生成邮箱验证码
        reqBO.setKey(token);
        LoginGetEmailVfCodeRspBO emailVfCode = loginGetEmailVfCodeService.getEmailVfCode(reqBO);
        if("0".equals(emailVfCode.getCode())) {
            //调用通知模块发送邮件
            MessageBO messageBO = new MessageBO();
            // 邮箱
            messageBO.setToEmail(((UserInfo) tokenUser.getUserDetails()).getEmail());
            messageBO.setSubject("[塔基 • 管理支撑平台]操作验证码");
            // 内容
            messageBO.setContent("您的验证码为：" + emailVfCode.getVfCode() + "，请在5分钟内完成操作。");
            Boolean b = eamilServcie.sendEmail(messageBO);
            if (!b) {
                throw new ZTBusinessException("验证码发送失败！");
            }
        }else{
            throw new ZTBusinessException("验证码获取失败！");
        }
        // Success returns a fastjson object whose "data" is "success"; a generation failure or a
        // send failure throws.
        JSONObject res = new JSONObject();
        res.put("data","success");

        return res;
    }

    /**
     * 注销token
     */
    @RequestMapping(value = "/auth/users/signup/logout", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object logout(HttpServletRequest request, @RequestBody(required = false) LoginExpTimeReqBO reqBO){
        // Only the auth-token header is passed to logOut, as given, even if it is missing.
        String token = request.getHeader("auth-token");
        LoginExpTimeReqBO Req = new LoginExpTimeReqBO();
        Req.setToken(token);
        return loginService.logOut(Req);
    }

    /**
     * 刷新字典缓存
     *
     * @param selectDicByAllReqBO 获取字典入参
     * @return SelectDicRspBO 字典值
     */

    @RequestMapping(value = "/auth/refurshDicCache", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object refurshDicCache(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        // Clears every key matching the prefix before reloading the dictionary. Between the delete
        // and the writes, readers find no entries.
        String dicMenuCodeRedis = "DIC_MENU_CODE_REDIS_";
        Set<String> keys = cacheService.getkeys(dicMenuCodeRedis + "*");
        if (!CollectionUtils.isEmpty(keys)) {
            keys.forEach(key -> {
                cacheService.delete(key);
            });
        }
        SelectDicRspBO selectDicBypDicValRspBO = selectDicBypDicValBusiService.selectDicByAll(selectDicByAllReqBO);
        LOGGER.info("权限字典:{}", selectDicBypDicValRspBO.getDicMenuMap());
        if (!CollectionUtils.isEmpty(selectDicBypDicValRspBO.getDicMenuMap())) {
            // Each menu-map entry is stored as prefix plus key, written without a lifetime
            // argument; an empty map leaves the cache empty for that prefix.
            selectDicBypDicValRspBO.getDicMenuMap().forEach((key, value) -> {
                cacheService.set(dicMenuCodeRedis + key, value);
            });
        }
        return selectDicBypDicValRspBO;
    }

    /**
     * 删除字典缓存值(单个)
     *
     * @param selectDicByAllReqBO selectDicByAllReqBO
     * @return SelectDicBypDicValRspBO
     */

    @RequestMapping(value = "/auth/delDicCacheSingle", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCacheSingle(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        String dicMenuCodeRedis = "DIC_MENU_CODE_REDIS_";
        // Deletes only the listed dictionary values; a null or empty list deletes nothing, and the
        // response is still code "0".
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
     * 删除字典缓存值
     */

    @RequestMapping(value = "/auth/delDicCache", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCache(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        // Removes every cached dictionary entry by pattern without reloading; the next
        // refurshDicCache call fills the cache again.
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


    @RequestMapping(value = "/auth/users/signup/accessLogin", method = RequestMethod.POST)
    public Object delAccessToken(@RequestParam(name = "token") String accessToken, @RequestParam(name = "sessionID") String token) {
        // Every exception, including the business exceptions from openAround and the "非法登录"
        // rejection, is rethrown wrapped in a RuntimeException.
        try {
            Boolean checked = openAround();
            if(!checked){
                throw new ZTBusinessException("非法登录");
            }
            return getUserInfoForWorkFlow(token);

        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // 校验对外调用的请求头：调用方标识、请求时间（5分钟内有效）及签名 md5(CallSystem + requestTime)
    private Boolean openAround() throws Throwable {

        // All three headers are read from the current request through ServletUtils, not from a
        // method parameter.
        String callSystem = ServletUtils.getRequest().getHeader("CallSystem");
        String requestTime = ServletUtils.getRequest().getHeader("requestTime");
        String key = ServletUtils.getRequest().getHeader("key");
        LOGGER.info("对外接口,Header中的参数为CallSystem:{},requestTime:{},key:{}", callSystem, requestTime, key);
        if (StringUtils.isEmpty(callSystem)) {
            throw new ZTBusinessException("CallSystem不能为空");
        }
        if (!flowAccessKey.equals(callSystem)) {
            throw new ZTBusinessException("CallSystem不合法");
        }
        if (StringUtils.isEmpty(requestTime)) {
            throw new ZTBusinessException("requestTime不能为空");
        }
        if (StringUtils.isEmpty(key)) {
            throw new ZTBusinessException("key不能为空");
        }

        // requestTime must use the yyyy-MM-dd HH:mm:ss pattern. A time more than five minutes in
        // the past fails: at 10:00:00, 09:54:59 is rejected and 09:55:30 passes. Times in the
        // future are not rejected.
        DateTime requestTimeDateTime = DateUtil.parse(requestTime, DatePattern.NORM_DATETIME_FORMAT);
        DateTime dateTime = DateUtil.offsetMinute(DateUtil.date(), -5);
        if (dateTime.getTime() > requestTimeDateTime.getTime()) {
            throw new ZTBusinessException("请求已过期");
        }
        // A signature mismatch returns false instead of throwing, and the caller turns false into
        // the illegal-login exception.
        String targetKey = DigestUtil.md5Hex(callSystem + requestTime);
        return targetKey.equals(key);
    }

    /**
     * Checks a token against its stored session expiry and returns its claims; any state other
     * than VALID throws. The claims carry userId, loginSource and, when present, appCode.
     */
    private net.minidev.json.JSONObject getValidTokenData(String token) {
        LoginExpTimeReqBO reqBO = new LoginExpTimeReqBO();
        reqBO.setToken(token);
        // When the expiry lookup fails or returns null, 0 is passed to Jwt.validToken as the
        // expiry.
        Long loginExpTime = 0L;
        try {
            LoginExpTimeRspBO rspBO = loginService.getLoginExpTime(reqBO);
            if (rspBO.getExpTime() != null) {
                loginExpTime = rspBO.getExpTime();
            }
        } catch (Exception e) {
            //默认为未登陆
        }
        Map<String, Object> resultMap = Jwt.validToken(token, loginExpTime, null, null, false, false);
        if (TokenState.getTokenState((String) resultMap.get("state")) != TokenState.VALID) {
            throw new ZTBusinessException("登录信息无效，请重新登录");
        }
        return (net.minidev.json.JSONObject) resultMap.get("data");
    }

    /**
     * Validates the token; when it is VALID, extends the session and returns the user's details
     * with the authorization data blanked. Otherwise it returns an object with code AE401 and a
     * message naming the cause.
     */
    private JSONObject getUserInfoForWorkFlow(String token) {
        JSONObject jsonObject = new JSONObject();
        JSONObject datajsonObject = new JSONObject();
        if (!StringUtils.isEmpty(token)) {
            //查询是否在线及获取到期时间
            LoginExpTimeReqBO reqBO = new LoginExpTimeReqBO();
            reqBO.setToken(token);
            // The default object keeps getExpTime null when the lookup throws, so the expiry falls
            // back to 0.
            LoginExpTimeRspBO rspBO = new LoginExpTimeRspBO();
            try {
                rspBO = loginService.getLoginExpTime(reqBO);
            } catch (Exception e) {
                //默认为未登陆，不需要操作
            }
            Long loginExpTime = 0L;
            LOGGER.debug("调用获取到期时间服务" + JSON.toJSONString(rspBO));
            if (rspBO.getExpTime() != null) {
                loginExpTime = rspBO.getExpTime();
                LOGGER.debug("获取到期时间" + loginExpTime);
            }
            Long curTime = System.currentTimeMillis();
            LOGGER.debug("获取当前时间" + curTime);
            LOGGER.debug("获取到期时间2" + loginExpTime);
            // Only formats the expiry for debug logging; no decision depends on it.
            if (loginExpTime != null) {
                LOGGER.debug("获取到期时间3" + loginExpTime);
                Date date = new Date(loginExpTime);
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                LOGGER.debug(sd.format(date));


            }
            Map<String, Object> resultMap = Jwt.validToken(token, loginExpTime, null, null,false,false);
            TokenState state = TokenState.getTokenState((String) resultMap.get("state"));
            switch (state) {
                case VALID:
                    net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
                    String appCode = data.getAsString("appCode");
                    // A valid token extends the session by calling updateLoginExpTime with the
                    // claims' userId and loginSource before the user is loaded.
                    reqBO.setUserId((Long) data.get("userId"));
                    reqBO.setLoginSource((String) data.get("loginSource"));
                    loginService.updateLoginExpTime(reqBO);
                    AuthUserDetails user = getUserInfoByTokenService.getUserInfoByUserId((Long) data.get("userId"), token, appCode, null);
                    if ("0".equals(user.getCode())) {
                        // 脱敏
                        UserInfo uInfo = (UserInfo)user.getUserDetails();
                        // Menus, unstructured menus and permissions are replaced with empty
                        // containers on the object the service returned, so the workflow caller
                        // receives identity fields without the authorization tree.
                        uInfo.setMenus(new HashMap<String,List<MenuInfo>>());
                        uInfo.setUnstructuredMunes(new ArrayList<>());
                        uInfo.setPermission(new HashSet<>());
                        user.setUserDetails(uInfo);
                        return JSONObject.parseObject(JSON.toJSONString(user));
                    }
                    // A valid token whose user lookup does not return code "0" falls through and
                    // returns an empty object.
                    break;
                case EXPIRED:
                    datajsonObject.put("code", "AE401");
                    datajsonObject.put("message", "登录超时，请重新登录");
                    jsonObject.put("data", datajsonObject);

                    break;
                case MODIFIED:
                    datajsonObject.put("code", "AE401");
                    datajsonObject.put("message", "登录信息被篡改，请重新登录");
                    jsonObject.put("data", datajsonObject);

                    break;
                default:
                    datajsonObject.put("code", "AE401");
                    datajsonObject.put("message", "登录信息无效，请重新登录");
                    jsonObject.put("data", datajsonObject);

                    break;
            }

        } else {
            datajsonObject.put("code", "AE401");
            datajsonObject.put("message", "登录信息无效，请重新登录");
            jsonObject.put("data", datajsonObject);

        }

        // Every non-success case returns the inner object holding the code and message.
        return datajsonObject;
    }

}

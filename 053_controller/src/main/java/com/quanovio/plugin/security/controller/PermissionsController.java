/*
 * Serves the authentication HTTP endpoints: login that issues a token, verification-code issuance,
 * logout, queries about the current user's menus, permissions and profile, and upkeep of cached
 * permission dictionary entries. Login takes one of two paths. One checks a login name and a
 * password decrypted with AesUtil against remote user services, guarded by a verification code and
 * a cached failure counter. The other accepts a one-time code cached per user ID. Both paths then
 * share login logging, token creation with Jwt, registration of the token with the login service,
 * and an auth-token cookie. The user queries read the user that SecurityHelper resolves for the
 * request and throw a business exception when there is none.
 */
package com.quanovio.plugin.security.controller;

import com.alibaba.boot.hsf.annotation.HSFConsumer;
import com.alibaba.fastjson.JSON;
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
import com.quanovio.authority.logger.bo.SaveLoginLogReqBO;
import com.quanovio.authority.logger.service.SaveLoginLogBusiService;
import com.quanovio.authority.login.bo.LoginExpTimeReqBO;
import com.quanovio.authority.login.bo.LoginGetPicVfCodeReqBO;
import com.quanovio.authority.login.bo.LoginGetPicVfCodeRspBO;
import com.quanovio.authority.login.service.LoginGetPicVfCodeService;
import com.quanovio.authority.login.service.LoginService;
import com.quanovio.authority.organisation.bo.OrganisationIdReqBO;
import com.quanovio.authority.organisation.bo.RspOrganisationBO;
import com.quanovio.authority.organisation.service.SelectOrganisationByOrgIdService;
import com.quanovio.authority.tenant.bo.TenantIdBO;
import com.quanovio.authority.tenant.bo.TenantRspBO;
import com.quanovio.authority.tenant.service.SelectTenantByIdService;
import com.quanovio.authority.user.bo.SelectUserByLoginNameReqBO;
import com.quanovio.authority.user.bo.SelectUserByLoginNameRspBO;
import com.quanovio.authority.user.service.SelectUserByLoginNameService;
import com.quanovio.plugin.base.annotation.BusiResponseBody;
import com.quanovio.plugin.base.bo.RspMapInfoBO;
import com.quanovio.plugin.base.exception.ZTBusinessException;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.IPUtils;
import com.quanovio.plugin.security.entity.LoginReqBO;
import com.quanovio.plugin.security.entity.MenuInfo;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.jwt.Jwt;
import com.quanovio.plugin.security.service.AutzQueryService;
import com.quanovio.plugin.security.utils.AesUtil;
import com.quanovio.plugin.security.utils.SecurityHelper;
import com.quanovio.plugin.security.utils.UserAgent;
import com.quanovio.plugin.security.utils.UserAgentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

@RestController
public class PermissionsController {

    private static final Logger LOGGER= LoggerFactory.getLogger(PermissionsController.class);

    /**
     * Remote services are injected as HSF consumers, all pinned to the same service version and
     * group, and called synchronously from the request thread.
     */
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private SelectUserByLoginNameService selectUserByLoginNameService;
    @HSFConsumer(serviceVersion = "2.0.0", serviceGroup = "UMC_GROUP_DEV")
    private SelectTenantByIdService selectTenantByIdService;
    @HSFConsumer(serviceVersion = "2.0.0", serviceGroup = "UMC_GROUP_DEV")
    private SelectOrganisationByOrgIdService selectOrganisationByOrgIdService;
    @HSFConsumer(serviceVersion = "2.0.0", serviceGroup = "UMC_GROUP_DEV")
    private SaveLoginLogBusiService saveLoginLogBusiService;
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private LoginService loginService;
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private LoginGetPicVfCodeService loginGetPicVfCodeService;
    /**
     * Only the click-verification branch of login uses this, to read the captcha value stored for
     * a session and to record a passed check.
     */
    @Autowired
    private AutzQueryService autzQueryService;
    /**
     * Holds the failure counters under "cas" plus the login name, one-time codes under
     * "loginVfCode" plus the user ID, and dictionary entries under DIC_MENU_CODE_REDIS_ plus a
     * key.
     */
    @Autowired
    private CacheClient cacheService;

    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * Failed password attempts allowed before login by that name is refused; the default is 3.
     */
    @Value("${login.loginNum:3}")
    private Integer loginNum;

    /**
     * Expiry value passed with the failure counter on each write, so the window restarts from the
     * most recent failure.
     */
    @Value("${login.lockTime:86400}")
    private int loginLockTime;

    /**
     * 1 selects the picture-code check done by the remote service, 2 selects the click-position
     * check, and any other value skips verification entirely.
     */
    @Value("${login.vfType:1}")
    private int vfType;

    /**
     * When this flag is true, a request whose vfCode equals defaultVfCode skips verification for
     * both types; when false, the code is always checked.
     */
    @Value("${login.defaultVfFlag:false}")
    private Boolean defaultVfFlag;

    @Value("${login.defaultVfCode:1111}")
    private String defaultVfCode;

    /**
     * Key given to AesUtil.decryptStr to turn the submitted password back into plain text before
     * the user lookup.
     */
    @Value("${login.originalKey:1234567890123456}")
    private String ORIGINAL_KEY;

    /**
     * Half-width of the click-check acceptance window: with a stored value of 100, submitted
     * values 97 to 103 pass, and 96 or 104 fail.
     */
    private static final int OFFSET=4;

    /**
     * Source of the full permission dictionary that refurshDicCache writes into the cache.
     */
    @HSFConsumer(serviceVersion = "2.0.0",serviceGroup = "UMC_GROUP_DEV")
    private SelectDicBypDicValBusiService selectDicBypDicValBusiService;

    /**
     * 获取当前用户菜单列表
     * @param appCode
     * @return
     */
    @RequestMapping(value = {"/auth/getUserMenus"},method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserMenus(@RequestParam(required = false) String appCode){
        UserInfo user=SecurityHelper.getCurrentUser();
        if (user!=null){
            Map<String,Object> map=new HashMap<>();
            LOGGER.debug("getUserMenus"+appCode);
            // With a single argument, isNoneEmpty is true only for a non-null, non-empty appCode.
            if (StringUtils.isNoneEmpty(appCode)){
                // The user's menus are keyed by application code; an unknown code yields a null
                // menus entry rather than an error.
                Map<String, List<MenuInfo>> menus=user.getMenus();
                SelectByApplicationCodeReqBO selectByApplicationCodeReqBO=new SelectByApplicationCodeReqBO();
                selectByApplicationCodeReqBO.setApplicationCode(appCode);
                SelectByApplicationCodeRspBO application=selectByApplicationCodeBusiService.selectByApplicationCode(selectByApplicationCodeReqBO);
                map.put("menus",menus.get(appCode));
                // appName is added only when the lookup returns a response; menus is put either
                // way.
                if (application!=null){
                    map.put("appName",application.getApplicationBO().getApplicationName());
                }
            }else {
                // Without appCode, the first application the service returns for the user's ID and
                // org path decides the name, the isExt flag and the menu key.
                SelectApplicationByUserReqBO applicationByUserReqBO=new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setUserId(user.getUserId());
                applicationByUserReqBO.setOrgPath(user.getOrgPath());
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS=applicationByUserRspBO.getApplicationBOS();
                // A null or empty application list leaves the map empty, so the response still
                // succeeds with empty data.
                if (applicationBOS!=null&&applicationBOS.size()>0){
                    ApplicationBO applicationBO=applicationBOS.get(0);
                    map.put("appName",applicationBO.getApplicationName());
                    //是否是外部应用
                    map.put("isExt",applicationBO.getIsExt());
                    appCode=applicationBO.getApplicationCode();
                    Map<String, List<MenuInfo>> menus=user.getMenus();
                    map.put("menus",menus.get(appCode));
                }
            }
            RspMapInfoBO rspMapInfoBO=new RspMapInfoBO();
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }else{
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    /**
     * 页面鉴权使用
     * @param authority
     * @return
     */
    @RequestMapping(value = "/auth/havePerms",method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object havePerms(@RequestParam String[] authority){
        UserInfo user=SecurityHelper.getCurrentUser();
        if (user!=null){
            RspMapInfoBO rspMapInfoBO=new RspMapInfoBO();
            Map<String,Object> map=new HashMap<>();
            // Each requested authority maps to its hasAuthority result; a repeated authority
            // collapses into one key.
            for (String auth:authority){
                map.put(auth,user.hasAuthority(auth));
            }
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }else{
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    @RequestMapping(value = "/auth/getUserPerms",method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserPerms(HttpServletResponse response){
        UserInfo user=SecurityHelper.getCurrentUser();
        if (user!=null){
            // Only permission keys are kept, and the set drops duplicates.
            Set<String> permission = new HashSet<>();
            user.getPermission().forEach(perm->{
                permission.add(perm.getKey());
            });
            if (permission!=null){
                Cookie cookie=null;
                try {
                    // The set is serialized to JSON and then URL-encoded, because quotes, commas
                    // and brackets cannot appear raw in a cookie value; path "/" sends it with
                    // every request on the host.
                    cookie=new Cookie("permission",URLEncoder.encode(JSON.toJSONString(permission),"utf-8"));
                    cookie.setPath("/");
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("生成cookie异常",e);
                    e.printStackTrace();
                }
                LOGGER.debug("写入cookie"+JSON.toJSONString(cookie));
                response.addCookie(cookie);
                LOGGER.debug("写入cookie结束"+JSON.toJSONString(cookie));
            }
            // The same key set is returned as the body, so callers get it whether or not they read
            // the cookie.
            return permission;
        }else{
            throw new ZTBusinessException("未获取到当前用户对应菜单");
        }
    }

    /**
     * 获取登陆用户信息
     * @return
     */
    @RequestMapping(value = "/auth/getUserInfo",method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserInfo(){
        UserInfo userInfo=SecurityHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if (userInfo!=null){
            // Masking is applied to a copy, so the cellphone on the object held for the session is
            // unchanged.
            UserInfo result =new UserInfo();
            BeanUtils.copyProperties(userInfo,result);
            // Only 11-character numbers are masked; the first three and last three characters are
            // kept, so "13812345678" becomes "138*****678". Numbers of any other length are
            // returned as they are.
            if (StringUtils.isNotBlank(result.getCellphone()) && result.getCellphone().length() == 11) {
                String start = result.getCellphone().substring(0, 3);
                String end = result.getCellphone().substring(8, 11);
                String temp = "*****";
                result.setCellphone(start + temp + end);
            }

            return result;
        }else{
            throw new ZTBusinessException("未获取到当前用户登录信息");
        }
    }

    /**
     * 获取登陆用户信息
     * @return
     */
    @RequestMapping(value = "/auth/getFullUserInfo",method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getFullUserInfo(){
        // Returns the session user object itself, with no masking of the cellphone.
        UserInfo userInfo=SecurityHelper.getCurrentUser();
        if (userInfo!=null){
            return userInfo;
        }else{
            throw new ZTBusinessException("未获取到当前用户登录信息");
        }
    }

    /**
     * 登陆获取token
     * @param reqBO
     * @param response
     * @return
     */
    @RequestMapping(value = {"/auth/users/signup/login"},method = {RequestMethod.POST})
    @BusiResponseBody
    public Object getToken(HttpServletRequest request,HttpServletResponse response,@RequestBody LoginReqBO reqBO){
        // The payload becomes the token's claims: userId, iat and loginSource.
        Map<String,Object> payload=new HashMap<>();
        Date date=new Date();
        UserInfo userInfo=new UserInfo();
        // Set once the password branch has written its log, so the shared tail below does not
        // write a second entry.
        boolean loginLogSaved=false;
        //用户名密码登陆
        if (StringUtils.isNoneBlank(reqBO.getLoginName())&&StringUtils.isNoneBlank(reqBO.getPassWord())){
            // The counter is keyed by login name, not by session, so it applies across clients;
            // reaching loginNum blocks the attempt before any code or password check.
            Integer num = (Integer) cacheService.get("cas" + reqBO.getLoginName());
            if (num != null && num.equals(loginNum)) {
                throw new ZTBusinessException("您已连续输入错误" + loginNum + "次，禁止当前用户登录");
            }
            if (num == null) {
                num = 0;
            }


            // The picture code is looked up by session ID, so it must have been fetched through
            // getPicVfCode within the same session.
            LoginGetPicVfCodeReqBO loginGetPicVfCodeReqBO=new LoginGetPicVfCodeReqBO();
            //登陆不使用页面传递的ip，改用sessionId
            String sessionId = request.getSession().getId();
            loginGetPicVfCodeReqBO.setIp(sessionId);

            loginGetPicVfCodeReqBO.setVfCode(reqBO.getVfCode());
            if(vfType==1){
                //图形验证码
                if(!defaultVfCode.equals(reqBO.getVfCode())||!defaultVfFlag){
                    // The remote check reports success only with code "0"; any other code's
                    // message is thrown to the caller.
                    LoginGetPicVfCodeRspBO loginGetPicVfCodeRspBO=loginGetPicVfCodeService.checkVfCode(loginGetPicVfCodeReqBO);
                    if(!"0".equals(loginGetPicVfCodeRspBO.getCode())){
                        throw new ZTBusinessException(loginGetPicVfCodeRspBO.getMessage());
                    }
                }
            }else if(vfType==2){
                //点击验证
                //reqBO.getVfCode()参数一定要传正确的值！
                if(!defaultVfCode.equals(reqBO.getVfCode())||!defaultVfFlag){
                    // Reads the captcha value stored for this session and accepts a submitted
                    // value within OFFSET of it. A non-numeric vfCode makes Integer.valueOf throw
                    // NumberFormatException instead of the business exception.
                    Integer veriCode = autzQueryService.getCurrentIdCaptcha(sessionId);
                    if(Integer.valueOf(reqBO.getVfCode()) >= veriCode + OFFSET || Integer.valueOf(reqBO.getVfCode()) <= veriCode - OFFSET){
                        throw new ZTBusinessException("授权失败，缺少必要的参数");
                    }else{
                        autzQueryService.putCurrentIpCode(sessionId);
                    }
                }
            }

            // The decrypted password replaces the submitted one on reqBO and is sent to the user
            // lookup.
            String pwd=AesUtil.decryptStr(reqBO.getPassWord(),ORIGINAL_KEY);
            reqBO.setPassWord(pwd);


            SelectUserByLoginNameReqBO selectUserByLoginNameReqBO=new SelectUserByLoginNameReqBO();
            selectUserByLoginNameReqBO.setUsername(reqBO.getLoginName());
            selectUserByLoginNameReqBO.setPassword(reqBO.getPassWord());
            selectUserByLoginNameReqBO.setType(null);
            // A null response is treated as a wrong login name or password.
            SelectUserByLoginNameRspBO rspUser=selectUserByLoginNameService.selectUserByLoginNameService(selectUserByLoginNameReqBO);
            //账号密码错误
            if (rspUser==null){
                // With loginNum 3, the first failure stores 1 and reports 2 chances left. The
                // third stores 3 and reports the lock message, and the next attempt is then
                // refused at the counter check.
                num=num+1;
                cacheService.set("cas" + reqBO.getLoginName(), num, loginLockTime);
                Integer residualTimes = (loginNum - num);
                String errorMessage;
                if (residualTimes > 0) {
                    errorMessage = "用户或密码错误,您还有" + residualTimes + "次机会！";
                } else {
                    errorMessage = "您已连续输入错误" + loginNum + "次，禁止当前用户登录";
                }
                throw new ZTBusinessException(errorMessage);
            }
            // userId enters the payload before the status checks; any exception below aborts the
            // login, and no token is issued.
            payload.put("userId",rspUser.getUserId());
            BeanUtils.copyProperties(rspUser,userInfo);
            userInfo.setUsername(rspUser.getLoginName());
            //验证状态是否正常
            if (rspUser.getStatus()==1) {
                throw new ZTBusinessException("用户状态无效，无法登陆！");
            }
            Long userId=rspUser.getUserId();
            if (rspUser.getTenantId()!=null) {
                TenantIdBO tenantIdBO = new TenantIdBO();
                tenantIdBO.setTenantId(rspUser.getTenantId());
                TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                if (tenantRspBO != null) {
                    // A tenant is rejected only when found with a non-zero status; a null tenantId
                    // or a null lookup result lets login continue.
                    if (tenantRspBO.getStatus() != 0) {
                        throw new ZTBusinessException("用户所属租户无效，无法登陆！");
                    }
                }
            }
            if (rspUser.getOrgId()!=null) {
                OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                organisationIdReqBO.setOrganisationId(rspUser.getOrgId());
                RspOrganisationBO organisationBO = selectOrganisationByOrgIdService.selectOrganisationByOrgId(organisationIdReqBO);
                if (organisationBO != null) {
                    // The organisation check follows the same rule: only a found organisation with
                    // a non-zero status blocks login.
                    if (organisationBO.getStatus() != 0) {
                        throw new ZTBusinessException("用户所属机构无效，无法登陆！");
                    }
                }
            }
            //记录登录日志
            try {
                // A failure to save this log is caught and logged, so login continues, and
                // loginLogSaved stays false so the tail writes the entry instead.
                SaveLoginLogReqBO loginLogReqBO = new SaveLoginLogReqBO();
                loginLogReqBO.setLoginName(rspUser.getLoginName());

                //设置操作系统名称以及浏览器名称
                String agent = request.getHeader("user-agent");
                UserAgent userAgent = UserAgentUtil.getUserAgent(agent);//封装后对象
                loginLogReqBO.setMacOs(userAgent.getPlatformType());
                loginLogReqBO.setBrowser(userAgent.getBrowserType());

                //获取当前ip地址
                String ip = IPUtils.getIp(request);
                loginLogReqBO.setHost(ip);

                loginLogReqBO.setTenantId(rspUser.getTenantId());

                loginLogReqBO.setMacInfo("登录成功");
                 saveLoginLogBusiService.saveLoginLog(loginLogReqBO);
                loginLogSaved=true;
            }catch (Exception e){
                LOGGER.error("记录登录日志错误信息",e);
            }

            //用户名密码验证通过则重置缓存
            cacheService.delete("cas" + reqBO.getLoginName());
        }else{
            //填写vfcode
            if(reqBO.getUserId()==null||reqBO.getUserId()==0){
                // The code path needs a positive-looking user ID; null or 0 is rejected before the
                // cache is read.
                throw new ZTBusinessException("授权失败，缺少必要的参数");
            }
            //缓存中校验code
            String vfCode=(String) cacheService.get("loginVfCode"+reqBO.getUserId());
            // A missing cached code means it expired or was never issued; any mismatch also fails.
            if(vfCode==null||!vfCode.equals(reqBO.getVfCode())){
                throw new ZTBusinessException("验证过期，用户ID授权失败");
            }
            //清理缓存
            payload.put("userId",reqBO.getUserId());
            // Only userId is filled on this path, so the tenant ID in the log below and the
            // token's user data come from the request alone.
            userInfo.setUserId(reqBO.getUserId());
            // The code is deleted after a match so it can be used only once.
            cacheService.delete("loginVfCode"+reqBO.getUserId());
        }


        // Shared tail for both paths; on the code path the logged login name is whatever the
        // request carried, possibly empty.
        SaveLoginLogReqBO loginLogReqBO = new SaveLoginLogReqBO();
        loginLogReqBO.setLoginName(reqBO.getLoginName());
        String agent = request.getHeader("user-agent");
        //获取操作系统
        UserAgent userAgent = UserAgentUtil.getUserAgent(agent);
        loginLogReqBO.setMacOs(userAgent.getPlatformType());
        loginLogReqBO.setBrowser(userAgent.getBrowserType());
        String ip = IPUtils.getIp(request);
        loginLogReqBO.setHost(ip);
        loginLogReqBO.setTenantId(userInfo.getTenantId());
        LOGGER.debug("调用权限中心保存登陆日志入参为" + JSON.toJSONString(loginLogReqBO));
        // Writes the log only when the password branch did not; an exception here is not caught
        // and fails the login.
        if (!loginLogSaved) {
            saveLoginLogBusiService.saveLoginLog(loginLogReqBO);
        }




        // iat is the request's start time in epoch milliseconds, taken when the Date was created
        // at the top of the method.
        payload.put("iat", date.getTime());

        // 登录来源
        String loginSource = null;
        // An empty source falls back to the literal "defaltSource", spelled as written, which is
        // also what the login service receives.
        if (!StringUtils.isEmpty(reqBO.getLoginSource())) {
            loginSource = reqBO.getLoginSource();
        } else {
            loginSource = "defaltSource";
        }
        payload.put("loginSource",loginSource);

        String token= Jwt.createToken(payload);
        // A blank token from Jwt.createToken ends the login with an authorization failure.
        if(StringUtils.isBlank(token)){
            throw new ZTBusinessException("授权失败");
        }

        //保存新登录时间，并记录token
        LoginExpTimeReqBO abilityReq = new LoginExpTimeReqBO();
        abilityReq.setToken(token);
        abilityReq.setUserId(userInfo.getUserId());
        abilityReq.setLoginSource(loginSource);

        // The three login-service calls run in this order with the same token, user ID and source;
        // an exception from any of them stops the response.
        loginService.uniqueLogin(abilityReq);
        loginService.updateLoginExpTime(abilityReq);
        //保存token到缓存
        loginService.logIn(abilityReq);

        RspMapInfoBO rspMapInfoBO=new RspMapInfoBO();
        Map<String,Object> resMap=new HashMap<>();
        // The token is returned both as a cookie on path "/" and in the body's data map.
        Cookie cookie = new Cookie("auth-token", token);
        cookie.setPath("/");
        response.addCookie(cookie);
        resMap.put("token",token);
        rspMapInfoBO.setData(resMap);
        return rspMapInfoBO;
    }

    @RequestMapping(value = {"/auth/users/signup/getVfcode"},method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getPicVfCode(HttpServletRequest request,@RequestBody LoginGetPicVfCodeReqBO reqBO){
        // The session ID replaces any ip the client sent, which ties the issued code to the
        // session that getToken checks.
        String sessionId = request.getSession().getId();
        reqBO.setIp(sessionId);
        return loginGetPicVfCodeService.getPicVfCode(reqBO);
    }

    @RequestMapping(value = {"/auth/users/signup/logout"},method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object logout(HttpServletRequest request,@RequestBody(required = false) LoginExpTimeReqBO reqBO){
        // The token comes from the auth-token request header, not the cookie; the optional body is
        // not read.
        String token = request.getHeader("auth-token");
        LoginExpTimeReqBO Req=new LoginExpTimeReqBO();
        Req.setToken(token);
        return loginService.logOut(Req);
    }

    /**
     * 刷新权限字典缓存
     * @param selectDicByAllReqBO
     * @return
     */
    @RequestMapping(value = {"/auth/refurshDicCache"},method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object refurshDicCache(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        String dicMenuCodeRedis="DIC_MENU_CODE_REDIS_";
        // Every key with the prefix is cleared first, so entries missing from the new dictionary
        // do not survive the refresh.
        Set<String> keys = cacheService.getkeys(dicMenuCodeRedis+"*");
        if (!CollectionUtils.isEmpty(keys)) {
            keys.forEach(key -> {
                cacheService.delete(key);
            });
        }

        // Each entry of the returned dictionary map is stored under the prefix plus its key, with
        // no expiry argument; the full response is returned to the caller.
        SelectDicRspBO selectDicBypDicValRspBO = selectDicBypDicValBusiService.selectDicByAll(selectDicByAllReqBO);
        LOGGER.info("权限字典:{}",selectDicBypDicValRspBO.getDicMenuMap());
        if(!CollectionUtils.isEmpty(selectDicBypDicValRspBO.getDicMenuMap())){
            selectDicBypDicValRspBO.getDicMenuMap().forEach((key,value)->{
                cacheService.set(dicMenuCodeRedis+key,value);
            });
        }

        return selectDicBypDicValRspBO;
    }

    /**
     * 删除指定权限字典缓存
     *
     * @return
     */
    @RequestMapping(value = {"/auth/delDicCacheSingle"}, method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCacheSingle(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        String dicMenuCodeRedis="DIC_MENU_CODE_REDIS_";
        // Deletes only the entries for the listed dictionary values; a null or empty list deletes
        // nothing, and the reply is still code "0".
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
     * 删除权限字典缓存
     * @param selectDicByAllReqBO
     * @return
     */
    @RequestMapping(value = {"/auth/delDicCache"},method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object delDicCache(@RequestBody SelectDicByAllReqBO selectDicByAllReqBO) {
        // Clears the same prefix as refurshDicCache but does not reload, so the entries stay
        // absent until the next refresh; the reply is always code "0".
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
}

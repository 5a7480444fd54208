/*
 * Serves HTTP endpoints that read the signed-in user from SecurityHelper to return menus,
 * permission checks, permission keys and profile data, and that issue or end JWT logins. Login
 * takes one of two paths. It either checks a name and password against the Dubbo user service,
 * counting failures in the cache under "cas" plus the login name, or it redeems a one-time code
 * cached under "loginVfCode" plus the user id. Both paths put userId and an issue time in a
 * payload, sign it with Jwt and register the token with LoginService. Logout hands the token from
 * the auth-token header back to that same service.
 */
package com.quanovio.plugin.security.controller;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.quanovio.authority.application.bo.ApplicationBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserReqBO;
import com.quanovio.authority.application.bo.SelectApplicationByUserRspBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeReqBO;
import com.quanovio.authority.application.bo.SelectByApplicationCodeRspBO;
import com.quanovio.authority.application.service.SelectApplicationByUserBusiService;
import com.quanovio.authority.application.service.SelectByApplicationCodeBusiService;
import com.quanovio.authority.logger.bo.SaveLoginLogReqBO;
import com.quanovio.authority.logger.service.SaveLoginLogBusiService;
import com.quanovio.authority.login.bo.LoginExpTimeReqBO;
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
import com.quanovio.plugin.security.utils.SecurityHelper;
import com.quanovio.plugin.security.utils.UserAgent;
import com.quanovio.plugin.security.utils.UserAgentUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PermissionsController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PermissionsController.class);



    /**
     * Dubbo service references are matched by version and group, with parameter validation turned
     * on for their calls.
     */
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;

    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;

    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectUserByLoginNameService selectUserByLoginNameService;

    @Reference(version =  "1.0.0",group = "AUTH_GROUP_DEV",validation = "true")
    private SelectTenantByIdService selectTenantByIdService;

    @Reference(version =  "1.0.0",group = "AUTH_GROUP_DEV",validation = "true")
    private SelectOrganisationByOrgIdService selectOrganisationByOrgIdService;

    @Reference(version =  "1.0.0",group = "AUTH_GROUP_DEV",validation = "true")
    private SaveLoginLogBusiService saveLoginLogBusiService;

    @Reference(version =  "1.0.0",group = "AUTH_GROUP_DEV",validation = "true")
    private LoginService loginService;

    @Autowired
    private CacheClient cacheService;

    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * Number of consecutive failed password logins that blocks a login name; it defaults to 3.
     */
    @Value("${login.loginNum:3}")
    private Integer loginNum;

    /**
     * Expiry in seconds, default 86400, passed with every write of the failure counter, so a block
     * lasts as long as the cache entry.
     */
    @Value("${login.lockTime:86400}")
    private int loginLockTime;

    /**
     * 获取当前用户的菜单
     *
     * @return
     */
    @RequestMapping(value = "/auth/getUserMenus", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserMenus(@RequestParam(required = false) String appCode) {
        // Null when no user is signed in, and every endpoint here then throws ZTBusinessException.
        UserInfo user = SecurityHelper.getCurrentUser();
        if (null != user) {
            Map<String, Object> map = new HashMap<>();
            LOGGER.debug("getUserMenus" + appCode);
            // With a single argument, isNoneEmpty is true only when appCode is non-null and
            // non-empty.
            if (StringUtils.isNoneEmpty(appCode)) {//如果有appcode，获取对应菜单
                Map<String, List<MenuInfo>> menus = user.getMenus();
                SelectByApplicationCodeReqBO selectByApplicationCodeReqBO = new SelectByApplicationCodeReqBO();
                selectByApplicationCodeReqBO.setApplicationCode(appCode);
                // The application lookup only supplies the display name; the menus come from the
                // user's own map keyed by application code, so an unknown code puts a null "menus"
                // entry in the response.
                SelectByApplicationCodeRspBO application = selectByApplicationCodeBusiService.selectByApplicationCode(selectByApplicationCodeReqBO);
                map.put("menus", menus.get(appCode));
                if (application != null) {
                    map.put("appName", application.getApplicationBO().getApplicationName());
                }
            } else {//如果没有appcode，获取第一个系统的菜单
                SelectApplicationByUserReqBO applicationByUserReqBO = new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setUserId(user.getUserId());
                applicationByUserReqBO.setOrgPath(user.getOrgPath());
                // The first application in the list returned for this user id and org path decides
                // which menus and name are shown.
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS = applicationByUserRspBO.getApplicationBOS();
                // When the list is null or empty, the endpoint returns an empty data map instead
                // of failing.
                if (applicationBOS != null && applicationBOS.size() > 0) {
                    ApplicationBO applicationBO = applicationBOS.get(0);
                    map.put("appName", applicationBO.getApplicationName());
                    map.put("isExt", applicationBO.getIsExt());

                    appCode = applicationBO.getApplicationCode();
                    Map<String, List<MenuInfo>> menus = user.getMenus();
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
     * 判断当前用户是否有这个权限
     *
     * @param authority
     * @return
     */
    @RequestMapping(value = "/auth/havePerms", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object havePerms(@RequestParam String[] authority) {
        UserInfo user = SecurityHelper.getCurrentUser();
        if (null != user) {
            RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
            Map<String, Object> map = new HashMap<>();
            // Each requested authority maps to its boolean result, and repeated names in the array
            // collapse into one key.
            for (String auth : authority) {
                map.put(auth, user.hasAuthority(auth));
            }
            rspMapInfoBO.setData(map);
            return rspMapInfoBO;
        }
        throw new ZTBusinessException("未获取到当前用户对应菜单");
    }


    /**
     * 获取所有的权限点
     *
     * @return
     */
    @RequestMapping(value = "/auth/getUserPerms", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserPerms() {
        UserInfo user = SecurityHelper.getCurrentUser();
        if (null != user) {
            Set<String> permission = new HashSet<>();
            // Only the key of each permission entry is returned, and the set removes duplicates.
            user.getPermission().forEach(perm -> {
                permission.add(perm.getKey());
            });
            return permission;
        }
        throw new ZTBusinessException("未获取到当前用户对应菜单");
    }


    /**
     * 获取当前登录用户的信息
     *
     * @return
     */
    @RequestMapping(value = "/auth/getUserInfo", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getUserInfo() {
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        LOGGER.debug(JSON.toJSONString(userInfo));
        if (null != userInfo) {
            UserInfo result = new UserInfo();
            // The copy lets the phone be masked in the response while the session's UserInfo keeps
            // the full number.
            BeanUtils.copyProperties(userInfo, result);
            // Only 11-character numbers are masked: 13812345678 keeps "138" (indexes 0-2) and
            // "678" (indexes 8-10) and becomes 138*****678.
            if (StringUtils.isNotBlank(result.getCellphone()) && result.getCellphone().length() == 11) {
                String start = result.getCellphone().substring(0, 3);
                String end = result.getCellphone().substring(8, 11);
                String temp = "*****";
                result.setCellphone(start + temp + end);
            }
            return result;
        }
        throw new ZTBusinessException("未获取到当前用户登录信息");
    }

    /**
     * 获取当前登录用户的完整信息
     *
     * @return
     */
    @RequestMapping(value = "/auth/getFullUserInfo", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object getFullUserInfo() {
        UserInfo userInfo = SecurityHelper.getCurrentUser();
        if (null != userInfo) {
            // Unlike getUserInfo, this endpoint returns the session object itself, with the
            // cellphone unmasked.
            return userInfo;
        }
        throw new ZTBusinessException("未获取到当前用户登录信息");
    }


    /**
     * 登录并获取JWT令牌
     *
     * @param reqBO
     * @return
     */
    @RequestMapping(value = "/auth/users/signup/login", method = RequestMethod.POST)
    @BusiResponseBody
    public Object getToken(HttpServletRequest request, @RequestBody LoginReqBO reqBO) {
        UserInfo rspBO = new UserInfo();
        Map<String, Object> payload = new HashMap<String, Object>();
        Date date = new Date();
        UserInfo userInfo = new UserInfo();
        // Password login needs both name and password non-blank; any other request goes to the
        // user-id plus verification-code path.
        if (StringUtils.isNoneBlank(reqBO.getLoginName()) && StringUtils.isNoneBlank(reqBO.getPassWord())) {
            // A null entry means no recent failures for this name, and the count then starts at 0.
            Integer num = (Integer) cacheService.get("cas" +reqBO.getLoginName() );
            // The block applies only when the stored count equals loginNum; with loginNum 3,
            // counts 0 to 2 may still try.
            if (num != null && num.equals(loginNum)) {
                throw new ZTBusinessException("您已连续输入错误" + loginNum + "次，禁止当前用户登录");
            } else if(num == null) {
                num=0;
            }

            SelectUserByLoginNameReqBO selectUserByLoginNameReqBO = new SelectUserByLoginNameReqBO();
            selectUserByLoginNameReqBO.setUsername(reqBO.getLoginName());
            selectUserByLoginNameReqBO.setPassword(reqBO.getPassWord());
            selectUserByLoginNameReqBO.setType(null);
            // A null response counts as a wrong name or password.
            SelectUserByLoginNameRspBO rspUser = selectUserByLoginNameService.selectUserByLoginNameService(selectUserByLoginNameReqBO);

            if (rspUser == null) {
                // With loginNum 3, the first failure stores 1 and reports 2 chances left. The
                // third failure stores 3, which leaves 0 and shows the block message, and later
                // attempts stop at the check above until the entry expires.
                num+=1;
                cacheService.set("cas" + reqBO.getLoginName() , num,loginLockTime);
                Integer residualTimes = loginNum-num;
                final String errorMessage;
                if(residualTimes>0) {
                    errorMessage = "用户或密码错误,您还有" + residualTimes + "次机会！";
                } else {
                    errorMessage = "您已连续输入错误" + loginNum + "次，禁止当前用户登录";
                }
                throw new ZTBusinessException(errorMessage);
            }
            payload.put("userId", rspUser.getUserId());
            // Both objects are new and empty here, so the only field that ends up set on userInfo
            // is the username.
            BeanUtils.copyProperties(rspBO, userInfo);
            userInfo.setUsername(rspUser.getLoginName());
            // Status 1 rejects the user after the password matched, so the failure counter neither
            // grows nor is cleared.
            if (rspUser.getStatus() == 1) {
                throw new ZTBusinessException("用户状态无效，无法登陆！");
            }
            rspUser.getUserId();
            // Tenant and organisation are checked only when the user has one; any status other
            // than 0 blocks login, and a null lookup result lets login go on.
            if (rspUser.getTenantId() != null) {
                TenantIdBO tenantIdBO = new TenantIdBO();
                tenantIdBO.setTenantId(rspUser.getTenantId());

                TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                if (tenantRspBO != null && tenantRspBO.getStatus() != 0) {
                    throw new ZTBusinessException("用户所属租户无效，无法登陆！");
                }
            }
            if (rspUser.getOrgId() != null) {
                OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                organisationIdReqBO.setOrganisationId(rspUser.getOrgId());
                RspOrganisationBO organisationBO = selectOrganisationByOrgIdService.selectOrganisationByOrgId(organisationIdReqBO);
                if (organisationBO != null && organisationBO.getStatus() != 0) {
                    throw new ZTBusinessException("用户所属机构无效，无法登陆！");
                }
            }
            /************记录登录日志***************/
            try {
                SaveLoginLogReqBO loginLogReqBO = new SaveLoginLogReqBO();
                loginLogReqBO.setLoginName(rspUser.getLoginName());
                String agent = request.getHeader("user-agent");
                UserAgent userAgent = UserAgentUtil.getUserAgent(agent);
                loginLogReqBO.setMacOs(userAgent.getPlatformType());
                loginLogReqBO.setBrowser(userAgent.getBrowserType());
                String ip = IPUtils.getIp(request);
                loginLogReqBO.setHost(ip);
                loginLogReqBO.setTenantId(rspUser.getTenantId());
                loginLogReqBO.setMacInfo("登录成功");
                saveLoginLogBusiService.saveLoginLog(loginLogReqBO);

            } catch (Exception e) {
                LOGGER.error("记录登录日志错误信息", e);
            }
            /************end登录日志***************/
            cacheService.delete("cas" + reqBO.getLoginName());
        } else {
            // A null or 0 user id is rejected before the cache is read.
            if (reqBO.getUserId() == null || reqBO.getUserId() == 0) {
                throw new ZTBusinessException("授权失败，缺少必要的参数");
            }
            String vfCode = (String) cacheService.get("loginVfCode" + reqBO.getUserId());
            // The code must equal the cached one, and a missing entry (expired or already deleted)
            // fails.
            if (vfCode == null || !vfCode.equals(reqBO.getVfCode())) {
                throw new ZTBusinessException("验证过期，用户ID授权失败");
            }
            payload.put("userId", reqBO.getUserId());
            // Deleting the code after a match makes it usable only once.
            cacheService.delete("loginVfCode" + reqBO.getUserId());
        }
        // The issue time in epoch milliseconds is the only payload field besides userId.
        payload.put("iat", date.getTime());
        String token = Jwt.createToken(payload);
        // A blank result from Jwt.createToken counts as a failed authorization.
        if (org.apache.commons.lang3.StringUtils.isBlank(token)) {
            throw new ZTBusinessException("授权失败");
        }

        LoginExpTimeReqBO abilityReq = new LoginExpTimeReqBO();
        abilityReq.setToken(token);
        // The token is registered through updateLoginExpTime before it is returned; logout later
        // sends the same token string to LoginService.logOut.
        loginService.updateLoginExpTime(abilityReq);

        RspMapInfoBO rspMapInfoBO = new RspMapInfoBO();
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("token", token);
        rspMapInfoBO.setData(resMap);
        return rspMapInfoBO;
    }

    /**
     * 登出
     *
     * @param request
     * @param reqBO
     * @return
     */
    @RequestMapping(value = "/auth/users/signup/logout", method = {RequestMethod.GET, RequestMethod.POST})
    @BusiResponseBody
    public Object logout(HttpServletRequest request, @RequestBody(required = false) LoginExpTimeReqBO reqBO) {
        // A missing header gives null from getHeader, and that null token is what goes to logOut.
        String token = request.getHeader("auth-token");
        LoginExpTimeReqBO Req=new LoginExpTimeReqBO();
        Req.setToken(token);
        return loginService.logOut(Req);
    }

}

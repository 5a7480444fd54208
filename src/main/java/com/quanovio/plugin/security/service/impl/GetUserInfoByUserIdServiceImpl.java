/*
 * Builds the AuthUserDetails for a request: the user record, tenant and organisation, the user's
 * menus and permissions, and a check of whether the user may call the uri. A UserInfo cached as
 * JSON under the token is reused. Otherwise loadUserInfo reads the user, then loadUserMenus and
 * loadUserAuthoritys fill menus and permissions on two threads, and the result is cached under the
 * token for expTime. Both paths then read the menu codes that guard the uri from
 * "DIC_MENU_CODE_REDIS_" + uri and answer "AE403" when the user holds none of them; failures leave
 * as a RuntimeException.
 */
package com.quanovio.plugin.security.service.impl;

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
import com.quanovio.authority.organisation.bo.OrganisationIdReqBO;
import com.quanovio.authority.organisation.bo.RspOrganisationBO;
import com.quanovio.authority.organisation.service.SelectOrganisationByOrgIdService;
import com.quanovio.authority.resourceTenant.bo.ResourceTenantReqBO;
import com.quanovio.authority.resourceTenant.bo.ResourceTenantRspBO;
import com.quanovio.authority.resourceTenant.service.AuthResTenantQryDetailService;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysReqBO;
import com.quanovio.authority.role.bo.SelectRoleAuthoritysRspBO;
import com.quanovio.authority.role.service.SelectRoleAuthoritysService;
import com.quanovio.authority.tenant.bo.TenantIdBO;
import com.quanovio.authority.tenant.bo.TenantRspBO;
import com.quanovio.authority.tenant.service.SelectTenantByIdService;
import com.quanovio.authority.user.bo.SelectUserInfoReqBO;
import com.quanovio.authority.user.bo.SelectUserInfoRspBO;
import com.quanovio.authority.user.service.SelectUserInfoService;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.common.util.ListUtils;
import com.quanovio.plugin.security.entity.AuthUserDetails;
import com.quanovio.plugin.security.entity.AuthorityInfo;
import com.quanovio.plugin.security.entity.MenuInfo;
import com.quanovio.plugin.security.entity.UserInfo;
import com.quanovio.plugin.security.service.GetUserInfoByUserIdService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 通过用户ID，获取用户UserDetails详情
 */
@Service
public class GetUserInfoByUserIdServiceImpl implements GetUserInfoByUserIdService {

    private final Logger logger = LoggerFactory.getLogger(GetUserInfoByUserIdServiceImpl.class);

    @Autowired
    private SelectUserInfoService selectUserInfoService;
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
    private SelectAuthoritysMenuService selectAuthoritysMenuService;
    @Autowired
    private SelectAccessMenuService selectAccessMenuService;
    @Autowired
    private AuthResTenantQryDetailService authResTenantQryDetailService;

    /**
     * Holds both the per-token UserInfo JSON and the uri-to-menu-codes lists that
     * getUserInfoByUserId reads.
     */
    @Autowired
    private CacheClient cacheTemplate;

    /**
     * Expiry passed to cacheTemplate.set when a freshly built UserInfo is cached under the token;
     * 7200 when login.expTime is not set.
     */
    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * 请注意！！修改此处需要关注依赖此项目的调用方，查看是否需要更新配置获取其他信息
     * @param userId
     * @param token
     * @param appCode
     * @param uri
     * @return
     */
    @Override
    public AuthUserDetails getUserInfoByUserId(Long userId, String token, String appCode, String uri) {
        // Every failure below, including the first error collected from the worker threads, ends
        // in the catch at the bottom and leaves as a RuntimeException.
        try {

            // The answer starts as success; only the menu-code checks below change it to "AE403".
            AuthUserDetails authUserDetails = new AuthUserDetails();
            authUserDetails.setCode("0");
            authUserDetails.setMessage("成功");

            // An entry under the token means an earlier call already loaded this user. Parsing
            // null text gives a null uInfo, and uInfo is only used inside the userJson != null
            // branch.
            String userJson = (String) cacheTemplate.get(token);
            UserInfo uInfo = JSONObject.parseObject(userJson, UserInfo.class);

            if (userJson != null) {
                authUserDetails.setUserDetails(uInfo);

                if (logger.isDebugEnabled()) {
                    logger.debug("请求uri==>{}", uri);
                }

                // The cached value lists the menu codes that protect this uri. No entry, or an
                // empty list, lets every user with a cached entry through with code "0".
                Object obj = cacheTemplate.get("DIC_MENU_CODE_REDIS_" + uri);
                if (obj != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("{} 查询有值", uri);
                    }
                    List<String> mcs = (List<String>) obj;
                    if (!CollectionUtils.isEmpty(mcs)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("mcs 非空");
                        }
                        // Access is granted on the first guard code the user holds. Example: guard
                        // codes [A, B] and user codes [C, B] match on B and return code "0"; user
                        // codes [C] fall through to "AE403".
                        for (String menuCode : mcs) {
                            for (String menuCodeStr : uInfo.getMenuCodeList()) {
                                if (menuCode.equals(menuCodeStr)) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("menuCode==>{}", menuCode);
                                    }
                                    return authUserDetails;
                                }
                            }
                        }
                        // Reached only when the guard list is non-empty and none of its codes is
                        // in the user's menuCodeList.
                        authUserDetails.setMessage("无权限操作[" + uri + "]");
                        authUserDetails.setCode("AE403");
                        if (logger.isDebugEnabled()) {
                            logger.debug("authUserDetails==>{}", JSON.toJSONString(authUserDetails));
                        }
                        return authUserDetails;
                    }
                }
                return authUserDetails;
            }

            // No cached entry, so the user is built from the services; a null result means the
            // user service found nobody.
            UserInfo userInfo = loadUserInfo(userId);
            if (userInfo != null) {

                long startTime = System.currentTimeMillis();
                // A new cached thread pool per call runs the menu and permission loads in
                // parallel. Both tasks read the userId and orgPath set by loadUserInfo and write
                // separate fields of the same userInfo.
                ExecutorService exec = Executors.newCachedThreadPool();
                // Counted down in finally, so await returns once both tasks have ended, whether
                // they succeeded or failed.
                CountDownLatch countDownLatch = new CountDownLatch(2);
                // Synchronized because both worker threads may add to it at the same time.
                List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
                exec.execute(() -> {
                    try {
                        loadUserMenus(userInfo, appCode);
                    } catch (Exception ex) {
                        errors.add(ex);
                    }finally {
                        countDownLatch.countDown();
                    }
                });
                exec.execute(() -> {
                    try {
                        loadUserAuthoritys(userInfo, appCode);
                    } catch (Exception ex) {
                        errors.add(ex);
                    } finally {
                        countDownLatch.countDown();
                    }
                });
                // Waits for both loads before the pool is shut down and before userInfo is cached,
                // so the cached JSON already holds the menus and permissions.
                countDownLatch.await();
                exec.shutdown();
                // Only the first collected exception is rethrown; the outer catch wraps it, and
                // nothing is cached for the token in that case.
                if (!errors.isEmpty()) {
                    throw errors.get(0);
                }
                long endTime = System.currentTimeMillis();
                System.out.println("获取权限运行时间： "+(endTime-startTime)+"ms");
                // Cached without default values. Later calls with the same token take the cached
                // path above until the entry expires.
                if (null != userInfo) {
                    //写入缓存
                    cacheTemplate.set(token,
                        JSONObject.toJSONString(userInfo,SerializerFeature.NotWriteDefaultValue),
                        expTime);
                }
                authUserDetails.setUserDetails(userInfo);

                if (logger.isDebugEnabled()) {
                    logger.debug("请求uri==>{}", uri);
                }

                // The same uri guard check as on the cached path, applied to the freshly loaded
                // user.
                Object obj = cacheTemplate.get("DIC_MENU_CODE_REDIS_" + uri);
                if (obj != null) {
                    List<String> mcs = (List<String>) obj;
                    if (!CollectionUtils.isEmpty(mcs)) {
                        for (String menuCode : mcs) {
                            for (String menuCodeStr : userInfo.getMenuCodeList()) {
                                if (menuCode.equals(menuCodeStr)) {
                                    return authUserDetails;
                                }
                            }
                        }
                        authUserDetails.setMessage("无权限操作[" + uri + "]");
                        authUserDetails.setCode("AE403");
                        return authUserDetails;
                    }
                }
                return authUserDetails;
            } else {
                // The user service returned nothing. The answer is still code "0", carrying a
                // UserInfo that holds only the requested userId, and nothing is cached.
                UserInfo finalUserInfo = new UserInfo();
                finalUserInfo.setUserId(userId);
                authUserDetails.setUserDetails(finalUserInfo);
                return authUserDetails;
            }
        } catch (Exception e) {
            logger.error("获取用户权限错误", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the user record, then adds the tenant when tenantId is set and the organisation when
     * orgId is set; returns null only when the user service returns null.
     */
    private UserInfo loadUserInfo(Long userId) {
        UserInfo userInfo = new UserInfo();
        SelectUserInfoReqBO userInfoReqBO = new SelectUserInfoReqBO();
        userInfoReqBO.setUserId(userId);
        SelectUserInfoRspBO rspUser = selectUserInfoService.selectUserInfo(userInfoReqBO);
        if (rspUser != null) {
            userInfo.setUserId(rspUser.getUserId());
            userInfo.setName(rspUser.getName());
            userInfo.setUsername(rspUser.getLoginName());
            userInfo.setOrgId(rspUser.getOrgId());
            userInfo.setCellphone(rspUser.getCellPhone());
            userInfo.setUserType(rspUser.getType());
            userInfo.setSource(rspUser.getSource());
            userInfo.setDetailSource(rspUser.getDetailSource());
            userInfo.setEmployeeNo(rspUser.getEmployeeNo());
            userInfo.setPosition(rspUser.getPosition());
            userInfo.setGrade(rspUser.getGrade());
            userInfo.setOnWorkFlag(rspUser.getOnWorkFlag());
            userInfo.setGroupAccount(rspUser.getGroupAccount());
            userInfo.setEmail(rspUser.getEmail());
            if (rspUser.getTenantId() != null) {
                TenantIdBO tenantIdBO = new TenantIdBO();
                tenantIdBO.setTenantId(rspUser.getTenantId());
                TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                userInfo.setTenantId(tenantRspBO.getTenantId());
                userInfo.setTenantName(tenantRspBO.getTenantName());
            }

            // The orgPath set from the organisation is what loadUserMenus and loadUserAuthoritys
            // send as the org tree path, so this must finish before they start.
            if (userInfo.getOrgId() != null) {
                OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                organisationIdReqBO.setOrganisationId(userInfo.getOrgId());
                RspOrganisationBO organisationBO = selectOrganisationByOrgIdService
                    .selectOrganisationByOrgId(organisationIdReqBO);
                if (organisationBO != null) {
                    userInfo.setOrgPath(organisationBO.getOrgTreePath());
                    userInfo.setOrgName(organisationBO.getTitle());
                    userInfo.setUserSource(organisationBO.getField4());

                    // field1 为数字时作为租户ID
                    if (!StringUtils.isEmpty(organisationBO.getField1())
                        && isNumeric(organisationBO.getField1())) {

                        logger.debug("查询用户租户");
                        // 查询租户详情
                        ResourceTenantReqBO tenantBO = new ResourceTenantReqBO();
                        // Long.parseLong throws for a digit string beyond Long.MAX_VALUE, for
                        // example 20 digits, and that makes the whole lookup fail through the
                        // outer catch.
                        tenantBO.setResTenantId(Long.parseLong(organisationBO.getField1()));
                        logger.debug("查询用户租户入参" + JSON.toJSONString(tenantBO));
                        ResourceTenantRspBO resourceTenantRspBO = authResTenantQryDetailService
                            .qryResTenantDetail(tenantBO);
                        logger.debug("查询用户租户查询结果" + JSON.toJSONString(resourceTenantRspBO));
                        userInfo.setResTenantNameIn(resourceTenantRspBO.getResTenantName());
                        userInfo.setResTenantIdIn(resourceTenantRspBO.getResTenantId());
                        // The resource tenant id is kept twice: as the id from the tenant response
                        // and as the raw field1 text.
                        userInfo.setTenementId(organisationBO.getField1());
                        logger.debug("查询用户租户查询userInfo结果" + JSON.toJSONString(userInfo));
                    }
                }
            }
        }
        return rspUser != null ? userInfo : null;
    }

    /**
     * Loads the menus the user can open for appCode. Menus, menuCodeList and the unstructured list
     * are set only when the service returns at least one menu; otherwise none of them is set here.
     */
    private void loadUserMenus(UserInfo userInfo, String appCode) throws Exception {
        SelectAccessMenuReqBO menuReqBO = new SelectAccessMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());
        menuReqBO.setApplicationCode(appCode);
        SelectAccessMenuRspBO menuRspBO = selectAccessMenuService
            .selectAccessMenuService(menuReqBO);
        List<String> menuCodeList = new ArrayList<>();
        List<AccessMenu> menuList = menuRspBO.getAccessMenuList();
        if (menuList != null && menuList.size() > 0) {
            for (AccessMenu menu : menuList) {
                // A non-blank menuDomain overrides domain before the copy into MenuInfo, so the
                // copied entries carry it.
                if (StringUtils.isNotBlank(menu.getMenuDomain())) {
                    menu.setDomain(menu.getMenuDomain());
                }
                // Codes are collected from every menu, whatever its app. They are the list that
                // getUserInfoByUserId matches against the uri guard codes.
                menuCodeList.add(menu.getMenuCode());
            }
            //拼接非结构化菜单
            List<MenuInfo> unMenuInfos = ListUtils.copyListProperties(menuList, MenuInfo.class);
            // With an app code, each of the user's applications whose code equals appCode and has
            // a URL adds that URL as a menu entry. With a blank appCode this step is skipped.
            if (StringUtils.isNoneBlank(appCode)) {
                SelectApplicationByUserReqBO applicationByUserReqBO = new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setOrgPath(userInfo.getOrgPath());
                applicationByUserReqBO.setUserId(userInfo.getUserId());
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS = applicationByUserRspBO.getApplicationBOS();
                applicationBOS.forEach(application -> {
                    if (StringUtils.isNoneEmpty(application.getApplicationCode()) && application.getApplicationCode().equals(appCode) && StringUtils.isNoneBlank(application.getUrl())) {
                        MenuInfo applicationMenu = new MenuInfo();
                        applicationMenu.setUrl(application.getUrl());
                        unMenuInfos.add(applicationMenu);
                    }
                });
            }

            //包含外部站点访问接口与外部站点主页
            MenuInfo indexMenu = new MenuInfo();
            // The index page and every /rest/ path are added for each user who has at least one
            // menu.
            indexMenu.setUrl("/index.html");
            unMenuInfos.add(indexMenu);
            MenuInfo restMenu = new MenuInfo();
            restMenu.setUrl("/rest/**");
            unMenuInfos.add(restMenu);
            userInfo.setUnstructuredMunes(unMenuInfos);

            Map<String, List<MenuInfo>> menuMap = new HashMap();
            // Menus are split by their app code, and each group becomes a separate forest in the
            // map under that code.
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

    /**
     * 使用递归方法建树
     *
     * @param treeNodes
     * @return
     */
    private List<MenuInfo> buildByRecursive(List<MenuInfo> treeNodes) {
        // Sorting first by MenuInfo's own ordering puts children in sorted order, because
        // findChildren scans this list from the start.
        Collections.sort(treeNodes);
        List<MenuInfo> trees = new ArrayList<>();
        for (MenuInfo treeNode : treeNodes) {
            // Only nodes without a parentId start a tree, so a node whose parent is not in this
            // group ends up in no tree. Example: menus 1 (no parent), 2 (parent 1), 3 (parent 2)
            // and 4 (parent 9) give the single tree 1 → 2 → 3.
            if (null == treeNode.getParentId()) {
                trees.add(findChildren(treeNode, treeNodes));
            }
        }
        Collections.sort(trees);
        return trees;
    }

    /**
     * 递归查找子节点
     *
     * @param root
     * @param allMenus
     * @return
     */
    private MenuInfo findChildren(MenuInfo root, List<MenuInfo> allMenus) {
        // Attaches children to the given objects in place. subMenus is created on the first child
        // only, so leaf nodes keep a null list.
        for (MenuInfo child : allMenus) {
            if (root.getMenuId().equals(child.getParentId())) {
                if (root.getSubMenus() == null) {
                    root.setSubMenus(new ArrayList<MenuInfo>());
                }
                root.getSubMenus().add(findChildren(child, allMenus));
            }
        }
        return root;
    }

    /**
     * Merges the authorities from the user's menus in appCode with those from the user's roles,
     * which are queried without an app code. The HashSet drops entries that are equal under
     * AuthorityInfo's equals, and permission is set even when both lists are empty.
     */
    private void loadUserAuthoritys(UserInfo userInfo, String appCode) {
        Set<AuthorityInfo> authorities = new HashSet<AuthorityInfo>();

        SelectAuthoritysMenuReqBO menuReqBO = new SelectAuthoritysMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setApplicationCode(appCode);
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());

        SelectAuthoritysMenuRspBO authoritysMenuRspBO = selectAuthoritysMenuService
            .selectAuthoritysMenuService(menuReqBO);
        List<AuthorityMenu> authorityMenuList = authoritysMenuRspBO.getAuthorityMenuList();
        if (authorityMenuList != null && authorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils
                .copyListProperties(authorityMenuList, AuthorityInfo.class);
            authorities.addAll(authorityInfos);
        }

        SelectRoleAuthoritysReqBO roleAuthoritysReqBO = new SelectRoleAuthoritysReqBO();
        roleAuthoritysReqBO.setUserId(userInfo.getUserId());
        roleAuthoritysReqBO.setOrgTreePath(userInfo.getOrgPath());
        SelectRoleAuthoritysRspBO roleAuthoritysRspBO = selectRoleAuthoritysService
            .selectRoleAuthoritysService(roleAuthoritysReqBO);
        List<AuthorityMenu> roleAuthoritysRspBOAuthorityMenuList = roleAuthoritysRspBO
            .getAuthorityMenuList();
        if (roleAuthoritysRspBOAuthorityMenuList != null
            && roleAuthoritysRspBOAuthorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils
                .copyListProperties(roleAuthoritysRspBOAuthorityMenuList, AuthorityInfo.class);
            authorities.addAll(authorityInfos);
        }
        userInfo.setPermission(authorities);
    }

    /**
     * Groups menus by app code and keeps their order within each group; a null app code is an
     * ordinary HashMap key. Any failure is rethrown with a message about grouping by subsystem
     * code.
     */
    private Map<String, List<AccessMenu>> groupMenusByAppCode(
        List<AccessMenu> menuList) throws Exception {
        Map<String, List<AccessMenu>> resultMap = new HashMap<>();
        try {
            for (AccessMenu accessMenu : menuList) {
                if (resultMap.containsKey(accessMenu.getAppCode())) {
                    resultMap.get(accessMenu.getAppCode()).add(accessMenu);
                } else {
                    List<AccessMenu> tmpList = new ArrayList<>();
                    tmpList.add(accessMenu);
                    resultMap.put(accessMenu.getAppCode(), tmpList);
                }
            }
        } catch (Exception e) {
            throw new Exception("按照子系统编码对菜单数据进行分组时出现异常", e);
        }
        return resultMap;
    }

    /**
     * Checks from the last character back that each one is a digit. An empty string yields true,
     * which the caller rules out by testing isEmpty first. Example: "1024" gives true and "12a"
     * gives false.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

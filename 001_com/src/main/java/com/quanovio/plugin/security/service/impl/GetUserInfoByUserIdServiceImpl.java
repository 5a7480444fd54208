/*
 * Builds the Spring Security `UserDetails` for a user by reading it from a cache keyed by the
 * login token, or else by assembling it from several remote authority services and then caching
 * it. `getUserInfoByUserId` is the only entry point. On a cache miss it calls `loadUserInfo` for
 * the profile, tenant and organisation. It then runs `loadUserMenus` and `loadUserAuthoritys` in
 * parallel on the same `UserInfo`; each sets its own fields. The menu loader groups menus by
 * application code and turns each group into a tree with `buildByRecursive` and `findChildren`.
 */
package com.quanovio.plugin.security.service.impl;

import com.alibaba.dubbo.config.annotation.Reference;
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
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Service
public class GetUserInfoByUserIdServiceImpl implements GetUserInfoByUserIdService {

    private final Logger logger = LoggerFactory.getLogger(GetUserInfoByUserIdServiceImpl.class);

    /**
     * Each remote service below is a Dubbo reference pinned to version 1.0.0 in one service group,
     * with parameter validation turned on.
     */
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectUserInfoService selectUserInfoService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectTenantByIdService selectTenantByIdService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectOrganisationByOrgIdService selectOrganisationByOrgIdService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectRoleAuthoritysService selectRoleAuthoritysService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectApplicationByUserBusiService selectApplicationByUserBusiService;

    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectByApplicationCodeBusiService selectByApplicationCodeBusiService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectAuthoritysMenuService selectAuthoritysMenuService;
    @Reference(version = "1.0.0", group = "AUTH_GROUP_DEV", validation = "true")
    private SelectAccessMenuService selectAccessMenuService;

    /**
     * Holds the assembled `UserInfo` as JSON, keyed by the login token rather than the user id.
     */
    @Autowired
    private CacheClient cacheTemplate;

    /**
     * Defaults to 7200 when `login.expTime` is not configured, and is passed as the expiry of each
     * cache entry written here.
     */
    @Value("${login.expTime:7200}")
    private int expTime;

    /**
     * Returns the cached `UserInfo` on a hit, a freshly loaded one on a miss, or a bare object
     * holding only `userId` when the user service finds nothing; any failure is logged and
     * rethrown unchecked.
     */
    @Override
    public UserDetails getUserInfoByUserId(Long userId, String token, String appCode) {

        try {
            // The token is the whole cache key, so a cached entry is shared by every call that
            // presents the same token.
            String json = (String) cacheTemplate.get(token);
            UserInfo uInfo = JSONObject.parseObject(json, UserInfo.class);

            // 是否经过 登陆事件 在 jwt 过期前可以使用缓存里的数据
            if (json != null) {
                // A hit is returned as stored, without checking it against `userId` or `appCode`.
                return uInfo;
            }

            // 缓存里没有数据，就从 db load 出数据
            UserInfo userInfo = loadUserInfo(userId);

            if (userInfo != null) {
                /*多线程加载用户菜单权限*/
                long startTime = System.currentTimeMillis(); // 获取开始时间
                // A new pool is created per miss and shut down after both tasks have counted down.
                ExecutorService exec = Executors.newCachedThreadPool();
                // The count of 2 matches the two tasks below. Each task counts down in `finally`,
                // so `await` returns even when a task throws.
                CountDownLatch countDownLatch = new CountDownLatch(2);
                // Synchronized because both tasks may record a failure at the same time.
                List<Exception> errors = Collections.synchronizedList(new ArrayList<>());
                // An exception here is recorded and rethrown once both tasks finish, so nothing is
                // cached.
                exec.execute(() -> {
                    try {
                        // Sets `unstructuredMunes` and `menus` on the shared `userInfo`.
                        loadUserMenus(userInfo, appCode);
                    } catch (Exception e1) {
                        errors.add(e1);
                    } finally {
                        countDownLatch.countDown();
                    }
                });
                exec.execute(() -> {
                    try {
                        // Sets only `permission`, so the two tasks never write the same field.
                        loadUserAuthoritys(userInfo, appCode);
                    } catch (Exception e2) {
                        errors.add(e2);
                    } finally {
                        countDownLatch.countDown();
                    }
                });
                // Blocks until both tasks finish; an interruption here falls to the outer catch
                // and is wrapped.
                countDownLatch.await();
                exec.shutdown();
                if (!errors.isEmpty()) {
                    // Only the first recorded failure is thrown; the outer catch logs it and wraps
                    // it.
                    throw errors.get(0);
                }

                long endTime = System.currentTimeMillis(); // 获取结束时间
                System.out.println("获取权限运行时间： " + (endTime - startTime) + "ms");
                if (null != userInfo) {
                    // `NotWriteDefaultValue` leaves default-valued fields out of the JSON, so they
                    // come back as defaults when a hit is parsed.
                    cacheTemplate.set(token, JSONObject.toJSONString(userInfo, SerializerFeature.NotWriteDefaultValue), expTime);
                }
                return userInfo;
            }
            //未取到用户信息时只返回带用户ID的对象
            UserInfo finalUserInfo = new UserInfo();
            // This fallback is not cached, so the next call for the same token queries the
            // services again.
            finalUserInfo.setUserId(userId);
            return finalUserInfo;

        } catch (Exception e) {
            logger.error("获取用户权限错误", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 调用接口到 db load userInfo 信息
     */
    private UserInfo loadUserInfo(Long userId) {
        // Returns null if the user service returns null.
        UserInfo userInfo = new UserInfo();
        SelectUserInfoReqBO userInfoReqBO = new SelectUserInfoReqBO();
        userInfoReqBO.setUserId(userId);
        // A null response means the user does not exist; the method then returns null and no
        // tenant or organisation lookup is made.
        SelectUserInfoRspBO rspUser = selectUserInfoService.selectUserInfo(userInfoReqBO);
        if (rspUser != null) {
            // The id is taken from the response, not from the request.
            userInfo.setUserId(rspUser.getUserId());
            userInfo.setName(rspUser.getName());
            userInfo.setUsername(rspUser.getLoginName());
            userInfo.setOrgId(rspUser.getOrgId());
            userInfo.setCellphone(rspUser.getCellPhone());
            // The tenant is looked up only when the user record carries a tenant id.
            if (rspUser.getTenantId() != null) {
                TenantIdBO tenantIdBO = new TenantIdBO();
                tenantIdBO.setTenantId(rspUser.getTenantId());
                TenantRspBO tenantRspBO = selectTenantByIdService.selectTenantById(tenantIdBO);
                userInfo.setTenantId(tenantRspBO.getTenantId());
                userInfo.setTenantName(tenantRspBO.getTenantName());
            }
            // Uses the org id copied from the user record just above. The organisation's tree path
            // becomes `orgPath`, which the menu and authority queries later use to scope results.
            if (userInfo.getOrgId() != null) {
                OrganisationIdReqBO organisationIdReqBO = new OrganisationIdReqBO();
                organisationIdReqBO.setOrganisationId(userInfo.getOrgId());
                RspOrganisationBO organisationBO = selectOrganisationByOrgIdService.selectOrganisationByOrgId(organisationIdReqBO);
                if (organisationBO != null) {
                    userInfo.setOrgPath(organisationBO.getOrgTreePath());
                    userInfo.setOrgName(organisationBO.getTitle());
                }
            }
        }

        return rspUser != null ? userInfo : null;
    }


    /**
     * 查询加载 用户菜单权限
     */
    private void loadUserMenus(UserInfo userInfo, String appCode) throws Exception {

        // Menus are queried for this user within the organisation path and application code.
        SelectAccessMenuReqBO menuReqBO = new SelectAccessMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());
        menuReqBO.setApplicationCode(appCode);
        SelectAccessMenuRspBO menuRspBO = selectAccessMenuService.selectAccessMenuService(menuReqBO);
        List<AccessMenu> menuList = menuRspBO.getAccessMenuList();
        // With a null or empty result, neither the flat list nor the menu trees are set on
        // `userInfo`.
        if (menuList != null && menuList.size() > 0) {

            for (AccessMenu menu : menuList) {
                // `menuDomain` is copied into `domain` before the property copy below, so each
                // `MenuInfo` receives the domain.
                if (StringUtils.isNotBlank(menu.getMenuDomain())) {
                    menu.setDomain(menu.getMenuDomain());
                }
            }
            // The flat list starts as a copy of the access menus; more URL-only entries are
            // appended to it below.
            List<MenuInfo> unMenuInfos = ListUtils.copyListProperties(menuList, MenuInfo.class);

            // With a single argument this is true only when `appCode` is not null, empty or
            // whitespace.
            if(StringUtils.isNoneBlank(appCode)) {
                SelectApplicationByUserReqBO applicationByUserReqBO = new SelectApplicationByUserReqBO();
                applicationByUserReqBO.setOrgPath(userInfo.getOrgPath());
                applicationByUserReqBO.setUserId(userInfo.getUserId());
                SelectApplicationByUserRspBO applicationByUserRspBO = selectApplicationByUserBusiService.selectApplicationByUser(applicationByUserReqBO);
                List<ApplicationBO> applicationBOS = applicationByUserRspBO.getApplicationBOS();
                applicationBOS.forEach(application -> {
                    // Only an application whose code equals `appCode` and whose URL is not blank
                    // adds its URL as an extra flat entry.
                    if (StringUtils.isNoneEmpty(application.getApplicationCode()) && application.getApplicationCode().equals(appCode) && StringUtils.isNoneBlank(application.getUrl())) {
                        MenuInfo m2 = new MenuInfo();
                        m2.setUrl(application.getUrl());
                        unMenuInfos.add(m2);
                    }
                });

            }
            // These two fixed URLs are always appended to the flat list, but never to the menu
            // trees.
            MenuInfo m = new MenuInfo();
            m.setUrl("/index.html");
            unMenuInfos.add(m);
            MenuInfo m1 = new MenuInfo();
            m1.setUrl("/rest/**");
            unMenuInfos.add(m1);

            userInfo.setUnstructuredMunes(unMenuInfos);

            Map<String, List<MenuInfo>> menuMap = new HashMap<>();
            //按照菜单所述系统进行分组
            Map<String, List<AccessMenu>> menuListMap = groupMenusByAppCode(menuList);
            // Trees are built from the original `AccessMenu` groups, so the extra URL entries
            // above do not appear in `menus`.
            menuListMap.keySet().forEach(key -> {
                List<AccessMenu> accessMenus = menuListMap.get(key);
                List<MenuInfo> menuInfos = ListUtils.copyListProperties(accessMenus, MenuInfo.class);

                if (menuInfos.size() > 0) {
                    //递归生成树菜单结构
                    List<MenuInfo> buildByRecursive = buildByRecursive(menuInfos);
                    menuMap.put(key, buildByRecursive);
                }
            });
            userInfo.setMenus(menuMap);
        }
    }


    /**
     * 构造树形结构时的递归树菜单
     */
    private List<MenuInfo> buildByRecursive(List<MenuInfo> treeNodes) {
        // Sorting in `MenuInfo`'s natural order first means `findChildren`, which walks this list
        // in order, attaches children in sorted order too.
        Collections.sort(treeNodes);
        List<MenuInfo> trees = new ArrayList<>();
        for (MenuInfo treeNode : treeNodes) {
            // Only menus with a null parent start a tree. A menu whose parent id matches no menu
            // in the group is never reached. For menus 1 (no parent), 2 (parent 1) and 3 (parent
            // 9), the result is one tree, 1 with child 2, and menu 3 is absent.
            if (treeNode.getParentId() == null) {
                trees.add(findChildren(treeNode, treeNodes));
            }
        }
        Collections.sort(trees);
        return trees;
    }

    /**
     * 构造树形结构时的递归子菜单
     */
    private MenuInfo findChildren(MenuInfo root, List<MenuInfo> allMenus) {
        for (MenuInfo it : allMenus) {
            // Parent links are matched with `equals` on the ids. Every call scans the whole list,
            // so each node costs one pass, and recursion goes as deep as the tree.
            if (root.getMenuId().equals(it.getParentId())) {
                // `subMenus` is created only when a first child is found, so leaf menus keep a
                // null list.
                if (root.getSubMenus() == null) {
                    root.setSubMenus(new ArrayList<>());
                }
                root.getSubMenus().add(findChildren(it, allMenus));
            }
        }
        return root;
    }

    /**
     * 查询加载 用户功能权限点
     */
    private void loadUserAuthoritys(UserInfo userInfo, String appCode) {

        /* 查询个人权限点信息 */
        Set<AuthorityInfo> authorities = new HashSet<>();
        // Personal authority points are scoped by user, application code and organisation path.
        SelectAuthoritysMenuReqBO menuReqBO = new SelectAuthoritysMenuReqBO();
        menuReqBO.setUserId(userInfo.getUserId());
        menuReqBO.setApplicationCode(appCode);
        menuReqBO.setOrgTreePath(userInfo.getOrgPath());
        SelectAuthoritysMenuRspBO authoritysMenuRspBO = selectAuthoritysMenuService.selectAuthoritysMenuService(menuReqBO);
        List<AuthorityMenu> authorityMenuList = authoritysMenuRspBO.getAuthorityMenuList();
        if (authorityMenuList != null && authorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils.copyListProperties(authorityMenuList, AuthorityInfo.class);
            // A `HashSet` merges personal and role points, removing duplicates as far as
            // `AuthorityInfo`'s `equals` and `hashCode` define them.
            authorities.addAll(authorityInfos);
        }
        /* 查询角色权限点信息*/
        SelectRoleAuthoritysReqBO roleAuthoritysReqBO = new SelectRoleAuthoritysReqBO();
        // The role query sets no application code, only the user and organisation path.
        roleAuthoritysReqBO.setUserId(userInfo.getUserId());
        roleAuthoritysReqBO.setOrgTreePath(userInfo.getOrgPath());
        SelectRoleAuthoritysRspBO roleAuthoritysRspBO = selectRoleAuthoritysService.selectRoleAuthoritysService(roleAuthoritysReqBO);
        List<AuthorityMenu> roleAuthoritysRspBOAuthorityMenuList = roleAuthoritysRspBO.getAuthorityMenuList();
        if (roleAuthoritysRspBOAuthorityMenuList != null && roleAuthoritysRspBOAuthorityMenuList.size() > 0) {
            List<AuthorityInfo> authorityInfos = ListUtils.copyListProperties(roleAuthoritysRspBOAuthorityMenuList, AuthorityInfo.class);
            authorities.addAll(authorityInfos);
        }

        // The permission set is replaced as a whole, and is empty when both queries return
        // nothing.
        userInfo.setPermission(authorities);
    }

    /**
     * 按照子系统编码对菜单数据进行分组
     *
     * @param menuList 菜单列表
     * @return 以子系统编码将菜单分组后的数据
     */
    private Map<String, List<AccessMenu>> groupMenusByAppCode(List<AccessMenu> menuList) throws Exception {
        // A `HashMap` accepts a null key, so menus with no app code are grouped together under
        // null.
        Map<String, List<AccessMenu>> resultMap = new HashMap<>();
        try {
            for (AccessMenu accessMenu : menuList) {
                // Each menu keeps its input order within its group, which `buildByRecursive` later
                // re-sorts.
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
            // Any failure during grouping is rethrown as a checked exception that keeps the
            // original as its cause.
            throw new Exception("按照子系统编码对菜单数据进行分组时出现异常", e);
        }
    }
}

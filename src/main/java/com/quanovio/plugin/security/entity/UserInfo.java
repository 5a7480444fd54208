/*
 * Holds the signed-in user's profile, menu trees and button permissions, and exposes them to
 * Spring Security as UserDetails. Granted authorities come from the flat menu list, while button
 * permissions are checked separately through hasAuthority. The UserDetails getters are derived or
 * fixed, so they are excluded from fastjson serialization and the stored JSON carries only the
 * fields.
 */
package com.quanovio.plugin.security.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.quanovio.plugin.security.constants.SercurityConstants;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 当前登录用户: kept in the cache as JSON under the token and put into the security context by the token filter.
 */
@Data
public class UserInfo implements UserDetails, Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private String userIdStr;
    private String name;
    private String username;
    private String password;
    private String cellphone;
    private String email;
    private Long orgId;
    private String orgName;
    private String orgPath;
    private Long tenantId;
    private String tenantName;
    private String tenementId;
    private String resTenantNameIn;
    private Long resTenantIdIn;
    private String cityCode;
    private String userType;
    private String source;
    private String detailSource;
    private String employeeNo;
    private String position;
    private String grade;
    private String onWorkFlag;
    private String groupAccount;
    private String userSource;
    private LocalDateTime effDate;
    /** 按应用编码分组的菜单树 */
    private Map<String, List<MenuInfo>> menus;
    /** 非结构化菜单 */
    private List<MenuInfo> unstructuredMunes;
    /** 按钮权限 */
    private Set<AuthorityInfo> permission = new HashSet<>();
    /** 菜单编码, checked against the URL dictionary */
    private List<String> menuCodeList = new ArrayList<>();

    /**
     * Matches on AuthorityInfo key only, so titles are ignored; a null permission set answers
     * false, and a null authority throws NullPointerException once the set has an entry.
     */
    public boolean hasAuthority(String authority) {
        return permission != null && permission.stream().anyMatch(p -> authority.equals(p.getKey()));
    }

    /** "URL_" + the url of each menu the user may open */
    @Override
    @JSONField(serialize = false)
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // A fresh list is built on every call, so changing unstructuredMunes later changes the
        // authorities of the next call; with no flat menus the user has no authorities at all.
        List<GrantedAuthority> authorities = new ArrayList<>();
        if (unstructuredMunes != null) {
            // Each menu adds the prefix constant followed by its url, so menus with the same url
            // give equal authorities.
            unstructuredMunes.forEach(m -> authorities.add(new SimpleGrantedAuthority(SercurityConstants.PREFIX + m.getUrl())));
        }
        return authorities;
    }

    /**
     * The four account flags are always true, so Spring Security never rejects this user as
     * expired, locked or disabled; any such check has to happen before the UserInfo is built.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isEnabled() {
        return true;
    }
}

package com.quanovio.plugin.security.entity;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

/**
 * 菜单: copied from the sign-in service's AccessMenu and built into a tree by parentId.
 */
@Data
public class MenuInfo implements Comparable<MenuInfo>, Serializable {

    private static final long serialVersionUID = 1L;

    private Long menuId;
    private Long parentId;
    private String appCode;
    private String menuCode;
    private String title;
    private String url;
    private String domain;
    private String menuDomain;
    private Integer sort;
    private List<MenuInfo> subMenus;

    /** by sort, then menuId; unset ones last */
    @Override
    public int compareTo(MenuInfo o) {
        return Comparator.comparing(MenuInfo::getSort, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
                .thenComparing(MenuInfo::getMenuId, Comparator.nullsLast(Comparator.<Long>naturalOrder()))
                .compare(this, o);
    }
}

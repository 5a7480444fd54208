/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * a menu the user may open.
 */
package com.quanovio.authority.menu.bo;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccessMenu implements Serializable {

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
}

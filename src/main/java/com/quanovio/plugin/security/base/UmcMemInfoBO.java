/*
 * Holds a logged-in member's profile on top of UserInfo: request number, organization path and
 * names, company and purchaser account, supplier, internal and external ids, positions and
 * permission strings. It is a plain state holder. Callers fill it through setters and read it
 * through getters, with no validation, no derived values and no required call order. The org path
 * accessors override the parent's, and the list and set fields are stored and returned by
 * reference rather than copied.
 */
package com.quanovio.plugin.security.base;

import com.quanovio.plugin.security.entity.UserInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UmcMemInfoBO extends UserInfo {
    /**
     * Fixed stream version for Java serialization; changing it makes instances written under the
     * old value unreadable.
     */
    private static final long serialVersionUID = -994799323303647764L;

    /** 请求流水号 */
    private String reqNo;
    private String userName;

    /** 用户的组织节点 */
    private String orgPath;
    /** 操作人的隶属外部组织编码 */
    private String memAffiliation;
    private Long companyId;

    private Long companyIdExt;
    private String companyName;
    private Long purchaserAccountUser;
    /** 采购账户名称 */
    private String purchaserAccountName;
    /**
     * Kept as a free-form String; nothing here limits or parses its value.
     */
    private String isprofess;

    private Long supId;
    private String supName;

    private String orgFullName;

    /**
     * The Ext and In id fields are independent values; no method here derives one from another or
     * checks them against each other.
     */
    private Long memIdExt;
    /**
     * Starts null. The setter keeps the caller's list object, so later changes to that list show
     * through the getter.
     */
    private List<Long> mgOrgIdsExt;
    private Long admOrgId;
    private Long memIdIn;
    private Long userIdIn;
    private Long orgIdIn;

    /** 当前采购账户的岗位 */
    private List<Long> stationsList;

    /**
     * Starts as an empty set, so the getter returns a non-null set until setAuthPermission
     * replaces it.
     */
    private Set<String> AuthPermission = new HashSet<String>();

    private String memAffiliationExt;
    private String alias;

    public String getReqNo() {
        return reqNo;
    }

    public void setReqNo(String reqNo) {
        this.reqNo = reqNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Overrides the parent accessor so that calls through a UserInfo reference also read this
     * class's own orgPath field, not the parent's value.
     */
    @Override
    public String getOrgPath() {
        return orgPath;
    }

    @Override
    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public String getMemAffiliation() {
        return memAffiliation;
    }

    public void setMemAffiliation(String memAffiliation) {
        this.memAffiliation = memAffiliation;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getCompanyIdExt() {
        return companyIdExt;
    }

    public void setCompanyIdExt(Long companyIdExt) {
        this.companyIdExt = companyIdExt;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getPurchaserAccountUser() {
        return purchaserAccountUser;
    }

    public void setPurchaserAccountUser(Long purchaserAccountUser) {
        this.purchaserAccountUser = purchaserAccountUser;
    }

    public String getPurchaserAccountName() {
        return purchaserAccountName;
    }

    public void setPurchaserAccountName(String purchaserAccountName) {
        this.purchaserAccountName = purchaserAccountName;
    }

    public String getIsprofess() {
        return isprofess;
    }

    public void setIsprofess(String isprofess) {
        this.isprofess = isprofess;
    }

    public Long getSupId() {
        return supId;
    }

    public void setSupId(Long supId) {
        this.supId = supId;
    }

    public String getSupName() {
        return supName;
    }

    public void setSupName(String supName) {
        this.supName = supName;
    }

    public String getOrgFullName() {
        return orgFullName;
    }

    public void setOrgFullName(String orgFullName) {
        this.orgFullName = orgFullName;
    }

    public Long getMemIdExt() {
        return memIdExt;
    }

    public void setMemIdExt(Long memIdExt) {
        this.memIdExt = memIdExt;
    }

    public List<Long> getMgOrgIdsExt() {
        return mgOrgIdsExt;
    }

    public void setMgOrgIdsExt(List<Long> mgOrgIdsExt) {
        this.mgOrgIdsExt = mgOrgIdsExt;
    }

    public Long getAdmOrgId() {
        return admOrgId;
    }

    public void setAdmOrgId(Long admOrgId) {
        this.admOrgId = admOrgId;
    }

    public Long getMemIdIn() {
        return memIdIn;
    }

    public void setMemIdIn(Long memIdIn) {
        this.memIdIn = memIdIn;
    }

    public Long getUserIdIn() {
        return userIdIn;
    }

    public void setUserIdIn(Long userIdIn) {
        this.userIdIn = userIdIn;
    }

    public Long getOrgIdIn() {
        return orgIdIn;
    }

    public void setOrgIdIn(Long orgIdIn) {
        this.orgIdIn = orgIdIn;
    }

    /**
     * Returns null until set, otherwise the same list instance that was passed to the setter.
     */
    public List<Long> getStationsList() {
        return stationsList;
    }

    public void setStationsList(List<Long> stationsList) {
        this.stationsList = stationsList;
    }

    /**
     * Returns the live set, so adding or removing entries changes this object's permissions
     * directly.
     */
    public Set<String> getAuthPermission() {
        return AuthPermission;
    }

    /**
     * Replaces the set by reference; passing null makes later getAuthPermission calls return null
     * instead of an empty set.
     */
    public void setAuthPermission(Set<String> authPermission) {
        AuthPermission = authPermission;
    }

    public String getMemAffiliationExt() {
        return memAffiliationExt;
    }

    public void setMemAffiliationExt(String memAffiliationExt) {
        this.memAffiliationExt = memAffiliationExt;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}

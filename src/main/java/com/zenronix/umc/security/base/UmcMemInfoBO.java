/*
 * Holds the logged-in member's profile as a UserInfo subtype, carrying company, supplier,
 * purchaser, organization and station data plus request inputs marked In and extension values
 * marked Ext. Each instance field is reached only through its plain getter and setter, and no
 * method derives or checks a value. Because it extends UserInfo, an instance can serve as the
 * Spring Security principal that SecurityHelper.getCurrentUser returns. Collections are stored and
 * returned by reference.
 */
package com.zenronix.umc.security.base;

import com.quanovio.plugin.security.entity.UserInfo;
import com.zenronix.umc.external.authority.bo.UmcStationWebBO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 登录用户信息
 */
public class UmcMemInfoBO extends UserInfo {

    /**
     * Java serialization compares this value when reading an object back, so changing it makes
     * previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -994799323303647764L;

    /** 请求编号 */
    private String reqNo;

    /** 用户名 */
    private String userName;

    /** 组织路径 */
    private String orgPath;

    /** 单位隶属 */
    private String memAffiliation;

    /** 单位id */
    private Long companyId;

    /** 扩展参数_单位id */
    private Long companyIdExt;

    /** 所属单位名称 */
    private String companyName;

    /** 采购上级账号角色id */
    private Long purchaserAccountUser;

    /** 采购上级账号名称 */
    private String purchaserAccountName;

    /** 物资供应商 是否代理商标识 */
    private String isprofess;

    /** 供应商id */
    private Long supId;

    /** 供应商名称 */
    private String supName;

    /** 组织全路径名称 */
    private String orgFullName;

    /** 扩展参数_会员id */
    private Long memIdExt;

    /** 扩展参数_上级组织id */
    private List<Long> mgOrgIdsExt;

    /** 管理组织id */
    private Long admOrgId;

    /** 入参_会员id */
    private Long memIdIn;

    /** 入参_用户id */
    private Long userIdIn;

    /** 入参_所属组织id */
    private Long orgIdIn;

    /** 入参_岗位id */
    private List<Long> stationsList;

    /** 扩展参数_权限集合 */
    private Set<String> AuthPermission = new HashSet<String>();
    /** 扩展参数_单位隶属 */
    private String memAffiliationExt;

    /** 扩展参数_station */
    private List<UmcStationWebBO> umcStationsListWebExt;

    /** 别名 **/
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
     * Overrides UserInfo's accessor to return the field declared here, so callers holding a
     * UserInfo reference read this class's orgPath.
     */
    @Override
    public String getOrgPath() {
        return orgPath;
    }

    /**
     * Writes only the field declared in this class.
     */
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

    /**
     * Kept apart from companyId; setting one never updates the other.
     */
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

    /**
     * Kept as a String flag; this class does not interpret its content.
     */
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

    /**
     * Returns the stored list itself, or null if it was never set; changes made through it alter
     * this object.
     */
    public List<Long> getMgOrgIdsExt() {
        return mgOrgIdsExt;
    }

    /**
     * Keeps the caller's list without copying, so later changes by the caller show up here.
     */
    public void setMgOrgIdsExt(List<Long> mgOrgIdsExt) {
        this.mgOrgIdsExt = mgOrgIdsExt;
    }

    public Long getAdmOrgId() {
        return admOrgId;
    }

    public void setAdmOrgId(Long admOrgId) {
        this.admOrgId = admOrgId;
    }

    /**
     * Input member id, independent of memIdExt; neither setter touches the other.
     */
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
     * Same by-reference behavior as mgOrgIdsExt; null until set.
     */
    public List<Long> getStationsList() {
        return stationsList;
    }

    public void setStationsList(List<Long> stationsList) {
        this.stationsList = stationsList;
    }

    /**
     * Starts as an empty HashSet, so it is non-null unless the setter was given null.
     * SecurityHelper.hasAuthority reads getPermission() instead and does not consult this set.
     */
    public Set<String> getAuthPermission() {
        return AuthPermission;
    }

    /**
     * Replaces the whole set reference, dropping the initial empty set.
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

    /**
     * Stored as given, with no trimming or null check.
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
}

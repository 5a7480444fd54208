/*
 * Holds one member's profile as a mutable object: each instance field has a plain public getter
 * and setter that read or replace it directly, with no validation, defaulting or derived values.
 * Coded fields and their display strings, such as sex and sexStr or stopStatus and stopStatusStr,
 * are stored independently, so whoever fills the object must keep each pair consistent. toString
 * masks the password and certificate number and then appends the parent class's own text.
 */
package com.zenronix.umc.security.entity;

import com.zenronix.umc.ability.bo.FaceInfoDetailAbilityBO;
import com.zenronix.umc.ability.bo.ThirdAuthInfoAbilityBO;
import com.zenronix.umc.external.authority.bo.UmcHasAndNotGrantRoleBO;
import com.zenronix.umc.external.authority.bo.UmcStationWebBO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Adds member fields on top of UserInfo; no constructor is declared, so a new instance starts with
 * every field null and is filled through the setters.
 */
public class UmcUserInfo extends UserInfo {
    /**
     * Fixed version id used by Java serialization when this type is serialized; changing it makes
     * previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1081116316882247341L;
    /**
     * 注册账号
     */
    private String regAccount;
    /**
     * 手机号码
     */
    private String regMobile;
    /**
     * 电子邮箱
     */
    private String regEmail;
    /**
     * 用户头像
     */
    private String headUrl;
    /**
     * 密码（加密存储）
     */
    private String passwd;
    /**
     * 姓
     */
    private String memName1;
    /**
     * 名
     */
    private String memName2;
    /**
     * 昵称
     */
    private String memNickName;
    /**
     * 性别(0‐不详;1‐男;2‐女)
     */
    private Integer sex;
    /**
     * 性别对应中文【0‐不详;1‐男;2‐女】
     */
    private String sexStr;
    /**
     * 证件类型【P_CERT_TYPE】
     */
    private Integer certType;
    /**
     * 证件号
     */
    private String certNo;
    /**
     * 会员级别
     */
    private Integer memLevel;
    /**
     * 状态
     */
    private Integer state;
    /**
     * 会员类型
     */
    private Integer memType;

    /**
     * 最后登录时间
     */
    private Date lastLoginTime;

    /**
     * 是否黑名单，0否，1是
     */
    private Integer isBlackList;
    /**
     * 用户主键
     */
    private Long memId;
    /**
     * 生日,格式：yyyy-MM-dd
     */
    private String birthday;
    /**
     * 等级生效时间
     */
    private Date levelEffTime;
    /**
     * 等级失效时间
     */
    private Date levelExpTime;
    /**
     * 是否Plus会员
     */
    private Integer isPlus;
    /**
     * plus开始时间
     */
    private Date plusEffTime;
    /**
     * plus到期时间
     */
    private Date plusExpTime;
    /**
     * 第三方账户列表
     */
    private List<ThirdAuthInfoAbilityBO> thirdAuthInfoAbilityBOList;
    /**
     * 人脸列表
     */
    private List<FaceInfoDetailAbilityBO> faceInfoDetailAbilityBOList;
    /**
     * 积分余额
     */
    private Long integralTotal;
    /**
     * 转换后的昵称
     */
    private String memNickNameTrans;
    /**
     * 成长值
     */
    private Long growValue;
    /**
     * 优惠总张数
     */
    private Integer totalCoupon;

    /**
     * 办公电话
     */
    private String officePhone;

    /**
     * 工号
     */
    private String workNo;

    /**
     * 人员所属：1:外部员工，2:内部员工
     */
    private String memAffiliation;

    /**
     * 父人员ID
     */
    private Long mainMemId;

    /**
     * 人员类型： 1:事业员工 2:事业管理员 3:事业供货员工 4:事业供货管理员 5:家开员工 6: 家开管理员 7: 家开供货员工 8: 家开供货管理员 9:对端员工 10: 对端供货员工 11：超管
     */
    private String memClassify;

    /**
     * 停用状态，0正常 1删除 2 停用
     */
    private String stopStatus;

    /**
     * 停用状态对应中文
     */
    private String stopStatusStr;

    /**
     * 别名
     */
    private String alias;

    /**
     * 企业用户ID
     */
    private Long companyId;

    /**
     * 企业名称
     */
    private String companyName;


    /**
     * 岗位角色列表
     */
    private List<UmcHasAndNotGrantRoleBO> umcUserRoleBOList;


    /**
     * 岗位列表
     */
    private List<UmcStationWebBO> umcStationsListWeb;

    /**
     * 用户所属机构ID
     */
    private List<Long> mgOrgIds;

    /**
     * Stored as a BigDecimal, which keeps decimal digits and scale exactly; toString does not
     * print this field.
     */
    private BigDecimal psDiscountRate;

    /**
     * Builds a one-line description for logs: passwd and certNo print as ****** when set and as
     * null when unset, while each other field is concatenated as is, with null fields printing as
     * null; e.g. passwd "abc" gives passwd='******' and an unset passwd gives passwd='null'.
     */
    @Override
    public String toString() {

        // Lists are printed through their own toString, so the element classes decide how roles,
        // stations and auth entries look; the parent's text follows after a single space, as in
        // ...mgOrgIds=[1, 2]} followed by the UserInfo output.
        return "CustomUserInfo{" +
                "regAccount='" + regAccount + '\'' +
                ", regMobile='" + regMobile + '\'' +
                ", regEmail='" + regEmail + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", passwd='" + (passwd == null ? null : "******") + '\'' +
                ", memName1='" + memName1 + '\'' +
                ", memName2='" + memName2 + '\'' +
                ", memNickName='" + memNickName + '\'' +
                ", sex=" + sex +
                ", sexStr='" + sexStr + '\'' +
                ", certType=" + certType +
                ", certNo='" + (certNo == null ? null : "******") + '\'' +
                ", memLevel=" + memLevel +
                ", state=" + state +
                ", memType=" + memType +
                ", lastLoginTime=" + lastLoginTime +
                ", isBlackList=" + isBlackList +
                ", memId=" + memId +
                ", birthday='" + birthday + '\'' +
                ", levelEffTime=" + levelEffTime +
                ", levelExpTime=" + levelExpTime +
                ", isPlus=" + isPlus +
                ", plusEffTime=" + plusEffTime +
                ", plusExpTime=" + plusExpTime +
                ", thirdAuthInfoAbilityBOList=" + thirdAuthInfoAbilityBOList +
                ", faceInfoDetailAbilityBOList=" + faceInfoDetailAbilityBOList +
                ", integralTotal=" + integralTotal +
                ", memNickNameTrans='" + memNickNameTrans + '\'' +
                ", growValue=" + growValue +
                ", totalCoupon=" + totalCoupon +
                ", officePhone='" + officePhone + '\'' +
                ", workNo='" + workNo + '\'' +
                ", memAffiliation='" + memAffiliation + '\'' +
                ", mainMemId=" + mainMemId +
                ", memClassify='" + memClassify + '\'' +
                ", stopStatus='" + stopStatus + '\'' +
                ", stopStatusStr='" + stopStatusStr + '\'' +
                ", alias='" + alias + '\'' +
                ", companyId=" + companyId +
                ", companyName='" + companyName + '\'' +
                ", umcUserRoleBOList=" + umcUserRoleBOList +
                ", umcStationsListWeb=" + umcStationsListWeb +
                ", mgOrgIds=" + mgOrgIds +
                '}' + " " + super.toString();
    }

    public String getRegAccount() {
        return regAccount;
    }

    public void setRegAccount(String regAccount) {
        this.regAccount = regAccount;
    }

    public String getRegMobile() {
        return regMobile;
    }

    public void setRegMobile(String regMobile) {
        this.regMobile = regMobile;
    }

    public String getRegEmail() {
        return regEmail;
    }

    public void setRegEmail(String regEmail) {
        this.regEmail = regEmail;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * Returns the stored string as is, unlike toString, which masks it.
     */
    public String getPasswd() {
        return passwd;
    }

    /**
     * Stores the string unchanged, so any encryption must already have been applied before
     * setPasswd is called.
     */
    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getMemName1() {
        return memName1;
    }

    public void setMemName1(String memName1) {
        this.memName1 = memName1;
    }

    public String getMemName2() {
        return memName2;
    }

    public void setMemName2(String memName2) {
        this.memName2 = memName2;
    }

    public String getMemNickName() {
        return memNickName;
    }

    public void setMemNickName(String memNickName) {
        this.memNickName = memNickName;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Setting sex does not update sexStr; set both when the code changes or the display text will
     * disagree with it.
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSexStr() {
        return sexStr;
    }

    public void setSexStr(String sexStr) {
        this.sexStr = sexStr;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    /**
     * Returns the full certificate number; only toString masks it.
     */
    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public Integer getMemLevel() {
        return memLevel;
    }

    public void setMemLevel(Integer memLevel) {
        this.memLevel = memLevel;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getMemType() {
        return memType;
    }

    public void setMemType(Integer memType) {
        this.memType = memType;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that mutates it changes this object
     * too; the same holds for the other Date getters.
     */
    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that Date show up in
     * this object.
     */
    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Boxed Integer that is null until set, so unboxing it, e.g. getIsBlackList() == 1, throws
     * NullPointerException on an unset object.
     */
    public Integer getIsBlackList() {
        return isBlackList;
    }

    public void setIsBlackList(Integer isBlackList) {
        this.isBlackList = isBlackList;
    }

    /**
     * Boxed Long: compare ids with equals, since == on Long only matches reliably for cached
     * values between -128 and 127; e.g. two separately boxed 1000L values are not ==.
     */
    public Long getMemId() {
        return memId;
    }

    public void setMemId(Long memId) {
        this.memId = memId;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Accepts any string, including null or a wrongly formatted one; nothing here checks the
     * yyyy-MM-dd format.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Date getLevelEffTime() {
        return levelEffTime;
    }

    public void setLevelEffTime(Date levelEffTime) {
        this.levelEffTime = levelEffTime;
    }

    public Date getLevelExpTime() {
        return levelExpTime;
    }

    /**
     * Nothing here checks that the expiry time falls after levelEffTime.
     */
    public void setLevelExpTime(Date levelExpTime) {
        this.levelExpTime = levelExpTime;
    }

    public Integer getIsPlus() {
        return isPlus;
    }

    /**
     * Stores the flag alone; plusEffTime and plusExpTime are not checked against it or against
     * each other.
     */
    public void setIsPlus(Integer isPlus) {
        this.isPlus = isPlus;
    }

    public Date getPlusEffTime() {
        return plusEffTime;
    }

    public void setPlusEffTime(Date plusEffTime) {
        this.plusEffTime = plusEffTime;
    }

    public Date getPlusExpTime() {
        return plusExpTime;
    }

    public void setPlusExpTime(Date plusExpTime) {
        this.plusExpTime = plusExpTime;
    }

    /**
     * Returns the stored list reference, so adding to or removing from it changes this object's
     * list; null is returned if the list was never set.
     */
    public List<ThirdAuthInfoAbilityBO> getThirdAuthInfoAbilityBOList() {
        return thirdAuthInfoAbilityBOList;
    }

    /**
     * Keeps the passed list itself rather than a copy, including null.
     */
    public void setThirdAuthInfoAbilityBOList(List<ThirdAuthInfoAbilityBO> thirdAuthInfoAbilityBOList) {
        this.thirdAuthInfoAbilityBOList = thirdAuthInfoAbilityBOList;
    }

    public List<FaceInfoDetailAbilityBO> getFaceInfoDetailAbilityBOList() {
        return faceInfoDetailAbilityBOList;
    }

    public void setFaceInfoDetailAbilityBOList(List<FaceInfoDetailAbilityBO> faceInfoDetailAbilityBOList) {
        this.faceInfoDetailAbilityBOList = faceInfoDetailAbilityBOList;
    }

    /**
     * Null until set, so unboxing it to a long throws NullPointerException on an unset object.
     */
    public Long getIntegralTotal() {
        return integralTotal;
    }

    public void setIntegralTotal(Long integralTotal) {
        this.integralTotal = integralTotal;
    }

    public String getMemNickNameTrans() {
        return memNickNameTrans;
    }

    /**
     * Independent of memNickName; changing the nickname does not refresh this value.
     */
    public void setMemNickNameTrans(String memNickNameTrans) {
        this.memNickNameTrans = memNickNameTrans;
    }

    public Long getGrowValue() {
        return growValue;
    }

    public void setGrowValue(Long growValue) {
        this.growValue = growValue;
    }

    public Integer getTotalCoupon() {
        return totalCoupon;
    }

    public void setTotalCoupon(Integer totalCoupon) {
        this.totalCoupon = totalCoupon;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getWorkNo() {
        return workNo;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public String getMemAffiliation() {
        return memAffiliation;
    }

    /**
     * Any string is stored, including values outside the 1 and 2 listed for this field.
     */
    public void setMemAffiliation(String memAffiliation) {
        this.memAffiliation = memAffiliation;
    }

    public Long getMainMemId() {
        return mainMemId;
    }

    public void setMainMemId(Long mainMemId) {
        this.mainMemId = mainMemId;
    }

    public String getMemClassify() {
        return memClassify;
    }

    /**
     * Any string is stored; nothing checks it against the 1 to 11 codes listed for this field.
     */
    public void setMemClassify(String memClassify) {
        this.memClassify = memClassify;
    }

    /**
     * Held as a String, so compare it with equals, e.g. "2".equals(getStopStatus()), rather than
     * with ==.
     */
    public String getStopStatus() {
        return stopStatus;
    }

    /**
     * Does not update stopStatusStr; set both together.
     */
    public void setStopStatus(String stopStatus) {
        this.stopStatus = stopStatus;
    }

    public String getStopStatusStr() {
        return stopStatusStr;
    }

    public void setStopStatusStr(String stopStatusStr) {
        this.stopStatusStr = stopStatusStr;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Long getCompanyId() {
        return companyId;
    }

    /**
     * companyId and companyName are set separately and nothing ties one to the other.
     */
    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<UmcHasAndNotGrantRoleBO> getUmcUserRoleBOList() {
        return umcUserRoleBOList;
    }

    public void setUmcUserRoleBOList(List<UmcHasAndNotGrantRoleBO> umcUserRoleBOList) {
        this.umcUserRoleBOList = umcUserRoleBOList;
    }

    /**
     * Returns the stored list reference, or null if the list was never set.
     */
    public List<UmcStationWebBO> getUmcStationsListWeb() {
        return umcStationsListWeb;
    }

    public void setUmcStationsListWeb(List<UmcStationWebBO> umcStationsListWeb) {
        this.umcStationsListWeb = umcStationsListWeb;
    }

    /**
     * Returns the stored list, which is null when never set, so callers iterating it need a null
     * check.
     */
    public List<Long> getMgOrgIds() {
        return mgOrgIds;
    }

    /**
     * Keeps the list as given, duplicates included; nothing here removes repeated ids.
     */
    public void setMgOrgIds(List<Long> mgOrgIds) {
        this.mgOrgIds = mgOrgIds;
    }

    /**
     * Returns the stored BigDecimal; BigDecimal is immutable, so callers cannot change this
     * object's value through it.
     */
    public BigDecimal getPsDiscountRate() {
        return psDiscountRate;
    }

    /**
     * Accepts null and any scale; compare rates with compareTo, since BigDecimal.equals also
     * compares scale, so 1.0 and 1.00 are not equal.
     */
    public void setPsDiscountRate(BigDecimal psDiscountRate) {
        this.psDiscountRate = psDiscountRate;
    }
}

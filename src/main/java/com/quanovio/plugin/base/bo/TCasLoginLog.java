/*
 * Serializable record of one login session: a staff number, the CAS ticket-granting ticket and
 * cookie value, and creation and update times. Each is stored as a plain String with no parsing or
 * format check, and the setters accept any value, null included.
 */
package com.quanovio.plugin.base.bo;

import java.io.Serializable;

/**
 * 回话信息
 *
 */
public class TCasLoginLog implements Serializable {
	/**
	 * Fixed version id; changing it makes earlier serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	// 工号
	private String staffNo;
	// TGT  此token为真正登录成功后返回的票据用于应用系统 获取ST确认身份
	private String tgt;
	// TGC(JSESSIONID) 登录成功后生成放在cookie里带回来 用于回话中浏览器自动访问cas客户端
	// 区别与tgt，tgt回传到各个应用，而tgc只是cas客户端带过来 根据此tgc获得tgt
	private String tgc;
	// 创建时间
	private String createTime;
	// 更新时间
	private String updateTime;

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getTgt() {
		return tgt;
	}

	public void setTgt(String tgt) {
		this.tgt = tgt;
	}

	public String getTgc() {
		return tgc;
	}

	public void setTgc(String tgc) {
		this.tgc = tgc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}

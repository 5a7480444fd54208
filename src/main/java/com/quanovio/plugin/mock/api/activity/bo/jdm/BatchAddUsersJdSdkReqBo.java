/*
 * Pairs a list of UserJdSdkBo entries with a bcode for linking them in one batch. Equality and
 * hashing cover both fields, and the list's part rests on UserJdSdkBo's own equals and hashCode.
 */
package com.quanovio.plugin.mock.api.activity.bo.jdm;

import java.util.List;

/**
 * 用户列表批量关联请求
 */
public class BatchAddUsersJdSdkReqBo {

    public List<UserJdSdkBo> getUsers() {
        return this.users;
    }

    public String getBcode() {
        return this.bcode;
    }

    public void setUsers(List<UserJdSdkBo> users) {
        this.users = users;
    }

    public void setBcode(String bcode) {
        this.bcode = bcode;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BatchAddUsersJdSdkReqBo)) return false;
        BatchAddUsersJdSdkReqBo other = (BatchAddUsersJdSdkReqBo) o;
        if (!other.canEqual(this)) return false;
        // List.equals compares each UserJdSdkBo in order through its own equals, so two lists
        // holding the same users in a different order do not match.
        Object this$users = getUsers(), other$users = other.getUsers();
        if (this$users == null) { if (other$users != null) return false; } else if (!this$users.equals(other$users)) return false;
        Object this$bcode = getBcode(), other$bcode = other.getBcode();
        return this$bcode == null ? other$bcode == null : this$bcode.equals(other$bcode);
    }
    protected boolean canEqual(Object other) { return other instanceof BatchAddUsersJdSdkReqBo; }
    /**
     * With both fields null the result is 6061, from 1*59+43 = 102 and then 102*59+43. A list of
     * users adds a hash built from each user's hashCode.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $users = getUsers();
        result = result * 59 + ($users == null ? 43 : $users.hashCode());
        Object $bcode = getBcode();
        return result * 59 + ($bcode == null ? 43 : $bcode.hashCode());
    }
    public String toString() { return "BatchAddUsersJdSdkReqBo(users=" + getUsers() + ", bcode=" + getBcode() + ")"; }
    //  用户列表
    private List<UserJdSdkBo> users;

    //  父活动ID
    private String bcode;
}

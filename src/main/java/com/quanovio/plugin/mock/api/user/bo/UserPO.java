package com.quanovio.plugin.mock.api.user.bo;

import java.io.Serializable;

/**
 * 模拟用户: only passed through MockUserMapper, whose statements nothing calls; no member is read
 */
public class UserPO implements Serializable {

    private static final long serialVersionUID = 1L;
}

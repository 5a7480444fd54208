/*
 * Stand-in for the platform's sign-in and user service (com.quanovio.authority), which runs outside this program:
 * token expiry and logins. Expiry and unique login are kept in the cache by this program's own
 * com.quanovio.plugin.security.service.LoginService (key token + "LoginExpTime"); the last token of a login name is
 * read from the login log.
 */
package com.quanovio.authority.login.service;

import com.quanovio.authority.login.bo.LoginExpTimeReqBO;
import com.quanovio.authority.login.bo.LoginExpTimeRspBO;
import com.quanovio.authority.login.bo.LoginLogReqBO;
import com.quanovio.authority.login.bo.LoginLogRspBO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class LoginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoginService.class);

    @Autowired
    private com.quanovio.plugin.security.service.LoginService loginExpiry;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public LoginExpTimeRspBO getLoginExpTime(LoginExpTimeReqBO reqBO) {
        LoginExpTimeRspBO rspBO = new LoginExpTimeRspBO();
        rspBO.setExpTime(loginExpiry.getLoginExpTime(reqBO.getToken()));
        return rspBO;
    }

    public void updateLoginExpTime(LoginExpTimeReqBO reqBO) {
        loginExpiry.updateLoginExpTime(reqBO.getUserId(), reqBO.getToken(), reqBO.getLoginSource());
    }

    public void uniqueLogin(LoginExpTimeReqBO reqBO) {
        loginExpiry.uniqueLogin(reqBO.getUserId(), reqBO.getToken(), reqBO.getLoginSource());
    }

    public void logIn(LoginExpTimeReqBO reqBO) {
        LOGGER.info("User {} logged in from {}", reqBO.getUserId(), reqBO.getLoginSource());
    }

    public Object logOut(LoginExpTimeReqBO reqBO) {
        loginExpiry.logOut(reqBO.getToken());
        LoginExpTimeRspBO rspBO = new LoginExpTimeRspBO();
        rspBO.setExpTime(0L);
        return rspBO;
    }

    /** the token of the last login of this name and system type; none gives an empty answer */
    public LoginLogRspBO queryLoginLog(LoginLogReqBO reqBO) {
        List<String> tokens = jdbcTemplate.queryForList("select auth_token from auth_stub_login_log where login_name = ?"
                + " and login_system_type = ? order by id desc limit 1", String.class, reqBO.getLoginName(), reqBO.getLoginSystemType());
        LoginLogRspBO rspBO = new LoginLogRspBO();
        rspBO.setAuthToken(tokens.isEmpty() ? null : tokens.get(0));
        return rspBO;
    }
}

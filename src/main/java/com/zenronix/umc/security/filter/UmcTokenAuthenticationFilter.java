/*
 * Authenticates each HTTP request from a token before passing it down the servlet filter chain.
 * doFilter checks URL wildcard patterns to decide whether a token is needed. These are the
 * configured static resources plus fixed signup, oauth, token-get and stylesheet paths. If a token
 * is needed, attemptAuthentication reads it from the auth-token header or cookie, gets its expiry
 * from the login service, validates it with UmcJwt, refreshes the expiry and loads the user
 * details. On success the authentication goes into SecurityContextHolder and the request may be
 * wrapped; on failure a JSON error body is written and closed, which stops the chain. A per-thread
 * flag, read through isAllowSessionCreation, records whether the request was left unauthenticated.
 */
package com.zenronix.umc.security.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zenronix.umc.security.base.UmcMemInfoBO;
import com.zenronix.umc.security.base.UmcMemInfoHelper;
import com.zenronix.umc.security.base.UmcUserDetails;
import com.zenronix.umc.security.base.UmcUserInfoByUserIdReqBo;
import com.zenronix.umc.security.jwt.UmcJwt;
import com.zenronix.umc.security.jwt.UmcTokenState;
import com.zenronix.umc.security.service.GetUserInfoByUserIdService;
import com.zenronix.umc.security.utils.RegexUtils;
import com.zenronix.umcext.ability.login.UmcLoginAbilityService;
import com.zenronix.umcext.ability.login.bo.UmcLoginExpTimeAbilityReqBO;
import com.zenronix.umcext.ability.login.bo.UmcLoginExpTimeAbilityRspBO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.GenericFilterBean;

/**
 * Registered as a Spring component filter; the order value two below LOWEST_PRECEDENCE places it
 * after filters with smaller order values.
 */
@Order(value = Ordered.LOWEST_PRECEDENCE - 2)
@Component
public class UmcTokenAuthenticationFilter extends GenericFilterBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(UmcTokenAuthenticationFilter.class);

	/**
	 * 静态资源放行路径
	 */
	@Value("${static.resources}")
	private String staticResources;


	/**
	 * 账号超时时间
	 */
	@Value("${login.expTime:7200}")
	private Long expTime;

	/**
	 * This flag is used to indicate that it is preferable that a session should be created as part of a security context persist operation.
	 */
	private static final ThreadLocal<Boolean> allowSessionCreation = new ThreadLocal<>();

	@Autowired
	private GetUserInfoByUserIdService getUserInfoByTokenService;
	@Autowired
	private UmcLoginAbilityService umcLoginAbilityService;

	/**
	 * Returns an authentication only when the token validates and the user lookup answers 0000.
	 * Otherwise it returns null, either to let a noauth or health URL pass unauthenticated or
	 * after writing and closing a JSON error response; doFilter tells these apart by isCommitted.
	 */
	public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response)
		throws AuthenticationException, IOException {
		// 从请求头或cookie获取token并进行身份核实
		String token = request.getHeader("auth-token");
		// An empty header or the literal value "123" falls back to cookies; the loop does not
		// break, so with several auth-token cookies the last one wins.
		if (StringUtils.isEmpty(token) || "123".equals(token)) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if (cookies[i].getName().equals("auth-token")) {
						token = cookies[i].getValue();
					}
				}
			}
		}
		JSONObject jsonObject = new JSONObject();
		JSONObject datajsonObject = new JSONObject();
		LOGGER.debug("获取当前tocken" + (token != null));
		if (StringUtils.isNotEmpty(token)) {
			// A "123" token still in place after the cookie fallback skips validation only for
			// noauth and actuator health URLs; any other URL goes on to validate it.
			if ("123".equals(token)) {
				String url = request.getRequestURI();
				if (RegexUtils.wildcardEquals("**/**/noauth/**", url)) {
					return null;
				}
				if (RegexUtils.wildcardEquals("/actuator/health$", url)) {
					return null;
				}
			}
			try {
				//通过超时时间服务获取
				UmcLoginExpTimeAbilityReqBO reqBO = new UmcLoginExpTimeAbilityReqBO();
				reqBO.setToken(token);
				UmcLoginExpTimeAbilityRspBO rspBO = umcLoginAbilityService.getLoginExpTime(reqBO);
				// Stays 0 when the expiry service does not answer 0000, and that 0 is still passed
				// to validToken.
				Long loginExpTime = 0L;
				LOGGER.debug("调用获取到期时间服务"+JSON.toJSONString(rspBO));
				if("0000".equals(rspBO.getRespCode())){
					loginExpTime = rspBO.getExpTime();
					LOGGER.debug("获取到期时间"+loginExpTime);
				}

				final Map<String, Object> resultMap = UmcJwt.validToken(token,loginExpTime);
				final UmcTokenState state = UmcTokenState.getTokenState((String) resultMap.get("state"));
				switch (state) {
					case VALID:
						final net.minidev.json.JSONObject data = (net.minidev.json.JSONObject) resultMap.get("data");
						request.setAttribute("data", data);
						// 获取appCode
						final String appCode = data.getAsString("appCode");

						// If the claims hold userId as another numeric type, this cast throws and
						// the catch below answers AE401.
						final Long userId = (Long) data.get("userId");

						// The expiry request object is reused, now carrying token, userId and
						// loginSource, for the refresh call.
						reqBO.setUserId(userId);
						reqBO.setLoginSource((String)data.get("loginSource"));

						String accessToken = (String) data.get("access-token");
						//校验通过，更新登录超时时间
						umcLoginAbilityService.updateLoginExpTime(reqBO);

						final UmcUserInfoByUserIdReqBo userInfoReqBo = new UmcUserInfoByUserIdReqBo();
						userInfoReqBo.setUserId(userId);
						userInfoReqBo.setToken(token);
						userInfoReqBo.setAccessToken(accessToken);
						userInfoReqBo.setAppCode(appCode);
						userInfoReqBo.setUri(request.getRequestURI());
						/**
						 * 系统来源追加
						 */
						userInfoReqBo.setSystemSource(request.getHeader("system-source"));

						/**
						 * 菜单授权添加菜单编码
						 */
						userInfoReqBo.setSystemMenuUri(request.getHeader("menu-code"));
						// The user service receives token, access token, app code, URI and the
						// system-source and menu-code headers; only respCode 0000 leads to
						// authentication.
						final UmcUserDetails user = getUserInfoByTokenService.getUserInfoByUserId(userInfoReqBo);
						LOGGER.debug("用户信息获取respCode:{},respDesc:{}", user.getRespCode(), user.getRespDesc());
						if ("0000".equals(user.getRespCode())) {
							// 构建认证信息
							final UsernamePasswordAuthenticationToken token1 = new UsernamePasswordAuthenticationToken(
								user.getUserDetails(),user.getUserDetails().getPassword(), user.getUserDetails().getAuthorities());
							// The three-argument constructor marks the token authenticated, with
							// the user details as principal, their password as credentials and
							// their authorities.
							return token1;
						} else {
							datajsonObject.put("respCode", user.getRespCode());
							datajsonObject.put("respDesc", user.getRespDesc());
							jsonObject.put("data", datajsonObject);

						}
						break;
					case EXPIRED:
						datajsonObject.put("respCode", "AE401");
						datajsonObject.put("respDesc", "登录超时，请重新登录");
						jsonObject.put("data", datajsonObject);
						break;
					default:
						datajsonObject.put("respCode", "AE401");
						datajsonObject.put("respDesc", "登录信息无效，请重新登录");
						jsonObject.put("data", datajsonObject);
				}
			} catch (final Exception e) {
				// Any exception in expiry lookup, validation, refresh or user lookup is logged
				// through the logger inherited from GenericFilterBean and reported as AE401.
				logger.error("token解析异常!" + request.getRequestURI() + "错误信息：" + e);
				datajsonObject.put("respCode", "AE401");
				datajsonObject.put("respDesc", "登录信息无效，请重新登录");
				jsonObject.put("data", datajsonObject);
			}
		} else {
			String url = request.getRequestURI();
			if (RegexUtils.wildcardEquals("**/**/noauth/**", url)) {
				return null;
			}
			if (RegexUtils.wildcardEquals("/actuator/health$", url)) {
				return null;
			}
			datajsonObject.put("respCode", "AE401");
			datajsonObject.put("respDesc", "登录信息无效，请重新登录");
			jsonObject.put("data", datajsonObject);

		}
		// Status mapping example: respCode AE4001 gives 999, AE403 gives 403, and AE401 or any
		// other code gives 401.
		final List<String> errorCodeList = Arrays.asList("AE4003", "AE4001", "AE4001FAIL", "99999");
		if (errorCodeList.contains(datajsonObject.getString("respCode"))) {
			response.setStatus(999);
		} else if ("AE403".equals(datajsonObject.getString("respCode"))) {
			response.setStatus(403);
		} else {
			// 401
			response.setStatus(401);
		}
		response.setContentType("text/html;charset=UTF-8");
		final PrintWriter out = response.getWriter();
		// The body wraps the error as code 1, a failure message, and data holding respCode and
		// respDesc; null map values are kept in the output.
		jsonObject.put("code", "1");
		jsonObject.put("message", "失败");
		final String jsonString = JSON.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue,
			SerializerFeature.WriteNullStringAsEmpty);
		out.write(jsonString);
		// Closing the writer commits the response, which is how doFilter knows to stop the chain.
		out.close();
		return null;
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, final FilterChain chain)
		throws IOException, ServletException {
		final HttpServletRequest request = (HttpServletRequest) req;
		final HttpServletResponse response = (HttpServletResponse) res;
		ServletRequest requestWrapper = null;
		final String url = request.getRequestURI();
		boolean needToken = true;

		// Each semicolon-separated entry of static.resources is tried as a wildcard pattern
		// against the URI; for "a;b" both a and b are tried, and any match lifts the token
		// requirement.
		if (StringUtils.isNoneBlank(staticResources)) {
			// 过滤静态资源
			String[] split = staticResources.split(";");
			for (String staticResource : split) {
				if (RegexUtils.wildcardEquals(staticResource, url)) {
					needToken = false;
				}
			}
		}
		// 判断当前url 是否需要token验证
		// 注册请求放行
		if (RegexUtils.wildcardEquals("**/**/users/signup/**", url)) {
			needToken = false;
		}
		// oauth请求放行
		if (RegexUtils.wildcardEquals("**/**/oauth/**", url)) {
			needToken = false;
		}
		// 获取token接口放行
		if (RegexUtils.wildcardEquals("**/**/api/token/get", url)) {
			needToken = false;
		}
		if (RegexUtils.wildcardEquals("**/pobstyle.css", url)) {
			needToken = false;
		}
		// Set on every request, so a value left on the same thread by an earlier request does not
		// carry over; it turns false only after authentication succeeds.
		allowSessionCreation.set(true);
		if (needToken) {
			final Authentication auth = this.attemptAuthentication(request, response);
			if (auth != null) {
				allowSessionCreation.set(false);
				SecurityContextHolder.getContext().setAuthentication(auth);
				// The wrapper is built only after the authentication is in the security context;
				// if parameterRequest returns null, the original request continues.
				requestWrapper = parameterRequest(request.getHeader("auth-token"), request, response);
			} else if (response.isCommitted()) {
				return;
			}
		}
		if (requestWrapper == null) {
			chain.doFilter(request, response);
			LOGGER.debug("UmcUserInfoWrapperFilter---1：");
		} else {
			LOGGER.debug("UmcUserInfoWrapperFilter---2：");
			chain.doFilter(requestWrapper, response);
		}
	}

	/**
	 * Wraps the request in ParameterRequestWrapper only when UmcMemInfoHelper reports a current
	 * user with a non-null userId; otherwise returns null and the caller forwards the unwrapped
	 * request.
	 */
	private ServletRequest parameterRequest(final String token, final HttpServletRequest request, final HttpServletResponse response) {
		final UmcMemInfoBO userInfo = UmcMemInfoHelper.getCurrentUser();
		ServletRequest requestWrapper = null;
		if (userInfo != null) {
			if (LOGGER.isDebugEnabled()) {
			}
			// 存在用户信息时才进行包装
			if (userInfo.getUserId() != null) {
				if (request instanceof HttpServletRequest) {
					LOGGER.debug("UmcUserInfoWrapperFilter---自定义包装器：");
					requestWrapper = new ParameterRequestWrapper(request);
				}
			}
		}
		LOGGER.debug("UmcUserInfoWrapperFilter---requestWrapper：");
		return requestWrapper;
	}

	/**
	 * Reports the flag doFilter last set on the calling thread: false only when this filter
	 * authenticated that thread's current request.
	 */
	public static boolean isAllowSessionCreation() {
		return allowSessionCreation.get();
	}


}

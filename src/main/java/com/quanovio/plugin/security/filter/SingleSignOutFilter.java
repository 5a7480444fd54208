/*
 * Servlet filter that routes CAS single sign-out traffic to one shared SingleSignOutHandler. init
 * fills the handler's parameter names from filter init parameters or defaults, adds cluster node
 * URLs from AppServerConfig, and calls handler.init() last. doFilter lets the handler classify
 * each request. A token request has its session recorded in the cache client and continues down
 * the chain. A logout or cluster-node logout request has its session destroyed and stops here, and
 * every other request passes through unchanged.
 */
package com.quanovio.plugin.security.filter;

import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.security.property.AppServerConfig;
import com.quanovio.plugin.security.utils.SecurityHelper;
import com.quanovio.plugin.session.CacheSessionRepository;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jasig.cas.client.session.SessionMappingStorage;
import org.jasig.cas.client.util.AbstractConfigurationFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class SingleSignOutFilter extends AbstractConfigurationFilter {
    private static final Logger logger = LoggerFactory.getLogger(SingleSignOutFilter.class);
    /**
     * init reads this directly, so the filter must be a Spring bean whose fields are injected
     * before the container calls init.
     */
    @Resource
    private AppServerConfig appServerConfig;

    @Resource
    CacheClient cacheClient;

    /**
     * Comes from session.timeout, or 120 when that is unset, and is passed unchanged to
     * recordSession.
     */
    @Value("${session.timeout:120}")
    private int timeOut;

    @Resource
    private CacheSessionRepository cacheSessionRepository;

    /**
     * Static, so every instance of this filter and every setter below share one handler;
     * configuring one instance changes them all.
     */
    private static final SingleSignOutHandler handler = new SingleSignOutHandler();

    public SingleSignOutFilter() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        logger.info("初始化======");
        // When the base class says to ignore init configuration, the names keep whatever the
        // setters or the handler itself hold.
        if (!isIgnoreInitConfiguration()) {
            if (StringUtils.isNotBlank(filterConfig.getInitParameter("artifactParameterName"))) {
                handler.setArtifactParameterName(filterConfig.getInitParameter("artifactParameterName"));
            } else {
                // A blank or missing init parameter falls back to "ticket"; an empty string also
                // gives "ticket".
                handler.setArtifactParameterName("ticket");
            }

            if (StringUtils.isNotBlank(filterConfig.getInitParameter("logoutParameterName"))) {
                handler.setLogoutParameterName(filterConfig.getInitParameter("logoutParameterName"));
            } else {
                handler.setLogoutParameterName("logoutRequest");
            }

        }

        logger.info("初始化clusterNodeUrls="+appServerConfig.getClusterNodeUrls());
        // A blank value leaves the handler's URLs as they were, so a value set through
        // setClusterNodeUrls is kept.
        if(StringUtils.isNotBlank(appServerConfig.getClusterNodeUrls())){
            handler.setClusterNodeUrls(appServerConfig.getClusterNodeUrls());
        }

        handler.init();

    }

    public void setArtifactParameterName(String name) {
        handler.setArtifactParameterName(name);
    }

    public void setLogoutParameterName(String name) {
        handler.setLogoutParameterName(name);
    }

    public void setSessionMappingStorage(SessionMappingStorage storage) {
        handler.setSessionMappingStorage(storage);
    }

    public void setClusterNodeUrls(String clusterNodeUrls){
        handler.setClusterNodeUrls(clusterNodeUrls);
    }

    public void setCasServerUrlPrefix(String casServerUrlPrefix) {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // The checks run in this order, so a request the handler sees as a token request is never
        // tested as a logout.
        if (handler.isTokenRequest(request)) {
            long startTime = System.currentTimeMillis();
            logger.info("handler.isTokenRequest");
            logger.info("获取ticket");
            logger.info("timeOut"+timeOut);
            // After recording, control falls through to the chain, so the ticket request still
            // reaches the application.
            handler.recordSession(request,cacheClient,timeOut);
            logger.info("获取ticket结束，用时："+(System.currentTimeMillis()-startTime));
        } else {
            if (handler.isLogoutRequest(request)) {
                logger.info("handler.isLogoutRequest");
                if(null!=SecurityHelper.getCurrentUser()){
                    logger.info("用户ID：" + SecurityHelper.getCurrentUser().getUserId());
                }
                // getSession() with no argument creates a session when none exists; the id is read
                // before destroySession runs and reused for the cache key.
                String sessionId = request.getSession().getId();
                logger.info("清除session=" + sessionId);
                handler.destroySession(request,cacheClient,cacheSessionRepository);
                // For session id "abc123" the deleted key is "ZT-SESSIONID:abc123".
                cacheClient.delete("ZT-SESSIONID:" + sessionId);
                logger.info("清除session=" + sessionId + "完成");
                // Logout requests are answered here and never reach later filters or the servlet.
                return;
            } else if (handler.isLogoutRequestFromClusterNode(request)) {
                logger.info("handler.isLogoutRequestFromClusterNode");
                if(null!=SecurityHelper.getCurrentUser()){
                    logger.info("用户ID：" + SecurityHelper.getCurrentUser().getUserId());
                }
                handler.destroySessionFromClusterNode(request,cacheClient,cacheSessionRepository);
                return;
            }
        }
        
        filterChain.doFilter(servletRequest, servletResponse);
    }

    public void destroy() {
    }

    /**
     * Gives subclasses and classes in this package the single static handler that this filter
     * configures.
     */
    protected static SingleSignOutHandler getSingleSignOutHandler() {
        return handler;
    }
}

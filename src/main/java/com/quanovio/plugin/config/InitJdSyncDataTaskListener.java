/*
 * Seeds sync data once at startup. When Spring hands this bean the servlet context, its injected
 * fields are already set, so it asks the token mapper for a count and runs the sync handler's
 * doLogic only when that count is zero. A restart with existing rows therefore skips the sync.
 */
package com.quanovio.plugin.config;

import com.quanovio.plugin.mapper.JdHpartyCheckTokenMapper;
import com.quanovio.plugin.service.JdHpartyCheckSyncTokenDataHandler;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * descripition: 初始化JdToken
 */
@Component
public class InitJdSyncDataTaskListener implements InitializingBean, ServletContextAware {
    public static final Logger log = LogManager.getLogger(InitJdSyncDataTaskListener.class);
    @Resource
    private JdHpartyCheckTokenMapper jdHpartyCheckTokenMapper;

    /** 数据同步 */
    @Resource
    private JdHpartyCheckSyncTokenDataHandler jdHpartyCheckSyncTokenDataHandler;



    @Override
    public void setServletContext(ServletContext servletContext) {
        // A failure in either the count or the sync is logged and ends the method early, so
        // startup goes on and the closing log line is written only on success.
        try{
            int tokenSize = jdHpartyCheckTokenMapper.queryAllTokenSize();
            if(tokenSize > 0){
                log.info("已经同步过初始化数据，无需同步！");
            }else{
                log.info("初始化同步数据！！！");
                jdHpartyCheckSyncTokenDataHandler.doLogic();
            }
        }catch (Exception e){
            log.error("初始化同步数据失败！！！", e);
            return;
        }
        log.info("同步数据结束！！！");
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}

/*
 * Wraps each method matched by the pointcut expression in a Spring transaction, but only when the
 * method name starts with one of the listed prefixes. txAdvice builds one shared rule and maps the
 * name patterns to it. txAdviceAdvisor then pairs that interceptor with the AspectJ pointcut, and
 * Spring injects the interceptor bean into it. Methods whose names match no pattern get no
 * transaction attribute and run without one.
 */
package com.quanovio.plugin.spool.aop;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 事务控制
 */
@Aspect
@Component
@Order(10)
public class AuthTransactionAdvice {

    /**
     * 拦截扫描范围
     * * 是任意字符
     * .. 是任意包路径/任意参数
     */
    private static final String TRANSACTION_POINTCUT = "execution(* com.zenronix.aries.service.impl.*.*(..))";

    /**
     * Passed to setTimeout, which Spring reads in seconds, not milliseconds.
     */
    private static final int TX_METHOD_TIMEOUT = 50000;

    private final PlatformTransactionManager transactionManager;

    @Autowired
    public AuthTransactionAdvice(final PlatformTransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    // 事务拦截设置
    @Bean
    public TransactionInterceptor txAdvice() {
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();

        // One rule object is reused for every name pattern below, so changing it changes them all.
        // Rolling back on Throwable widens Spring's default, which rolls back only on unchecked
        // exceptions and errors, so checked exceptions also undo the work.
        RuleBasedTransactionAttribute requireRule = new RuleBasedTransactionAttribute();
        // 指定发生什么类型的异常才回滚
        requireRule.setRollbackRules(Collections.singletonList(new RollbackRuleAttribute(Throwable.class)));
        // PROPAGATION_REQUIRED = 0，表示当前方法必须在一个具有事务的上下文中运行，即如果当前上下文已经存在事务，那么就加入该事务，否则就新建一个事务来运行该方法
        requireRule.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // 事务超时：次事务方法执行超过指定时间进行回滚
        requireRule.setTimeout(TX_METHOD_TIMEOUT);

        // Keys are simple wildcard patterns matched against the method name only, not the class. A
        // method named updateOrder matches "update*", while queryOrder matches nothing and runs
        // without a transaction.
        Map<String, TransactionAttribute> txMap = new HashMap<>(16);
        txMap.put("add*", requireRule);
        txMap.put("save*", requireRule);
        txMap.put("create*", requireRule);
        txMap.put("update*", requireRule);
        txMap.put("delete*", requireRule);
        txMap.put("remove*", requireRule);
        txMap.put("deal*", requireRule);
        txMap.put("modify*", requireRule);
        txMap.put("cancel*", requireRule);
        txMap.put("insert*", requireRule);
        txMap.put("execute*", requireRule);
        txMap.put("confirm*", requireRule);
        txMap.put("record*", requireRule);
        txMap.put("move*", requireRule);

        source.setNameMap(txMap);

        return new TransactionInterceptor(transactionManager, source);
    }


    // 设置事务的切点位置:确定要拦截的方法
    @Bean
    public Advisor txAdviceAdvisor(final TransactionInterceptor txAdvice) {
        // The pointcut chooses which classes and methods reach the interceptor; the name map
        // inside the interceptor then decides, method by method, whether a transaction starts.
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        pointcut.setExpression(TRANSACTION_POINTCUT);
        return new DefaultPointcutAdvisor(pointcut, txAdvice);
    }
}

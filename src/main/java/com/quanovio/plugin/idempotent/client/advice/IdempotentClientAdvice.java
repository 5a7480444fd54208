/*
 * Intercepts methods carrying ClientIdempotent, on the method or on the target's class, so that
 * repeated calls with identical arguments return the first call's result from the cache instead of
 * running again. invoke builds a key from the business type and the JSON of the arguments, and
 * returns any cached result it finds. Otherwise it may claim a processing flag through setnx so
 * that a concurrent duplicate fails fast, then runs the method, caches its return value and
 * releases the flag in finally. Cache errors are logged and treated as misses, so the business
 * call still runs.
 */
package com.quanovio.plugin.idempotent.client.advice;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.quanovio.plugin.cache.CacheClient;
import com.quanovio.plugin.idempotent.client.annotation.ClientIdempotent;
import com.quanovio.plugin.idempotent.client.constant.IdempotentKeyUtil;
import com.quanovio.plugin.idempotent.client.properties.IdempotentClientProperties;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端幂等组件AOP切面
 *
 */
public class IdempotentClientAdvice implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(IdempotentClientAdvice.class);

    /**
     * Holds both the cached results and the processing flags; every access to it in the shown
     * paths is wrapped so that its exceptions never reach the caller.
     */
    private final CacheClient cacheClient;

    /**
     * Read on every call, so the concurrency switch is checked once before proceeding and again in
     * finally.
     */
    private final IdempotentClientProperties properties;

    /**
     * 构造函数
     *
     * @param cacheClient 缓存客户端
     * @param properties  配置
     */
    public IdempotentClientAdvice(CacheClient cacheClient, IdempotentClientProperties properties) {
        this.cacheClient = cacheClient;
        this.properties = properties;
    }

    /**
     * AOP切面方法
     *
     * @param invocation 方法调用
     * @return 方法返回值
     * @throws Throwable 异常
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {

        Method method = invocation.getMethod();

        // 1.获取注解配置
        ClientIdempotent annotation = method.getAnnotation(ClientIdempotent.class);
        // The method-level annotation takes priority; the target object's class is checked only
        // when the method has none, so a class annotation covers every intercepted method that
        // lacks its own.
        if (annotation == null) {
            annotation = invocation.getThis().getClass().getAnnotation(ClientIdempotent.class);
        }
        if (annotation == null) {
            // 没有注解,直接执行不做幂等处理
            return invocation.proceed();
        }

        // 2.获取方法参数
        Object[] args = invocation.getArguments();

        // 3.构建bizType
        String bizType = getBizType(annotation, method);

        log.debug("幂等检查：bizType={}, method={}", bizType, method.getName());

        // 4.提取参数JSON（支持单参数或多参数）
        String paramsJson;
        // With zero arguments the code takes the array branch, which serializes as []. A single
        // argument "a" gives "\"a\"", while ("a", 2) gives ["a",2], so every argument affects the
        // key.
        if (args.length == 1) {
            // 单个参数：直接序列化
            paramsJson = JSON.toJSONString(args[0]);
        } else {
            // 多个参数：序列化整个数组，确保所有参数都参与幂等性计算
            paramsJson = JSON.toJSONString(args);
        }

        // 5.计算幂等键
        String idempotencyKey = IdempotentKeyUtil.calculateIdempotentKey(bizType, paramsJson);

        // 6.构建缓存键
        String cacheKey = buildCacheKey(bizType, idempotencyKey);

        // 7.查询缓存
        Object cachedResult = getCachedResult(cacheKey);
        // A null return value is stored but reads back as null, so a method that returns null runs
        // again on every call.
        if (cachedResult != null) {
            log.info("幂等命中，返回缓存结果：key={}", idempotencyKey);
            return cachedResult;
        }

        // 8.构建处理中标记键
        String processingKey = buildProcessingKey(bizType, idempotencyKey);
        
        // 9.并发控制：尝试设置处理中标记（只有开启并发控制时才设置）
        if (properties.getEnableConcurrentControl()) {
            // Only attempted when concurrency control is on; with it off, identical calls can run
            // the method in parallel until one of them caches a result.
            boolean locked = trySetProcessingFlag(processingKey);
            // A duplicate that arrives while the first call is still running gets an
            // IllegalStateException at once rather than the cached result; it does not wait.
            if (!locked) {
                // 10.抢不到锁，说明有相同请求正在处理中
                log.info("检测到相同请求正在处理中，当前请求将等待结果：key={}", idempotencyKey);
                // 抛出异常，让业务方抛错提示请求处理中
                throw new IllegalStateException("请求处理中,稍后再试");
            }
            log.debug("第一个请求，开始执行业务：key={}", idempotencyKey);
        }

        // If proceed throws, nothing is cached and the exception propagates, so a retry with the
        // same arguments runs the method again.
        try {
            // 11.执行实际业务方法
            Object result = invocation.proceed();

            // 11.缓存结果
            cacheResult(cacheKey, result, annotation.cacheSeconds());

            return result;
        } finally {
            // 12.并发控制：删除处理中标记（只有开启并发控制时才删除）
            if (properties.getEnableConcurrentControl()) {
                // Runs whether the method returned or threw; if the delete fails, the flag stays
                // until its expiry.
                removeProcessingFlag(processingKey);
                log.debug("删除处理中标记：key={}", idempotencyKey);
            }
        }
    }

    /**
     * 获取业务类型
     *
     * @param annotation 注解
     * @param method     方法
     * @return 业务类型
     */
    private String getBizType(ClientIdempotent annotation, Method method) {
        // 优先使用注解指定的bizType
        if (annotation != null && StrUtil.isNotBlank(annotation.bizType())) {
            // For example, a method create on OrderService with no bizType gives
            // "OrderService:create", taken from the declaring class's simple name.
            return annotation.bizType();
        }

        // 默认使用：类名:方法名
        return method.getDeclaringClass().getSimpleName() + ":" + method.getName();
    }

    /**
     * 构建缓存键
     *
     * @param bizType        业务类型
     * @param idempotencyKey 幂等键
     * @return 缓存键
     */
    private String buildCacheKey(String bizType, String idempotencyKey) {
        // For example, bizType "OrderService:create" and key K give
        // "idem:client:OrderService:create:K".
        return "idem:client:" + bizType + ":" + idempotencyKey;
    }

    /**
     * 构建处理中标记键
     *
     * @param bizType        业务类型
     * @param idempotencyKey 幂等键
     * @return 处理中标记键
     */
    private String buildProcessingKey(String bizType, String idempotencyKey) {
        // Uses a different prefix from the result key, so the flag and the cached result never
        // overwrite each other.
        return "idem:processing:" + bizType + ":" + idempotencyKey;
    }

    /**
     * 尝试设置处理中标记
     *
     * @param processingKey 处理中标记键
     * @return true-设置成功（第一个请求），false-设置失败（已有相同请求处理中）
     */
    private boolean trySetProcessingFlag(String processingKey) {
        try {
            // 使用setnx原子操作，只有key不存在时才设置成功
            Long result = cacheClient.setnx(processingKey, "1");
            // Only a reply of exactly 1 means this call created the key; a null or 0 reply means
            // another caller already holds the flag.
            if (result != null && result == 1L) {
                // 设置成功，设置过期时间（防止程序异常导致标记永久存在）
                try {
                    // The expiry is applied in a second call, and a failure there is only logged,
                    // so the flag then stays without a timeout until the finally delete removes
                    // it.
                    cacheClient.expire(processingKey, properties.getProcessingExpireSeconds());
                } catch (Exception e) {
                    log.error("设置处理中标记过期时间失败：{}", processingKey, e);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            // When the cache cannot be reached, the call is let through, so concurrency control is
            // dropped rather than blocking the business method.
            log.error("设置处理中标记失败：{}", processingKey, e);
            // 设置失败，为了安全起见，返回true让当前请求继续执行
            return true;
        }
    }

    /**
     * 删除处理中标记
     *
     * @param processingKey 处理中标记键
     */
    private void removeProcessingFlag(String processingKey) {
        try {
            cacheClient.delete(processingKey);
        } catch (Exception e) {
            log.error("删除处理中标记失败：{}", processingKey, e);
            // 删除失败不影响主流程，只记录日志
        }
    }

    /**
     * 等待处理结果（相同请求并发情况下）
     *
     * @param cacheKey      缓存键
     * @param processingKey 处理中标记键
     * @param idempotencyKey 幂等键（用于日志）
     * @return 处理结果
     * @throws Throwable 异常
     */
    private Object waitForResult(String cacheKey, String processingKey, String idempotencyKey) throws Throwable {
        long startWait = System.currentTimeMillis();
        long maxWaitMillis = properties.getConcurrentWaitMillis();
        long pollIntervalMillis = properties.getConcurrentPollIntervalMillis();
        
        log.debug("开始等待处理结果，最大等待时间={}ms，轮询间隔={}ms", maxWaitMillis, pollIntervalMillis);
        
        // 轮询等待：直到缓存有结果或超时
        while (true) {
            long elapsed = System.currentTimeMillis() - startWait;
            if (elapsed >= maxWaitMillis) {
                // 超时：直接抛出超时异常，让业务方决定如何处理
                log.warn("等待处理结果超时：key={}, 等待时间={}ms", idempotencyKey, elapsed);
                throw new IllegalStateException("等待处理结果超时，请稍后重试");
            }
            
            // 检查缓存是否有结果
            Object result = getCachedResult(cacheKey);
            if (result != null) {
                log.info("等待成功，获取到处理结果：key={}, 等待时间={}ms", idempotencyKey, elapsed);
                return result;
            }
            
            // 短暂休眠，避免CPU空转
            try {
                Thread.sleep(pollIntervalMillis);
            } catch (InterruptedException e) {
                // 线程被中断
                Thread.currentThread().interrupt();
                log.error("等待处理结果被中断：key={}", idempotencyKey, e);
                throw new IllegalStateException("等待处理结果被中断", e);
            }
        }
    }

    /**
     * 从缓存获取结果
     *
     * @param cacheKey 缓存键
     * @return 缓存结果,null表示无缓存
     */
    private Object getCachedResult(String cacheKey) {
        try {
            // Any read failure is logged and returned as null, which invoke treats as a miss and
            // answers by running the method.
            Object cached = cacheClient.get(cacheKey);
            if (cached == null) {
                return null;
            }

            // 缓存中存储的就是Object,直接返回
            return cached;
        } catch (Exception e) {
            // 获取失败,记录日志但不影响业务
            log.error("从缓存获取幂等结果失败：{}", cacheKey, e);
            return null;
        }
    }

    /**
     * 缓存结果
     *
     * @param cacheKey           缓存键
     * @param result             业务方法返回值
     * @param cacheSeconds       缓存时间(秒)
     */
    private void cacheResult(String cacheKey,
                             Object result,
                             int cacheSeconds) {
        try {
            // 直接缓存Object
            cacheClient.set(cacheKey, result, cacheSeconds);

            log.debug("缓存幂等结果：key={}, ttl={}s", cacheKey, cacheSeconds);
        } catch (Exception e) {
            // 缓存失败不影响业务,只记录日志
            log.error("缓存幂等结果失败：{}", cacheKey, e);
        }
    }

}

/*
 * Checks the client-side idempotency advice by wrapping plain test objects in Spring AOP proxies
 * that carry the injected advisor, then calling them more than once with the same argument. Orders
 * uses two latches to hold its first caller inside the method so a second call can overlap it, and
 * counts how often the body really runs. Counter carries the annotation on its class instead of
 * its method. The tests expect a finished result to be replayed, an overlapping twin to be
 * refused, and a thrown exception to cache nothing.
 */
package com.quanovio.plugin.idempotent.client;

import com.quanovio.plugin.idempotent.client.annotation.ClientIdempotent;
import org.junit.jupiter.api.Test;
import org.springframework.aop.Advisor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * With idempotent.client.enabled=true the program's advisor guards @ClientIdempotent methods.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClientIdempotentTest {

    /**
     * The advisor bean is applied by hand in guarded, so the test objects never need to be Spring
     * beans.
     */
    @Autowired
    @Qualifier("idempotentClientAdvisor")
    private Advisor advisor;

    public static class Orders {
        /**
         * started opens once the body is entered, and release holds the body until the test lets
         * it finish; runs counts real executions, so a replayed result leaves it unchanged.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();

        @ClientIdempotent(cacheSeconds = 60)
        public String create(String orderNo) throws InterruptedException {
            runs.incrementAndGet();
            started.countDown();
            // The five-second timeout keeps a test that never releases from hanging; the method
            // then carries on as if released.
            release.await(5, TimeUnit.SECONDS);
            // The failure is raised only after the latch, so a failing call still occupies its key
            // for as long as a normal one.
            if (orderNo.startsWith("fail")) {
                throw new IllegalArgumentException("rejected");
            }
            return "created " + orderNo;
        }
    }

    @ClientIdempotent(cacheSeconds = 60)
    public static class Counter {
        final AtomicInteger runs = new AtomicInteger();

        public String next(String key) {
            return "run " + runs.incrementAndGet();
        }
    }

    /**
     * Builds a fresh proxy per call, so each test gets its own proxy around its own target.
     */
    @SuppressWarnings("unchecked")
    private <T> T guarded(T target) {
        ProxyFactory factory = new ProxyFactory(target);
        // A class-based proxy is needed because Orders and Counter implement no interface, and
        // only a subclass proxy can be cast back to T.
        factory.setProxyTargetClass(true);
        factory.addAdvisor(advisor);
        return (T) factory.getProxy();
    }

    @Test
    void annotationOnTheClassGuardsItsMethods() {
        Counter counter = guarded(new Counter());
        String key = "k-" + UUID.randomUUID();
        assertEquals("run 1", counter.next(key));
        // A second "run 1" rather than "run 2" shows the cached result was returned and the body
        // did not run again.
        assertEquals("run 1", counter.next(key));
    }

    @Test
    void twinCallIsRefusedWhileTheFirstRunsAndAllowedAfter() throws Exception {
        Orders target = new Orders();
        Orders orders = guarded(target);
        String orderNo = "o-" + UUID.randomUUID();
        // One worker thread runs the first call while the test thread issues the twin.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Future<String> first = pool.submit(() -> orders.create(orderNo));
        // shutdown only stops new tasks; the submitted call still runs to the end.
        pool.shutdown();
        // Waiting on started makes sure the first call is inside the method before the twin is
        // sent, so the twin always meets a key in progress.
        target.started.await(5, TimeUnit.SECONDS);

        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> orders.create(orderNo));
        assertEquals("请求处理中,稍后再试", refused.getMessage());

        target.release.countDown();
        assertEquals("created " + orderNo, first.get(5, TimeUnit.SECONDS));
        // This third call comes after the first finished and is answered from the cache, which is
        // why runs stays at 1.
        assertEquals("created " + orderNo, orders.create(orderNo));
        assertEquals(1, target.runs.get());
    }

    @Test
    void failedCallCachesNothingAndFreesTheKey() {
        Orders target = new Orders();
        // Releasing before any call lets both calls run straight through without waiting.
        target.release.countDown();
        Orders orders = guarded(target);
        String orderNo = "fail-" + UUID.randomUUID();
        assertThrows(IllegalArgumentException.class, () -> orders.create(orderNo));
        assertThrows(IllegalArgumentException.class, () -> orders.create(orderNo));
        // Two runs show the failed result was not cached and its key was freed for the retry.
        assertEquals(2, target.runs.get());
    }
}

/*
 * Keeps an Apache HTTP cookie store per thread so that calls on that thread can share cookies.
 */
package com.quanovio.plugin.spool.utils;

import org.apache.http.client.CookieStore;

public class CookieStoreHolder {

    /**
     * Inheritable, so threads started after a store is set begin with that same store.
     */
    private static final ThreadLocal<CookieStore> COOKIE_STORE_HOLDER = new InheritableThreadLocal<>();

    public static void addCookieStore(CookieStore cookieStore) {
        COOKIE_STORE_HOLDER.set(cookieStore);
    }

    public static CookieStore getCookieStore() {
        return COOKIE_STORE_HOLDER.get();
    }

    public static void removeCookieStore() {
        if (getCookieStore() != null) {
            COOKIE_STORE_HOLDER.remove();
        }
    }
}

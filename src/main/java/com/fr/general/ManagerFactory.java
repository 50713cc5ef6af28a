/*
 * Gives out one shared CacheProvider for the whole process.
 */
package com.fr.general;

public class ManagerFactory {
    private static final CacheProvider CACHE_PROVIDER = new CacheProvider();

    public static CacheProvider getCacheProvider() {
        return CACHE_PROVIDER;
    }
}

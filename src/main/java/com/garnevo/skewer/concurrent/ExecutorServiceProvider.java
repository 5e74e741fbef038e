/*
 * Lazily creates one cached thread pool and hands the same instance to every later caller.
 */
package com.garnevo.skewer.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceProvider {
    private static ExecutorService threadPoolExecutor;

    public static synchronized ExecutorService getSharedThreadPoolExecutor() {
        // Synchronization keeps two concurrent first callers from each creating a pool.
        if (threadPoolExecutor == null) {
            threadPoolExecutor = Executors.newCachedThreadPool();
        }
        return threadPoolExecutor;
    }
}

/*
 * Holds executors created at class load: a 10-thread pool, used by getInstance and
 * executeActivity, and a one-thread pool that runs its tasks one at a time in submission order.
 */
package com.zentario.core.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CCThreadPool {

    protected static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    protected static ExecutorService singlePool = Executors.newFixedThreadPool(1);
    public static int getMaxConcurrentThread = Runtime.getRuntime().availableProcessors() + 1;

    protected CCThreadPool() {}

    public static ExecutorService getInstance() {
        return threadPool;
    }

    public static void executeActivity(Thread t) {
        threadPool.execute(t);
    }

    public static ExecutorService getSingleThreadPool() {
        return singlePool;
    }

}

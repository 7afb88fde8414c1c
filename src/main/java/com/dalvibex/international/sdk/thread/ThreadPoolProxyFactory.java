/*
 * Lazily creates one shared pool of three daemon threads named "wan_sdk_request" and hands tasks
 * to it through a small proxy.
 */
package com.dalvibex.international.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy normalThreadPoolProxy;

    /**
     * Synchronized, so callers that race on the first call still share a single pool.
     */
    public static synchronized ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            normalThreadPoolProxy = new ThreadPoolProxy(Executors.newFixedThreadPool(3, runnable -> {
                Thread thread = new Thread(runnable, "wan_sdk_request");
                // Daemon threads do not keep the process alive after the other threads have ended.
                thread.setDaemon(true);
                return thread;
            }));
        }
        return normalThreadPoolProxy;
    }

    public static class ThreadPoolProxy {

        private final ExecutorService executor;

        ThreadPoolProxy(ExecutorService executor) {
            this.executor = executor;
        }

        /**
         * When all three threads are busy, the task waits in the pool's queue.
         */
        public void execute(Runnable task) {
            executor.execute(task);
        }
    }
}

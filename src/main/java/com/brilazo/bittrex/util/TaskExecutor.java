/*
 * Runs submitted tasks on one shared pool of three threads. getInstance creates the pool on its
 * first call and returns the same object afterwards.
 */
package com.brilazo.bittrex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static TaskExecutor instance;
    private LinkedBlockingQueue<Runnable> workQueue = null;
    private ExecutorService executor;

    private int poolSize = 3;
    private String tag = getClass().getSimpleName();

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    private TaskExecutor() {
        workQueue = new LinkedBlockingQueue<Runnable>();
        // Core and maximum size are both 3 and the queue has no bound, so extra tasks wait in
        // order instead of being rejected.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, workQueue);
    }


    public void execute(Runnable command) {
        // Null commands and calls made after shutdown are ignored. submit wraps each task, so
        // exceptions it throws are kept in the discarded Future and never reach the thread.
        if (command != null && !executor.isShutdown()) {
            executor.submit(command);
        }
    }

}

/*
 * Holds one shared thread pool for background computation and hands it out through instance().
 */
package com.syvitia.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于内部数据计算任务的线程调度
 *
 */
public class IGGExcutor {

    /**
     * 获得可用CPU数量
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * 核心线程数
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * 最大线程数
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 线程保持活动时间，1秒
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * The queue capacity is Integer.MAX_VALUE, so in practice it never fills. ThreadPoolExecutor
     * only adds threads beyond the core size when the queue is full, so this pool stays at
     * CORE_POOL_SIZE threads; with 4 CPUs that is 5 threads, and further tasks wait.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 upward over the pool's life. The AtomicInteger keeps the
            // count right when threads are created concurrently.
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    /**
     * Returns the same executor on every call.
     */
    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }

}

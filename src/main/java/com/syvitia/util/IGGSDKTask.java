/*
 * Runs a caller's task on one of two static background pools, shared by all IGGSDKTask instances,
 * and reports the outcome to a listener. excuteForTimeConsuming uses a pool whose queue is
 * effectively unbounded, and excuteForFrequently one whose queue holds ten tasks. Both go through
 * excute, which wraps the task. A task that throws is reported as an IGGException with ERROR_TASK,
 * and a submission the pool refuses is reported with ERROR_EXECUTOR.
 */
package com.syvitia.util;

import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于SDK内部任务调度。示例：
 * <pre>
 *    <code>
 *          new IGGSDKTask().excuteForTimeConsuming(new IGGSDKTaskRunnable&lt;LoginResult>() {
 *            &#064;Override
 *            public LoginResult run() throws Exception {
 *              LoginResult result = null;
 *              try {
 *              } catch (Exception e) {
 *                  IGGException iggEx = IGGException.uncatche();
 *                  if (e instanceof IGGException) {
 *                      iggEx = (IGGException) e;
 *                  }
 *                  result = new LoginResult(iggEx);
 *              }
 *              return result;
 *          }
 *      }, new IGGSDKTaskResultListener&lt;LoginResult>() {
 *            &#064;Override
 *            public void onResult(IGGException exception, LoginResult result) {
 *            if (callbackListener != null) {
 *                if (exception == null || exception.isNone()) {
 *                    callbackListener.onResult(result.getResult(), result.getToken(),
 *                        result.getType());
 *                } else {
 *                    callbackListener.onIGGException(exception, result.getType());
 *                }
 *            }
 *          }
 *      });
 *      </code>
 * </pre>
 *
 */
public class IGGSDKTask {

    /**
     * Code of the IGGException passed to the listener when the task's run() throws.
     */
    public static final String ERROR_TASK = "10001";
    /**
     * Code passed to the listener when the executor itself throws on submission, for example when
     * the frequent pool rejects a task.
     */
    public static final String ERROR_EXECUTOR = "10002";

    private static final String TAG = "IGGSDKTask";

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
     * Because this queue practically never fills, the time-consuming pool never grows past
     * CORE_POOL_SIZE threads and does not reject tasks for lack of room.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Capacity is 10. Once the core threads are busy and 10 tasks wait, the pool adds threads up
     * to MAXIMUM_POOL_SIZE, and after that execute rejects. With 4 CPUs there are 5 core threads
     * and at most 9 threads, so 9 running plus 10 queued are accepted and the 20th concurrent task
     * is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(10);
    private static final ThreadFactory sSinglePoolThreadFactory =
            new ThreadFactory() {

                private final AtomicInteger threadNumber = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    LogUtils.d(TAG, "TimeConsumingTask newThread");
                    return new Thread(r, "TimeConsumingTask #" + threadNumber.getAndIncrement());
                }
            };
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "FrequentlyTask newThread");
            return new Thread(r, "FrequentlyTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * 执行耗时任务的多线程实例
     */
    private static final Executor SINGLE_INSTANCE_EXECUTOR
            = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sSinglePoolWorkQueue,
            sSinglePoolThreadFactory);

    /**
     * 执行频繁调用的任务的多线程实例
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue,
            sThreadFactory);

    /**
     * 执行频繁调用任务的线程进行任务调用。比如：网络IO通知的结果
     *
     * @param task           执行并返回数据的任务
     * @param resultListener 任务结果监听
     */
    public <R> void excuteForFrequently(IGGSDKTaskRunnable<R> task,
            IGGSDKTaskResultListener<R> resultListener) {
        excute(THREAD_POOL_EXECUTOR, task, resultListener);
    }

    /**
     * 执行耗时任务的线程进行任务调用。比如：网络IO请求
     *
     * @param task           执行并返回数据的任务
     * @param resultListener 任务结果监听
     */
    public <R> void excuteForTimeConsuming(IGGSDKTaskRunnable<R> task,
            IGGSDKTaskResultListener<R> resultListener) {
        excute(SINGLE_INSTANCE_EXECUTOR, task, resultListener);

    }

    private <R> void excute(Executor executor, final IGGSDKTaskRunnable<R> task,
            final IGGSDKTaskResultListener<R> resultListener) {
        try {
            // The wrapper, and so the listener, runs on a pool thread, not on the caller's thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final R result;
                    try {
                        // Only Exception is caught. An Error thrown by the task leaves run() and
                        // the listener is not called.
                        result = task.run();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        if (resultListener != null) {
                            resultListener.onResult(IGGException.exception(ERROR_TASK), null);
                        }
                        // Returning here keeps a failed task from also reporting success below;
                        // the listener gets a null result.
                        return;
                    }
                    if (resultListener != null) {
                        // On success the listener gets a "none" exception rather than null. The
                        // result is whatever the task returned, null included.
                        resultListener.onResult(IGGException.noneException(), result);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when execute throws, such as a rejection by the full frequent pool. In this
            // case the listener runs synchronously on the caller's thread.
            LogUtils.e(TAG, "", e);
            if (resultListener != null) {
                resultListener.onResult(IGGException.exception(ERROR_EXECUTOR), null);
            }
        }
    }

    /**
     * 任务结果监听
     *
     * @param <R>
     */
    public interface IGGSDKTaskResultListener<R> {

        /**
         * 任务结果
         *
         * @param result
         */
        void onResult(IGGException exception, R result);
    }

    /**
     * 任务
     *
     * @param <R>
     */
    public interface IGGSDKTaskRunnable<R> {

        /**
         * Called on a pool thread. Any Exception thrown is logged and turned into ERROR_TASK for
         * the listener.
         */
        R run() throws Exception;
    }

}

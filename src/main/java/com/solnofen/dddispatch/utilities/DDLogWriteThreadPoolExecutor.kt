/*
 * Configures a pool with 2 core threads, up to three threads per processor, a 30 second idle
 * timeout, a queue of at most 100 tasks and minimum-priority threads, and exposes one lazily made
 * instance. When the queue is full and every thread is busy, the rejection handler blocks the
 * submitting thread on queue.put until space frees; an interrupt drops the task. addTask does not
 * use this pool: it submits to WebServiceThreadPool's shared instance.
 */
package com.solnofen.dddispatch.utilities

import com.solnofen.dddispatch.webservice.baseapi.WebServiceThreadPool
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Threads beyond the two core ones start only after the 100 queue slots fill; with 4 processors
 * the maximum is 12.
 */
class DDLogWriteThreadPoolExecutor(
    processors: Int = Runtime.getRuntime().availableProcessors(),
    corePoolSize: Int = 2,
    maximumPoolSize: Int = 3 * processors
): ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
    LinkedBlockingQueue(100), ThreadFactory { runnable ->
        val thread = Thread(runnable)
        thread.priority = Thread.MIN_PRIORITY
        return@ThreadFactory thread },
    RejectedExecutionHandler { runnable, executor ->
        try {
            executor.queue.put(runnable)
        } catch (ignored: InterruptedException) {
            //do nothing
        } catch (ignored: RejectedExecutionException) {
        }
    }) {

    companion object {
        /**
         * The lazy value keeps the first executor, so POOLHOLDER's check for a shut-down pool runs
         * only on first access.
         */
        val instance: DDLogWriteThreadPoolExecutor by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            POOLHOLDER.getInstance()
        }
    }

    private object POOLHOLDER {
        private var instance: DDLogWriteThreadPoolExecutor? = null
        val poolInstance: DDLogWriteThreadPoolExecutor?
            get() {
                instance?.let {
                    if (!it.isShutdown && !it.isTerminating && !it.isTerminated) {
                        return it
                    }
                }

                return DDLogWriteThreadPoolExecutor().also {
                    instance = it
                }
            }

        fun getInstance(): DDLogWriteThreadPoolExecutor {
            return poolInstance!!
        }
    }

    /**
     * Submit a log thread for logs write as per parameters
     *
     * @param runnable the log write thread to execute
     * @return a Future representing pending completion of the task
     */
    fun addTask(runnable: Runnable): Future<*> {
        return WebServiceThreadPool.getSharedInstance()!!.submit(runnable)
    }
}

package com.solnofen.dddispatch.webservice.baseapi;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The one pool that runs every API call and log write, one at a time in the order they were
 * sent, so a reload sent after an acknowledgement sees it. While paused, the worker waits before
 * it starts its next task; a task already running goes on.
 */
public class WebServiceThreadPool extends ThreadPoolExecutor {

    private static WebServiceThreadPool sSharedInstance;

    private final ReentrantLock mPauseLock = new ReentrantLock();
    private final Condition mUnpaused = mPauseLock.newCondition();
    private boolean mIsPaused;

    private WebServiceThreadPool() {
        super(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }

    public static synchronized WebServiceThreadPool getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new WebServiceThreadPool();
        }
        return sSharedInstance;
    }

    public Future addTask(Runnable task) {
        return submit(task);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable task) {
        super.beforeExecute(thread, task);
        mPauseLock.lock();
        try {
            while (mIsPaused) {
                mUnpaused.await();
            }
        } catch (InterruptedException e) {
            thread.interrupt();
        } finally {
            mPauseLock.unlock();
        }
    }

    public void pause() {
        mPauseLock.lock();
        try {
            mIsPaused = true;
        } finally {
            mPauseLock.unlock();
        }
    }

    public void resume() {
        mPauseLock.lock();
        try {
            mIsPaused = false;
            mUnpaused.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }
}

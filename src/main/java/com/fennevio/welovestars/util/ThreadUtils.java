/*
 * Posts Runnables either to the main looper through one shared Handler or to a single background
 * HandlerThread, so UI work and background work each run in posting order on their own thread.
 */
package com.fennevio.welovestars.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mMainHandler = new Handler( Looper.getMainLooper() );

    public static void postToUiThread(Runnable r) {
        mMainHandler.post(r);
    }

    public static void postToUiThread(Runnable r, long delay) {
        mMainHandler.postDelayed(r, delay);
    }

    /**
     * Cancels only pending UI posts of this exact Runnable; tasks already sent to the worker
     * thread are not affected.
     */
    public static void removeFromUiThread(Runnable r) {
        mMainHandler.removeCallbacks(r);
    }

    private static HandlerThread mWorkerThread;
    private static Handler mWorkerHandler;
    /**
     * Synchronized so that concurrent first calls start only one worker thread, which is never
     * quit, so every later post reuses it.
     */
    public static synchronized void postToWorkerThread(Runnable r) {
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("WorkerThread");
            mWorkerThread.start();
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
        }
        mWorkerHandler.post(r);
    }
}

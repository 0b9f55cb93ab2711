package com.talrolor.weather.calendar.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: blocking I/O, chart data work, and callbacks on the main thread.
 */
public class AppExecutors {

    /**
     * The pool starts threads as concurrent blocking tasks need them and reuses idle ones.
     */
    public static final Executor ioExecutor = Executors.newCachedThreadPool();

    /**
     * A single thread runs chart work in submission order, never in parallel.
     */
    public static final Executor workExecutor = Executors.newSingleThreadExecutor();

    public static final Executor callbackExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posts to the main thread, so the command runs later even when called from it.
            handler.post(command);
        }
    };
}

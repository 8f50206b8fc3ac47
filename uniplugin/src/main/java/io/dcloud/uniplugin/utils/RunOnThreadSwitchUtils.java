/*
 * Runs work on background threads and delivers results to the main thread through one main-looper
 * Handler. Work given to onRun or onSwitchRun goes to a cached pool and may run in parallel, while
 * onSingleSwitchRun queues tasks on one thread so they run one at a time in submission order. For
 * a CallBack, runOnThread runs off the main thread and onUiThread then receives its ThreadData on
 * the main thread.
 */
package io.dcloud.uniplugin.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 子线程执行任务，结果切回主线程
 */
public class RunOnThreadSwitchUtils {
    private static RunOnThreadSwitchUtils instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public static RunOnThreadSwitchUtils getInstance() {
        if (instance == null) {
            instance = new RunOnThreadSwitchUtils();
        }
        return instance;
    }

    public interface CallBack {
        ThreadData runOnThread();

        void onUiThread(ThreadData data);
    }

    public static class ThreadData {
        public long arg;
        public String msg;
        public Object obj;

        public static ThreadData create(String msg) {
            return create(0, msg, null);
        }

        public static ThreadData create(long arg, String msg, Object obj) {
            ThreadData data = new ThreadData();
            data.arg = arg;
            data.msg = msg;
            data.obj = obj;
            return data;
        }
    }

    public void onRun(Runnable runnable) {
        pool.execute(runnable);
    }

    public void onMainRun(Runnable runnable) {
        // Already on the main thread, the task runs at once and synchronously; otherwise it is
        // posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void onSwitchRun(CallBack cb) {
        switchRun(pool, cb);
    }

    /**
     * 任务依次执行，一次一个
     */
    public void onSingleSwitchRun(CallBack cb) {
        switchRun(single, cb);
    }

    private void switchRun(ExecutorService executor, CallBack cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ThreadData data = null;
                try {
                    data = cb.runOnThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to an effectively final local so the inner Runnable can capture it.
                ThreadData result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onUiThread(result);
                    }
                });
            }
        });
    }
}

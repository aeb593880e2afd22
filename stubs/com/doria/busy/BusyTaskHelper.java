// Stand-in for the vendor's task library (com.doria.busy), which no registry serves: work on a background
// thread pool, results and delayed work on the main looper. A delayed job bound to an owner activity
// is dropped when that activity is finishing or gone by then. Callers reach it as the class itself
// (static) or through its fields instance, INSTANCE, runner and Companion, and through BusyRunner.
package com.doria.busy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class BusyTaskHelper {
    public static final BusyTaskHelper instance = new BusyTaskHelper();
    public static final BusyTaskHelper INSTANCE = instance;
    public static final BusyTaskHelper runner = instance;
    public static final BusyTaskHelper Companion = instance;

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    /** Runs on a background thread. */
    public static void executeAsync(Runnable task) { sPool.execute(task); }
    public static void run(Runnable task) { executeAsync(task); }

    /** Runs on the main thread: at once when already there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else sMain.post(task);
    }

    public static void postOnUiThread(Runnable task) { sMain.post(task); }
    public static void postMainDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    public static void runDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    public static void postDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    public static void post(Function0<Unit> task) { sMain.post(task::invoke); }

    /** Runs task on the main thread after delayMs, unless owner (an Activity) is finishing or gone by then. */
    public static void postDelayed(long delayMs, Object owner, Function0<Unit> task) {
        WeakReference<Object> ref = new WeakReference<>(owner);
        sMain.postDelayed(() -> {
            Object o = ref.get();
            if (owner != null && (o == null || (o instanceof Activity && (((Activity) o).isFinishing() || ((Activity) o).isDestroyed())))) return;
            task.invoke();
        }, delayMs);
    }

    public static void runDelayed(long delayMs, Object owner, Function0<Unit> task) { postDelayed(delayMs, owner, task); }
    public static void postOnUiThreadDelayed(long delayMs, Object owner, Function0<Unit> task) { postDelayed(delayMs, owner, task); }

    private static final java.util.Map<Integer, Object> sLatest = new java.util.concurrent.ConcurrentHashMap<>();

    /** Runs a task's background part on the pool and its onPostExecute on the main thread, unless superseded or its owner is gone. */
    public static void run(BusyTask task) {
        final BusyTask.TaskBuilder spec = task.spec;
        if (spec.taskId != 0) sLatest.put(spec.taskId, task);
        if (spec.task instanceof Runnable) {
            executeAsync((Runnable) spec.task);
            return;
        }
        execute((BusyAsyncTask<?, ?, ?>) spec.task, () -> (spec.taskId == 0 || sLatest.get(spec.taskId) == task)
                && com.doria.executor.ExecutorBuilder.isAlive(spec.executor));
    }

    public static void submit(BusyTask task) { run(task); }

    public static void run(BusyAsyncTask<?, ?, ?> task) { execute(task, () -> true); }

    public static void execute(BusyAsyncTask<?, ?, ?> task) { run(task); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void execute(final BusyAsyncTask task, final java.util.function.BooleanSupplier deliver) {
        executeAsync(() -> {
            final Object result = task.doInBackground(task.params);
            sMain.post(() -> {
                if (deliver.getAsBoolean()) task.onPostExecute(result);
            });
        });
    }

    public static void runOnUi(Runnable task) { runOnUiThread(task); }

    /** The main-thread poster under its other name. */
    public static class BusyRunner {
        public static void postDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    }
}

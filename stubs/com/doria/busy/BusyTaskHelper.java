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
    public static void runOnUi(Runnable task) { runOnUiThread(task); }

    /** Runs on the main thread: at once when already there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else sMain.post(task);
    }

    public static void postOnUiThread(Runnable task) { sMain.post(task); }
    public static void postMainDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    public static void runDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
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

    public static void postDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
    public static void postToMain(Function0<Unit> task) { post(task); }

    private static final java.util.concurrent.atomic.AtomicInteger sIds = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.Map<Integer, BusyTask> sTasks = new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Integer, Integer> sLatest = new java.util.concurrent.ConcurrentHashMap<>();

    /** Runs the task (background work, then its result on the main thread); the id cancels it. */
    public int execute(BusyTask task) {
        final int id = sIds.incrementAndGet();
        sTasks.put(id, task);
        if (task.taskId != 0) sLatest.put(task.taskId, id);
        Runnable work = () -> {
            if (!sTasks.containsKey(id)) return;
            if (task.runnable != null) task.runnable.run();
            if (task.asyncTask != null) runAsync(id, task, task.asyncTask);
            else sTasks.remove(id);
        };
        if (task.uiThread) sMain.post(work);
        else sPool.execute(work);
        if (task.timeoutMs > 0) sMain.postDelayed(() -> cancel(id), task.timeoutMs);
        return id;
    }

    @SuppressWarnings("unchecked")
    private static <P, R> void runAsync(int id, BusyTask task, BusyAsyncTask<P, ?, R> async) {
        final R result = async.doInBackground(async.params);
        sMain.post(() -> {
            if (sTasks.remove(id) == null || async.cancelled) return;
            if (task.taskId != 0 && sLatest.get(task.taskId) != id) return;
            if (!com.doria.executor.ExecutorBuilder.isAlive(task.owner)) return;
            async.onPostExecute(result);
        });
    }

    public static int run(BusyTask task) { return instance.execute(task); }
    public static int submit(BusyTask task) { return instance.execute(task); }
    public static int run(BusyAsyncTask<?, ?, ?> task) { return execute(task); }

    public static int execute(BusyAsyncTask<?, ?, ?> task) {
        return instance.execute(new BusyTask.TaskBuilder().setTask(task).build());
    }

    /** Drops the task: its result never reaches onPostExecute. */
    public static void cancel(int id) {
        BusyTask task = sTasks.remove(id);
        if (task != null && task.asyncTask != null) task.asyncTask.cancel();
    }

    public static void cancelTask(int id) { cancel(id); }

    /** The main-thread poster and task runner under its other name. */
    public static class BusyRunner {
        public static void postDelayed(Runnable task, long delayMs) { sMain.postDelayed(task, delayMs); }
        public static void postDelayed(long delayMs, Object owner, Function0<Unit> task) { BusyTaskHelper.postDelayed(delayMs, owner, task); }
        public static int execute(Runnable task) { return instance.execute(new BusyTask.TaskBuilder().setTask(task).build()); }
        public static int run(BusyTask task) { return instance.execute(task); }
    public static int submit(BusyTask task) { return instance.execute(task); }
    public static int run(BusyAsyncTask<?, ?, ?> task) { return execute(task); }

    public static int execute(BusyAsyncTask<?, ?, ?> task) { return BusyTaskHelper.execute(task); }
        public static void cancel(int id) { BusyTaskHelper.cancel(id); }
    }
}

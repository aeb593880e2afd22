// Stand-in for the vendor's task library (com.doria.busy): a unit of work (a Runnable or a BusyAsyncTask)
// with how to run it: on the main thread or not, bound to an owner that must still be alive for the
// result, with a timeout. BusyTaskHelper runs it.
package com.doria.busy;

import java.util.concurrent.TimeUnit;

public class BusyTask {
    public enum QueueMode { ALONE_QUEUE_NEW, ALONE_QUEUE_OLD, QUEUE }

    public enum ExecuteMode { ALONE_EXECUTE, PARALLEL_EXECUTE }

    public enum Lifecycle { ALONE_LIFE, ALONE_EXECUTE }

    public enum LifeMode { ALONE_LIFE }

    public enum Dispatch { MAIN }

    public enum ThreadMode { MAIN }

    private static final java.util.concurrent.atomic.AtomicInteger ids = new java.util.concurrent.atomic.AtomicInteger(1);

    /** Ids for tasks of which only the newest started keeps its result. */
    public static class IdGenerator {
        public static int next() { return ids.getAndIncrement(); }
    }

    public static final BusyTask Companion = new BusyTask();

    public int newTaskType() { return ids.getAndIncrement(); }

    public static class Group {
        public static int getDefault() { return 0; }
    }

    public static final BusyTask INSTANCE = new BusyTask();

    Runnable runnable;
    BusyAsyncTask<?, ?, ?> asyncTask;
    Object owner;
    boolean uiThread;
    long timeoutMs;
    int taskId;

    public void runInBackground(Runnable task) {
        BusyTaskHelper.executeAsync(task);
    }

    public static class TaskBuilder {
        private final BusyTask task = new BusyTask();

        public TaskBuilder setTask(BusyAsyncTask<?, ?, ?> t) { task.asyncTask = t; return this; }

        public TaskBuilder setTask(Runnable r) { task.runnable = r; return this; }

        public TaskBuilder task(BusyAsyncTask<?, ?, ?> t) { return setTask(t); }

        public TaskBuilder task(Runnable r) { return setTask(r); }

        public TaskBuilder setAsyncTask(BusyAsyncTask<?, ?, ?> t) { return setTask(t); }

        /** The owner (an ExecutorBuilder's activity or view) whose end drops the result. */
        public TaskBuilder setExecutor(Object executor) { task.owner = executor; return this; }

        public TaskBuilder executor(Object executor) { return setExecutor(executor); }

        public Object getExecutor() { return task.owner; }

        /** A newer task of the same id supersedes an older one still running: the older's result is dropped. */
        public TaskBuilder taskId(int id) { task.taskId = id; return this; }

        public TaskBuilder taskType(int type) { return taskId(type); }

        public TaskBuilder lifecycle(Lifecycle lifecycle) { return this; }

        public TaskBuilder lifeMode(LifeMode mode) { return this; }

        public TaskBuilder showProgress() { return this; }

        public TaskBuilder setUiThread() { task.uiThread = true; return this; }

        public TaskBuilder setTimeout(long time, TimeUnit unit) { task.timeoutMs = unit.toMillis(time); return this; }

        public TaskBuilder setQueueMode(QueueMode mode) { return this; }

        public TaskBuilder executeMode(ExecuteMode mode) { return this; }

        public TaskBuilder group(int group) { return this; }

        public BusyTask build() { return task; }
    }
}

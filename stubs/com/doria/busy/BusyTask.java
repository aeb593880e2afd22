// Stand-in for the vendor's task library (com.doria.busy), which no registry serves: a BusyAsyncTask (or Runnable)
// with an id, bound to an owner. A newer task of the same id supersedes an older one still running: the older's
// result is dropped.
package com.doria.busy;

import java.util.concurrent.atomic.AtomicInteger;

public class BusyTask {
    private static final AtomicInteger ids = new AtomicInteger(1);

    public enum Lifecycle { ALONE_LIFE, ALONE_EXECUTE }

    public enum LifeMode { ALONE_LIFE }

    public enum Dispatch { MAIN }

    public enum ThreadMode { MAIN }

    public static class IdGenerator {
        public static int next() { return ids.getAndIncrement(); }
    }

    public static final BusyTask Companion = new BusyTask(null);

    public int newTaskType() { return ids.getAndIncrement(); }

    final TaskBuilder spec;

    private BusyTask(TaskBuilder spec) {
        this.spec = spec;
    }

    public static class TaskBuilder {
        Object task;
        int taskId;
        Object executor;

        public TaskBuilder task(Object task) { this.task = task; return this; }
        public TaskBuilder taskId(int id) { this.taskId = id; return this; }
        public TaskBuilder taskType(int type) { return this; }
        public TaskBuilder lifecycle(Lifecycle lifecycle) { return this; }
        public TaskBuilder lifeMode(LifeMode mode) { return this; }
        public TaskBuilder executor(Object executor) { this.executor = executor; return this; }
        public Object getExecutor() { return executor; }
        public BusyTask build() { return new BusyTask(this); }
    }
}

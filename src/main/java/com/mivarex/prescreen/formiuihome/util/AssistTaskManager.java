/*
 * Lazily created singleton that wraps a fixed thread pool. execute runs fire-and-forget work,
 * while submit records each Future under a numeric id so that remove can later cancel it.
 */
package com.mivarex.prescreen.formiuihome.util;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AssistTaskManager {

    private static AssistTaskManager sManager;
    private ExecutorService pool;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count; for example, 8 processors give 9 worker threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * Shared by thread names and task ids, so ids are unique within the process but not
     * consecutive.
     */
    private static AtomicInteger idAtomicInteger = new AtomicInteger(1);
    /**
     * Guarded by synchronizing on the list itself; an entry stays until remove is called with its
     * id.
     */
    private static SparseArray<Future> taskList = new SparseArray<>();


    private AssistTaskManager() {
        pool = Executors.newFixedThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "AssistTask #" + idAtomicInteger.getAndIncrement());
            }
        });
    }

    public static synchronized AssistTaskManager getInstance() {
        if (sManager == null) {
            sManager = new AssistTaskManager();
        }
        return sManager;
    }


    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }


    public int submit(Runnable runnable) {
        int infoId = idAtomicInteger.getAndIncrement();
        synchronized (taskList) {
            Future future = pool.submit(runnable);
            taskList.put(infoId, future);
            return infoId;
        }

    }


    /**
     * An unknown id does nothing. The lookup and removal happen together under the lock, and
     * cancel(true) runs outside it, interrupting the task if it is already running.
     */
    public void remove(int taskId) {
        Future future;
        synchronized (taskList) {
            future = taskList.get(taskId);
            taskList.remove(taskId);
        }
        if (future != null) {
            future.cancel(true);
        }
    }
}

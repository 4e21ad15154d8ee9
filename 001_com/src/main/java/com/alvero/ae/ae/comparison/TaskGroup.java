/*
 * Tracks tasks run on ParallelExecutor's shared pool, so callers can prune finished tasks, count
 * those still pending, or wait for all of them.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.support.WrappingException;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class TaskGroup {
    final ArrayList<Future<?>> tasks = new ArrayList<>();

    public int removeDone() {
        int res = 0;
        for (int i = 0; i < tasks.size(); i++) {
            var task = tasks.get(i);
            if (task.isDone()) {
                res++;
                // Stepping i back after a removal rechecks the slot the next task shifted into;
                // with finished tasks at 0 and 1, both are removed.
                tasks.remove(i--);
            }
        }
        return res;
    }

    public int pendingCount() {
        return tasks.size();
    }

    public void submitTask(final @NotNull Runnable task) {
        var future = ParallelExecutor.executor.submit(task);
        tasks.add(future);
    }

    public void awaitAll() {
        for (var task : tasks) {
            try {
                task.get();
            } catch (Exception e) {
                // On the first failure, the remaining tasks are neither awaited nor cleared.
                throw new WrappingException(e);
            }
        }
        tasks.clear();
    }
}

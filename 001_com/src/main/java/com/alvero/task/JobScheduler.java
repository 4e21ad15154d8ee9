/*
 * Runs a root job and all its transitive dependencies on a cached thread pool. schedule walks the
 * graph depth-first and gives each job one future, memoized in a map, so a job shared by several
 * dependents runs once. Each submitted task blocks until all of its dependency futures finish,
 * then runs its job. execute can be used only once, because it shuts the pool down right after
 * scheduling.
 */
package com.alvero.task;

import com.alvero.support.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public final class JobScheduler  {

    @NotNull
    private final Job root;
     @NotNull
     private final HashMap<Job, CompletableFuture<?>> futures = new HashMap();
     @NotNull
     private final ExecutorService executor = Executors.newCachedThreadPool();
  
     public JobScheduler(@NotNull Job root) {
        this.root = root;
    }
  
     public final CompletableFuture<?> execute() {
        CompletableFuture<?> execute = schedule(root);
        // Shutdown only blocks new submissions; tasks already submitted still run, and the
        // returned future completes when the root job does.
        executor.shutdown();
        return execute;
    }

    private CompletableFuture<?> schedule(
             @NotNull Job job) {
        CompletableFuture<Object> existing = (CompletableFuture<Object>) futures.get(job);
        if (existing != null) return existing;

        CompletableFuture<Object> future = new CompletableFuture<>();
        // The future is registered before recursing, so a second path to the same job reuses it,
        // such as long1 under both job1 and job2 in main.
        futures.put(job, future);
        List<? extends Job> dependencies = job.getDependencies();

        // This local list shadows the map field for the rest of the method.
        ArrayList<CompletableFuture<?>> futures = new ArrayList<>();
        for (Job dependency : dependencies) {
            futures.add(schedule(dependency));
        }

        CompletableFuture<?> all = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));


        executor.submit(() -> {
            try {
                // If any dependency failed, join throws, so the failure is recorded on this job's
                // future and passes to every dependent up to the root.
                all.join();
                job.run();

                future.complete(null);
                return null;
            } catch (Exception e) {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }



    /**
     * long1 and long2 sleep in parallel, so the run should take about four seconds, the longer
     * sleep, rather than seven.
     */
    public static void main(String[] args) {
        SimpleJob finalJob = new SimpleJob();
        SimpleJob long1 = new SimpleJob();
        long1.setAction(() -> {
            Stopwatch w = new Stopwatch();
            System.out.println("Long#1 calculation");
            Thread.sleep(3 * 1000);
            System.out.println("Long#1 complete; w = " + w);
        });
        SimpleJob job1 = new SimpleJob();
        job1.addDependencies(long1);
        job1.setAction(() -> {
            System.out.println("job1 complete");
        });
        SimpleJob long2 = new SimpleJob();
        long2.setAction(() -> {
            Stopwatch w = new Stopwatch();
            System.out.println("Long#2 calculation");
            Thread.sleep(4 * 1000);
            System.out.println("Long#2 complete; w = " + w);
        });
        SimpleJob job2 = new SimpleJob();
        job2.addDependencies(long1, long2);
        job2.setAction(() -> {
            System.out.println("job2 complete");
        });
        finalJob.addDependencies(job1, job2);
        Stopwatch w = new Stopwatch();

        JobScheduler scheduler = new JobScheduler(finalJob);
        System.out.println("Synchronizing...");
        scheduler.execute().join();
        System.out.println("Synchronization complete...; w=" + w);
    }
}

/*
 * Runs a dependency graph of tasks on a cached thread pool, starting each task only after all of
 * its dependencies have finished. schedule walks the graph from the root in the calling thread,
 * creating one CompletableFuture per task and submitting a job that waits on the dependencies'
 * futures, then runs the task. The futures map makes a task reached by several paths run only
 * once. execute returns the root's future, which completes when the whole graph has run or fails
 * when any task in it fails.
 */
package com.alvero.task;

import com.alvero.annotations.NotNull;
import com.alvero.support.Stopwatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Lombok;
import lombok.val;

public final class TaskRunner {
  private final @NotNull Task root;
  /**
   * Filled only by schedule, which runs in the calling thread, so the pool threads never touch
   * this map.
   */
  private final @NotNull HashMap<Task, CompletableFuture<?>> futures = new HashMap<>();
  private final @NotNull ExecutorService executor = Executors.newCachedThreadPool();

  public TaskRunner(final @NotNull Task root) {
    super();
    this.root = root;
  }

  
  public CompletableFuture<?> execute() {
    val ret = schedule(root);
    // shutdown rejects new submissions but lets the jobs already submitted by schedule finish.
    executor.shutdown();
    return ret;
  }

  @SuppressWarnings({ "cast", "unchecked", "rawtypes" })
  private CompletableFuture<?> schedule(final @NotNull Task task) {
    final CompletableFuture<?> existingFuture = futures.get(task);
    if (existingFuture != null) { return existingFuture; }
    val f = new CompletableFuture<Void>();
    // Registered before the recursion, so a dependency shared by two tasks gets the same future
    // and is submitted only once.
    futures.put(task, f);
    
    val deps = task.getDependencies();
    val depsF = new ArrayList<CompletableFuture<?>>();
    for (val t : deps) {
      depsF.add(schedule(t));
    }
    val allDepsDone = CompletableFuture.allOf((CompletableFuture[])depsF.toArray(new CompletableFuture[0]));
    executor.submit(() -> {
      try {
        // If any dependency failed, join throws, and the catch below fails this task's future too,
        // so a failure spreads up to the root.
        allDepsDone.join();
        task.run();
        f.complete(null);
        return null;
      } catch (Exception e) {
        f.completeExceptionally(e);
        throw e;
      }
    });
    return f;
  }

  // test
  public static void main(final String[] args) {
    val job = new Job();
    val job1Dep1 = new Job();
    job1Dep1.setAction(() -> {
      val w = new Stopwatch();
      System.out.println("Long#1 calculation");
      try {
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        throw Lombok.sneakyThrow(e);
      }
      System.out.println("Long#1 complete; w = " + w);
    });
    val job1 = new Job();
    job1.addDependencies(job1Dep1);
    job1.setAction(() -> System.out.println("job1 complete"));
    
    
    val job2Dep1 = new Job();
    job2Dep1.setAction(() -> {
      val w = new Stopwatch();
      System.out.println("Long#2 calculation");
      try {
        Thread.sleep(4000);
      } catch (InterruptedException e) {
        throw Lombok.sneakyThrow(e);
      }
      System.out.println("Long#2 complete; w = " + w);
    });
    val job2 = new Job();
    job2.addDependencies(job1Dep1, job2Dep1);
    job2.setAction(() -> System.out.println("job2 complete"));
    
    job.addDependencies(job1, job2);
    
    // job1Dep1 is shared by job1 and job2 but runs only once, and the 3-second and 4-second jobs
    // run in parallel, so the whole run takes about 4 seconds.
    final val w = new Stopwatch();
    val runner = new TaskRunner(job);
    System.out.println("Synchronizing...");
    runner.execute().join();
    System.out.println("Synchronization complete...; w=" + w);
  }
}

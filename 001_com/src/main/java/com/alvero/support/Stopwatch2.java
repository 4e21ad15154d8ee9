/*
 * Times code by storing System.nanoTime in one static field on start and printing the seconds
 * since then. Every caller shares that single start time.
 */
package com.alvero.support;

public final class Stopwatch2 {
  private static long startTime;
  
  public static void start() {
    startTime = System.nanoTime();
  }

  public static void printElapsedTime() {
    printElapsed("");
  }
  
  public static void printElapsed(String label) {
    long endTime = System.nanoTime();
    System.out.printf("%s%s%5.3f s\n", label, label.isEmpty() ? "Time " : ": ", (endTime - startTime) / 1e9);
  }

}

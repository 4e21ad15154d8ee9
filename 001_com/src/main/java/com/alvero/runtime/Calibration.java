/*
 * Measures thread CPU time for a fixed sorting workload: performOperation reads the time around
 * doSorts and adds the difference to the Counter, while sort and swap each add one to the
 * Counter's call count.
 */
package com.alvero.runtime;

public final class Calibration {
    static void doSorts(Counter counter) {
        // 1500 elements holding 0..99 repeated; for example, index 250 holds 50.
        int size = 1500;
        int[] trivial = new int[size];
        for (int i = 0; i < trivial.length; i++) {
            trivial[i] = i % 100;
        }
        sort(trivial, counter);
    }

    static void sort(int[] a, Counter counter) {
        counter.myCount += 1;
        for (int i = 0; i < a.length; i++) {
            for (int j = i + 1; j < a.length; j++) {
                if (a[i] > a[j])
                    swap(a, a[i], a[j], counter);
            }
        }
    }

    static void swap(int[] a, int i, int j, Counter counter) {
        counter.myCount += 1;
        int n = a[i];
        a[i] = a[j];
        a[j] = n;
    }

    static final class Counter {
        long myTimeNs;
        int myCount;
    }

    /**
     * Adds to the Counter rather than resetting it, so repeated calls sum their times in myTimeNs.
     */
    public static void performOperation(Counter counter) {
        long startTime = Core.getCurrentThreadCPUTimeNs();
        doSorts(counter);
        long endTime = Core.getCurrentThreadCPUTimeNs();
        counter.myTimeNs += endTime - startTime;
    }
}

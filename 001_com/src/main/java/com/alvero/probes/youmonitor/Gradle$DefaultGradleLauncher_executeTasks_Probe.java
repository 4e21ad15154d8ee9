/*
 * Entry hook passing control to Gradle.onBuildStart, which counts nested starts.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$DefaultGradleLauncher_executeTasks_Probe {
    public static void onEnter() {
        Gradle.onBuildStart();
    }
}

/*
 * Brackets a launcher run: entry calls Gradle.onBuildStart, and exit passes launcher, result and
 * throwable to Gradle.onBuildEnd.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$DefaultGradleLauncher_run_Probe {
    public static void onEnter() {
        Gradle.onBuildStart();
    }

    public static void onExit(Object o0, Object retVal, Throwable throwable) {
        Gradle.onBuildEnd(o0, retVal, throwable);
    }
}

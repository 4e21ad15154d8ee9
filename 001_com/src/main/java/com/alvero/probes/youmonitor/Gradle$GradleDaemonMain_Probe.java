/*
 * Entry hook marking the process as a daemon by setting Gradle.ourIsDaemon.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$GradleDaemonMain_Probe {
    public static void onEnter() {
        Gradle.ourIsDaemon = true;
    }
}

/*
 * Exit hook passing the launcher, result and any thrown exception to Gradle.onBuildEnd.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$DefaultGradleLauncher_finishBuild_Probe {
    public static void onExit(Object o0, Object retVal, Throwable throwable) {
        Gradle.onBuildEnd(o0, retVal, throwable);
    }
}

/*
 * Exit hook that returns the intercepted boolean result unchanged.
 */
package com.alvero.probes.youmonitor;

public final class Gradle$DaemonParametersPatcher {
    public static boolean onReturn(boolean retVal) {
        return retVal;
    }
}

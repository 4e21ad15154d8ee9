/*
 * Java bridge to native Windows code for .NET and IIS checks, process profiling and registry
 * access; the static block runs Natives.a() once, on first use of the class, before any of these
 * calls. The registry helpers pair every native call, issuing it once with the flag true and once
 * with false, so writes and deletes reach both variants and reads merge them.
 */
package com.alvero.dotnet;

import com.alvero.Natives;

import java.util.Arrays;
import java.util.HashSet;

/**
 * @noinspection SameParameterValue
 */
public final class NetNatives {
    static {
        Natives.a();
    }

    public static native boolean isFramework4Installed();

    /**
     * Start IIS.
     *
     * @return true if started successfully
     */
    public static synchronized native boolean startIIS();

    /**
     * Stop IIS.
     *
     * @return true if stopped successfully
     */
    public static synchronized native boolean stopIIS();

    /**
     * Check that IIS is running.
     *
     * @return true if running
     */
    public static synchronized native boolean isIISRunning();

    /**
     * @return true if IIS is installed
     */
    public static synchronized native boolean isIISInstalled();

    public static native boolean isDllRegistered(String classid, boolean isClsid);

    /**
     * @return guid or null
     */
    public static native String getProfilerGUID();

    /**
     * Creates the key first where needed, then writes the same string under both flag values.
     */
    public static void setRegString(String regPath, String name, String value) {
        createKeyIfNeeded(regPath);
        Natives.setWinRegStringValue(regPath, name, value, true);
        Natives.setWinRegStringValue(regPath, name, value, false);
    }

    /**
     * Acts only for the exact path SOFTWARE\\YNP, creating it under both flag values; any other
     * path is left as is.
     */
    private static void createKeyIfNeeded(String regPath) {
        if (!"SOFTWARE\\YNP".equals(regPath)) {
            return;
        }
        Natives.createWinRegKey(regPath, true);
        Natives.createWinRegKey(regPath, false);
    }

    public static void setRegInt(String regPath, String name, int value) {
        createKeyIfNeeded(regPath);
        Natives.setWinRegIntValue(regPath, name, value, true);
        Natives.setWinRegIntValue(regPath, name, value, false);
    }

    public static void deleteRegValue(String regPath, String name) {
        Natives.deleteWinRegValue(regPath, name, true);
        Natives.deleteWinRegValue(regPath, name, false);
    }

    /**
     * Union of both listings with duplicates dropped, in HashSet order: {A, B} and {B, C} give A,
     * B, C in no fixed order.
     */
    public static String[] getRegSubKeys(String regPath) {
        HashSet set = new HashSet();
        set.addAll(Arrays.asList(Natives.getWinRegSubKeys(regPath, true)));
        set.addAll(Arrays.asList(Natives.getWinRegSubKeys(regPath, false)));
        return (String[]) set.toArray(new String[set.size()]);
    }

    public static native boolean profile(String pathToExe, String commandLine, String envBlock);

    public static native String getVSPluginExchangeData();

    public static native void setVSPluginExchangeData(String pid);
}

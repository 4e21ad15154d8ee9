/*
 * Keeps a process-wide flag that ImagingLib failed, and logs the error together with the current
 * value of ImagingLib's static useLib field, read reflectively.
 */
package com.alvero.ui;

import com.alvero.support.NativeFieldAccessor;
import com.alvero.util2.log.ErrorDetails;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;

/**
 * Records that sun.awt.image.ImagingLib failed, so drawing can fall back to workarounds.
 */
public class ImagingLibFallback {

    private static boolean failed = false;

    public static void reportFailure(@NotNull Throwable e) {
        failed = true;

        String s;
        try {
            // Any failure while reading the field is caught and its description goes into the log
            // message instead.
            Class<?> c = Class.forName("sun.awt.image.ImagingLib");
            NativeFieldAccessor fa = new NativeFieldAccessor(c, "useLib");
            Object o = fa.get(null);
            s = "" + o;
        } catch (Throwable e2) {
            s = "exception happened: " + ErrorDetails.describe(e2);
        }

        Log.error("ImagingLib failed - drawing should fall back to workarounds:\n" + "\tImagingLib.useLib status: " + s,
                e);
    }

    public static boolean isFailed() {
        return failed;
    }

}

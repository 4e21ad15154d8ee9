/*
 * Records a failure of image filtering in a static flag that later checks read, and logs it with
 * the value of the JDK's ImagingLib.useLib static field, read by reflection, or with the exception
 * that reading it raised.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.LogFormat;
import com.alvero.ag.log.Logger2;
import com.alvero.support.NativeFieldAccessor;

public class DisplayUtil {

	/**
	 * Set only by reportFailure and never cleared, so one failure affects the rest of the run.
	 */
	private static boolean broken;

	public static void reportFailure(@NotNull Throwable th) {
		broken = true;
		String useLibValue;
		try {
			Class<?> imagingLib = Class.forName("sun.awt.image.ImagingLib");
			useLibValue = String.valueOf(new NativeFieldAccessor(imagingLib, "useLib").get(null));
		} catch (Throwable e) {
			useLibValue = "exception happened: " + LogFormat.stackTraceOf(e);
		}
		Logger2.error("ImagingLib failed - drawing should fall back to workarounds:\n\tImagingLib.useLib status: " + useLibValue, th);
	}

	public static boolean isBroken() {
		return broken;
	}

	/** Shadows are not drawn once image filtering has failed (isBroken). */
	public static boolean isShadowSuppressed() {
		return isBroken();
	}

	/** reportFailure under the name the callout uses. */
	public static void logException(@NotNull Throwable th) {
		reportFailure(th);
	}
}

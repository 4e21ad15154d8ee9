package com.alvero.util;

import com.alvero.annotations.NotNull;

public final class JavaVersion {
	private JavaVersion() {
	}

	/**
	 * The feature release number of a java.version value: "1.8.0_292" gives 8, "11.0.2" gives 11,
	 * "17-ea" gives 17. A value that does not start with a number gives 0.
	 */
	public static int getJavaVersion(@NotNull String version) {
		// "1.8.0_292" becomes "8.0_292", whose leading digits give 8.
		String s = version.startsWith("1.") ? version.substring(2) : version;
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end)))
			end++;
		if (end == 0)
			return 0;
		try {
			return Integer.parseInt(s.substring(0, end));
		}
		catch (NumberFormatException e) {
			// A run of digits too long for an int also gives 0.
			return 0;
		}
	}
}

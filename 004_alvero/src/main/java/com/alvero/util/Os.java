package com.alvero.util;

import com.alvero.annotations.NotNull;

import java.util.Locale;

/**
 * The operating system family, detected from the os.name property.
 */
public enum Os {
	LINUX,
	MAC,
	WINDOWS,
	OTHER;

	/**
	 * The value is read once, when the class is loaded; a later change to os.name is not seen. An
	 * unset or unreadable property gives OTHER.
	 */
	private static final Os ourCurrent = detect(Properties.os_name.value(""));

	@NotNull
	public static Os getCurrent() {
		return ourCurrent;
	}

	@NotNull
	static Os detect(@NotNull String osName) {
		// Locale.US keeps case folding independent of the default locale. Under a Turkish locale,
		// "WINDOWS" would not lower to "windows".
		String name = osName.toLowerCase(Locale.US);
		if (name.startsWith("linux"))
			return LINUX;
		if (name.startsWith("mac"))
			return MAC;
		if (name.startsWith("windows"))
			return WINDOWS;
		return OTHER;
	}

	public boolean isLinux() {
		return this == LINUX;
	}

	public boolean isMac() {
		return this == MAC;
	}

	public boolean isWindows() {
		return this == WINDOWS;
	}
}

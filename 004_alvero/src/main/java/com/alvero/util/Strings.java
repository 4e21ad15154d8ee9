package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class Strings {
	private Strings() {
	}

	public static boolean isNullOrEmpty(@Nullable String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Appends {@code s}, preceded by {@code separator} when the builder already holds text. An empty
	 * {@code s} is skipped, so no separator is left dangling.
	 */
	public static void appendSeparated(@NotNull StringBuilder b, @NotNull String s, @NotNull String separator) {
		if (s.isEmpty())
			return;
		// Text already in the builder counts too, so appending "a", "" and "b" with ", " gives "a,
		// b".
		if (b.length() > 0)
			b.append(separator);
		b.append(s);
	}
}

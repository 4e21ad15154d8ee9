package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Arrays;

/**
 * An application version of exactly three dot-separated non-negative numbers, e.g. "2025.3.134".
 */
public final class AppVersion {
	private static final int PART_COUNT = 3;

	@NotNull
	private final String myText;
	@NotNull
	private final int[] myParts;

	private AppVersion(@NotNull String text, @NotNull int[] parts) {
		myText = text;
		myParts = parts;
	}

	/**
	 * @return the version, or null when {@code text} is not three dot-separated numbers
	 */
	@Nullable
	public static AppVersion parseSafe(@NotNull String text) {
		// The limit -1 keeps trailing empty pieces, so "1.2.3." gives four pieces and is rejected
		// rather than read as "1.2.3".
		String[] pieces = text.split("\\.", -1);
		if (pieces.length != PART_COUNT)
			return null;
		int[] parts = new int[PART_COUNT];
		for (int i = 0; i < PART_COUNT; i++) {
			String piece = pieces[i];
			// This rejects signs such as "+1" or "-1", which Integer.parseInt would otherwise
			// accept.
			if (piece.isEmpty() || !piece.chars().allMatch(Character::isDigit))
				return null;
			try {
				parts[i] = Integer.parseInt(piece);
			}
			catch (NumberFormatException e) {
				// A piece too large for an int, such as "99999999999", ends up here.
				return null;
			}
		}
		return new AppVersion(text, parts);
	}

	@NotNull
	public static AppVersion parse(@NotNull String text) {
		AppVersion version = parseSafe(text);
		if (version == null)
			throw new IllegalArgumentException("Invalid app version: " + text);
		return version;
	}

	@Override
	public boolean equals(Object o) {
		// Only the numbers count, so "1.02.3" equals "1.2.3" even though their toString values
		// differ.
		return o instanceof AppVersion && Arrays.equals(myParts, ((AppVersion) o).myParts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(myParts);
	}

	@Override
	public String toString() {
		return myText;
	}
}

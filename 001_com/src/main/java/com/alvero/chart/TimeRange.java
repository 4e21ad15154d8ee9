/*
 * Immutable pair of a whole range (start) and a selected range (end); the factory keeps the
 * selection inside the whole range.
 */
package com.alvero.chart;

import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class TimeRange {
	@NotNull
	private static final TimeRange EMPTY = of(ValueRange.empty(), ValueRange.empty());

	@NotNull
	private final ValueRange start;

	@NotNull
	private final ValueRange end;

	public static TimeRange empty() {
		return EMPTY;
	}

	@NotNull
	public static TimeRange of(@NotNull final ValueRange allRange, @NotNull final ValueRange end) {
		// Kept as given when allRange contains both ends; otherwise each end is clamped on its
		// own, e.g. whole 0..100 and selection -10..50 become 0..50.
		if (allRange.contains(end.getMin()) && allRange.contains(end.getMax())) {
			return new TimeRange(allRange, end);
		}
		else {
			/* Clamp the selected range into the whole range. */
			final double start2 = MathUtils.clamp(end.getMin(), allRange.getMin(), allRange.getMax());
			final double end2 = MathUtils.clamp(end.getMax(), allRange.getMin(), allRange.getMax());
			return new TimeRange(allRange, ValueRange.of(start2, end2));
		}
	}

	private TimeRange(@NotNull final ValueRange start, @NotNull final ValueRange end) {
		this.start = start;
		this.end = end;
	}

	@NotNull
	public ValueRange getStart() {
		return this.start;
	}

	@NotNull
	public ValueRange getEnd() {
		return this.end;
	}
}

/*
 * Immutable pairing of a RangeMode with a ValueRange, created only through the three factories.
 */
package com.alvero.chart;

import org.jetbrains.annotations.NotNull;

public final class RangeSelection {
	/**
	 * Shared instance returned by every all() call; its range is ValueRange.empty().
	 */
	@NotNull
	private static final RangeSelection ALL = new RangeSelection(RangeMode.ALL, ValueRange.empty());

	@NotNull
	private final RangeMode mode;

	@NotNull
	private final ValueRange range;

	@NotNull
	public static RangeSelection all() {
		return ALL;
	}

	@NotNull
	public static RangeSelection last(final long duration) {
		// The range runs from 0 to the duration, e.g. last(60) stores 0..60.
		return new RangeSelection(RangeMode.LAST, ValueRange.of(0, duration));
	}

	@NotNull
	public static RangeSelection custom(@NotNull final ValueRange customRange) {
		return new RangeSelection(RangeMode.CUSTOM, customRange);
	}

	private RangeSelection(@NotNull final RangeMode mode, @NotNull final ValueRange range) {
		this.mode = mode;
		this.range = range;
	}

	@NotNull
	public RangeMode getMode() {
		return this.mode;
	}

	@NotNull
	public ValueRange getRange() {
		return this.range;
	}
}

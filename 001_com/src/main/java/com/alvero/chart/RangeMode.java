package com.alvero.chart;

/**
 * How RangeSelection picks its interval; LAST keeps only a length.
 */
public enum RangeMode {
	/**
	 * Select all the interval
	 */
	ALL,

	/**
	 * Select a trailing interval of the given length
	 */
	LAST,

	/**
	 * Select custom range
	 */
	CUSTOM
}

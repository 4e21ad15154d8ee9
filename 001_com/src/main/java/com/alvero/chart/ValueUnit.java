package com.alvero.chart;

public enum ValueUnit {
	/**
	 * Bytes.
	 */
	BYTE,

	/**
	 * Bytes per second.
	 */
	BYTES_PER_SEC,

	/**
	 * Time value in ns.
	 */
	NS,

	/**
	 * Just a plain number.
	 */
	NUMBER,

	/**
	 * Number per second (rate).
	 */
	NUMBER_PER_SEC,

	/**
	 * Percent of something.
	 */
	PERCENT,

	/**
	 * Unit of measurement is unknown or unspecified.
	 */
	UNKNOWN;

	/**
	 * Only BYTE and NUMBER have a rate form; every other unit, rates included, throws
	 * UnsupportedOperationException with the constant's name.
	 */
	public ValueUnit perSecond() {
		switch (this) {
			case BYTE: {
				return BYTES_PER_SEC;
			}
			case NUMBER: {
				return NUMBER_PER_SEC;
			}
			default: {
				throw new UnsupportedOperationException(name());
			}
		}
	}
}

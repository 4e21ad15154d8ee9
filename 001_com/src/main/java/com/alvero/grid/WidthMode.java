package com.alvero.grid;

/**
 * Chooses how ColumnLayout sizes fixed columns: USER takes the column's stored view width, AUTO
 * measures content and header.
 */
public enum WidthMode {
	/**
	 * Resize the columns automatically.
	 */
	AUTO,
	/**
	 * Respect the user's settings when resizing.
	 */
	USER
}

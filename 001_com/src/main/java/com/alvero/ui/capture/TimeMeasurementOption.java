/*
 * A two-choice option group that maps CPU time to false and wall time to true, with wall time
 * preselected; isWallTime returns the selected value.
 */
package com.alvero.ui.capture;

final class TimeMeasurementOption extends OptionGroup<Boolean> {
	public TimeMeasurementOption() {
		super("Measured time", 590);
		addChoice(
			false,
			"CPU time",
			"Time executing on the CPU."
				+ " Waiting, blocking, and sleeping are excluded."
		);
		addChoice(
			true,
			"Wall time",
			"Total elapsed time including waiting, blocking and sleeping."
		);
		setDefault(true);
	}

	boolean isWallTime() {
		return getSelected();
	}
}

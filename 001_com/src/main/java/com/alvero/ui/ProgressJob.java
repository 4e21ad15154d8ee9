/*
 * A unit of work that is handed the AnalysisProgress to report through.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

public interface ProgressJob {
	void run(@NotNull AnalysisProgress progress);
}

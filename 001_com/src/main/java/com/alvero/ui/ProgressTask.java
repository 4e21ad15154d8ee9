/*
 * Work run with an AnalysisProgress passed in to report on.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

public interface ProgressTask {
    void run(@NotNull AnalysisProgress session);
}

package com.alvero.ak.table;

import com.alvero.ui.TextViewPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The cell action a double click on the row runs: it opens the cell's full text in a read-only
 * window.
 */
public final class FullTextAction {
    private FullTextAction() {
    }

    @NotNull
    public static CellFormat create(@NotNull String text) {
        // Each invocation builds a new unsplit panel over the captured text.
        return () -> new TextViewPanel(text, TextViewPanel.SplitMode.NONE).addButton("Full Text");
    }
}

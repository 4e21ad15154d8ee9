package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.LocalizedString;

public class TextField extends HistoryComboBox {

    public TextField(@NotNull LocalizedString key, @Nullable2 String defaultValue) {
        super(key, defaultValue);
    }

    // setVisibleColumns and setText under the names the inspection and connection panels use.
    public final void setColumns(int columns) { setVisibleColumns(columns); }
    public final void setValue(@Nullable2 String value) { setText(value); }
    public final void setChosenValue(@Nullable2 String value) { setText(value); }

    /**
     * Hook for subclasses. The default returns the text unchanged, so convert yields the string as
     * typed.
     */
    @NotNull
    protected String normalize(@NotNull String s) {
        return s;
    }

    @NotNull
    @Override
    protected Object convert(@NotNull String s) {
        return normalize(s);
    }
}

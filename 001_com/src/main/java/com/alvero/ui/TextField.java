package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.LocalizedString;

public class TextField extends HistoryComboBox {

    public TextField(@NotNull LocalizedString key, @Nullable2 String defaultValue) {
        super(key, defaultValue);
    }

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

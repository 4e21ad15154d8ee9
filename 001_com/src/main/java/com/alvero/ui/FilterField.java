/*
 * A history combo box whose typed text becomes its item through normalize, which returns it
 * unchanged here; a subclass can override normalize to reshape entries.
 */
package com.alvero.ui;

import com.alvero.prefs.ProfilerSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterField extends HistoryComboBox {

    public FilterField(@NotNull ProfilerSession preferences, @Nullable String propertyName) {
        super(preferences, propertyName);
    }

    protected @NotNull String normalize(@NotNull String value) {
        return value;
    }

    @NotNull
    @Override
    protected Object convert(@NotNull String value) {
        return normalize(value);
    }

}

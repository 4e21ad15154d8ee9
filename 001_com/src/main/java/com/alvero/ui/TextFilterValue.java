/*
 * Text filter value whose convert passes the string through normalize, which returns it unchanged
 * here, so a subclass that overrides normalize changes what convert yields.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.settings.SettingsKey;

public class TextFilterValue extends FilterValue {
    public TextFilterValue(@NotNull SettingsKey savedKey, @Nullable String filterId) {
        super(savedKey, filterId);
    }

    @NotNull
    protected String normalize(@NotNull /* text */ String s) {
        return s;
    }

    @Override
    @NotNull
    protected Object convert(@NotNull /* text */ String s) {
        return normalize(s);
    }
}

/*
 * Event column whose cells hold integer ids into the state's string table; it turns those ids into
 * text and reports type code 2 and hidden.
 */
package com.alvero.graph;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringColumn extends EventColumn {

    /* package */ StringColumn(EventTable event, int columnId, String name) {
        super(event, columnId, name);
    }

    @Override
    public final int getColumnType() {
        // string column
        return 2;
    }

    @Override
    public final boolean isHidden() {
        return true;
    }

    public final @Nullable String getString(int row) {
        // Reads the row's int id through getInt and looks it up in event.data.getState(); the text
        // may be null.
        return event.data.getState().getString(getInt(row));
    }

    public final @NotNull String getStringOrDefault(
            int item,
            @NotNull String defaultValue) {
        return StringUtils.defaultIfNull(getString(item), defaultValue);
    }

    @Override
    public final int getIntValue(int row) {
        return event.data.getInt(event, row, myIndex);
    }

    @Override
    public final long getValue(int row) {
        // The numeric value is the string id, not a parse of the text.
        return getInt(row);
    }

    public final @Nullable String getText(int row) { return getString(row); }
}

/*
 * A radio-style menu action that sets a record table's sorter to one ClockMode. It shows as
 * checked when the table's current sorter is that very value, compared by identity.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.aq.timeline.ClockMode;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.RecordTable;

public final class RadioChoice extends AppAction {

    @NotNull private final RecordTable<?> source;
    @NotNull private final ClockMode value;

    public RadioChoice(@NotNull RecordTable<?> source, @NotNull ClockMode value, String name) {
        super(ActionType.RADIO);
        this.source = source;
        this.value = value;
        setName(name);
    }

    /**
     * Refreshes the checked state from the table before the item is shown.
     */
    @Override
    public void prepare(@NotNull ActionContext ctx) {
        setChecked(value == source.getSorter());
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        source.setSorter(value);
    }
}

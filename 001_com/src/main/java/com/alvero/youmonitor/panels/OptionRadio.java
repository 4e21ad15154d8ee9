/*
 * Radio menu action that ties one TimeScale option to the filter of a RecordTable. There is one
 * instance per option, named after it. It is checked when the table's filter equals that option,
 * and choosing it sets that filter.
 */
package com.alvero.youmonitor.panels;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.RecordTable;

public final class OptionRadio extends AppAction {
    @NotNull
    private final RecordTable<?> selection;
    
    @NotNull
    private final TimeScale option;
    
    public OptionRadio(@NotNull RecordTable<?> selection, @NotNull TimeScale option) {
        super(AppAction.ActionType.RADIO);
        this.selection = selection;
        this.option = option;
        setName(option.getName());
    }
    
    @Override
    public void prepare(@NotNull ActionContext context) {
        // Recomputes the check from the table each time, so the mark follows filter changes made
        // elsewhere.
        setChecked(option.equals(selection.getFilter()));
    }
    
    @Override
    public void perform(@NotNull ActionContext context) {
        selection.setFilter(option);
    }
}

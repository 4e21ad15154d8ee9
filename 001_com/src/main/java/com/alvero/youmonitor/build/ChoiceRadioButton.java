package com.alvero.youmonitor.build;

import com.alvero.graph.SampleStore;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

/**
 * Radio menu item for one TimeScalePreset option. It is checked when the option equals the model's
 * header, and choosing it makes the option the header.
 */
public final class ChoiceRadioButton extends MenuAction {
    private final @NotNull SampleStore<?> selectionModel;
    private final @NotNull TimeScalePreset option;

    public ChoiceRadioButton(
            final @NotNull SampleStore<?> selectionModel,
            final @NotNull TimeScalePreset option) {
        super(Kind.RADIO);
        this.selectionModel = selectionModel;
        this.option = option;
        setText(option.getName());
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // Recomputed on each beforeAction, so the check mark follows header changes made
        // elsewhere.
        setChecked(option.equals(selectionModel.getHeader()));
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
        selectionModel.setHeader(option);
    }
}

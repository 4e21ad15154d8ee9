/*
 * Supplies the Quick Info view for objects selected in the upper table. QuickInfo builds the panel
 * from the snapshot and the action context. This class then adds padding and associates the panel
 * with a quick-info action info. The view is offered whenever the context has objects selected.
 */
package com.alvero.ak.overview;

import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ak.arrayview.QuickInfo;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.Selections;
import com.alvero.di.AppComponent2;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class QuickInfoView extends ViewProvider {
    @NotNull
    private final AppComponent2 snapshot;

    public QuickInfoView(@NotNull AppComponent2 snapshot) {
        super("Quick Info");
        this.snapshot = snapshot;
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ctx) {
        return Selections.hasObjects(ctx);
    }

    @NotNull
    @Override
    public JComponent createComponent(@NotNull ActionContext ctx) {
        JPanel panel = QuickInfo.createPanel(this.snapshot, ctx);
        // Empty border insets are top 10, left 10, bottom 5 and right 0 pixels.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 0));
        // The panel is tied to an ActionInfo of kind QUICK_INFO, so code that reads context from
        // the component sees it as quick info.
        ComponentContextFactory.attach(panel, new ActionInfo(ActionKind.QUICK_INFO, "Quick info"));
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return panel;
    }


    @NotNull
    @Override
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @NotNull
    @Override
    public String getDescription() {
        return "Quick info on object(s) selected in the upper table";
    }
}

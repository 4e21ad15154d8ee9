/*
 * Shows size and allocation-trace details of the selected objects in a titled dialog. perform
 * builds the panel from the action context and reports a SnapshotException as a plain message
 * instead. Otherwise it caps the panel size and shows it. prepare enables the action only when
 * there is a selection.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.ActionResources;
import com.alvero.ui.DialogPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContextUtils;
import com.alvero.ae.inspect.QuickInfoPanels;
import com.alvero.support.Dialogs;
import com.alvero.support.Platform;
import com.alvero.support.SnapshotException;

import java.awt.BorderLayout;
import java.awt.Dimension;

public final class QuickInfoAction extends AppAction {

    @NotNull
    private final ServiceComponent session;

    public QuickInfoAction(@NotNull ServiceComponent session) {
        this.session = session;
        setName("Quick Info{Q}");
        setDescription("View size and allocation trace of currently selected object(s)");
        // Command-I on macOS, Ctrl-Q elsewhere.
        setAcceleratorFromText(Platform.getInstance().isMac() ? "meta I" : "control Q");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        QuickInfoPanel panel;
        try {
            // Construction can throw SnapshotException; the user then sees the message and no
            // dialog opens.
            panel = new QuickInfoPanel(context);
        } catch (SnapshotException e) {
            Dialogs.showInformationMessage(e.getMessage());
            return;
        }
        // avoid making dialog too large
        Dimension preferredSize = panel.getPreferredSize();
        // Each side is capped on its own, so a preferred 1200x600 becomes 900x600.
        panel.setPreferredSize(new Dimension(Math.min(900, preferredSize.width), Math.min(800, preferredSize.height)));
        panel.showTitled("Quick Info");
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        setEnabled(ActionContextUtils.hasSelection(context));
    }

    private final class QuickInfoPanel extends DialogPanel {

        public QuickInfoPanel(ActionContext context) {
            add(QuickInfoPanels.createQuickInfo(session, context), BorderLayout.CENTER);
            setTitleIcon(ActionResources.CLOSE_ICON);
        }
    }
}

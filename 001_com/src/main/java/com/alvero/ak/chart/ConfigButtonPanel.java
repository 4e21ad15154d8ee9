/*
 * Puts one popup-menu action on a small toolbar that opens a value-checkbox panel for a timeline
 * view. The component wraps an ActionToolbar in a BorderLayout. Before each use, the inner action
 * enables itself from the view's curve list. When triggered, it asks its own toolbar button to
 * show a popup whose content is built from the same view.
 */
package com.alvero.ak.chart;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.AlignedPopupOwner;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ToolbarButton;
import com.alvero.ui.popup.ValueCheckboxPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public final class ConfigButtonPanel extends JComponent {
    @NotNull
    private final TimelineView<?> graph;

    /**
     * The view is kept so that both the enabled state and the popup content follow its current
     * curves. The single action group fills the centre of the layout.
     */
    public ConfigButtonPanel(@NotNull TimelineView<?> paramTimelineView) {
        this.graph = paramTimelineView;
        setLayout(new BorderLayout());
        ActionGroup actionGroup = new ActionGroup(new ConfigAction());
        add(new ActionToolbar(actionGroup, 0), "Center");
    }

    private final class ConfigAction extends MenuAction implements AlignedPopupOwner<JComponent> {
        private ConfigAction() {
            setSmallIcon(UIManager.getIcon("CurveConfigurator.icon"));
            putValue("ykDoNotCancelPopupOnClick", Boolean.TRUE);
            putValue("toolbarButton.hoverCursor", Cursor.getPredefinedCursor(12));
        }

        @Override
        @NotNull
        public AlignedPopupOwner.Alignment getAlignment() {
            AlignedPopupOwner.Alignment alignment = AlignedPopupOwner.Alignment.CENTER;
            if (alignment == null) throw new IllegalStateException("Method must not return null");
            return alignment;
        }

        @Override
        @NotNull
        public JComponent getPopupComponent() {
            // The popup content is requested through ValueCheckboxPanel.buildPanel each time it is
            // needed, so it reflects the graph as it is when opened.
            JComponent panel = ValueCheckboxPanel.buildPanel(graph);
            if (panel == null) throw new IllegalStateException("Method must not return null");
            return panel;
        }

        @Override
        public void beforeAction(@NotNull ActionContext paramActionContext) {
            // A view with no curves disables the action, so an empty graph offers no configuration
            // popup.
            setEnabled((graph.getCurves().size() > 0));
        }

        @Override
        public void performAction(@NotNull ActionContext paramActionContext) {
            // The peer is the toolbar button that shows this action. With no peer attached,
            // Checks.fail is called before showPopup is reached.
            ToolbarButton toolbarButton = (ToolbarButton) getPeer();
            if (toolbarButton == null) Checks.fail();
            toolbarButton.showPopup();
        }
    }
}

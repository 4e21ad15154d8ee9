/*
 * Opens the monitor profiling view of the target's snapshot as a tab. createView returns a tab
 * builder whose content lambda shows monitor results, or an explanation when the snapshot format
 * cannot hold them. perform builds it for the target's database and opens it in the target's tabs.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.ActionResources;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.monitors.MonitorProfilingPanel;
import com.alvero.ui.workspace.ActionTarget;
import com.alvero.ae.welcome.TabBuilder;

import javax.swing.JComponent;

public final class MonitorsAction extends AppAction {

    @NotNull
    private final ServiceComponent session;

    /**
     * The HPROF check runs before the PHD check. In both cases the content is a row of help
     * buttons and text saying the results are unavailable; otherwise it is a
     * MonitorProfilingPanel.
     */
    @NotNull
    public static TabBuilder<JComponent> createView(@NotNull ServiceComponent session, @NotNull Database database) {
        return TabBuilder.create().withName("Monitors").withIcon(session.getResources().MONITOR_ICON).withContent(() -> {
            if (database.isHprof()) {
                return new RowPanel() //
                        .addComponent(HelpAction.createHelpButton(ActionResources.HelpTopics.MONITOR_PROFILING, null, "Monitor profiling")) //
                        .addTextLines(" results are not available in ") //
                        .addComponent(HelpAction.createHelpButton(ActionResources.HelpTopics.HPROF_SNAPSHOTS, null, "HPROF snapshots")) //
                        .asFilledPanel();
            }
            if (database.isPhd()) {
                return new RowPanel() //
                        .addComponent(HelpAction.createHelpButton(ActionResources.HelpTopics.MONITOR_PROFILING, null, "Monitor profiling")) //
                        .addTextLines(" results are not available in ") //
                        .addComponent(HelpAction.createHelpButton(ActionResources.HelpTopics.PORTABLE_HEAP_DUMP, null, "Portable Heap Dump")) //
                        .asFilledPanel();
            }
            return new MonitorProfilingPanel(session, database);
        });
    }

    public MonitorsAction(@NotNull ServiceComponent session) {
        this.session = session;
        setName("Monitors{o}");
        setSmallIcon(this.session.getResources().MONITOR_ICON);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
        // Enabled only when the context carries an action target, which perform reads without
        // checking.
        setEnabled(context.has(MenuKeys.TARGET));
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        ActionTarget target = context.get(MenuKeys.TARGET);
        createView(session, target.getSource()).openIn(target.getTabs());
    }
}

/*
 * Opens a Telemetry tab for the current view's snapshot. The static createTelemetryTab builds the
 * tab for any ServiceComponent and Database pair. The action is enabled whenever the context has a
 * view. For HPROF and Portable Heap Dump snapshots, the tab holds a short notice with help links
 * instead of telemetry data.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.columns.TelemetryPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.welcome.TabBuilder;
import com.alvero.ui.view.ViewContext;

import javax.swing.JComponent;

public final class TelemetryAction extends AppAction {
    @NotNull
    private final ServiceComponent snapshot;

    public TelemetryAction(@NotNull ServiceComponent snapshot) {
        this.snapshot = snapshot;
        setName("Telemetry{r}");
        setSmallIcon(snapshot.getIcons().telemetryIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext ctx) {
        setEnabled(ctx.has(MenuKeys.VIEW));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        final ViewContext view = ctx.require(MenuKeys.VIEW);
        createTelemetryTab(snapshot, view.getDatabase()).showIn(view.getTabs());
    }

    @NotNull
    public static TabBuilder<JComponent> createTelemetryTab(@NotNull ServiceComponent snapshot,
                                                            @NotNull Database database) {
        // Content is built in a lambda, so the format checks run when the builder requests the
        // content, not when createTelemetryTab returns.
        return TabBuilder.builder()
                .titled("Telemetry")
                .withIcon(snapshot.getIcons().telemetryIcon)
                .withContent(() -> {
                    // HPROF is tested before PHD, so a database reporting both shows the HPROF
                    // notice. Each notice reads as one line, such as "Telemetry is not available
                    // in HPROF snapshots", where the first and last parts are help buttons.
                    if (database.isHprof()) {
                        return new RowPanel()
                                .addComponent(HelpAction.createHelpButton(HelpTopics.TELEMETRY, null, "Telemetry"))
                                .addTextLines(" is not available in ")
                                .addComponent(HelpAction.createHelpButton(HelpTopics.Formats.HPROF, null, "HPROF snapshots"))
                                .asFilledPanel();
                    } else if (database.isPhd()) {
                        return new RowPanel()
                                .addComponent(HelpAction.createHelpButton(HelpTopics.TELEMETRY, null, "Telemetry"))
                                .addTextLines(" is not available in ")
                                .addComponent(HelpAction.createHelpButton(HelpTopics.Formats.PHD, null, "Portable Heap Dump"))
                                .asFilledPanel();
                    } else {
                        // A snapshot in any other format gets a full TelemetryPanel.
                        return TelemetryPanel.create(snapshot, database, true);
                    }
                });
    }
}

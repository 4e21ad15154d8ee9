/*
 * Builds a telemetry panel for a session through Disposables.createComponent, which hands the
 * panel a disposable, and narrows it to counters whose tags include "cpu"; getView returns that
 * panel for embedding.
 */
package com.alvero.ak.allocation;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ak.counters.TelemetryPanel;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class TelemetryView {
    @NotNull
    private final TelemetryPanel view;

    public TelemetryView(@NotNull AppComponent2 app, @NotNull Database session) {
        this.view = Disposables.createComponent(session, disposable -> {
            return new TelemetryPanel(app, session, disposable, false);
        });

        this.view.filterCounters(definition -> definition.getTagList().contains("cpu"));
    }

    @NotNull
    public JComponent getView() {
        return view;
    }
}

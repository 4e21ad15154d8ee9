package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.inspection.InspectionPanel2;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the Inspections tab. A JFR snapshot gets a message saying inspections are not
 * available for JFR snapshots.
 */
public final class InspectionsView extends ViewTabAction<JComponent> {

    public InspectionsView(@NotNull AppComponent2 appComponent) {
        super(appComponent, false);
        setText("Inspections{I}"); // NON-NLS
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "Inspections"; // NON-NLS
    }

    @Override
    public @NotNull Icon getTabIcon() {
        return session.getThreadPool().inspections;
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull Database snapshot) {
        HeapSnapshot memPart2 = snapshot.getMemPart();
        // This check comes before building the panel, so JFR snapshots never reach
        // InspectionPanel2.
        if (snapshot.isJfr()) {
            final JPanel component = new ReportBuilder()
                    .text("Inspections are not available for a JFR snapshot") // NON-NLS
                    .build();
            return component;
        }
        // The strong-reachable set is passed only when a memory part exists and is null otherwise.
        // The last flag is true only for snapshots that are neither HPROF nor Portable Heap Dump.
        return new InspectionPanel2(session, snapshot, (memPart2 != null) ? memPart2.getStrongReachable() : null, !snapshot.isHprofVanilla() && !snapshot.isPhd());
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        setEnabled(getSnapshotOf(context) != null);
    }
}

/*
 * Switches a card panel between an empty hint, an animated loading panel and one of two allocation
 * result views. Two inputs drive it on the Swing event thread: agent status changes update the
 * requested mode, and session state emissions update the data's mode and whether any object-count
 * or allocation rows exist. Both feed into refresh. When rows exist, refresh uses the data's mode;
 * otherwise it uses the requested mode. Result views are built on first use, added as cards and
 * reused, and removeNotify detaches both inputs.
 */
package com.alvero.ak.allocation3;

import com.alvero.ak.alloc.ObjectAllocationPanel;
import com.alvero.ak.allocation.AllocationCallTree;
import com.alvero.ak.overview.ClassAllocationsView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.control.AgentClient;
import com.alvero.control.AgentStatus;
import com.alvero.control.AgentStatusListener;
import com.alvero.di.AppComponent2;
import com.alvero.graph.AllocationModes;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.CardPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.LoadingPanel;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedCaseException;
import com.alvero.util2.log.Log;
import com.alvero.protocol.generated.AllocationProfilingMode;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllocationResultsView extends CardPanel {
    @NotNull
    private final JComponent emptyPanel = createEmptyPanel();
    @NotNull
    private final LoadingPanel pendingPanel = LoadingPanel.create(false);
    @NotNull
    private final AppComponent2 context;
    @NotNull
    private final Database session;
    @Nullable
    private JComponent objectCountsView;
    @Nullable
    private JComponent sizesView;
    @NotNull
    private final AgentClient profilingSettings;
    private final boolean groupByClass;
    @NotNull
    private final AgentStatusListener modeListener;
    @NotNull
    private final Disposable subscription;
    /**
     * Mode last reported by the agent status; only onSettingsChanged changes it after
     * construction.
     */
    @NotNull
    private AllocationProfilingMode settingsMode;
    /**
     * Mode and result flag from the last session state. Starting at OFF and false means a first
     * state that is OFF with no rows triggers no refresh.
     */
    @NotNull
    private AllocationProfilingMode dataMode = AllocationProfilingMode.ALLOC_MODE_OFF;
    private boolean hasData;

    public AllocationResultsView(@NotNull AppComponent2 context, @NotNull Database session,
                                 @NotNull AgentClient profilingSettings, boolean groupByClass) {
        super();
        this.context = context;
        this.session = session;
        this.profilingSettings = profilingSettings;
        this.groupByClass = groupByClass;
        addCard(emptyPanel);
        addCard(pendingPanel);
        // Status callbacks are re-posted to the event thread, because onSettingsChanged, refresh
        // and the card switches assume they run there.
        modeListener = (oldStatus, newStatus) -> EventDispatch.runOnEdtLater(() -> onSettingsChanged(newStatus));
        profilingSettings.addListener(modeListener);
        // The listener is registered before this read, so a mode change that lands in between
        // still reaches onSettingsChanged later.
        settingsMode = profilingSettings.getStatus().getAllocationMode();
        // Emissions are paused while the panel is hidden and are delivered on the event thread.
        subscription =
                Disposables.pauseWhileHidden(session.getStates(), this)
                        .observeOn(EdtScheduler.edt())
                        .subscribe(this::onDataChanged);
    }

    @Override
    public void removeNotify() {
        // Both inputs are detached here, so the agent and the session stop calling into a panel
        // that is no longer displayed.
        profilingSettings.removeListener(modeListener);
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void onSettingsChanged(@NotNull AgentStatus status) {
        AllocationProfilingMode mode = status.getAllocationMode();
        // Only a real mode change refreshes. No data comes with a status change, so the session's
        // current state is fetched.
        if (settingsMode == mode) {
            return;
        }
        settingsMode = mode;
        refresh(session.getState());
    }

    private void onDataChanged(@NotNull ProfilingContext data) {
        AllocationProfilingMode mode = data.getAllocationMode();
        // Any object-count row or any allocation record counts as results.
        boolean hasResults = data.getObjectCountTable().isNotEmpty() || data.getAllocationTable().hasRecords();
        // Only a change of mode or of the has-results flag refreshes. New rows within the same
        // mode leave the shown card alone.
        if (this.dataMode == mode && this.hasData == hasResults) {
            return;
        }
        this.dataMode = mode;
        this.hasData = hasResults;
        refresh(data);
    }

    /**
     * With results, the data's mode picks the view: object counting shows counts and recording
     * modes show sizes. OFF with rows logs the mismatch and shows the empty hint, and any other
     * mode throws. Without results, a requested mode of OFF shows the empty hint and anything else
     * shows the loading animation, for example when profiling has started but nothing has arrived
     * yet.
     */
    private void refresh(@NotNull ProfilingContext data) {
        AllocationProfilingMode dataMode = this.dataMode;
        if (hasData) {
            if (dataMode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING) {
                showObjectCounts();
            } else if (AllocationModes.isRecordingMode(dataMode)) {
                showSizes();
            } else if (dataMode == AllocationProfilingMode.ALLOC_MODE_OFF) {
                Log.warn("Mode is not in sync with the data; CpuProfilingTable=" + data.getCpuProfilingTable().size() + "; CallCountTable=" + data.getCallCountTable().getRowCount());
                show(emptyPanel);
            } else {
                throw new UnsupportedCaseException(dataMode);
            }
        } else {
            if (settingsMode == AllocationProfilingMode.ALLOC_MODE_OFF) {
                show(emptyPanel);
            } else {
                showPending();
            }
        }
    }

    private void showPending() {
        ThreadAsserts.assertOnEdt();
        pendingPanel.setAnimated(true);
        show(pendingPanel);
    }

    private void showObjectCounts() {
        ThreadAsserts.assertOnEdt();
        // The loading animation is stopped whenever a result card is shown, so it does not keep
        // running behind that card.
        pendingPanel.setAnimated(false);
        JComponent panel = this.objectCountsView;
        // Built once and kept as a card; later calls only switch to it.
        if (panel == null) {
            panel = ObjectAllocationPanel.create(context, session);
            this.objectCountsView = panel;
            addCard(panel);
        }
        show(panel);
    }

    private void showSizes() {
        ThreadAsserts.assertOnEdt();
        pendingPanel.setAnimated(false);
        JComponent splitPane = this.sizesView;
        if (splitPane == null) {
            // The sizes card is the split pane of a call tree, grouped by class when groupByClass
            // is set, paired with a per-class allocations view.
            TreeWrapperView treeWrapperView = new TreeWrapperView(
                    AllocationCallTree.create(context, session, groupByClass),
                    List.of(new ClassAllocationsView(context, session)), context.getRegistry());
            splitPane = treeWrapperView.getSplitPane();
            this.sizesView = splitPane;
            addCard(splitPane);
        }
        show(splitPane);
    }

    @NotNull
    private static JComponent createEmptyPanel() {
        return ComponentUtils.wrapCentered(new JLabel("Results will appear when allocation profiling is started"));
    }
}

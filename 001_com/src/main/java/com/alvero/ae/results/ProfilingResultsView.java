/*
 * Switches a CPU results page between cards as the profiling mode and the data change. The cards
 * are an idle placeholder, a spinner, a call-counting hint, and sampling and tracing panels that
 * subclasses build. Two inputs drive it, both handled on the event thread: agent status changes
 * set currentMode, and snapshot changes set lastMode and hasData. Each input ignores events that
 * change nothing, then calls refreshView to pick the card. Panels are created on first use, added
 * as cards and reused.
 */
package com.alvero.ae.results;

import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.AgentStatus;
import com.alvero.agent.session.AgentStatusListener;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.annotations.RunsInEventQueue;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.EventDispatch;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.LoadingPanel;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class ProfilingResultsView extends PageSwitcher {

  @NotNull
  private final JComponent placeholderPanel = createIdlePanel();

  /**
   * Shown with its spinner on while profiling is on but no rows have arrived. Every panel method
   * turns the spinner off.
   */
  @NotNull
  private final LoadingPanel stateSwitcher = LoadingPanel.create(false);

  @NotNull
  private final AgentStatusListener modeListener;

  /**
   * Each of these three cards is built lazily, one per mode, and is kept once it exists.
   */
  @Nullable
  private JComponent callCountingPanel;

  @Nullable
  private JComponent samplingPanel;

  @Nullable
  private JComponent tracingPanel;

  @NotNull
  protected final ServiceComponent session;

  @NotNull
  protected final Database snapshot;

  @NotNull
  private final AgentSession resultsStore;

  @NotNull
  private final String title;

  protected final boolean allThreadsTogether;

  @NotNull
  private final Disposable subscription;

  /**
   * CPU profiling mode reported by the agent status.
   */
  @NotNull
  private CpuProfilingMode currentMode;

  /**
   * Last processed data.
   */
  @NotNull
  private CpuProfilingMode lastMode = CpuProfilingMode.CPU_MODE_OFF;

  /**
   * True when the CPU profiling table or the call counting table of the latest snapshot has rows.
   */
  private boolean hasData;

  public ProfilingResultsView(@NotNull ServiceComponent session, @NotNull Database snapshot,
                              @NotNull AgentSession resultsStore, @NotNull String title, boolean allThreadsTogether) {
    this.session = session;
    this.snapshot = snapshot;
    this.resultsStore = resultsStore;
    this.title = title;
    this.allThreadsTogether = allThreadsTogether;

    addCard(placeholderPanel);
    addCard(stateSwitcher);

    // The status change is posted to the event queue because refreshView asserts that it runs on
    // the event thread.
    modeListener = (oldStatus, newStatus) -> EventDispatch.later(() -> onModeChanged(newStatus));

    resultsStore.addListener(modeListener);
    currentMode = resultsStore.getStatus().getCpuProfilingMode();

    Observable<ProfilingSession> events = ObservableUtils.bindSource(snapshot, this);
    // observeOn moves snapshot events to the event queue for the same reason. The disposable is
    // kept for removeNotify.
    subscription = events.observeOn(EventQueueScheduler.getInstance()).subscribe(this::onDataChanged);
  }

  @Override
  public void removeNotify() {
    // Undoes both registrations made in the constructor, so neither the agent session nor the
    // snapshot keeps calling into a detached view.
    this.resultsStore.removeListener(this.modeListener);
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  private void onModeChanged(@NotNull AgentStatus newStatus) {
    CpuProfilingMode newMode = newStatus.getCpuProfilingMode();
    if (this.currentMode == newMode) {
      return;
    }

    this.currentMode = newMode;

    // A mode change leaves lastMode and hasData alone. It only matters when there is no data,
    // where it chooses between the placeholder and the spinner.
    refreshView(this.snapshot.getState());
  }

  private void onDataChanged(@NotNull ProfilingSession snapshot) {
    CpuProfilingMode mode = snapshot.getCpuMode();
    boolean hasData = snapshot.getCpuProfilingTable().isNotEmpty() || snapshot.getCallCountingTable().isNotEmpty();

    // Refreshes only on transitions. The starting state is OFF with no data, so a first snapshot
    // that is also OFF and empty causes no refresh.
    if (lastMode == mode && this.hasData == hasData) {
      return;
    }

    lastMode = mode;
    this.hasData = hasData;
    refreshView(snapshot);
  }

  @RunsInEventQueue
  private void refreshView(@NotNull ProfilingSession snapshot) {
    Preconditions2.assertOnEventThread();

    // Example: tracing data with rows shows the tracing card, built by createComponent(true) on
    // first use. Empty tables while the agent samples show the spinner until rows arrive. Any mode
    // other than the four named here falls back to the sampling card.
    CpuProfilingMode mode = this.lastMode;
    if (this.hasData) {
      if (mode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        showCallCountingPanel();
      } else if (mode == CpuProfilingMode.CPU_MODE_SAMPLING) {
        showSamplingPanel();
      } else if (mode == CpuProfilingMode.CPU_MODE_TRACING) {
        showTracingPanel();
      } else if (mode == CpuProfilingMode.CPU_MODE_OFF) {
        // Data present while the data's mode is OFF is treated as inconsistent: the table sizes
        // are logged and the placeholder is shown.
        Logger2.warn("Mode is not in sync with the data; " +
            "CpuProfilingTable=" + snapshot.getCpuProfilingTable().size() +
            "; CallCountingTable=" + snapshot.getCallCountingTable().getRowCount());

        showInstantly(placeholderPanel);
      } else {
        showSamplingPanel();
      }
    } else if (this.currentMode == CpuProfilingMode.CPU_MODE_OFF) {
      showInstantly(placeholderPanel);
    } else {
      showEmptyState();
    }
  }

  @NotNull
  private static JComponent createIdlePanel() {
    return SwingUtils.wrapInPanelUnstretched(new JLabel("Results will appear when CPU profiling is started"));
  }

  /**
   * This is the default call-counting card, naming the page by its title. Subclasses may replace
   * it.
   */
  @NotNull
  protected JComponent createModeHint(@NotNull String tabName) {
    RowPanel rowPanel = new RowPanel();
    rowPanel.addComponentAndBreak(HtmlPaneBuilder.create().setText("\"" + tabName + "\" is available only in CPU sampling or CPU tracing modes.").createPane());
    rowPanel.addComponent(HtmlPaneBuilder.create().setText("Call counting results can be found in the \"Method list\".").createPane());
    return SwingUtils.wrapInPanelUnstretched(rowPanel);
  }

  @RunsInEventQueue
  private void showEmptyState() {
    Preconditions2.assertOnEventThread();

    stateSwitcher.setSpinning(true);

    showInstantly(stateSwitcher);
  }

  /**
   * Called at most once with false, for the sampling card, and at most once with true, for the
   * tracing card.
   */
  protected abstract JComponent createComponent(boolean tracing);

  @RunsInEventQueue
  private void showCallCountingPanel() {
    Preconditions2.assertOnEventThread();

    stateSwitcher.setSpinning(false);

    if (callCountingPanel == null) {
      callCountingPanel = createModeHint(title);
      addCard(callCountingPanel);
    }
    showInstantly(callCountingPanel);
  }

  @RunsInEventQueue
  private void showSamplingPanel() {
    Preconditions2.assertOnEventThread();
    stateSwitcher.setSpinning(false);

    if (samplingPanel == null) {
      samplingPanel = createComponent(false);
      addCard(samplingPanel);
    }
    showInstantly(samplingPanel);
  }

  @RunsInEventQueue
  private void showTracingPanel() {
    Preconditions2.assertOnEventThread();
    stateSwitcher.setSpinning(false);

    if (tracingPanel == null) {
      tracingPanel = createComponent(true);
      addCard(tracingPanel);
    }
    showInstantly(tracingPanel);
  }
}

/*
 * Base card panel for live CPU views that picks which card to show from two inputs: the CPU mode
 * the agent reports, and the CPU mode and table contents of each profiling state from the model.
 * Agent status arrives through a listener and states through an observable read on the EDT; both
 * end in applyState, which shows the start prompt, a busy placeholder, or a mode-specific view.
 * Mode views are built lazily through the subclass's createContent, topped with the shared info
 * banner, and kept as cards.
 */
package com.alvero.ak.live;

import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ak.action.ViewSettings;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CardPanel;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.BusyIndicator;
import com.alvero.control.AgentClient;
import com.alvero.control.AgentStatus;
import com.alvero.control.AgentStatusListener;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.log.Log;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.graph.CpuProfilingModes;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LiveView extends CardPanel {

  @NotNull private final JComponent header = createPlaceholder();
  @NotNull private final BusyIndicator placeholder = BusyIndicator.create(false);
  @NotNull private final AgentStatusListener cpuModeListener;

  /**
   * Cards built on first need and then reused; each stays null until data in its mode first
   * appears.
   */
  @Nullable private JComponent unavailableView;
  @Nullable private JComponent samplingView;
  @Nullable private JComponent tracingView;

  @NotNull protected final AppComponent2 session;
  @NotNull protected final Database model;
  @NotNull private final AgentClient profilerData;
  @NotNull private final String viewName;
  @NotNull private final JComponent infoBanner;
  protected final boolean allThreads;

  @NotNull private final Disposable subscription;
  /**
   * CPU mode last reported by the agent; applyState reads it only when the tables hold no rows.
   */
  @NotNull private CpuProfilingMode currentMode;
  /**
   * CPU mode of the latest profiling state; it starts at OFF, so a first state that is also OFF
   * with empty tables returns early without changing cards.
   */
  @NotNull private CpuProfilingMode lastMode = CpuProfilingMode.CPU_MODE_OFF;
  /**
   * True when the latest state's probe table or call-count table has rows, meaning there is data
   * to show.
   */
  private boolean outOfSync;

  public LiveView(
      @NotNull AppComponent2 session,
      @NotNull Database model,
      @NotNull AgentClient profilerData,
      @NotNull String viewName,
      @NotNull ViewSettings viewSettings,
      boolean allThreads) {
    this.session = session;
    this.model = model;
    this.profilerData = profilerData;
    this.viewName = viewName;
    infoBanner = createInfoBanner(viewSettings);
    this.allThreads = allThreads;

    addCard(header);
    addCard(placeholder);

    // Status callbacks are re-dispatched through EventDispatch before touching Swing state, since
    // applyState asserts it runs on the EDT.
    cpuModeListener = (previous, status) -> EventDispatch.execute(() -> onModeChanged(status));
    profilerData.addListener(cpuModeListener);
    // Seeds the agent mode so a first status callback with an unchanged mode is ignored.
    currentMode = profilerData.getStatus2().getCpuMode2();
    subscription =
        Disposables.untilRemoved(model.getStates(), this)
            .observeOn(EdtScheduler.edt())
            .subscribe(this::onProfilingData);
  }

  @Override
  public void removeNotify() {
    profilerData.removeListener(cpuModeListener);
    Disposables.dispose(subscription);
    super.removeNotify();
  }

  private void onModeChanged(@NotNull AgentStatus status) {
    final CpuProfilingMode mode = status.getCpuMode2();
    if (currentMode == mode) {
      return;
    }
    currentMode = mode;
    applyState(model.getState());
  }

  private void onProfilingData(@NotNull ProfilingContext context) {
    final CpuProfilingMode mode = context.getCpuMode();
    final boolean emptyTables =
        context.getProbes().hasRows() || context.getCallCountTable().hasRows();
    // Only a change in the data's mode or in whether rows exist re-applies the state, so repeated
    // sampling states with rows return here and keep the current card.
    if (lastMode == mode && outOfSync == emptyTables) {
      return;
    }
    lastMode = mode;
    outOfSync = emptyTables;
    applyState(context);
  }

  private void applyState(@NotNull ProfilingContext state) {
    ThreadAsserts.assertOnEdt();
    // With rows, the data's own mode picks the view; without rows, the agent's mode picks between
    // the start prompt and the busy placeholder, so agent sampling with empty tables shows the
    // running indicator.
    final CpuProfilingMode lastMode = this.lastMode;
    if (outOfSync) {
      if (lastMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        showCallCountingView();

      } else if (CpuProfilingModes.isSampling(lastMode)) {
        showSamplingView();

      } else if (lastMode == CpuProfilingMode.CPU_MODE_TRACING) {
        showTracingView();

      } else if (lastMode == CpuProfilingMode.CPU_MODE_OFF) {
        // Rows present while the data says profiling is off is logged with both table sizes, and
        // the start prompt is shown.
        Log.error(
            "Mode is not in sync with the data; CpuProfilingTable="
                + state.getProbes().size()
                + "; CallCountTable="
                + state.getCallCountTable().getRowCount());
        showCard(header);
      } else {
        throw new UnsupportedOsException(lastMode);
      }
    } else {
      if (currentMode == CpuProfilingMode.CPU_MODE_OFF) {
        showCard(header);
      } else {
        showPlaceholder();
      }
    }
  }

  @NotNull
  public final JComponent getInfoBanner() {
    return infoBanner;
  }

  @NotNull
  private JComponent createInfoBanner(@NotNull ViewSettings viewSettings) {
    final JComponent component =
        viewSettings.createCaptureBanner(
            "This live view provides only basic information. To perform comprehensive analysis, capture snapshot:");

    return component;
  }

  @NotNull
  private static JComponent createPlaceholder() {
    final JPanel panel =
        ComponentUtils.wrapCentered(new JLabel("Results will appear when CPU profiling is started"));

    return panel;
  }

  @NotNull
  protected JComponent createUnavailableView(@NotNull String message) {
    final ReportBuilder note = new ReportBuilder();
    note.addRow(
        HtmlPaneBuilder.create()
            .setText(
                "\"" + message + "\" is available only in CPU sampling or CPU tracing modes.")
            .createPane());
    note.addComponent(
        HtmlPaneBuilder.create()
            .setText("Call counting results can be found in the \"Method list\".")
            .createPane());
    final JPanel panel = ComponentUtils.wrapCentered(note);

    return panel;
  }

  private void showPlaceholder() {
    ThreadAsserts.assertOnEdt();
    // The indicator runs only while this card is up, because each show*View method stops it.
    placeholder.setRunning(true);
    showCard(placeholder);
  }

  private void showCallCountingView() {
    ThreadAsserts.assertOnEdt();
    placeholder.setRunning(false);
    // Created once from the view name so the message names this view; MethodListView overrides the
    // factory to show a call-counting table instead.
    if (unavailableView == null) {
      unavailableView = createUnavailableView(viewName);
      addCard(unavailableView);
    }
    showCard(unavailableView);
  }

  private void showSamplingView() {
    ThreadAsserts.assertOnEdt();
    placeholder.setRunning(false);
    if (samplingView == null) {
      samplingView = createModeView(false);
      addCard(samplingView);
    }
    showCard(samplingView);
  }

  private void showTracingView() {
    ThreadAsserts.assertOnEdt();
    placeholder.setRunning(false);
    if (tracingView == null) {
      tracingView = createModeView(true);
      addCard(tracingView);
    }
    showCard(tracingView);
  }

  @NotNull
  private JComponent createModeView(boolean tracing) {
    final JComponent component = createContent(tracing);
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(infoBanner, BorderLayout.NORTH);
    panel.add(component, BorderLayout.CENTER);

    return panel;
  }

  protected abstract JComponent createContent(boolean tracing);
}

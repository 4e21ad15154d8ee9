/*
 * Keeps several timeline views over one sample store in step. A shared selection, a secondary
 * selection and a zoom target are fanned out to every registered view. Calls that move the zoom or
 * the selection run under a suspend counter, so the listener callbacks they trigger return early
 * instead of recursing. Work for a view that is not showing is parked in its PanelRefresher and
 * runs when the view's visibility listener reports it showing. The store listener stays attached
 * only while at least one view is displayable, and the widest overlay width is cached and handed
 * to cells as their header offset.
 */
package com.alvero.ak.chart;

import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.ScrollTarget;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.graph.SampleStore;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.VisibilityListener;
import com.alvero.util2.Checks;
import com.alvero.util2.LazyInt;
import com.alvero.util2.MathUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimelineController<RecordType> {
  // Binds timeline views together: synchronizes selection, zoom and scrolling, and tracks the widest
  // overlay component so that cells can align their headers.
  private final @NotNull SampleStore<RecordType> model;
  private final @NotNull HashMap<TimelineView<RecordType>, PanelBinding> panelBindings = new HashMap<TimelineView<RecordType>, PanelBinding>();
  private final @NotNull RangeSelection selectionModel = new RangeSelection();
  private final @NotNull RangeSelection secondaryModel = new RangeSelection();
  private final @NotNull ScrollTarget zoomModel = new ScrollTarget();
  /**
   * Holds the widest preferred width among the views' overlay components. It is computed on first
   * read and cleared by relayoutPanels.
   */
  private final @NotNull LazyInt relayoutGuard = new PreferredWidthTracker();
  private final @NotNull PanelChangeListener panelListener = new PanelChangeListener();
  private @Nullable ModelListener dataListener;
  private final @NotNull PanelPropertyListener propertyListener = new PanelPropertyListener();
  /**
   * Counts nested suspend calls. Every suspend must be matched by a resume, done in a finally
   * block throughout this class.
   */
  private int suspendDepth;

  private final class PreferredWidthTracker extends LazyInt {
    @Override
    protected int compute() {
      int width = 0;
      for (TimelineView<RecordType> panel : getPanels()) {
        JComponent component = panel.getOverlayComponent();
        if (component != null) {
          width = Math.max(width, component.getPreferredSize().width);
        }
      }
      return width;
    }
  }

  public TimelineController(@NotNull SampleStore<RecordType> model) {
    this.model = model;
    zoomModel.addListener(new ZoomListener());
    selectionModel.addListener(new SelectionListener());
  }

  //
  // Suspending
  //


  public boolean isSuspended() {
    return suspendDepth > 0;
  }

  public void suspend() {
    suspendDepth++;
  }

  public void resume() {
    // Resuming more often than suspending is an assertion failure.
    if (suspendDepth <= 0) Checks.assertionFailed();
    suspendDepth--;
  }

  //
  // Model
  //

  public @NotNull SampleStore<RecordType> getModel() {
    return model;
  }

  private boolean hasDisplayablePanel() {
    for (TimelineView<?> panel : getPanels()) {
      if (panel.isDisplayable()) return true;
    }
    return false;
  }

  /**
   * PanelPropertyListener calls this on every property change of a view. The store listener is
   * added when the first view becomes displayable and removed once none is. The null check keeps
   * it from being added twice.
   */
  private void updateDataListener() {
    if (hasDisplayablePanel()) {
      if (dataListener == null) {
        dataListener = new ModelListener();
        model.addListener(dataListener);
      }
    } else if (dataListener != null) {
      model.removeListener(dataListener);
      dataListener = null;
    }
  }

  //
  // Zooming
  //

  public @NotNull ScrollTarget getZoomModel() {
    return zoomModel;
  }

  /**
   * Setting the limit notifies ZoomListener, which calls back into this method; the suspension
   * turns that nested call into a no-op. Each view then syncs its viewport, either now or once it
   * is shown.
   */
  public void scrollTo(long limit) {
    if (isSuspended()) return;

    suspend();
    try {
      zoomModel.setLimit(limit);
      panelBindings.forEach((panel, binding) ->
        binding.runner.runWhenShown(panel::syncViewport));
    } finally {
      resume();
    }
  }

  //
  // Selection
  //


  public @NotNull RangeSelection getSelection() {
    return selectionModel;
  }

  /**
   * Trims the selection to the store's first and last times. It clears the selection when the
   * first time comes back negative or the selection lies wholly outside that range. For example, a
   * selection of 5..20 over data spanning 10..15 becomes 10..15.
   */
  private void clampSelection() {
    TimeSpan span = selectionModel.getSelection();
    if (span == null) return;

    long from = TimelineUtils.firstTimeOr(model, -1L);
    if (from < 0) {
      selectionModel.clearSelection();
      return;
    }

    if (span.end < from) {
      selectionModel.clearSelection();
      return;
    }

    long to = TimelineUtils.lastTimeOr(model, -1L);
    if (to < span.start) {
      selectionModel.clearSelection();
      return;
    }

    long start = Math.max(span.start, from);
    long end = Math.min(span.end, to);
    selectionModel.setSelection(new TimeSpan(start, end));
  }

  public void setSelection(@Nullable TimeSpan selection) {
    if (isSuspended()) return;

    // Setting the selection fires SelectionListener, which calls back into this method; the
    // suspension stops that. The scrolling below runs after resume, so it is not blocked.
    suspend();
    try {
      selectionModel.setSelection(selection);
    } finally {
      resume();
    }

    @Nullable TimelineView<RecordType> panel = findShowingPanel();
    // If the selection is cleared while the showing view is scrolled to its end, the limit becomes
    // Long.MAX_VALUE. Otherwise the zoom is re-aimed at the time of the first visible tick.
    if (selection == null) {
      if (panel != null) {
        if (panel.isScrolledToEnd()) zoomModel.setLimit(Long.MAX_VALUE);
      }
      return;
    }

    if (panel != null) {
      int x = panel.getViewport().getViewPosition().x;
      long firstVisibleTime = panel.getZoomModel().getTimeOfTick(x);
      scrollTo(firstVisibleTime);
    } else {
      MathUtils.reportUnexpectedState();
    }
  }

  /**
   * HashMap order is unspecified, so when several views qualify, any one of them may be returned.
   */
  private @Nullable TimelineView<RecordType> findShowingPanel() {
    for (TimelineView<RecordType> panel : panelBindings.keySet()) {
      if (panel.isShowing() && panel.getWidth() > 0) {
        return panel;
      }
    }

    return null;
  }

  //
  // Secondary selection
  //

  public @NotNull RangeSelection getSecondaryModel() {
    return secondaryModel;
  }


  //
  // Panels
  //


  public @NotNull Set<? extends TimelineView<RecordType>> getPanels() {
    return panelBindings.keySet();
  }


  /**
   * Registering a view twice is an assertion failure. The binding is stored first so that the
   * relayout and the store-listener check include the new view. Its first refresh runs now, or
   * once the view is shown.
   */
  public void addPanel(@NotNull TimelineView<RecordType> panel) {
    if (panelBindings.containsKey(panel)) Checks.assertionFailed();

    PanelRefresher runner = new PanelRefresher(panel);
    PanelUpdateTask task = new PanelUpdateTask(panel, runner);

    PanelBinding binding = new PanelBinding(task, runner);
    panelBindings.put(panel, binding);
    selectionModel.addListener(panel.getRepaintListener());
    secondaryModel.addListener(panel.getRefreshListener());
    panel.addListener(panelListener);
    panel.addPropertyChangeListener(propertyListener);

    onPanelAdded(panel.getOverlayComponent());
    updateDataListener();
    runner.refreshWhenShown();
  }

  /**
   * Mirrors addPanel. The view must already be registered, and detaching its visibility task stops
   * it from flushing deferred work.
   */
  public void removePanel(@NotNull TimelineView<RecordType> panel) {
    PanelBinding binding = panelBindings.remove(panel);
    if (binding == null) Checks.assertionFailed();
    binding.task.detach();
    selectionModel.removeListener(panel.getRepaintListener());
    secondaryModel.removeListener(panel.getRefreshListener());
    panel.removeListener(panelListener);
    panel.removePropertyChangeListener(propertyListener);
    onPanelRemoved(panel.getOverlayComponent());
    updateDataListener();
  }

  /**
   * If no width has been computed since the last reset, there is nothing to invalidate: the next
   * read computes it fresh. Otherwise the cache is dropped, and every overlay is revalidated and
   * repainted so the cells re-read the offset.
   */
  private void relayoutPanels() {
    if (!relayoutGuard.isComputed()) return;

    relayoutGuard.reset();
    for (TimelineView<RecordType> panel : getPanels()) {
      JComponent component = panel.getOverlayComponent();
      if (component != null) {
        component.revalidate();
        component.repaint();
      }
    }
  }

  public int getRelayoutCount() {
    return relayoutGuard.get();
  }

  /**
   * Views without an overlay component do not affect the cached width, so adding or removing them
   * skips the relayout.
   */
  private void onPanelAdded(@Nullable JComponent component) {
    if (component == null) return;
    relayoutPanels();
  }

  private void onPanelRemoved(@Nullable JComponent component) {
    if (component == null) return;
    relayoutPanels();
  }

  
  private final class PanelChangeListener implements TimelineView.ViewListener<RecordType> {
    @Override
    public void onComponentChanged(@Nullable JComponent oldComponent, @Nullable JComponent newComponent) {
      // A replaced overlay is handled as the removal of the old component followed by the addition
      // of the new one.
      onPanelRemoved(oldComponent);
      onPanelAdded(newComponent);
    }

    @Override
    public void onDetached() {
      relayoutPanels();
    }
  }

  private final class PanelPropertyListener implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      updateDataListener();
    }
  }

  private final class ZoomListener implements ScrollTarget.RangeListener {
    @Override
    public void onLimitChanged(@NotNull ScrollTarget target, long newLimit, long maxLimit) {
      scrollTo(newLimit);
    }
  }

  private final class SelectionListener implements RangeSelection.SelectionListener {
    @Override
    public void onSelectionChanged(@NotNull RangeSelection.SelectionEvent event) {
      setSelection(event.getNewSelection());
    }
  }

  private final class ModelListener implements SampleStore.Listener<RecordType> {
    @Override
    public void onModelChanged(@NotNull SampleStore<RecordType> records) {
      panelBindings.forEach((panel, binding) -> binding.runner.refreshWhenShown());
      // Keep the selection inside the model's time range
      clampSelection();
    }

    @Override
    public void onRecordsAdded(@NotNull SampleStore<RecordType> records) {
      // Views with a scale override are left untouched. Every other view refreshes and then
      // scrolls to keep the selection in view.
      panelBindings.forEach((panel, binding) -> {
        if (!panel.hasScaleOverride()) {
          PanelRefresher runner = binding.runner;
          runner.refreshWhenShown();
          runner.runWhenShown(runner::updateSelectionRange);
        }
      });
    }
  }

  private final class PanelUpdateTask extends VisibilityListener {
    private final @NotNull TimelineView<?> panel;
    private final @NotNull PanelRefresher runner;

    public PanelUpdateTask(@NotNull TimelineView<?> panel, @NotNull PanelRefresher runner) {
      super(panel);
      this.panel = panel;
      this.runner = runner;
    }

    @Override
    protected void onShown() {
      panel.updateTooltip();
    }

    @Override
    protected void onShowing() {
      runner.flushPending();
    }

    @Override
    protected void onHidden() {
      panel.updateTooltip();
    }
  }

  private final class PanelBinding {
    public final @NotNull VisibilityListener task;
    public final @NotNull PanelRefresher runner;

    public PanelBinding(@NotNull VisibilityListener task, @NotNull PanelRefresher runner) {
      this.task = task;
      this.runner = runner;
    }
  }

  private final class PanelRefresher {
    // Defers UI updates until the panel is visible.
    private final @NotNull TimelineView<?> panel;
    /**
     * Holds at most one deferred refresh and one deferred action. A later request replaces the
     * earlier one, and running work immediately clears the matching field.
     */
    private @Nullable Runnable pendingRefresh;
    private @Nullable Runnable pendingAction;

    public PanelRefresher(@NotNull TimelineView<?> panel) {
      this.panel = panel;
    }

    /**
     * Runs under suspension, so callbacks raised by the refresh or the viewport sync return early
     * from scrollTo and setSelection.
     */
    private void refreshPanel() {
      suspend();
      try {
        panel.refreshAll();
        ComponentUtils.validateWithRetries(panel);
        panel.syncViewport();
      } finally {
        resume();
      }
    }

    public void refreshWhenShown() {
      if (panel.isShowing()) {
        pendingRefresh = null;
        refreshPanel();
      } else {
        pendingRefresh = this::refreshPanel;
      }
    }

    private void updateSelectionRange() {
      TimelineUtils.scrollToSelection(selectionModel, zoomModel, panel.getZoomModel(), panel.getViewport().getWidth());
      panel.syncViewport();
    }

    private void runGuarded(@NotNull Runnable runnable) {
      suspend();
      try {
        ComponentUtils.validateWithRetries(panel);
        runnable.run();
      } finally {
        resume();
      }
    }

    public void runWhenShown(@NotNull Runnable runnable) {
      if (panel.isShowing()) {
        pendingAction = null;
        runGuarded(runnable);
      } else {
        pendingAction = () -> runGuarded(runnable);
      }
    }

    /**
     * The refresh runs before the action, and the panel is validated again so the action sees the
     * refreshed layout. Each field is cleared only after its runnable has finished.
     */
    public void flushPending() {
      suspend();
      try {
        if (pendingRefresh != null) {
          pendingRefresh.run();
          pendingRefresh = null;
        }

        if (pendingAction != null) {
          ComponentUtils.validateWithRetries(panel);
          pendingAction.run();
          pendingAction = null;
        }
      } finally {
        resume();
      }
    }
  }
}

/*
 * A card container that switches among three pages: a hint page with instructions and icons, a
 * thread stack view and a CPU estimation view. bindState subscribes to a stream of
 * ThreadViewBuilder states. It shows the stack view for a point range, the estimation view for a
 * span, and the hint otherwise. The same stream is also handed to both views. The card-switching
 * subscription is replaced on each bindState call and disposed in removeNotify.
 */
package com.alvero.ui;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.ae.timeline.ThreadViewBuilder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TraceHintPanel
  extends PageSwitcher
{
  private final @NotNull ServiceComponent session;
  private final @NotNull JComponent hintPanel;
  private final @NotNull com.alvero.ae.threaddump.ThreadsPanel2 treePanel;
  private final @NotNull com.alvero.ae.statistics.CpuEstimationPanel estimationPanel;

  /**
   * Null until bindState runs. It is disposed there before being replaced, and disposed again in
   * removeNotify.
   */
  private @com.alvero.annotations.Nullable2 Disposable subscription;

  public TraceHintPanel(@NotNull ServiceComponent session, @NotNull Database database, boolean aeMode)
  {
    this.session = session;

    hintPanel = buildHintPanel();

    addCard(hintPanel);

    treePanel = new com.alvero.ae.threaddump.ThreadsPanel2(session, aeMode);
    addCard(treePanel);

    estimationPanel = new com.alvero.ae.statistics.CpuEstimationPanel(session, database, aeMode);
    addCardComponent(estimationPanel, com.alvero.ae.al.loading.LoadingOverlay.wrapWithState(estimationPanel));
  } // TraceHintPanel()

  @Override
  public void removeNotify()
  {
    com.alvero.rx.ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  } // removeNotify()

  public void bindState(@NotNull Observable<ThreadViewBuilder> windowObservable)
  {
    // Disposing first leaves only one subscription switching cards when bindState is called more
    // than once.
    com.alvero.rx.ObservableUtils.disposeQuietly(subscription);
    // a point selection shows stack traces, a span shows the CPU estimation, otherwise the hint
    subscription = windowObservable.subscribe(state -> {
          com.alvero.ae.chart.Interval range = state.getRange();
          if (range.isPoint())
            showInstantly(treePanel);
          else if (range.isSpan())
            showInstantly(estimationPanel);
          else
            showInstantly(hintPanel);
        });

    treePanel.observeQuery(windowObservable);

    estimationPanel.bindRange(windowObservable);
  } // bindState()

  /**
   * The same Runnable serves as the stack view's selection handler and as the estimation view's
   * clear-selection action.
   */
  public void addRefreshListener(@NotNull Runnable refreshInTree)
  {
    treePanel.setSelectionHandler(refreshInTree);
    estimationPanel.setClearSelectionAction(refreshInTree);
  } // addRefreshListener()

  /**
   * Builds a grid with three columns per row: the two instructions with "- or -" between them,
   * then each view's icon. nextColumn skips the middle column, so each icon sits under its own
   * text. The grid goes into a GridBagLayout panel, centered and not stretched.
   */
  private @NotNull JComponent buildHintPanel()
  {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBuilder builder = new GridBuilder(3);

    builder.addText("To get stack traces, click on the graph above").insets.left = 20;

    GridBuilder.GridCell cell = builder.addComponent(new JLabel("- or -"));
    // The padding around "- or -" is scaled through DpiScale, while the left inset of 20 on each
    // text is fixed.
    cell.insets.left = DpiScale.scaleToCellWidth(2.0);
    cell.insets.right = DpiScale.scaleToCellWidth(2.0);

    builder.addText("To estimate CPU usage, select time range on the graph above").insets.left = 20;

    com.alvero.ae.ai.svgicons.Gateway icons = session.getIconLoader();
    builder.addComponent(new JLabel(icons.getIcon("/stack-trace-and-estimation/trace.png"))).insets.top = DpiScale.scaleToCellWidth(0.5);
    builder.nextColumn();
    builder.addComponent(new JLabel(icons.getIcon("/stack-trace-and-estimation/estimation.png"))).insets.top = DpiScale.scaleToCellWidth(0.5);

    panel.add(builder.createPanel(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE));

    return panel;
  } // buildHintPanel()

} // class TraceHintPanel

package com.alvero.ui;

import com.alvero.rx.Disposables;
import com.alvero.ui.icon.IconLoader;
import com.alvero.chart.ValueRange;
import com.alvero.di.AppComponent2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Card panel that shows a default hint card, a trace card or an estimation card, chosen by each
 * ValueRange from the stream passed to bindViewState. Each emission shows the matching card and,
 * when the panel is a direct child of a JTabbedPane, selects its tab. Binding again disposes the
 * previous subscription, and removeNotify disposes the current one, so after re-adding the panel
 * bindViewState has to be called again. The trace or estimation component must be set before a
 * matching range arrives.
 */
public final class StackTraceHintPanel extends CardPanel {
    @NotNull
    private final AppComponent2 context;
    @NotNull
    private final JComponent defaultPanel;
    @Nullable
    private JComponent traceComponent;
    @Nullable
    private JComponent estimationComponent;
    @Nullable
    private Disposable subscription;

    public StackTraceHintPanel(@NotNull AppComponent2 context) {
        this.context = context;
        defaultPanel = buildDefaultPanel();
        addCard(defaultPanel);
    }

    @Override
    public void removeNotify() {
        // Disposes the subscription when the panel leaves the component hierarchy.
        Disposables.dispose(subscription);
        super.removeNotify();
    }

    public void bindViewState(@NotNull Observable<ValueRange> state) {
        Disposables.dispose(subscription);
        // A point selection is checked first, so a range that is both point- and range-selected
        // shows the trace card; requireNonNull throws NullPointerException if that card was never
        // set.
        subscription = state.subscribe(range -> {
            if (range.isPointSelected()) {
                showComponent(Objects.requireNonNull(traceComponent));
            } else if (range.isRangeSelected()) {
                showComponent(Objects.requireNonNull(estimationComponent));
            } else {
                showComponent(defaultPanel);
            }
        });
    }

    public void setTraceComponent(@NotNull JComponent traceComponent) {
        // Removes the previous trace card before adding the new one, so at most one trace card is
        // held.
        if (this.traceComponent != null) {
            removeCard(this.traceComponent);
        }
        this.traceComponent = traceComponent;
        addCard(this.traceComponent);
    }

    
    @SuppressWarnings("unused")
    public void setEstimationComponent(@NotNull JComponent estimationComponent) {
        // Same replacement rule as the trace card: the old estimation card is removed first.
        if (this.estimationComponent != null) {
            removeCard(this.estimationComponent);
        }
        this.estimationComponent = estimationComponent;
        addCard(this.estimationComponent);
    }

    /**
     * Only the immediate parent is checked; a tabbed pane further up the hierarchy is not
     * selected.
     */
    private void selectInTabbedPane() {
        Container p = getParent();
        if (p instanceof JTabbedPane) {
            ((JTabbedPane) p).setSelectedComponent(this);
        }
    }

    private void showComponent(@NotNull JComponent component) {
        showCard(component);
        selectInTabbedPane();
    }

    @NotNull
    private JComponent buildDefaultPanel() {
        final JPanel content = new JPanel(new GridBagLayout());
        final GridBuilder b = new GridBuilder(3);
        // The left insets of 20 are fixed, while the separator's side insets and the icons' top
        // insets go through UiScale.size.
        b.addText("To get stack traces, click on the graph above").insets.left = 20;
        final GridBuilder.Cell orCell = b.add(new JLabel("- or -"));
        orCell.insets.left = UiScale.size(2.0);
        orCell.insets.right = UiScale.size(2.0);
        b.addText("To estimate CPU usage, select time range on the graph above").insets.left = 20;
        @SuppressWarnings("UnnecessaryLocalVariable")
        final IconLoader iconLoader = context.getEnvironment();
        b.add(new JLabel(iconLoader.getIcon("/stack-trace-and-estimation/trace.png"))).insets.top = UiScale.size(.5);
        b.nextRow();
        b.add(new JLabel(iconLoader.getIcon("/stack-trace-and-estimation/estimation.png"))).insets.top = UiScale.size(.5);
        // Full weights with Fill.NONE and a CENTER anchor keep the grid at its preferred size,
        // centered in the panel.
        content.add(b.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE));
        return content;
    }
}

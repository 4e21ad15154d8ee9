/*
 * Shows either a loading placeholder or a data view in a card panel, switching between them as a
 * LoadStateMonitor's state stream emits. The subscription lives only while the panel is in a
 * displayable hierarchy: addNotify subscribes and removeNotify disposes. A panel that is added,
 * removed and added again therefore subscribes afresh each time. Each emitted state is moved onto
 * the event dispatch thread before any card or label changes.
 */
package com.alvero.ui;

import com.alvero.rx.Disposables;
import com.alvero.util2.EventDispatch;

import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataLoadingPanel extends CardPanel {
    @NotNull
    private final LoadingPanel placeholderLabel = LoadingPanel.create(false);
    @NotNull
    private final LoadStateMonitor dataSource;
    @Nullable
    @SuppressWarnings("NullableProblems")
    private Disposable subscription;
    @NotNull
    private final JComponent dataView;

    @SuppressWarnings("unused")
    @NotNull
    public static DataLoadingPanel create(@NotNull LoadStateMonitor dataSource, @NotNull JComponent dataView) {
        return new DataLoadingPanel(dataSource, dataView);
    }

    private DataLoadingPanel(@NotNull LoadStateMonitor dataSource, @NotNull JComponent dataView) {
        this.dataSource = dataSource;
        // The placeholder is the first card and the data view the second. showState picks between
        // them by component, not by index.
        addCard2(placeholderLabel);
        this.dataView = dataView;
        addCard2(dataView);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        subscription = dataSource.getState()
                .subscribe(s -> EventDispatch.runOnEdtLater(() -> showState(s)));
    }

    @Override
    public void removeNotify() {
        // Disposed before the superclass tears down, so no further states are queued for a panel
        // leaving the hierarchy.
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    /**
     * NO_DATA shows a blank, still placeholder, and LOADING shows it animated with text. DATA
     * stops the animation but leaves the text as it was, behind the shown data view. Any other
     * state changes nothing.
     */
    private void showState(@NotNull LoadStateMonitor.LoadState state) {
        switch (state) {
            case NO_DATA:
                placeholderLabel.setAnimated(false);
                placeholderLabel.setText("");
                show(placeholderLabel);
                break;
            case DATA:
                placeholderLabel.setAnimated(false);
                show(dataView);
                break;
            case LOADING:
                placeholderLabel.setAnimated(true);
                placeholderLabel.setText("Loading...");
                show(placeholderLabel);
                break;
        }
    }
}

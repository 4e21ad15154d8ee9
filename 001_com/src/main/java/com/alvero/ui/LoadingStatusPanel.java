/*
 * Shows either a status card or a data view and switches between them as a DataStatePresenter's
 * load state changes. The subscription to the state stream lives only between addNotify and
 * removeNotify, so a panel that is not displayed holds no subscription. Each emitted state is
 * handed to showState through EventDispatch.runLater rather than applied on the emitting thread.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.EventDispatch;

import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

public final class LoadingStatusPanel
    extends PageSwitcher {

    @NotNull
    private final DataStatePresenter source;
    @Nullable2
    private Disposable subscription;
    @NotNull
    private final LoadingPanel statusLabel = LoadingPanel.create(false);
    @NotNull
    private final JComponent dataView;

    @NotNull
    public static LoadingStatusPanel create(@NotNull DataStatePresenter source,
                                            @NotNull JComponent dataView) {
        return new LoadingStatusPanel(source, dataView);
    }

    private LoadingStatusPanel(@NotNull DataStatePresenter source,
                               @NotNull JComponent dataView) {
        this.source = source;

        // statusLabel is already initialised as a field at this point, and it is added as the
        // first card, ahead of the data view.
        addCard(statusLabel);
        this.dataView = dataView;
        addCard(dataView);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        subscription = source.getState().subscribe(newState -> EventDispatch.runLater(() -> showState(newState)));
    }

    @Override
    public void removeNotify() {
        ObservableUtils.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void showState(@NotNull DataStatePresenter.LoadState newState) {
        switch (newState) {
            // An empty text with the spinner stopped leaves a blank status card.
            case NO_DATA -> {
                statusLabel.setSpinning(false);
                statusLabel.setText("");
                showInstantly(statusLabel);
            }
            case DATA -> {
                statusLabel.setSpinning(false);
                showInstantly(dataView);
            }
            case LOADING -> {
                statusLabel.setSpinning(true);
                statusLabel.setText("Loading...");
                showInstantly(statusLabel);
            }
        }
    }
}

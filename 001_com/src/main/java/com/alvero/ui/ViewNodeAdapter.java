/*
 * Adapts an AppComponent2 to ColumnSpec by passing its services to the superclass constructor and
 * supplying a MainWindow whenever ColumnSpec asks for a frame.
 */
package com.alvero.ui;

import com.alvero.di.AppComponent2;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.ui.frame.MainFrame;

import org.jetbrains.annotations.NotNull;

public final class ViewNodeAdapter extends ColumnSpec {

    @NotNull
    private final AppComponent2 source;

    public ViewNodeAdapter(@NotNull AppComponent2 source) {
        super(
                source.getRegistry(),
                source.getAppSettings(),
                source.getSessionManager(),
                source.getTimerService(),
                source.getFileLocator(),
                source.getSaver(),
                source.getCoreComponent().getContext()
        );

        this.source = source;
    }

    @NotNull
    protected MainWindow createNodeView() {
        return new MainWindow(source);
    }

    @NotNull
    public MainWindow getNodeView() {
        // The cast holds because createFrame returns createNodeView's result, whose declared type
        // is MainWindow, even in overrides.
        return (MainWindow) getOrCreateFrame();
    }

    @NotNull
    @Override
    protected MainFrame createFrame() {
        return createNodeView();
    }
}

/*
 * Defines the Threads tab action, which is enabled whenever the context holds a snapshot. It
 * builds its component by passing the session and snapshot to ThreadTreeView.create through
 * createThreadView, with no format check.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.threads.ThreadTreeView;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ThreadsView extends ViewTabAction {

    public ThreadsView(@NotNull AppComponent2 appComponent) {
        super(appComponent, true);
        setText("Threads{T}"); // NON-NLS
    }

    @NotNull
    protected ThreadTreeView createThreadView(@NotNull Database snapshot) {
        return ThreadTreeView.create(session, snapshot);
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "Threads"; // NON-NLS
    }

    @Override
    public @NotNull Icon getTabIcon() {
        return session.getThreadPool().threads;
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        setEnabled(getSnapshotOf(context) != null);
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull Database snapshot) {
        // createThreadView is the only step between the base class's createComponent hook and the
        // ThreadTreeView factory.
        return createThreadView(snapshot);
    }
}

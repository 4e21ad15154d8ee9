/*
 * Defines the Exceptions tab action, which is enabled whenever the context holds a snapshot.
 * createComponent hands off to createExceptionsTable, which builds an ExceptionsPanel through
 * Disposables.create, so the panel receives a disposer along with the session and snapshot.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.allocation.ExceptionsPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ExceptionsView extends ViewTabAction {


    public ExceptionsView(@NotNull AppComponent2 appComponent) {
        super(appComponent, true);
        setText("Exceptions{x}"); // NON-NLS
    }

    @NotNull
    protected ExceptionsPanel createExceptionsTable(@NotNull Database snapshot) {
        return Disposables.create(snapshot, disposer -> new ExceptionsPanel(session, snapshot, disposer));
    }

    @Override
    public @NotNull Icon getTabIcon() {
        return session.getThreadPool().exceptions;
    }

    @Override
    protected @NotNull String getTabTitle() {
        return "Exceptions"; // NON-NLS
    }

    @Override
    public void beforeAction(@NotNull ActionContext context) {
        // No format or memory-part check is made here or in createComponent.
        setEnabled(getSnapshotOf(context) != null);
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull Database snapshot) {
        return createExceptionsTable(snapshot);
    }
}

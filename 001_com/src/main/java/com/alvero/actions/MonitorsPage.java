/*
 * Adds a tab action that shows a MonitorsPanel for the snapshot in the current action context.
 * beforeAction enables it only when getSnapshotOf finds a database. createComponent delegates to
 * createPanel, which builds the panel inside Disposables.bind so the panel receives the ephemeral
 * argument that call supplies.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ak.allocation.MonitorsPanel;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class MonitorsPage extends ViewTabAction {

	public MonitorsPage(@NotNull AppComponent2 ctx) {
		super(ctx, true);
		setText("Monitors{o}");
	}

	@Override
	@NotNull
	protected String getTabTitle() {
		return "Monitors";
	}

	@NotNull
	@Override
	public Icon getTabIcon() {
		return context.getThreadPool().monitorsIcon;
	}

	@Override
	public void beforeAction(@NotNull ActionContext ctx) {
		// The action stays disabled while the context yields no snapshot.
		setEnabled(getSnapshotOf(ctx) != null);
	}

	@Override
	@NotNull
	protected JComponent createComponent(@NotNull final Database db) {
		return createPanel(db);
	}

	@NotNull
	protected MonitorsPanel createPanel(@NotNull final Database db) {
		return Disposables.bind(db, ephemeral -> new MonitorsPanel(context, db, ephemeral));
	}

}

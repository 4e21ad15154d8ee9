/*
 * Tab action that shows thread information for the current snapshot. createComponent picks between
 * a ThreadDumpPanel and a ThreadsPanel by snapshot format. Both come from a static create factory,
 * not from Disposables.bind as in the other tab pages.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.threaddump.ThreadDumpPanel;
import com.alvero.ui.threads.ThreadsPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ThreadsPage extends ViewTabAction<JComponent> {

	public ThreadsPage(@NotNull AppComponent2 ctx) {
		super(ctx, true);
		setText("Threads{T}");
	}

	@Override
	@NotNull
	protected JComponent createComponent(@NotNull final Database db) {
		// HPROF snapshots show a thread dump panel; all others use the threads panel.
		if (db.isHprofVanilla()) {
			ThreadDumpPanel panel = ThreadDumpPanel.create(this.context, db);
			return panel;
		} else {
			ThreadsPanel panel = ThreadsPanel.create(this.context, db);
			return panel;
		}
	}

	@Override
	@NotNull
	protected String getTabTitle() {
		return "Threads";
	}

	@Override
	@NotNull
	public Icon getTabIcon() {
		return context.getThreadPool().threadsIcon;
	}

	@Override
	public void beforeAction(@NotNull ActionContext ctx) {
		final Database db;
		db = getSnapshotOf(ctx);
		// The action is enabled for any snapshot, whatever its format, because both branches of
		// createComponent produce a panel.
		setEnabled(db != null);
	}

}

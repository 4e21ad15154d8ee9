/*
 * Tab action that displays a SummaryPanel for the snapshot found in the current action context. It
 * is enabled only when getSnapshotOf returns a database. createComponent delegates to
 * createSummary, which builds the panel inside Disposables.bind so the panel receives the
 * ephemeral argument that call supplies.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.summary.SummaryPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class SummaryPage extends ViewTabAction {

	public SummaryPage(@NotNull AppComponent2 ctx) {
		super(ctx, true);
		setText("Summary{S}");
	}

	@Override
	@NotNull
	protected String getTabTitle() {
		return "Summary";
	}

	@Override
	@NotNull
	public Icon getTabIcon() {
		return context.getThreadPool().summaryIcon;
	}

	@Override
	public void beforeAction(@NotNull ActionContext ctx) {
		final Database db;
		db = getSnapshotOf(ctx);
		// A null snapshot disables the action.
		setEnabled(db != null);
	}

	@Override
	@NotNull
	protected JComponent createComponent(@NotNull final Database db) {
		return createSummary(db);
	}

	@NotNull
	protected SummaryPanel createSummary(@NotNull final Database db) {
		return Disposables.bind(db, ephemeral -> new SummaryPanel(context, db, ephemeral));
	}

}

/*
 * Tab action for a telemetry view of the current snapshot. createComponent picks the content by
 * snapshot format. Plain HPROF snapshots and Portable Heap Dumps get a short ReportBuilder text
 * saying telemetry is not available, with help buttons for the relevant topics. Any other snapshot
 * gets a TelemetryPanel built inside Disposables.bind. Because the action is enabled whenever a
 * snapshot exists, users of those two formats see this message rather than a disabled tab.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.rx.Disposables;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.telemetry.TelemetryPanel;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class TelemetryPage extends ViewTabAction<JComponent> {

	public TelemetryPage(@NotNull AppComponent2 ctx) {
		super(ctx, true);
		setText("Telemetry{r}");
	}

	@Override
	@NotNull
	protected JComponent createComponent(@NotNull final Database db) {
		// HPROF is checked before PHD, so a database that reports both gets the HPROF message.
		if (db.isHprofVanilla()) {
			JPanel panel = new ReportBuilder().addComponent(HelpAction.createHelpButton(ActionKind.TELEMETRY, null, "Telemetry")).addText(" is not available in ")
					.addComponent(HelpAction.createHelpButton(ActionKind.SnapshotFormats.HPROF, null, "HPROF snapshots")).build();
			return panel;
		} else if (db.isPhd()) {
			JPanel panel = new ReportBuilder().addComponent(HelpAction.createHelpButton(ActionKind.TELEMETRY, null, "Telemetry")).addText(" is not available in ")
					.addComponent(HelpAction.createHelpButton(ActionKind.SnapshotFormats.PORTABLE_HEAP_DUMP, null, "Portable Heap Dump")).build();
			return panel;
		} else {
			JComponent c = Disposables.bind(db, ephemeral -> new TelemetryPanel(context, db, ephemeral, true));
			return c;
		}
	}

	@NotNull
	@Override
	public Icon getTabIcon() {
		return context.getThreadPool().telemetryIcon;
	}

	@Override
	@NotNull
	protected String getTabTitle() {
		return "Telemetry";
	}

	@Override
	public void beforeAction(@NotNull ActionContext ctx) {
		setEnabled(getSnapshotOf(ctx) != null);
	}

}

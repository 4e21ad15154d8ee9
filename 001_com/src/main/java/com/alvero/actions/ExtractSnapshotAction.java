/*
 * Extracts a performance snapshot from the memory snapshot in the action context. perform checks
 * that extraction is possible, writes the new snapshot inside a BackgroundTask, and then, on the
 * event queue, asks whether to open it. If the user agrees, it opens the file through
 * OpenSnapshotAction with the injected services. prepare enables the action only for memory
 * snapshots.
 */
package com.alvero.actions;

import com.alvero.ui.BackgroundTask;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextSnapshots;
import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.support.Dialogs;

import java.awt.EventQueue;
import java.io.File;

public final class ExtractSnapshotAction extends AppAction {
	@NotNull
	private final ServiceComponent snapshot;

	public ExtractSnapshotAction(@NotNull final ServiceComponent snapshot) {
		this.snapshot = snapshot;
		
		setName("Extract Performance Snapshot{a}");
		setDescription("Extract performance snapshot from selected memory snapshot");
	}

	@Override
	public void perform(@NotNull final ActionContext context) {
		final Database snapshot = Preconditions2.requireNonNull(ContextSnapshots.getDatabase(context));

		String reason = PerformanceSnapshotExtractor.checkExtractable(snapshot.getHeader());
		// A non-null reason means extraction is not possible; it is shown to the user instead of
		// starting the task.
		if (reason != null) {
			Dialogs.showInformationMessage(reason);
			return;
		}

		new BackgroundTask("Saving Performance Snapshot...", 0, (progress) -> {
			progress.setIndeterminate(true);

			final File saveFile = PerformanceSnapshotExtractor.writePerformanceSnapshot(snapshot);

			// The question is posted to the event queue because Swing UI must not be shown from
			// the background thread.
			EventQueue.invokeLater(() -> {
				if (PerformanceSnapshotExtractor.askOpenSnapshot()) {
					// Qualified with ExtractSnapshotAction.this because the local Database
					// variable named snapshot shadows the ServiceComponent field.
					OpenSnapshotAction.openSnapshot(ExtractSnapshotAction.this.snapshot, saveFile);
				}
			});
		});
	}

	@Override
	public void prepare(@NotNull final ActionContext context) {
		final Database snapshot = ContextSnapshots.getDatabase(context);
		setEnabled(snapshot != null && snapshot.getType().isMemory());
	}
}

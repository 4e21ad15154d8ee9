/*
 * Dialog content for the trigger settings. It has a read-only section that explains and shows the
 * heap dump on OutOfMemoryError status, and an editable section holding a TriggerEditorPanel built
 * from the serialized triggers. On accept, accept2 checks each method trigger before handing off
 * to the base class: the first bad pattern or class name throws, and a too generic class pattern
 * asks the user whether to go on. getTriggers asks the editor each time, and both accept2 and
 * TriggerActionsPage use it.
 */
package com.alvero.ui.capture;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.ClassNames;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.ColorLine;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TitleLabel;
import com.alvero.ui.WrappedText;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.TriggerListener;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TriggerActionsPanel extends PopupContent {
	/**
	 * Created in the constructor from the serialized triggers, the snapshot name format and the
	 * preferences; it holds the edited triggers that getTriggers returns.
	 */
	@NotNull private final TriggerEditorPanel triggerEditor;

	public TriggerActionsPanel(
		@NotNull final String heapDumpOnOomStatus,
		@NotNull final String triggersSerialized,
		@NotNull final String snapshotNameFormat,
		@NotNull final PreferenceStore preferences
	) {
		// mainPanel stacks the status section above the advanced section; the bottom inset of 20
		// separates them.
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		final JPanel statusPanel = new JPanel(new GridBagLayout());
		mainPanel.add(
			statusPanel,
			new GridConstraints(
				0, 1, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 20, 0)
			)
		);
		statusPanel.add(
			new TitleLabel("Capture Snapshot on OutOfMemoryError"),
			new GridConstraints(
				0, 0, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 3, 5)
			)
		);
		statusPanel.add(
			new ColorLine(),
			new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0))
		);
		statusPanel.add(
			SwingUtils.createLabel(
				"JVM can dump memory snapshot if application fails with java.lang.OutOfMemoryError.\n" +
					"If such snapshot is created when the profiler is connected, you'll be notified.\n" +
					"Otherwise you can manually open such snapshots via \"File | Open Snapshot...\"\n" +
					"(the snapshots are created in profiled application working directory)."
			),
			new GridConstraints(
				0, 2, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 10, 5)
			)
		);
		statusPanel.add(
			new JLabel("Current status:"),
			new GridConstraints(
				0, 3, 1, 1, 0.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 5, 0, 10)
			)
		);
		// Shows the status text built by the caller, for example "Off".
		statusPanel.add(
			new WrappedText(heapDumpOnOomStatus),
			new GridConstraints(
				1, 3, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 0, 0, 5)
			)
		);
		final JPanel advancedPanel = new JPanel(new GridBagLayout());
		mainPanel.add(
			advancedPanel,
			new GridConstraints(0, 3, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL)
		);
		advancedPanel.add(
			new TitleLabel("Advanced Triggers"),
			new GridConstraints(
				0, 0, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 3, 5)
			)
		);
		advancedPanel.add(
			new ColorLine(),
			new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0))
		);

		// Fill.BOTH lets the editor take all the space given to its cell, so it is the part that
		// grows with the dialog.
		triggerEditor = new TriggerEditorPanel(triggersSerialized, snapshotNameFormat, preferences);
		advancedPanel.add(
			triggerEditor,
			new GridConstraints(1, 3, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 5, 20, 5))
		);
		add(mainPanel, BorderLayout.CENTER);

		setHelpTopic(ActionResources.triggers);
	}

	@Override
	public void accept2() {
		// the warning about a too generic class pattern is shown at most once
		boolean addTrigger = true;
		for (final TriggerListener<?> trigger : getTriggers()) {
			if (trigger instanceof MethodListener) {
				final MethodListener methodListener = (MethodListener)trigger;
				final String methodPattern = methodListener.myMethodPattern;
				// A non-null result is an error text. The exception carries it together with the
				// pattern and a callback that calls triggerEditor.addTrigger for the offending
				// listener.
				final String methodPatternError = Natives.validateMethodPattern(methodPattern);
				if (methodPatternError != null) {
					throw new SnapshotException(
						"Invalid method pattern '" + methodPattern + "': " + methodPatternError,
						null,
						() -> triggerEditor.addTrigger(methodListener)
					);
				}
				final String instanceOf = methodListener.myInstanceOf;
				// Called with true as its second argument. As with the pattern check, a non-null
				// result is the error message.
				final String classNameError = ClassNames.checkClassName(instanceOf, true);
				if (classNameError != null) {
					throw new SnapshotException(
						classNameError,
						null,
						() -> triggerEditor.addTrigger(methodListener)
					);
				}
				// Spaces are removed before the test, so both "* :run" and "*:run" count as
				// matching every class.
				if (addTrigger && Strings.replace(methodPattern, " ", "").startsWith("*:")) {
					// Cleared before the dialog, so later triggers with such a pattern skip the
					// question even after "Continue Anyway".
					addTrigger = false;
					final String title = "Acme Analyzer 2026.3.171";
					String message =
						"The specified class name pattern '*' is too generic.\n" +
							"Using such pattern will require processing of all loaded classes, which can take much time.\n" +
							"\n" +
							"It is strongly recommended to use a more specific pattern.";
					// Option index 1 is "Continue Anyway". Any other result re-adds the listener
					// to the editor and returns without super.accept2.
					if (1 != Dialogs.showQuestionDialog(
						message,
						title,
						new String[]{
							"Return to Editing",
							"Continue Anyway"
						},
						0
					)) {
						triggerEditor.addTrigger(methodListener);
						return;
					}
				}
			}
		}
		super.accept2();
	}

	@NotNull
	public ArrayList<? extends TriggerListener<?>> getTriggers() {
		return triggerEditor.getTriggers();
	}
}

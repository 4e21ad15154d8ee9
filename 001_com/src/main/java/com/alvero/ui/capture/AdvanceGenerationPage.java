/*
 * Adds a capture action that asks the controller to advance the object generation number. The
 * constructor binds the action to its stored setting and pairs a factory for the explanatory form
 * with the handler that reads that form and makes the controller call.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.ui.ActionResources;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils2;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

final class AdvanceGenerationPage extends PanelAction {
	AdvanceGenerationPage(@NotNull final ProfilingPanel panel) {
		super(panel, "Advance object generation number", ActionResources.generations);
		setSetting(getSettings().advanceGeneration);
		setComponentFactory(GenerationForm::new, this::onAdvance);
	}

	/**
	 * The description is read when the action runs. getValue trims, so input of only spaces
	 * becomes empty and the fallback is sent instead: typing "   " sends "Marked by user". The
	 * controller call goes through tryRunAction rather than being made directly.
	 */
	private void onAdvance(@NotNull final GenerationForm form) {
		final String description = Strings.defaultIfEmpty(form.descriptionField.getValue(), "Marked by user");
		tryRunAction(() -> controller.advanceGeneration(description));
	}

	/**
	 * Content of the action: explanatory text, an Options heading and the description field, all
	 * stacked in one RowPanel.
	 */
	private static final class GenerationForm extends JPanel {
		@NotNull private final LabeledTextField descriptionField;

		public GenerationForm() {
			super(new GridBagLayout());

			final RowPanel description = new RowPanel();
			description.addTextLinesAndBreak(""
				+ "Use to advance current object generation number.\n"
				+ "Objects created since that moment will belong to\n"
				+ "the next generation.\n"
				+ "\n"
				+ "Note that generations are also automatically advanced\n"
				+ "on capturing memory snapshots."
			);

			descriptionField = new LabeledTextField("Description", 24);
			descriptionField.setDescription("Optional description associated with the generation.");

			final GridBuilder builder = new GridBuilder();
			// Top insets are scaled to cell width, so the gaps (two cells above the heading, one
			// above the field) grow with DPI.
			builder.addComponent(SwingUtils2.createMediumLabel("Options"))
				.insets.top = DpiScale.scaleToCellWidth(2.0);

			builder.addComponent(descriptionField).insets.top = DpiScale.scaleToCellWidth(1.0);
			description.addComponentAndBreak(builder.createPanel());
			add(description);
		}
	}
}

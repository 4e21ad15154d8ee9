/*
 * Builds the body of an error dialog that shows recent log lines, the throwable's stack trace and
 * the log file location in a read-only text area. A Copy action puts the trimmed text on the
 * clipboard, and a default Close action disposes the enclosing dialog.
 */
package com.alvero.ui;

import com.alvero.Natives;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.support.log.LogBuffer;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class StackTraceDialog extends BaseDialog {

	private final JTextArea traceArea;

	@Guarded
	public StackTraceDialog(@NotNull Throwable error) {
		// Must be constructed on the event dispatch thread; the precondition fails otherwise.
		Preconditions2.assertOnEventThread();

		JPanel body = new JPanel(new GridBagLayout());

		body.add(new JLabel("Please copy this stack trace to the clipboard and e-mail it to support@vendor.example"),
		         new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
		body.add(new JLabel("with a short description of what you were doing. Thank you in advance for your cooperation."),
		         new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 15, 0)));

		JLabel traceLabel = new JLabel("Stack Trace:");
		body.add(traceLabel, new GridConstraints(0, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

		traceArea = SwingUtils2.createTextArea();
		traceArea.setEditable(false);
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);
		error.printStackTrace(out);
		// Normalizing Windows line breaks to \n keeps the trace consistent with the log lines
		// joined below.
		String stackTrace = writer.toString().replaceAll("\r\n", "\n");
		// Order of the text: buffered recent log lines, then the trace, then the path of the log
		// file.
		traceArea.setText(Strings.join(LogBuffer.recentLines(), "\n", false)
		                  + "\n" + stackTrace + "\nMore detail in the log file: " + Natives.getLogFilePath());

		TitledScrollPane traceScrollPane = new TitledScrollPane(traceArea);
		// Only the scroll pane gets nonzero weights and Fill.BOTH, so it alone takes extra space
		// when the dialog grows.
		traceScrollPane.setPreferredSize(new Dimension(320, 400));
		body.add(traceScrollPane,
		         new GridConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));

		setSecondaryActions(new AppAction[]{new AppAction() {
			{
				setName("Copy");
			}

			@Override
			public void perform(@NotNull ActionContext context) {
				SwingUtils2.copyToClipboard(SwingUtils.getTrimmedText(traceArea));
			}
		}});
		setDefaultAction(new AppAction() {
			{
				setName("Close");
			}

			@Override
			public void perform(@NotNull ActionContext context) {
				((JDialog) SwingUtilities.getWindowAncestor(StackTraceDialog.this)).dispose();
			}
		});

		// Ties the label to the text area for accessibility and label mnemonics.
		traceLabel.setLabelFor(traceArea);

		add(body, BorderLayout.CENTER);
	}
}

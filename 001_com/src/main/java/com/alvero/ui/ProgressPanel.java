/*
 * Shows an AnalysisProgress as a description label over a percent bar inside a Popup. Change
 * events, which may come from a worker thread, only start a one-shot 100 ms Swing timer, so bursts
 * are coalesced and the components are read and updated on the event thread. The panel listens to
 * the progress only while it is in a displayed hierarchy, from addNotify to removeNotify.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProgressPanel extends JComponent {
	@NotNull
	private final AnalysisProgress progress;
	@NotNull
	private final ProgressChangeListener changeListener = new ProgressChangeListener();
	@NotNull
	private final Timer updateTimer;

	@NotNull
	final StatusLabel descriptionLabel;
	@NotNull
	final JProgressBar progressBar;

	public ProgressPanel(@NotNull final AnalysisProgress progress) {
		this.progress = progress;
		descriptionLabel = new StatusLabel();
		progressBar = new JProgressBar();

		updateTimer = new Timer(100, new ProgressUpdateListener());
		updateTimer.setRepeats(false);

		progressBar.setStringPainted(true);
		setLayout(new GridBagLayout());
		add(descriptionLabel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.SOUTH, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
		add(progressBar, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.HORIZONTAL));
	}

	@Override
	public void setOpaque(final boolean isOpaque) {
		// Only the bar follows; the panel's own opacity is left as it is.
		progressBar.setOpaque(isOpaque);
	}

	static final class StatusLabel extends JLabel {
		private boolean multiline;

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		public void setMultiline(final boolean multiline) {
			this.multiline = multiline;
		}

		/**
		 * Width is the text's width in the default label font or 400, whichever is larger; height
		 * is one line when multiline, otherwise zero. getMinimumSize returns the same, so layouts
		 * do not shrink the label.
		 */
		@Override
		public Dimension getPreferredSize() {
			final FontMetrics fm = getFontMetrics(DefaultFonts.getLabelFont());
			final String text = getText();
			return new Dimension(
					Math.max(text != null ? fm.stringWidth(text) : 0, 400),
					multiline ? fm.getHeight() : 0);
		}
	}

	private final class ProgressChangeListener implements ChangeListener {
		@Override
		public void stateChanged(final ChangeEvent e) {
			if (!updateTimer.isRunning()) {
				updateTimer.start();
			}
		}
	}

	private final class ProgressUpdateListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent event) {
			updateTimer.stop();

			final int percent = progress.getPercent();
			boolean done = progress.isDone();
			// When done the bar turns indeterminate with no text, and the percent is not copied.
			progressBar.setIndeterminate(done);
			progressBar.setStringPainted(!done);
			if (!done) {
				progressBar.getModel().setValue(percent);
				progressBar.setString(percent + "%");
			}

			descriptionLabel.setText(progress.getDescription());

			// The panel is expected to sit inside a Popup, which notNull requires.
			final Popup popup = Preconditions.notNull(SwingUtils.getAncestorOfClass(Popup.class, descriptionLabel));
			popup.setTitle(progress.getTitle());

			if (popup.getX() > 0) {
				final int curWidth = popup.getWidth();
				final int prefWidth = popup.getPreferredSize().width;
				// Grows the popup to its preferred width while keeping it centered: x 300, width
				// 400 and preferred 500 give x 250, width 500.
				if (prefWidth > popup.getWidth()) {
					popup.setBounds(popup.getX() - (prefWidth - curWidth) / 2, popup.getY(), prefWidth, popup.getHeight());

					descriptionLabel.revalidate();
					popup.doLayout();
				}
			} else {
				// While the popup's x is not positive and it is showing, the timer is restarted,
				// so this update repeats every 100 ms.
				if (popup.isShowing()) {
					updateTimer.start();
				}
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		progress.addListener(changeListener);
	}

	@Override
	public void removeNotify() {
		progress.removeListener(changeListener);
		super.removeNotify();
	}
}

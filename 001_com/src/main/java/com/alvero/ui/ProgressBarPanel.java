/*
 * Shows a ProgressTracker's state as a status label and a progress bar inside a ProgressDialog.
 * Model changes only start a one-shot 100 ms timer, so bursts of changes collapse into one UI
 * update. The update copies percent, indeterminate mode, description and title from the model and
 * widens the dialog when the text needs room. The model listener is registered only while the
 * panel is in a displayable hierarchy.
 */
package com.alvero.ui;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;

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

final class ProgressBarPanel extends JComponent {
    @NotNull
    private final ChangeHandler modelListener = new ChangeHandler();

    @NotNull
    private final Timer updateTimer;
    @NotNull
    private final ProgressTracker model;
    @NotNull
    final StatusLabel statusLabel = new StatusLabel();
    @NotNull
    final JProgressBar progressBar = new JProgressBar();

    static final class StatusLabel extends JLabel {
        private boolean twoLine;

        @Override
        public Dimension getMinimumSize() {
            // Minimum equals preferred so the layout never squeezes the label below its text
            // width.
            return getPreferredSize();
        }

        public void setTwoLine(boolean twoLine) {
            this.twoLine = twoLine;
        }

        @Override
        public Dimension getPreferredSize() {
            // Width is the text width in the default font, at least 400 px; height is one line of
            // that font in two-line mode and 0 otherwise.
            FontMetrics fm = getFontMetrics(DefaultFonts.getDefault());
            String text = getText();
            return new Dimension(
                    Math.max(text != null ? fm.stringWidth(text) : 0, 400),
                    twoLine ? fm.getHeight() : 0);
        }
    }

    private final class UpdateHandler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateTimer.stop();

            int percent = model.getPercent();
            boolean indeterminate = model.isIndeterminate();
            progressBar.setIndeterminate(indeterminate);
            // The percent text is painted only in determinate mode, where value and text are
            // updated.
            progressBar.setStringPainted(!indeterminate);
            if (!indeterminate) {
                progressBar.getModel().setValue(percent);
                progressBar.setString(percent + "%");
            }

            String description = model.getDescription();
            statusLabel.setText(description);

            // The panel must sit inside a ProgressDialog, found by walking up from the label.
            ProgressDialog label = Checks.notNull(SwingUtils.getAncestor(ProgressDialog.class, statusLabel));
            label.setTitle(model.getTitle());
            // Once the dialog has a positive x it is widened to its preferred width and moved left
            // by half the growth to stay centred, e.g. width 400 and preferred 500 move it 50 px
            // left; before that, a showing dialog re-arms the timer to try again.
            if (label.getX() > 0) {
                int W2 = label.getWidth();
                int W1 = label.getPreferredSize().width;
                if (W1 > label.getWidth()) {
                    label.setBounds(label.getX() - (W1 - W2) / 2, label.getY(), W1, label.getHeight());
                    statusLabel.revalidate();
                    label.doLayout();
                }
            } else if (label.isShowing()) {
                updateTimer.start();
            }
        }
    }

    public ProgressBarPanel(@NotNull ProgressTracker model) {
        this.model = model;
        updateTimer = new Timer(100, new UpdateHandler());
        updateTimer.setRepeats(false);

        progressBar.setStringPainted(true);

        setLayout(new GridBagLayout());

        add(statusLabel, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.SOUTH, Fill.HORIZONTAL,
                new Insets(0, 0, 3, 0)));
        add(progressBar, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.HORIZONTAL));
    }

    @Override
    public void setOpaque(boolean opaque) {
        progressBar.setOpaque(opaque);
    }

    private final class ChangeHandler implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Starting only when idle keeps the first pending change's delay, so the UI updates at
            // most once per timer period.
            if (!updateTimer.isRunning())
                updateTimer.start();
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        model.addListener(modelListener);
    }

    @Override
    public void removeNotify() {
        // Removing the listener here stops the tracker from holding a panel that left the screen.
        model.removeListener(modelListener);
        super.removeNotify();
    }

}

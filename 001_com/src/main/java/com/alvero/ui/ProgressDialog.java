/*
 * Runs a ProgressTask on a separate worker thread while a progress dialog shows its state,
 * optionally with Stop and Cancel buttons. The worker reports completion by closing the dialog
 * through the event queue with 0 on success or ERROR_VALUE on failure; the buttons close it with
 * STOP_VALUE or CANCEL_VALUE. A RuntimeException thrown by the task is kept and rethrown from the
 * constructor after the dialog is opened, unless its cause chain contains a CancelledException.
 */
package com.alvero.ui;

import com.alvero.NumberedThread;
import com.alvero.util2.Checks;
import com.alvero.annotations.RunsInEventQueue;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.windows.WindowManager;
import com.alvero.util.CancelledException;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class ProgressDialog {
    public static final int DEFAULT_WIDTH = 300;
    /**
     * ACTION_NONE matches the 0 the worker closes with on success; the next three are the other
     * results getResult can report.
     */
    public static final int ACTION_NONE = 0;
    public static final int CANCEL_VALUE = -1;
    public static final int STOP_VALUE = 1;
    public static final int ERROR_VALUE = 2;
    public static final int NO_ANIMATION_FLAG = 1;
    public static final int NO_ACTIONS = 0;
    public static final int CLOSE_ACTION = 1;
    public static final int STOP_ACTION = 2;
    @NotNull
    private final AnalysisProgress frame;
    @NotNull
    private final ProgressPanel panel;
    @Nullable
    private volatile RuntimeException failure;

    public ProgressDialog(@NotNull String title, int actionMask, @NotNull ProgressTask task) {
        this(title, actionMask, 0, task);
    }

    @RunsInEventQueue
    public ProgressDialog(@NotNull final String title, final int actionMask, final int flags, @NotNull final ProgressTask task) {
        ProgressWorker worker = new ProgressWorker(task);
        frame = worker.getContext();
        frame.setTitle(title);
        panel = new ProgressPanel(actionMask, flags);
        // Starting the worker is posted to the event queue rather than done here, so it comes
        // after the constructor has reached panel.open.
        EventQueue.invokeLater(worker::start);
        panel.open(title, DEFAULT_WIDTH, true);

        RuntimeException e = failure;
        if (e != null && !isCancellation(e))
            throw e;
    }

    private boolean isCancellation(@Nullable Throwable t) {
        // Walks the cause chain, so a RuntimeException wrapping a CancelledException counts as
        // cancellation and is not rethrown.
        return t != null && (t instanceof CancelledException || isCancellation(t.getCause()));
    }

    @NotNull
    public AnalysisProgress getFrame() {
        return frame;
    }

    public int getResult() {
        return panel.getResult();
    }

    private final class ProgressWorker extends NumberedThread {
        @NotNull
        private final ProgressTask task;

        public ProgressWorker(@NotNull ProgressTask task) {
            super("YJP-IProgressIndicator");
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run(getFrame());
                // An Error is not recorded in failure; the dialog is still closed with ERROR_VALUE
                // and the Error propagates on the worker thread.
                finish(0);
            } catch (RuntimeException e) {
                failure = e;
                finish(ProgressDialog.ERROR_VALUE);
            } catch (Error e) {
                finish(ProgressDialog.ERROR_VALUE);
                throw e;
            }
        }

        private void finish(final int value) {
            // The open check keeps a late completion from closing a dialog the user already ended
            // with Stop or Cancel.
            EventQueue.invokeLater(() -> {
                // the dialog may already have been closed by the user
                if (WindowManager.getInstance().getMainWindow().getDialogManager().isOpen(panel))
                    panel.close(value);
            });
        }
    }

    private final class ProgressPanel extends BaseDialog {
        public ProgressPanel(final int actionMask, final int flags) {
            setupButtons();

            // Only CLOSE_ACTION and STOP_ACTION bits are allowed; a mask of 4, for example, fails
            // this check.
            Checks.checkZero(actionMask & ~(CLOSE_ACTION | STOP_ACTION), "Unknown actionMask: " + actionMask);
            final boolean closable = (actionMask & CLOSE_ACTION) != 0;
            setClosable(closable);

            com.alvero.ui.ProgressPanel bar = new com.alvero.ui.ProgressPanel(frame);
            bar.progressBar.setIndeterminate(false);
            // The description label is multiline unless NO_ANIMATION_FLAG is set.
            bar.descriptionLabel.setMultiline((flags & NO_ANIMATION_FLAG) == 0);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(bar, new GridConstraints(0, 0, 1, 1, 1.0, 0, Anchor.CENTER, Fill.HORIZONTAL));
            add(panel, BorderLayout.CENTER);

            if (actionMask != 0) {
                int buttonCount = 0;
                if ((actionMask & CLOSE_ACTION) != 0)
                    buttonCount++;
                if ((actionMask & STOP_ACTION) != 0)
                    buttonCount++;
                Checks.checkPositive(buttonCount);
                // One row per button with 3 pixels between rows; Stop is added before Cancel, so
                // it sits on top when both are present.
                JPanel buttonGrid = new JPanel(new GridLayout(buttonCount, 1, 0, 3));
                if ((actionMask & STOP_ACTION) != 0) {
                    JButton stopButton = SwingUtils.createPushButton("Stop{S}");
                    stopButton.addActionListener(event -> close(STOP_VALUE));
                    buttonGrid.add(stopButton);
                }
                if ((actionMask & CLOSE_ACTION) != 0) {
                    JButton cancelButton = SwingUtils.createPushButton("Cancel");
                    cancelButton.addActionListener(event -> close(CANCEL_VALUE));
                    buttonGrid.add(cancelButton);
                    setCancelButton(cancelButton);
                }
                panel.add(buttonGrid, new GridConstraints(1, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.NONE, new Insets(0, 10, 0, 0)));
            }
        }

        @Override
        public void close(final int value) {
            // Every close path, whether a button or the worker's finish, marks the monitor
            // read-only before the dialog closes.
            frame.getMonitor().setReadOnly(true);
            super.close(value);
        }
    }
}

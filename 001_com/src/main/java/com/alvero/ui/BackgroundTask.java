/*
 * Runs a ProgressJob on a separate worker thread while a progress dialog is shown, and reports how
 * it ended as an int result. The constructor builds the job's AnalysisProgress context and the
 * dialog, queues the worker's start on the event queue, calls readInt on the dialog, and then
 * reads any failure the worker stored. The worker posts COMPLETED or FAILED back to the event
 * thread, while the Stop and Cancel buttons post STOPPED or CANCELLED, and all four go through
 * ProgressDialog.setResult. A RuntimeException from the job is rethrown to the constructor's
 * caller unless an AppException appears somewhere in its cause chain.
 */
package com.alvero.ui;

import com.alvero.NumberedThread;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util2.Checks;
import com.alvero.support.AppException;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class BackgroundTask {
    public static final int DEFAULT_DELAY = 300;
    public static final int NO_ACTION = 0;
    public static final int CANCELLED = -1;
    public static final int STOP_ACTION = 1;
    public static final int CANCEL_ACTION = 2;
    public static final int RUNNING = 1;
    /**
     * getResult values: COMPLETED and FAILED come from the worker, STOPPED from the Stop button,
     * CANCELLED from either Cancel button; STOPPED and RUNNING share the value 1.
     */
    public static final int COMPLETED = 0;
    public static final int STOPPED = 1;
    public static final int FAILED = 2;
    @NotNull
    private final ProgressDialog panel;
    @Nullable
    private volatile RuntimeException failure;
    @NotNull
    private final AnalysisProgress frame;

    public BackgroundTask(@NotNull String title, int actionMask, @NotNull ProgressJob job) {
        // Delegates with flags 0, so flag bit 1 is clear and the description label stays
        // multiline.
        this(title, actionMask, 0, job);
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (job == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
    }

    @Guarded
    public BackgroundTask(@NotNull String title, int actionMask, int flags, @NotNull ProgressJob job) {
        // Must be called on the event thread. The worker starts later on the event thread.
        Checks.assertOnEventThread();
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (job == null) {
            throw new IllegalArgumentException("Parameter 4 must not be null");
        }
        // The task must exist first because frame comes from its context, and ProgressDialog's
        // constructor passes frame to ProgressPanel; creating the dialog earlier would hand it a
        // null frame.
        ProgressTask task = new ProgressTask(job);
        this.frame = task.getContext();
        this.frame.setTitle(title);
        this.panel = new ProgressDialog(actionMask, flags);
        EventQueue.invokeLater(task::start);
        // 300 is the same value as DEFAULT_DELAY.
        panel.readInt(title, 300, true);
        RuntimeException failure = this.failure;
        // For example, a RuntimeException whose cause is an AppException is dropped here, while an
        // IllegalStateException with no AppException in its chain is rethrown.
        if (failure != null && !isCancellation(failure)) {
            throw failure;
        }
    }

    private boolean isCancellation(@Nullable Throwable throwable) {
        // Walks the cause chain recursively and stops with false at the first null cause.
        return throwable != null && (
                throwable instanceof AppException || isCancellation(throwable.getCause())
        );
    }

    @NotNull
    public AnalysisProgress getWindow() {
        AnalysisProgress frame = this.frame;
        if (frame == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return frame;
    }

    /**
     * Whatever value was last passed to the dialog's setResult.
     */
    public int getResult() {
        return this.panel.getResult();
    }

    /** The constructor shows the dialog and waits for the job; these hand back its result. */
    public int run() { return execute(); }

    public int execute() {
        return getResult();
    }

    public int showAndWait() {
        return getResult();
    }

    private final class ProgressTask extends NumberedThread {
        @NotNull
        private final ProgressJob task;
        final BackgroundTask owner;

        public ProgressTask(@NotNull ProgressJob task) {
            super("YJP-IProgressIndicator");
            if (task == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            this.owner = BackgroundTask.this;
            this.task = task;
        }

        /**
         * A RuntimeException is stored before result 2 is posted; an Error posts 2 and is rethrown.
         */
        @Override
        public void run() {
            try {
                task.run(getContext());
                notifyFinished(COMPLETED);
            } catch (RuntimeException e) {
                // The failure is stored before FAILED is posted, so it is already set by the time
                // the dialog can close on that result.
                owner.failure = e;
                notifyFinished(FAILED);
            } catch (Error e) {
                notifyFinished(FAILED);
                throw e;
            }
        }

        private void notifyFinished(int result) {
            EventQueue.invokeLater(() -> {
                // The result is applied only while the main frame's window state still contains
                // this dialog, so a job finishing after Stop or Cancel closed it does not
                // overwrite that result.
                if (MainFrameManager.getInstance().requireFrame().getWindowState().contains(owner.panel)) {
                    owner.panel.setResult(result);
                }
            });
        }
    }

    private final class ProgressDialog extends BaseDialog {
        final BackgroundTask owner;

        public ProgressDialog(int actionMask, int flags) {
            super();
            this.owner = BackgroundTask.this;
            setPrimaryActions();
            // Only bits 1 and 2 are allowed; a mask of 4 or 5 fails this check.
            Checks.requireZero(actionMask & ~3, "Unknown actionMask: " + actionMask);
            // Bit 1 both adds the Cancel button and makes the dialog confirmable.
            setConfirmable((actionMask & 1) != 0);
            ProgressPanel progress = new ProgressPanel(BackgroundTask.this.frame);
            progress.progressBar.setIndeterminate(false);
            // Flag bit 1 set gives a single-line description; clear gives a multiline one.
            progress.descriptionLabel.setMultiline((flags & 1) == 0);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(progress, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL));
            add(panel, "Center");
            if (actionMask != 0) {
                int buttonCount = 0;
                if ((actionMask & 1) != 0) {
                    buttonCount++;
                }
                if ((actionMask & 2) != 0) {
                    buttonCount++;
                }
                // Cannot be zero here: the mask is nonzero and only bits 1 and 2 survived the
                // check above.
                Checks.requireNonZero(buttonCount);
                // One row per button with a 3-pixel vertical gap; mask 3 gives two rows, Stop
                // above Cancel.
                JPanel buttons = new JPanel(new GridLayout(buttonCount, 1, 0, 3));
                if ((actionMask & 2) != 0) {
                    JButton button = SwingUtils.createPushButton("Stop{S}");
                    button.addActionListener(event -> setResult(STOPPED));
                    buttons.add(button);
                }
                if ((actionMask & 1) != 0) {
                    JButton button = SwingUtils.createPushButton("Cancel");
                    button.addActionListener(event -> setResult(CANCELLED));
                    buttons.add(button);
                    setFocusComponent(button);
                }
                panel.add(buttons, new GridConstraints(1, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(0, 10, 0, 0)));
            }
            if ((actionMask & 1) == 0) {
                // Without bit 1 the job itself may allow cancelling once it runs
                // (AnalysisProgress.setCancellable): a Cancel button shows from then on.
                JButton button = SwingUtils.createPushButton("Cancel");
                button.addActionListener(event -> setResult(CANCELLED));
                button.setVisible(false);
                panel.add(button, new GridConstraints(2, 0, 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(0, 10, 0, 0)));
                AnalysisProgress progressState = BackgroundTask.this.frame;
                // The updates are posted to the event queue whichever thread fires the listener,
                // keeping Swing calls on the event thread.
                progressState.addListener(event -> EventQueue.invokeLater(() -> {
                    button.setVisible(progressState.isCancellable());
                    setConfirmable(progressState.isCancellable());
                }));
            }
        }

        @Override
        public void setResult(int result) {
            // Every result path goes through this override, the buttons and the worker's
            // notifyFinished alike, so the monitor becomes read-only before any result is set.
            owner.frame.getMonitor().setReadOnly(true);
            super.setResult(result);
        }
    }
}

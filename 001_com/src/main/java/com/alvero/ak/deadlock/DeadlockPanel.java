/*
 * Swing panel that reacts to each profiling snapshot by checking a cached JVM thread dump for lock
 * cycles and the sampled thread history for threads frozen on one frame. It then shows either an
 * empty-state label or a report, and raises a warning notification. Snapshots arrive on the EDT
 * through the constructor's subscription and go to onSnapshot, which refreshes the dump
 * asynchronously, runs FrozenThreadDetector and calls showDeadlocks; showDeadlocks lays out
 * buttons around the ReportBuilder that buildReport fills. The checking flag keeps a shown report
 * in place until a dismiss or rerun action clears it. removeNotify hides the notifications and
 * ends the subscription.
 */
package com.alvero.ak.deadlock;

import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.allocation.stacks.StackLineRow;
import com.alvero.ui.allocation.stacks.ThreadEntry;
import com.alvero.ak.al.threadstacks.ThreadStackBuilder;
import com.alvero.ak.allocation.ThreadState;
import com.alvero.ak.action.ViewHost;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.Padding;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.Style;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.Row;
import com.alvero.ui.TextLine;
import com.alvero.ui.Position;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ak.notification.Notification;
import com.alvero.ui.notifications.NotificationLevel;
import com.alvero.util2.Checks;
import com.alvero.util2.EventDispatch;
import com.alvero.support.StringUtils;
import com.alvero.executor.ConditionWaiter;
import com.alvero.di.AppComponent2;
import com.alvero.control.AgentClient;
import com.alvero.control.StackFrame;
import com.alvero.control.ThreadInfo;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.ide.IdeIntegration;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeadlockPanel extends JPanel {
    public static final @NotNull String DEADLOCKS_TITLE = "Deadlocks";
    // key of the notifications shown by this panel
    private static final @NotNull Object monitorLock = new Object();
    private final @NotNull AppComponent2 session;
    /**
     * Null when the database has no controller; then no thread dump is ever requested and only
     * frozen threads can be reported.
     */
    private final @Nullable AgentClient threadDumper;
    private final @NotNull Database profilingContext;
    private final @Nullable ViewHost viewHost;
    private final @NotNull Disposable subscription;
    /**
     * Set once a report is shown; while true, onSnapshot ignores new snapshots so the report stays
     * put. Only the dismiss button or the frozen-thread rerun action clears it.
     */
    private boolean checking;
    /**
     * Instant.MIN makes the elapsed-time check pass on the first snapshot, so a dump is requested
     * at once.
     */
    private @NotNull Instant lastDumpTime = Instant.MIN;
    /**
     * Latest thread dump, replaced asynchronously; an empty array (no dump yet or nothing
     * reported) is treated by onSnapshot as no deadlock.
     */
    private @NotNull ThreadInfo[] threads = new ThreadInfo[0];

    public DeadlockPanel(
            @NotNull AppComponent2 session,
            @NotNull Database profilingContext,
            @Nullable ViewHost viewHost,
            @NotNull Observable<ProfilingContext> subscription) {
        super(new GridBagLayout());

        UsageStatistics.withClassName(this);

        this.session = session;
        threadDumper = profilingContext.getController();
        this.profilingContext = profilingContext;
        this.viewHost = viewHost;
        // The empty state is shown until the first snapshot says otherwise.
        showEmptyState();

        ComponentContextFactory.attach(this, new ActionInfo(ActionKind.Category.DEADLOCK_DETECTOR, "Automatic deadlock detector"));

        // Snapshots are moved to the EDT so onSnapshot runs where it may update Swing components.
        this.subscription = subscription
                .observeOn(EdtScheduler.edt())
                .subscribe(this::onSnapshot);
    }

    @Override
    public void removeNotify() {
        // Hides this panel's notifications and stops snapshot delivery, so no warning keeps
        // pointing at a removed panel.
        session.getTaskRunner().hideAll(monitorLock);
        Disposables.dispose(subscription);
        super.removeNotify();
    }

    private void showEmptyState() {
        // Drops any previous report before adding the label; revalidate and repaint make the swap
        // visible.
        removeAll();
        add(
                new JLabel("No deadlocks found so far", session.getThreadPool().okIcon, SwingConstants.LEADING),
                new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.NONE)
        );
        revalidate();
        repaint();
    }

    /**
     * Linear scan by id; returns null when no thread in the array has that id.
     */
    private static @Nullable ThreadInfo findThreadById(ThreadInfo[] threads, long id) {
        for (ThreadInfo tt : threads) {
            if (tt.id == id) {
                return tt;
            }
        }
        return null;
    }

    private void showDeadlocks(@NotNull ThreadInfo[] threads, @NotNull List<? extends FrozenThread> locked) {
        // Sorts case-insensitively by name in place; onSnapshot passes the field's own array, so
        // the stored dump stays sorted afterwards and buildReport lists stacks in this order.
        Arrays.sort(threads, new ThreadNameComparator());

        // The report is built first because the Copy button's lambda captures it.
        ReportBuilder report = buildReport(threads, locked);

        GridBuilder gb = new GridBuilder(3, 0);

        if (viewHost != null) {
            // Clearing checking lets the next snapshot rebuild the view or fall back to the empty
            // state.
            Runnable action = () -> {
                checking = false;
            };
            gb
                    .add(viewHost.createDismissButton(action))
                    .top(Dimens.gap(0.25))
                    .left(Dimens.gap(0.5));
        }

        gb
                .add(SwingUtils.createButton("Copy", null, e -> {
                    // Copies the same report object that is displayed, so the clipboard matches
                    // the panel.
                    SwingUtils.copyFormatted(report);
                    session.getTaskRunner().notifyCopied();
                }, false))
                .top(Dimens.gap(0.25))
                .left(Dimens.gap(0.5))
                .right(Dimens.gap(0.5));
        gb.nextRow();

        gb.addFiller(new Padding()).top(Dimens.gap(0.25));

        JPanel panel = report.createPanel();
        panel.setBorder(new EmptyBorder(10, 20, 5, 0));

        // The report panel is wrapped and set to fill the available width before the wrapper is
        // added to the grid.
        PanelWrapper pw = new PanelWrapper(panel);
        {
            pw.fillWidth = true;
        }
        gb.addFill(pw);

        // Replaces whatever was shown, the empty label or an older report, with the new grid
        // stretched in both directions.
        removeAll();
        add(gb.build(), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
        revalidate();
        repaint();
    }

    private @NotNull ReportBuilder buildReport(ThreadInfo[] threads, @NotNull List<? extends FrozenThread> locked) {
        ReportBuilder report = new ReportBuilder();
        // Each array is one group of threads from DeadlockDetector; the group count picks the
        // header wording and each group drives its own section.
        ArrayList<ThreadInfo[]> deadlocks = DeadlockDetector.findDeadlocks(threads);
        if (!deadlocks.isEmpty()) {
            report.addLine(styledText(deadlocks.size() == 1
                    ? "Java-level deadlock detected"
                    : "Java-level deadlocks detected"
            ));
            report.addText(" ");
            report.addText("This means that some threads are blocked waiting to enter a synchronization block or");
            report.addText("waiting to reenter a synchronization block after an Object.wait() call, where each thread");
            report.addText("owns one monitor while trying to obtain another monitor already held by another thread.");

            Set<ThreadInfo> inDeadlock = new HashSet<>();
            Map<ThreadInfo, String> annotations = new HashMap<>();
            for (ThreadInfo[] deadlock : deadlocks) {
                // A one-thread group gets no Deadlock section; the thread is only marked so its
                // stack is listed below.
                if (deadlock.length == 1) {
                    inDeadlock.add(deadlock[0]);
                } else {
                    if (deadlock.length <= 1) {
                        Checks.fail();
                    }

                    report.addText(" ");
                    report.addLine(styledText("Deadlock:"));
                    report.addSpacing(new Padding(0, 0, 0, 10), true);
                    report.addBreak();
                    // For each thread, the owner of the lock it waits on is looked up inside the
                    // same group by lockOwnerId, and Checks.fail is called when none matches.
                    // Example: A waits on L held by B gives the line "A is waiting to lock L which
                    // is held by B", and the same text without A's name becomes A's annotation in
                    // the stack list.
                    for (ThreadInfo thread : deadlock) {
                        ThreadInfo owner;
                        owner = findThreadById(deadlock, thread.lockOwnerId);
                        if (owner == null) {
                            Checks.fail();
                        }

                        inDeadlock.add(thread);
                        inDeadlock.add(owner);

                        Row lockLine = new Row();
                        lockLine.append(thread.name, Style.BOLD_TEXT);
                        lockLine.appendPlain(" is waiting to lock ");
                        lockLine.append(StringUtils.orDefault(thread.lockName, "<unknown>"), Style.BOLD_TEXT);
                        lockLine.appendPlain(" which is held by ");
                        lockLine.append(owner.name, Style.BOLD_TEXT);
                        report.addLine(lockLine);
                        annotations.put(thread, "waiting to lock " + StringUtils.orDefault(thread.lockName, "<unknown>") + " which is held by " + owner.name);
                    }
                    report.addBreak();
                }
            }
            report.addBreak();

            Row stacksHeader = new Row();
            stacksHeader.append("Thread stacks", Style.BOLD_TEXT);
            report.addLine(stacksHeader);
            Padding bottom005 = new Padding(0, 0, 0, 10);
            report.addSpacing(bottom005, true);
            report.addBreak();

            // deadlocked threads, in the sorted order
            List<ThreadInfo> involved = new ArrayList<>();
            // Iterating the sorted dump, not the set, keeps the stack list in name order.
            for (ThreadInfo thread : threads) {
                if (inDeadlock.contains(thread)) {
                    involved.add(thread);
                }
            }
            ThreadInfo[] tiArr = involved.toArray(new ThreadInfo[0]);

            ThreadStackBuilder sb = new ThreadStackBuilder(session, profilingContext, false);
            sb.setCollapsible(false);

            for (ThreadInfo thread : tiArr) {
                ThreadState ts;
                // Maps the dump's state ordinal onto ThreadState using Thread.State's declaration
                // order; TIMED_WAITING is shown as SLEEPING and any ordinal outside the six values
                // as UNKNOWN. Example: state 2 maps to BLOCKED.
                if (Thread.State.NEW.ordinal() == thread.state) {
                    ts = ThreadState.NEW;
                } else if (Thread.State.RUNNABLE.ordinal() == thread.state) {
                    ts = ThreadState.RUNNABLE;
                } else if (Thread.State.BLOCKED.ordinal() == thread.state) {
                    ts = ThreadState.BLOCKED;
                } else if (Thread.State.WAITING.ordinal() == thread.state) {
                    ts = ThreadState.WAITING;
                } else if (Thread.State.TIMED_WAITING.ordinal() == thread.state) {
                    ts = ThreadState.SLEEPING;
                } else if (Thread.State.TERMINATED.ordinal() == thread.state) {
                    ts = ThreadState.TERMINATED;
                } else {
                    ts = ThreadState.UNKNOWN;
                }

                // The entry appends the wait annotation from the Deadlock section after the
                // standard row; threads without one, such as members of one-thread groups, show
                // only the standard row. getState returns the ts mapped above.
                ThreadEntry entry = new ThreadEntry(session.getThreadPool(), thread.name, thread.id, false) {
                    @Override
                    public void render(@NotNull TextLine row) {
                        if (row == null) {
                            throw new IllegalArgumentException("Parameter 1 must not be null");
                        }
                        super.render(row);
                        String annotation = annotations.get(thread);
                        if (annotation != null) {
                            row.appendGap(Dimens.ANNOTATION_GAP);
                            row.append(annotation, Style.MUTED_TEXT);
                        }
                    }

                    @Override
                    public @NotNull ThreadState getState() {
                        final ThreadState state = ts;
                        if (state == null) {
                            throw new IllegalStateException("Method must not return null");
                        }
                        return state;
                    }
                };
                sb.addThread(entry);

                ArrayList<StackLineRow> frames = new ArrayList<>();
                StackFrame[] stackFrames = thread.stackFrames;
                // An empty stack gets one muted placeholder row so the thread still has a body.
                if (stackFrames.length == 0) {
                    frames.add(new StackLineRow() {
                        @Override
                        public void render(@NotNull TextLine row) {
                            if (row == null) {
                                throw new IllegalArgumentException("Parameter 1 must not be null");
                            }
                            row.append("Stack trace is not available", Style.MUTED_TEXT);
                        }
                    });
                } else {
                    for (StackFrame stackFrame : stackFrames) {
                        frames.add(new StackLineRow() {
                            @Override
                            public void render(@NotNull TextLine row) {
                                if (row == null) {
                                    throw new IllegalArgumentException("Parameter 1 must not be null");
                                }
                                // Splits at the last dot so the package prefix is plain and the
                                // simple class plus method is accented. Example: class
                                // java.lang.Object with method wait renders "java.lang." then
                                // "Object.wait"; a class name with no dot is accented whole.
                                int p = stackFrame.className.lastIndexOf('.');
                                if (p != -1) {
                                    row.appendPlain(stackFrame.className.substring(0, p + 1));
                                    row.append(stackFrame.className.substring(p + 1) + "." + stackFrame.methodName, Style.ACCENT_TEXT);
                                } else {
                                    row.append(stackFrame.className + "." + stackFrame.methodName, Style.ACCENT_TEXT);
                                }

                                row.setHint("Open in IDE");

                                if (stackFrame.myFileName != null) {
                                    row.appendGap(Dimens.FILE_NAME_GAP);
                                    row.append(stackFrame.myFileName, Style.MUTED_TEXT);
                                }
                                // Native frames get " (native)" instead of a line number; a line
                                // suffix appears only for positive numbers, so 0 or a negative
                                // value shows just the file name.
                                if (stackFrame.isNative()) {
                                    row.append(" (native)", Style.MUTED_TEXT);
                                } else if (stackFrame.lineNumber > 0) {
                                    row.append(":", Style.MUTED_TEXT);
                                    row.append(Integer.toString(stackFrame.lineNumber), Style.MUTED_TEXT);
                                }
                            }

                            @Override
                            public void open() {
                                final IdeIntegration hs = session.getHookManager();
                                int lineNumber = stackFrame.lineNumber;
                                // A non-negative line number opens the class at that line; a
                                // negative one opens only the class.
                                if (lineNumber >= 0) {
                                    hs.openClassAtLine(profilingContext.getState(), stackFrame.className, lineNumber);
                                } else {
                                    hs.openClass(profilingContext.getState(), stackFrame.className);
                                }
                            }
                        });
                    }
                }

                // Frames are attached after the entry was already added to the builder.
                entry.setFrames(frames.toArray(new StackLineRow[0]));
            }

            report.addComponent(sb.createComponent(), true);
        }

        // A frozen thread is dropped when its name matches any thread in a deadlock group, matched
        // by name rather than id, so one thread is not reported in both sections; with no
        // deadlocks every frozen thread is kept.
        ArrayList<FrozenThread> frozen = new ArrayList<>();
        for (FrozenThread ft : locked) {
            String name = ft.getThread().getName();
            boolean hit = false;
            for (ThreadInfo[] deadlock : deadlocks) {
                for (ThreadInfo t2 : deadlock) {
                    if (t2.name.equals(name)) {
                        hit = true;
                        break;
                    }
                }
            }
            if (!hit) {
                frozen.add(ft);
            }
        }

        if (!frozen.isEmpty()) {
            // A break separates this section only when a deadlock section precedes it.
            if (!deadlocks.isEmpty()) {
                report.addBreak();
            }
            report.addLine(styledText("Potential deadlock: frozen threads found"));
            report.addText(" ");
            report.addText("It seems that the following threads have not changed their stack for more than 10 seconds.");
            report.addText("These threads are possibly (but not necessarily!) in a deadlock or hung.");
            report.addText(" ");
            // With a view host the action navigates to this panel; without one it clears checking
            // and reruns onSnapshot with the database's current state, rebuilding the report in
            // place.
            Runnable action = viewHost != null
                    ? () -> viewHost.getNavigator().navigate(new ActionContext(this))
                    : () -> {
                checking = false;
                onSnapshot(profilingContext.getState());
            };
            report.addComponent(new FrozenThreadPanel(session, profilingContext, frozen, action), true);
        }

        if (report == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return report;
    }

    /**
     * Wraps the text in one Row with the bold style used for section headings.
     */
    private @NotNull TextLine styledText(String entity) {
        final Row r = new Row();
        r.append(entity, Style.NO_TEXT_BOLD);
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    private void onSnapshot(@NotNull ProfilingContext state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // While a report is shown, snapshots are skipped entirely, including the dump refresh
        // below.
        if (checking) {
            return;
        }

        // refresh the thread dump at most every 10 seconds
        if (threadDumper != null && Duration.between(lastDumpTime, Instant.now()).toSeconds() >= 10L) {
            // The dump runs asynchronously and its result is stored through
            // EventDispatch.asyncExec, so this call still uses the previous dump and a later
            // snapshot sees the new one. lastDumpTime marks when the request started, not when it
            // completed.
            ConditionWaiter.supplyAsync(threadDumper::dumpThreads).thenAccept(threads -> EventDispatch.asyncExec(() -> this.threads = threads));
            lastDumpTime = Instant.now();
        }

        // Read once so the checks and showDeadlocks use the same array even if a new dump lands
        // meanwhile.
        ThreadInfo[] threads = this.threads;
        boolean hasThreads = threads.length > 0;

        List<FrozenThread> frozen = new FrozenThreadDetector(state).findFrozenThreads();
        boolean hasFrozen = !frozen.isEmpty();

        // The dump holds only the threads the JVM reports as deadlocked, so a non-empty dump means a
        // deadlock. Otherwise the report holds only frozen threads, or nothing at all.
        if (!hasThreads && !hasFrozen) {
            showEmptyState();
            return;
        }

        // Set before rendering so later snapshots do not redraw over this report.
        checking = true;
        showDeadlocks(threads, frozen);

        // Earlier warnings with this key are hidden first, so repeated detections replace the
        // warning rather than stacking it.
        session.getTaskRunner().hideAll(monitorLock);
        Notification notification = new Notification(NotificationLevel.WARNING);
        notification.setKeys(monitorLock, monitorLock);
        // A non-empty dump gives the deadlock text; frozen threads alone give the softer
        // potential-deadlock text.
        notification.setHtml(hasThreads
                ? "<b>Deadlock has been detected</b> in the profiled application.\n" +
                "<a href='action://view-deadlock'>View detail</a>"

                : "<b>Potential deadlock found</b> in the profiled application.\n" +
                "Some application threads are frozen. This indicates a\n" +
                "possible deadlock. <a href='action://view-deadlock'>View detail</a>."
        );

        MessageSink sink = session.getTaskRunner();
        notification.setHyperlinkListener(new com.alvero.ui.HyperlinkListener() {
            @Override
            public void hyperlinkActivated(@NotNull String hyperlink) {
                if (hyperlink == null) {
                    throw new IllegalArgumentException("Parameter 1 must not be null");
                }
                // Activating the link hides the notification and brings this panel's tab forward.
                sink.hide(notification);
                SwingUtils.selectInTabbedPanes(DeadlockPanel.this);
            }
        });
        sink.show(notification);
    }

    /**
     * Orders threads by name with compareToIgnoreCase, so "main" and "Main" compare equal.
     */
    private static final class ThreadNameComparator implements Comparator<ThreadInfo> {
        public int compareByName(ThreadInfo t1, ThreadInfo t2) {
            return t1.name.compareToIgnoreCase(t2.name);
        }


        @Override
        public int compare(ThreadInfo o1, ThreadInfo o2) {
            return compareByName(o1, o2);
        }
    }
}

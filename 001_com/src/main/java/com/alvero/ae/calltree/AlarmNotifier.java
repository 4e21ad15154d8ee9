/*
 * Watches a stream of profiling sessions and raises a warning toast when new events in the "Alarm"
 * message category appear. Each session is scanned off the event thread. Only events whose start
 * time is later than any time already seen count as new, and the latest alarm among them is handed
 * to the event thread. On the event thread any previous toast is replaced with a new one, and its
 * link opens the alarm in an events view. The subscription and the shown toast are held until
 * dispose releases both.
 */
package com.alvero.ae.calltree;

import com.alvero.agent.session.AgentSession;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.statistics.MessageCategoryFinder;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RecordRef;
import com.alvero.support.SessionUtils;
import com.alvero.support.Strings;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.ui.LinkListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.EventQueue;

import javax.swing.JComponent;

public final class AlarmNotifier {
    @NotNull
    private static final String ALARM_TYPE = "Alarm";

    @NotNull
    private final ServiceComponent session;
    @NotNull
    private final JComponent component;
    @NotNull
    private final AgentSession project;
    @NotNull
    private final Disposable subscription;

    /**
     * The newest event start time seen so far; events starting at or before it are treated as
     * already handled.
     */
    private long lastTimestamp;
    /**
     * The alarm toast currently shown, replaced by each new alarm and dismissed on dispose; it is
     * touched only on the event thread.
     */
    @Nullable
    private ToastModel alarmView;

    public AlarmNotifier(@NotNull ServiceComponent session, @NotNull AgentSession project, @NotNull JComponent component, @NotNull Observable<ProfilingSession> samples) {
        this.session = session;
        this.component = component;
        this.project = project;
        // Each session is handed to TaskExecutor.executeOnce, because onSample asserts it runs off
        // the event thread.
        this.subscription = samples.subscribe(s -> TaskExecutor.executeOnce(() -> {onSample(s);}));
    }

    public void dispose() {
        // Disposing the subscription first stops new sessions from being scanned before the open
        // toast is dismissed.
        ObservableUtils.disposeQuietly(subscription);
        if (alarmView != null)
            session.getDispatcher().dismiss(alarmView);
    }

    @Asserted
    private void onSample(@NotNull ProfilingSession s) {
        Preconditions2.assertNotOnEventThread();
        var snapshot = MessageCategoryFinder.findMessageCategory(s);
        if (snapshot == null)
            return;

        // A value of -1 means no new alarm was found in this pass.
        int alarmEvent = -1;
        long maxTime = lastTimestamp;

        var events = snapshot.root;
        for (var it = events.getIterator(); it.hasNext(); ) {
            int event = it.nextIndex();
            long time = events.getStartTime(event);
            // An event counts as new only if its start is later than the running maximum, so an
            // event listed after a later-starting one is skipped even if it was never seen.
            if (time <= maxTime)
                continue;

            maxTime = time;
            String category = snapshot.category.getOrDefault(event, "");
            // Later qualifying alarms overwrite earlier ones, so only the last alarm in iteration
            // order is shown.
            if (ALARM_TYPE.equals(category))
                alarmEvent = event;
        }
        // The timestamp advances even when no alarm is found, so the events scanned now are not
        // looked at again.
        lastTimestamp = maxTime;

        if (alarmEvent == -1)
            return;

        String description = snapshot.message.getOrDefault(alarmEvent, "");
        RecordRef ref = new RecordRef(events, alarmEvent);
        // Only the record reference and the description cross to the event thread, where the toast
        // is built.
        EventQueue.invokeLater(() -> showAlarm(ref, description));
    }

    @Guarded
    private void showAlarm(@NotNull RecordRef alarm, @NotNull String description) {
        Preconditions2.assertOnEventThread();
        ToastManager toastManager = session.getDispatcher();
        // Dismissing the previous toast keeps at most one alarm toast on screen.
        if (alarmView != null)
            toastManager.dismiss(alarmView);

        ToastModel view = new ToastModel(Severity.WARNING);
        // The description is cut to 200 characters so a long message cannot stretch the toast.
        view.setHtmlMessage("<b>Alarm in " + project.getAgentInfo().getAppName() + "</b>.\n" + Strings.truncate(description, 200) + "\n\n<a href='action://show-alarm-detail'>Show detail</a>");
        // The link dismisses the toast, attaches the session to the project, and then opens the
        // alarm record in an events view built from this component's context.
        view.setCloseButton(new LinkListener() {
            @Override
            public void onAction(@NotNull String link) {
                toastManager.dismiss(view);
                SessionUtils.attachSession(session, project);

                ActionContext context = ActionContexts.createContext(component);
                EventViews.showEvent(session, context, alarm);
            }
        });
        toastManager.show(view);
        alarmView = view;
    }
}

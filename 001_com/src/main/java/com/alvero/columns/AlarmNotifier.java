/*
 * Watches profiling snapshots for new events whose category is "Alarm" and shows a warning
 * notification for the latest one. Scanning runs off the event dispatch thread, and showing the
 * notification runs on it. The two steps share lastTimestamp, so each call only looks at newer
 * events, and currentAlarm, so at most one alarm notification is shown at a time. The
 * notification's link opens the alarm event in the events view, and dispose ends the subscription
 * and removes any shown alarm.
 */
package com.alvero.columns;

import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.graph.EventTable;
import com.alvero.graph.IntCursor;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RecordRef;
import com.alvero.rx.Disposables;
import com.alvero.ui.HyperlinkListener;
import com.alvero.ak.allocation.ExceptionMessageParser;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.MessageSink;
import com.alvero.ak.notification.Notification;
import com.alvero.ak.toolbar.ProfilerAgentConnector;
import com.alvero.support.StringUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.executor.ConditionWaiter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.EventQueue;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AlarmNotifier {
  @NotNull private static final String ALARM_NAME = "Alarm";
  
  @NotNull private final AppComponent2 session;
  @NotNull private final JComponent component;
  @NotNull private final AgentClient appInfo;
  @NotNull private final Disposable subscription;
  /**
   * Highest event uptime seen so far. Only events later than this are scanned on the next
   * snapshot.
   */
  private long lastTimestamp;
  /**
   * Notification currently in the sink. It is replaced by each new alarm and removed on dispose.
   */
  @Nullable private Notification currentAlarm;

  public AlarmNotifier(@NotNull AppComponent2 session, @NotNull AgentClient appInfo, 
                       @NotNull JComponent component,
                       @NotNull Observable<ProfilingContext> events) {
    this.session = session;
    this.component = component;
    this.appInfo = appInfo;
    // Each emitted context is handed to ConditionWaiter.runOnce instead of being handled directly
    // on the emitting thread.
    this.subscription = events.subscribe(context -> ConditionWaiter.runOnce(() -> onEvent(context)));
  }

  public void dispose() {
    Disposables.disposeQuietly(subscription);
    // Only an alarm that was actually shown needs removing from the task runner's sink.
    if (currentAlarm != null) {
      session.getTaskRunner().remove(currentAlarm);
    }
  }

  private void onEvent(@NotNull ProfilingContext db) {
    ThreadAsserts.assertNotOnEdt();
    ExceptionMessageParser.MessageFields fields = ExceptionMessageParser.getMessageFields(db);
    if (fields == null) {
      return;
    }
    int id = -1;
    // A row counts only if its uptime is above the running maximum, which starts from
    // lastTimestamp and rises with each accepted row. For rows in order 5, 3, 8 with lastTimestamp
    // 4, rows 5 and 8 are accepted and row 3 is skipped. Among the accepted rows, the last one in
    // the "Alarm" category wins.
    long ts = lastTimestamp;
    EventTable table = fields.descriptor;
    IntCursor ids = table.iterateIds();
    while (ids.hasNext()) {
      int i = ids.nextInt();
      long iTs = table.getUptimeNs(i);
      if (iTs <= ts) {
        continue;
      }
      ts = iTs;
      // A missing category reads as an empty string, so it never matches the alarm name.
      if (ALARM_NAME.equals(fields.categoryField.getString(i, ""))) {
        id = i;
      }
    }
    lastTimestamp = ts;
    if (id == -1) {
      return;
    }
    String message = fields.messageField.getString(id, "");
    RecordRef recordRef = new RecordRef(table, id);
    // The record reference and message are captured here, so the UI step does not touch the
    // profiling table directly.
    EventQueue.invokeLater(() -> {
      showAlarm(recordRef, message);
    });
  }

  private void showAlarm(@NotNull RecordRef recordRef, @NotNull String message) {
    ThreadAsserts.assertOnEdt();
    MessageSink sink = session.getTaskRunner();
    // Removing the previous alarm first keeps only the newest alarm visible.
    if (currentAlarm != null) {
      sink.remove(currentAlarm);
    }
    Notification notification = new Notification(Level.WARNING);
    notification.setMessage(
      "<b>Alarm in " + appInfo.getAgentInfo().getAppName() + "</b>." +
      '\n' +
      StringUtils.truncate(message, 200) +
      "\n\n<a href='action://show-alarm-detail'>Show detail</a>"
    );
    // Clicking the link dismisses the notification, attaches the agent, and opens the alarm record
    // in an events tab resolved from this notifier's component.
    notification.addLinkListener(new HyperlinkListener() {
      @Override public void handleAction(@NotNull String action) {
        sink.remove(notification);
        ProfilerAgentConnector.attachAgent(session, appInfo);
        ActionContext actionContext = ComponentContextFactory.forComponent(component);
        DetailViewOpener.showEvent(session, actionContext, recordRef);
      }
    });
    sink.add(notification);
    this.currentAlarm = notification;
  }
}

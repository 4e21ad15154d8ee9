/*
 * Shows a list of threads that look frozen, each with its stack and how long it has been frozen,
 * and lets the user mark a stack as a false positive. The constructor puts listPanel inside a
 * table panel and subscribes to the snapshot's states on the EDT. Each state whose agent mode
 * differs from the last one rebuilds the list. Ignoring a stack records it through FrameFilter,
 * posts a notification and then runs onIgnored.
 */
package com.alvero.ak.deadlock;

import com.alvero.AgentSettings;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.ColumnModel;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.FrameFilter;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.keys.ContextKeys;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.al.threadstacks.ThreadNode;
import com.alvero.ak.al.threadstacks.ThreadStackBuilder;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.Notification;
import com.alvero.util2.Dialogs;
import com.alvero.errors.WrappedException;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeadlockView extends JPanel {
  private final @NotNull JPanel listPanel;
  private final @NotNull AppComponent2 context;
  private final @NotNull Database snapshot;
  /**
   * Sorted in place by rebuild, so the caller's list is reordered too.
   */
  private final @NotNull List<? extends FrozenThread> threads;
  /**
   * Run only after a stack has been recorded as ignored and the notification posted.
   */
  private final @NotNull Runnable onIgnored;

  private final @NotNull Disposable subscription;
  /**
   * Agent mode of the last handled state. It starts null, so a first state whose mode is also null
   * builds nothing.
   */
  private @Nullable ColumnModel currentModel;

  public DeadlockView(@NotNull AppComponent2 context, @NotNull Database snapshot, @NotNull List<? extends FrozenThread> threads, @NotNull Runnable onIgnored) {
    super(new GridBagLayout());
    this.context = context;
    this.snapshot = snapshot;
    this.threads = threads;
    this.onIgnored = onIgnored;
    listPanel = new JPanel(new BorderLayout());

    // listPanel sits inside this table panel, which becomes the view's only child; later rebuilds
    // swap only listPanel's content.
    JPanel table = new JPanel(new GridBagLayout());
    table.add(listPanel, new GridConstraints(0, 1, 5, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    showContent(table);

    ComponentContextFactory.putItem(this, ContextKeys.PROFILING_SETTING);
    // The stream is paused while the view is hidden and delivered on the EDT, so onSnapshot may
    // touch Swing components directly.
    subscription = Disposables.pauseWhileHidden(snapshot.getStates(), this)
      .observeOn(EdtScheduler.getInstance())
      .subscribe(this::onSnapshot);
  }

  @Override
  public void removeNotify() {
    // Ends the state subscription when the view leaves its parent.
    Disposables.disposeQuietly(subscription);
    super.removeNotify();
  }

  private void onSnapshot(@NotNull ProfilingContext profiling) {
    ColumnModel selected = profiling.getAgentMode();
    // Only a change of agent mode triggers a rebuild; further states with the same mode are
    // ignored.
    if (Objects.equals(currentModel, selected)) return;
    currentModel = selected;
    rebuild();
  }

  private void showContent(JComponent content) {
    removeAll();
    add(content, new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    repaint();
  }

  private void rebuild() {
    if (threads.isEmpty()) {
      showMessage("No threads to show");
      return;
    }
    // Sorts by thread name ignoring case, and buildTable adds the rows in this order.
    threads.sort((a, b) -> threadName(a).compareToIgnoreCase(threadName(b)));

    listPanel.removeAll();
    listPanel.add(buildTable(), BorderLayout.CENTER);
    listPanel.revalidate();
  }

  private void showMessage(String message) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(new JLabel(message), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.NONE, new Insets(0, 0, 0, 0)));

    // Only listPanel's content is replaced, so the outer table panel stays in place.
    listPanel.removeAll();
    listPanel.add(panel, BorderLayout.CENTER);
    listPanel.revalidate();
  }

  private @NotNull JComponent buildTable() {
    // Each thread adds its row and then the callers of its frame, in the sorted order, before the
    // builder creates the view.
    ThreadStackBuilder builder = new ThreadStackBuilder(context, snapshot, false);
    builder.setTreeVisible(false);
    for (FrozenThread thread : threads) {
      long frozenFor = thread.getDuration();
      FalsePositiveRow row = new FalsePositiveRow(thread, frozenFor);
      builder.addThread(row);
      builder.addCallers(thread.getFrame(), row);
    }
    return builder.createView();
  }

  private @NotNull String threadName(FrozenThread t) {
    return t.getThread().getName();
  }

  /**
   * Row for one frozen thread that adds the frozen duration and, for stacks that can be ignored,
   * an ignore link; ignoreFalsePositive records the stack after confirmation.
   */
  private class FalsePositiveRow extends ThreadNode {
    final long frozenFor;
    final int stackId;

    public FalsePositiveRow(@NotNull FrozenThread thread, long frozenFor) {
      super(context.getThreadPool(), threadName(thread), thread.getThread().id, false);
      this.frozenFor = frozenFor;
      // The stack id is looked up once from the snapshot's current state and reused when the stack
      // is ignored.
      stackId = snapshot.getState().getStackId(thread.getFrame());
    }

    @Override
    public void fillRow(@NotNull Row row) {
      super.fillRow(row);

      row.addGap(Dimens.SCALED_DOUBLE_BASE);
      row.appendText("Frozen for at least ");
      row.appendText(ValueFormatter2.formatSeconds(frozenFor));

      // The ignore link appears only for stack ids that CallFrame.isChildIndex accepts.
      if (CallFrame.isChildIndex(stackId)) {
        row.addGap(Dimens.SCALED_DOUBLE_BASE);
        row.appendLink("<Ignore a false positive>", Style.ACCENT_TEXT);
      }
    }

    @Override
    public void ignoreFalsePositive() {
      int answer = Dialogs.showMessageOptionDialog(
        "Are you sure that you do not want to see this stack as a potential deadlock?",
        "Ignore False Positive",
        new String[] {"Yes, Ignore False Positive", "Cancel"},
        0,
        Dialogs.questionIcon(),
        null,
        true
      );
      // Index 0 is the "Yes, Ignore False Positive" option; any other answer stops here without
      // recording anything.
      if (answer != 0) return;

      try {
        FrameFilter.getInstance().recordDeadlockStack(snapshot.getState(), stackId);
      } catch (IOException e) {
        // A failed write is rethrown unchecked, so no notification is posted and onIgnored is not
        // run.
        throw new WrappedException(e);
      }
      Notification notification = new Notification(Level.INFO);
      notification.setTimeout(30 * 1000);
      notification.setMessage("Ignored false positive deadlock has been stored in\n" +
        "<code>" + AgentSettings.deadlockIgnoreFile + "</code>\n" +
        "To revert changes, delete this file and restart the profiler.");
      context.getTaskRunner().post(notification);
      onIgnored.run();
    }
  }
}

/*
 * Collects thread filter settings from a thread name pattern field and an internal threads
 * checkbox, and reports each change through the abstract onChange. The pattern field keeps its
 * patterns in a ProfilerSession under the "thread-states-view.patterns" key of the given
 * preferences. getSettings reads both controls at call time, so calling it from onChange sees the
 * state that caused the change.
 */
package com.alvero.ui;

import com.alvero.ak.al.threadstacks.ThreadFilter;
import com.alvero.ak.al.threadstacks.ThreadFilter2;
import com.alvero.graph.Database;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Matcher;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ThreadFilterPanel extends JComponent {
  @NotNull
  private final Database threadData;
  @NotNull
  private final PatternFilterPanel threadFilter;
  @NotNull
  private final JCheckBox internalThreadsBox = ComponentUtils.createCheckBox("Internal threads{n}");

  public ThreadFilterPanel(@NotNull final Database threadData, @NotNull final PreferenceStore prefs) {
    if (threadData == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (prefs == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.threadData = threadData;

    setLayout(new GridBagLayout());
    threadFilter = new PatternFilterPanel("Thread{e}", new ProfilerSession(prefs, "thread-states-view.patterns"), true) {
      @Override
      protected void onMatchChanged(@Nullable final Matcher matcher) {
        ThreadFilterPanel.this.onChange();
      }
    };
    add(threadFilter, new GridConstraints(0, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE));

    add(internalThreadsBox, new GridConstraints(3, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, Dimens.SCALED_DOUBLE_BASE.value, 0, 0)));
    // The pattern field and the checkbox both call onChange without saying what changed, so the
    // subclass must read getSettings.
    internalThreadsBox.addActionListener(x -> onChange());
  }

  @NotNull
  public final ThreadFilter getSettings() {
    // Builds a new ThreadFilter on each call over the same Database, from the current matcher and
    // checkbox state, with LIVE_AND_FINISHED fixed.
    return new ThreadFilter(threadData, threadFilter.getCurrentMatcher(), internalThreadsBox.isSelected(), ThreadFilter2.LIVE_AND_FINISHED);
  }

  public abstract void onChange();
}

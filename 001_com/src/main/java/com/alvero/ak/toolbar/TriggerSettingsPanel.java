/*
 * A settings dialog page for trigger actions with two sections. The first describes
 * OutOfMemoryError snapshot capture and shows its current status. The second holds a
 * TriggerEditorPanel built from the trigger data. validateInput walks the edited listeners and
 * rejects an invalid method pattern or instance-of class name by throwing an exception whose
 * callback selects that trigger. It asks once for confirmation when a method's class pattern is
 * "*". getListeners returns the editor's current triggers, which the caller serializes after
 * confirmation.
 */
package com.alvero.ak.toolbar;

import com.alvero.Natives;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.Padding;
import com.alvero.ui.Position;
import com.alvero.ui.SectionHeader;
import com.alvero.ui.SettingsPage;
import com.alvero.util2.ClassNames;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.support.StringUtils;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.registry.PreferenceStore;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class TriggerSettingsPanel extends SettingsPage {
  @NotNull private final TriggerEditorPanel editor;

  public TriggerSettingsPanel(
      @NotNull String status,
      @NotNull String data,
      @NotNull String snapshotFormat,
      @NotNull PreferenceStore preferences) {

    // The two sections are stacked in rows 1 and 3 of this panel, with a 20-pixel gap under the
    // first.
    JPanel content = new JPanel(new GridBagLayout());

    {
      JPanel panel = new JPanel(new GridBagLayout());

      content.add(panel, new GridConstraints(0, 1, 1, 1, 1, 0, Position.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 20, 0)));

      // The section header spans two columns and sits at the left with small side insets.
      GridConstraints c =
          new GridConstraints(0, 0, 2, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 5, 3, 5));

      panel.add(new SectionHeader("Capture Snapshot on OutOfMemoryError"), c);

      panel.add(new Padding(), new GridConstraints(0, 1, 2, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));

      panel.add(
          ComponentUtils.createLabel(
              "JVM can dump memory snapshot if application fails with java.lang.OutOfMemoryError.\n"
                  + "If such snapshot is created when the profiler is connected, you'll be notified.\n"
                  + "Otherwise you can manually open such snapshots via \"File | Open Snapshot...\"\n"
                  + "(the snapshots are created in profiled application working directory)."),
          new GridConstraints(0, 2, 2, 1, 1, 0, Position.WEST, Fill.NONE, new Insets(0, 5, 10, 5)));

      panel.add(new JLabel("Current status:"), new GridConstraints(0, 3, 1, 1, 0, 0, Position.NORTHWEST, Fill.NONE, new Insets(0, 5, 0, 10)));
      // The status line passed in by the caller is shown beside its label.
      panel.add(new HelpText(status), new GridConstraints(1, 3, 1, 1, 1, 0, Position.NORTHWEST, Fill.NONE, new Insets(0, 0, 0, 5)));
    }

    {
      JPanel panel = new JPanel(new GridBagLayout());

      content.add(panel, new GridConstraints(0, 3, 1, 1, 1, 0, Position.CENTER, Fill.HORIZONTAL));

      GridConstraints c =
          new GridConstraints(0, 0, 2, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 5, 3, 5));

      panel.add(new SectionHeader("Advanced Triggers"), c);

      panel.add(new Padding(), new GridConstraints(0, 1, 2, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(0, 0, 10, 0)));

      // The editor is final and assigned only here, so this block is the one place it is created.
      // Validation and getListeners both depend on it.
      editor = new TriggerEditorPanel(data, snapshotFormat, preferences);

      panel.add(
          editor, new GridConstraints(1, 3, 1, 1, 1, 1, Position.NORTHWEST, Fill.BOTH, new Insets(0, 5, 20, 5)));
    }

    add(content, BorderLayout.CENTER);
    setActionKind(ActionKind.TRIGGER_ACTIONS);
  }

  @Override
  public void validateInput() {
    // Limits the too-generic-pattern question to the first listener that matches it in each
    // validation pass.
    boolean warningsShown = false;

    for (TriggerListener<?> l : getListeners()) {
      if (l instanceof MethodListener) {
        final MethodListener ml = (MethodListener) l;
        final String methodPattern = ml.myMethodPattern;
        {
          // A non-null result is the error text; null means the pattern was accepted.
          String patternError = Natives.validateMethodPattern(methodPattern);
          if (patternError != null) {
            // Throwing stops validation at the first invalid listener. The attached callback
            // selects that listener in the editor so the user can correct it.
            throw new FileAccessException(
                        "Invalid method pattern '" + methodPattern + "': " + patternError,
                        null,
                        () -> editor.selectTrigger(ml));
          }
        }
        {
          String instanceOf = ml.myInstanceOf;
          // As with the method pattern, a non-null result is an error message and rejects this
          // listener.
          String e = ClassNames.checkClassName(instanceOf, true);
          if (e != null) {
            throw new FileAccessException(e, null, () -> editor.selectTrigger(ml));
          }
        }

        // Spaces are removed before the check, so "* : run" and "*:run" both count as a class
        // pattern of "*".
        if (!warningsShown && StringUtils.replace(methodPattern, " ", "").startsWith("*:")) {
          warningsShown = true;

          // Option 0 is "Return to Editing" and option 1 is "Continue Anyway". Any result other
          // than 1 selects the trigger and returns without reaching super.validateInput.
          if (Dialogs.showQuestionDialog(
              "The specified class name pattern '*' is too generic.\n"
                  + "Using such pattern will require processing of all loaded classes, which can take much time.\n"
                  + "\n"
                  + "It is strongly recommended to use a more specific pattern.",
              "Example Tool 2024.9-b159",
              new String[] {"Return to Editing", "Continue Anyway"},
              0)
              != 1) {
            editor.selectTrigger(ml);
            return;
          }
        }
      }
    }

    // Reached only when every listener passed its checks and the generic-pattern question, if
    // asked, was answered "Continue Anyway".
    super.validateInput();
  }

  @NotNull
  public ArrayList<? extends TriggerListener<?>> getListeners() {
    // Reads the triggers from the editor at call time, so the result reflects the edits made so
    // far.
    return editor.getTriggers();
  }
}

/*
 * A capture tab that starts or stops thread profiling and lets the user choose between states with
 * stacks, or states only. While profiling is off, applyMode reads the current control's radio
 * selection to pick FULL or STATES mode; while on, it requests OFF. ThreadProfilingControl places
 * the radios beside a ThreadModeDescriptions card panel so each selection shows its explanation.
 * populate locks the radios to the running mode during profiling.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ColorStrip;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Position;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.protocol.generated.ThreadProfilingMode;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

final class ThreadProfilingPage extends CaptureTab {

  public ThreadProfilingPage(@NotNull CaptureContext context) {
    super(context);
  }

  @Override
  public void refreshState(@NotNull ActionContext updater) {
    super.refreshState(updater);

    IconSet s = icons();
    if (context.status().isThreadProfiling()) {
      setIcon(s.threadStopIcon);
    } else {
      setIcon(s.threadStartIcon);
    }
  }

  @Override
  public void applyMode(@NotNull ActionContext dialogReturnListener) {
    // The mode is chosen from the live status. Example: profiling off with "States" selected gives
    // THREAD_MODE_STATES; profiling on gives THREAD_MODE_OFF whatever is selected.
    ThreadProfilingMode mode;

    if (context.status().isThreadProfiling()) {
      mode = ThreadProfilingMode.THREAD_MODE_OFF;
    } else {
      // The cast relies on createPanel returning a ThreadProfilingControl. Only the full radio is
      // checked, because the button group keeps exactly one of the two selected.
      if (((ThreadProfilingControl) currentControl()).fullRadio.isSelected()) {
        mode = ThreadProfilingMode.THREAD_MODE_FULL;
      } else {
        mode = ThreadProfilingMode.THREAD_MODE_STATES;
      }
    }

    // The computed mode is captured before the background task runs.
    runInBackground(() -> session.setThreadProfilingMode(mode));
  }

  @Override
  @NotNull
  public ControlPanel createPanel() {
    return createControl();
  }

  @NotNull
  public ThreadProfilingControl createControl() {
    return new ThreadProfilingControl(context);
  }

  static final class ThreadProfilingControl extends ControlPanel {
    @NotNull private final JRadioButton fullRadio;
    @NotNull private final JRadioButton statesRadio;

    @NotNull private final TitledControl section;

    @NotNull private final ThreadModeDescriptions modeDescriptions;

    public ThreadProfilingControl(@NotNull CaptureContext context) {
      super(context);

      // This must be created before addRadio is called, since addRadio binds each button to it.
      // The backend session is passed as the IconSet the notes draw from.
      modeDescriptions = new ThreadModeDescriptions(context.backend.getSession());

      ButtonGroup g = new ButtonGroup();
      fullRadio = addRadio("States and stacks", ThreadModeDescriptions.FULL_MODE, g);
      statesRadio = addRadio("States", ThreadModeDescriptions.STATES_MODE, g);
      // Full mode is the default. Selecting it fires the bound listener, so the description panel
      // starts on the FULL_MODE card.
      fullRadio.setSelected(true);

      GridBuilder radios = new GridBuilder();
      // The same scaled gap is applied after each radio in the row.
      int radioGap = Dimens.scale(1);
      radios.cell(fullRadio).setGap(radioGap);
      radios.cell(statesRadio).setGap(radioGap);
      radios.endRow();

      JPanel boxAndDescription = new JPanel(new GridBagLayout());
      // The radios, a ColorStrip separator and the mode descriptions sit side by side in cells 0,
      // 1 and 2. A small inset on each side of the strip separates it from its neighbours.
      boxAndDescription.add(
          radios.build(),
          new GridConstraints(
              0,
              0,
              1,
              1,
              0,
              0,
              Position.CENTER,
              Fill.VERTICAL,
              new Insets(0, 0, 0, Dimens.scale(1))));

      boxAndDescription.add(
          new ColorStrip(), new GridConstraints(1, 0, 1, 1, 0, 0, Position.CENTER, Fill.VERTICAL));

      boxAndDescription.add(
          modeDescriptions,
          new GridConstraints(
              2,
              0,
              1,
              1,
              0,
              0,
              Position.CENTER,
              Fill.VERTICAL,
              new Insets(0, Dimens.scale(1), 0, 0)));

      ReportBuilder r = new ReportBuilder();
      section = new TitledControl(getSession(), "", r, ActionKind.THREAD_PROFILING);

      r.addComponent(boxAndDescription);

      add(section);
    }

    @NotNull
    JRadioButton addRadio(@NotNull String name, @NotNull String mode, @NotNull ButtonGroup g) {
      JRadioButton rb = ComponentUtils.createRadioButton(name);
      modeDescriptions.bindButton(rb, mode);
      g.add(rb);
      return rb;
    }

    @Override
    protected void populate() {
      ThreadProfilingMode mode = context.status().threadProfilingMode();

      // Any mode other than OFF counts as running. Both radios are disabled and set to the active
      // mode; for example, THREAD_MODE_STATES selects "States". When OFF, the radios are
      // re-enabled and keep the last selection.
      if (mode != ThreadProfilingMode.THREAD_MODE_OFF) {
        section.setTitle("Stop thread profiling");
        fullRadio.setEnabled(false);
        statesRadio.setEnabled(false);
        if (mode == ThreadProfilingMode.THREAD_MODE_FULL) {
          fullRadio.setSelected(true);
        } else {
          statesRadio.setSelected(true);
        }
      } else {
        section.setTitle("Start thread profiling");
        fullRadio.setEnabled(true);
        statesRadio.setEnabled(true);
      }
    }
  }
}

/*
 * Lets the user edit CPU tracing settings as free text in a monospaced area. The constructor loads
 * the current text through ProfilingConfig.readWallConfig, and ok writes the trimmed text back
 * through writeWallConfig before handing over to the base dialog handling. An extra menu button
 * offers preset texts that replace the area's contents, and choosing one saves nothing until ok
 * runs.
 */
package com.alvero.ui;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ContextMenu;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public final class CpuTracingPanel extends OtherDialogPanel {

  final JTextArea textArea = SwingUtils.createDefaultTextArea();

  public CpuTracingPanel() {
    DialogPanel.installSelectAll(textArea);
    SwingUtils.useMonospaceFont(textArea);
    JComponent scrollPanel = SwingUtils.createScrollPanel(
        "Specify CPU tracing settings:",
        textArea, new Dimension(650, 350));
    add(scrollPanel, BorderLayout.CENTER);
    setFocusComponent(textArea);

    SwingUtils.setTextAndScrollTop(textArea, ProfilingConfig.readWallConfig());


    // The button opens a popup menu that is built afresh on each click and placed just below the
    // button's peer component, at x 0 and y equal to the peer's height.
    setExtraButtons(new MenuAction() {
      {
        setText("Use Preconfigured Settings...");
      }
      @Override
      public void performAction(@NotNull final ActionContext context) {
        if (context == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        JComponent c = getPeer();
        if (c == null) {
          Checks.assertionFailed();
        }
        ActionGroup group = new ActionGroup();
        // The two presets differ only in the time line, wall or cpu, and their adaptive lines are
        // the same.
        addPreset(group, "Measure wall time (default for tracing)", "time=wall\nadaptive=true\nadaptive_min_method_invocation_count=20000\nadaptive_max_average_method_time_ns=1000\nadaptive_min_method_time_percent=0.1\n");
        addPreset(group, "Measure CPU time", "time=cpu\nadaptive=true\nadaptive_min_method_invocation_count=20000\nadaptive_max_average_method_time_ns=1000\nadaptive_min_method_time_percent=0.1\n");
        ContextMenu menu = new ContextMenu(group, c);
        menu.show(c, 0, c.getHeight());
      }
      private void addPreset(ActionGroup group, final String name, final String config) {
        group.add(new MenuAction() {
          {
            setText(name);
          }
          @Override
          public void performAction(@NotNull final ActionContext context) {
            if (context == null) {
              throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // A preset replaces the whole text rather than merging with what the user typed.
            SwingUtils.setTextAndScrollTop(textArea, config);
          }
        });
      }
    });
    setDefaultButtons();
    setHelpAction(ActionKind.TRACING_SETTINGS);
  }

  @Override
  public void ok() {
    // The trimmed text, not the raw area content, is what gets stored.
    final String text = ComponentUtils.getTrimmedText(textArea);
    ProfilingConfig.writeWallConfig(text);
    super.ok();
  }
}

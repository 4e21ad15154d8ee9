/*
 * Menu action that maps the item selected in a DataView to a probe id through getProbeId and, if
 * CallFrame.isChildIndex accepts that id, builds a thread-stack view of that method inside a
 * dialog. The dialog has an "Apply filters" checkbox bound to a stored config flag, and toggling
 * the box rebuilds the view and swaps it into the panel. beforeAction enables the action under the
 * same two conditions that showStackTrace checks.
 */
package com.alvero.columns;

import com.alvero.prefs.ConfigFlag;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.table.DataView;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.util2.Checks;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.CallFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class StackTraceAction<T> extends MenuAction {
  @NotNull
  private final AppComponent2 session;
  @NotNull
  private final DataView<T> probeValue;
  @NotNull
  private final Database model;
  /**
   * Holds the last view built by updateContent; the checkbox callback reads it to remove the old
   * view before replacing it.
   */
  @Nullable
  private JComponent content;

  public StackTraceAction(@NotNull AppComponent2 session, @NotNull DataView<T> probeValue, @NotNull Database model) {
    this.session = session;
    this.probeValue = probeValue;
    this.model = model;
    setText("View Stack Trace");
  }

  protected abstract int getProbeId(@NotNull T item);

  public final void showStackTrace() {
    T selectedItem = probeValue.getSelectedItem();
    if (selectedItem == null)
      return;
    int probeId = getProbeId(selectedItem);
    if (!CallFrame.isChildIndex(probeId))
      return;
    JPanel panel = new JPanel(new BorderLayout());
    // The flag defaults to true, and its stored value decides whether the first view applies
    // filters.
    ConfigFlag flag = new ConfigFlag(this.session.getRegistry(), "probes.view-stack-trace.apply-filters", true);
    updateContent(probeId, flag.get());
    if (content == null)
      Checks.fail();
    panel.add(content, "Center");
    GridBuilder builder = new GridBuilder(2);
    builder.add(CheckBoxBinder.bindCheckBoxWithCallback(ComponentUtils.createCheckBox("Apply filters{A}"), flag, value -> {
      // The old view is removed before updateContent overwrites the field, because afterwards it
      // could no longer be reached for removal.
      panel.remove(content);
      updateContent(probeId, value);
      panel.add(content, "Center");
      panel.revalidate();
      panel.repaint();
    }));
    builder.addFiller();
    panel.add(builder.build(), "South");
    CallFrame node = new CallFrame(probeId);
    DialogPanel window = new StackTraceWindow(node);
    window.add(panel, "Center");
    window.addButton("Stack Trace");
  }

  private void updateContent(int probeId, boolean applyFilters) {
    // Each call builds a new view for the given filter setting, with the tree and expansion turned
    // off and a preferred size of 600x400.
    com.alvero.ak.al.threadstacks.ThreadStackBuilder builder = new com.alvero.ak.al.threadstacks.ThreadStackBuilder(this.session, this.model, applyFilters);
    builder.addStacksOfMethod(probeId);
    builder.setTreeVisible(false);
    builder.setExpandable(false);
    this.content = builder.createView();
    this.content.setPreferredSize(new Dimension(600, 400));
  }

  @Override
  public final void beforeAction(@NotNull ActionContext ctx) {
    T selectedItem = this.probeValue.getSelectedItem();
    if (selectedItem == null)
      setEnabled(false);
    else {
      int probeId = getProbeId(selectedItem);
      setEnabled(CallFrame.isChildIndex(probeId));
    }
  }

  @Override
  public final void performAction(@NotNull ActionContext ctx) {
    showStackTrace();
  }

  /**
   * Copy action that always returns the frame fixed at construction and ignores the action
   * context.
   */
  private static class CopyTraceAction extends com.alvero.actions.CopyStackTraceAction {
    @NotNull
    private final CallFrame trace;

    public CopyTraceAction(@NotNull AppComponent2 app, @NotNull CallFrame trace) {
      super(app);
      this.trace = trace;
      setText("Copy Stack Trace{C}");
    }

    @Override
    @NotNull
    protected CallFrame findStackTraceNode(@NotNull ActionContext ctx) {
      return this.trace;
    }
  }

  /**
   * Dialog whose extra button copies the given frame's stack trace and whose only standard button
   * is the OK action.
   */
  private class StackTraceWindow extends OtherDialogPanel {
    public StackTraceWindow(@NotNull CallFrame frame) {
      setExtraButtons(new MenuAction[]{new CopyTraceAction(StackTraceAction.this.session, frame)});
      setButtons(getOkAction());
    }
  }
}

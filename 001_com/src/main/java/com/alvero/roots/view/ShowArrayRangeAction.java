package com.alvero.roots.view;

import com.alvero.ae.inspect.ElementRangePanel;

import java.awt.EventQueue;
import java.util.Objects;

class ShowArrayRangeAction implements Runnable {
  final int index;
  final RootsTreeView.ViewContext state;

  ShowArrayRangeAction(RootsTreeView.ViewContext state, int index) {
    this.index = index;
    this.state = Objects.requireNonNull(state);
  }

  @Override
  public void run() {
    ElementRangePanel editor =
        new ElementRangePanel(
            state.heapContext.heap.getArrayLength(this.index), this.state.getShownRange(this.index));
    if (new RangeConfigDialog(this, editor).withTitle("Configure Shown Array Element Range").showModal()) {
      state.shownRanges.setRange(this.index, editor.getLimits());
      // The refresh is queued on the event thread so that it runs after the dialog has closed.
      EventQueue.invokeLater(state.heapContext.treeTable::refresh);
    }
  }
}

/*
 * Runs the dialog that sets which element range of one array an outgoing references tree shows.
 * The editor starts from the array's length and the model's cached entry for that index. On OK,
 * the new limits are stored under the array index and a tree refresh is queued on the event
 * thread.
 */
package com.alvero.roots.view;

import com.alvero.ae.inspect.ElementRangePanel;

import java.awt.EventQueue;
import java.util.Objects;

class ShowArrayRangeAction implements Runnable {
  final int index;
  final OutgoingRefsExplorer.RefsTreeModel state;

  ShowArrayRangeAction(OutgoingRefsExplorer.RefsTreeModel state, int index) {
    this.index = index;
    this.state = Objects.requireNonNull(state);
  }

  @Override
  public void run() {
    ElementRangePanel editor =
        new ElementRangePanel(
            state.owner.heap.getArrayLength(this.index), this.state.getCachedEntry(this.index));
    if (new RangeConfigDialog(this, editor).withTitle("Configure Shown Array Element Range").showModal()) {
      state.limitsByIndex.put(this.index, editor.getLimits());
      EventQueue.invokeLater(state.owner.tree::refresh);
    }
  }
}

/*
 * Gives each tree row a key. A thread row maps to its ThreadInfo record, a Java frame maps to a
 * pair of its thread and frame index, and any other node maps to itself. A thread row with no
 * record, or a null value, throws.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Saver;
import com.alvero.grid.Node;
import com.alvero.grid.KeyMapper;

public final class ThreadNodeMapper implements KeyMapper<StackFrame, Object> {

  @NotNull
  public static KeyMapper<StackFrame, Object> MAPPER = new ThreadNodeMapper();

  private ThreadNodeMapper() {}

  @Override
  @NotNull
  public Object map(@NotNull Node<StackFrame> row) {
    StackFrame node = row.getValue();
    if (node instanceof ThreadItem t) {
      ThreadInfo thread = t.getLock();
      if (thread != null) {
        return thread;
      }
    } else if (node instanceof JavaStackFrame j) {
      return new Saver<>(j.getLock(), j.getFrame());
    } else if (node != null) {
      return node;
    }
    throw new IllegalStateException("Method must not return null");
  }
}

package com.alvero.ae.methodlist;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requireTrue;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.ComponentProperty;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps one MethodState per element plus a last-in, first-out list of updates that have not been
 * applied yet.
 */
public final class ProbeStack {
  @NotNull
  public static final ComponentProperty<ProbeStack> REGISTRY = new ComponentProperty<>();
  @NotNull
  private final HashMap<ThreadInfo, MethodState> stateByElement = new HashMap<>();
  @NotNull
  private final ArrayList<PendingUpdate> pending = new ArrayList<>();

  @Nullable
  public MethodState find(@Nullable ThreadInfo element) {
    return stateByElement.get(element);
  }

  @NotNull
  public MethodState getOrCreate(@Nullable ThreadInfo element) {
    // A null element is a valid key, so entries without an element share one state.
    MethodState method = stateByElement.computeIfAbsent(element,_element -> new MethodState());
    return method;
  }

  public void push(@NotNull PendingUpdate update) {
    pending.add(update);
  }

  public boolean hasPending() {
    return !this.pending.isEmpty();
  }

  // The undo stack of "Expand filtered calls", under the names the flame graph's undo action uses.
  public boolean canUndo() {
    return hasPending();
  }

  public void undo() {
    pop();
  }

  // Takes the most recently pushed update and applies it to the state of its element.
  public void pop() {
    // Calling pop on an empty stack fails the precondition rather than silently returning.
    requireTrue(hasPending());
    PendingUpdate entry = pending.remove(pending.size() - 1);
    // The element's state must already exist, which getOrCreate ensures when the update is queued.
    MethodState method = requireNonNull(stateByElement.get(entry.root));
    entry.apply(requireNonNull(method.visited));
  }
}

/*
 * Walks record trees depth-first in pre-order with an explicit stack; subclasses implement visit
 * and steer the walk with the returned action.
 */
package com.alvero.youmonitor.index;

import com.alvero.youmonitor.MeasurableRecord;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// walks MeasurableRecord tree in non-recursive way
public abstract class EventTreeWalker {
    public void walk(@NotNull Build build) {
        walkEvents(build.getEvents());
    }

    public void walkEvents(@NotNull List<? extends MeasurableRecord> roots) {
        Deque<MeasurableRecord> queue = new ArrayDeque<>(100);
        // Only records with a null parent start a walk; children are reached through their
        // parents, so listing them among the roots does not visit them twice. Roots pop in reverse
        // list order.
        for (MeasurableRecord root : roots) {
            if (root.parent == null) {
                queue.push(root); // adding only roots first
            }
        }
        while (!queue.isEmpty()) {
            MeasurableRecord e = queue.pop();
            // BREAK ends the whole walk, NEXT_SIBLING skips this record's subtree, CONTINUE goes
            // into its children; a null action throws below.
            WalkAction action = visit(e);
            if (action == WalkAction.BREAK)
                break;
            if (action == WalkAction.NEXT_SIBLING)
                continue;
            if (action != WalkAction.CONTINUE)
                throw new RuntimeException("Unknown result=" + action);
            List<MeasurableRecord> children = e.getChildren();
            // Pushing children last-to-first makes the first child pop next, which keeps
            // pre-order.
            for (int i = children.size() - 1; i >= 0; i--) { // add in opposite order
                queue.push(children.get(i));
            }
        }
    }

    protected abstract @NotNull WalkAction visit(@NotNull MeasurableRecord e);

    public enum WalkAction {
        BREAK, CONTINUE, NEXT_SIBLING
    }
}

/*
 * Turns the values currently selected in an ActionGroup into a single Describable action, with
 * subclasses mapping each value through createAction. getAction returns null, the lone action, or
 * a composite titled Objects that applies every collected action to a marker.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.MemPartMarker;
import com.alvero.ae.tree.ActionGroup;

import java.util.ArrayList;

public abstract class SelectionActionFactory<T> {

    @NotNull
    private final ActionGroup<T> source;

    public SelectionActionFactory(@NotNull ActionGroup<T> source) {
        this.source = source;
    }

    /**
     * @return the action for the value, or null
     */
    protected abstract @Nullable2 Describable createAction(@NotNull T value);

    public @Nullable2 Describable getAction() {
        var selected = source.getSelectedValues();
        if (selected.isEmpty()) {
            return null;
        }
        // Example: three selected values where one maps to null leave two actions, so the
        // composite is returned. If every value maps to null, the result is null.
        var actions = new ArrayList<Describable>();
        for (T t : selected) {
            var a = createAction(t);
            if (a != null) {
                actions.add(a);
            }
        }

        if (actions.isEmpty()) {
            return null;
        } else if (actions.size() == 1) {
            return actions.getFirst();
        } else {
            return new Describable() {

                @Override
                public String getTitle() {
                    return "Objects";
                }

                @Override
                public String getDescription() {
                    return "Selected objects";
                }

                @Override
                public void applyTo(@NotNull MemPartMarker marker) {
                    try (var m2 = marker.getMemPart().newMarker()) {
                        for (var action : actions) {
                            // Each action is built into the cleared scratch marker and then
                            // merged, so one action's marks never leak into the next. A
                            // ComparableDescribable also receives the target marker for its
                            // combine step.
                            m2.clear();
                            if (action instanceof ComparableDescribable) {
                                ((ComparableDescribable) action).combine(m2, marker);
                            } else {
                                action.applyTo(m2);
                            }
                            marker.merge(m2);
                        }
                    }
                }
            };
        }
    }
}

/*
 * Ties a target object to at most one JComponent and calls refresh whenever that component's "UI"
 * property changes. Subclasses put the work in refresh. setComponent moves the binding between
 * components: it detaches the listener and the registry entry from the old component, attaches
 * them to the new one, and refreshes right away. registry lets code find every binding that is
 * attached to a given component.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ComponentProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class UiBinding<T> {
    // bindings attached to each component
    @NotNull
    public static final ComponentProperty<ArrayList<UiBinding<?>>> registry = new ComponentProperty<>();

    @NotNull
    protected final T target;

    protected UiBinding(@NotNull T target) {
        this.target = target;
    }

    public abstract void refresh();

    /**
     * Fires only for the "UI" property, because it is registered under that name. It checks that
     * the binding is still attached before refreshing.
     */
    private final class UiChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(@NotNull PropertyChangeEvent event) {
            Preconditions2.requireNonNull(UiBinding.this.component);
            Preconditions2.checkEquals("UI", event.getPropertyName());
            refresh();
        }
    }

    @NotNull
    private final UiBinding<T>.UiChangeListener listener = new UiChangeListener();

    @Nullable2
    protected JComponent component;

    @Nullable2
    public final JComponent getComponent() {
        return component;
    }

    public final void setComponent(@Nullable2 JComponent component) {
        // Detaches first, so setting the same component again never leaves a duplicate listener or
        // a duplicate list entry.
        if (this.component != null) {
            this.component.removePropertyChangeListener("UI", listener);

            ArrayList<UiBinding<?>> bindings = registry.get(this.component);
            if (bindings != null) {
                bindings.remove(this);
            }
        }

        this.component = component;
        if (this.component != null) {
            this.component.addPropertyChangeListener("UI", listener);

            ArrayList<UiBinding<?>> bindings = registry.get(this.component);
            if (bindings == null) {
                // The result of put is used as the list to add to, so the new list is the one
                // stored for the component.
                bindings = registry.put(this.component, new ArrayList<>());
            }
            bindings.add(this);

            // Runs once at attach time, so the target matches the component's current UI without
            // waiting for a change. Passing null only detaches and does not refresh.
            refresh();
        }
    }
}

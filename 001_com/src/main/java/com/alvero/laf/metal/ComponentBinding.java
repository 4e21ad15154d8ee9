/*
 * Ties a value to one Swing component at a time and calls refresh whenever that component fires a
 * "UI" property change, plus once on attach. A shared pool maps each component to the list of
 * bindings attached to it, and setComponent keeps that list, the listener registration and the
 * component field in step.
 */
package com.alvero.laf.metal;

import com.alvero.ui.InternPool;
import com.alvero.util2.Checks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds a value to a component and refreshes it when the component's UI changes. Bindings are tracked per component.
 */
public abstract class ComponentBinding<T> {

	/**
	 * Keyed by component; a component's list is created on its first attach and entries leave it
	 * on detach, but an emptied list stays in the pool.
	 */
	@NotNull
	public static final InternPool<ArrayList<ComponentBinding<?>>> bindings = new InternPool<ArrayList<ComponentBinding<?>>>();

	@NotNull
	private final UiChangeListener listener;
	@NotNull
	protected final T value;

	@Nullable
	protected JComponent component;

	protected ComponentBinding(@NotNull final T value) {
		listener = new UiChangeListener();
		this.value = value;
	}

	/** Re-applies the bound value; called when the component or its UI changes. */
	public abstract void refresh();

	@Nullable
	public final JComponent getComponent() {
		return component;
	}

	/**
	 * Detaches from the old component before attaching to the new one and refreshing. Passing null
	 * only detaches, and passing the current component removes it and adds it back.
	 */
	public final void setComponent(@Nullable final JComponent component) {
		//noinspection ConstantConditions
		if (this.component != null) {
			this.component.removePropertyChangeListener("UI", listener);
			final ArrayList<ComponentBinding<?>> bindings = ComponentBinding.bindings.getValueOrDefault(this.component);
			if (bindings != null) {
				bindings.remove(this);
			}
		}
		this.component = component;
		//noinspection ConstantConditions
		if (this.component != null) {
			this.component.addPropertyChangeListener("UI", listener);
			ArrayList<ComponentBinding<?>> bindings = ComponentBinding.bindings.getValueOrDefault(this.component);
			if (bindings == null) {
				bindings = ComponentBinding.bindings.setNonNull(this.component, new ArrayList<ComponentBinding<?>>());
			}
			bindings.add(this);
			refresh();
		}
	}

	private final class UiChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(@NotNull final PropertyChangeEvent evt) {
			if (ComponentBinding.this.component == null) {
				Checks.assertionFailed();
			}
			if (!"UI".equals(evt.getPropertyName())) {
				Checks.assertionFailed();
			}
			refresh();
		}

	}

}

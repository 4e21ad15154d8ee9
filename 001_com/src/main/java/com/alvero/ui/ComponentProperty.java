package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JComponent;

import static com.alvero.annotations.Preconditions2.requireNonNull;

/**
 * A typed {@link JComponent#getClientProperty(Object) client property} with an optional
 * default value factory.
 */
public final class ComponentProperty<T> {

	/**
	 * Creates a property without a default value factory
	 */
	public ComponentProperty() {
		this(null);
	}

	/**
	 * Creates a property with the given default value factory
	 */
	public ComponentProperty(@Nullable Supplier<T> defaultValueFactory) {
		// A null factory is allowed; createDefault then yields null, so getOrCreate returns null
		// for an unset property.
		this.defaultValueFactory = defaultValueFactory;
	}

	@Nullable
	private final Supplier<T> defaultValueFactory;

	@Nullable
	private T createDefault() {
		return defaultValueFactory != null ? defaultValueFactory.get() : null;
	}

	/** The same as {@link #peek}. */
	@Nullable
	public T find(@Nullable Component component) {
		return peek(component);
	}

	/** The same as {@link #peek}, under the name the snapshot-comparison readers use. */
	@Nullable
	public T getSelectedSnapshot(@Nullable Component component) {
		return peek(component);
	}

	@Nullable
	public T findSelectedSnapshot(@Nullable Component component) {
		return peek(component);
	}

	/**
	 * Returns the current value of the property in the specified {@code component}.
	 * If no property is found then {@code null} is returned.
	 */
	@Nullable
	public T peek(@Nullable Component component) {
		// Only JComponent carries client properties, so plain AWT components and a null argument
		// always read as unset.
		if (component instanceof JComponent) {
			//noinspection unchecked
			return (T) ((JComponent) component).getClientProperty(this);
		} else {
			return null;
		}
	}

	/**
	 * Returns the current value of the property in the specified {@code component}.
	 * If no property is found then a default value is created and returned without being stored.
	 */
	@Nullable
	public T getOrCreate(@Nullable Component component) {
		T value = peek(component);
		if (value != null) {
			return value;
		} else {
			// The default is created on every call and never stored, so a factory that builds a
			// new object returns a fresh instance each time.
			return createDefault();
		}
	}

	/**
	 * Like {@link #getOrCreate(Component)} but checks that the returned value is not {@code null}.
	 */
	@NotNull
	public T get(@NotNull Component component) {
		// Throws when the value is unset and there is no factory or the factory returns null.
		return requireNonNull(getOrCreate(component));
	}

	/**
	 * Associates the value with the {@code component} object. The {@link #peek} or {@link #getOrCreate} method returns the associated value.
	 */
	@Nullable
	public T set(@NotNull JComponent component, @Nullable T value) {
		// Storing null removes the key, which makes peek return null again.
		component.putClientProperty(this, value);
		return value;
	}

	/**
	 * Like {@link #set(JComponent, Object)} but the method requires a non-nullable argument.
	 */
	@NotNull
	public T put(@NotNull JComponent component, @NotNull T value) {
		set(component, value);
		return value;
	}

	@NotNull
	public T register(@NotNull JComponent component, @NotNull T value) {
		return put(component, value);
	}
}

/*
 * Stores one value of type T per Swing component as a client property, keyed by the pool object
 * itself, so separate pools never share entries. Reads on a non-JComponent, or on a component
 * without the property, give null. The optional supplier then provides a fallback value.
 */
package com.alvero.ui;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage is tied to the component.
 */
public final class InternPool<T> {
  @Nullable
  private final Supplier<T> defaultSupplier;

  public InternPool() {
    this(null);
  }

  public InternPool(@Nullable Supplier<T> defaultSupplier) {
    this.defaultSupplier = defaultSupplier;
  }

  @Nullable
  private T createDefault() {
    return (defaultSupplier != null) ? defaultSupplier.get()
                                     : null;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public T getValue(@Nullable Component component) {
    if (component instanceof JComponent) {
      return (T)((JComponent)component).getClientProperty(this);
    }
    return null;
  }

  /** getValue under the name the theme bindings use. */
  @Nullable
  public T get(@Nullable Component component) {
    return getValue(component);
  }

  @Nullable
  public T getValueOrDefault(@Nullable Component component) {
    // The default is created anew on each call and is never stored on the component.
    T value = getValue(component);
    return (value != null) ? value
                           : createDefault();
  }

  @NotNull
  public T getNonNull(@NotNull Component component) {
    // Throws NullPointerException when there is no stored value and no non-null default.
    return Objects.requireNonNull(getValueOrDefault(component));
  }

  @Nullable
  public T setValue(@NotNull JComponent component, @Nullable T value) {
    // Passing null removes the property, as putClientProperty does for null values.
    component.putClientProperty(this, value);
    return value;
  }

  @NotNull
  public T setNonNull(@NotNull JComponent component, @NotNull T value) {
    setValue(component, value);
    return value;
  }
}

/*
 * Binds a stored boolean, either a BooleanPreference or a ConfigFlag, to a Swing check box or an
 * ObservableValue. The control is first loaded from the stored value, and then a listener is
 * attached. Each later change is written back to the store and then passed to the optional
 * callback. The other entry points forward to bindCheckBox or bindObservable.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.rx.ObservableValue;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.BooleanPreference;

import java.util.function.Consumer;

import javax.swing.JCheckBox;

public class CheckBoxBinder {
  @NotNull
  public static JCheckBox bindCheckBox(
      @NotNull JCheckBox checkBox,
      @NotNull BooleanPreference preference,
      @Nullable2 Consumer<Boolean> stateChangeListener) {
    // The box is selected before the item listener is added, so this initial load does not write
    // the value back or reach the callback.
    checkBox.setSelected(preference.get());
    checkBox.addItemListener(
        event -> {
          final boolean isSelected = checkBox.isSelected();
          // The preference is stored before the callback runs, so a callback that reads the
          // preference sees the new state.
          preference.set(isSelected);
          if (stateChangeListener != null) {
            stateChangeListener.accept(isSelected);
          }
        });
    return checkBox;
  }

  @NotNull
  public static JCheckBox bind(@NotNull JCheckBox checkBox, @NotNull BooleanPreference preference, @Nullable2 Consumer<Boolean> listener) {
    return bindCheckBox(checkBox, preference, listener);
  }

  /** bindCheckBox for a {@link ConfigFlag}: the same order of loading, storing and calling back. */
  @NotNull
  public static JCheckBox bindCheckBoxWithCallback(
      @NotNull JCheckBox checkBox, @NotNull ConfigFlag flag, @Nullable2 Consumer<Boolean> listener) {
    checkBox.setSelected(flag.get());
    checkBox.addItemListener(event -> {
      flag.set(checkBox.isSelected());
      if (listener != null) listener.accept(checkBox.isSelected());
    });
    return checkBox;
  }

  /** bindObservable under the name the toggle actions use. */
  public static void bindCheckBox(
      @NotNull ObservableValue<Boolean> observable,
      @NotNull BooleanPreference preference,
      @Nullable2 Consumer<Boolean> listener) {
    // Only forwards; the overload is picked by the first argument, so an ObservableValue argument
    // lands here rather than in the JCheckBox version.
    bindObservable(observable, preference, listener);
  }

  public static void bindObservable(
      @NotNull ObservableValue<Boolean> observable,
      @NotNull BooleanPreference preference,
      @Nullable2 Consumer<Boolean> listener) {
    // The stored value is pushed before the subscriber is added, so each value the subscriber
    // later writes back follows the stored state.
    observable.set(preference.get());
    observable.subscribe(
        value -> {
          preference.set(value);
          if (listener != null) {
            listener.accept(value);
          }
        });
  }

  @NotNull
  public static JCheckBox bindCheckBoxWithoutCallback(
      @NotNull JCheckBox checkBox, @NotNull BooleanPreference preference) {
    // A null callback makes the listener only store the selection.
    return bindCheckBox(checkBox, preference, null);
  }
}

package com.alvero.ui.chooser;

import com.alvero.ae.classlookup.MatchProvider;
import com.alvero.annotations.NotNull;

import java.util.regex.Matcher;

import javax.swing.JPanel;

/**
 * The items of an ItemChooser that match the typed pattern, and the one to select first: the
 * lookup popup's MatchProvider under the names the method chooser implements.
 */
public interface ItemMatcher<E> extends MatchProvider<E> {
  @NotNull
  Object[] matchAll(@NotNull Matcher matcher, @NotNull String text, JPanel optionsPanel);

  boolean matches(@NotNull Object item);

  @Override
  default boolean acceptsItem(@NotNull E item) {
    // A single item is accepted exactly when matches returns true for it.
    return matches(item);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NotNull
  default E[] findMatches(@NotNull Matcher matcher, @NotNull String text, JPanel optionsPanel) {
    // The cast is unchecked. Under erasure it never fails here, so matchAll must return only items
    // of type E.
    return (E[]) matchAll(matcher, text, optionsPanel);
  }
}

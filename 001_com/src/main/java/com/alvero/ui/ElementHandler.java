package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

/**
 * Told of an element located in a rendered text. Implementations override one of the two names;
 * handleElement hands on to dispatchElement, which does nothing by default.
 */
public interface ElementHandler<UiComponentType, ElementType> extends ElementMap<UiComponentType, ElementType> {

  default void handleElement(@NotNull UiComponentType owner, @NotNull ElementType element, int index) {
    dispatchElement(owner, element, index);
  }

  /**
   * Takes Object parameters, so one override serves any owner and element type; the default
   * ignores the call.
   */
  default void dispatchElement(@NotNull Object owner, @NotNull Object element, int index) {
  }
}

/*
 * Callback for model change notifications, ignored unless overridden.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

public interface ModelListener<ElementType> {
  default void onModelChanged(@NotNull ElementModel<ElementType> model) {}
}

/*
 * Exposes an Event element source as a Node2 source, casting each Node2 back to Event before
 * delegating.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;

public class TypedChildProvider extends ElementSource<Node2> {
  @NotNull private final ElementSource<Event> delegate;

  public TypedChildProvider(@NotNull ElementSource<Event> delegate) {
    this.delegate = delegate;
  }

  @Override
  public Node2[] getItems() {
    return delegate.getItems();
  }

  @Override
  public Node2[] itemsFor(@NotNull Node2 build) {
    return delegate.itemsFor((Event) build);
  }
}

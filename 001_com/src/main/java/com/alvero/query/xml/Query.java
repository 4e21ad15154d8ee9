/*
 * Base of the query tree: evaluate yields a marked set, and getName throws unless a subclass
 * overrides it.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

abstract public class Query {

  abstract public HeapMarker evaluate(HeapSnapshot g);

  @NotNull
  public String getName() {
    throw new UnsupportedOperationException();
  }
}

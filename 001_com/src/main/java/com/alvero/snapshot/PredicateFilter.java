package com.alvero.snapshot;

import app.hash.IntCollection;
import com.alvero.annotations.NotNull;

/**
 * Filters events to a given set of rows (the events selected in a call tree), plus their ancestor
 * rows; its sample filter covers the time span of each row on any thread.
 */
public final class PredicateFilter extends SpanListFilter {
  public PredicateFilter(@NotNull Database source, @NotNull IntCollection rows) {
    // Not exclusive, so samples of any thread inside each row's span match.
    super(source, false);
    for (int row : rows.toArray()) {
      addSpan(row);
    }
  }
}

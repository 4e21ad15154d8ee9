package com.alvero.graph;

import org.jetbrains.annotations.NotNull;

/**
 * The reference that EventTable.createAccessor hands out: a RecordRef at the table's first row.
 */
public final class ReferenceStats extends RecordRef {
  public ReferenceStats(@NotNull EventTable table) {
    // Adds nothing to RecordRef; the table is passed straight on.
    super(table);
  }
}

package com.alvero.snapshot;

import app.hash.IntCollection;
import com.alvero.annotations.NotNull;

/**
 * Filters events by their row ids: the rows added with addSpan, plus (through EventIndexFilter)
 * their ancestor rows. Its sample filter covers the time span of each added event; an exclusive
 * filter keeps only the samples of the event's own thread, otherwise samples of any thread in the
 * span match.
 */
public class SpanListFilter extends EventIndexFilter {
  @NotNull
  private final IntCollection spans = new IntCollection();
  private final boolean exclusive;

  public SpanListFilter(@NotNull Database source, boolean exclusive) {
    super(source);
    this.exclusive = exclusive;
  }

  public void addSpan(int row) {
    spans.add(row);
  }

  @Override
  protected boolean accepts(int n) {
    // Only the rows added directly; their ancestors come from EventIndexFilter.
    return spans.contains(n);
  }

  @Override
  @NotNull
  public SampleFilter createSequence() {
    SampleRangeFilter filter = new SampleRangeFilter();
    EventTableManager manager = source.getState().getEvents();
    for (int row : spans.toArray()) {
      EventTable table = manager.findTable(row);
      // A row that has no table adds no range.
      if (table != null) {
        // For an exclusive filter, the row's primary value is passed as the range's thread.
        filter.addRange(table.getStartTime(row), table.getEndTimeOrStart(row),
                        exclusive ? table.getPrimaryValue(row) : SampleRangeFilter.ANY_THREAD);
      }
    }
    return filter;
  }
}

/*
 * Groups recorded objects by age range, as a RetainedSizePanel whose rows are AgeRange objects
 * fetched from the heap by index and sorted ascending on the first column. Its aggregator takes
 * ranges from memoryPart and gives every range an empty child list, so the tree has one level.
 * Names and paths both use the range label, no range has a ClassRef, and no extra columns are
 * added.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.AgeRange;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.export.ExportSection;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TreeTableColumns;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ObjectAgeView2 extends RetainedSizePanel {

  public static final boolean ENABLED = true;
  public static final String TITLE = "Object Age";

  public ObjectAgeView2(final @NotNull AppComponent2 appComponent2,
                        final @NotNull Database database, final @NotNull HeapMarker filter) {
    super(appComponent2, TITLE, database, filter, "ages", new ExportSection("Recorded objects by age"));
    // Sorting is applied after the superclass constructor has built the table, on column 0 in
    // ascending order.
    table.sortByColumn(0, SortOrder.ASC);
  }

  @Override public RetainedSizeCache<AgeRange> createAggregator(final HeapMarker filter) {
    return new RetainedSizeCache<>(filter) {
      // The aggregator reads ranges from memoryPart, while objectAt reads them from heap through
      // getByIndex.
      protected @NotNull AgeRange rangeAt(final int index) {
        return memoryPart.getAgeRange(index);
      }

      protected @NotNull AgeRange[] getChildRanges(final @NotNull AgeRange descriptor,
                                                   final @NotNull HeapMarker filter) {
        // Every range is a leaf, so expanding a row shows nothing.
        return AgeRange.EMPTY;
      }

      @Override
      protected @NotNull Retainable[] getChildren(final @NotNull Retainable descriptor,
                                                  final @NotNull HeapMarker filter) {
        return getChildRanges((AgeRange)descriptor, filter);
      }

      @Override
      protected @NotNull Retainable descriptorAt(final int index) {
        return rangeAt(index);
      }
    };
  }

  /**
   * Retained size is reported as available for every age range.
   */
  @Override protected boolean isRetainedSizeAvailable() {
    return true;
  }

  protected @NotNull AgeRange getByIndex(final int index) {
    return heap.getAgeRange(index);
  }

  public @NotNull String getName(final AgeRange range) {
    return range.getLabel();
  }

  public @NotNull String getDisplayName(final AgeRange range) {
    return getName(range);
  }

  /**
   * Adds no columns beyond those the base panel provides.
   */
  @Override public void configureTable(@NotNull final TreeTableColumns table) {
  }

  @Override protected List<? extends ActionInfo> getContextActions() {
    return List.of(new ActionInfo(ActionKind.JavaTopics.AGES,
                                  "Ages: how long recorded objects exist"));
  }

  protected ClassRef getReference(final AgeRange range) {
    // Returns null for every range, so makeDescriptor also gives null.
    return null;
  }

  @Override public @NotNull String getPath(final Retainable descriptor) {
    return getDisplayName((AgeRange)descriptor);
  }

  @Override public @NotNull String getName(final Retainable descriptor) {
    return getName((AgeRange)descriptor);
  }

  @Override protected ClassRef makeDescriptor(final Retainable descriptor) {
    return getReference((AgeRange)descriptor);
  }

  @Override protected @NotNull Retainable objectAt(final int index) {
    return getByIndex(index);
  }
}

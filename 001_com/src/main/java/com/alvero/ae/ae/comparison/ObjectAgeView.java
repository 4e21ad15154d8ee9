/*
 * Lists recorded objects grouped by age range, reusing the BiggestObjectsPanel table with AgeRange
 * as the grouping key. Each object index maps to its range through heap.getAgeRange, and
 * getDominated returns AgeRange.EMPTY for every range. Labels and type names both come from
 * AgeRange.describe, and the details value is always null.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.AgeRange;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.ActionResources;
import com.alvero.ui.MessageItem;
import com.alvero.ae.columns.Item;
import com.alvero.ae.retention.graph.ReachabilityGroup;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.treetable.Palette;

import java.util.List;

public final class ObjectAgeView extends BiggestObjectsPanel<AgeRange> {
  public static final String objectAgeTitle = "Object Age";

  public ObjectAgeView(@NotNull ServiceComponent c, @NotNull Database snapshot, @NotNull MemPartMarker parts) {
    super(c, objectAgeTitle, snapshot, parts, "ages", new Palette("Recorded objects by age"));
    // After the parent has built the table, it is sorted by its first column in ascending order.
    table.sortBy(0, SortOrder.ASC);
  }

  @Override
  public ReachabilityGroup<AgeRange> createSizeCalculator(MemPartMarker parts) {
    // Groups object indexes by age range, and no range reports dominated sub-ranges.
    return new ReachabilityGroup<AgeRange>(parts) {
      @NotNull
      @Override
      protected AgeRange getNodeAt(int idx) {
        return heap.getAgeRange(idx);
      }

      @NotNull
      @Override
      protected AgeRange[] getDominated(@NotNull AgeRange ageRange, @NotNull MemPartMarker parts) {
        return AgeRange.EMPTY;
      }
    };
  }

  @Override
  protected boolean isExactSizeSupported() {
    return true;
  }

  @NotNull
  protected AgeRange getAge(int idx) {
    return heap.getAgeRange(idx);
  }

  @NotNull
  public String getAgeName(AgeRange age) {
    return age.describe();
  }

  @NotNull
  public String getDisplayValue(AgeRange age) {
    return getAgeName(age);
  }

  @Override
  public void configureColumns(@NotNull ColumnSet<com.alvero.ae.inspect.ObjectRow> table) {
  }

  @Override
  protected List<? extends MessageItem> getRootItems() {
    return List.of(new MessageItem(ActionResources.ages, "Ages: how long recorded objects exist"));
  }

  /**
   * Always null, so getDetails gives no class for any age range.
   */
  protected ClassName getColumnValue(AgeRange ageRange) {
    return null;
  }

  @Override
  @NotNull
  public String getTypeName(AgeRange object) {
    return getDisplayValue(object);
  }

  @Override
  @NotNull
  public String getLabel(AgeRange object) {
    return getAgeName(object);
  }

  @Override
  protected ClassName getDetails(AgeRange object) {
    return getColumnValue(object);
  }

  @Override
  @NotNull
  protected AgeRange getObjectAt(int idx) {
    return getAge(idx);
  }
}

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
import com.alvero.ui.inspect.summary.SizeCalculator;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.tree.TreeTableSettings;
import com.alvero.ae.treetable.Palette;

import java.util.List;

public final class ObjectAgeView extends BiggestObjectsPanel {
  public static final String objectAgeTitle = "Object Age";

  public ObjectAgeView(@NotNull ServiceComponent c, @NotNull Database snapshot, @NotNull MemPartMarker parts) {
    super(c, objectAgeTitle, snapshot, parts, "ages", new Palette("Recorded objects by age"));
    // Ages are listed in ascending order by the first column.
    table.sortBy(0, SortOrder.ASC);
  }

  @Override
  public SizeCalculator<AgeRange> createSizeCalculator(MemPartMarker parts) {
    return new SizeCalculator<AgeRange>(parts) {
      @NotNull
      @Override
      protected AgeRange getAge(int idx) {
        return heap.getAgeRange(idx);
      }

      @NotNull
      @Override
      protected AgeRange[] childrenOf(@NotNull AgeRange ageRange, @NotNull MemPartMarker parts) {
        // Age ranges are flat, so no row can be expanded.
        return AgeRange.EMPTY;
      }
    };
  }

  @Override
  protected boolean isExactSizeSupported() {
    // Age rows report exact sizes, not estimates.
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
  public void configureColumns(@NotNull TreeTableSettings table) {
  }

  @Override
  protected List<? extends MessageItem> getRootItems() {
    return List.of(new MessageItem(ActionResources.AGES, "Ages: how long recorded objects exist"));
  }

  protected ClassName getColumnValue(AgeRange ageRange) {
    // Ages have no owner class, so summaries are always null.
    return null;
  }

  @Override
  @NotNull
  public String getDisplayValue(Item object) {
    // Every row in this view is an AgeRange, which makes this cast hold.
    return getDisplayValue(((AgeRange) object));
  }

  @Override
  @NotNull
  public String getDisplayName(Item object) {
    return getAgeName(((AgeRange) object));
  }

  @Override
  protected ClassName getSummary(Item object) {
    return getColumnValue(((AgeRange) object));
  }

  @Override
  @NotNull
  protected Item getObjectAt(int idx) {
    return getAge(idx);
  }
}

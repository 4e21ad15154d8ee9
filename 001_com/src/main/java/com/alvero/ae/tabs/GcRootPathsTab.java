/*
 * Defines a view tab that shows reference paths from GC roots to the selected objects, with a
 * title and description that callers can set. createView picks a single start object from, in
 * order, a class sample in the context, a filter that selects exactly one object, or the context
 * frame count. A filter that selects any other number of objects yields a merged paths panel
 * instead. The tab also offers a "Calculate paths" action using the snapshot's icon and lists the
 * paths help topic as its item.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.FindPathsAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapClass;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ae.comparison.MergedPathsPanel;
import com.alvero.roots.view.ReferencePathsPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class GcRootPathsTab extends ViewTab {
  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  private final Heap pathSource;

  public GcRootPathsTab(@NotNull ServiceComponent snapshot, @NotNull Heap pathSource) {
    this(snapshot, pathSource, "Paths from GC roots", "Paths from GC Roots to objects selected in the upper table");
  }

  public GcRootPathsTab(@NotNull ServiceComponent snapshot,
                        @NotNull Heap pathSource,
                        @NotNull String title,
                        @NotNull String description) {
    super(title);
    this.snapshot = snapshot;
    this.pathSource = pathSource;
    setDescription(description);
    setItems(List.of(ReferencePathsPanel.pathsHelpTopic));
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public ActionInfo createActionInfo(@NotNull ActionContext context) {
    return new ActionInfo() {
      @Override
      public @NotNull String getLabel() {
        return "Calculate paths";
      }

      @Override
      public @NotNull Icon getIcon() {
        return snapshot.getIcons().icon;
      }
    };
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Applicable when the context holds a class sample set or has data; createView handles both
    // sources.
    return context.has(MenuKeys.sampleSet) || ContextQueries.hasData(context);
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();

    // Zero means no start object has been chosen yet; each later step runs only while it is still
    // zero, so a class sample wins over a filter, and a filter wins over the frame count.
    int startIndex = 0;
    HeapClass classInfo = context.get(MenuKeys.sampleSet);
    if (classInfo != null) {
      startIndex = classInfo.getClassIndex();
      // A class index of zero is refused with a message panel rather than falling through to the
      // filter or frame count.
      if (startIndex == 0)
        return SwingUtils2.createMessagePanel("Paths to the system class loader cannot be shown");
    }

    if (startIndex == 0) {
      Describable filter = context.get(MenuKeys.filter);
      if (filter != null) {
        MemPartMarker filterMarker = pathSource.newMarker();
        // Applies the filter to a fresh marker; a cardinality of 0, as well as 2 or more, leads to
        // the merged paths panel.
        filter.applyTo(filterMarker);
        // more than one object selected: show merged paths
        if (filterMarker.getCardinality() != 1)
          return new MergedPathsPanel(snapshot, pathSource, filterMarker);

        // Exactly one object is marked at this point, so the iterator must yield one bit; fail()
        // covers the empty case.
        BitIterator bit = filterMarker.iterator();
        if (!bit.advance())
          Preconditions2.fail();

        startIndex = bit.current();
      }
    }
    // Reached when neither a class sample nor a filter supplied a start; the context's frame count
    // is then used as the object index.
    if (startIndex == 0)
      startIndex = ContextQueries.getFrameCount(context);

    // Paths run from the GC roots source to the single indexed start object; the last two
    // arguments, which SerializablePathsTab fills with a row listener and a filter, are null here.
    return new ReferencePathsPanel(
            snapshot, pathSource, new FindPathsAction.GcRootsSource(), new FindPathsAction.IndexedObjectSource(startIndex, pathSource), null, null)
            .getComponent();
  }
}

/*
 * Defines a view tab that shows reference paths from the objects of one class to the selected
 * object, labelling each row as serializable or not. The tab is offered only when the context has
 * a non-zero frame count and the selected tree node sits under a non-serializable inspection item.
 * createView passes that item's objectIndex as the class id for the source filter, uses the frame
 * count as the target object and hands the item's own filter to the panel. SerializableFilter
 * scans every heap object, and SerializableLabel decorates each row by the serializability of its
 * class.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.FindPathsAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.filter.Filter;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.DpiScale;
import com.alvero.ui.RowListener;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.roots.view.ReferencePathsPanel;
import com.alvero.ae.inspection.heap.NonSerializableInspection;
import com.alvero.ae.tree.ActionGroup;

import javax.swing.JComponent;

public class SerializablePathsTab extends ViewTab {
  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  private final Heap pathSource;

  public SerializablePathsTab(@NotNull ServiceComponent snapshot, @NotNull Heap pathSource) {
    super("Paths from Serializables");
    setDescription("Paths from serializable to object selected in the upper table");
    this.snapshot = snapshot;
    this.pathSource = pathSource;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "Select an individual object in the upper table";
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // The frame count check runs first, so a zero count skips the tree walk; createView uses the
    // same count as the target object index.
    return ContextQueries.getFrameCount(context) != 0 && findSerializableRoot(context) != null;
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Repeats the search from isApplicable; requireNonNull guards a selection that no longer leads
    // to an inspection item.
    NonSerializableInspection.NonSerializableItem item = Preconditions2.requireNonNull(findSerializableRoot(context));

    return new ReferencePathsPanel(
            snapshot, pathSource,
            new SerializableFilter(item.objectIndex),
            new FindPathsAction.IndexedObjectSource(ContextQueries.getFrameCount(context), pathSource),
            new SerializableLabel(),
            item.filter).getComponent();
  }

  // Walks up from the selected tree node to the enclosing non-serializable inspection item
  private NonSerializableInspection.NonSerializableItem findSerializableRoot(@NotNull ActionContext context) {
    // Any focused component that is not an ActionGroup yields null.
    if (!(context.getComponent() instanceof ActionGroup group)) return null;
    Object node = group.getSelectedValue();
    // Walks parent links from the selected node until an inspection item is found; a null node,
    // whether nothing is selected or parentOf returns null, ends the walk with null. For example,
    // a leaf under a child node under an item returns that item after two steps.
    while (!(node instanceof NonSerializableInspection.NonSerializableItem)) {
      if (node == null) return null;
      node = group.getDataModel().parentOf(node);
    }
    return (NonSerializableInspection.NonSerializableItem) node;
  }

  private static final class SerializableFilter extends Filter {
    /**
     * Class index to match; every object whose class index equals it is marked.
     */
    private final int classId;

    SerializableFilter(int classId) {
      this.classId = classId;
    }

    @Override
    public MemPartMarker evaluate(Heap snapshot) {
      MemPartMarker result = snapshot.newMarker();
      for (BitIterator bi = snapshot.getAllObjects().iterator(); bi.advance(); ) {
        int objectId = bi.current();
        if (snapshot.classIndexOf(objectId) == classId)
          result.mark(objectId);
      }
      return result;
    }

    @Override
    public @NotNull String getName() {
      return "Serializables";
    }
  }

  public static class SerializableLabel implements RowListener {
    /**
     * Shared by every row: the selected-tab style marks serializable classes and the disabled-tab
     * style marks the rest.
     */
    private final TextStyle serializableStyle = TextStyle.selectedTab;
    private final TextStyle nonSerializableStyle = TextStyle.disabledTab;

    @Override
    public void beforeRow(@NotNull StyledTextBuilder builder, @NotNull Heap snapshot, int rowValue) {
      // rowValue is treated as an object index: its class index is looked up and tested in the
      // class table. Both branches set the same small border, so only the text and style differ.
      if (snapshot.getClassTable().isSerializable(snapshot.classIndexOf(rowValue))) {
        builder.setText("[Serializable]", serializableStyle);
        builder.setBorder(DpiScale.SMALL);
      } else {
        builder.setText("[Non-Serializable]", nonSerializableStyle);
        builder.setBorder(DpiScale.SMALL);
      }
    }
  }
}

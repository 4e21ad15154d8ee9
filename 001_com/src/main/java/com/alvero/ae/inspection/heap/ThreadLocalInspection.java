/*
 * Defines the thread-local inspection: its option, description, result table, and a tab that shows
 * paths from GC roots to the selected ThreadLocal. createChecker builds a ThreadLocalGroupFinder
 * with the current ignore-weak/soft setting, and that option exists only after createOptions has
 * run. Each finder row is a ThreadLocalValueObject, shown by ThreadLocalResults in name,
 * variable-count and retained-size columns. ThreadLocalPathsTab climbs from the table selection to
 * its enclosing row and hands that row's key to a paths panel, filtered by ThreadLocalFilter so
 * that no path continues out of a map entry.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.actions.FindPathsAction;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.PathFinder.NodeFilter;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.Gaps;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.ui.ValueBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.ai.svgicons.HiDpiIcon;
import com.alvero.inspection.InspectionPanel.BooleanOption;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.ReferencePathsPanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Inspection that searches for {@code ThreadLocal} variables with the same referent, provides {@link java.lang.ThreadLocal} values,
 * and shows their total retained size.
 *
 */
public final class ThreadLocalInspection extends Inspection {
  private static final String threadLocalName = "Thread local variables";

  private static final String inspectionName = threadLocalName + " inspection";

  /**
   * Created by createOptions; createChecker reads it, so it stays null until options have been
   * created.
   */
  private BooleanOption ignoreWeakSoftOption;

  public ThreadLocalInspection(
    @NotNull ServiceComponent serviceComponent, @NotNull Database database, @NotNull MemPartMarker marker,
    @NotNull InspectionPanel2 panelProvider) {
    super(requireParameter(serviceComponent, "Parameter 1 must not be null"),
      threadLocalName, requireParameter(database, "Parameter 2 must not be null"),
      requireParameter(marker, "Parameter 3 must not be null"), "thread-locals",
      requireParameter(panelProvider, "Parameter 4 must not be null"));
  }

  /**
   * Checks an argument inline and returns it, so it can be used inside the super(...) call, where
   * no statement may precede the call.
   */
  private static <T> T requireParameter(T parameter, String message) {
    if(parameter == null) {
      throw new IllegalArgumentException(message);
    }

    return parameter;
  }

  @NotNull
  @Override
  protected JComponent createContent() {
    // The view is stored in the inherited resultView before the tabs are built around it.
    resultView = createResults();

    // Two tabs sit under the result view: GC-root paths to the selected ThreadLocal, and the
    // allocation call tree.
    JComponent result = new AnalysisTabs(resultView, Arrays.asList(new ThreadLocalPathsTab(getHeap()), AllocationCallTreeTab.create(project, snapshot)), project
      .getPreferences()).getComponent();

    if(result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @NotNull
  @Override
  protected String getInfoText() {
    // Portable heap dumps get a fixed notice, since ThreadLocalGroupFinder returns no rows for
    // them.
    if(snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }

    String s = super.getInfoText();
    if(s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  protected InspectionResultView createResults() {
    return new ThreadLocalResults(getHeap());
  }

  @Override
  protected FindingsProvider createChecker(@NotNull MemPartMarker marker) {
    if(marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // settings is passed where the finder expects its IconSet, which the result rows use for their
    // icon.
    return new ThreadLocalGroupFinder(marker, ignoreWeakSoftOption.isChecked(), settings);
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find thread local variables.\n"
      + "Possible problem: such objects are potential memory leaks.\n"
      + "Possible solution: clear thread local variables explicitly.";
  }

  @Override
  protected Option[] createOptions() {
    // Checked by default, so unless the user clears it the finder drops values whose reachability
    // is weak or soft.
    ignoreWeakSoftOption = new BooleanOption("thread-locals-ignore-weak-soft",
      "Ignore thread local variables which are weak/soft references themselves{e}", true);

    return new Option[]{ignoreWeakSoftOption};
  }

  @Override
  protected ResultConsumer createResultsSource() {
    // Each call builds a fresh ThreadLocalResults through createResults.
    return createResults();
  }

  /**
   * One result row: a ThreadLocal key, the value objects stored under it, and their combined
   * retained size.
   */
  static final class ThreadLocalValueObject extends InspectionResult {
    private final int count;
    /**
     * Receives the group key from ThreadLocalGroupFinder; the paths tab passes it to
     * IndexedObjectSource as the path target.
     */
    final int classId;

    public ThreadLocalValueObject(
      @NotNull Heap memPart, int classId, @NotNull int[] valueObjects, long retainedSize,
      @NotNull IconSet iconSet) {
      // The title is built from the key's metadata, and the label handed to the base class is that
      // metadata's class name.
      super(createInfo(requireParameter(memPart, "Parameter 1 must not be null"), classId,
        requireParameter(iconSet, "Parameter 5 must not be null")), requireParameter(valueObjects, "Parameter 3 must not be null"),
        retainedSize, memPart.getMetadataOf(classId).getType().getClassName());

      // The number of values under this key; the Variables column sorts by it and draws its bar
      // from it.
      count = valueObjects.length;
      this.classId = classId;
    }

    @Override
    protected String describeEntry(int id, int count) {
      // Ignores id and labels the given count as objects.
      return TimeLabels.formatCount(count, "object");
    }

    @NotNull
    private static RichText createInfo(
      @NotNull Heap memPart, int classId, @NotNull IconSet iconSet) {
      if(memPart == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if(iconSet == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }

      RichText result = new RichText();

      ClassMetadata classMetadata = memPart.getMetadataOf(classId);

      result.addIcon(iconSet.objectIcon);
      result.addSpacer(Gaps.DEFAULT);
      result.appendText(classMetadata.getDescriptor());

      if(result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }
  }

  /**
   * Lower tab that shows paths from GC roots to the key of the row selected in the table.
   */
  private class ThreadLocalPathsTab extends ViewTab {
    @NotNull
    private final Heap memPart;
    @NotNull
    private final ThreadLocalFilter filter;

    public ThreadLocalPathsTab(@NotNull Heap memPart) {
      super("Paths to ThreadLocal");

      requireParameter(memPart, "Parameter 1 must not be null");

      setDescription(
        "Paths from GC Roots to ThreadLocal selected in the upper table");

      this.memPart = memPart;

      // One filter per tab, built once from the heap and reused for every paths view.
      filter = new ThreadLocalFilter(memPart);

      setItems(List.of(ReferencePathsPanel.pathsHelpTopic));
    }

    /**
     * Climbs from the selected node through tree parents until it reaches a
     * ThreadLocalValueObject. It returns null when the context component is not an ActionGroup,
     * nothing is selected, or the parent chain runs out without finding a row.
     */
    private ThreadLocalValueObject findThreadLocalObject(@NotNull ActionContext context) {
      if (context == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      if (!(context.getComponent() instanceof ActionGroup group)) {
        return null;
      }

      Object selection = group.getSelectedNode();

      // Example: with a child of a row selected, one getParent step reaches the row and the loop
      // ends.
      while (!(selection instanceof ThreadLocalValueObject)) {
        if (selection == null) {
          return null;
        }

        selection = group.getTreeModel().getParent(selection);
      }

      return (ThreadLocalValueObject) selection;
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
      return "No objects are selected in the upper table";
    }

    @Override
    public ViewTab.ActionInfo createActionInfo(@NotNull ActionContext actionContext) {
      if (actionContext == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      return new ViewTab.ActionInfo() {
        @NotNull
        @Override
        public String getLabel() {
          return "Calculate paths to ThreadLocal";
        }

        @Override
        @NotNull
        public Icon getIcon() {
          // settings supplies the paths icon; a null icon raises an error instead of being
          // returned.
          HiDpiIcon root = settings.pathsIcon;
          if (root == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return root;
        }
      };
    }

    @Guarded
    @Override
    public boolean isApplicable(@NotNull ActionContext actionContext) {
      // Must run on the event thread, because it reads the current tree selection.
      Preconditions2.assertOnEventThread();

      if (actionContext == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // Applies when a row (or one of its children) is selected.
      return findThreadLocalObject(actionContext) != null;
    }

    @Guarded
    @NotNull
    @Override
    public JComponent createView(@NotNull ActionContext actionContext) {
      Preconditions2.assertOnEventThread();

      if(actionContext == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      // Throws when no row is found, so this view is valid only where isApplicable returns true
      // for the same context.
      ThreadLocalValueObject root = Preconditions2.requireNonNull(findThreadLocalObject(actionContext));

      // Paths run from GC roots to the row's key object, and the filter decides which nodes and
      // edges they may use.
      JComponent result = new ReferencePathsPanel(
          project, memPart,
          new FindPathsAction.GcRootsSource(), new FindPathsAction.IndexedObjectSource(root.classId, memPart),
          null, filter
        ).getComponent();

      if(result == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return result;
    }

  }

  /**
   * Path filter that bars map-entry objects, using the same entry class as ThreadLocalGroupFinder.
   */
  private static class ThreadLocalFilter implements NodeFilter {
    private final Heap memPart;
    private final int entryClassId;

    private ThreadLocalFilter(@NotNull Heap memPart) {
      if(memPart == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      this.memPart = memPart;

      // Uses the finder's own lookup, so both classes agree on which objects are map entries.
      entryClassId = ThreadLocalGroupFinder.entryClassId(memPart);
    }

    @Override
    public boolean isNodeAllowed(int object) {
      return memPart.getClassId(object) != entryClassId;
    }

    @Override
    public boolean isEdgeAllowed(int source, int target) {
      // An edge is allowed only when its source is not an entry, so no path continues out of an
      // entry.
      return isNodeAllowed(source);
    }
  }

  private final class ThreadLocalResults extends InspectionResultView {

    public ThreadLocalResults(@NotNull Heap heap) {
      super(ThreadLocalInspection.this.project, requireParameter(heap, "Parameter 1 must not be null"),
        new Palette(inspectionName), "Run inspection to see the results");
    }

    @Override
    protected void buildColumns(@NotNull ColumnSet<HeapItem> columns) {
      if(columns == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }

      columns.add(new TreeColumn<>("Thread Local", new NodeComparator(heap), new ValueTextRenderer(settings, heap)));

      // Compares rows by value count; any pair involving an item that is not a row compares as
      // equal.
      columns.add(new TreeColumn<>("Variables", (r1, r2) -> {
        if(!(r1 instanceof ThreadLocalValueObject) || !(r2 instanceof ThreadLocalValueObject)) {
          return 0;
        }

        return Utils.compare(((ThreadLocalValueObject) r1).count, ((ThreadLocalValueObject) r2).count);
      }, new ValueBar<HeapItem>() {
        @Override
        protected void collectSize(@NotNull HeapItem element) {
          if(element == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
          }

          // Only rows get a bar; other items leave the value unset.
          if(element instanceof ThreadLocalValueObject) {
            this.setValue(((ThreadLocalValueObject) element).count);
          }
        }
      }, "Number of thread local variables"));

      // Selected as the sort column. Two items compare only when both sizes are positive and both
      // are of the same class. Example: a row of 4096 bytes against a field reference of 2048
      // bytes compares as equal, because the classes differ.
      columns.addAndSelect(new TreeColumn<>("Retained Size", (r1, r2) -> {
        long retainedSize1 = retainedSize(r1);
        long retainedSize2 = retainedSize(r2);

        if(retainedSize1 <= 0 || retainedSize2 <= 0 || r1.getClass() != r2.getClass()) {
          return 0;
        } else {
          return Utils.compareLong(retainedSize1, retainedSize2);
        }
      }, new SizeCollector(), "Retained size of thread local value objects (in bytes)"));
    }

    /**
     * Rows report their stored total and field references report the retained size of the object
     * they point to. Anything else gives -1, which the comparator and the bar treat as having no
     * size.
     */
    private long retainedSize(HeapItem item) {
      if(item instanceof ThreadLocalValueObject) {
        return ((ThreadLocalValueObject) item).getTotalSize();
      } else if(item instanceof FieldRef) {
        return heap.getRetainedSize(((FieldRef) item).getObjectId());
      } else {
        return -1;
      }
    }

    private final class SizeCollector extends ValueBar<HeapItem> {
      @Override
      protected void collectSize(@NotNull HeapItem element) {
        if(element == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Field references with an index of 0 or more get no bar; other items show their retained
        // size when it is positive.
        if(element instanceof FieldRef && ((FieldRef) element).getFieldIndex() >= 0) {
          return;
        }

        long size = retainedSize(element);
        if(size > 0) {
          setValue(size);
        }
      }
    }
  }
}

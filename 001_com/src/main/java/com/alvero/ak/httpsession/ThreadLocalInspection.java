/*
 * Builds the thread local variables inspection. Its option controls whether weak or soft values
 * are skipped, and createScanner hands the marked heap to ThreadLocalGrouper. The results tree
 * shows one ThreadLocalValue group per ThreadLocal, with columns for the ThreadLocal, its variable
 * count and retained size. A second tab finds the group above the current selection and explores
 * paths from GC roots to that ThreadLocal, using ThreadLocalFilter to keep paths from running
 * through map entry objects. createOptions must run before createScanner, which reads the option.
 */
package com.alvero.ak.httpsession;

import com.alvero.ui.context.ActionContext;
import com.alvero.ui.actions.ActionUtils;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ui.memory.dominators.ReferenceColumn;
import com.alvero.ak.dominators.ReferencePathsExplorer;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnList;
import com.alvero.ak.table.DataView;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextLine;
import com.alvero.export.ExportSection;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.PathFinder.PathFilter;
import com.alvero.alloc.Reference;
import com.alvero.alloc.RefEdge;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.actions.GcRootsSource;
import com.alvero.actions.NodeSource;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class ThreadLocalInspection extends BaseInspection {
  private final static String NAME = "Thread local variables";
  private static final String INSPECTION_NAME = "Thread local variables inspection";

  /**
   * Assigned in createOptions and read in createScanner, so options must exist before the first
   * scan.
   */
  private InspectionPanel.BooleanOption ignoreWeakSoftOption;

  public ThreadLocalInspection(@NotNull AppComponent2 project, @NotNull Database mi, @NotNull HeapMarker marked,
                               @NotNull InspectionPanel2 wizard) {
    super(project, NAME, mi, marked, "thread-locals", wizard);
  }

  @Override
  @NotNull
  protected JComponent createComponent() {
    // The model is assigned before the views are built, because TreeWrapperView wraps it.
    resultsModel = createResults();

    List<ViewProvider> providers = Arrays.asList(
        new ThreadLocalPathsTab(getSnapshot()),
        AllocationsView.create(project, context));

    return new TreeWrapperView(resultsModel, providers, project.getRegistry()).getComponent();
  }

  @Override
  @NotNull
  protected String getUnavailableMessage() {
    // The scanner returns no results for Portable Heap Dumps, so this message explains
    // the empty view in that case.
    if (context.isPhd())
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    else
      return super.getUnavailableMessage();
  }

  /**
   * Returns a new model on each call, so createComponent and createResultModel each get a separate
   * instance.
   */
  protected ResultTreeModel createResults() {
    return new ThreadLocalResults(getSnapshot());
  }

  @Override protected ResultProvider createScanner(@NotNull HeapMarker m) {
    return new ThreadLocalGrouper(m, ignoreWeakSoftOption.isChecked(), profile);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find thread local variables.\nPossible problem: such objects are potential memory leaks.\nPossible solution: clear thread local variables explicitly.";
  }

  @Override protected InspectionPanel.Option[] createOptions() {
    // The option is checked by default, so weak or soft values are skipped unless the user clears
    // it.
    ignoreWeakSoftOption = new InspectionPanel.BooleanOption("thread-locals-ignore-weak-soft",
        "Ignore thread local variables which are weak/soft references themselves{e}", true);

    return new InspectionPanel.Option[] {ignoreWeakSoftOption};
  }

  @Override
  protected ResultListener createResultModel() {
    return createResults();
  }

  /**
   * Results tree with three columns: the ThreadLocal, its variable count and its retained size.
   */
  private final class ThreadLocalResults extends ResultTreeModel {
    public ThreadLocalResults(@NotNull HeapSnapshot mi) {
      super(ThreadLocalInspection.this.project, mi, new ExportSection(INSPECTION_NAME), "Run inspection to see the results");
    }

    @Override protected void addColumns(@NotNull ColumnList<Reference> list) {
      list.add(new Column<>(
        "Thread Local",
        new NodeComparator(snapshot),
        new ReferenceColumn(profile, snapshot)
      ));

      // Orders only pairs of groups by value count; any other pair compares equal, so child rows
      // keep their order.
      list.add(new Column<Reference>("Variables", (n1, n2) -> {
        if ((n1 instanceof ThreadLocalValue) && (n2 instanceof ThreadLocalValue))
          return MathUtils.compare(((ThreadLocalValue)n1).objectCount, ((ThreadLocalValue)n2).objectCount);
        return 0;

      }, new FormattedValue<Reference>() {
        @Override protected void visit(@NotNull Reference reference) {
          if (reference instanceof ThreadLocalValue)
            addValue(((ThreadLocalValue)reference).objectCount);
        }
      }, "Number of thread local variables"));

      list.addSized(
        new Column<>("Retained Size", (n1, n2) -> {
          long s1 = retainedSize(n1);
          long s2 = retainedSize(n2);
          // Compares only when both sizes are positive and both rows have the same runtime class,
          // so groups never sort against edge rows. For example, groups of 400 and 120 bytes order
          // by size, while a group against a RefEdge gives 0.
          if (s1 > 0 && s2 > 0 && n1.getClass() == n2.getClass())
            return MathUtils.compareLongs(s1, s2);
          return 0;
        }, new ThreadLocalSizeCollector(), "Retained size of thread local value objects (in bytes)"));
    }

    /**
     * Shows retained size for groups and for edges whose field index is negative; field edges and
     * non-positive sizes leave the cell blank.
     */
    private final class ThreadLocalSizeCollector extends FormattedValue<Reference> {
      @Override
      protected void visit(@NotNull Reference reference) {
        if (reference instanceof RefEdge && ((RefEdge)reference).getFieldIndex() >= 0)
          return;

        long size = retainedSize(reference);
        if (size > 0)
          addValue(size);
      }
    }

    /**
     * For a group, returns its own retained size; for an edge, the retained size of its referrer;
     * otherwise -1, which callers treat as no value.
     */
    private long retainedSize(Reference n) {
      if (n instanceof ThreadLocalValue)
        return ((ThreadLocalValue)n).getRetainedSize();

      if (n instanceof RefEdge)
        return snapshot.getRetainedSize(((RefEdge)n).getReferrerId());

      return -1;
    }
  }

  /**
   * One result group per ThreadLocal; classId holds the ThreadLocal object id that the grouper
   * passes in, and the paths tab uses it as the target node.
   */
  static final class ThreadLocalValue extends ResultGroup {
    private final int objectCount;
    final int classId;

    public ThreadLocalValue(@NotNull HeapSnapshot mi, int classId, @NotNull int[] values, long ownSize, @NotNull IconSet i) {
      super(createTreeRoot(mi, classId, i), values, ownSize, mi.getClassInfoOf(classId).getClassRef().toClassRef());
      // Number of values linked to this ThreadLocal, shown and sorted in the Variables column.
      objectCount = values.length;
      this.classId = classId;
    }

    @Override protected String describeElement(int elements, int totalCount) {
      // The label counts objects from totalCount and ignores the elements argument.
      return ValueFormatter2.formatCountWithUnit(totalCount, "object");
    }

    @NotNull
    private static TextLine createTreeRoot(@NotNull HeapSnapshot mi, int classId, @NotNull IconSet icons) {
      TextLine n = new TextLine();

      ClassInfo classInfo = mi.getClassInfoOf(classId);
      n.append(icons.classIcon);
      n.append(Dimens.SPACING);
      n.setText(classInfo.getClassName());
      return n;
    }
  }

  /**
   * Rejects map entry nodes and any edge leaving them, so paths to a ThreadLocal avoid the entries
   * that refer to it.
   */
  private static class ThreadLocalFilter implements PathFilter {
    private final HeapSnapshot heap;
    private final int entryClassId;

    private ThreadLocalFilter(@NotNull HeapSnapshot heap) {
      this.heap = heap;
      entryClassId = ThreadLocalGrouper.threadLocalEntryClass(heap);
    }

    @Override
    public boolean acceptsNode(int node) {
      return heap.getClassId(node) != entryClassId; // skip ThreadLocalEntry objects
    }

    @Override
    public boolean acceptsEdge(int from, int to) {
      // An edge is accepted only when its source node is.
      return acceptsNode(from);
    }
  }

  private class ThreadLocalPathsTab extends ViewProvider {
    @NotNull private final HeapSnapshot heap;
    @NotNull private final ThreadLocalFilter filter;

    public ThreadLocalPathsTab(@NotNull HeapSnapshot heap) {
      super("Paths to ThreadLocal");
      this.heap = heap;
      filter = new ThreadLocalFilter(heap);
    }

    /**
     * Walks up the tree from the selection through parent links until it reaches a
     * ThreadLocalValue. Returns null when the component is not a DataView, nothing is selected, or
     * the walk passes the root.
     */
    private ThreadLocalValue findThreadLocalObject(@NotNull ActionContext context) {
      if (!(context.getComponent() instanceof DataView)) return null;
      DataView<?> dataView = (DataView<?>)context.getComponent();

      Object selected = dataView.getSelectedValue();
      while (!(selected instanceof ThreadLocalValue)) {
        if (selected == null) return null;
        selected = dataView.getTreeModel().getParentOf(selected);
      }

      return (ThreadLocalValue)selected;
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
      return "No objects are selected in the upper table";
    }

    @Override
    @NotNull
    public String getDescription() {
      return "Paths from GC Roots to ThreadLocal selected in the upper table";
    }

    @Override
    public ComputedAction getAction() {
      // Places the action under the reference paths category, with this inspection's icon.
      return new ComputedAction() {
        @Override @NotNull public ActionInfo getTarget() {
          return ReferencePathsExplorer.pathsCategory;
        }

        @Override @NotNull public String getLabel() {
          return "Calculate paths to ThreadLocal";
        }

        @Override @NotNull public Icon loadIcon() {
          return profile.icon;
        }
      };
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext context) {
      // Applicable when the selection lies under a thread local group.
      return findThreadLocalObject(context) != null;
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext context) {
      // isApplicable has already required a group above the selection, so null here means that
      // precondition was broken.
      ThreadLocalValue threadLocalValue = findThreadLocalObject(context);
      if (threadLocalValue == null) {
        Checks.fail();
      }

      // Paths run from GC roots to the group's ThreadLocal object, and the filter prunes entry
      // objects along the way.
      return new ReferencePathsExplorer(
        project, heap,
        new GcRootsSource(),
        new NodeSource(threadLocalValue.classId, heap),
        null, filter
      ).getComponent();
    }
  }
}

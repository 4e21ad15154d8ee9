package com.alvero.ae.inspection.heap;

import app.hash.IntList;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel.Option;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.support.Utils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the heap inspections that check each object of the inspected part on its own: the objects
 * that match are grouped by class, a row per class with its objects under it, counted and sized.
 */
public abstract class ClassMatchInspection extends Inspection {
  @NotNull
  private final String resultsName;

  /** isKindOf's answers per type name and class id, cleared when a scan starts. */
  private final HashMap<String, HashMap<Integer, Boolean>> kinds = new HashMap<>();

  protected ClassMatchInspection(@NotNull ServiceComponent serviceComponent, @NotNull String name, @NotNull Database database,
                                 @NotNull MemPartMarker marker, @NotNull String id, @NotNull InspectionPanel2 panel) {
    super(serviceComponent, name, database, marker, id, panel);
    // Used as the palette name, so this is the name exports of the results table carry.
    resultsName = name + " inspection";
  }

  /** Whether the object is a finding; called once per object of the inspected part, in index order. */
  protected abstract boolean matches(@NotNull Heap heap, int object);

  /** Runs before a scan, so checks that remember earlier objects start afresh. */
  protected void startScan(@NotNull Heap heap) {
  }

  @Override
  protected FindingsProvider createResult(@NotNull MemPartMarker marker) {
    Heap heap = getHeap();
    // The cache is cleared before startScan, so a subclass's setup can already use isKind.
    kinds.clear();
    startScan(heap);
    // Groups keep the order in which their classes are first met.
    LinkedHashMap<Integer, IntList> byClass = new LinkedHashMap<>();
    // Iterates the objects set in the marker, one at a time; each object is passed to matches
    // exactly once.
    for (AnalysisProgress.SetBitIterator it = AnalysisProgress.getInstance().iterate(marker); it.hasNext(); ) {
      int object = it.next();
      if (matches(heap, object)) {
        byClass.computeIfAbsent(heap.getClassId(object), classId -> new IntList()).add(object);
      }
    }
    List<InspectionResult> groups = new ArrayList<>(byClass.size());
    for (Map.Entry<Integer, IntList> entry : byClass.entrySet()) {
      int[] objects = entry.getValue().toArray();
      // Summed in a long, so many large objects of one class do not overflow an int.
      long size = 0;
      for (int object : objects) {
        size += heap.getShallowSize(object);
      }
      groups.add(new ClassMatchGroup(heap.getClassInfo(entry.getKey()).getType().getClassName(), objects, size, settings));
    }
    // Built once per scan; getGroups returns this same array on every call.
    InspectionResult[] results = InspectionResult.toArray(groups);
    return new FindingsProvider() {
      @Override
      public InspectionResult[] getGroups() {
        return results;
      }
    };
  }

  @Override
  protected ResultConsumer<HeapItem> createViewTask() {
    return new InspectionResultView(project, getHeap(), new Palette(resultsName), "Run inspection to see the results") {
      @Override
      protected void populateColumns(@NotNull ColumnSet<HeapItem> columns) {
        columns.add(createNameColumn());
        // Rows that are not InspectionResult compare as equal, so only the group rows are ordered
        // by this column.
        columns.add(new TreeColumn<>("Objects", (o1, o2) -> o1 instanceof InspectionResult && o2 instanceof InspectionResult
          ? Utils.compare(((InspectionResult) o1).getCount(), ((InspectionResult) o2).getCount()) : 0,
          new ValueBar<HeapItem>() {
            @Override
            protected void collectSize(@NotNull HeapItem element) {
              // Only group rows get a value here; the other rows get none from this method.
              if (element instanceof InspectionResult) {
                setValue(((InspectionResult) element).getCount());
              }
            }
          }, "Number of objects found"));
        // Shallow size is the column selected by default.
        columns.addAndSelect(new TreeColumn<>("Shallow Size", (o1, o2) -> o1 instanceof InspectionResult && o2 instanceof InspectionResult
          ? Utils.compareLong(((InspectionResult) o1).getTotalSize(), ((InspectionResult) o2).getTotalSize()) : 0,
          new ValueBar<HeapItem>() {
            @Override
            protected void collectSize(@NotNull HeapItem element) {
              if (element instanceof InspectionResult) {
                setValue(((InspectionResult) element).getTotalSize());
              }
            }
          }, "Shallow size of the objects found (in bytes)"));
      }
    };
  }

  @Override
  protected Option[] createOptions() {
    // This base inspection offers no options.
    return new Option[0];
  }

  /** Groups of two or more equal objects (arrays element by element) among the marked ones: DuplicateFinder's single pass. */
  @NotNull
  protected final FindingsProvider findDuplicates(@NotNull MemPartMarker objects) {
    return new DuplicateFinder(project, objects, 2, 0, 1, false, false);
  }

  /** Descriptor of an object's class, as the checks compare it. */
  @NotNull
  protected static String classNameOf(@NotNull Heap heap, int object) {
    return heap.getMetadataOf(object).getDescriptor();
  }

  /** isKindOf, looked up once per type name and class in a scan. */
  protected final boolean isKind(@NotNull Heap heap, int classId, @NotNull String typeName) {
    // The result is cached per type name and class id. Example: checking 10,000 objects of one
    // class against one type walks its hierarchy only once.
    return kinds.computeIfAbsent(typeName, name -> new HashMap<>()).computeIfAbsent(classId, id -> isKindOf(heap, id, typeName));
  }

  /** Whether the class, one of its superclasses or one of their interfaces (transitively) is the named type. */
  protected static boolean isKindOf(@NotNull Heap heap, int classId, @NotNull String typeName) {
    // Class id 0 ends the walk, marking the end of the superclass chain.
    for (int id = classId; id != 0; id = heap.classAt(id).getSuperId()) {
      ClassMetadata meta = heap.classAt(id);
      if (typeName.equals(meta.getDescriptor())) {
        return true;
      }
      int[] interfaces = meta.getInterfaces();
      // Null where the snapshot records no interfaces (HPROF): only the superclass chain is checked then.
      if (interfaces == null) continue;
      for (int iface : interfaces) {
        // Interfaces are searched recursively through their own superclasses and interfaces. An
        // interface reached along several paths is checked again each time, because only isKind
        // caches answers.
        if (isKindOf(heap, iface, typeName)) {
          return true;
        }
      }
    }
    return false;
  }

  /** The objects of one class that matched. */
  static final class ClassMatchGroup extends InspectionResult {
    ClassMatchGroup(@NotNull ClassName className, @NotNull int[] objects, long size, @NotNull IconSet icons) {
      super(titleFor(className, icons), objects, size, className);
    }

    @Override
    protected String describeEntry(int offset, int count) {
      // The label counts only the objects; the offset is not used.
      return TimeLabels.formatCount(count, "object");
    }
  }
}

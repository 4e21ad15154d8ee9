/*
 * Inspection for identically named classes held by different class loaders. createScanner supplies
 * an ObjectArrayFinder, and the result tree shows a class-name column plus a primary column of
 * class-loader counts taken from LoaderCountEntry groups. It has no options, and each
 * createResultView call builds a fresh result model.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.TextLine;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class ClassesWithSameNameInspection extends BaseInspection {
  private static final String SAME_NAME_TITLE = "Classes with same name";
  private static final String SAME_NAME_INSPECTION_TITLE = "Classes with same name inspection";

  public ClassesWithSameNameInspection(@NotNull AppComponent2 component, @NotNull Database database,
      @NotNull HeapMarker heapMarker, @NotNull InspectionPanel2 uiContext) {
    super(component, SAME_NAME_TITLE, database, heapMarker, "classes-with-same-name", uiContext);
  }

  protected ResultTreeModel createResultsBuilder() {
    return new SameNameResultsBuilder(project, getHeapSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker heapMarker) {
    return new ObjectArrayFinder(heapMarker);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Finds identically named classes loaded in multiple class loaders.";
  }

  @Override
  protected Option[] createOptions() {
    // No user-tunable settings, so the options array is empty.
    return new Option[0];
  }

  @Override
  protected ResultView createResultView() {
    return createResultsBuilder();
  }

  private final class SameNameResultsBuilder extends ResultTreeModel {
    public SameNameResultsBuilder(@NotNull AppComponent2 component, @NotNull HeapSnapshot memPart) {
      super(component, memPart,
          new ExportSection(SAME_NAME_INSPECTION_TITLE), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull TreeTableColumns<Reference> table) {
      table.addColumn(
          new Column<>("Class Name", new NodeComparator(context),
              new ReferenceRenderer(ClassesWithSameNameInspection.this.project.getThreadPool(), context)));
      // Only two LoaderCountEntry rows compare, by loader count; any other pair compares equal,
      // and rows of other types get no value in this column.
      table.addPrimaryColumn(new Column<>(
          "Class Loaders", (reference, reference2) -> {
            if (reference instanceof LoaderCountEntry && reference2 instanceof LoaderCountEntry) {
              return MathUtils.compare(((LoaderCountEntry)reference).loaderCount,
                  ((LoaderCountEntry)reference2).loaderCount);
            }
            return 0;
          }, new FormattedValue<Reference>() {
            @Override
            protected void compute(@NotNull Reference value) {
              if (value instanceof LoaderCountEntry) {
                setValue(((LoaderCountEntry)value).loaderCount);
              }
            }
          }, "How many class loaders have a class with this name"));
    }
  }

  /**
   * Result group labelled with the internal class name, whose ids are the member objects;
   * loaderCount is stored as given, not derived from the ids array.
   */
  final static class LoaderCountEntry extends ResultGroup {
    private final int loaderCount;

    public LoaderCountEntry(ClassRef classRef, int loaderCount, int[] ids) {
      super(createLabel(classRef.getInternalName()), ids, 0, classRef);
      this.loaderCount = loaderCount;
    }

    @NotNull
    protected static TextLine createLabel(@NotNull String className) {
      TextLine label = new TextLine();
      label.withDefaultText(className);
      return label;
    }

    /**
     * Ignores index and total and returns "Classes " plus the Java-style class name; a group
     * without a location fails the check.
     */
    @Override
    protected String getSizeText(int index, int total) {
      ClassRef classRef = getLocation();
      if (classRef == null) {
        Checks.fail();
      }
      return "Classes " + classRef.toJavaName();
    }
  }
}

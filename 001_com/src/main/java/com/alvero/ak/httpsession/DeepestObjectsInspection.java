/*
 * Defines the inspection that lists reachable objects farthest, in reference steps, from any GC
 * root. createOptions builds its two numeric options, and createScanner passes their current
 * values and the icon profile to DistanceGroups, which produces DeepestObjectGroup rows.
 * createResultModel shows those rows in a three-column table sorted by distance. The option fields
 * are set only inside createOptions, so createScanner depends on createOptions having run first.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.TableModel;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ui.views.dominators.NodeRenderer;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class DeepestObjectsInspection extends BaseInspection {
  private static final String title = "Objects with biggest distance to nearest GC root";
  private static final String inspectionTitle = "Objects with biggest distance to nearest GC root inspection";

  /**
   * Both options are assigned in createOptions and stay null until then.
   */
  private NumberOption maxObjectCount;
  private NumberOption depthLimit;

  private final class DeepestObjectsView extends ResultTreeModel {
    public DeepestObjectsView(HeapSnapshot heapSnapshot) {
      super(DeepestObjectsInspection.this.project, heapSnapshot, new ExportSection(inspectionTitle), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull TableModel<Reference> model) {
      model.addColumn(new Column<Reference>("Name", new NodeComparator(snapshot),
                                            new NodeRenderer(project.getThreadPool(), snapshot)));
      // Rows that are not both DeepestObjectGroup compare as equal, so this column reorders only
      // group rows.
      model.addSortedColumn(new Column<Reference>("Distance to GC Root", (a, b) -> {
        if (a instanceof DeepestObjectGroup && b instanceof DeepestObjectGroup)
          return MathUtils.compareValues(((DeepestObjectGroup) a).getDistance(), ((DeepestObjectGroup) b).getDistance());
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void format(@NotNull Reference item) {
          if (item instanceof DeepestObjectGroup) {
            appendValue(((DeepestObjectGroup) item).getDistance());
            appendLabel();
            // Groups cut off by the depth limit show, for example, ">= 100000", because their real
            // distance may be larger.
            if (((DeepestObjectGroup) item).atLeast)
              prepend(">= ");
          }
        }
      }, "Distance to the nearest GC root"));
      // Like the distance column, only pairs of group rows are ordered; any other pair compares as
      // equal.
      model.addColumn(new Column<Reference>("Object count", (a, b) -> {
        if (a instanceof DeepestObjectGroup && b instanceof DeepestObjectGroup)
          return MathUtils.compare(((DeepestObjectGroup) a).getObjectCount(), ((DeepestObjectGroup) b).getObjectCount());
        return 0;
      }, new FormattedValue<Reference>() {
        @Override
        protected void format(@NotNull Reference item) {
          if (item instanceof DeepestObjectGroup)
            appendValue(((DeepestObjectGroup) item).getObjectCount());
        }
      }, "Object count"));
    }
  }

  public DeepestObjectsInspection(@NotNull AppComponent2 project, @NotNull Database database,
                                  @NotNull HeapMarker start, @NotNull InspectionPanel2 inspectionPanel)
  {
    super(project, title, database, start, "deepest-objects", inspectionPanel);
  }

  protected ResultTreeModel createView() {
    return new DeepestObjectsView(getSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker startWith) {
    return new DistanceGroups(startWith, maxObjectCount.getValue(), depthLimit.getValue(), profile);
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find objects with longest paths to GC root.\nIntention: helps finding longest chains of objects such as linked lists, queues, trees etc.";
  }

  @Override
  protected InspectionPanel.Option[] createOptions() {
    // Default 50. Values below 1 are rejected with the returned message; null means the value is
    // accepted.
    maxObjectCount = new NumberOption("Show up to ", 50, " objects with biggest distance", "max-object-count") {
      @Override
      protected String checkValue(int value) {
        if (value < 1)
          return "The value must be 1 or bigger";
        return null;
      }
    };
    // Default 100000. It is passed to DistanceGroups as the distance at which the search stops and
    // assigns the limit to every object not yet reached.
    depthLimit = new NumberOption("Depth limit ", 100000, "", "depth-limit") {
      @Override
      protected String checkValue(int value) {
        if (value < 1)
          return "The value must be 1 or bigger";
        return null;
      }
    };

    return new Option[]{maxObjectCount, depthLimit};
  }

  @Override
  protected ResultListener createResultModel() {
    return createView();
  }

  /**
   * Result row for all objects of one class found at one distance. atLeast is true when that
   * distance is the depth limit rather than a measured value.
   */
  static final class DeepestObjectGroup extends ResultGroup {
    final boolean atLeast;

    public DeepestObjectGroup(@NotNull ClassRef classRef, int[] arroids, long distance,
                              boolean atLeast, @NotNull IconSet icons)
    {
      // The distance is passed as the third ResultGroup argument, the slot that DirectBufferGroup
      // fills with 0.
      super(buildTitle(classRef, icons), arroids, distance, classRef);
      this.atLeast = atLeast;
    }

    @Override
    protected String getCountLabel(int elementCount, int objectCount) {
      return ValueFormatter2.formatCountWithUnit(objectCount, "object");
    }
  }
}

/*
 * Plugs the non-serializable search into the inspection framework. The scanner is a
 * NonSerializableFinder that does not enter other candidate objects. Its groups show in a tree
 * with a name column and a count column, next to a serializable-paths view and an allocations
 * view. Vanilla HPROF and PHD snapshots get their own unavailable message, matching the empty
 * result the finder gives for them.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.allocation.PathFinder;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextLine;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.overview.AllocationsView;
import com.alvero.ak.overview.SerializablePathsView;
import com.alvero.ak.overview.TreeWrapperView;
import com.alvero.ak.overview.ViewProvider;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.MathUtils;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class NonSerializableInspection extends BaseInspection {
  private static final String INSPECTION_DISPLAY_NAME = "Non-serializable objects referenced from Serializable inspection";
  private static final String DISPLAY_NAME = "Non-serializable objects referenced from Serializable";

  public NonSerializableInspection(
      @NotNull AppComponent2 app,
      @NotNull Database database,
      @NotNull HeapMarker rootPanel,
      @NotNull InspectionPanel2 id) {
    super(app, DISPLAY_NAME, database, rootPanel, "serialization", id);
  }

  @Override
  @NotNull
  protected JComponent createComponent() {
    // The model is stored in resultsModel before the views that use it are built;
    // createResultModel returns another model of the same kind.
    resultsModel = createResultsNode();
    JComponent treeWrapperView =
        new TreeWrapperView(
                resultsModel,
                Arrays.asList(
                    new ViewProvider[] {
                      new SerializablePathsView(project, getSnapshot()),
                      AllocationsView.create(project, probeRegistry)
                    }),
                project.getRegistry())
            .getSplitPane();
    return treeWrapperView;
  }

  protected ResultTreeModel createResultsNode() {
    return new NonSerializableResults(getSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker rootPanel) {
    // Passing false keeps each walk from entering serializable objects that are already
    // candidates, so each such instance is examined under its own class.
    return new NonSerializableFinder(rootPanel, false, profile);
  }

  @Override
  protected InspectionPanel.Option[] createRootFilters() {
    // An empty array, so this inspection offers no root filter options.
    return new InspectionPanel.Option[0];
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find non-serializable objects accessible from serializable objects.\n"
        + "Problem: such objects cause java.io.NotSerializableException on attempt to serialize them.\n"
        + "Possible solution: make sure serializable objects do not refer to non-serializable objects,\n"
        + "or use 'transient' modifier for fields not intended for serialization.";
  }

  @Override
  protected ResultListener createResultModel() {
    return createResultsNode();
  }

  @Override
  @NotNull
  protected String getUnavailableMessage() {
    // Checked in this order, so a snapshot reporting both kinds gets the HPROF message.
    if (probeRegistry.isHprofVanilla()) {
      return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
    } else if (probeRegistry.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getUnavailableMessage();
  }

  /**
   * One result row per serializable class. It holds the non-serializable objects found inside its
   * instances, along with the class id and the filter that produced them. The size argument passed
   * up is 0.
   */
  public static final class NonSerializableGroup extends ResultGroup {
    public final int classId;
    public final PathFinder.PathFilter referenceFilter;

    public NonSerializableGroup(
        ClassRef dominator,
        int[] objectIds,
        int classId,
        @NotNull PathFinder.PathFilter referenceFilter,
        @NotNull IconSet profile) {
      super(buildDescription(dominator.getInternalName(), profile),
          objectIds,
          0L,
          dominator);
      this.classId = classId;
      this.referenceFilter = referenceFilter;
    }

    @Override
    protected String formatLabel(int i, int count) {
      // Example: a count of 3 is formatted by the shared formatter with the unit "object".
      return ValueFormatter2.formatCountWithUnit(count, "object");
    }

    private static TextLine buildDescription(String internalName, @NotNull IconSet profile) {
      TextLine d = new TextLine();
      d.withDefaultText("Non-serializable objects inside instances of");
      d.withSpacing(Dimens.SPACING_XS);
      // appendTitle adds the class name after the fixed text and spacing.
      appendTitle(d, internalName, profile);
      return d;
    }
  }

  private final class NonSerializableResults extends ResultTreeModel {
    public NonSerializableResults(@NotNull HeapSnapshot snapshot) {
      super(
          NonSerializableInspection.this.project,
          snapshot,
          new ExportSection(INSPECTION_DISPLAY_NAME),
          "Run inspection to see the results");
    }

    @Override
    protected void buildColumns(@NotNull TreeTableColumns<Reference> table) {
      // The name column renders rows with the same serializable labeler class that the paths view
      // defines.
      table.addPrimaryColumn(
          new Column<>(
              "Name",
              new NodeComparator(snapshot),
              new ReferenceRenderer(
                  NonSerializableInspection.this.profile,
                  snapshot,
                  new SerializablePathsView.SerializableLabeler())));

      table.addColumn(
          new Column<>(
              "Non-Serializable Objects",
              (a, b) ->
                  a instanceof NonSerializableGroup && b instanceof NonSerializableGroup
                      ? MathUtils.compare(((NonSerializableGroup) a).getCount(), ((NonSerializableGroup) b).getCount())
                      : 0,
              new FormattedValue() {
                @Override
                protected void visitValue(@NotNull Object value) {
                  accumulate((Reference) value);
                }

                protected void accumulate(@NotNull Reference r) {
                  // Non-group rows leave the value unset, so only group rows show a count.
                  if (r instanceof NonSerializableGroup) {
                    setValue(((NonSerializableGroup) r).getCount());
                  }
                }
              },
              "Count of non-serializable objects"));
    }
  }
}

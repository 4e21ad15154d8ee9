/*
 * Reports objects whose fields refer to the object itself. BackRefCounter scans the selected
 * roots, and the results show in a table whose primary column is the number of self references.
 * Group rows carry a stored self-reference count and an object count. Edge rows are recounted from
 * the snapshot, either through BackRefCounter.countBackRefs or by checking a single field.
 */
package com.alvero.ak.httpsession;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.reference.ClassRef;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.dominators.ReferenceRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.util2.MathUtils;

import org.jetbrains.annotations.NotNull;

public final class SelfReferencingInspection extends BaseInspection {
  private static final String INSPECTION_DISPLAY_NAME = "Self referencing objects inspection";
  private static final String DISPLAY_NAME = "Self referencing objects";

  public SelfReferencingInspection(
      @NotNull AppComponent2 app,
      @NotNull Database database,
      @NotNull HeapMarker rootPanel,
      @NotNull InspectionPanel2 id) {
    super(app, DISPLAY_NAME, database, rootPanel, "self-referencing-objects", id);
  }

  protected ResultTreeModel createResultsNode() {
    return new SelfReferenceResults(getSnapshot());
  }

  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker rootPanel) {
    return new BackRefCounter(rootPanel, profile);
  }

  @Override
  protected InspectionPanel.Option[] createRootFilters() {
    // The only root filter offered is the ignore-filtered option.
    return new InspectionPanel.Option[] {new InspectionPanel.IgnoreFilteredOption()};
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find objects with fields referencing 'this'.\n"
        + "Problem: possibly incorrect logic and/or memory waste.\n"
        + "Possible solution: remove redundant fields.";
  }

  @Override
  protected ResultListener createResultModel() {
    return createResultsNode();
  }

  /**
   * One result row per class. It stores how many self references its objects have and how many
   * objects it holds, taken from the id array length at construction.
   */
  static final class SelfReferenceGroup extends ResultGroup {
    private final int selfReferenceCount;
    private final int objectCount;

    public SelfReferenceGroup(
        ClassRef dominator, int[] objectIds, int selfReferenceCount, @NotNull IconSet profile) {
      super(
          buildTitle(dominator, profile), objectIds, 0L, dominator);
      this.selfReferenceCount = selfReferenceCount;
      this.objectCount = objectIds.length;
    }

    @Override
    protected String formatLabel(int i, int count) {
      return ValueFormatter2.formatCountWithUnit(count, "object");
    }
  }

  private final class SelfReferenceResults extends ResultTreeModel {
    public SelfReferenceResults(@NotNull HeapSnapshot snapshot) {
      super(
          SelfReferencingInspection.this.project,
          snapshot,
          new ExportSection(INSPECTION_DISPLAY_NAME),
          "Run inspection to see the results");
    }

    @Override
    protected void buildColumns(@NotNull TreeTableColumns<Reference> table) {
      table.addColumn(
          new Column<>(
              "Class",
              new NodeComparator(snapshot),
              new ReferenceRenderer(SelfReferencingInspection.this.profile, snapshot)));

      // Object counts are compared and shown only for group rows; other pairs compare equal and
      // other rows get no value.
      table.addColumn(
          new Column<>(
              "Objects",
              (a, b) ->
                  a instanceof SelfReferenceGroup && b instanceof SelfReferenceGroup
                      ? MathUtils.compare(((SelfReferenceGroup) a).objectCount, ((SelfReferenceGroup) b).objectCount)
                      : 0,
              new FormattedValue() {
                @Override
                protected void visitValue(@NotNull Object value) {
                  accumulate((Reference) value);
                }

                protected void accumulate(@NotNull Reference r) {
                  if (r instanceof SelfReferenceGroup) {
                    setValue(((SelfReferenceGroup) r).objectCount);
                  }
                }
              },
              null));

      // Primary column, added last. Group rows compare by their stored count. Edge rows compare by
      // the back-reference counts of their referrers, recomputed from the snapshot on every
      // comparison. Mixed pairs compare equal.
      table.addPrimaryColumn(
          new Column<>(
              "Self References",
              (a, b) -> {
                if (a instanceof SelfReferenceGroup && b instanceof SelfReferenceGroup) {
                  return MathUtils.compare(((SelfReferenceGroup) a).selfReferenceCount, ((SelfReferenceGroup) b).selfReferenceCount);
                } else if (a instanceof RefEdge && b instanceof RefEdge) {
                  int backRefId1 = ((RefEdge) a).getReferrerId();
                  int backRefId2 = ((RefEdge) b).getReferrerId();
                  return MathUtils.compare(
                      BackRefCounter.countBackRefs(snapshot, backRefId1),
                      BackRefCounter.countBackRefs(snapshot, backRefId2));
                }
                return 0;
              },
              new ExtraReferenceCounter(),
              "Number of extra references to 'this'"));
    }

    /**
     * Fills the Self References cell; every bar is drawn against the snapshot's object count minus
     * one.
     */
    private final class ExtraReferenceCounter extends FormattedValue {
      @Override
      protected void visitValue(@NotNull Object value) {
        accumulate((Reference) value);
      }

      protected void accumulate(@NotNull Reference r) {
        int totalObjects = snapshot.getObjectCount() - 1;
        if (r instanceof SelfReferenceGroup) {
          setValue(((SelfReferenceGroup) r).selfReferenceCount);
          setBarBase(totalObjects);
        } else if (r instanceof RefEdge) {
          RefEdge edge = (RefEdge) r;
          int id = edge.getReferrerId();
          // no field index: count all references back to the object
          if (edge.getFieldIndex() == -1) {
            setValue(BackRefCounter.countBackRefs(snapshot, id));
            setBarBase(totalObjects);
          } else if (id == snapshot.getRef(id, edge.getFieldIndex())) {
            setValue(1L);
            setBarBase(totalObjects);
          } else {
            // Any other edge reaches MathUtils.assertionFailed, as does any row that is neither a
            // group nor an edge.
            MathUtils.assertionFailed();
          }
        } else {
          MathUtils.assertionFailed();
        }
      }
    }
  }
}

/*
 * Shows a flat table with one row per age range, giving counts and sizes of garbage-collected
 * objects and of objects that still exist. The inner AgeRows model fills four maps through
 * HeapStats.fillByCategory whenever its root elements are requested, and builds the rows from the
 * union of the two count maps' keys. The panel registers suppliers for the selected row and a mark
 * action. The mark action marks objects through HeapStats.markMatching, using the same class,
 * sample and filter arguments that feed the table.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.core.HeapSample;
import com.alvero.graph.RatioMetric;
import com.alvero.alloc.AgeRange;
import com.alvero.alloc.AvgGcedSizeColumn;
import com.alvero.core.alloc.GcedObjectsColumn;
import com.alvero.core.alloc.GcedSizeColumn;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.HeapStats;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.reference.ClassRef;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MarkAction;
import com.alvero.ui.Position;
import com.alvero.ui.ValueFormat;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.overview.TableViewProvider;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import app.hash.ObjectIndexMap;
import app.hash.ObjectLongMap;

import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectAgeView extends JPanel implements TableViewProvider<AgeRange> {
  /**
   * The snapshot and the three nullable limits below are passed unchanged to both fillByCategory
   * and markMatching, so the counts in the table and the objects the mark action marks come from
   * the same selection.
   */
  @NotNull private final HeapSnapshot snapshot;
  @NotNull private final DataView<AgeRange> table;
  @Nullable private final ClassRef info;
  @Nullable private final HeapSample snapshotInfo;
  @Nullable private final PooledBitMarker filter;

  public ObjectAgeView(
          @NotNull final AppComponent2 di, @NotNull final HeapSnapshot hs, @Nullable final ClassRef objectInfo,
          @Nullable final HeapSample snapshotInfo, @Nullable PooledBitMarker markers
  ) {
    super(new GridBagLayout());
    snapshot = hs;
    info = objectInfo;
    this.snapshotInfo = snapshotInfo;
    filter = markers;

    table = new ViewBuilder<AgeRange>()
                    .model(new AgeRows())
                    .emptyText("Nothing to show")
                    .title("Allocated objects by age")
                    .rootVisible(false)
                    .stateKey(di.getRegistry(), "garbage-by-age")
                    .build();

    add(new TableScrollPane(table), new GridConstraints(0, 1, 1, 1,
                                                        1.0, 1.0,
                                                        Position.CENTER,
                                                        Fill.BOTH)
    );

    // NO_EXPAND_FOR_A_LIST is passed because the model is a flat list of age ranges with no
    // children to expand.
    FileChooserHelper.installMenu(table, MenuFactory.createSelectionMenu(di, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

    // Method references are registered rather than values, so the selection is read when the
    // property is queried, not when the panel is built.
    ComponentContextFactory.register(this, PropertyKeys.SELECTED_ROW, this::selectedObject);
    ComponentContextFactory.register(this, PropertyKeys.MARK_ACTION, this::createMarkAction);
    ComponentContextFactory.registerAction(this, new ActionInfo(ActionKind.Memory.OBJECT_AGES, "Ages: how long recorded objects existed"));

    // Column 0 is "Object Age", which compares by maxAge, so rows start with the shortest-lived
    // range.
    table.sortBy(0, SortOrder.ASC);
  }

  @Override
  @NotNull
  public JComponent getView() {
    return this;
  }

  @Override
  @NotNull
  public DataView<AgeRange> getTable() {
    return table;
  }

  /**
   * Rows are AgeRange keys, and every column reads one of the four maps by that key. The maps are
   * filled in collectObjects, so the column renderers and comparators only show what the last fill
   * produced.
   */
  private final class AgeRows extends ObservedTree<AgeRange> {
    private final ObjectLongMap<AgeRange> objectCount = new ObjectLongMap<>();
    private final ObjectLongMap<AgeRange> objectSize = new ObjectLongMap<>();
    /**
     * Unlike the other three maps, this one returns int values through get(), which is why its
     * column uses comparingInt.
     */
    private final ObjectIndexMap<AgeRange> existingCount = new ObjectIndexMap<>();
    private final ObjectLongMap<AgeRange> existingSize = new ObjectLongMap<>();

    // average size in tenths, shown with one decimal place
    private long avgSize(@NotNull final AgeRange ageClass) {
      // Multiplying the size by 10 before dividing keeps one decimal digit in a long. For example,
      // 4 objects totalling 125 bytes give 1250 / 4, which the DIVIDE_BY_10_0 format shows as
      // about 31.2. A zero count goes to safeDivide instead of a plain division.
      return RatioMetric.safeDivide(objectSize.getValue(ageClass) * 10L, objectCount.getValue(ageClass));
    }

    public AgeRows() {
      super(AgeRange.EMPTY);
      addColumn(new Column<>(
              "Object Age",
              Comparator.comparingLong(o -> o.maxAge),
              new ColumnHtmlRenderer<AgeRange>() {
                @Override
                protected final void render(@NotNull final CellState<? extends AgeRange> state) {
                  appendGap(Dimens.SMALL_GAP);
                  appendText(state.value.getLabel());
                }
              }
      ));
      // The GCed object count is the primary column, while the age column added above is the one
      // used for the initial sort.
      addPrimaryColumn(new Column<>(
              "GCed Objects",
              Comparator.comparingLong(objectCount::getValue),
              new FormattedValue<AgeRange>() {
                @Override
                protected void format(@NotNull final AgeRange value) {
                  setNumber(objectCount.getValue(value));
                }
              },
              GcedObjectsColumn.getInstance()
      ));
      addColumn(new Column<>(
              "GCed Size",
              Comparator.comparingLong(objectSize::getValue),
              new FormattedValue<AgeRange>() {
                @Override
                protected void format(@NotNull final AgeRange value) {
                  setNumber(objectSize.getValue(value));
                }
              },
              GcedSizeColumn.getInstance()
      ));
      addColumn(new Column<>(
              "Avg. GCed Size",
              Comparator.comparingLong(this::avgSize),
              new FormattedValue<AgeRange>(ValueFormat.DIVIDE_BY_10_0) {
                @Override
                protected void format(@NotNull final AgeRange value) {
                  setNumber(avgSize(value));
                }
              },
              AvgGcedSizeColumn.getInstance()
      ));
      // The two "Existing" columns pass null where the GCed columns pass a column descriptor
      // instance.
      addColumn(new Column<>(
              "Existing Objects",
              Comparator.comparingInt(existingCount::get),
              new FormattedValue<AgeRange>() {
                @Override
                protected void format(@NotNull final AgeRange value) {
                  setNumber(existingCount.get(value));
                }
              },
              null
      ));
      addColumn(new Column<>(
              "Existing Size",
              Comparator.comparingLong(existingSize::getValue),
              new FormattedValue<AgeRange>() {
                @Override
                protected void format(@NotNull final AgeRange value) {
                  setNumber(existingSize.getValue(value));
                }
              },
              null
      ));
    }

    @NotNull
    protected AgeRange[] collectObjects() {
      // fillByCategory receives all four maps as output arguments, and the rows below are derived
      // from what it leaves in them.
      HeapStats.fillByCategory(snapshot, ObjectAgeView.this.info, snapshotInfo, filter, objectCount, objectSize, existingCount,
                               existingSize
      );

      // Taking the union of both count maps gives a row to a range that has only garbage-collected
      // objects and to one that has only existing objects. A range present in both maps collapses
      // to one row in the set. The keys come back as Object and are cast back to AgeRange.
      final HashSet<AgeRange> cc = new HashSet<>();
      for (final Object it : objectCount.keys()) {
        cc.add((AgeRange) it);
      }
      for (final Object it : existingCount.keys()) {
        cc.add((AgeRange) it);
      }
      // HashSet gives no order, so row order depends on the table sort set in the constructor.
      return cc.toArray(AgeRange.EMPTY);
    }

    @NotNull
    @Override
    protected AgeRange[] getRootElements() {
      // Each request for root elements refills the maps through collectObjects.
      return collectObjects();
    }
  }

  @Nullable
  private AgeRange selectedObject() {
    return table.getSelectedValue();
  }

  @Nullable
  private MarkAction createMarkAction() {
    // Returns null when no row is selected, so no mark action is offered. The selected range is
    // captured in a final local, so a later change of selection does not change what an already
    // created action marks.
    final AgeRange selected = selectedObject();
    if (selected == null)
      return null;
    return new MarkAction() {
      @Override
      public String getTitle() {
        return "Existing objects";
      }

      @Override
      public String getDescription() {
        return "Existing objects";
      }

      @Override
      public void markObjects(@NotNull final HeapMarker m) {
        // Marks objects of the selected age range only, under the sample and filter given to this
        // view. The class argument is passed as well, so the class limit that the table uses is
        // applied here too.
        HeapStats.markMatching(snapshot, ObjectAgeView.this.info, snapshotInfo, filter, selected, m);
      }
    };
  }
}

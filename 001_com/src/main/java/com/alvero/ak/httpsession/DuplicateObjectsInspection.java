/*
 * Sets up the duplicate objects inspection: its user options, the scanner built from them, the
 * result table and the row type for each found group. createScanner passes the option values to a
 * DuplicateFinder, whose DuplicateGroups become the results. Each group shows its first object, a
 * Duplicates count and an estimated Waste, plus a link row that opens every object of the group.
 * Portable Heap Dumps get their own unavailable message, which matches the scanner's empty result
 * for them.
 */
package com.alvero.ak.httpsession;

import com.alvero.actions.SelectedObjectsAction;
import com.alvero.graph.Database;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ObjectKind;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.alloc.ValueDecoder;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.Row;
import com.alvero.ui.TabbedWindow;
import com.alvero.ui.TextLine;
import com.alvero.ui.WindowProvider;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.arrayview.ArrayDescriptions;
import com.alvero.ak.arrayview.TitledSource;
import com.alvero.ak.dominators.NodeComparator;
import com.alvero.ak.render.ObjectRenderer;
import com.alvero.export.ExportSection;
import com.alvero.ak.inspections.InspectionPanel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.table.Column;
import com.alvero.ui.ColumnModel;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.ThreadChecker;

import org.jetbrains.annotations.NotNull;

public final class DuplicateObjectsInspection extends BaseInspection {
  private static final String DUPLICATES_TITLE = "Duplicate objects";
  private static final String DUPLICATES_INSPECTION_NAME = "Duplicate objects inspection";
  /**
   * createOptions fills these fields and createScanner reads them, so createOptions must have run
   * before a scan or the fields are null.
   */
  private InspectionPanel.NumberOption minDuplicates;
  private InspectionPanel.MinWasteOption minWaste;
  private InspectionPanel.NumberOption maxPasses;
  private InspectionPanel.BooleanOption reserved;
  private InspectionPanel.BooleanOption ignoreOuterClass;

  public DuplicateObjectsInspection(
      @NotNull AppComponent2 project,
      @NotNull Database db,
      @NotNull HeapMarker mem,
      @NotNull InspectionPanel2 buttonPanel) {
    super(project, "Duplicate objects", db, mem, "duplicate-objects", buttonPanel);
  }


  protected BaseInspection.ResultTreeModel createResultsView() {
    return new DuplicateResultModel(getHeap());
  }

  @NotNull @Override
  protected String getUnavailableMessage() {
    if (context.isPhd()) {
      return
          "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    String result = super.getUnavailableMessage();
    return result;
  }


  @Override
  protected ResultProvider createScanner(@NotNull HeapMarker mem) {
    // ignoreOuterClass turns on the scanner's outer-reference masking; the last argument is always
    // false.
    return new DuplicateFinder(project, mem
        , minDuplicates.getValue(),
                               minWaste.getValue(),
                               maxPasses.getValue(),
                               ignoreOuterClass.isChecked(), false
    );
  }

  @NotNull @Override
  protected String getDescription() {
    return
        "Find objects of the same class with the same value. With a single pass the inspection finds objects equal field by field, and arrays equal element by element. With multiple passes (default) duplicates of a higher order can be found: objects (e.g. lists or maps) are considered same if they refer objects with the same value, as detected on previous passes.\n"

            + "\n"
            + "Problem: duplicate instances waste memory.\n"
            + "Possible solution: reduce the number of instances by sharing them, lazily creating them, not storing them permanently.";
  }


  @Override
  protected InspectionPanel.Option[] createOptions() {
    // Defaults to 2, and values below 2 are rejected, since a group needs two objects to contain a
    // duplicate.
    minDuplicates = new InspectionPanel.NumberOption("Minimum number of duplicates:"
        , 2, null, "min-duplicates") {

      @Override
      protected String checkValue(int value) {
        return (value < 2) ? "The value must be 2 or bigger" : null;
      }
    };

    minWaste = new InspectionPanel.MinWasteOption();
    // Defaults to 10; at least one pass is required, as the scanner's pass loop starts at 1.
    maxPasses = new InspectionPanel.NumberOption("Max. number of passes:", 10, null,
                                                 "pass-count") {

      @Override
      protected String checkValue(int value) {
        return (value < 1) ? "The value must be 1 or bigger" : null;
      }
    };
    // Left null; removeNulls drops it, so four options are returned.
    reserved = null;

    // Checked by default, so this$ fields are ignored in comparisons unless the user turns the
    // option off.
    ignoreOuterClass = new InspectionPanel.BooleanOption(
        "java-duplicates-ignore-outer-class"
        , "Ignore references to outer class (\"this$*\" fields){e}", true
    );

    return
        ArrayUtils.removeNulls(new InspectionPanel.Option[] {
            minDuplicates, minWaste, maxPasses, ignoreOuterClass, reserved
        });
  }


  @Override
  protected BaseInspection.ResultListener createResultModel() {
    return createResultsView();
  }

  private final class DuplicateResultModel extends BaseInspection.ResultTreeModel {
    public DuplicateResultModel(@NotNull HeapSnapshot memView) {
      super(DuplicateObjectsInspection.this.project, memView, new ExportSection("Duplicate objects inspection"), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ColumnModel<Reference> table) {
      table
          .addColumn(
              new Column<>("Object", new NodeComparator(heap),
                                                    new ObjectRenderer(DuplicateObjectsInspection.this.project.getThreadPool(), heap))
          );


      table.addColumn(
          new Column<>("Duplicates", (r, r2) -> (r instanceof DuplicateObjectsInspection.DuplicateGroup) && (r2 instanceof DuplicateObjectsInspection.DuplicateGroup) ? MathUtils
              .compare(
                       ((DuplicateObjectsInspection.DuplicateGroup) r)
                                                       .duplicateCount,
                       ((DuplicateObjectsInspection.DuplicateGroup) r2)
                                                           .duplicateCount) : 0, new FormattedValue() {
            protected void render(@NotNull Reference r) {
              if (r instanceof DuplicateObjectsInspection.DuplicateGroup) {
                long val = ((DuplicateObjectsInspection.DuplicateGroup) r)
                    .duplicateCount;
                // Zero or negative counts leave the cell blank.
                if (val > 0L) showNumber(val);
              }
            }


            @Override
            protected void setValue(@NotNull Object value) {
              render((Reference) value);
            }
          }, "Duplicate array count")
      );


      // Added through addSortedColumn; its comparator, like the Duplicates one, returns 0 for rows
      // that are not groups.
      table.addSortedColumn(
          new Column<>("Waste", (r, r2) -> (r instanceof DuplicateObjectsInspection.DuplicateGroup) && (r2 instanceof DuplicateObjectsInspection.DuplicateGroup) ? MathUtils.compareLong(
              ((DuplicateObjectsInspection.DuplicateGroup) r).waste,
              ((DuplicateObjectsInspection.DuplicateGroup) r2)
                                                     .waste) : 0, new FormattedValue() {
            protected void render(@NotNull Reference r) {
              if (r instanceof DuplicateObjectsInspection.DuplicateGroup) {
                long val = ((DuplicateObjectsInspection.DuplicateGroup) r)
                    .waste;
                if (val > 0L) showNumber(val);
              }
            }


            @Override
            protected void setValue(@NotNull Object value) {
              render((Reference) value);
            }
          }, "Estimated memory waste (retained size, in bytes)")
      );


    }
  }


  /**
   * Shows a group as two rows, the first object and a link that opens all duplicates. objects must
   * be non-empty, since the title and class name come from objects[0].
   */
  public static final class DuplicateGroup extends ResultGroup {
    private final long waste;
    private final int duplicateCount;
    private final Reference[] rows;

    public DuplicateGroup(
        @NotNull HeapSnapshot mem,
        int[] objects,
        long waste,
        @NotNull IconSet iconSet,
        @NotNull WindowProvider opener) {
      super(DuplicateObjectsInspection.DuplicateGroup.describeHead(mem,
                                                                   objects, iconSet),
            objects, 0L, mem.getClassInfoOf(objects[0]).getClassRef().getName());

      this.waste = waste;
      // The count includes every object of the group, the first one too, matching the number the
      // link text reports.
      duplicateCount = objects.length;
      TitledSource opener2 = new TitledSource(
          "Only one of the duplicate objects is shown. Open all "
              + ValueFormatter2.formatCount(duplicateCount) + " duplicates.");

      // Runs when the link is used and opens all of the group's object ids in the frame's tabbed
      // window.
      opener2.callback = () -> {
        TabbedWindow win = opener.getFrame().getTabbedWindow();
        if (win == null) ThreadChecker.fail();
        SelectedObjectsAction.open(getObjectIds(), win, mem);
      };


      this.rows = (new Reference[] {
          new RefEdge(objects[0], -1), opener2
      });
    }


    @Override
    protected String describeItem(int i, int count) {
      return ValueFormatter2.formatCountWithUnit(count, "duplicate object");
    }

    @Override
    public int getCount() {
      return duplicateCount;
    }


    @Override
    public int getRowCount() {
      return rows.length;
    }


    @Override
    @NotNull
    public Reference getRow(int i) {
      Reference result = rows[i];
      return result;
    }

    /**
     * Builds the group's title from its first object alone, since all members compare equal.
     */
    private static TextLine describeHead(HeapSnapshot heap, int[] objects, @NotNull IconSet iconSet) {
      int rootObj = objects[0];

      TextLine desc = new TextLine();

      if (heap.isArray(rootObj)) {
        ObjectKind.ARRAY.applyIcon(desc, iconSet, false);


        desc.addGap(Dimens.GAP);
        desc.append(ArrayDescriptions.describeDimensions(heap, rootObj));


        // When readString yields no text, describeContents summarizes the elements instead.
        String contents = heap.readString(rootObj, false);
        if (contents != null) {
          // A truncated text at least MIN_SAME_ELEMENTS long that starts with a control character
          // is shown only by that first character, in an all-chars note, rather than quoted in
          // full.
          if (contents.length() >= ArrayDescriptions.MIN_SAME_ELEMENTS
              && contents.charAt(0) < ' ' &&
              heap.isTruncated(rootObj)) {
            desc.append(" {all chars = ").append(contents.substring(0, 1)).append("}");
          } else {
            desc.append(" \"").append(contents).append("\"");
          }
        } else {

          String item = ArrayDescriptions.describeContents(heap, rootObj);
          if (item != null) {
            desc.append(item);
          }
        }
      } else {
        ClassInfo classInfo = heap.getClassInfoOf(rootObj);


        classInfo.getKind().applyIcon(desc, iconSet, false);


        desc.addGap(Dimens.GAP);
        ValueDecoder vd = classInfo.getExtraInfo();
        desc.append(classInfo.getClassName());


        // A text value is preferred; failing that, the class's value decoder, if any, writes into
        // a Row whose text is appended.
        String contents = heap.readString(rootObj, false);
        if (contents != null) {
          desc.append(" \"").append(contents).append("\"");
        } else if (vd != null) {
          Row extraInfo = new Row();
          vd.decode(extraInfo, heap, rootObj);

          desc.addGap(Dimens.GAP);
          desc.append(extraInfo.getText());
        }
      }


      return desc;
    }
  }
}

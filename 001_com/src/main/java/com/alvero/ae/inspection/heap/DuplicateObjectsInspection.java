/*
 * Sets up the duplicate objects inspection: its options, its description and status text, and how
 * its findings are shown. findDuplicates hands the current option values to DuplicateFinder, which
 * yields DuplicateGroup results. DuplicateResultsTable lists those results with an object column,
 * a copy count column and an estimated waste column. Each DuplicateGroup shows one representative
 * object plus a node that opens all of its copies.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.actions.SelectedObjectsAction;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.ObjectKind;
import com.alvero.allocation.ValueFormatter;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.RichText;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.ValueBar;
import com.alvero.ae.inspect.ObjectNames;
import com.alvero.ae.inspect.TaskHolder;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.inspection.InspectionPanel;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.welcome.SessionPanel;

public final class DuplicateObjectsInspection extends Inspection {
  private static final String TITLE = "Duplicate objects inspection";
  private static final String NAME = "Duplicate objects";
  /**
   * These option fields are filled by createOptions and read by findDuplicates, so createOptions
   * has to run first or findDuplicates dereferences null.
   */
  private InspectionPanel.NumericOption minDuplicates;
  private InspectionPanel.NumericOption minWaste;
  private InspectionPanel.NumericOption maxPasses;
  /**
   * Always null after createOptions and dropped from the option list; findDuplicates passes false
   * in its place.
   */
  private InspectionPanel.BooleanOption reserved;
  private InspectionPanel.BooleanOption ignoreOuter;

  public DuplicateObjectsInspection(@NotNull ServiceComponent project,
                                    @NotNull Database database, @NotNull MemPartMarker serviceMarker,
                                    @NotNull InspectionPanel2 container)
  {
    super(project, NAME, database, serviceMarker, "duplicate-objects", container);
  }

  protected InspectionResultView createResults() {
    return new DuplicateResultsTable(snapshot());
  }

  @Override
  @NotNull
  protected String getStatusText() {
    // Mirrors DuplicateFinder, which returns no groups for a Portable Heap Dump, so the status
    // explains the empty result.
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getStatusText();
  }

  @Override
  protected FindingsProvider findDuplicates(@NotNull MemPartMarker objects) {
    // The option values map in order to minDuplicates, minTotalWastedBytes, maxPasses and
    // ignoreOuterRef.
    return new DuplicateFinder(project, objects, minDuplicates.getIntValue(),
            minWaste.getIntValue(), maxPasses.getIntValue(), ignoreOuter.isChecked(), false);
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "Find objects of the same class with the same value."
            + " With a single pass the inspection finds objects equal field by field, and arrays equal element by element."
            + " With multiple passes (default) duplicates of a higher order can be found:"
            + " objects (e.g. lists or maps) are considered same if they refer objects with the same value, as detected on previous passes."
            + "\n\nProblem: duplicate instances waste memory."
            + "\nPossible solution: reduce the number of instances by sharing them, lazily creating them, not storing them permanently.";
  }

  @Override
  protected InspectionPanel.Option[] createOptions() {
    minDuplicates = new InspectionPanel.NumericOption("Minimum number of duplicates:", 2, null,
            "min-duplicates") {
      @Override
      protected String validateValue(int value) {
        // A duplicate needs at least two objects, so smaller minimums are rejected with this
        // message.
        return value < 2 ? "The value must be 2 or bigger" : null;
      }
    };
    minWaste = new InspectionPanel.MinWasteOption();
    maxPasses = new InspectionPanel.NumericOption("Max. number of passes:", 10, null,
            "pass-count") {
      @Override
      protected String validateValue(int value) {
        // At least one pass is required; with a single pass, referenced objects not numbered by
        // the first scan are compared by identity rather than by value.
        return value < 1 ? "The value must be 1 or bigger" : null;
      }
    };
    reserved = null;
    // Checked by default; its state becomes the finder's ignoreOuterRef flag.
    ignoreOuter = new InspectionPanel.BooleanOption("java-duplicates-ignore-outer-class",
            "Ignore references to outer class (\"this$*\" fields){e}", true);

    // removeNulls drops the null reserved entry, leaving the four real options in this order.
    return ArrayUtil.removeNulls(new InspectionPanel.Option[]{minDuplicates, minWaste, maxPasses, ignoreOuter, reserved});
  }

  @Override
  protected ResultConsumer createResultsFactory() {
    return createResults();
  }

  private final class DuplicateResultsTable extends InspectionResultView {
    final DuplicateObjectsInspection owner;

    public DuplicateResultsTable(@NotNull Heap heap) {
      // owner gives the column renderers access to the inspection's project and icon set.
      owner = DuplicateObjectsInspection.this;
      super(DuplicateObjectsInspection.this.project, heap, new Palette(TITLE), "Run inspection to see the results");
    }

    @Override
    protected void addColumns(@NotNull ColumnSet<HeapItem> set) {
      set.add(new TreeColumn<>("Object", new NodeComparator(heap), new ValueTextRenderer(owner.project.getIconSet(), heap)));
      // Rows that are not both DuplicateGroups compare as equal; groups are ordered by how many
      // copies they hold.
      set.add(new TreeColumn<>("Duplicates", (o1, o2) -> o1 instanceof DuplicateGroup && o2 instanceof DuplicateGroup
              ? Utils.compare(((DuplicateGroup) o1).copyCount, ((DuplicateGroup) o2).copyCount)
              : 0,
              new ValueBar() {
                protected void setItemValue(@NotNull HeapItem item) {
                  if (item instanceof DuplicateGroup) {
                    long value = ((DuplicateGroup) item).copyCount;
                    // A zero count leaves the bar without a value instead of drawing an empty one.
                    if (value > 0) {
                      setValue(value);
                    }
                  }
                }

                @Override
                protected void setObjectValue(@NotNull Object value) {
                  setItemValue((HeapItem) value);
                }
              }, "Duplicate array count"));
      // Waste is added as the selected column and orders groups by their wasted byte estimate.
      set.addAndSelect(new TreeColumn<>("Waste", (o1, o2) -> o1 instanceof DuplicateGroup && o2 instanceof DuplicateGroup
              ? Utils.compareLong(((DuplicateGroup) o1).wastedBytes, ((DuplicateGroup) o2).wastedBytes)
              : 0,
              new ValueBar() {
                protected void setItemValue(@NotNull HeapItem item) {
                  if (item instanceof DuplicateGroup) {
                    long value = ((DuplicateGroup) item).wastedBytes;
                    if (value > 0) {
                      setValue(value);
                    }
                  }
                }

                @Override
                protected void setObjectValue(@NotNull Object value) {
                  setItemValue((HeapItem) value);
                }
              }, "Estimated memory waste (retained size, in bytes)"));
    }
  }

  public static final class DuplicateGroup extends InspectionResult {
    private final long wastedBytes;
    private final int copyCount;
    private final HeapItem[] members;

    public DuplicateGroup(@NotNull Heap h, int[] objectIndices, long wasteBytes,
                          @NotNull IconSet iconSet, @NotNull ProfileModelPanel controller)
    {
      // The label and class name come from the first object, so objectIndices must not be empty;
      // the owner of the first object's class supplies the class name.
      super(describeObject(h, objectIndices, iconSet), objectIndices, 0, h.classOf(objectIndices[0]).getOwner().getClassName());
      this.wastedBytes = wasteBytes;
      this.copyCount = objectIndices.length;
      // The expander stands in for the hidden copies; its callback needs an open session panel and
      // opens the selected objects there.
      final TaskHolder expander = new TaskHolder("Only one of the duplicate objects is shown. Open all " + TimeLabels.formatCount(copyCount) + " duplicates.");
      expander.callback = () -> {
        SessionPanel session = Checks.requireNonNull(controller.getModel().getSessionPanel());
        SelectedObjectsAction.openSelected(getProject(), session, h);
      };

      // Children are always exactly the first object and the expander, so getChildCount returns 2.
      this.members = new HeapItem[] { new FieldRef(objectIndices[0], -1), expander };
    }

    @Override
    protected String describeCount(int pos, int count) {
      // The count is labelled with the plural of "duplicate object"; the position argument plays
      // no part.
      return TimeLabels.formatPlural(count, "duplicate object");
    }

    @Override
    public int getCopyCount() {
      return copyCount;
    }

    @Override
    public int getChildCount() {
      return members.length;
    }

    @Override
    @NotNull
    public HeapItem getChild(int i) {
      return members[i];
    }

    /**
     * Builds a one-line label from the first object alone, on the basis that every member of a
     * group has equal content.
     */
    private static RichText describeObject(@NotNull Heap h, int[] objectIndices, @NotNull IconSet iconSet) {
      int obj = objectIndices[0];
      RichText sb = new RichText();
      if (h.isArray(obj)) {
        ObjectKind.ARRAY.applyIcon(sb, iconSet, false);
        sb.addSpacer(DpiScale.SMALL);
        String typeName = ObjectNames.formatArrayType(h, obj);
        sb.withText(typeName);
        String string = h.stringOf(obj, false);
        if (string != null) {
          // A string of at least MIN_SAME_ELEMENTS characters made of one repeated control
          // character is shown as that single character rather than printed in full.
          if (string.length() >= ObjectNames.MIN_SAME_ELEMENTS && string.charAt(0) < ' ' && h.allSameChars(obj)) {
            sb.withText(" {all chars = ").withText(string.substring(0, 1)).withText("}");
          } else {
            sb.withText(" \"").withText(string).withText("\"");
          }
        } else {
          // Arrays without a string value fall back to an element summary, which is shown only
          // when one can be produced.
          String arraySummary = ObjectNames.formatElementSummary(h, obj);
          if (arraySummary != null) {
            sb.withText(arraySummary);
          }
        }
      } else {
        ClassMetadata c = h.classOf(obj);
        c.getKind().applyIcon(sb, iconSet, false);
        sb.addSpacer(DpiScale.SMALL);

        ValueFormatter layout = c.getArrayLayout();
        sb.withText(c.getDescriptor());
        String value = h.stringOf(obj, false);
        // A string value is quoted; otherwise a class with a value layout shows its formatted
        // value, and any other object shows only its descriptor.
        if (value != null) {
          sb.withText(" \"").withText(value).withText("\"");
        } else if (layout != null) {
          StyledTextBuilder out = new StyledTextBuilder();
          layout.writeValue(out, h, obj);
          sb.addSpacer(DpiScale.SMALL);
          sb.withText(out.getPlainText());
        }
      }
      return sb;
    }
  }
}

/*
 * Defines the duplicate-objects inspection. It creates the user options, passes them to
 * DuplicateObjectFinder to compute groups, and shows each group as a row with its duplicate count
 * and estimated waste. DuplicateGroup labels a row from its first duplicate and lists that object
 * together with a link that opens all duplicates. DuplicateResults declares the table columns,
 * with waste as the primary one. Portable heap dumps get an explanatory status message instead of
 * results.
 */
package com.alvero.ae.v.inspections;

import com.alvero.actions.SelectedObjectsAction;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.heap.ClassAttributes;
import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.HeapNode;
import com.alvero.snapshot.heap.ObjectKind;
import com.alvero.snapshot.heap.ObjectNode;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.AttrNodeFormatter;
import com.alvero.ui.DbSettingsPanel;
import com.alvero.ui.NumberRenderer;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Scale;
import com.alvero.ui.StyledText;
import com.alvero.ui.heapviews.LinkNode;
import com.alvero.ui.heapviews.ValueFormatter;
import com.alvero.ui.heapviews.columns.ObjectComparator;
import com.alvero.ui.heapviews.columns.ObjectRenderer;
import com.alvero.inspection.ui.InspectionOptions;
import com.alvero.inspection.ui.InspectionPanel;
import com.alvero.ui.labels.Title;
import com.alvero.ui.context.Domain;
import com.alvero.ui.tableheader.ColumnList;
import com.alvero.ui.tableheader.TableColumn2;
import com.alvero.ui.text.TextFormat;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.Beeper;

public final class DuplicateObjectsInspection extends ObjectInspection {
  private static final String TITLE = "Duplicate objects inspection";
  private static final String NAME = "Duplicate objects";

  private InspectionOptions.IntegerOption minDuplicatesOption;
  private InspectionOptions.MinWasteOption ignoreOption;
  private InspectionOptions.IntegerOption maxPassesOption;
  private InspectionOptions.BooleanOption unusedOption;
  private InspectionOptions.BooleanOption ignoreUnboxedOption;

  public DuplicateObjectsInspection(@NotNull Session profiler, @NotNull DatabaseTable db, @NotNull IdSet objects, @NotNull InspectionPanel panel) {
    super(profiler, NAME, db, objects, "duplicate-objects", panel);
  }

  protected ObjectDetailView createResultsNode() {
    return new DuplicateResults(getHeap());
  }

  @Override
  @NotNull
  protected String getStatusMessage() {
    // The finder returns no groups for portable dumps, so this message accounts for the empty
    // result.
    if (dumpInfo.isPortable()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }
    return super.getStatusMessage();
  }

  @Override
  protected GroupSource createGroupFinder(@NotNull IdSet objects) {
    // Passing false for outerThisWaste leaves outer-this fields unmasked, so objects referencing
    // different outer instances get different reference ids and do not match. The minimum total
    // waste comes from ignoreOption.
    return new DuplicateObjectFinder(
        session,
        objects,
        minDuplicatesOption.getValue(),
        ignoreOption.getValue(),
        maxPassesOption.getValue(),
        false,
        ignoreUnboxedOption.isSelected()
    );
  }

  @Override
  @NotNull
  protected String getDescription() {
    return "" +
        "Find objects of the same class with the same value." +
        " With a single pass the inspection finds objects equal field by field, and arrays equal element by element." +
        " With multiple passes (default) duplicates of a higher order can be found: objects (e.g. lists or maps)" +
        " are considered same if they refer objects with the same value, as detected on previous passes."
        + "\n\nProblem: duplicate instances waste memory." +
        "\nPossible solution: reduce the number of instances by sharing them, lazily creating them, not storing them permanently.";
  }

  @Override
  protected InspectionOptions.OptionItem[] createOptions() {
    // Defaults to 2, and validate rejects smaller values because a group needs at least two
    // members; validate returns error text, or null when the value is accepted.
    minDuplicatesOption = new InspectionOptions.IntegerOption("Minimum number of duplicates:", 2, null, "min-duplicates") {
      @Override
      protected String validate(int val) {
        return val < 2 ? "The value must be 2 or bigger" : null;
      }
    };
    ignoreOption = new InspectionOptions.MinWasteOption();
    // Defaults to 10 passes; with 1, the single pass is both first and last, so references to
    // objects not yet grouped fall back to raw object indices.
    maxPassesOption = new InspectionOptions.IntegerOption("Max. number of passes:", 10, null, "pass-count") {
      @Override
      protected String validate(int val) {
        return val < 1 ? "The value must be 1 or bigger" : null;
      }
    };
    // Selected by default, so value-type instances that valueTypeRefs counts are dropped from the
    // groups.
    ignoreUnboxedOption = new InspectionOptions.BooleanOption("clr-duplicates-ignore-unboxed", "Ignore unboxed value type objects{e}", true);
    unusedOption = null;
    return ArrayUtils.compact(new InspectionOptions.OptionItem[]{
        minDuplicatesOption,
        ignoreOption,
        maxPassesOption,
        unusedOption,
        ignoreUnboxedOption
    });
  }

  @Override
  protected ObjectView createResults() {
    return createResultsNode();
  }

  public static final class DuplicateGroup extends ObjectGroup {
    private final long wastedBytes;
    private final int duplicateCount;
    private final HeapNode[] children;

    public DuplicateGroup(@NotNull HeapMemory heap, int[] array, long wastedBytes, @NotNull ProfilingSettings profilingSettings, @NotNull DbSettingsPanel dbSettingsPanel) {
      // The label and category come from array[0], so array must not be empty.
      super(buildLabel(heap, array, profilingSettings), array, 0L, heap.getObjectClass(array[0]).getType().getCategory());
      this.wastedBytes = wastedBytes;
      duplicateCount = array.length;
      LinkNode linkNode = new LinkNode("Only one of the duplicate objects is shown. Open all " + TextFormat.formatNumber(duplicateCount) + " duplicates.");
      // The link opens every id of the group in a retained list, within the domain of the panel's
      // current context.
      linkNode.action = () -> {
        Domain dm = Checks.notNull(dbSettingsPanel.getContext().getDomain());
        SelectedObjectsAction.openRetainedList(getIds(), dm, heap);
      };
      // Only the first duplicate is shown as a child, followed by the link node.
      children = new HeapNode[]{
          new ObjectNode(array[0], -1),
          linkNode
      };
    }

    @Override
    protected String describeCount(int cnt, int maxCnt) {
      // The text is built from maxCnt; cnt is not used.
      return TextFormat.pluralize(maxCnt, "duplicate object");
    }

    @Override
    public int getDuplicateCount() {
      return duplicateCount;
    }

    @Override
    public int getChildCount() {
      return children.length;
    }

    @Override
    @NotNull
    public HeapNode getChild(int ix) {
      return children[ix];
    }

    /**
     * Labels a group from its first object, starting with a kind marker: an array shows its size
     * and then its string value or formatted elements, while an instance shows its class name and
     * then its string value or class attributes.
     */
    private static StyledText buildLabel(HeapMemory heap, int[] array, @NotNull ProfilingSettings profilingSettings) {
      int node = array[0];
      StyledText text = new StyledText();
      if (heap.isArray(node)) {
        ObjectKind.ARRAY.render(text, profilingSettings, false);
        text.setStyle(Scale.REGULAR);
        text.append(ValueFormatter.formatArraySize(heap, node));

        String stringValue = heap.getStringValue(node, false);
        if (stringValue != null) {
          // A string at least MIN_UNIFORM_LENGTH long whose first char is below 32 and whose
          // elements are uniform is shown as its first char only, not as full quoted text.
          if (stringValue.length() >= ValueFormatter.MIN_UNIFORM_LENGTH && (stringValue.charAt(0) < 32) && heap.isUniform(node)) {
            text.append(" {all chars = ").append(stringValue.substring(0, 1)).append("}");
          } else {
            text.append(" \"").append(stringValue).append("\"");
          }
        } else {
          // For arrays that are not strings, formatted elements are appended only when the
          // formatter returns a value.
          String fld = ValueFormatter.formatElements(heap, node);
          if (fld != null) {
            text.append(fld);
          }
        }
      } else // instance
      {
        ClassModel clsinfo = heap.getObjectClass(node);
        clsinfo.getKind().render(text, profilingSettings, false);
        text.setStyle(Scale.REGULAR);
        ClassAttributes attr = clsinfo.getAttributes();
        text.append(clsinfo.getClassName());
        String stringValue = heap.getStringValue(node, false);
        // A string value is shown before class attributes; attributes are formatted only when
        // there is no string value.
        if (stringValue != null) {
          text.append(" \"").append(stringValue).append("\"");
        } else if (attr != null) {
          AttrNodeFormatter formatter = new AttrNodeFormatter();
          attr.format(formatter, heap, node);
          text.setStyle(Scale.REGULAR);
          text.append(formatter.getText());
        }
      }
      return text;
    }
  }

  private final class DuplicateResults extends ObjectDetailView {
    public DuplicateResults(@NotNull HeapMemory heap) {
      super(DuplicateObjectsInspection.this.session, heap, new Title(TITLE), "Run inspection to see the results");
    }

    @Override
    protected void fillColumns(@NotNull ColumnList<HeapNode> columns) {
      columns.add(new TableColumn2<HeapNode>(
          "Object",
          new ObjectComparator(heap),
          new ObjectRenderer(DuplicateObjectsInspection.this.session.getProfilingSettings(), heap)
      ));
      columns.add(new TableColumn2<HeapNode>(
          "Duplicates",
          (o1, o2) -> {
            if (o1 instanceof DuplicateGroup && o2 instanceof DuplicateGroup) {
              return Beeper.compare(((DuplicateGroup) o1).duplicateCount, ((DuplicateGroup) o2).duplicateCount);
            }
            return 0;
          },
          new NumberRenderer() {
            protected void renderNode(@NotNull HeapNode obj) {
              if (obj instanceof DuplicateGroup) {
                long dupCount = ((DuplicateGroup) obj).duplicateCount;
                // Numbers appear only for groups with a positive count; child rows stay blank.
                if (dupCount > 0) {
                  showNumber(dupCount);
                }
              }
            }

            @Override
            protected void render(@NotNull final Object obj) {
              renderNode((HeapNode) obj);
            }
          },
          "Duplicate array count"
      ));
      // Waste is the primary column, with the same rule as Duplicates: non-group pairs compare
      // equal.
      columns.addPrimary(new TableColumn2<HeapNode>(
          "Waste",
          (o1, o2) -> o1 instanceof DuplicateGroup && o2 instanceof DuplicateGroup
              ? Beeper.compareLong(((DuplicateGroup) o1).wastedBytes, ((DuplicateGroup) o2).wastedBytes)
              : 0,
          new NumberRenderer() {
            protected void renderNode(@NotNull HeapNode obj) {
              if (obj instanceof DuplicateGroup) {
                // This is the finder's total: retained size of the first duplicate times the count
                // minus one.
                long val = ((DuplicateGroup) obj).wastedBytes;
                if (val > 0) {
                  showNumber(val);
                }
              }
            }

            @Override
            protected void render(@NotNull final Object obj) {
              renderNode((HeapNode) obj);
            }
          },
          "Estimated memory waste (retained size, in bytes)"
      ));
    }

  }
}

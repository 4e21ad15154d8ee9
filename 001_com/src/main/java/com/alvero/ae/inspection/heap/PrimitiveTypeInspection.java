/*
 * Reports long, int and short fields and arrays whose values would fit a smaller primitive type,
 * and lays out the tree and side views that show these findings. The analysis itself is done by
 * ArrayCompressor, which is built from the three options, so createOptions must run before
 * createAnalyzer. Findings are ObjectEntry rows. An ArrayEntry holds the object ids of one
 * finding, and an ArrayGroup gathers entries under an owning field, or none, sums their waste and
 * counts, and links each entry back to itself. ResultsTab shows Field, Objects and Waste columns.
 * ObjectExplorerPanel marks the objects of the selection and uses ValueSorter, fed with the
 * enclosing group's field, to print and order field values.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntProcedure;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.GcRootPathsTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.ObjectNames;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.config.ClassName;
import com.alvero.config.FieldRef;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.MemPartMarker;
import com.alvero.roots.view.FormattedValue;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.OutgoingRefsExplorer;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.snapshot.Database;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ui.Describable;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.ui.RowListener;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;

public final class PrimitiveTypeInspection extends Inspection {
  private static final String NAME = "Inefficient primitive data type usage";
  private static final String DESCRIPTION_NAME = NAME + " inspection";

  /**
   * These option fields are assigned only in createOptions and stay null before it runs.
   */
  private InspectionPanel.NumericOption dataOption;
  private InspectionPanel.FilterOption ignorePrimitiveFields;
  private InspectionPanel.FilterOption ignoreArrayFields;

  public PrimitiveTypeInspection(@NotNull ServiceComponent services, @NotNull Database snapshot, @NotNull MemPartMarker partialMarker, @NotNull InspectionPanel2 host) {
    super(services, NAME, snapshot, partialMarker, "inefficient-data-type", host);
  }

  @Override
  protected ResultConsumer<HeapItem> createTreeModel() {
    return new ResultsTab(getHeap());
  }

  @Override
  @NotNull
  protected String getUnavailableMessage() {
    if (snapshot.isPhd()) {
      return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
    }

    return super.getUnavailableMessage();
  }

  @Override
  protected FindingsProvider createAnalyzer(@NotNull MemPartMarker base) {
    // Option values are read at the moment the analyzer is created, so a run uses the settings
    // current at that point.
    return new ArrayCompressor(project.getSettings(), base, dataOption.getIntValue(), ignorePrimitiveFields.isChecked(), ignoreArrayFields.isChecked());
  }

  @Override
  protected int runInspection(boolean unusedResults) {
    // The argument is ignored, so the class filter is never applied to the candidates here; the
    // options pass it to the analyzer for fields instead.
    return super.runInspection(false);
  }

  @Override
  @NotNull
  protected JComponent createView() {
    // The result tree is stored in resultView before the tabs are built around it as the upper
    // table.
    resultView = createTreeModel();

    ObjectExplorerPanel objectExplorer = new ObjectExplorerPanel(getHeap());
    return new AnalysisTabs(resultView, Arrays.<ViewTab>asList(
        objectExplorer,
        new GcRootPathsTab(project, getHeap()),
        AllocationCallTreeTab.create(project, snapshot)),
        project.getRegistry()).getComponent();
  }

  @Override
  @NotNull
  protected String getDescription() {
    return ("Find situations when unnecessarily large primitive data type is used to store values that might fit a smaller data type instead, e.g. when long is used instead of int or int instead of byte. " +
        "Such usage might result in memory waste.\n\n" +
        "The inspection analyzes long, int, short as well as long[], int[], short[] instance fields per class, as well as standalone long[], int[], short[] arrays.");
  }

  @Override
  protected InspectionPanel.Option[] createOptions() {
    // By default primitive fields of filtered classes are ignored, but array fields of filtered
    // classes are not.
    dataOption = new InspectionPanel.MinWasteOption();
    ignorePrimitiveFields = new InspectionPanel.FilterOption("filter-primitive-fields", "Ignore primitive fields of filtered classes", true);
    ignoreArrayFields = new InspectionPanel.FilterOption("filter-array-fields", "Ignore array fields of filtered classes", false);

    return new InspectionPanel.Option[]{dataOption, ignorePrimitiveFields, ignoreArrayFields};
  }

  // Walks up from the selected tree node to the enclosing array group, if any
  @Nullable
  private static ArrayGroup findArrayGroup(@NotNull ActionContext context) {
    if (!(context.getComponent() instanceof ActionGroup)) return null;
    ActionGroup tree = (ActionGroup) context.getComponent();

    Object selection = tree.getSelectedValue();
    // Climbs parents until an ArrayGroup or a null parent. A selected ArrayEntry reaches its group
    // in one step, and a selected group returns itself at once.
    while (!(selection instanceof ArrayGroup)) {
      if (selection == null) {
        return null;
      }
      selection = tree.getDataModel().getParent(selection);
    }
    return (ArrayGroup) selection;
  }

  /**
   * Passes an empty id array and 0 to the base result, so these rows carry no ids there. Their
   * objects are marked through markObjects instead, and wasteBytes and objectCount feed the Waste
   * and Objects columns.
   */
  static abstract class ObjectEntry extends InspectionResult {
    final static int[] EMPTY_INTS = new int[0];

    final long wasteBytes;
    final int objectCount;

    public ObjectEntry(@NotNull RichText description, long wasteBytes, int count) {
      super(description, EMPTY_INTS, 0, null);
      this.wasteBytes = wasteBytes;
      this.objectCount = count;
    }

    protected abstract void markObjects(MemPartMarker tmp);

    @Override
    protected String describeCount(int focusedCount, int total) {
      // Ignores focusedCount and pluralises only the total.
      return TimeLabels.formatPlural(total, "object");
    }

    @Override
    public Describable createSelectionAction() {
      return new Describable() {
        @Override
        public String getTitle() {
          // The title is built from objectCount, not from any ids held by the base result.
          return describeCount(0, objectCount);
        }

        @Override
        public String getDescription() {
          return getTitle();
        }

        @Override
        public void applyTo(@NotNull MemPartMarker tmpMarker) {
          // Applying the action marks exactly the objects this row stands for, through the
          // subclass's markObjects.
          markObjects(tmpMarker);
        }
      };
    }
  }

  /**
   * One finding: indices are object ids, objectCount is their number, and score becomes
   * wasteBytes. group stays null until an ArrayGroup constructor adopts the entry.
   */
  final static class ArrayEntry extends ObjectEntry {
    @NotNull
    final IntList indices;
    public ArrayGroup group;

    public ArrayEntry(@NotNull RichText description, @NotNull IntList indices, long score) {
      super(description, score, indices.size());
      this.indices = indices;
    }

    @NotNull
    public static RichText createWasteDescription(@NotNull String currentArrayType, @NotNull String proposedArrayType, @NotNull String lowestKey, @NotNull String highestKey,
                                                  @Nullable Integer arrayCount, int objectCount, boolean needsHigh) {
      RichText text = new RichText();
      if (needsHigh) {
        boolean sameArray = currentArrayType.equals(proposedArrayType);
        if (lowestKey.equals(highestKey)) {
          text.addPlainText("Field value " + highestKey + (sameArray ? " requires capacity of " : " fits "));
        } else {
          text.addPlainText("Field values in range [" + lowestKey + " ... " + highestKey + "]" + (sameArray ? " require capacity of " : " fit "));
        }
        text.addText(proposedArrayType, TextStyle.activeTab);
        if (arrayCount != null) {
          text.addText(" (" + Strings.pluralize(arrayCount, "array") + " shared between " + Strings.pluralize(objectCount, "object") + ")", TextStyle.focusedTab);
        }
      } else {
        text.addText(currentArrayType, TextStyle.activeTab);
        if (lowestKey.equals(highestKey)) {
          text.addPlainText(" value " + highestKey + " fits ");
        } else {
          text.addPlainText(" values in range [" + lowestKey + " ... " + highestKey + "] fit ");
        }
        text.addText(proposedArrayType, TextStyle.activeTab);
      }
      return text;
    }

    @Override
    public int getEntryCount() {
      // Zero children makes every entry a leaf in the tree.
      return 0;
    }

    @Override
    protected void markObjects(@NotNull MemPartMarker tmp) {
      indices.forEach((IntProcedure) value -> {
        tmp.mark(value);
        return true;
      });
    }
  }

  /**
   * A null owner marks the bucket for arrays not held by one specific instance field. Adopting an
   * entry overwrites its group link, so an entry placed in two groups points to the last one
   * built.
   */
  final static class ArrayGroup extends ObjectEntry {
    @NotNull
    final ArrayList<ArrayEntry> arrays;
    @Nullable
    final FieldColumn owner;

    public ArrayGroup(@NotNull IconSet icons, @NotNull ArrayList<ArrayEntry> arrays, @Nullable FieldColumn owner) {
      // Totals are summed from the entries. For example, entries with 2 and 3 ids and 40 and 60
      // waste bytes give a group of 5 objects and 100 bytes.
      super(buildDescription(icons, owner), sumWasteBytes(arrays), sumArrayLengths(arrays));
      this.arrays = arrays;
      this.owner = owner;

      for (ArrayEntry array : arrays) {
        array.group = this;
      }
    }

    private static RichText buildDescription(@NotNull IconSet icons, @Nullable FieldColumn field) {
      RichText text = new RichText();
      if (field == null) {
        text.addPlainText("Arrays not referenced from particular instance field, e.g. static fields, local variables, elements of collections, etc.");
        return text;
      }

      // Layout is class icon, field descriptor, " : ", the highlighted field name, then the field
      // type name.
      text.addIcon(icons.classLabel);
      text.addSpacer(DpiScale.SMALL);
      text.addPlainText(field.fieldInfo.getDescriptor());
      text.addPlainText(" : ");
      text.addText(field.fieldName, TextStyle.activeTab);
      text.addPlainText(" ");
      text.addPlainText(field.getFieldType().getName());

      return text;
    }

    private static long sumWasteBytes(ArrayList<ArrayEntry> arrays) {
      long value = 0;
      for (ArrayEntry array : arrays) {
        value += array.wasteBytes;
      }
      return value;
    }

    private static int sumArrayLengths(ArrayList<ArrayEntry> arrays) {
      int value = 0;
      for (ArrayEntry array : arrays) {
        value += array.indices.size();
      }
      return value;
    }

    @Override
    public int getEntryCount() {
      return arrays.size();
    }

    @Override
    @NotNull
    public HeapItem getEntry(int i) {
      return arrays.get(i);
    }

    @Override
    protected void markObjects(@NotNull MemPartMarker tmp) {
      // Marks every id of every member entry, the same as calling each entry's markObjects in
      // turn.
      for (ArrayEntry array : arrays) {
        array.indices.forEach((IntProcedure) value -> {
          tmp.mark(value);
          return true;
        });
      }
    }
  }

  private final class ResultsTab extends InspectionResultView {
    public ResultsTab(Heap heap) {
      super(project, heap, new Palette(DESCRIPTION_NAME), "Run inspection to see the results");

      // Menu label and info are resolved when requested, from the selected row's enclosing group's
      // owning field.
      ActionContexts.put(tree, MenuKeys.label, this::findSelectedRef);
      ActionContexts.put(tree, MenuKeys.info, this::findSelectedTypeInfo);
    }

    @Override
    protected void configureColumns(@NotNull ColumnSet<HeapItem> set) {
      TreeColumn<HeapItem> nameColumn = new TreeColumn<>("Field", new NodeComparator(heap), new ValueTextRenderer(PrimitiveTypeInspection.this.project.getSettings(), heap));
      set.add(nameColumn);

      ValueBar<HeapItem> objectsRenderer = new ValueBar<HeapItem>() {
        @Override
        protected void updateFrom(@NotNull HeapItem item) {
          if (item instanceof ObjectEntry) {
            long count = ((ObjectEntry) item).objectCount;
            // Rows with a zero count leave the bar untouched. A group clears any total so its bar
            // stands alone.
            if (count > 0) {
              setValue(count);
              if (item instanceof ArrayGroup) {
                clearTotal();
              }

              // Array rows show their share of the enclosing group's total
              ArrayGroup total = toArrayGroup(item);
              if (item instanceof ArrayEntry && total != null) {
                // For example, an entry with 2 objects in a group of 5 gets value 2 against total
                // 5. An entry without a group gets no total.
                setTotal(total.objectCount);
              }
            }
          }
        }
      };

      // Rows that are not ObjectEntry compare as equal, so sorting orders only result rows
      // relative to each other.
      TreeColumn<HeapItem> objectsColumn = new TreeColumn<>("Objects", (o1, o2) -> {
        if (o1 instanceof ObjectEntry && o2 instanceof ObjectEntry) {
          return Utils.compare(((ObjectEntry) o1).objectCount, ((ObjectEntry) o2).objectCount);
        } else {
          return 0;
        }
      }, objectsRenderer, null);
      set.add(objectsColumn);

      ValueBar<HeapItem> wastesBar = new ValueBar<HeapItem>() {
        @Override
        protected void updateFrom(@NotNull HeapItem item) {
          if (item instanceof ObjectEntry) {
            long wasteBytes = ((ObjectEntry) item).wasteBytes;
            setValue(wasteBytes);
          }
        }
      };

      TreeColumn<HeapItem> sizeColumn = new TreeColumn<>("Waste", (o1, o2) -> {
        if (o1 instanceof ObjectEntry && o2 instanceof ObjectEntry) {
          return Utils.compareLong(((ObjectEntry) o1).wasteBytes, ((ObjectEntry) o2).wasteBytes);
        } else {
          return 0;
        }
      }, wastesBar, "Memory waste (in bytes)");
      // Waste is added as the selected column, unlike Field and Objects.
      set.addAndSelect(sizeColumn);
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    ArrayGroup toArrayGroup(@NotNull HeapItem item) {
      if (item instanceof ArrayGroup) {
        return (ArrayGroup) item;
      } else if (item instanceof ArrayEntry) {
        // This can still be null for an entry that no group has adopted.
        return ((ArrayEntry) item).group;
      } else {
        return null;
      }
    }

    @Nullable
    private FieldColumn findSelectedField() {
      // Yields null both when no group encloses the selection and when the group has no owner
      // field.
      ArrayGroup array = findArrayGroup(new ActionContext(tree));
      return array != null ? array.owner : null;
    }

    @Nullable
    private ClassName findSelectedRef() {
      FieldColumn field = findSelectedField();
      // Resolves to the class that declares the field, not the field's type.
      return field == null ? null : field.fieldInfo.getOwner().toClassName();
    }

    @Nullable
    private FieldRef findSelectedTypeInfo() {
      FieldColumn field = findSelectedField();
      return field != null ? field.getFieldType() : null;
    }
  }

  private class ObjectExplorerPanel extends ViewTab {
    /**
     * Despite its name this holds the whole heap. Markers for each view are created from it.
     */
    private final Heap selectedObjects;

    public ObjectExplorerPanel(Heap heap) {
      super("Object explorer");
      setDescription("Objects selected in the upper table");
      this.selectedObjects = heap;
    }

    @Override
    @Guarded
    public boolean isApplicable(@NotNull ActionContext context) {
      // Both methods must be called on the event dispatch thread.
      Preconditions.assertOnEventThread();
      // createView requires the same filter key, so this check is its precondition.
      return context.has(MenuKeys.filter);
    }

    @Override
    @Guarded
    @NotNull
    public JComponent createView(@NotNull ActionContext context) {
      Preconditions.assertOnEventThread();
      // The filter is applied to a fresh marker, so each view marks only the selected row's
      // objects and no state is shared between views.
      Describable filter = context.require(MenuKeys.filter);
      MemPartMarker marks = selectedObjects.createMarker();
      filter.applyTo(marks);

      ArrayGroup array = findArrayGroup(context);
      FieldColumn field = array != null ? array.owner : null;
      // With no enclosing group, or an unowned group, the sorter gets a null field and adds no
      // values.
      ValueSorter sorter = new ValueSorter(field, marks);
      OutgoingRefsExplorer explorer = new OutgoingRefsExplorer(PrimitiveTypeInspection.this.project, selectedObjects, marks, sorter);
      return explorer.getComponent();
    }

    @NotNull
    @Override
    public String getEmptyMessage() {
      return "No objects are selected in the upper table";
    }
  }

  /**
   * afterRow appends the owning field's value for marked rows only. rowHeight returns the
   * compareTo result of the two rows' field keys, or 0 when there is no field, when either row is
   * unmarked, or when the keys differ in class.
   */
  private static class ValueSorter implements RowListener {
    @Nullable
    private final FieldColumn field;
    @NotNull
    private final MemPartMarker filter;

    public ValueSorter(@Nullable FieldColumn field, @NotNull MemPartMarker tmp) {
      this.field = field;
      filter = tmp;
    }

    @Override
    public void afterRow(@NotNull StyledTextBuilder sb, @NotNull Heap heap, int row) {
      if (field == null) return;
      if (!filter.isMarked(row)) return;
      field.writeValue(sb, heap, row);
    }

    @Override
    public int rowHeight(@NotNull Heap heap, int row1, int row2) {
      if (field == null) return 0;
      if (!filter.isMarked(row1) || !filter.isMarked(row2)) return 0;
      Comparable v1 = field.compareKey(heap, row1);
      Comparable v2 = field.compareKey(heap, row2);
      // Keys of different classes would fail compareTo, so such pairs are treated as equal.
      if (v1.getClass().equals(v2.getClass())) {
        return v1.compareTo(v2);
      } else {
        return 0;
      }
    }
  }

  /**
   * fieldIndex indexes the primitive fields or the instance fields of fieldInfo, depending on the
   * subclass, and must match that table.
   */
  abstract static class FieldColumn {
    final ClassMetadata fieldInfo;
    final int fieldIndex;
    final String fieldName;

    protected FieldColumn(ClassMetadata actualInfo, int i, String fieldName) {
      fieldIndex = i;
      fieldInfo = actualInfo;
      this.fieldName = fieldName;
    }

    public abstract FieldRef getFieldType();

    public abstract void writeValue(@NotNull StyledTextBuilder sb, @NotNull Heap heap, int row);

    @NotNull
    public abstract Comparable<?> compareKey(Heap heap, int row);
  }

  static class PrimitiveFieldColumn extends FieldColumn {
    protected PrimitiveFieldColumn(ClassMetadata fieldInfo, int index, String name) {
      super(fieldInfo, index, name);
    }

    @Override
    public void writeValue(@NotNull StyledTextBuilder sb, @NotNull Heap heap, int row) {
      sb.setBorder(DpiScale.SMALL);
      // Output reads as the type name, "=" and the formatted value, each preceded by a small
      // border.
      sb.setText(getFieldType().getName(), TextStyle.activeTab);

      sb.setBorder(DpiScale.SMALL);
      sb.appendPlain("=");

      sb.setBorder(DpiScale.SMALL);
      createValueHolder(heap, row).writeTo(sb);
    }

    @NotNull
    FormattedValue createValueHolder(Heap heap, int row) {
      // The raw value comes from heap.getFieldValue at fieldIndex, and the field's primitive type
      // and signatures decide how it is formatted.
      return new FormattedValue(row, 0, fieldInfo.getPrimitiveField(fieldIndex), heap.getTypeSignatures(), fieldInfo.getPrimitiveFieldType(fieldIndex), heap.getFieldValue(row, fieldIndex));
    }

    @NotNull
    @Override
    public Comparable<?> compareKey(Heap heap, int row) {
      // Boxing the value lets rows of the same field compare by number rather than by text.
      return createValueHolder(heap, row).getBoxedValue();
    }

    @NotNull
    @Override
    public FieldRef getFieldType() {
      return fieldInfo.getPrimitiveField(fieldIndex);
    }
  }

  static class ArrayFieldColumn extends FieldColumn {
    @NotNull
    private final IconSet arrayInfo;

    protected ArrayFieldColumn(ClassMetadata actualInfo, int index, String fieldName, @NotNull IconSet arrayInfo) {
      super(actualInfo, index, fieldName);
      this.arrayInfo = arrayInfo;
    }

    @Override
    public void writeValue(@NotNull StyledTextBuilder sb, @NotNull Heap heap, int row) {
      // Field slots are offset by one in the reference table
      int refId = heap.getReferencedId(row, 1 + fieldIndex);

      sb.setBorder(DpiScale.SMALL);
      sb.setText(fieldInfo.getInstanceFieldName(fieldIndex), TextStyle.activeTab);

      sb.setBorder(DpiScale.SMALL);
      sb.setIcon(arrayInfo.directRefLabel);

      sb.setBorder(DpiScale.SMALL);
      sb.setIcon(arrayInfo.arrayLabel);

      sb.setBorder(DpiScale.SMALL);
      sb.appendPlain(ObjectNames.formatArrayType(heap, refId));

      String sum = ObjectNames.formatElementSummary(heap, refId);
      if (sum != null) {
        sb.appendPlain(sum);
      }
    }

    @NotNull
    @Override
    public Comparable<?> compareKey(Heap heap, int row) {
      // Reads the same offset slot as writeValue, so display and ordering refer to the same array.
      // Arrays order by their formatted type text, not by their contents.
      int refId = heap.getReferencedId(row, 1 + fieldIndex);
      return ObjectNames.formatArrayType(heap, refId);
    }

    @Override
    public FieldRef getFieldType() {
      // Uses the instance-field table, while the primitive column uses the primitive-field table.
      return fieldInfo.getInstanceField(fieldIndex);
    }
  }
}

/*
 * Shows a heap snapshot as a tree table of objects and what they reference. Root rows come either
 * from a set of marked objects, narrowed by an optional regex filter and capped at
 * MAX_OBJECTS_TO_SHOW by size, or from a fixed array of nodes passed in by the caller.
 * RefsTreeModel builds each node's children lazily from the Heap: outgoing references, constant
 * and primitive field values, primitive array elements, descriptors and action rows. The two
 * comparator classes supply the size columns. RefsTree re-runs the root selection when the list
 * was cut and the user sorts by another column, with filtering and re-sorting done in a
 * BackgroundTask and the model refresh handed back to the Swing event thread.
 */
package com.alvero.roots.view;

import app.hash.IntObjectMap;
import com.alvero.actions.ContainedObjectsAction;
import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.LocalizedString;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Descriptor;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.IndexedDescription;
import com.alvero.allocation.ObjectId;
import com.alvero.allocation.ValueFormatter;
import com.alvero.codec.value.NamedValueReader;
import com.alvero.filter.StringMatchFilter;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.IntTopValues;
import com.alvero.support.Objects2;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.Describable;
import com.alvero.ui.ElementInfo;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RegexFilterField;
import com.alvero.ui.RowListener;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.inspect.ArrayElementLimits;
import com.alvero.ae.inspect.NamedAllocationSource;
import com.alvero.ae.inspect.TaskHolder;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.welcome.SessionPanel;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class OutgoingRefsExplorer implements TreeDataSource<HeapItem> {
  @NotNull
  public static final MessageItem TITLE = new MessageItem(ActionResources.objExplorer, "Object explorer: outgoing references");

  /**
   * Read once when the class loads. When true, a reference held in slot 0 is listed even if its
   * target has class loader index 0; both isHidden and getChildren apply this check.
   */
  private static final boolean SHOW_REFS_TO_CORE_CLASSES
      = SystemProperties.getBooleanProperty("yk.show.refs.to.core.classes", false);

  /**
   * Caps the root rows taken from the marks; 500 is the fallback passed to the property lookup.
   * The same value bounds the initial capacity of each child list.
   */
  public static final int MAX_OBJECTS_TO_SHOW
      = SystemProperties.getIntProperty("yk.max.objects.to.show", 500);

  @NotNull
  private final ServiceComponent snapshot;
  /**
   * Built after objects is filled, and before initTree, because the RefsTree constructor reads
   * this field in its super call.
   */
  @NotNull
  private final RefsTreeModel model;
  /**
   * Assigned at the end of initTree: a panel with the filter field, or the bare scroll pane.
   * setColumnSort uses a null value here to run its work on the calling thread.
   */
  @Nullable2
  private JComponent view;
  protected ActionGroup<HeapItem> tree;
  @NotNull
  protected final Heap heap;
  /**
   * Root rows. populateObjects rebuilds this list in place, and RefsTreeModel.getRootElements
   * copies it into an array on each request.
   */
  @NotNull
  protected final ArrayList<HeapItem> objects;
  /**
   * Null only in the node-array constructor; there populateObjects returns at once and the rows
   * passed in stay as given.
   */
  @Nullable2
  private final MemPartMarker marks;
  /**
   * Written by the filter field's callback and read by populateObjects; null means every marked
   * object is shown.
   */
  @Nullable2
  private Matcher filterMatcher;
  /**
   * Handed to the name column's comparator and renderer; null in both constructors that do not
   * take one.
   */
  @Nullable2
  private final RowListener resolver;
  /**
   * True only after the last populateObjects call cut the match list at MAX_OBJECTS_TO_SHOW.
   * RefsTree.setColumnSort uses it to decide whether a new sort needs a fresh selection.
   */
  private boolean truncated;

  public OutgoingRefsExplorer(@NotNull ServiceComponent snapshot, @NotNull Heap heap, @NotNull MemPartMarker marks, @Nullable2 RowListener resolver) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (marks == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.snapshot = snapshot;
    this.marks = marks;
    this.heap = heap;
    this.resolver = resolver;
    objects = new ArrayList<>();
    // Column -1 with UNSORTED takes the retained-size branch with the key left as is, so a first
    // over-limit load ranks objects by retained size without inversion.
    populateObjects(-1, SortOrder.UNSORTED);
    model = new RefsTreeModel();
    initTree(new Palette("Object explorer"), "No objects match the filter", TITLE, true);
  }

  /**
   * Same as the main constructor with no resolver; the null checks after the delegating call
   * repeat those it already made.
   */
  public OutgoingRefsExplorer(@NotNull ServiceComponent snapshot, @NotNull Heap heap, @NotNull MemPartMarker marks) {
    this(snapshot, heap, marks, null);
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (marks == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
  }

  /**
   * Shows a fixed set of nodes. Without marks there is no filter field (filterable is false) and
   * sorting never re-runs the selection.
   */
  public OutgoingRefsExplorer(@NotNull ServiceComponent snapshot,  @NotNull Heap heap,  @NotNull AbstractNode[] nodes,  @NotNull Palette palette,  @NotNull String title, MessageItem item) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (nodes == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (palette == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    this.snapshot = snapshot;
    marks = null;
    this.heap = heap;
    resolver = null;
    // Rejects null elements up front, so the model never sees a null root row.
    objects = new ArrayList<>(Arrays.asList(Preconditions2.checkNoNullElements(nodes)));
    model = new RefsTreeModel();
    initTree(palette, title, item, false);
  }

  /**
   * Creates the RefsTree, wires selection suppliers and the popup menu, and assigns view. The
   * filter field is added only when filterable is true.
   */
  private void initTree(@NotNull Palette palette, @NotNull String title, MessageItem item, boolean filterable) {
    if (palette == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    tree = new RefsTree(title, palette);
    SwingUtils2.focusFilter.register(tree, true);
    TableScrollPane scroll = new TableScrollPane(tree);
    // Each key gives context actions a supplier that reads the current selection; every supplier
    // returns null when the selected row is of another type.
    ActionContexts.put(tree, MenuKeys.label, this::getSelectedPath);
    ActionContexts.put(tree, MenuKeys.info, this::getSelectedInfo);
    ActionContexts.put(tree, MenuKeys.frameCount, this::getSelectedObjectId);
    ActionContexts.put(tree, MenuKeys.filter, this::getSelectedSource);
    ActionContexts.put(tree, MenuKeys.callNode, this::getSelectedDetails);
    ActionContexts.put(tree, MenuKeys.ticks, this::getSelectedReference);
    ActionContexts.put(tree, MenuKeys.rawValue, this::getMarks);
    ActionContexts.addItem(tree, item);
    PopupMenus.attach(tree, MenuFactory.buildMenuWithExtras(snapshot, ExpandNodeAction.ExpandMode.EXPAND_SELECTED_5_LEVELS_ONLY));
    if (filterable) {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(
          new RegexFilterField("Class name, string value, thread name or ID{n}", 
              new LocalizedString(snapshot.getRegistry(), "object-explorer.filter.patterns"), false) {
            @Override
            protected void onMatchChanged(@Nullable2 Matcher matcher) {
              // Stored before the task starts because populateObjects reads the field, not the
              // matcher argument.
              filterMatcher = matcher;
              // Re-selects with the tree's current header level and its sort order, so that an
              // over-limit cut keeps rows ranked by the column on screen. A level of -1 falls back
              // to UNSORTED.
              new BackgroundTask("Looking for Objects...", 0, indicator -> {
                int level = tree.getHeaderLevel();
                populateObjects(level, level != -1 ? tree.getSortOrder(level) : SortOrder.UNSORTED);
                // populateObjects ran on the background thread; the refresh that reads objects is
                // queued onto the event thread.
                EventQueue.invokeLater(tree::refreshModel);
              });
            }
          }, new GridConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(5, 10, 5, 0)));
      panel.add(scroll, new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
      view = panel;
    } else {
      view = scroll;
    }
  }

  /**
   * Fills objects from marks, optionally filtered, keeping at most MAX_OBJECTS_TO_SHOW rows ranked
   * by the size behind column and order. Column 2 ranks by shallow size; any other column ranks by
   * retained size, inverted only for column 1 ascending.
   */
  private void populateObjects(int column, @NotNull SortOrder order) {
    if (order == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    truncated = false;
    if (marks == null) {
      return;
    }
    // Both scratch markers are closed when the block ends, including on an exception from the heap
    // or the filter.
    try (MemPartMarker matched = heap.newMarker(); MemPartMarker rest = heap.newMarker()) {
      int markCount = marks.getCardinality();
      // progress covers two passes over the marked objects
      int progressTotal = markCount * 2;
      // Copied to a local so the whole pass uses one matcher even if the filter field replaces the
      // field's value meanwhile.
      Matcher filterMatcher = this.filterMatcher;
      if (filterMatcher != null) {
        int done = 1;
        // done is the 1-based position of the current mark. With 30000 marks the total is 60000,
        // and this pass reports 10000, 20000 and 30000, i.e. half of the bar.
        for (BitIterator it = marks.bitIterator(); it.advance(); done++) {
          if (done % 10000 == 0) {
            AnalysisProgress.current().setProgress(done, progressTotal);
          }
          int id = it.current();
          ClassMetadata meta = heap.getClassMetadata(id);
          // The class descriptor is tried first; a hit marks the object without reading its
          // values.
          if (filterMatcher.reset(meta.getDescriptor()).find()) {
            matched.mark(id);
          } else {
            ValueFormatter formatter = meta.getArrayLayout();
            // Objects whose formatter is not a NamedValueReader go to rest, the only set the
            // string pass below searches. Objects with such a formatter are decided here by
            // resolved name or thread native ID.
            if (!(formatter instanceof NamedValueReader)) {
              rest.mark(id);
            } else {
              String name = ((NamedValueReader) formatter).resolveName(heap, id);
              if (name != null && filterMatcher.reset(name).find()) {
                matched.mark(id);
              } else {
                ThreadInfo thread = heap.getThread(id);
                if (thread != null) {
                  String nativeId = ElementInfo.getNativeId(thread);
                  // An empty native ID is skipped so a pattern that matches empty text does not
                  // select every thread.
                  if (!nativeId.isEmpty() && filterMatcher.reset(nativeId).find()) {
                    matched.mark(id);
                  }
                }
              }
            }
          }
        }
        // The string pass reports progress offset by markCount, continuing from where the first
        // pass left the bar; its matches join matched.
        matched.addAll(new StringMatchFilter(rest, filterMatcher, true, true, null, true) {
          @Override
          protected void reportProgress(int processed) {
            AnalysisProgress.current().setProgress(markCount + processed, progressTotal);
          }
        }.evaluate(heap));
      } else {
        // No filter: every marked object is shown, subject to the cap below.
        matched.addAll(marks);
      }
      // Cleared only after filtering finishes; the new rows are added here.
      objects.clear();
      // At or under the cap, every match becomes a root row in marker iteration order, and
      // truncated stays false.
      if (matched.getCardinality() <= MAX_OBJECTS_TO_SHOW) {
        for (BitIterator it = matched.bitIterator(); it.advance();) {
          int id = it.current();
          objects.add(new FieldRef(id, -1));
        }
      } else {
        // Holds one more than the cap so that its size reveals whether matches were dropped. For
        // example, with 1200 matches it fills to 501, and the "and more..." row is appended below.
        IntTopValues topValues = new IntTopValues(MAX_OBJECTS_TO_SHOW + 1);
        for (BitIterator it = matched.bitIterator(); it.advance();) {
          int id = it.current();
          // for ascending order the key is inverted so that the smallest sizes are kept
          long key;
          // Column 2 is the shallow size column, column 1 retained size, following the order
          // addColumns adds them. In ascending order a 40-byte object gets key MAX-40, which ranks
          // above MAX-100 for a 100-byte object.
          if (column == 2) {
            long size = heap.getShallowSize(id);
            if (order == SortOrder.ASC) {
              key = Long.MAX_VALUE - size;
            } else {
              key = size;
            }
          } else {
            // The name column and -1 also rank by retained size, never inverted, so sorting by
            // name keeps the largest retained objects.
            long retained = heap.getRetainedSize(id);
            if (column == 1 && order == SortOrder.ASC) {
              key = Long.MAX_VALUE - retained;
            } else {
              key = retained;
            }
          }
          topValues.add(id, key);
        }
        for (IntTopValues.IntEntry entry : topValues) {
          objects.add(new FieldRef(entry.value, -1));
        }
        if (topValues.size() > MAX_OBJECTS_TO_SHOW) {
          objects.add(new NamedAllocationSource("and more..."));
          // Marks the list as cut so that a later sort on another column re-runs this selection.
          truncated = true;
        }
      }
    }
  }

  /** The view's component, as the GC roots view asks for it. */
  @NotNull
  public final JComponent createComponent() { return getComponent(); }

  @Override
  @NotNull
  public final JComponent getComponent() {
    // Fails if called before initTree has assigned view.
    JComponent component = Preconditions2.requireNonNull(view);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }

  @Override
  @NotNull
  public final ActionGroup<HeapItem> getTreeModel() {
    ActionGroup tree = this.tree;
    if (tree == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return tree;
    }
  }

  /**
   * Resolves a FieldRef to a heap object index. FieldRef(42, -1), the form used for root rows,
   * gives 42 itself; FieldRef(42, 3) gives the object referenced from slot 3 of object 42.
   */
  public static int getReferenceIndex(@NotNull FieldRef ref, @NotNull Heap heap) {
    if (ref == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int referrer = ref.getReferrerIndex();
    int field = ref.getFieldIndex();
    if (field != -1) {
      return heap.getReference(referrer, field);
    } else {
      return referrer;
    }
  }

  /**
   * Called from the RefsTreeModel constructor; the order fixes column indices 0 name, 1 retained
   * size, 2 shallow size, which populateObjects relies on. Retained size is the column selected
   * first.
   */
  protected void addColumns(@NotNull ColumnSet<HeapItem> columns) {
    if (columns == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    columns.add(nameColumn());
    columns.addAndSelect(new TreeColumn<HeapItem>("Retained Size", new RetainedSizeComparator(),
        new ShallowSizeAggregator(heap, 0L, true), "Retained size of objects (in bytes)"));
    columns.add(new TreeColumn<HeapItem>("Shallow Size", new ShallowSizeComparator(), 
        new ObjectSizeAggregator(heap, true), "Shallow size of objects (in bytes)"));
  }

  /**
   * Shared by addColumns so subclasses that replace it can still reuse the name column.
   */
  protected final TreeColumn<HeapItem> nameColumn() {
    return new TreeColumn<HeapItem>("Name", new NodeComparator(heap, resolver),
        new ValueTextRenderer(this.snapshot.getSettings(), heap, resolver));
  }

  @Nullable2
  private FieldRef getSelectedReference() {
    // Supplies the ticks context key with the selected FieldRef.
    Object o = tree.getSelectedValue();
    if (o instanceof FieldRef) {
      return (FieldRef)o;
    }
    return null;
  }

  @Nullable2
  private com.alvero.config.FieldRef getSelectedInfo() {
    // Supplies the info context key with the field of a selected value row.
    Object o = tree.getSelectedValue();
    if (o instanceof FormattedValue) {
      return ((FormattedValue)o).fieldInfo;
    } else {
      return null;
    }
  }

  @Nullable2
  private ObjectId getSelectedObjectId() {
    // Supplies the frameCount context key; a FieldRef resolves through getReferenceIndex to the
    // object it points at, not its referrer.
    Object o = tree.getSelectedValue();
    if (o instanceof FieldRef) {
      return new ObjectId(getReferenceIndex((FieldRef)o, heap));
    } else if (o instanceof IndexedDescription) {
      return new ObjectId(((IndexedDescription)o).getIndex());
    } else {
      return null;
    }
  }

  @Nullable2
  private Describable getSelectedSource() {
    Object o = tree.getSelectedValue();
    if (!(o instanceof ObjectGroup)) {
      return null;
    }
    // Supplies the filter context key from a selected ObjectGroup's node.
    return ((ObjectGroup)o).toNode();
  }

  @Nullable2
  private MethodInfo getSelectedDetails() {
    // Supplies the callNode context key when the selected node's tag is a MethodInfo.
    if (tree.getSelectedValue() instanceof AbstractNode parent) {
      Object o = parent.getTag();
      if (o instanceof MethodInfo) {
        return (MethodInfo)o;
      }
      return null;
    } else {
      return null;
    }
  }

  @Nullable2
  private MemPartMarker getMarks() {
    return marks;
  }

  @Nullable2
  private ClassName getSelectedPath() {
    // Supplies the label context key with the class name of a selected InspectionResult.
    Object o = tree.getSelectedValue();
    if (o instanceof InspectionResult) {
      return ((InspectionResult)o).getClassName();
    }
    return null;
  }

  /**
   * Tree model over HeapItem rows. Children are rebuilt from the Heap on each request, and
   * isHidden decides leaf state with the same tests getChildren uses to produce rows.
   */
  final class RefsTreeModel extends ElementTreeModel2 {
    final OutgoingRefsExplorer owner;
    /**
     * Per-object array display ranges; objects without an entry use
     * ArrayElementLimits.DEFAULT_LIMITS.
     */
    final IntObjectMap<ArrayElementLimits> limitsByIndex;

    private RefsTreeModel() {
      super(HeapItem.EMPTY);
      this.limitsByIndex = new IntObjectMap<ArrayElementLimits>();
      owner = OutgoingRefsExplorer.this;
      // Adds the columns to this model's element store during construction, so an overriding
      // addColumns runs before the subclass constructor body.
      OutgoingRefsExplorer.this.addColumns(getElementStore());
    }

    /**
     * Returns true when the node has nothing to expand, mirroring getChildren: value rows and task
     * rows are always leaves, and an AbstractNode is a leaf with zero children.
     */
    public boolean isHidden(@NotNull HeapItem node) {
      if (node == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (node instanceof AbstractNode) {
        return ((AbstractNode)node).getChildCount() == 0;
      }
      if (node instanceof FormattedValue) {
        return true;
      }
      int index;
      if (node instanceof FieldRef || node instanceof IndexedDescription) {
        if (node instanceof FieldRef) {
          FieldRef ref = (FieldRef)node;
          // A FieldRef that matches the heap is a leaf, consistent with getChildren returning no
          // rows for it.
          if (ref.matches(owner.heap)) {
            return true;
          } else {
            index = getReferenceIndex(ref, owner.heap);
          }
        } else {
          index = ((IndexedDescription)node).getIndex();
        }
        ClassMetadata meta;
        boolean constantPool = owner.heap.isConstantPool(index);
        if (constantPool) {
          meta = owner.heap.getPoolClassMetadata(index);
          // A constant pool with constant fields always has value rows to show.
          if (meta.getConstantFieldCount() > 0) {
            return false;
          }
        } else {
          // A primitive array counts as expandable without checking its length.
          if (owner.heap.isPrimitiveArray(index)) {
            return false;
          } else {
            meta = owner.heap.getObjectClassMetadata(index);
            if (meta.getPrimitiveFieldCount() > 0) {
              return false;
            }
          }
        }
        boolean arrayLike = owner.heap.isObjectArray(index);
        int count = owner.heap.getReferenceCount(index);
        // Slot 0 of an object array is skipped here and in getChildren.
        for (int i = (arrayLike)?1:0; i < count; i++) {
          int target = owner.heap.getReference(index, i);
          if (target != 0) {
            // Same condition getChildren uses to list a reference; the first non-null reference
            // passing it makes the node expandable.
            if ((SHOW_REFS_TO_CORE_CLASSES || i != 0 || owner.heap.getClassLoaderIndex(target) != 0) 
                && (!constantPool || !meta.isConstantPoolSlot(i)
                    || !owner.heap.isConstantPool(target) || owner.heap.getClassLoaderIndex(target) != 0)) {
              return false;
            }
          }
        }
        ValueFormatter formatter = meta.getArrayLayout();
        // Descriptor rows alone also make the node expandable.
        if (formatter != null && formatter.hasDescriptors(owner.heap, index)) {
          return false;
        }
        return true;
      } else if (node instanceof TaskHolder) {
        return true;
      } else {
        throw new UnexpectedValueException(node);
      }
    }

    @NotNull
    final ArrayElementLimits getCachedEntry(int index) {
      ArrayElementLimits limits = Objects2.firstNonNull(
          this.limitsByIndex.get(index), ArrayElementLimits.DEFAULT_LIMITS);
      if (limits == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return limits;
      }
    }

    @NotNull
    protected HeapItem[] getRootElements() {
      HeapItem[] items = HeapItem.toArray(owner.objects);
      if (items == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return items;
      }
    }

    @NotNull
    public HeapItem[] getChildren(@NotNull HeapItem node) {
      if (node == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      int index;
      if (node instanceof AbstractNode) {
        AbstractNode parent = (AbstractNode)node;
        ArrayList list = new ArrayList<>();
        ObjectListBuilder.addChildren(list, owner.heap, parent);
        HeapItem[] items = HeapItem.toArray(list);
        if (items != null) {
          return items;
        }
      } else if (node instanceof FormattedValue) {
        HeapItem[] items = HeapItem.EMPTY;
        if (items != null) {
          return items;
        }
      } else if (node instanceof FieldRef || node instanceof IndexedDescription) {
        if (node instanceof FieldRef) {
          FieldRef ref = (FieldRef)node;
          if (ref.matches(owner.heap)) {
            HeapItem[] items = HeapItem.EMPTY;
            if (items != null) {
              return items;
            }
            throw new IllegalStateException("Method must not return null");
          } else {
            index = getReferenceIndex(ref, owner.heap);
          }
        } else {
          index = ((IndexedDescription)node).getIndex();
        }
        int count = owner.heap.getReferenceCount(index);
        // Initial capacity is bounded so a huge object array does not allocate a list sized to its
        // full reference count.
        ArrayList list = new ArrayList<>(Math.min(count, MAX_OBJECTS_TO_SHOW + 1));
        boolean needsRange = false;
        int shown = 0;
        ArrayElementLimits limits = getCachedEntry(index);
        boolean arrayLike = owner.heap.isObjectArray(index);
        boolean noRefs = owner.heap.isPrimitiveArray(index);
        boolean constantPool = owner.heap.isConstantPool(index);
        ClassMetadata meta = owner.heap.getClassMetadata(index);
        // A non-zero start hides earlier elements, so the range action is needed even when
        // everything after it fits.
        if (arrayLike && limits.startIndex != 0L) {
          needsRange = true;
        }
        if (!arrayLike) {
          // Only non-array objects get this row, and only when objectFlags is non-zero and the
          // layout yields at least one element. Bit 2 chooses the chunk label, bit 1 the map
          // label, and any other flags the collection label.
          int kinds = ContainedObjectsAction.objectFlags(owner.heap, index);
          if (kinds != 0) {
            Preconditions2.requireFalse(constantPool);
            if (Preconditions2.requireNonNull(meta.getLayout()).elements(owner.heap, index).advance()) {
              String label;
              if ((kinds & 2) != 0) {
                label = "Open chunk elements";
              } else if ((kinds & 1) != 0) {
                label = "Open map keys, values, entries";
              } else {
                label = "Open collection elements";
              }
              TaskHolder action = new TaskHolder(label);
              // The SessionPanel is looked up when the row is activated, not when it is built.
              action.callback = () -> {
                SessionPanel sessionPanel = Preconditions2.requireNonNull(
                    SwingUtils.getAncestorOfClass(SessionPanel.class, owner.tree));
                ContainedObjectsAction.openContainerElements(
                    ActionContexts.createContext(owner.getComponent()), owner.heap, index, sessionPanel);
              };
              list.add(action);
            }
          }
        }
        // Object array slots start at 1, so startIndex 0 begins at slot 1 and startIndex 100 at
        // slot 101. A start beyond count yields no references.
        long start = 1L + limits.startIndex;
        for (int i = arrayLike ? (start < count ? (int)start : count) : 0; i < count; i++) {
          int target = owner.heap.getReference(index, i);
          if (target != 0) {
            if (arrayLike) {
              // elementCount limits non-null elements shown; reaching it with more slots left
              // stops the loop and asks for the range action.
              if (shown >= limits.elementCount) {
                needsRange = true;
                break;
              }
              shown++;
            }
            if ((SHOW_REFS_TO_CORE_CLASSES || i != 0 || owner.heap.getClassLoaderIndex(target) != 0)
                && (!constantPool || !meta.isConstantPoolSlot(i)
                    || !owner.heap.isConstantPool(target) || owner.heap.getClassLoaderIndex(target) != 0)) {
              list.add(new FieldRef(index, i));
            }
          }
        }
        // Constant pool field values are appended after the references.
        for (int i = 0; constantPool && i < meta.getConstantFieldCount(); i++) {
          list.add(new FormattedValue(index, 0L, meta.getConstantField(i),
              owner.heap.getTypeSizes(), meta.getConstantType(i), owner.heap.getFieldValue(index, i)));
        }
        if (constantPool) {
        } else if (owner.heap.isArray(index)) {
          if (noRefs) {
            // For a primitive array of length 1000 with start 0 and elementCount 100, min is 100;
            // since 100 != 1000 the range action is added, and elements 0 to 99 are listed.
            long arraySize = owner.heap.getArrayLength(index);
            long min = Math.min(limits.startIndex + limits.elementCount, arraySize);
            if (min - limits.startIndex != arraySize) {
              needsRange = true;
            }
            if (limits.startIndex < min) {
              char elementType = meta.getArrayElementType();
              owner.heap.forEachElement(index, (value, offset) ->
                  list.add(new FormattedValue(index, offset, null, owner.heap.getTypeSizes(), elementType, value)),
                  limits.startIndex, min);
            }
          }
        } else {
          // Plain objects list their primitive field values after the references.
          for (int i = 0; i < meta.getPrimitiveFieldCount(); i++) {
            list.add(new FormattedValue(index, 0L, meta.getPrimitiveField(i),
                owner.heap.getTypeSizes(), meta.getPrimitiveFieldType(i), owner.heap.getFieldValue(index, i)));
          }
        }
        if (needsRange) {
          TaskHolder rangeAction = new TaskHolder("Configure shown array element range...");
          rangeAction.callback = new ShowArrayRangeAction(this, index);
          list.add(rangeAction);
          // The "Open all elements" row is added only when the object has more than one reference
          // slot.
          if (count > 1) {
            TaskHolder openAll = new TaskHolder("Open all elements");
            openAll.callback = () -> {
              SessionPanel sessionPanel = Preconditions2.requireNonNull(
                  SwingUtils.getAncestorOfClass(SessionPanel.class, owner.tree));
              ContainedObjectsAction.openContainerElements(
                  ActionContexts.createContext(owner.getComponent()), owner.heap, index, sessionPanel);
            };
            list.add(openAll);
          }
        }
        ValueFormatter formatter = meta.getArrayLayout();
        if (formatter != null) {
          // Formatter descriptors are appended last, each wrapped as an IndexedDescription.
          for (Descriptor ref : formatter.getDescriptors(owner.heap, index)) {
            list.add(new IndexedDescription(ref));
          }
        }
        HeapItem[] items = HeapItem.toArray(list);
        if (items != null) {
          return items;
        }
      } else {
        if (!(node instanceof TaskHolder)) {
          throw new UnexpectedValueException(node);
        }
        HeapItem[] items = HeapItem.EMPTY;
        if (items != null) {
          return items;
        }
      }
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    public boolean computeIsLeaf(@NotNull Object o) {
      if (o == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return isHidden((HeapItem)o);
    }

    @Override
    @NotNull
    public Object[] getDefaultChildren(@NotNull Object o) {
      if (o == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      HeapItem[] items = getChildren((HeapItem)o);
      if (items == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return items;
      }
    }

    @Override
    @NotNull
    protected Object[] newElementArray() {
      HeapItem[] items = getRootElements();
      if (items == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return items;
      }
    }
  }

  /**
   * Sorts rows by shallow size. Groups use their total size, value rows use the size of their
   * type, and task rows count as 0.
   */
  private final class ShallowSizeComparator implements Comparator {
    final OutgoingRefsExplorer owner;

    private ShallowSizeComparator() {
      owner = OutgoingRefsExplorer.this;
    }

    public int compareShallow(HeapItem node1, HeapItem node2) {
      return Utils.compareLong(shallowSize(node1), shallowSize(node2));
    }

    private long shallowSize(Object o) {
      int index;
      if (o instanceof FieldRef) {
        FieldRef ref = (FieldRef)o;
        index = getReferenceIndex(ref, owner.heap);
        return owner.heap.getShallowSize(index);
      }
      if (o instanceof IndexedDescription) {
        index = ((IndexedDescription)o).getIndex();
        return owner.heap.getShallowSize(index);
      }
      if (o instanceof AbstractNode) {
        return o instanceof ObjectGroup ? ((ObjectGroup)o).getTotalSize() : 0L;
      }
      if (o instanceof FormattedValue) {
        return owner.heap.getTypeSizes().sizeOf(((FormattedValue)o).getSignature());
      }
      if (o instanceof TaskHolder) {
        return 0L;
      }
      throw new UnexpectedValueException(o);
    }

    @Override
    public int compare(Object o, Object o1) {
      return compareShallow((HeapItem)o, (HeapItem)o1);
    }
  }

  /**
   * Sorts rows by retained size. Value rows count as 0 and task rows as -1, so action rows sort
   * before every sized row in ascending order and after them in descending order.
   */
  private final class RetainedSizeComparator implements Comparator {
    final OutgoingRefsExplorer owner;

    private RetainedSizeComparator() {
      owner = OutgoingRefsExplorer.this;
    }

    public int compareRetained(HeapItem node1, HeapItem node2) {
      return Utils.compareLong(retainedSize(node1), retainedSize(node2));
    }

    private long retainedSize(Object o) {
      int index;
      if (o instanceof FieldRef) {
        FieldRef ref = (FieldRef)o;
        index = getReferenceIndex(ref, owner.heap);
        return owner.heap.getRetainedSize(index);
      }
      if (o instanceof IndexedDescription) {
        IndexedDescription description = (IndexedDescription)o;
        index = description.getIndex();
        return owner.heap.getRetainedSize(index);
      }
      if (o instanceof AbstractNode) {
        return o instanceof ObjectGroup ? ((ObjectGroup)o).getTotalSize() : 0L;
      }
      if (o instanceof FormattedValue) {
        return 0L;
      } if (o instanceof TaskHolder) {
        return -1L;
      }
      throw new UnexpectedValueException(o);
    }

    @Override
    public int compare(Object o, Object o1) {
      return compareRetained((HeapItem)o, (HeapItem)o1);
    }
  }

  /**
   * Tree table over the model, with column state stored under a fixed registry key.
   */
  public final class RefsTree extends ActionGroup<HeapItem> {
    final OutgoingRefsExplorer owner;

    public RefsTree(@NotNull String title, @NotNull Palette palette) {
      owner = OutgoingRefsExplorer.this;
      super(OutgoingRefsExplorer.this.model, OutgoingRefsExplorer.this.model.getElementStore(), title, palette);
      if (title == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (palette == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      setColumnStateKey(OutgoingRefsExplorer.this.snapshot.getRegistry(), "outgoing-ref-explorer");
      addEventListener(RowFilterOptions.EXISTING_NARROW);
    }

    @Override
    public void setColumnSort(int column, @NotNull SortOrder order) {
      if (order == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      Runnable runnable = () -> {
        if (owner.marks != null && owner.truncated) {
          owner.populateObjects(column, order);
          EventQueue.invokeLater(() -> {
            refreshModel();
            sortColumn(column, order);
          });
        } else {
          EventQueue.invokeLater(() -> sortColumn(column, order));
        }
      };
      // Before initTree assigns view, the work runs on the calling thread instead of a
      // BackgroundTask.
      if (owner.view == null) {
        runnable.run();
      } else {
        new BackgroundTask("Looking for Objects...", 0, indicator -> runnable.run());
      }
    }
  }
}

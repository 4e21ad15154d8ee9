/*
 * Builds a Swing tree-table panel that shows how heap objects are referenced. The first
 * constructor lists the given object indices as rows, and expanding a FieldRef row scans the whole
 * heap for its referrers. The second constructor evaluates the from and to filters into markers
 * and runs PathFinder to collect path chains. It shows one row per distinct referrer, whose
 * children follow getRootReference links, with over-long chains collapsed. The path count, the
 * soft/weak setting and the ignoredRefs list are read again by buildPaths on each refresh, so any
 * change to them runs the shared refresh lambda.
 */
package com.alvero.roots.view;

import app.hash.IntCollection;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ButtonBar;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.inspect.AbstractNode;
import com.alvero.ae.inspect.ArrayNode;
import com.alvero.ae.inspect.NamedAllocationSource;
import com.alvero.ae.methodlist.NamedValue;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.RowFilterOptions;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.Describable;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RowListener;
import com.alvero.ui.SelectedItemListener;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TypedComboBox;
import com.alvero.support.MutableFlag;
import com.alvero.support.PortHolder;
import com.alvero.support.SystemProperties;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.ObjectId;
import com.alvero.allocation.PathFinder;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.ChunkedRunner;
import com.alvero.marker.MemPartMarker;
import com.alvero.filter.Filter;
import com.alvero.heapdump.phd.ReferenceFilter;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ReferencePathsPanel implements TreeDataSource<HeapItem> {
  @NotNull
  public static final MessageItem pathsHelpTopic = new MessageItem(ActionResources.paths, "Working with paths");

  @NotNull
  private final IntPreference pathCountSetting;
  @NotNull
  private static final String explorerName = "incoming-ref-explorer";
  @NotNull
  private final BooleanPreference ignoreSoftWeakSetting;
  
  /**
   * Each of these three limits can be overridden by a system property, with the shown defaults.
   * referrerLimit caps the number of distinct referring objects and arrayElementLimit caps the
   * matching elements taken from one array. halfPathLengthLimit is how many elements of a long
   * path stay visible.
   */
  private static final int referrerLimit = SystemProperties.getIntProperty("yjp.incoming-refs.referrer.limit", 500);
  private static final int arrayElementLimit = SystemProperties.getIntProperty("yjp.incoming-refs.array.element.limit", 20);
  private static final int halfPathLengthLimit = SystemProperties.getIntProperty("yk.path.half.length.limit", 100);
  /**
   * A long path is collapsed only when it exceeds halfPathLengthLimit by more than this margin, so
   * a path that is just a few elements over the limit is shown in full.
   */
  private static final int pathSkipMargin = 5;

  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  protected final Heap heap;
  @NotNull
  private final JComponent panel;
  @NotNull
  protected final ActionGroup<HeapItem> table;
  /**
   * In the second constructor these are the indices of the target objects. They are exposed to
   * actions through the rawValue context key.
   */
  @NotNull
  private final int[] objectIds;
  private final boolean objectIsRoot;
  @NotNull
  protected final PathsTableModel model;
  /**
   * Set only by the second constructor; setPaths reads it to choose the text for the empty result.
   */
  private boolean unreachable;
  private final boolean sortByName;
  private final RowListener fieldFilter;
  @Nullable2
  private final PathFinder.NodeFilter pathFilter;
  /**
   * Edges the user chose to exclude, in the order they were added, so the undo action removes the
   * newest one. Every buildPaths call rejects an edge that matches any entry here.
   */
  private final ArrayList<FieldRef> ignoredRefs;
  private final ActionsPanel actionsPanel;
  private final boolean isFinalizer;

  public ReferencePathsPanel(@NotNull ServiceComponent snapshot, @NotNull Heap heap, @NotNull int[] objectIds, @NotNull Palette style, @NotNull String name) {
    // snapshot, heap, fieldFilter and sortByName must be set before the model is created, because
    // the model constructor calls addColumns, which reads them.
    this.snapshot = snapshot;
    PreferenceStore registry = snapshot.getRegistry();
    ignoreSoftWeakSetting = new BooleanPreference(registry,
            "paths.ignore-soft-weak-refs", true);
    pathCountSetting = new IntPreference(registry, "rev-paths-explorer.path-count", 1);
    this.objectIds = objectIds;
    sortByName = false;
    fieldFilter = null;
    pathFilter = null;
    actionsPanel = null;
    ignoredRefs = new ArrayList<>();
    this.heap = heap;
    this.model = new PathsTableModel(objectIds);
    this.table = new TreeTableBuilder<HeapItem>()
            .from(model)
            .setName(name)
            .setStyle(style)
            .enableExpandAll()
            .setBundle(snapshot.getRegistry(), explorerName)
            .build();
    table.addEventListener(RowFilterOptions.EXISTING_NARROW);

    panel = new TableScrollPane(table);
    objectIsRoot = false;
    isFinalizer = false;
    // registerListeners must run after the table exists, because it attaches context suppliers to
    // it.
    registerListeners();
    PopupMenus.attach(table, MenuFactory.buildMenuWithExtras(snapshot, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));
  }

  public ReferencePathsPanel(@NotNull ServiceComponent snapshot, @NotNull Heap heap, @NotNull Filter from,
                             @NotNull Filter to, @Nullable2 RowListener fieldFilter, @Nullable2 PathFinder.NodeFilter pathFilter) {
    this.snapshot = snapshot;
    PreferenceStore registry = snapshot.getRegistry();
    ignoreSoftWeakSetting = new BooleanPreference(registry,
            "paths.ignore-soft-weak-refs", true);
    pathCountSetting = new IntPreference(registry, "rev-paths-explorer.path-count", 1);
    this.heap = heap;
    sortByName = true;
    this.fieldFilter = fieldFilter;
    this.pathFilter = pathFilter;
    // A local is used so the final field can be assigned once after the single-target check.
    boolean objectIsRoot = false;
    ignoredRefs = new ArrayList<>();
    final MemPartMarker targets = to.evaluate(this.heap);
    final MemPartMarker start = from.evaluate(this.heap);
    // Only with exactly one target can it be excluded from the starts and checked for finalizer
    // reachability. With several targets, isFinalizer stays false.
    if (targets.getCardinality() == 1) {
      int targetIndex = targets.getFirst();
      // a target that is also a start object is excluded from the starts
      if (start.isMarked(targetIndex)) {
        start.unmark(targetIndex);
        objectIsRoot = true;
      }
      isFinalizer = heap.getReachabilityLevel(targetIndex) == ReachabilityLevel.FINALIZER;
    } else
      isFinalizer = false;
    // objectIsRoot and unreachable are assigned before the model is built, because the model
    // constructor calls setPaths, which reads both to choose its extra rows.
    this.objectIsRoot = objectIsRoot;
    objectIds = targets.toIndexArray();
    unreachable = targets.isStrictlyUnreachable();
    model = new PathsTableModel(buildPaths(this.heap, start, targets));
    Palette style = new Palette("Paths from \"" + from.getName() + "\" to \"" + to.getName() + "\"");
    style.expandAll = true;
    this.table = new TreeTableBuilder<HeapItem>()
            .from(model)
            .setStyle(style)
            .enableExpandAll()
            .setBundle(snapshot.getRegistry(), explorerName)
            .build();

    // Re-runs path finding with the current settings and ignored edges and swaps the result into
    // the same model. expand is computed before setPaths replaces the rows. It is true when the
    // old result was a single message row, so newly found paths get opened two levels deep.
    Runnable refresh = () -> {
      boolean expand = model.objects.length == 1 && model.objects[0] instanceof NamedValue;
      model.setPaths(buildPaths(this.heap, start, targets));
      table.refreshModel();
      if (expand) {
        table.expandTwoLevels();
      }
    };

    JPanel topPanel = new JPanel(new GridBagLayout());
    // The choices are the maximum number of paths passed to PathFinder. Selecting one stores it in
    // the preference and refreshes the table.
    final TypedComboBox pathCount = SwingUtils2.createListModel(new Integer[]{1, 10, 100, 500});
    pathCount.setRenderer(new PathCountRenderer());
    pathCount.setSelectedItem(pathCountSetting.getValue());
    pathCount.addItemListener(new SelectedItemListener() {
      @Override
      protected void onSelected(@NotNull ItemEvent e) {
        pathCountSetting.setValue((Integer) e.getItem());
        refresh.run();
      }
    });
    topPanel.add(SwingUtils.createLabelFor("Show {w}", pathCount),
            new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 5)));
    topPanel.add(pathCount,
            new GridConstraints(1, 0, 1, 1, 1, 0, Anchor.WEST, Fill.NONE));

    actionsPanel = new ActionsPanel(refresh);

    GridBuilder gridBuilder = new GridBuilder(4, 5);
    gridBuilder.addComponent(topPanel).gapAfter(5);

    // The soft/weak checkbox appears only without a custom pathFilter, because buildPaths ignores
    // that setting when a pathFilter is present. The label mentions finalizer references only when
    // the target is not finalizer-reachable. In that case buildPaths keeps finalizer edges only
    // for finalizer targets.
    if (pathFilter == null) {
      JCheckBox softWeakIgnored = SwingUtils.createCheckBox(isFinalizer ?
              "Ignore soft/weak references{g}" : "Ignore soft/weak/finalizer references{g}");
      CheckBoxBinder.bindCheckBox(softWeakIgnored, ignoreSoftWeakSetting, checked -> refresh.run());
      gridBuilder.addComponent(softWeakIgnored).gapBefore(10).gapAfter(5);
    }

    gridBuilder.addComponent(actionsPanel).gapBefore(10).gapAfter(5);
    gridBuilder.addFiller();
    gridBuilder.addFilledRow(new TableScrollPane(table));
    this.panel = gridBuilder.createPanel();
    panel.setBorder(new EmptyBorder(5, 0, 0, 0));
    registerListeners();
    PopupMenus.attach(table, MenuFactory.buildMenuWithExtras(snapshot, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));
    // When the target was removed from the starts, the selection is moved from row 0 to row 1.
    if (objectIsRoot && table.getSelectedRow() == 0)
      table.selectRow(1);
  }


  private void registerListeners() {
    // Each key maps to a supplier that menu actions call on demand, so they always see the current
    // selection.
    ActionContexts.put(table, MenuKeys.itemList, this::getHelpTopics);
    ActionContexts.put(table, MenuKeys.frameCount, this::getSelectedObject);
    ActionContexts.put(table, MenuKeys.filter, this::getSelectedRef);
    ActionContexts.put(table, MenuKeys.ticks, this::getSelectedPath);
    ActionContexts.put(table, MenuKeys.rawValue, this::getObjectIds);
  }

  @Override
  @NotNull
  public final JComponent getComponent() {
    return panel;
  }

  @Override
  @NotNull
  public final ActionGroup<HeapItem> getTreeModel() {
    return table;
  }

  /**
   * The filter delegates node checks to pathFilter if one is given and accepts every node
   * otherwise. An edge must pass pathFilter, or, without one, the soft/weak rule when it is
   * enabled. It also must not appear in ignoredRefs. The setting is read once into ignoreSoftWeak,
   * so one search uses a single value throughout.
   */
  private FieldRef[] buildPaths(Heap heap, MemPartMarker from, MemPartMarker to) {
    ArrayList<FieldRef> paths = new ArrayList<>();
    final boolean ignoreSoftWeak = ignoreSoftWeakSetting.getValue();
    PathFinder.findPaths(from, to, new PathFinder.NodeFilter() {
      @Override
      public boolean isNodeAllowed(int index) {
        return pathFilter == null || pathFilter.isNodeAllowed(index);
      }

      @Override
      public boolean isEdgeAllowed(int parent, int fieldIndex) {
        if (pathFilter != null) {
          if (!pathFilter.isEdgeAllowed(parent, fieldIndex))
            return false;
        } else if (ignoreSoftWeak) {
          ReferenceFilter rf = heap.getReferenceFilter();
          // An edge is dropped unless the reference filter keeps it. For a finalizer-reachable
          // target, a finalizer edge is also accepted.
          if (!rf.isKeptEdge(parent, fieldIndex) && !(isFinalizer && rf.isFinalRefEdge(parent, fieldIndex))) {
            return false;
          }
        }
        // This is a linear scan per edge; it matches on both the referrer index and the field
        // index.
        for (int i = 0; i < ignoredRefs.size(); ++i) {
          FieldRef ref = ignoredRefs.get(i);
          if (ref.getReferrerIndex() == parent && ref.getFieldIndex() == fieldIndex)
            return false;
        }
        return true;
      }
    }, heap, pathCountSetting.getValue(), paths);
    return paths.toArray(new FieldRef[0]);
  }

  public final class PathsTableModel extends ElementTreeModel2 {
    protected HeapItem[] objects;
    private FieldRef[] paths;
    /**
     * Holds path elements that sit exactly halfPathLengthLimit steps below a top-level row's first
     * child. It is refilled whenever a top-level row is expanded, so it only describes the rows
     * under the most recently expanded one.
     */
    private final HashSet<FieldRef> truncatedNodes = new HashSet<>();

    public PathsTableModel(@NotNull int[] objectIds) {
      super(HeapItem.EMPTY);
      ArrayList<HeapItem> objects = new ArrayList<>();
      ObjectListBuilder.addChunkedIndices(objects, heap, objectIds);
      setObjects(HeapItem.toArray(objects));
      addColumns(getElementStore());
    }

    public PathsTableModel(@NotNull FieldRef[] paths) {
      super(HeapItem.EMPTY);
      setPaths(paths);
      addColumns(getElementStore());
    }

    public void setObjects(HeapItem[] objects) {
      this.objects = objects;
    }

    public void setPaths(FieldRef[] paths) {
      this.paths = paths;
      ArrayList<HeapItem> objects = new ArrayList<>();
      IntCollection objectIds = new IntCollection();
      // one top-level row per distinct referrer
      for (FieldRef ref : paths) {
        // For example, paths with referrers 7, 7 and 9 give two rows, each holding the first
        // FieldRef seen for its referrer. Expanding a row gathers every path with that referrer
        // index.
        if (!objectIds.contains(ref.getReferrerIndex())) {
          objects.add(ref);
          objectIds.add(ref.getReferrerIndex());
        }
      }
      // A single message row stands in for an empty result, and a note row is appended when the
      // target was itself a start object.
      if (objects.isEmpty())
        objects.add(new NamedValue(unreachable ? "This object is unreachable from GC roots" : "No paths found"));
      else if (objectIsRoot)
        objects.add(new NamedValue("The object is a root itself. The paths from other roots to this object are shown."));
      setObjects(HeapItem.toArray(objects));
    }

    /**
     * The result depends on the node kind. AbstractNode gives true only when it has no children,
     * and NamedValue gives true. A FieldRef gives true when it matches the heap, or, in path mode,
     * when it has no further root reference. SkippedElementsNode gives false, and any other type
     * throws.
     */
    public boolean isExpandable(@NotNull HeapItem node) {
      if (node instanceof AbstractNode) {
        return ((AbstractNode)node).getChildCount() == 0;
      } else if (node instanceof FieldRef) {
        FieldRef fieldRef = (FieldRef)node;
        if (fieldRef.matches(heap))
          return true;
        else
          return paths != null && fieldRef.getRootReference() == null;
      } else if (node instanceof SkippedElementsNode) {
        return false;
      } else if (node instanceof NamedValue) {
        return true;
      } else
        throw new UnexpectedValueException(node);
    }

    @NotNull
    protected HeapItem[] getRows() {
      return objects;
    }

    @NotNull
    public HeapItem[] getChildren(@NotNull HeapItem node) {
      if (node instanceof AbstractNode) {
        ArrayList<HeapItem> objects = new ArrayList<>();
        AbstractNode anode = (AbstractNode)node;
        ObjectListBuilder.addChildren(objects, heap, anode);
        return HeapItem.toArray(objects);
      } else if (node instanceof FieldRef) {
        FieldRef fieldRef = (FieldRef)node;
        if (fieldRef.matches(heap))
          return HeapItem.EMPTY;
        else if (paths != null) {
          // A node with no parent is a top-level referrer row. Its children are the first element
          // of every path with the same referrer.
          if (getParent(node) == null) {
            int targetId = fieldRef.getReferrerIndex();
            ArrayList<HeapItem> paths = new ArrayList<>();
            truncatedNodes.clear();
            for (FieldRef ref : this.paths) {
              if (ref.getReferrerIndex() != targetId)
                continue;
              FieldRef childRef = Preconditions2.requireNonNull(ref.getRootReference());
              paths.add(childRef);
              // remember the element at the half-length limit so that the rest of a long path can be skipped
              FieldRef p = childRef;
              int i = 0;
              while (p != null) {
                if (i == halfPathLengthLimit) {
                  truncatedNodes.add(p);
                  break;
                }
                ++i;
                p = p.getRootReference();
              }
            }
            return HeapItem.toArray(paths);
          } else {
            // Below the top level, each path element has one child: the next link in its chain, or
            // none at its end.
            FieldRef parentRef = fieldRef.getRootReference();
            if (parentRef == null)
              return HeapItem.EMPTY;

            if (truncatedNodes.contains(parentRef)) {
              int len = 0;
              FieldRef p = parentRef;
              while (p != null) {
                ++len;
                p = p.getRootReference();
              }
              // len counts elements from parentRef to the chain's end. With len 150, skipped is
              // 50, and last is parentRef advanced 50 links, which leaves 100 elements from last
              // onward. With len 103, nothing is skipped because 103 is not above 105.
              // requireNonNull cannot fail, since skipped is less than len.
              if (len > halfPathLengthLimit + pathSkipMargin) {
                int skipped = len - halfPathLengthLimit;
                FieldRef last = parentRef;
                for (int i = 0; i < skipped; ++i)
                  last = Preconditions2.requireNonNull(last.getRootReference());
                return new HeapItem[]{new SkippedElementsNode("<" + skipped + " path elements were skipped>", last)};
              }
            }
            return new HeapItem[]{parentRef};
          }
        } else {
          // Without paths, the children of a FieldRef are every field in the heap that refers to
          // its referrer object, found by scanning all object indices in chunks.
          int referrerIndex = fieldRef.getReferrerIndex();
          ArrayList<HeapItem> objects = new ArrayList<>();
          final MutableFlag topTruncated = new MutableFlag();
          final MutableFlag valueTruncated = new MutableFlag();
          final PortHolder refersCount = new PortHolder();
          new ChunkedRunner() {
            @Override
            protected boolean processIndex(int i) {
              long elementCount = 0;
              boolean isArray = heap.isArray(i);
              for (int j = 0, count = heap.getFieldCount(i); j < count; j++) {
                int refIndex = heap.getReference(i, j);
                if (refIndex == referrerIndex) {
                  // Updates to the shared list and counters are serialized across processIndex
                  // calls.
                  synchronized (objects) {
                    // Only an object's first matching field counts it as a new referrer. With the
                    // default of 500, the 501st referring object sets topTruncated and returns
                    // false before any of its fields are added.
                    if (elementCount == 0) {
                      refersCount.increment();
                      if (refersCount.getValue() > referrerLimit) {
                        topTruncated.setValue(true);
                        return false;
                      }
                    }
                    elementCount++;
                    // In an array, only the first arrayElementLimit matching elements are kept.
                    // With the default of 20, the 21st ends this object with true, so the scan
                    // still moves on to other objects.
                    if (isArray && elementCount > arrayElementLimit) {
                      valueTruncated.setValue(true);
                      return true;
                    }
                    objects.add(new FieldRef(i, j));
                  }
                }
              }
              return true;
            }
          }.forEachRange(heap.getObjectCount());
          
          // A trailing text row tells which limit was hit. If both limits were hit, the text
          // mentions both.
          if (topTruncated.getValue())
            objects.add(new NamedAllocationSource(valueTruncated.getValue() ? "and more from these and other objects..." : "and more from other objects..."));
          else if (valueTruncated.getValue())
            objects.add(new NamedAllocationSource("and more from these objects..."));
          
          return HeapItem.toArray(objects);
        }
      } else if (node instanceof SkippedElementsNode) {
        SkippedElementsNode skipNode = (SkippedElementsNode)node;
        // The marker row has one child: the path element where the shown part of the chain
        // resumes.
        return new HeapItem[]{skipNode.target};
      } else if (node instanceof NamedValue) {
        return HeapItem.EMPTY;
      } else {
        throw new UnexpectedValueException(node);
      }
    }

    @NotNull
    public Object getValue(@NotNull HeapItem node) {
      if (node instanceof FieldRef) {
        FieldRef fieldRef = (FieldRef)node;
        // A FieldRef is shown as the value encoded from its referrer and field indices; any other
        // node is shown as itself.
        return ByteCodec.encode(fieldRef.getReferrerIndex(), fieldRef.getFieldIndex());
      } else {
        return node;
      }
    }

    @Override
    @NotNull
    public Object wrapElement(@NotNull Object element) {
      return getValue((HeapItem)element);
    }

    @Override
    public boolean computeIsLeaf(@NotNull Object element) {
      // The tree's leaf test is delegated to isExpandable.
      return isExpandable((HeapItem)element);
    }

    @NotNull
    @Override
    public Object[] getDefaultChildren(@NotNull Object node) {
      return getChildren((HeapItem)node);
    }

    @NotNull
    @Override
    protected Object[] newElementArray() {
      return getRows();
    }
  }

  /**
   * Both comparators sort by a size looked up for the referrer object. NamedValue rows, including
   * skip markers, get Long.MAX_VALUE and so sort as the largest. Any type not handled throws
   * UnexpectedValueException.
   */
  private final class RetainedSizeComparator implements Comparator {
    public int compareItems(HeapItem first, HeapItem second) {
      return Utils.compareLong(retainedSizeOf(first), retainedSizeOf(second));
    }

    private long retainedSizeOf(Object o) {
      if (o instanceof FieldRef) {
        FieldRef ref = (FieldRef)o;
        return heap.getRetainedSize(ref.getReferrerIndex());
      } else if (o instanceof ArrayNode || o instanceof ObjectGroup) {
        return 0;
      } else if (o instanceof NamedValue) {
        return Long.MAX_VALUE;
      } else {
        throw new UnexpectedValueException(o);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareItems((HeapItem)o1, (HeapItem)o2);
    }
  }

  private final class ShallowSizeComparator implements Comparator {
    public int compareItems(HeapItem first, HeapItem second) {
      return Utils.compareLong(sizeOf(first), sizeOf(second));
    }

    private long sizeOf(Object o) {
      if (o instanceof FieldRef) {
        FieldRef ref = (FieldRef)o;
        return heap.getShallowSize(ref.getReferrerIndex());
      } else if (o instanceof ArrayNode) {
        return 0;
      } else if (o instanceof ObjectGroup) {
        // Unlike retained size, a group's shallow size is its total size.
        return ((ObjectGroup)o).getTotalSize();
      } else if (o instanceof NamedValue) {
        return Long.MAX_VALUE;
      } else {
        throw new UnexpectedValueException(o);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareItems((HeapItem)o1, (HeapItem)o2);
    }
  }

  @NotNull
  private List<MessageItem> getHelpTopics() {
    return List.of();
  }

  @Nullable2
  private ObjectId getSelectedObject() {
    FieldRef path = getSelectedPath();
    // The object is derived from the referrer of the selected path element. Any other selection
    // yields null.
    return path != null ? new ObjectId(path.getReferrerIndex()) : null;
  }

  @Nullable2
  private Describable getSelectedRef() {
    Object node = table.getSelectedValue();
    // Only a selected ObjectGroup yields a describable node; any other selection yields null.
    return node instanceof ObjectGroup ? ((ObjectGroup)node).toNode() : null;
  }

  @Nullable2
  private FieldRef getSelectedPath() {
    Object node = table.getSelectedValue();
    return node instanceof FieldRef ? (FieldRef)node : null;
  }

  @NotNull
  private int[] getObjectIds() {
    return objectIds;
  }
  
  /**
   * This is called from both model constructors, so the outer fields it reads must already be set.
   * The second constructor sorts by name and the first sorts by retained size.
   */
  protected void addColumns(@NotNull ColumnSet<HeapItem> store) {
    TreeColumn<HeapItem> baseColumn = new TreeColumn<>("Name", new NodeComparator(heap), new ReferenceNodeRenderer(snapshot.getContext(), heap, fieldFilter));
    store.add(baseColumn);
    TreeColumn<HeapItem> retainedColumn = new TreeColumn<>("Retained Size", new RetainedSizeComparator(), new ShallowSizeAggregator(heap, 0, false), "Retained size of objects (in bytes)");
    store.add(retainedColumn);
    store.add(new TreeColumn<>("Shallow Size", new ShallowSizeComparator(), new ObjectSizeAggregator(heap, false), "Shallow size of objects (in bytes)"));
    store.setActiveColumn(sortByName ? baseColumn : retainedColumn);
  }

  private static final class PathCountRenderer extends ListItemRenderer {
    protected void updateText(@NotNull Integer item) {
      // For example, 1 is shown as "Shortest path" and 10 as "10 shortest paths". A non-positive
      // value fails the requirePositive check.
      int pathCount = Preconditions2.requirePositive(item);
      String text;
      if (pathCount == 1)
        text = "Shortest path";
      else
        text = pathCount + " shortest paths";
      showText(text);
    }

    @Override
    protected void bindValue(@NotNull Object value) {
      updateText((Integer) value);
    }

    private void showText(@NotNull String text) {
      addText(text);
    }
  }

  /**
   * This is the row that stands for a collapsed stretch of a long path. Its name carries the
   * count, and target is the element after the skipped stretch.
   */
  static class SkippedElementsNode extends NamedValue {
    @NotNull
    final FieldRef target;

    public SkippedElementsNode(@NotNull String name, @NotNull FieldRef target) {
      super(name);
      this.target = target;
    }
  }

  /**
   * Each button edits ignoredRefs and then runs onChange, which is the constructor's refresh, so
   * paths are searched again without the changed edges.
   */
  private final class ActionsPanel extends JPanel {
    private final Runnable onChange;

    public ActionsPanel(@NotNull Runnable onChange) {
      super(new BorderLayout());
      this.onChange = onChange;

      ButtonBar bar = new ButtonBar(new com.alvero.ae.action.ActionGroup(
              new IgnoreSelectedAction(), new UndoLastIgnoredAction(), new UndoAllIgnoredAction()), 0);
      add(bar, BorderLayout.CENTER);
    }

    private final class IgnoreSelectedAction extends AppAction {
      public IgnoreSelectedAction() {
        setName("Ignore Selected Reference{I}");
        setFocusable(false);
      }

      @Override
      public void perform(@NotNull ActionContext context) {
        FieldRef ref = getIgnorableRef();
        ignoredRefs.add(ref);
        onChange.run();
      }

      @Override
      public void prepare(@NotNull ActionContext context) {
        setEnabled(getIgnorableRef() != null);
      }

      /**
       * A selected FieldRef whose field index is -1 returns null, which disables the button
       * through prepare.
       */
      private FieldRef getIgnorableRef() {
        Object selected = table.getSelectedValue();
        if (selected instanceof FieldRef) {
          FieldRef ref = (FieldRef)selected;
          // a reference without a field cannot be ignored
          return ref.getFieldIndex() != -1 ? ref : null;
        } else {
          return null;
        }
      }
    }

    private final class UndoLastIgnoredAction extends AppAction {
      public UndoLastIgnoredAction() {
        setName("Undo Last Ignored Ref{L}");
        setFocusable(false);
      }

      @Override
      public void perform(@NotNull ActionContext context) {
        if (ignoredRefs.isEmpty())
          return;
        ignoredRefs.removeLast();
        onChange.run();
      }

      @Override
      public void prepare(@NotNull ActionContext context) {
        setEnabled(!ignoredRefs.isEmpty());
      }
    }

    private final class UndoAllIgnoredAction extends AppAction {
      public UndoAllIgnoredAction() {
        setFocusable(false);
      }

      @Override
      public void perform(@NotNull ActionContext context) {
        ignoredRefs.clear();
        onChange.run();
      }

      @Override
      public void prepare(@NotNull ActionContext context) {
        // The label is rebuilt on every prepare so it shows the current count; with three ignored
        // edges it shows 3 in parentheses.
        setName("Undo All Ignored Refs (" + ignoredRefs.size() + "){A}");
        setEnabled(!ignoredRefs.isEmpty());
      }
    }
  }
}

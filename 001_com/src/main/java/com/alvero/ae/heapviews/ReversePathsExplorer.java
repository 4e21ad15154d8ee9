/*
 * Builds a Swing tree-table of heap objects that shows the reference chains leading to a set of
 * target objects, in one of two modes. With a plain id array, the rows are nodes for the targets,
 * and expanding a path node scans the whole heap for the objects that refer to it. With source and
 * target object sets, a path search runs up front: each row is a distinct starting object, and
 * expanding it walks each found chain, shortening very long ones. The path-count combo box and the
 * ignore toolbar change shared state (a stored preference and the ignored-reference list) and then
 * run one shared reload runnable, which searches again, replaces the model rows and reloads the
 * table. Context bindings expose the current selection to menu actions.
 */
package com.alvero.ae.heapviews;

import collections.primitive.IntHashSet;

import com.alvero.actions.ActionGroups;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.ComboBox;
import com.alvero.ui.nodes.MessageNode;
import com.alvero.ui.SelectedItemListener;
import com.alvero.ui.NameStyle;
import com.alvero.ui.Fill;
import com.alvero.ui.treetable.TreeTableStyle;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ui.treetable.Column;
import com.alvero.ui.ColumnModel;
import com.alvero.ui.treetable.TreeTableModel;
import com.alvero.ui.treetable.TreeTableScrollPane;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.ReferenceDescriptor;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.views.Browsable;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ui.toolbar.MenuBuilder;
import com.alvero.ui.titles.ViewTitle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Bindings;
import com.alvero.ui.context.Keys;
import com.alvero.ui.heapviews.ClassNode;
import com.alvero.ae.columns.GroupNode;
import com.alvero.ui.heapviews.MoreNode;
import com.alvero.laf.metal.ProgressListener;
import com.alvero.util.ConfigKey;
import com.alvero.util.NegativeValueException;
import com.alvero.util.Numbers;
import com.alvero.util.BooleanResult;
import com.alvero.app.Session;
import com.alvero.snapshot.appcontext.HeapNode;
import com.alvero.snapshot.appcontext.ObjectSelection;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.appcontext.patch.ReferenceKinds;
import com.alvero.snapshot.appcontext.ReferencePath;
import com.alvero.snapshot.appcontext.PathFinder;
import com.alvero.snapshot.appcontext.ObjectKind;
import com.alvero.snapshot.appcontext.sets.ObjectSet;
import com.alvero.snapshot.PathKeys;
import com.alvero.snapshot.ObjectScanner;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Supplies the component and the tree to the browser framework. All mode-specific behaviour is
 * chosen by which constructor ran, mainly through whether the model's paths are null.
 */
public class ReversePathsExplorer implements Browsable<HeapNode> {
  @NotNull private static final String EXPLORER_ID = "incoming-ref-explorer";
  @NotNull public static final HelpTopic PATHS_HELP_TOPIC =
      new HelpTopic(MenuIcons.PATHS, "Working with paths");

  @NotNull private final Session session;
  @NotNull protected final HeapMemory heap;
  @NotNull private final JComponent view;
  @NotNull protected final ActionGroup<HeapNode> table;
  /**
   * Resolved target object ids. getTargetIds hands out this array itself, so callers share it.
   */
  @NotNull private final int[] targetIds;
  /**
   * True only when one target exists and it was also among the sources. setPaths then adds a note
   * row, and the constructor moves the selection.
   */
  private final boolean targetIsRoot;
  private final boolean sortByName;
  @Nullable private final PathFinder.Filter refFilter;
  @NotNull private final BooleanPreference ignoreSoftWeakRefsSetting;
  @NotNull private final IntPreference pathCountSetting;
  @NotNull protected final PathTreeModel model;
  private final NameStyle nameStyle;
  private final boolean targetIsFinalizer;
  /**
   * References the user chose to ignore, in the order they were added. Each entry rejects one
   * (object id, field index) pair in every later path search; UndoLastIgnoredAction removes the
   * newest entry.
   */
  private final ArrayList<ReferencePath> ignoredRefs;
  /**
   * Null in the target-list mode, which has no ignore actions.
   */
  private final IgnoreToolbar toolbar;

  /**
   * Set only by the set-based constructor, before the model is built, so that setPaths can tell
   * "unreachable from GC roots" apart from "no paths found". It stays false in the target-list
   * mode.
   */
  private boolean unreachable;

  /**
   * Largest number of distinct referrer objects listed under one node in the referrer-scan mode
   * (default 500). Going past it adds a MoreNode instead.
   */
  private static final int REFERRER_LIMIT = ConfigKey.getInt("yjp.incoming-refs.referrer.limit", 500);
  /**
   * Largest number of matching elements taken from any one array referrer (default 20). For
   * example, an array with 30 slots pointing at the target adds 20 rows and sets the array flag.
   */
  private static final int ARRAY_ELEMENT_LIMIT = ConfigKey.getInt("yjp.incoming-refs.array.element.limit", 20);
  /* path halves longer than the limit get partially elided with the following note:
     "<n path elements were skipped>" */
  private static final int HALF_PATH_LENGTH_LIMIT = ConfigKey.getInt("yk.path.half.length.limit", 100);
  private static final int ELISION_MARGIN = 5;
  /* a half path is elided only if it exceeds the limit by more than this margin */

  public ReversePathsExplorer(@NotNull Session session, @NotNull HeapMemory heap,
                              @NotNull int[] targetIds,
                              @NotNull ViewTitle pathStyle, @NotNull String title) {
    // Target-list mode. The fields that addColumns and setPaths read (sortByName, nameStyle,
    // targetIsRoot) must be assigned before the PathTreeModel is built, because the model
    // constructor calls back into them.
    this.session = session;
    this.heap = heap;
    PreferenceStore u = session.getSettings();
    ignoreSoftWeakRefsSetting = new BooleanPreference(u, "paths.ignore-soft-weak-refs", true);
    pathCountSetting = new IntPreference(u, "rev-paths-explorer.path-count", 1);
    this.targetIds = targetIds;
    sortByName = false;
    nameStyle = null;
    this.refFilter = null;
    targetIsFinalizer = false;
    targetIsRoot = false;
    toolbar = null;
    ignoredRefs = new ArrayList<>();

    // paths stays null in this model, so expanding a node scans for referrers rather than walking
    // precomputed chains.
    model = new PathTreeModel(targetIds);

    table = new TreeTableBuilder<HeapNode>().model(model).title(title).viewTitle(pathStyle).sortable()
            .persistState(session.getSettings(), EXPLORER_ID).build();
    table.setStyle(TreeTableStyle.PLAIN);

    view = new TreeTableScrollPane(table);

    installListeners();
    PopupMenus.install(table, MenuFactory.createMenuWithActions(session, ActionGroups.ExpandMode.NO_EXPAND_FOR_A_LIST));
  }

  public ReversePathsExplorer(@NotNull Session session, @NotNull HeapMemory heap,
                              @NotNull ObjectSet from, @NotNull ObjectSet to,
                              @Nullable NameStyle nameStyle, @Nullable PathFinder.Filter refFilter) {
    // Path-search mode. Every setting, the filter, targetIsFinalizer and ignoredRefs must be
    // assigned before collectPaths runs, since its filter reads all of them.
    this.session = session;
    PreferenceStore u = session.getSettings();
    ignoreSoftWeakRefsSetting = new BooleanPreference(u, "paths.ignore-soft-weak-refs", true);
    pathCountSetting = new IntPreference(u, "rev-paths-explorer.path-count", 1);
    this.heap = heap;
    sortByName = true;
    this.nameStyle = nameStyle;
    this.refFilter = refFilter;
    ignoredRefs = new ArrayList<>();

    // Both sets are resolved once here. The reload runnable captures these resolved sets, so later
    // reloads reuse them and do not resolve again.
    var finalTargets = to.resolve(this.heap);
    var finalSources = from.resolve(this.heap);
    boolean targetIsRootLocal = false;
    // The finalizer special case is detected only for a single target; with several targets, soft
    // and weak filtering never exempts finalizer references.
    if (finalTargets.size() == 1) {
      int id = finalTargets.first();
      /* the single target is also a source: drop it from the sources */
      if (finalSources.contains(id)) {
        finalSources.remove(id);
        targetIsRootLocal = true;
      }
      targetIsFinalizer = heap.getObjectKind(id) == ObjectKind.FINALIZER;
    } else {
      targetIsFinalizer = false;
    }
    targetIsRoot = targetIsRootLocal;
    targetIds = finalTargets.toArray();
    // Must precede the model construction below, because setPaths reads this flag to choose its
    // empty-result message.
    unreachable = finalTargets.isUnreachable();

    var paths = collectPaths(this.heap, finalSources, finalTargets);

    model = new PathTreeModel(paths);

    ViewTitle pathStyle = new ViewTitle("Paths from \"" + from.getName() +
                                            "\" to \"" + to.getName() + "\"");
    pathStyle.highlighted = true;
    table = new TreeTableBuilder<HeapNode>().model(model).viewTitle(pathStyle).sortable()
            .persistState(session.getSettings(), EXPLORER_ID).build();

    // Runs on every path-count or ignore-list change. Before replacing the rows, it checks whether
    // they were exactly one MessageNode, which setPaths produces only when the previous search
    // found nothing. In that case, the roots are expanded after the reload.
    Runnable reloadPaths = () -> {
      boolean unreachableLocal = model.rows.length == 1 && model.rows[0] instanceof MessageNode;
      model.setPaths(collectPaths(this.heap, finalSources, finalTargets));
      table.reload();
      if (unreachableLocal) table.expandRoots();
    };

    JPanel pathCountPanel = new JPanel(new GridBagLayout());
    // Offers 1, 10, 100 or 500 paths. The choice is saved to pathCountSetting before reloading,
    // because collectPaths reads the count from that preference.
    ComboBox pathCountBox = ComponentUtils.createComboBox(new Integer[]{Integer.valueOf(1), Integer.valueOf(10),
            Integer.valueOf(100), Integer.valueOf(500)});
    pathCountBox.setRenderer(new PathCountRenderer());
    pathCountBox.setSelectedItem(pathCountSetting.get());
    pathCountBox.addItemListener(new SelectedItemListener() {
      @Override
      protected void onItemSelected(@NotNull ItemEvent e) {
        pathCountSetting.set((Integer) e.getItem());
        reloadPaths.run();
      }
    });
    pathCountPanel.add(SwingUtils.createLabel("Show {w}", pathCountBox),
                       new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 5)));
    pathCountPanel.add(pathCountBox,
                       new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE));

    // The toolbar gets the same reload runnable, so ignoring or un-ignoring a reference triggers a
    // new search.
    toolbar = new IgnoreToolbar(reloadPaths);

    // Row 0 holds the path-count panel and the ignore toolbar side by side; the next row holds the
    // table, which fills the remaining space.
    var builder = new GridBuilder(4, 5);
    builder.add(pathCountPanel).bottomGap(5);
    builder.add(toolbar).leftGap(10).bottomGap(5);
    builder.nextRow();
    builder.addFill(new TreeTableScrollPane(table));
    view = builder.getPanel();
    view.setBorder(new EmptyBorder(5, 0, 0, 0));

    installListeners();
    PopupMenus.install(table, MenuFactory.createMenuWithActions(session, ActionGroups.ExpandMode.EXPAND_SELECTED));

    // When the target is itself a root, a selection on the first row is moved to the second.
    if (targetIsRoot && table.getSelectedRow() == 0) table.selectRow(1);
  }

  /**
   * Publishes suppliers for context keys. Each supplier reads the table's selection at the moment
   * it is asked, so bindings stay current without listeners. This needs the table to exist, which
   * is why both constructors call it last.
   */
  private void installListeners() {
    Bindings.bind(table, Keys.HELP_TOPICS, this::getHelpTopics);
    Bindings.bind(table, Keys.SELECTED_OBJECT, this::getSelectedObject);
    Bindings.bind(table, Keys.SELECTED_REFERENCE, this::getSelectedReference);
    Bindings.bind(table, Keys.SELECTED_PATH, this::getSelectedPath);
    Bindings.bind(table, Keys.TARGET_IDS, this::getTargetIds);
  }

  @Override  @NotNull public final JComponent getComponent() { return view; }
  @Override  @NotNull public final ActionGroup<HeapNode> getTree() { return table; }

  private static void runTask(final Runnable taskRunnable, final Boolean wantShowProcessing) {
      taskRunnable.run();
  }

  /**
   * Runs PathFinder with an adapter filter. An explicit refFilter decides on its own; without one,
   * the soft/weak preference and the ignored list apply. Found paths are appended to a list,
   * capped by the stored path count, and returned as an array.
   */
  private ReferencePath[] collectPaths(final HeapMemory heap, final IdSet sources, final IdSet targets) {
    final ArrayList<ReferencePath> paths = new ArrayList<>();
    final boolean ignoreSoftWeakRefs = ignoreSoftWeakRefsSetting.get();
    PathFinder.findPaths(sources, targets, new PathFinder.Filter() {
      @Override
      public boolean acceptObject(int id) {
        // With no explicit filter, every object is accepted.
        return refFilter == null || refFilter.acceptObject(id);
      }

      @Override
      public boolean acceptReference(int id, int fieldNo) {
        if (refFilter != null && !refFilter.acceptReference(id, fieldNo)) return false;
        // Without an explicit filter and with ignoring switched on, non-strong references are
        // rejected. The exception is a finalizer target, where finalizer references still pass.
        // For example, with targetIsFinalizer true, a non-strong finalizer reference gives true &&
        // (false || false), which is false, so it is kept.
        if (refFilter == null && ignoreSoftWeakRefs) {
          ReferenceKinds referenceKinds = ReversePathsExplorer.this.heap.getReferenceKinds();
          if (!referenceKinds.isStrong(id, fieldNo) && (!targetIsFinalizer || !referenceKinds.isFinalizerReference(id, fieldNo)))
            return false;
        }
        // Linear scan of the ignored list; a match on both the object id and the field index
        // rejects the reference.
        for (int i = 0; i < ignoredRefs.size(); i++) {
          ReferencePath ref = ignoredRefs.get(i);
          if (ref.getObjectId() == id && ref.getFieldIndex() == fieldNo) return false;
        }
        return true;
      }
    }, heap, pathCountSetting.get(), paths);
    return paths.toArray(new ReferencePath[0]);
  }

  @NotNull private List<HelpTopic> getHelpTopics() { return List.of(); }

  /**
   * Only ReferencePath rows map to an object. Message, elided and other rows give null.
   */
  @Nullable private ObjectSelection getSelectedObject() {
    ReferencePath path = getSelectedPath();
    return path != null ? new ObjectSelection(path.getObjectId()) : null;
  }

  /**
   * Only ReferenceNode rows carry a reference; ReferencePath rows yield null here.
   */
  @Nullable private ReferenceDescriptor getSelectedReference() {
    final Object value = table.getSelectedValue();
    if (!(value instanceof ReferenceNode)) return null;
    final ReferenceNode node = (ReferenceNode)value;
    return node.getReference();
  }

  @Nullable private ReferencePath getSelectedPath() {
    final Object ref = table.getSelectedValue();
    return ref instanceof ReferencePath ? (ReferencePath)ref : null;
  }

  @NotNull private int[] getTargetIds() { return targetIds; }

  /**
   * Supplies rows and children to the tree-table. It works in two modes that share one model
   * class, told apart by whether paths is null.
   */
  public final class PathTreeModel extends TreeTableModel {
    /**
     * Precomputed chains in the path-search mode; null in the target-list mode.
     */
    private ReferencePath[] paths;
    /**
     * Chain nodes where the display should be shortened. The set is cleared whenever a top-level
     * row is expanded, so it holds markers only for the most recently expanded top-level row.
     */
    private final HashSet<ReferencePath> elisionPoints = new HashSet<>();
      protected HeapNode[] rows;

    public void setRows(HeapNode[] rows) {
      this.rows = rows;
    }

    /**
     * Rows come from NodeCollector for the given ids. addColumns must run after the rows are set,
     * because the super constructor only receives an empty array.
     */
    public PathTreeModel(@NotNull int[] targets) {
      super(HeapNode.EMPTY_ARRAY);
      ArrayList<HeapNode> keys = new ArrayList<>();
      NodeCollector.collect(keys, heap, targets);
      setRows(HeapNode.toArray(keys));
      addColumns(getColumnModel());
    }

    public PathTreeModel(@NotNull ReferencePath[] paths) {
      super(HeapNode.EMPTY_ARRAY);
      setPaths(paths);
      addColumns(getColumnModel());
    }

    /**
     * Keeps the full path list for getChildren but shows each starting object once. For example,
     * paths starting at A, A and B give rows A and B. An empty result gives a single message row;
     * a non-empty result for a root target gets an extra explanatory message row.
     */
    public void setPaths(ReferencePath[] paths) {
      this.paths = paths;
      final ArrayList<HeapNode> keys = new ArrayList<>();
      final IntHashSet visited = new IntHashSet();
      for (ReferencePath path : paths) {
        /* paths starting at the same object are shown as a single row */
        if (visited.contains(path.getObjectId())) continue;
        keys.add(path);
        visited.add(path.getObjectId());
      }

      if (keys.isEmpty())
        keys.add(new MessageNode(unreachable ? "This object is unreachable from GC roots" :
                                                     "No paths found"));
      else if (targetIsRoot)
        keys.add(new MessageNode("The object is a root itself. The paths from other roots to this object " +
                                               "are shown."));
      setRows(HeapNode.toArray(keys));
    }

    /**
     * Class nodes of kind 0 expand. Root paths always report children. In the path-search mode,
     * another path node reports children only when getNext() returns null; in the target-list mode
     * it reports none.
     */
    public boolean isExpandable(@NotNull HeapNode node) {
      if (node instanceof ClassNode) {
        return ((ClassNode)node).getKind() == 0;
      }
      if (node instanceof ReferencePath) {
        ReferencePath path = (ReferencePath)node;
        if (path.isRoot(heap)) return true;
        if (paths != null) return path.getNext() == null;
        return false;
      }
      // This test must stay ahead of the MessageNode test, because ElidedPathNode is a MessageNode
      // and would otherwise be reported as expandable.
      if (node instanceof ElidedPathNode) return false;
      if (node instanceof MessageNode) {
        return true;
      }
      // Any node kind not handled above is rejected with an exception.
      throw new NegativeValueException(node);
    }

    @NotNull
    protected HeapNode[] getRows() {
      return rows;
    }

    @NotNull
    public HeapNode[] getChildren(@NotNull HeapNode node) {
      if (node instanceof ClassNode) {
        final ArrayList<HeapNode> keys = new ArrayList<>();
        NodeCollector.collect(keys, heap, (ClassNode)node);
        HeapNode[] d = HeapNode.toArray(keys);
        if (d != null) return d;
      } else if (node instanceof ReferencePath) {
        final ReferencePath path = (ReferencePath)node;
        if (path.isRoot(heap)) {
          HeapNode[] d = HeapNode.EMPTY_ARRAY;
          if (d != null) return d;
        } else if (paths != null) {
          // top-level row: list the paths starting at this object
          if (getParent(node) == null) {
            final int matchedId = path.getObjectId();

            final ArrayList<HeapNode> matchedBDFs = new ArrayList<>();
            // Elision markers are rebuilt from scratch for this row's chains.
            elisionPoints.clear();
            for (ReferencePath p : paths) {
              if (p.getObjectId() == matchedId) {
                var skippedPath = Checks.notNull(p.getNext());
                matchedBDFs.add(skippedPath);
                int skippedCount = 0;
                // Walks at most HALF_PATH_LENGTH_LIMIT steps. If the chain is longer, the node at
                // index limit (counting from 0) becomes an elision point. With the default 100, a
                // 250-node chain marks its node at index 100.
                for (ReferencePath sp = skippedPath; sp != null; sp = sp.getNext()) {
                  if (skippedCount == HALF_PATH_LENGTH_LIMIT) {
                    elisionPoints.add(sp);
                    break;
                  }
                  skippedCount++;
                }
              }
            }

            HeapNode[] d = HeapNode.toArray(matchedBDFs);
            if (d != null) return d;
          } else {
            // Below the top level, each path node has exactly one child: the next chain element,
            // or none at the chain's end.
            ReferencePath sourcePath = path.getNext();
            if (sourcePath == null) {
              HeapNode[] d = HeapNode.EMPTY_ARRAY;
              if (d != null) return d;
            } else {
              if (elisionPoints.contains(sourcePath)) {
                int size = 0;
                for (ReferencePath sp = sourcePath; sp != null; sp = sp.getNext()) size++;
                // The elision point's remaining length must exceed the limit plus the margin. With
                // defaults, a 250-node chain leaves 150 > 105, so elided = 50. The tail then
                // starts at index 150, giving 100 shown nodes, one skip note, then the last 100
                // nodes. A 200-node chain leaves 100, so it is shown in full.
                if (size > HALF_PATH_LENGTH_LIMIT + ELISION_MARGIN) {
                  int elided = size - HALF_PATH_LENGTH_LIMIT;
                  var tailPath = sourcePath;
                  for (int n = 0; n < elided; n++) {
                    tailPath = Checks.notNull(tailPath.getNext());
                  }
                  HeapNode[] d = new HeapNode[]{new ElidedPathNode("<" + elided + " path elements were skipped>", tailPath)};
                  if (d != null) return d;
                }
              }
              HeapNode[] d = new HeapNode[]{sourcePath};
              if (d != null) return d;
            }
          }
        } else {
          // Target-list mode: the heap is scanned for every object whose field or element points
          // at this path's object, and each match becomes a ReferencePath with that field index.
          final int targetId = path.getObjectId();
          final ArrayList<HeapNode> referrers = new ArrayList<>();
          final BooleanResult tooManyReferrers = new BooleanResult();
          final BooleanResult tooManyArrayRefs = new BooleanResult();
          final ProgressListener progressListener = new ProgressListener();
          new ObjectScanner() {
            @Override
            protected boolean visit(int referrerId) {
              // count is kept per referrer. The global referrer counter is advanced only on a
              // referrer's first match, so several fields in one object count as one referrer.
              long count = 0;
              boolean array = heap.isArray(referrerId);
              int elementCount = heap.getFieldCount(referrerId);
              for (int elementId = 0; elementId < elementCount; elementId++) {
                if (heap.getReferencedId(referrerId, elementId) == targetId) {
                  // The shared list, the counter and the flags are all updated under the lock on
                  // referrers.
                  synchronized (referrers) {
                    if (count == 0) {
                      progressListener.increment();
                      if (progressListener.getCount() > REFERRER_LIMIT) {
                        tooManyReferrers.set(true);
                        // Once the distinct-referrer limit is passed, the flag is set and visit
                        // returns false without adding this referrer.
                        return false;
                      }
                    }

                    count++;
                    // For arrays, matches beyond ARRAY_ELEMENT_LIMIT set a flag and end this
                    // referrer's loop. Non-array referrers add every matching field.
                    if (array && count > ARRAY_ELEMENT_LIMIT) {
                      tooManyArrayRefs.set(true);
                      break;
                    }
                    referrers.add(new ReferencePath(referrerId, elementId));
                  }
                }
              }
              return true;
            }
          }.scan(heap.getObjectIds());
          // Picks the trailing note from the two flags, so the user can see whether other objects,
          // extra elements of the listed arrays, or both were left out.
          if (tooManyReferrers.get())
            referrers.add(new MoreNode(
                    tooManyArrayRefs.get() ?
                            "and more from these and other objects..." :
                            "and more from other objects..."));
          else if (tooManyArrayRefs.get())
            referrers.add(new MoreNode("and more from these objects..."));

          HeapNode[] d = HeapNode.toArray(referrers);
          if (d != null) return d;
        }
      } else if (node instanceof ElidedPathNode) {
        // An elision note has one child, the tail node where display resumes.
        HeapNode[] d = new HeapNode[]{((ElidedPathNode) node).tailPath};
        if (d != null) return d;
      } else if (node instanceof MessageNode) {
        HeapNode[] d = HeapNode.EMPTY_ARRAY;
        if (d != null) return d;
      } else
        throw new NegativeValueException(node);
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public Object getRowKey(@NotNull HeapNode node) {
      if (node instanceof ReferencePath) {
        ReferencePath p = (ReferencePath) node;
        Long k = PathKeys.toKey(p.getObjectId(), p.getFieldIndex());
        if (k != null) return k;
      } else if (node != null) return node;
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    @NotNull
    public Object getNodeKey(@NotNull Object parentKey) {
      // Treats the argument as a HeapNode and returns its row key.
      Object key = this.getRowKey((HeapNode) parentKey);
      if (key != null) return key;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    public boolean hasChildren(@NotNull Object parentKey) {

      // Delegates to isExpandable, so the same mode rules apply.
      return this.isExpandable((HeapNode) parentKey);
    }

    @Override
    @NotNull
    public Object[] getChildNodes(@NotNull Object parentKey) {
      HeapNode[] children = getChildren((HeapNode) parentKey);
      if (children != null) return children;
      throw new IllegalStateException("Method must not return null");
    }

    @Override
    @NotNull
    protected Object[] getRootNodes() {
      HeapNode[] rootRows = getRows();
      if (rootRows != null) return rootRows;
      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Orders by the retained size of a path's object. Group and reference nodes count as 0, and
   * message nodes (elision notes included) count as Long.MAX_VALUE, so they sort after every real
   * object in ascending order. Other kinds throw.
   */
  private final class RetainedSizeComparator implements Comparator {
    public int compareSizes(HeapNode o1, HeapNode o2) {
      return Numbers.compare(sizeOf(o1), sizeOf(o2));
    }

    private long sizeOf(Object o) {
      if (o instanceof ReferencePath) {
        return heap.getRetainedSize(((ReferencePath) o).getObjectId());
      }
      if (o instanceof GroupNode) return 0;
      if (o instanceof ReferenceNode) {
        return 0;
      }
      if (o instanceof MessageNode) {
        return Long.MAX_VALUE;
      }
      throw new NegativeValueException(o);
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareSizes((HeapNode)o1, (HeapNode)o2);
    }
  }

  /**
   * Same ordering as the retained comparator, but it uses shallow size, and reference nodes report
   * their own shallow size instead of 0.
   */
  private final class ShallowSizeComparator implements Comparator {
    public int compareSizes(HeapNode o1, HeapNode o2) {
      return Numbers.compare(sizeOf(o1), sizeOf(o2));
    }

    private long sizeOf(Object o) {
      if (o instanceof ReferencePath) {
        return heap.getShallowSize(((ReferencePath) o).getObjectId());
      }
      if (o instanceof GroupNode) return 0;
      if (o instanceof ReferenceNode) {
        return ((ReferenceNode)o).getShallowSize();
      }
      if (o instanceof MessageNode) {
        return Long.MAX_VALUE;
      }
      throw new NegativeValueException(o);
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareSizes((HeapNode)o1, (HeapNode)o2);
    }
  }

  private static final class PathCountRenderer extends TextCellRenderer {
    @Override
    protected void renderValue(@NotNull Object item) { renderPathCount((Integer)item); }

    /**
     * A count of 1 reads "Shortest path"; 10 reads "10 shortest paths".
     */
    protected void renderPathCount(@NotNull Integer item) {
      int count = Checks.toInt(item);
      setDisplayText(count == 1 ? "Shortest path" : count + " shortest paths");
    }
  }

  /**
   * Adds name, retained-size and shallow-size columns. The default sort is by name in the
   * path-search mode and by retained size in the target-list mode. This runs from the model
   * constructor, so heap, session, nameStyle and sortByName must already be assigned.
   */
  protected void addColumns(@NotNull ColumnModel<HeapNode> columnModel) {
    Column nameColumn = new Column<>("Name", new NameComparator(heap), new NameRenderer(
            session.getContext(), heap, nameStyle));
    columnModel.addColumn(nameColumn);
    Column retainedSizeColumn = new Column<>("Retained Size",
                                                                  new RetainedSizeComparator(),
                                                                  new RetainedSizeRenderer(heap, 0L, false),
                                                                  "Retained size of objects (in bytes)");
    columnModel.addColumn(retainedSizeColumn);
    Column shallowSizeColumn = new Column<>("Shallow Size",
                                                                 new ShallowSizeComparator(),
                                                                 new ShallowSizeRenderer(heap, false),
                                                                 "Shallow size of objects (in bytes)");
    columnModel.addColumn(shallowSizeColumn);
    columnModel.setSortColumn(sortByName ? nameColumn : retainedSizeColumn);
  }

  /**
   * A message row standing in for skipped chain elements; it keeps the node where the visible
   * chain resumes.
   */
  static class ElidedPathNode extends MessageNode {
    @NotNull final ReferencePath tailPath;

    public ElidedPathNode(@NotNull String message, @NotNull ReferencePath tailPath) {
      super(message);
      this.tailPath = tailPath;
    }
  }

  /**
   * Holds three actions that edit ignoredRefs and then run onChange, which triggers a new path
   * search.
   */
  private final class IgnoreToolbar extends JPanel {
    @NotNull private final Runnable onChange;

    public IgnoreToolbar(@NotNull Runnable onChange) {
      super(new BorderLayout());
      this.onChange = onChange;
      add(new ActionToolbar(new MenuBuilder(
              new IgnoreRefAction(),
              new UndoLastIgnoredAction(),
              new UndoAllIgnoredAction()
      ), 0), BorderLayout.CENTER);
    }

    private final class IgnoreRefAction extends AbstractMenuItem {
      public IgnoreRefAction() {
        setTitle("Ignore Selected Reference{I}");
        setToggle(false);
      }

      @Override
      public void perform(@NotNull ActionContext e) {
        ReferencePath p = selectedPath();
        // Relies on update having disabled the action when no suitable reference is selected.
        ignoredRefs.add(p);
        onChange.run();
      }

      @Override
      public void update(@NotNull ActionContext e) {
        setEnabled(selectedPath() != null);
      }

      /**
       * Only a selected ReferencePath whose field index is not -1 can be ignored, because
       * collectPaths matches ignored entries by field index.
       */
      private ReferencePath selectedPath() {
        Object v = table.getSelectedValue();
        if (v instanceof ReferencePath) {
          ReferencePath p = (ReferencePath) v;
          return p.getFieldIndex() == -1 ? null : p;
        }
        return null;
      }
    }

    private final class UndoLastIgnoredAction extends AbstractMenuItem {
      public UndoLastIgnoredAction() {
        setTitle("Undo Last Ignored Ref{L}");
        setToggle(false);
      }

      @Override
      public void perform(@NotNull ActionContext e) {
        // The guard avoids calling removeLast on an empty list.
        if (ignoredRefs.isEmpty()) return;
        ignoredRefs.removeLast();
        onChange.run();
      }

      @Override
      public void update(@NotNull ActionContext e) {
        setEnabled(!ignoredRefs.isEmpty());
      }
    }

    private final class UndoAllIgnoredAction extends AbstractMenuItem {
      public UndoAllIgnoredAction() {
        setToggle(false);
      }

      @Override
      public void perform(@NotNull ActionContext e) {
        ignoredRefs.clear();
        onChange.run();
      }

      @Override
      public void update(@NotNull ActionContext e) {
        // The title is rebuilt on each update to show the current count. For example, three
        // ignored references give "Undo All Ignored Refs (3){A}".
        setTitle("Undo All Ignored Refs (" + ignoredRefs.size() + "){A}");
        setEnabled(!ignoredRefs.isEmpty());
      }
    }
  }
}

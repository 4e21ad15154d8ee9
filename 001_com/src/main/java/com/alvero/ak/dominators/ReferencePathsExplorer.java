/*
 * Builds a tree table that explores reference paths in a heap snapshot, in one of two modes. Given
 * object ids, it lists them as rows, and expanding an edge scans the heap for objects whose fields
 * hold that edge's referrer id, with caps on referrers and array elements. Given two queries, it
 * runs PathFinder between the matched sets. The filter joins a caller's PathFilter, the soft/weak
 * preference and a user-built list of ignored references, and the table shows one row per distinct
 * first referrer, whose children follow each path's parent links and fold long tails into a
 * skipped-elements node. The path-count combo box, the checkbox and the ignore/undo actions all
 * rerun the search through one shared refresh callback.
 */
package com.alvero.ak.dominators;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ByteUtils;
import com.alvero.graph.ParallelObjectVisitor;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.graph.alloc.ObjectRef;
import com.alvero.allocation.PathFinder;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.alloc.RefEdge;
import com.alvero.alloc.Reference;
import com.alvero.graph.alloc.lookup.ReferenceTracer;
import com.alvero.query.xml.Query;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.IntPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ItemComboBox;
import com.alvero.columns.NameFilter;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.Position;
import com.alvero.ui.SelectedItemListener;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ui.action.ActionToolBar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.alloc.StringValue;
import com.alvero.ae.columns.GroupNode;
import com.alvero.ak.arrayview.NamedSource;
import com.alvero.ui.arrayview.Refs;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.ui.overview.ExplorerView;
import com.alvero.ak.table.Column;
import com.alvero.ui.table.ColumnObservers;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ui.table.TableOption;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import app.hash.IntBitSet;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.UnsupportedOsException;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReferencePathsExplorer implements ExplorerView<Reference> {
  public static final @NotNull ActionInfo pathsCategory = new ActionInfo(ActionKind.MEMORY, "Working with paths");
  /**
   * Settings key used by both constructors, so both modes share one stored table layout.
   */
  private static final @NotNull String explorerKey = "incoming-ref-explorer";

  protected final @NotNull HeapSnapshot heap;

  private final @NotNull JComponent component;

  protected final @NotNull DataView<Reference> table;

  /**
   * Ids handed to the context as OBJECT_IDS: the caller's ids in the first mode, the ids matched
   * by the target query in the second.
   */
  private final @NotNull int[] objectIds;
  /**
   * Set only in the paths mode, when the single target object also matched the source query;
   * setPaths then adds a note row.
   */
  private final boolean targetIsRoot;

  protected final @NotNull PathsTableModel model;
  /**
   * Read by setPaths to choose the empty-result message, so it must be set before the model is
   * built.
   */
  private boolean unreachableFromGc;
  private final @NotNull IntPreference pathCount;
  private final @NotNull BooleanPreference ignoreSoftWeak;
  private final boolean pathsBetween;
  private final NameFilter nameFilter;
  private final @Nullable PathFinder.PathFilter pathFilter;
  /**
   * Edges the user chose to ignore, kept in insertion order so "undo last" can pop the newest one;
   * buildPaths rejects any edge whose referrer and field index match an entry.
   */
  private final ArrayList<RefEdge> ignoredRefs;
  private final IgnoreButtonsPanel buttons;
  /**
   * True when the single target's reachability is FINALIZER; finalizer edges are then kept even
   * while soft/weak edges are ignored.
   */
  private final boolean ignoreFinalizer;

  /**
   * Cap on distinct referrer objects gathered by one heap scan; the system property can override
   * the default of 500.
   */
  private static final int referrerLimit = SystemProperties.getInt("yjp.incoming-refs.referrer.limit", 500);
  /**
   * Cap on matching slots taken from one array referrer in a heap scan (default 20); further
   * matches in that array are dropped.
   */
  private static final int arrayElementLimit = SystemProperties.getInt("yjp.incoming-refs.array.element.limit", 20);

  /**
   * Depth along a path, counted from the first child, at which a node is marked as a truncation
   * point.
   */
  private static final int halfLengthLimit = SystemProperties.getInt("yk.path.half.length.limit", 100);
  /**
   * A marked tail is folded only when it exceeds halfLengthLimit by more than this margin, so,
   * with the defaults, a tail of 104 nodes is shown whole rather than replaced by a skip of four.
   */
  private static final int extraPathMargin = 5;
  private final @NotNull AppComponent2 session;

  /**
   * Incoming-references mode: rows come from RefsCollector and allPaths stays null, so expanding
   * an edge takes the heap-scan branch of computeChildren.
   */
  public ReferencePathsExplorer(
      @NotNull AppComponent2 session, @NotNull HeapSnapshot heap, @NotNull int[] objectIds,
      @NotNull ExportSection section, @NotNull String title) {
    this.session = session;
    PreferenceStore registry = session.getRegistry();
    ignoreSoftWeak = new BooleanPreference(registry, "paths.ignore-soft-weak-refs", true);
    pathCount = new IntPreference(registry, "rev-paths-explorer.path-count", 1);

    this.objectIds = objectIds;
    this.pathsBetween = false;
    this.nameFilter = null;
    this.pathFilter = null;
    this.buttons = null;
    this.ignoredRefs = new ArrayList<>();

    this.heap = heap;
    // The model constructor calls configureColumns, which reads heap, session and nameFilter, so
    // those fields are assigned first.
    this.model = new PathsTableModel(objectIds);
    this.table = new ViewBuilder<Reference>().withModel(model).withTitle(title).withExportSection(section).withDefaults().withSettings(session.getRegistry(), explorerKey).build();
    table.setOption(TableOption.TREE_MODE);
    component = new TableScrollPane(table);
    targetIsRoot = false;
    this.ignoreFinalizer = false;
    
    bindSelectionHandlers();
    
    FileChooserHelper.install(table, MenuFactory.createSelectionMenu(session, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));
  }

  /**
   * Paths-between mode: evaluates both queries, finds paths with buildPaths and adds controls that
   * recompute them.
   */
  public ReferencePathsExplorer(
      @NotNull AppComponent2 session, @NotNull final HeapSnapshot heap, @NotNull Query fromQ, @NotNull Query toQ, @Nullable NameFilter nameFilter,
      @Nullable PathFinder.PathFilter pathFilter) {
    this.session = session;
    PreferenceStore registry = session.getRegistry();
    ignoreSoftWeak = new BooleanPreference(registry, "paths.ignore-soft-weak-refs", true);
    pathCount = new IntPreference(registry, "rev-paths-explorer.path-count", 1);;

    this.heap = heap;
    pathsBetween = true;
    this.nameFilter = nameFilter;
    this.pathFilter = pathFilter;
    this.ignoredRefs = new ArrayList<>();

    // Eval queries
    HeapMarker toHM = toQ.evaluate(this.heap);
    HeapMarker fromHM = fromQ.evaluate(this.heap);

    boolean targetIsRoot = false;
    boolean ignoreFinalizer = false;
    // Only a single target is checked; if it also matched the source query it is removed from the
    // source set, so it is not counted as a path to itself, and the root note is enabled.
    if (toHM.size() == 1) {
      int oneTo = toHM.first();
      if (fromHM.isMarked(oneTo)) {
        fromHM.unmark(oneTo);
        targetIsRoot = true;
      }
      ignoreFinalizer = heap.getReachability(oneTo) == ReachabilityLevel.FINALIZER;
    }
    // Stored before the model is created because setPaths reads targetIsRoot and ignoreFinalizer
    // through buildPaths and the row setup.
    this.targetIsRoot = targetIsRoot;
    this.ignoreFinalizer = ignoreFinalizer;

    this.objectIds = toHM.toArray();
    unreachableFromGc = toHM.isAllUnreachable();
    this.model = new PathsTableModel(buildPaths(this.heap, fromHM, toHM));

    ExportSection section = new ExportSection("Paths from \"" + fromQ.getName() + "\" to \"" + toQ.getName() + '"');
    section.userDefined = true;
    this.table = new ViewBuilder<Reference>().withModel(model).withExportSection(section).withDefaults().withSettings(session.getRegistry(), explorerKey).build();

    /// This is user's custom query, allow changing paths count ///

    final Runnable refresh = () -> {
      // True when the table shows only a message row; then the new result is expanded fully after
      // the reload.
      boolean dummy = model.rows.length == 1 && model.rows[0] instanceof StringValue;
      model.setPaths(buildPaths(this.heap, fromHM, toHM));
      table.refresh();
      if (dummy) table.expandAll();
    };

    JPanel panel = new JPanel(new GridBagLayout());
    Integer[] counts = new Integer[] {1, 10, 100, 500};
    ItemComboBox pathsCount = SwingUtils.createListModel(counts);
    pathsCount.setRenderer(new PathCountRenderer());
    // Starts from the stored preference; a stored value missing from the four choices is not added
    // to the list.
    pathsCount.setSelectedItem(pathCount.getValue());
    pathsCount.addItemListener(new SelectedItemListener() {
      @Override
      protected void onItemSelected(@NotNull ItemEvent e) {
        pathCount.setValue((Integer)e.getItem());
        refresh.run();
      }
    });
    panel.add(ComponentUtils.createLabelFor("Show {w}", pathsCount),
        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 10, 0, 5)));
    panel.add(pathsCount, new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Position.WEST, Fill.NONE));
    
    buttons = new IgnoreButtonsPanel(refresh);

    GridBuilder gb = new GridBuilder(4, 5);

    gb.add(panel).padRight(5);
    // The soft/weak checkbox appears only without a caller filter, since acceptsEdge applies the
    // preference only in that case; its label leaves out "finalizer" when finalizer edges are
    // kept.
    if (pathFilter == null) {
      JCheckBox b2 = ComponentUtils.createCheckBox(ignoreFinalizer ? "Ignore soft/weak references{g}" : "Ignore soft/weak/finalizer references{g}");
      CheckBoxBinder.bind(b2, ignoreSoftWeak, b -> refresh.run());
      gb.add(b2).padLeft(10).padRight(5);
    }
    gb.add(buttons).padLeft(10).padRight(5);
    gb.nextRow();

    gb.addStretched(new TableScrollPane(table));

    component = gb.getPanel();
    component.setBorder(new EmptyBorder(5, 0, 0, 0));

    bindSelectionHandlers();

    FileChooserHelper.install(table, MenuFactory.createSelectionMenu(session, ExpandNodeAction.ExpandMode.EXPAND_SELECTED));

    // With a root target, a first row that is selected is moved to the second row.
    if (targetIsRoot && table.getSelectedRow() == 0) table.setSelectedRow(1);
  }
  
  /**
   * Registers suppliers the context calls on demand, so each value reflects the selection at the
   * time of the call.
   */
  private void bindSelectionHandlers() {
    ComponentContextFactory.register(table, PropertyKeys.ACTIONS, this::emptyActions);
    ComponentContextFactory.register(table, PropertyKeys.SELECTED_OBJECT, this::getSelectedObjectRef);
    ComponentContextFactory.register(table, PropertyKeys.DETAILS, this::getSelectedDetails);
    ComponentContextFactory.register(table, PropertyKeys.SELECTED_EDGE, this::getSelectedPath);
    ComponentContextFactory.register(table, PropertyKeys.OBJECT_IDS, this::getObjectIds);
  }
  
  @Override
  @NotNull
  public final JComponent getComponent() { return component; }

  @Override
  @NotNull
  public final DataView<Reference> getTable() { return table; }
  
  /**
   * Gathers up to pathCount paths from fromHM to toHM into an array; the filter is rebuilt on each
   * call so the current soft/weak preference and ignored list take effect.
   */
  private @NotNull RefEdge[] buildPaths(
      @NotNull HeapSnapshot h, @NotNull final HeapMarker fromHM, @NotNull final HeapMarker toHM) {
    ArrayList<RefEdge> paths = new ArrayList<>();
    final boolean ignoreSoft = ignoreSoftWeak.getValue();
    PathFinder.PathFilter pf = new PathFinder.PathFilter() {
      @Override
      public boolean acceptsNode(int refId) {
        // Node acceptance is left entirely to the caller's filter; without one every node passes.
        if (pathFilter != null) return pathFilter.acceptsNode(refId);
        return true;
      }
      
      @Override
      public boolean acceptsEdge(int fromId, int position) {
        if (pathFilter != null)
          if (!pathFilter.acceptsEdge(fromId, position)) return false;
        // A caller's filter replaces the soft/weak rule; without one, a non-strong edge is
        // rejected unless it is a finalizer edge and ignoreFinalizer is set.
        if (pathFilter == null && ignoreSoft) {
          final ReferenceTracer tracer = heap.getReferenceTracer();
          if (!tracer.isStrongReference(fromId, position) && !(ignoreFinalizer && tracer.isFinalizerReference(fromId, position))) return false;
        }
        // A linear scan over the ignored edges; an edge is dropped when both its referrer id and
        // field position match.
        for (int i = 0; i < ignoredRefs.size(); i++) {
          RefEdge e = ignoredRefs.get(i);
          if (e.getReferrerId() == fromId && e.getFieldIndex() == position) return false;
        }
        return true;
      }
    };
    // The preference holds one of the combo values, so at most that many paths are requested.
    PathFinder.findPaths(fromHM, toHM, pf, h, pathCount.getValue(), paths);
    return paths.toArray(new RefEdge[0]);
  }
  
  private @NotNull List<ActionInfo> emptyActions() {
    return List.of();
  }
  
  private @Nullable ObjectRef getSelectedObjectRef() {
    final RefEdge element = getSelectedPath();
    // The selected object is the referrer of the selected edge; non-edge rows give null.
    return element == null ? null : new ObjectRef(element.getReferrerId());
  }
  
  private @Nullable ObjectDetails getSelectedDetails() {
    Object o = table.getSelectedElement();
    // Details exist only for SummaryNode rows; any other selection yields null.
    return !(o instanceof SummaryNode) ? null : ((SummaryNode)o).getDetails();
  }

  private @Nullable RefEdge getSelectedPath() {
    Object o = table.getSelectedElement();
    return !(o instanceof RefEdge) ? null : (RefEdge)o;
  }

  private @NotNull int[] getObjectIds() {
    return objectIds;
  }

  /**
   * Called from the model constructors; the default sort is by name for paths between queries and
   * by retained size otherwise.
   */
  protected void configureColumns(@NotNull ColumnObservers<Reference> observers) {
    final Column<Reference> name =
        observers.add(new Column<>("Name", new NodeComparator(heap), new PathNodeRenderer(session.getThreadPool(), heap, nameFilter)));
    final Column<Reference> retained = observers.add(
        new Column<>("Retained Size", new RetainedSizeComparator(), new GraphNode(heap, 0L, false), "Retained size of objects (in bytes)"));
    observers.add(
        new Column<Reference>(
            "Shallow Size", new ShallowSizeComparator(), new ShallowSizeRenderer(heap, false), "Shallow size of objects (in bytes)"));
    observers.setDefaultSort(pathsBetween ? name : retained);
  }

  private static final class PathCountRenderer extends TextCellRenderer {
    @Override
    protected void render(@NotNull Object o) {
      // The combo only holds positive Integers; zero or less fails the check. For example, 1 shows
      // "Shortest path" and 10 shows "10 shortest paths".
      int n = (Integer) o;
      if (n <= 0) Checks.fail();

      String name = null;
      if (n == 1) name = "Shortest path";
      else name = n + " shortest paths";
      showText(name);
    }
  }

  /**
   * Tree model whose root rows are stored in rows; children are computed lazily per node and, in
   * paths mode, come from allPaths via parent links.
   */
  public final class PathsTableModel extends ObservedTree {
    protected Reference[] rows;
    private RefEdge[] allPaths;
    /**
     * Truncation points found while the most recent root row was expanded; cleared and refilled at
     * every root expansion and read when deeper nodes expand.
     */
    private final HashSet<RefEdge> truncatedNodes = new HashSet<>();

    public PathsTableModel(@NotNull int[] objectIds) {
      super(Reference.EMPTY);

      ArrayList<Reference> root = new ArrayList<>();
      RefsCollector.collect(root, heap, objectIds);
      setRows(Reference.toArray(root));

      configureColumns(getObservers());
    }

    public PathsTableModel(@NotNull RefEdge[] paths) {
      super(Reference.EMPTY);
      setPaths(paths);
      configureColumns(getObservers());
    }

    public void setRows(Reference[] rows) {
      this.rows = rows;
    }

    /**
     * Keeps only the first path for each distinct first referrer as a row, in input order;
     * computeChildren later collects all paths for that referrer. An empty result becomes one
     * message row, and a root target adds a note row after the paths.
     */
    public void setPaths(RefEdge[] paths) {
      this.allPaths = paths;

      // separate paths by 1st outgoing edge
      ArrayList<Reference> rows = new ArrayList<>();
      final IntBitSet visited = new IntBitSet();
      for (RefEdge path : paths) {
        if (!visited.contains(path.getReferrerId())) {
          rows.add(path);
          visited.add(path.getReferrerId());
        }
      }

      if (rows.isEmpty()) // no paths found, show a message
        rows.add(new StringValue(unreachableFromGc ? "This object is unreachable from GC roots" : "No paths found"));
      else if (targetIsRoot) rows.add(new StringValue("The object is a root itself. The paths from other roots to this object are shown."));

      setRows(Reference.toArray(rows));
    }

    public boolean hasChildren(@NotNull Reference e) {
      // Only top-level Refs nodes expand; deeper ones are leaves.
      if (e instanceof Refs) return ((Refs)e).getDepth() == 0;
      if (e instanceof RefEdge) {
        RefEdge element = (RefEdge)e;
        if (element.isValidFor(heap)) return true;
        // With computed paths, an edge that fails isValidFor reports children only when it has no
        // parent link.
        if (allPaths != null)
          return element.getParent() == null;
        return false;
      }
      // Must be tested before StringValue because SkippedElementsNode extends it.
      if (e instanceof SkippedElementsNode) return false;
      if (e instanceof StringValue) return true;
      throw new UnsupportedOsException(e);
    }

    protected @NotNull Reference[] getRows() {
      return rows;
    }

    /**
     * Builds the children for a node by its type; each branch returns, and the final throw is
     * reached only if none did.
     */
    public @NotNull Reference[] computeChildren(@NotNull Reference e) {
      if (e instanceof Refs) {
        ArrayList<Reference> children = new ArrayList<>();
        RefsCollector.collect(children, heap, (Refs)e);
        Reference[] a = Reference.toArray(children);
        if (a != null) return a;
      } else if (e instanceof RefEdge) {
        RefEdge element = (RefEdge)e;

        // Edges that pass isValidFor get no children here.
        if (element.isValidFor(heap)) {
          Reference[] a = Reference.EMPTY;
          if (a != null) return a;
        }

        else if (allPaths != null) {
          // For a root row, returns the next step of every path starting at that referrer and
          // marks for each path the node reached after halfLengthLimit parent steps; with the
          // default 100, a path whose tail runs past 100 steps has its 100th ancestor marked.
          if (getParent(e) == null) { // Root element, fetch children from the found paths
            // Get all 1st elements that lead to this RefEdge
            final int referrerId = element.getReferrerId();
            ArrayList<RefEdge> osPath = new ArrayList<>();
            truncatedNodes.clear();

            for (RefEdge path : allPaths) {
              if (path.getReferrerId() == referrerId) {
                RefEdge onePermittedRef = path.getParent();
                // Every found path is expected to extend past its first edge.
                if (onePermittedRef == null) Checks.fail();
                osPath.add(onePermittedRef);

                // Identify long paths
                int i = 0;
                RefEdge point = onePermittedRef;
                while (point != null) {
                  if (i == halfLengthLimit) {
                    truncatedNodes.add(point);
                    break;
                  }
                  point = point.getParent();
                  i++;
                }
              }
            }

            Reference[] a = Reference.toArray(osPath);
            if (a != null) return a;
          }

          else {
            // A non-root node's only child is its parent link, the next step toward the target.
            RefEdge node = element.getParent();

            // The last element
            if (node == null) {
              Reference[] a = Reference.EMPTY;
              if (a != null) return a;
            } else {

              // Introduce artificial path element for long paths
              if (truncatedNodes.contains(node)) {
                // Counts the nodes from node to the end of the chain, node included. With the
                // defaults a 130-node tail gives i = 130 > 105, so i becomes 30 and point moves 30
                // steps to the node that starts the last 100; the 30 skipped nodes include node
                // itself.
                int i = 0;
                RefEdge point = node;
                while (point != null) {
                  point = point.getParent();
                  i++;
                }
                if (i > halfLengthLimit + extraPathMargin) {
                  i = i - halfLengthLimit;
                  point = node;
                  for (int j = 0; j < i; j++) {
                    point = point.getParent();
                    if (point == null) Checks.fail();
                  }
                  // The skip row wraps point; expanding it later shows point and the path resumes
                  // from there.
                  Reference[] a = new Reference[] {new SkippedElementsNode("<" + i + " path elements were skipped>", point)};
                  if (a != null) return a;
                }
              }

              Reference[] a = new Reference[] {node};
              if (a != null) return a;
            }

          }

        } else {
          // No computed paths: collect the direct referrers by scanning the heap
          final int targetId = element.getReferrerId();
          // Result list, limit flags and referrer counter are shared by all calls to visitObject.
          final ArrayList<Reference> results = new ArrayList<>();
          final BooleanFlag tooManyReferrers = new BooleanFlag();
          final BooleanFlag tooManyElements = new BooleanFlag();
          final Counter referrerCount = new Counter();

          new ParallelObjectVisitor() {
            @Override
            protected boolean visitObject(int sourceId) {
              // Per-object count of slots holding targetId, so the referrer counter rises only on
              // an object's first match.
              long matchingFields = 0;
              boolean isArray = heap.isArray(sourceId);
              int count = heap.getFieldCount(sourceId);
              for (int field = 0; field < count; field++) {
                if (heap.getFieldValue(sourceId, field) == targetId) {

                  // Updates to the list and the counter share one lock on results, since
                  // visitObject may run on several threads.
                  synchronized (results) {
                    if (matchingFields == 0) {
                      referrerCount.increment();
                      // The 501st referrer, with the default cap, sets the flag and returns false
                      // without adding its edge.
                      if (referrerCount.get() > referrerLimit) {
                        tooManyReferrers.set(true);
                        return false;
                      }
                    }

                    matchingFields++;

                    // In an array with 25 matching elements, elements 1 to 20 are added and the
                    // 21st sets the flag and ends the scan of that array.
                    if (isArray && matchingFields > arrayElementLimit) {
                      tooManyElements.set(true);
                      return true;
                    }

                    results.add(new RefEdge(sourceId, field));
                  }
                }
              }
              return true;
            }
          }.forEachObject(heap.getScratchSet());

          // Adds a closing hint row naming which cap was hit; when both were hit, one row mentions
          // both.
          if (tooManyReferrers.get()) results.add(new NamedSource(tooManyElements.get() ? "and more from these and other objects..." : "and more from other objects..."));
          else if (tooManyElements.get()) results.add(new NamedSource("and more from these objects..."));

          Reference[] a = Reference.toArray(results);
          if (a != null) return a;
        }
      } else if (e instanceof SkippedElementsNode) {
        // A skip row's only child is the node where the shown path resumes.
        Reference[] a = new Reference[] {((SkippedElementsNode)e).pathElement};
        if (a != null) return a;
      } else if (e instanceof StringValue) {
        Reference[] a = Reference.EMPTY;
        if (a != null) return a;
      } else {
        throw new UnsupportedOsException(e);
      }
      throw new IllegalStateException();
    }

    public @NotNull Object toKey(@NotNull Reference e) {
      if (e instanceof RefEdge) {
        // Edges are keyed by referrer id and field index packed into one Long, so two edge objects
        // for the same slot share a key; other nodes are their own keys.
        Long key = ByteUtils.pack(((RefEdge)e).getReferrerId(), ((RefEdge)e).getFieldIndex());
        if (key != null) return key;
      } else
        if (e != null) return e;
      throw new IllegalStateException();
    }

    @Override
    public boolean canExpand(@NotNull Object node) {
      return hasChildren((Reference)node);
    }

    @Override
    public @NotNull Object toKey(@NotNull Object node) {
      Object a = toKey((Reference)node);
      if (a != null) return a;
      throw new IllegalStateException();
    }

    @Override
    public @NotNull Object[] getChildren(@NotNull Object node) {
      Object[] a = computeChildren((Reference)node);
      if (a != null) return a;
      throw new IllegalStateException();
    }

    @Override
    protected @NotNull Object[] getRootElements() {
      Object[] a = getRows();
      if (a != null) return a;
      throw new IllegalStateException();
    }
  }

  /**
   * Message row standing for a run of folded path nodes; pathElement is the node shown once it is
   * expanded.
   */
  static class SkippedElementsNode extends StringValue {
    @NotNull
    final RefEdge pathElement;

    public SkippedElementsNode(@NotNull String name, @NotNull RefEdge pathElement) {
      super(name);
      this.pathElement = pathElement;
    }
  }

  private final class ShallowSizeComparator implements Comparator<Reference> {
    public int compareSizes(Reference e1, Reference e2) {
      return MathUtils.compare(sizeOf(e1), sizeOf(e2));
    }

    /**
     * Message rows sort as Long.MAX_VALUE so they stay at one end; group nodes count as 0, and an
     * unknown node type throws.
     */
    private long sizeOf(Object e) {
      if (e instanceof RefEdge) return heap.getShallowSize(((RefEdge)e).getReferrerId());

      if (e instanceof GroupNode) return 0;
      if (e instanceof SummaryNode) return ((SummaryNode)e).getShallowSize();
      if (e instanceof StringValue) return Long.MAX_VALUE;
      throw new UnsupportedOsException(e);
    }

    @Override
    public int compare(Reference e1, Reference e2) {
      return compareSizes(e1, e2);
    }
  }

  private final class RetainedSizeComparator implements Comparator<Reference> {
    public int compareSizes(Reference e1, Reference e2) {
      return MathUtils.compare(sizeOf(e1), sizeOf(e2));
    }

    /**
     * Same ordering as the shallow comparator, except that summary nodes also count as 0 here.
     */
    private long sizeOf(Object e) {
      if (e instanceof RefEdge) return heap.getRetainedSize(((RefEdge)e).getReferrerId());
      if (e instanceof GroupNode || e instanceof SummaryNode) return 0;
      if (e instanceof StringValue) return Long.MAX_VALUE;
      throw new UnsupportedOsException(e);
    }

    @Override
    public int compare(Reference e1, Reference e2) {
      return compareSizes(e1, e2);
    }
  }
  
  /**
   * Toolbar of three actions that edit ignoredRefs and then call onChange, which is the refresh
   * callback that reruns the search.
   */
  private final class IgnoreButtonsPanel extends JPanel {
    private final Runnable onChange;

    public IgnoreButtonsPanel(@NotNull Runnable onChange) {
      super(new BorderLayout());
      this.onChange = onChange;
      final ActionGroup actionGroup = new ActionGroup(
          new IgnoreSelectedAction(), new UndoLastIgnoredAction(), new UndoAllIgnoredAction());
      final ActionToolBar toolbar = new ActionToolBar(actionGroup, 0);
      add(toolbar, "Center");
    }

    private final class IgnoreSelectedAction extends MenuAction {
      public IgnoreSelectedAction() {
        setText("Ignore Selected Reference{I}");
        setFocusable(false);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
        final RefEdge edge = getIgnorableSelection();
        ignoredRefs.add(edge);
        onChange.run();
      }

      @Override
      public void beforeAction(@NotNull ActionContext context) {
        setEnabled(getIgnorableSelection() != null);
      }

      /**
       * Only an edge row with a real field index can be ignored; a field index of -1 gives null,
       * which disables the action.
       */
      private RefEdge getIgnorableSelection() {
        if (!(table.getSelectedElement() instanceof RefEdge edge)) return null;
        if (edge.getFieldIndex() == -1) return null;
        return edge;
      }
    }

    private final class UndoLastIgnoredAction extends MenuAction {
      public UndoLastIgnoredAction() {
        setText("Undo Last Ignored Ref{L}");
        setFocusable(false);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
        if (ignoredRefs.isEmpty()) return;
        // Removes the most recently ignored edge, as the list is used like a stack.
        ignoredRefs.remove(ignoredRefs.size() - 1);
        onChange.run();
      }

      @Override
      public void beforeAction(@NotNull ActionContext context) {
        setEnabled(!ignoredRefs.isEmpty());
      }
    }

    private final class UndoAllIgnoredAction extends MenuAction {
      public UndoAllIgnoredAction() {
        setFocusable(false);
      }

      @Override
      public void performAction(@NotNull ActionContext context) {
        ignoredRefs.clear();
        onChange.run();
      }

      @Override
      public void beforeAction(@NotNull ActionContext context) {
        // Label and enabled state are refreshed before each action, so the count in the label
        // tracks the ignored list.
        setText("Undo All Ignored Refs (" + ignoredRefs.size() + "){A}");
        setEnabled(!ignoredRefs.isEmpty());
      }
    }
  }
}

/*
 * Shows heap objects in a sortable Swing tree in which expanding an object lists what it points
 * to: non-null elements, field and method slots, primitive array values, extra references from
 * class attributes, and action rows. The root list comes either from a given node array or from a
 * candidate id set. For a candidate set, refreshShownObjects filters the ids with the current
 * pattern and caps them at maxObjectsToShow, keeping the top entries for the active size column.
 * ReferenceChildren feeds roots, children and the accept test to the tree, and ExplorerTree.resort
 * rebuilds a capped root list when it is re-sorted.
 */
package com.alvero.ae.heapviews;

import app.hash.IntObjectMap;
import com.alvero.actions.ElementOpener;
import com.alvero.actions.ExpansionPolicy;
import com.alvero.actions.MenuFactory;
import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.entries.EntryInfo;
import com.alvero.entries.ObjectRef;
import com.alvero.settings.PatternSetting;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ObjectInfo;
import com.alvero.snapshot.heap.Attributes;
import com.alvero.appcontext.ClassModel;
import com.alvero.snapshot.heap.ElementRef;
import com.alvero.snapshot.heap.ExtraRef;
import com.alvero.snapshot.heap.ExtraRefItem;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.heap.IdRef;
import com.alvero.snapshot.heap.ObjectItem;
import com.alvero.snapshot.heap.attributes.StringAttributes;
import com.alvero.snapshot.heap.search.ObjectSearch;
import com.alvero.snapshot.ids.IdIterator;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.ui.Anchor;
import com.alvero.ui.BusyIndicator;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Details;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterField;
import com.alvero.ui.GridConstraints;
import com.alvero.ae.chart.LabelProvider;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ModalDialog;
import com.alvero.ui.ObjectText;
import com.alvero.ui.ProgressMonitor;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreePopups;
import com.alvero.ui.ViewTitle;
import com.alvero.ui.bindings.Bindings;
import com.alvero.ui.bindings.Keys;
import com.alvero.ui.browse.Browsable;
import com.alvero.ui.captions.Caption;
import com.alvero.ui.context.ViewContext;
import com.alvero.ui.heap.ActionItem;
import com.alvero.ui.heap.ElementRange;
import com.alvero.ui.heap.EllipsisItem;
import com.alvero.ui.heap.ExplorerNode;
import com.alvero.ui.heap.RangeEditor;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ui.trees.Column;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ui.trees.ObjectChildrenModel;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.trees.Tree;
import com.alvero.ui.trees.TreeMode;
import com.alvero.ui.trees.TreeView;
import com.alvero.util.Casts;
import com.alvero.util.ConfigKey;
import com.alvero.util.NegativeValueException;
import com.alvero.util.Numbers;
import com.alvero.util.TopN;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds the heap, the root list and the filter state that both the inner children model and the
 * tree read.
 */
public class OutgoingReferencesExplorer implements Browsable<ObjectItem> {
  @NotNull public static final ViewTitle title =
      new ViewTitle(MenuIcons.OUTGOING_REFS, "Object explorer: outgoing references");

  /**
   * Read once from configuration, default false. When false, a non-null element 0 is skipped if
   * the object it points to has a reference count of zero, both in getChildren and in the element
   * scan of isHidden.
   */
  private static final boolean showRefsToCoreClasses =
      ConfigKey.getBoolean("yk.show.refs.to.core.classes", false);
  /**
   * Cap on root rows, default 500, read once from configuration; getChildren also uses it to size
   * its initial child list.
   */
  public static final int maxObjectsToShow = ConfigKey.getInt("yk.max.objects.to.show", 500);

  @NotNull private final Session context;

  /**
   * Supplies roots, children and the accept test; its elementRanges map keeps per-object array
   * ranges for the life of this explorer.
   */
  @NotNull private final ReferenceChildren children;

  /**
   * Set in initView to either the filter panel or the bare tree view; it is still null while the
   * tree is being constructed, which resort checks.
   */
  @Nullable private JComponent component;
  protected Tree<ObjectItem> tree;

  @NotNull protected final HeapMemory heap;
  /**
   * Root rows, rebuilt in place by refreshShownObjects so the tree sees new contents on its next
   * refresh; may end with an EllipsisItem when capped.
   */
  @NotNull protected final ArrayList<ObjectItem> shownObjects;

  /**
   * Null when the roots were passed in directly; then refreshShownObjects returns at once and
   * resort never rebuilds.
   */
  @Nullable private final IdSet candidates;

  /**
   * Latest matcher handed to onMatcher; while it is null every candidate is selected.
   */
  @Nullable private Matcher filterMatcher;
  @Nullable private final LabelProvider labelProvider;

  /**
   * True only when the last refreshShownObjects cut the selection down and appended the ellipsis
   * row.
   */
  private boolean truncated;

  /**
   * Same as the full constructor without a label provider.
   */
  public OutgoingReferencesExplorer(
      @NotNull Session context, @NotNull HeapMemory heap, @NotNull IdSet candidates) {
    this(context, heap, candidates, null);
  }

  public OutgoingReferencesExplorer(
      @NotNull Session context,
      @NotNull HeapMemory heap,
      @NotNull IdSet candidates,
      @Nullable LabelProvider labelProvider) {
    this.context = context;
    this.candidates = candidates;
    this.heap = heap;
    this.labelProvider = labelProvider;
    this.shownObjects = new ArrayList<>();
    // Runs before any filter is set, so all candidates are taken; sortColumn -1 falls into the
    // retained-size branch without inversion when the list must be capped.
    refreshShownObjects(-1, SortOrder.UNSORTED);
    this.children = new ReferenceChildren();
    initView(new Caption("Object explorer"), "No objects match the filter", title, true);
  }

  public OutgoingReferencesExplorer(
      @NotNull Session context,
      @NotNull HeapMemory heap,
      @NotNull ExplorerNode[] shownObjects,
      @NotNull Caption caption,
      @NotNull String paramName,
      ViewTitle viewTitle) {
    this.context = context;
    this.candidates = null;
    this.heap = heap;
    this.labelProvider = null;
    // Copies the given nodes into a mutable list; with candidates null this list is never rebuilt.
    this.shownObjects = new ArrayList<>(Arrays.asList(Checks.checkArray(shownObjects)));
    children = new ReferenceChildren();
    initView(caption, paramName, viewTitle, false);
  }

  private void initView(
      @NotNull Caption caption, @NotNull String sessionName, ViewTitle viewTitle, boolean showFilterField) {
    // The field keeps the Tree; the local variable of the same name below is the TreeView wrapping
    // it, and that wrapper is what gets laid out.
    tree = new ExplorerTree(sessionName, caption);
    ComponentUtils.registry.register(tree, true);
    JComponent tree = new TreeView(this.tree);
    // Each binding publishes one selection getter under a key, so actions reached from the popup
    // menu can read the selected node.
    Bindings.bind(this.tree, Keys.SELECTED_SOURCE, this::getSelectedSource);
    Bindings.bind(this.tree, Keys.SELECTED_INFO, this::getSelectedInfo);
    Bindings.bind(this.tree, Keys.SELECTED_OBJECT_REF, this::getSelectedObjectRef);
    Bindings.bind(this.tree, Keys.SELECTED_DETAILS, this::getSelectedDetails);
    Bindings.bind(this.tree, Keys.SELECTED_VALUE, this::getSelectedValue);
    Bindings.bind(this.tree, Keys.SELECTED_ENTRY, this::getSelectedEntry);
    Bindings.bind(this.tree, Keys.CANDIDATE_SET, this::getCandidateSet);
    Bindings.bind(this.tree, viewTitle);
    TreePopups.install(this.tree, MenuFactory.createMenuWithActions(context, ExpansionPolicy.Level.EXPAND_SELECTED_5_LEVELS_ONLY));
    if (showFilterField) {
      JPanel panel = new JPanel(new GridBagLayout());
      panel.add(
          new FilterField(
              "Class name, string value, thread name or ID{n}",
              new PatternSetting(context.getSettings(), "object-explorer.filter.patterns"), false) {
            @Override
            protected void onMatcher(@Nullable Matcher matcher) {
              // Stored before the rebuild starts, because refreshShownObjects reads the field
              // rather than a parameter.
              filterMatcher = matcher;
              new BusyIndicator(
                  "Looking for Objects...",
                  0,
                  bi -> {
                    // The sorted column and its order are passed so a truncated list keeps the top
                    // entries for the current sort.
                    int sortColumn = OutgoingReferencesExplorer.this.tree.getSortedColumn();
                    refreshShownObjects(
                        sortColumn,
                        sortColumn != -1
                            ? OutgoingReferencesExplorer.this.tree.sortOrderOf(sortColumn)
                            : SortOrder.UNSORTED);
                    // The rebuild runs inside the BusyIndicator task; the tree refresh is posted
                    // to the Swing event dispatch thread.
                    EventQueue.invokeLater(OutgoingReferencesExplorer.this.tree::refresh);
                  });
            }
          },
          new GridConstraints(
              0,
              0,
              1,
              1,
              1.0,
              0.0,
              Anchor.WEST,
              Fill.NONE,
              new Insets(5, 10, 5, 0)));
      panel.add(
          tree,
          new GridConstraints(
              0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
      this.component = panel;
    } else {
      this.component = tree;
    }
  }

  /**
   * Picks the ids that match filterMatcher, or all candidates when there is none. It then either
   * lists them all or keeps the top maxObjectsToShow by the given column. Both temporary id sets
   * are closed by try-with-resources, and only ElementRef rows built from their ids survive.
   */
  private void refreshShownObjects(int sortColumn, @NotNull SortOrder sortOrder) {
    // Cleared first, so the early return for null candidates leaves it false.
    truncated = false;
    if (candidates == null) return;
    try (IdSet selected = heap.newIdSet()) {
      try (IdSet trySubstrings = heap.newIdSet()) {
        {
          final int total = candidates.size();
          // Progress spans two passes: the first loop reports up to total, and the ObjectSearch
          // pass reports total + step. With 50000 candidates the bar runs to 100000, half for each
          // pass.
          final int progressMax = total * 2;
          final Matcher m;
          if ((m = filterMatcher) != null) {
            int i = 1;
            for (IdIterator el = candidates.iterator(); el.hasNext(); i++) {
              // Updated only on every 10000th object, e.g. at i = 10000, 20000, 30000.
              if (i % 10000 == 0) ProgressMonitor.current().setProgress(i, progressMax);
              int objectId = el.next();
              ClassModel cm = heap.classOf(objectId);
              // First test is the class name; Matcher.reset reuses the one matcher for every
              // string tried.
              if (m.reset(cm.getClassName()).find()) {
                selected.mark(objectId);
              } else {
                Attributes attr = cm.getAttributes();
                // Objects without string attributes are deferred to the substring search. Objects
                // with them are decided here by their string value and then their ObjectText
                // description, and are dropped if neither matches.
                if (!(attr instanceof StringAttributes)) {
                  trySubstrings.mark(objectId);
                } else {
                  String s = ((StringAttributes) attr).getStringValue(heap, objectId);
                  if (s != null && m.reset(s).find()) {
                    selected.mark(objectId);
                  } else {
                    final ObjectInfo info = heap.infoOf(objectId);
                    if (info != null) {
                      final String infoText = ObjectText.describe(info);
                      if (!infoText.isEmpty() && m.reset(infoText).find()) {
                        selected.mark(objectId);
                      }
                    }
                  }
                }
              }
            }
            // Objects without string attributes are searched in a second pass
            selected.addAll(
                new ObjectSearch(trySubstrings, m, true, true, null, true) {
                  @Override
                  protected void onProgress(int step) {
                    ProgressMonitor.current().setProgress(total + step, progressMax);
                  }
                }.search(heap));
          } else {
            // No filter: every candidate is selected.
            selected.addAll(candidates);
          }
        }
        shownObjects.clear();
        // At or under the cap, every selected id becomes a root row in the set's iteration order;
        // index -1 makes each row stand for the object itself.
        if (selected.size() <= maxObjectsToShow) {
          for (IdIterator p = selected.iterator(); p.hasNext(); ) {
            shownObjects.add(new ElementRef(p.next(), -1));
          }
        } else {
          // Too many objects: keep only the top ones by the sort column
          TopN topN = new TopN(maxObjectsToShow + 1);
          for (IdIterator p = selected.iterator(); p.hasNext(); ) {
            int k = p.next();
            long size;
            // Column 2 ranks by shallow size; every other column, including -1 for none, ranks by
            // retained size. For ascending order the key is inverted: sizes 16 and 1024 become
            // Long.MAX_VALUE - 16 and Long.MAX_VALUE - 1024, so the smaller object gets the larger
            // key and is kept first.
            if (sortColumn == 2) {
              size = heap.getShallowSize(k);
              if (sortOrder == SortOrder.ASC) size = Long.MAX_VALUE - size;
            } else {
              size = heap.getRetainedSize(k);
              // Only column 1 inverts retained size, so an ascending sort on the name column still
              // keeps the largest retained sizes.
              if (sortColumn == 1 && sortOrder == SortOrder.ASC) size = Long.MAX_VALUE - size;
            }
            topN.put(k, size);
          }
          for (TopN.Entry e : topN) {
            shownObjects.add(new ElementRef(e.id, -1));
          }
          // The ellipsis marks the list as cut, which makes resort rebuild it rather than only
          // reorder it.
          if (topN.size() > maxObjectsToShow) {
            shownObjects.add(new EllipsisItem("and more..."));
            truncated = true;
          }
        }
      }
    }
  }

  @Override
  @NotNull
  public final JComponent getComponent() {
    // Both branches of initView assign component, so it is set once construction finishes.
    return Checks.check(component);
  }

  @Override
  @NotNull
  public final Tree<ObjectItem> getTree() {
    return tree;
  }

  /**
   * Turns a ref into the object id it stands for. Index -1 means the ref is the object itself; any
   * other index names an element slot, and the id stored there is returned. ElementRef(42, -1)
   * yields 42, and ElementRef(42, 3) yields heap.getElement(42, 3).
   */
  public static int resolveIndex(@NotNull ElementRef ref, @NotNull HeapMemory heap) {
    final int objectId = ref.getObjectId();
    final int index = ref.getIndex();
    if (index != -1) {
      return heap.getElement(objectId, index);
    } else {
      return objectId;
    }
  }

  /**
   * Tree model over ObjectItem nodes. Roots come from shownObjects, and children are computed from
   * the heap on each call; only the per-object array ranges are cached.
   */
  private final class ReferenceChildren extends ObjectChildrenModel {
    private ReferenceChildren() {
      super(ObjectItem.EMPTY);
      addColumns(createColumns());
    }

    /**
     * Returns true for depth-0 explorer nodes, slots, action rows, null or excluded refs, and
     * objects whose elements would all be filtered out. The element scan uses the same skip rules
     * as getChildren, so the two must change together.
     */
    public boolean isHidden(@NotNull ObjectItem node) {
      if (node instanceof ExplorerNode) {
        final ExplorerNode shownObject = (ExplorerNode) node;
        return shownObject.getDepth() == 0;
      } else if (node instanceof SlotNode) {
        return true;
      } else if (node instanceof ElementRef || node instanceof ExtraRefItem) {
        int id;
        if (node instanceof ElementRef) {
          ElementRef ref = (ElementRef) node;
          if (ref.isNull(heap)) return true;
          id = resolveIndex(ref, heap);
        } else {
          id = ((ExtraRefItem) node).getObjectId();
        }
        if (heap.isExcluded(id)) return true;
        boolean isInstance = heap.isInstance(id);
        ClassModel cm;
        // Instances with reference fields, any class object, and other objects with methods return
        // false before any element is scanned.
        if (isInstance) {
          cm = heap.instanceClassOf(id);
          if (cm.getFieldRefCount() > 0) return false;
        } else if (heap.isClassObject(id)) return false;
        else {
          cm = heap.classModelOf(id);
          if (cm.getMethodCount() > 0) return false;
        }
        boolean isArray = heap.isArray(id);
        int elementCount = heap.getElementCount(id);
        // Arrays start at element 1, as in getChildren. The first element that passes the filter
        // ends the scan with false; the skip test is the negation of the condition used there.
        for (int p = isArray ? 1 : 0; p < elementCount; p++) {
          int a = heap.getElement(id, p);
          if (a != 0) {
            if ((!showRefsToCoreClasses && p == 0 && heap.getReferenceCount(a) == 0)
                || (isInstance
                    && cm.isConstantPoolRef(p)
                    && heap.isInstance(a)
                    && heap.getReferenceCount(a) == 0)) {
              continue;
            }
            return false;
          }
        }
        // With no visible elements, the class attributes decide: null attributes give true,
        // otherwise the result is the negation of hidesChildren.
        Attributes attr = cm.getAttributes();
        return attr == null || !attr.hidesChildren(heap, id);
      } else if (node instanceof ActionItem) {
        return true;
      } else {
        // Any other node type is rejected with NegativeValueException.
        throw new NegativeValueException(node);
      }
    }

    /**
     * Array ranges chosen in the range dialog, keyed by object id; they persist for this explorer
     * and are read on every expansion.
     */
    final IntObjectMap<ElementRange> elementRanges = new IntObjectMap<>();

    @NotNull
    final ElementRange getElementRange(int objectId) {
      // Objects never configured fall back to ElementRange.DEFAULT.
      return Casts.castOr(elementRanges.get(objectId), ElementRange.DEFAULT);
    }

    @NotNull
    protected ObjectItem[] getRootObjects() {
      return ObjectItem.toArray(shownObjects);
    }

    @NotNull
    public ObjectItem[] getChildren(@NotNull ObjectItem parent) {
      // Explorer nodes delegate to NodeChildren, which fills the list from the heap.
      if (parent instanceof ExplorerNode) {
        ExplorerNode pi = (ExplorerNode) parent;
        final ArrayList<ObjectItem> children = new ArrayList<>();
        NodeChildren.add(children, heap, pi);
        return ObjectItem.toArray(children);
      } else if (parent instanceof SlotNode) {
        return ObjectItem.EMPTY;
      } else if (parent instanceof ElementRef || parent instanceof ExtraRefItem) {
        int id;
        if (parent instanceof ElementRef) {
          ElementRef ref = (ElementRef) parent;
          if (ref.isNull(heap)) {
            return ObjectItem.EMPTY;
          }
          id = resolveIndex(ref, heap);
        } else {
          id = ((ExtraRefItem) parent).getObjectId();
        }
        if (!heap.isExcluded(id)) {
          final int elementCount = heap.getElementCount(id);
          ArrayList<ObjectItem> children =
              new ArrayList<>(Math.min(elementCount, maxObjectsToShow + 1));
          boolean truncated = false;
          ElementRange range = getElementRange(id);
          boolean isArray = heap.isArray(id);
          boolean isClass = heap.isClassObject(id);
          boolean isInstance = heap.isInstance(id);
          ClassModel cm = heap.classOf(id);
          // An array view that does not start at element 0 is already partial, so the range
          // actions will be offered.
          if (isArray && range.start != 0) truncated = true;
          // Non-array objects with open flags get an action row, but only if their layout yields
          // at least one element. Bit 2 is tested before bit 1, so flags 3 reads as chunk
          // elements.
          if (!isArray) {
            int flags = ElementOpener.openFlags(heap, id);
            if (flags != 0) {
              Checks.require(isInstance);
              if (Checks.check(cm.getLayout()).elements(heap, id).hasNext()) {
                String text;
                if ((flags & 2) != 0) {
                  text = "Open chunk elements";
                } else if ((flags & 1) != 0) {
                  text = "Open dictionary keys, values, entries";
                } else {
                  text = "Open collection elements";
                }
                ActionItem action = new ActionItem(text);
                action.action =
                    () -> {
                      // The view context and frame are looked up when the action runs, not when
                      // the row is built.
                      ViewContext context =
                          Checks.check(SwingUtils.find(ViewContext.class, tree));
                      ElementOpener.open(
                          Bindings.frameOf(getComponent()), heap, id, context);
                    };
                children.add(action);
              }
            }
          }
          int pos = 0;
          // Arrays begin at range.start + 1 clamped to elementCount, so element 0 is never listed
          // for an array; with start 10 the scan begins at 11. For non-arrays pos stays 0 and
          // every element is scanned.
          long startRange = range.start + 1;
          if (isArray) {
            pos = startRange < elementCount ? (int) startRange : elementCount;
          }
          int count = 0;
          for (; pos < elementCount; pos++) {
            int a = heap.getElement(id, pos);
            if (a != 0) {
              if (isArray) {
                // Only non-null array elements count toward range.count; reaching it marks the
                // view as cut and stops the scan.
                if (count >= range.count) {
                  truncated = true;
                  break;
                }
                count++;
              }
              // Element 0 is dropped when its target has no references, unless
              // showRefsToCoreClasses is set. A constant-pool element of an instance is dropped
              // when it points to an instance with no references. Both rules must match the skip
              // test in isHidden.
              if ((showRefsToCoreClasses || pos != 0 || heap.getReferenceCount(a) != 0)
                  && (!isInstance
                      || !cm.isConstantPoolRef(pos)
                      || !heap.isInstance(a)
                      || heap.getReferenceCount(a) != 0)) {
                children.add(new ElementRef(id, pos));
              }
            }
          }
          // Instances list one slot per reference field, carrying its name, type and value.
          if (isInstance) {
            for (int p = 0, numFields = cm.getFieldRefCount(); p < numFields; p++) {
              children.add(
                  new SlotNode(
                      id,
                      0,
                      cm.getFieldRef(p),
                      heap.getStringTable(),
                      cm.getFieldRefType(p),
                      heap.getFieldValue(id, p)));
            }
          } else if (heap.isPrimitiveArray(id)) {
            // Primitive arrays that are also class objects list no values here.
            if (!isClass) {
              long primitiveElementCount = heap.getPrimitiveElementCount(id);
              // The window is start + count clamped to the array length, and anything short of the
              // full length marks the view cut. With start 0, count 100 and length 1000, end is
              // 100, and 100 != 1000 sets truncated.
              long end = range.start + range.count;
              end = Math.min(end, primitiveElementCount);
              if (end - range.start != primitiveElementCount) truncated = true;
              // A start at or past the end adds no values.
              if (range.start < end) {
                char elementType = cm.getPrimitiveCode();
                heap.forEachElement(
                    id,
                    (fieldName, innerRef) ->
                        children.add(
                            new SlotNode(
                                id, innerRef, null, heap.getStringTable(), elementType, fieldName)),
                    range.start,
                    end);
              }
            }
          } else {
            // Other non-instances list one slot per method of the class model.
            for (int p = 0, methodCount = cm.getMethodCount(); p < methodCount; p++) {
              children.add(
                  new SlotNode(
                      id,
                      0,
                      cm.getMethod(p),
                      heap.getStringTable(),
                      cm.getMethodRefType(p),
                      heap.getFieldValue(id, p)));
            }
          }
          // A cut view gets a row that opens RangeEditor. On confirm, the new range is stored
          // under this object id and a tree refresh is posted, so the next getChildren call reads
          // it.
          if (truncated) {
            ActionItem action = new ActionItem("Configure shown array element range...");
            action.action =
                new Runnable() {
                  @Override
                  public void run() {
                    RangeEditor editor =
                        new RangeEditor(
                            heap.getPrimitiveElementCount(id), getElementRange(id));
                    if (new ModalDialog() {
                          {
                            add(editor, "Center");
                            setContent(editor.getPanel());
                          }

                          @Override
                          public void beforeClose() {
                            // The editor applies its input before the dialog closes, so getRange
                            // below returns the edited range.
                            editor.applyRange();
                            super.beforeClose();
                          }
                        }.titled("Configure Shown Array Element Range").showModal()) {
                      elementRanges.put(id, editor.getRange());
                      EventQueue.invokeLater(tree::refresh);
                    }
                  }
                };
            children.add(action);
            // The open-all action is offered only for objects with more than one element.
            if (elementCount > 1) {
              action = new ActionItem("Open all elements");
              action.action =
                  () -> {
                    ViewContext context =
                        Checks.check(SwingUtils.find(ViewContext.class, tree));
                    ElementOpener.open(
                        Bindings.frameOf(getComponent()), heap, id, context);
                  };
              children.add(action);
            }
          }
          Attributes attr = cm.getAttributes();
          if (attr != null) {
            // Extra references from class attributes are appended after all other children.
            for (ExtraRef extraRef : attr.getExtraRefs(heap, id)) {
              children.add(new ExtraRefItem(extraRef));
            }
          }
          return ObjectItem.toArray(children);
        } else {
          return ObjectItem.EMPTY;
        }
      } else if (parent instanceof ActionItem) {
        return ObjectItem.EMPTY;
      } else {
        throw new NegativeValueException(parent);
      }
    }

    @Override
    public boolean accept(@NotNull Object object) {
      // The tree's accept test is isHidden on the same node.
      return isHidden((ObjectItem) object);
    }

    @Override
    @NotNull
    public Object[] childrenOf(@NotNull Object parent) {
      return getChildren((ObjectItem) parent);
    }

    @Override
    @NotNull
    protected Object[] rootChildren() {
      return getRootObjects();
    }
  }

  /**
   * Sort order for the Shallow Size column. Refs compare by the shallow size of the object they
   * resolve to, and value nodes by getSize. Other explorer nodes and action rows count as 0, and
   * slots use the string table entry at their offset.
   */
  private final class ShallowSizeComparator implements Comparator {
    public int compareShallowSizes(ObjectItem shallowSize1, ObjectItem shallowSize2) {
      return Numbers.compare(shallowSizeOf(shallowSize1), shallowSizeOf(shallowSize2));
    }

    private long shallowSizeOf(Object intObj) {
      if (intObj instanceof ElementRef) {
        final int objectId = resolveIndex((ElementRef) intObj, heap);
        return heap.getShallowSize(objectId);
      } else if (intObj instanceof ExtraRefItem) {
        final int objectId = ((ExtraRefItem) intObj).getObjectId();
        return heap.getShallowSize(objectId);
      } else if (intObj instanceof ExplorerNode) {
        return (intObj instanceof ValueNode) ? ((ValueNode) intObj).getSize() : 0;
      } else if (intObj instanceof SlotNode) {
        final SlotNode se = (SlotNode) intObj;
        return heap.getStringTable().get(se.getOffset());
      } else if (intObj instanceof ActionItem) {
        return 0;
      } else {
        throw new NegativeValueException(intObj);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareShallowSizes((ObjectItem) o1, (ObjectItem) o2);
    }
  }

  /**
   * Sort order for the Retained Size column, built like the shallow one except that slots count 0
   * and action rows -1, so action rows sort below zero-size rows in ascending order.
   */
  private final class RetainedSizeComparator implements Comparator {
    public int compareRetainedSizes(ObjectItem retainedSize1, ObjectItem retainedSize2) {
      return Numbers.compare(retainedSizeOf(retainedSize1), retainedSizeOf(retainedSize2));
    }

    private long retainedSizeOf(Object intObj) {
      if (intObj instanceof ElementRef) {
        final int objectId = resolveIndex((ElementRef) intObj, heap);
        return heap.getRetainedSize(objectId);
      } else if (intObj instanceof ExtraRefItem) {
        final int objectId = ((ExtraRefItem) intObj).getObjectId();
        return heap.getRetainedSize(objectId);
      } else if (intObj instanceof ExplorerNode) {
        return (intObj instanceof ValueNode) ? ((ValueNode) intObj).getSize() : 0;
      } else if (intObj instanceof SlotNode) {
        return 0;
      } else if (intObj instanceof ActionItem) {
        return -1;
      } else {
        throw new NegativeValueException(intObj);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareRetainedSizes((ObjectItem) o1, (ObjectItem) o2);
    }
  }

  /**
   * Adds Name, Retained Size and Shallow Size in that order, which puts the size columns at
   * positions 1 and 2, the numbers refreshShownObjects tests when it caps the root list.
   */
  protected void addColumns(@NotNull ColumnSet<ObjectItem> colList) {
    colList.add(createNameColumn());
    colList.addColumn(
        new Column<ObjectItem>(
            "Retained Size",
            new RetainedSizeComparator(),
            new RetainedSizeRenderer(heap, 0L, true),
            "Retained size of objects (in bytes)"));
    colList.add(
        new Column<>(
            "Shallow Size",
            new ShallowSizeComparator(),
            new ShallowSizeRenderer(heap, true),
            "Shallow size of objects (in bytes)"));
  }

  /**
   * The label provider is null unless it was given to the candidate-set constructor.
   */
  protected final Column<ObjectItem> createNameColumn() {
    return new Column<>(
        "Name",
        new NameComparator(heap, labelProvider),
        new NameRenderer(context.getNameSource(), heap, labelProvider));
  }

  /**
   * Tree over the shared ReferenceChildren model, with its settings bound under the
   * outgoing-ref-explorer key.
   */
  public final class ExplorerTree extends Tree<ObjectItem> {

    public ExplorerTree(@NotNull String sessionName, @NotNull Caption caption) {
      super(children, children.createColumns(), sessionName, caption);
      bindSettings(context.getSettings(), "outgoing-ref-explorer");
      setMode(TreeMode.DEFAULT);
    }

    /**
     * When the root list is complete or came from a node array, sorting only reorders rows. When
     * it was cut, the kept objects depend on the sort, so refreshShownObjects reruns for the new
     * column before the refresh and the sort are posted to the event thread.
     */
    @Override
    public void resort(final int fieldIdx, @NotNull final SortOrder sortOrder) {
      Runnable action =
          () -> {
            if (candidates == null || !truncated) {
              EventQueue.invokeLater(() -> applySort(fieldIdx, sortOrder));
            } else {
              refreshShownObjects(fieldIdx, sortOrder);
              EventQueue.invokeLater(
                  () -> {
                    refresh();
                    applySort(fieldIdx, sortOrder);
                  });
            }
          };
      // component is still null while initView is constructing this tree, so a resort at that
      // point runs directly rather than under a BusyIndicator.
      if (component == null) {
        action.run();
      } else {
        new BusyIndicator(
            "Looking for Objects...",
            0,
            bi -> {
              action.run();
            });
      }
    }
  }

  @Nullable
  private ElementRef getSelectedEntry() {
    // Each selection getter reads the current tree selection and returns null when it is not of
    // the expected type.
    Object o = tree.getSelectedItem();
    if (o instanceof ElementRef) return (ElementRef) o;
    return null;
  }

  @Nullable
  private EntryInfo getSelectedInfo() {
    Object o = tree.getSelectedItem();
    if (o instanceof SlotNode) return ((SlotNode) o).info;
    return null;
  }

  @Nullable
  private IdRef getSelectedObjectRef() {
    Object o = tree.getSelectedItem();
    if (o instanceof ElementRef) {
      // Element refs are resolved first, so an element slot yields the object stored in it rather
      // than its holder.
      return new IdRef(resolveIndex((ElementRef) o, heap));
    } else if (o instanceof ExtraRefItem) {
      return new IdRef(((ExtraRefItem) o).getObjectId());
    } else {
      return null;
    }
  }

  @Nullable
  private Details getSelectedDetails() {
    Object o = tree.getSelectedItem();
    if (!(o instanceof ValueNode)) return null;
    return ((ValueNode) o).getDetails();
  }

  @Nullable
  private MethodInfo getSelectedValue() {
    Object o = tree.getSelectedItem();
    if (o instanceof ExplorerNode) {
      ExplorerNode node = (ExplorerNode) o;
      Object value = node.getValue();
      return (value instanceof MethodInfo) ? (MethodInfo) value : null;
    }
    return null;
  }

  @Nullable
  private IdSet getCandidateSet() {
    return candidates;
  }

  @Nullable
  private ObjectRef getSelectedSource() {
    Object o = tree.getSelectedItem();
    // Only inspection entries carry a source reference.
    if (o instanceof Inspection.Entry) return ((Inspection.Entry) o).getRef();
    return null;
  }
}

/*
 * Shows the objects of a snapshot marker grouped by GR (each object id is mapped to a group by
 * getObjectAt) in a tree table with object count, shallow size and, when the marker is not
 * unreachable, retained size. EntryModel.computeEntries tallies counts and shallow sizes in
 * per-chunk accumulators, merges them, and seeds each row's retained size from the
 * ReachabilityGroup, where a negative value marks an estimate. A callout on the Retained Size
 * header starts runCalculation, which runs calculateWithProgress on a background thread. That loop
 * submits calculateNext tasks and calls refreshView on the event thread to copy exact sizes into
 * rows and resort. Subclasses that return true from hasReferences switch to tree mode and must
 * also override getReferencedObjects.
 */
package com.alvero.ae.ae.comparison;

import app.hash.IntList;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.ui.Anchor;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionSource;
import com.alvero.ui.ButtonStyle;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ListenerAction;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SelectionSourceTracker;
import com.alvero.ui.SwingUtils;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.callout.CalloutPanel;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.ActionKeys;
import com.alvero.ae.inspect.ClassRowNode;
import com.alvero.ae.inspect.ObjectOrderComparator;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.retention.graph.Reachable;
import com.alvero.ae.retention.graph.ReachabilityGroup;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.tree.AbstractListModel;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.NumberedThread;
import com.alvero.snapshot.ChunkedCollector;
import com.alvero.snapshot.Database;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HierarchyIndex;
import com.alvero.allocation.MemPackage;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.EventDispatch;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Subclasses map object ids to groups, build the size calculator and name the rows;
 * createSizeCalculator is called from the constructor only when isExactSizeSupported returns true.
 */
public abstract class BiggestObjectsPanel<GR extends Reachable> extends JPanel implements TreeDataSource<ObjectRow> {
  private final @NotNull ServiceComponent session;
  private final @NotNull Database window;
  protected final @NotNull Heap heap;

  private final @NotNull EntryModel model;

  protected final @NotNull ActionGroup<ObjectRow> table;
  protected final @NotNull MemPartMarker snapshot;
  /**
   * Null when exact sizes are unsupported. Its uses are reached from the constructor's exact
   * branch, from enableExactSizes, and from the callout buttons, whose callout is attached only
   * when exact sizes are enabled.
   */
  private final ReachabilityGroup<GR> sizeCalculator;

  /**
   * Set by the Stop button and by removeNotify, cleared by runCalculation, and read by the
   * scheduling loop in calculateWithProgress to stop submitting new tasks.
   */
  private boolean cancelled;
  /**
   * Retained size of the whole marker; it serves as the column total and as the lower bound that
   * clamps negative estimates in computeEntries.
   */
  private final long totalSize;
  private final CalloutPanel<JComponent> progressPanel;
  private final boolean exactSizesEnabled;

  private ActionListener continueListener, stopListener;
  private final ActionListener calculateListener;

  /**
   * Becomes true after the first periodic resort in refreshView, so later periodic refreshes
   * respect a sort column the user picked.
   */
  private boolean repaintOnly;
  /**
   * Interactive calculation stops only once both limits are met, by default 10 computed groups and
   * 5 seconds; the export limits default to 0, which makes enableExactSizes do nothing.
   */
  private static final int exactRetainedSizeMinCount = SystemProperties.getInt("exact.retained.size.min.count", 10);
  private static final int exactRetainedSizeMinMs = SystemProperties.getInt("exact.retained.size.min.ms", 5 * 1000);
  private static final int exportExactRetainedSizeMinCount = SystemProperties.getInt("export.exact.retained.size.min.count", 0);
  private static final int exportExactRetainedSizeMinMs = SystemProperties.getInt("export.exact.retained.size.min.ms", 0);

  public BiggestObjectsPanel(@NotNull ServiceComponent session, @NotNull String columnName2, @NotNull Database window, @NotNull MemPartMarker snapshot,
                             @NotNull String callGraphContextName, @NotNull Palette style) {
    super(new GridBagLayout());

    this.session = session;
    this.snapshot = snapshot;
    this.window = window;

    // An empty marker is logged with a stack trace, but the panel is still built with empty rows.
    if (snapshot.isEmpty()) {
      Logger2.warn("empty set", new Exception());
    }

    heap = window.requireMemPart();
    exactSizesEnabled = isExactSizeSupported();
    sizeCalculator = exactSizesEnabled ? createSizeCalculator(snapshot) : null;
    totalSize = heap.getSizes().retainedSizeOf(snapshot);

    model = new EntryModel(columnName2);

    // Expansion and selection are enabled only in tree mode; in flat mode the popup menu is built
    // without expand actions.
    boolean allowExpand = hasReferences();
    table = new TreeTableBuilder<ObjectRow>()
            .from(model)
            .setName("No class matches the specified pattern")
            .setStyle(style)
            .expand()
            .setBundle(session.getRegistry(), callGraphContextName)
            .setExpandAll(allowExpand)
            .setSelectable(allowExpand)
            .build();

    add(new TableScrollPane(table), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    PopupMenus.install(table, allowExpand ? MenuFactory.buildMenuWithExtras(session, ExpandNodeAction.ExpandMode.EXPAND_SELECTED) : MenuFactory.buildMenuWithExtras(session, ExpandNodeAction.ExpandMode.NO_EXPAND_FOR_A_LIST));

    // Column index 3 is the Retained Size column, the fourth added in EntryModel, and index 2 is
    // Shallow Size; without exact sizes there is no column 3, so the table sorts by shallow size.
    if (exactSizesEnabled) {
      refreshView(false);
      table.sortBy(3, SortOrder.DESC);
    } else {
      table.sortBy(2, SortOrder.DESC);
    }

    final @NotNull IconSet icons = session.getIcons();
    // The callout first holds only the Calculate button; calculateListener swaps in Continue and
    // Stop buttons before the first run.
    CalloutPanel<JComponent> r = new CalloutPanel<JComponent>(null);
    r.setBorderColor(ThemeColors.separatorColor);
    r.setArrowSide(ArrowSide.BOTTOM);
    r.setPadding(CalloutPanel.DEFAULT_INSETS);
    r.setArrowWidth(19);
    r.setArrowPosition(0.62);
    r.setShadowSize(0);

    ActionButton computeSizes = new ActionButton("Calculate exact retained sizes", icons.run, "Calculate exact retained sizes for entries with biggest estimated retained size", null) {
      @Override
      protected ButtonStyle getStyle() {
        return ButtonStyle.FLAT;
      }
    };

    // Each click builds a fresh pair of buttons and rebinds continueListener and stopListener to
    // them, then starts calculating at once with Continue disabled.
    calculateListener = e -> {
      JPanel panel = SwingUtils.createPanel(new GridBagLayout());
      r.setContent(panel);

      ActionButton stop = new ActionButton("Stop", icons.stop, "Stop calculation", null) {
        @Override
        protected ButtonStyle getStyle() {
          return ButtonStyle.FLAT;
        }
      };

      ActionButton continueButton = new ActionButton("Continue calculation", icons.run, "Calculate exact retained sizes for remaining entries with biggest estimated retained size", null) {
        @Override
        protected ButtonStyle getStyle() {
          return ButtonStyle.FLAT;
        }
      };

      this.continueListener = e1 -> runCalculation(continueButton, stop);
      continueButton.setHandler(new ListenerAction(continueListener));
      // Stopping only blocks new task submission; tasks already pending still finish, because
      // calculateWithProgress waits until pendingCount reaches 0.
      this.stopListener = e1 -> {
        this.cancelled = true;
        continueButton.setEnabled(false);
        stop.setEnabled(false);
      };

      stop.setHandler(new ListenerAction(stopListener));

      panel.add(continueButton, new GridConstraints(0, 2, 1, 1, 1.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(0, 0, 0, 10)));
      panel.add(stop, new GridConstraints(1, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE));
      r.setContent(panel);
      runCalculation(continueButton, stop);
    };

    computeSizes.setHandler(new ListenerAction(calculateListener));
    r.setContent(computeSizes);
    progressPanel = r;

    if (exactSizesEnabled) {
      // The callout is attached under header column 3, which exists only when exact sizes are
      // enabled.
      table.getColumnHeader().attachCallout(progressPanel, 3);
    }

    // Builds the action source for the selected row, exposing its group as the subject and the
    // subclass's type name and label as title and description.
    selectionSource = new SelectionSourceTracker(table) {
      protected ActionSource createSource(@NotNull ObjectRow row) {
        GR object = getObject(row);
        return new ActionSource() {
          @Override
          public Object getSubject() {
            return object;
          }

          @Override
          public String getTitle() {
            return getTypeName(object);
          }

          @Override
          public String getDescription() {
            return getLabel(object);
          }

          @Override
          public void applyTo(@NotNull MemPartMarker target) {
            // An object belongs to the row of its group and, in tree mode, to the rows of the
            // group's parents, as the counts are built in computeEntries.
            boolean useRefs = hasReferences();
            // Scans every object in the marker. For example, in tree mode, an object whose group
            // is a class inside the selected package matches through getReferencedObjects and is
            // marked too.
            BitIterator it = snapshot.objectIterator();
            while (it.advance()) {
              GR group = getObjectAt(it.current());
              if (group.equals(object) || useRefs && List.of(getReferencedObjects(group)).contains(object)) {
                target.mark(it.current());
              }
            }
          }
        };
      }

      @Override
      protected ActionSource sourceFor(@NotNull Object o) {
        return createSource((ObjectRow) o);
      }
    };

    // Exposes the selection details, root items, action source and marker to actions through the
    // panel's context.
    ActionContexts.register(this, ActionKeys.NAVIGATION_TARGET, this::getSelectedDetails);
    ActionContexts.register(this, ActionKeys.ITEMS, this::getItems);
    ActionContexts.register(this, ActionKeys.ACTION_SOURCE, this::getActionSource);
    ActionContexts.register(this, ActionKeys.MARKER, this::getSnapshot);
  }

  @NotNull
  final GR getObject(@NotNull ObjectRow e) {
    //noinspection unchecked
    return (GR) e.key;
  }

  /**
   * Retained sizes are not offered for a marker of unreachable objects.
   */
  protected boolean isExactSizeSupported() {
    return !snapshot.isUnreachable();
  }

  protected abstract ReachabilityGroup<GR> createSizeCalculator(MemPartMarker data);

  @NotNull
  protected abstract GR getObjectAt(int id);

  /**
   * Identity comparison against the hierarchy root; computeEntries uses it in tree mode to pick
   * the top-level rows.
   */
  protected boolean isRootObject(GR o) {
    return o == snapshot.getOwner().getRoot();
  }

  protected boolean hasReferences() {
    return false;
  }

  /**
   * Called only when hasReferences is true, so subclasses enabling tree mode must override this or
   * computeEntries and applyTo throw.
   */
  protected GR[] getReferencedObjects(@NotNull GR id) {
    throw new UnsupportedOperationException();
  }

  protected abstract List<? extends MessageItem> getRootItems();

  @Nullable
  protected abstract com.alvero.config.ClassName getDetails(GR object);

  @NotNull
  protected abstract String getTypeName(GR o);

  @NotNull
  protected abstract String getLabel(GR o);

  protected abstract void configureColumns(@NotNull ColumnSet<ObjectRow> cols);

  /**
   * Hook called from computeEntries with a copy of every group found in the marker, before rows
   * are built.
   */
  protected void onBiggestFound(HashSet<GR> biggestIds) {

  }

  @NotNull
  @Override
  public JComponent asComponent() {
    return this;
  }

  @NotNull
  public JComponent getComponent() { return asComponent(); }

  @NotNull
  @Override
  public ActionGroup<ObjectRow> getTable() {
    return table;
  }

  @NotNull
  public ActionGroup<ObjectRow> getTreeModel() { return getTable(); }

  /**
   * Collects count and shallow size per group for one chunk from ChunkedCollector; computeEntries
   * folds the later accumulators into the first one.
   */
  private class SizeAccumulator {
    final HashMap<GR, EntryStats> statsByObject = new HashMap<>();

    @NotNull
    private EntryStats getOrCreateStats(@NotNull GR objectId) {
      return statsByObject.computeIfAbsent(objectId, k -> new EntryStats());
    }

    public void addSize(@NotNull GR objectId, int count, long size) {
      EntryStats stats = getOrCreateStats(objectId);
      stats.count += count;
      stats.mySize += size;
    }

    public void addReferrer(@NotNull GR objectId, int c) {
      EntryStats stats = getOrCreateStats(objectId);
      stats.count++;

      if (stats.referrers == null) {
        stats.referrers = new IntList();
      }

      stats.referrers.add(c);
    }

    public void mergeReferrers(@NotNull GR objectId, @Nullable IntList cs) {
      if (cs == null) {
        return;
      }

      EntryStats stats = getOrCreateStats(objectId);

      if (stats.referrers == null) {
        stats.referrers = cs;
      } else {
        stats.referrers.addAll(cs);
      }
    }

    @NotNull
    public HashSet<GR> keys() {
      // Returns a copy, so the callee of onBiggestFound can change the set without affecting the
      // map.
      return new HashSet<>(statsByObject.keySet());
    }
  }

  /**
   * Row model behind the table; entriesByObject keeps every row by group, including rows not shown
   * at top level in tree mode, so getChildEntries and refreshView can find them.
   */
  private final class EntryModel extends ClassRowNode {
    private final HashMap<GR, ObjectRow> entriesByObject = new HashMap<>();

    public EntryModel(String columnName2) {
      super(null);

      CountColumn countColumn = new CountColumn();
      countColumn.setCount(snapshot.getObjectCount());

      ShallowSizeColumn size1Column = new ShallowSizeColumn();
      size1Column.setShallowSize(heap.getSizes().shallowSizeOf(snapshot));

      RetainedSizeColumn retainedSizeColumn = new RetainedSizeColumn() {
        protected void applyTo(@NotNull ObjectRow row) {
          // For example, a row holding -2048 is drawn as "≈ 2048", and the total used for the
          // percentage is totalSize.
          long sz = row.retainedSize;

          // a negative size is an estimate
          if (sz < 0) {
            setPrefix("\u2248 ");
          }

          setValue(Math.abs(sz));
          setTotal(retainedSize);
        }

        @Override
        protected void apply(@NotNull ObjectRow o) {
          applyTo(o);
        }
      };

      retainedSizeColumn.setRetainedSize(totalSize);

      // The label renderer gets true in flat mode and false in tree mode.
      addColumn(new TreeColumn<ObjectRow>(columnName2, new ObjectOrderComparator(), new ObjectLabelRenderer<ObjectRow>(session.getIcons(), !hasReferences(), heap)));
      addSecondaryColumn(new TreeColumn<ObjectRow>("Objects", new ObjectsCountComparator(), countColumn, "Number of objects"));
      addColumn(new TreeColumn<ObjectRow>("Shallow Size", new ShallowSizeComparator(), size1Column, "Shallow size of objects (in bytes)"));

      if (exactSizesEnabled) {
        addColumn(new TreeColumn<ObjectRow>("Retained Size", new RetainedSizeComparator(), retainedSizeColumn, "Retained size of objects (in bytes)"));
      }

      // Subclasses adjust the columns after the defaults are in place, so the sort indexes 2 and 3
      // refer to the columns added above.
      configureColumns(getColumns());
    }

    /**
     * In flat mode every row passes; in tree mode the inherited filter decides.
     */
    protected boolean matchesFilter(@NotNull ObjectRow node) {
      if (hasReferences()) {
        return super.accepts(node);
      }

      return true;
    }

    @NotNull
    protected ObjectRow[] computeEntries() {
      // Rows are rebuilt from scratch, so exact sizes computed before are picked up again only
      // from the size calculator.
      entriesByObject.clear();
      final boolean useRefs = hasReferences();

      // requireNonEmpty guarantees at least one accumulator, which getFirst below relies on.
      ArrayList<SizeAccumulator> accumulators = Preconditions2.requireNonEmpty(new ChunkedCollector() {
        protected boolean accumulate(int id, @NotNull SizeAccumulator acc) {
          GR objectId = getObjectAt(id);
          long size = heap.getShallowSize(id);

          acc.addSize(objectId, 1, size);

          if (useRefs) {
            // each object is attributed not only to the deepest nested object,
            // but to its parent too
            GR[] objects = getReferencedObjects(objectId);

            for (GR o : objects) {
              acc.addSize(o, 1, size);
            }
          }

          return true;
        }

        @NotNull
        protected SizeAccumulator newAccumulator() {
          return new SizeAccumulator();
        }

        @NotNull
        @Override
        protected Object createAccumulator() {
          return newAccumulator();
        }

        @Override
        protected boolean processEntry(int id, @NotNull Object acc) {
          return accumulate(id, (SizeAccumulator) acc);
        }
      }.collect(snapshot));

      SizeAccumulator first = accumulators.getFirst();

      // Merging goes through addSize, which adds counts and sizes per group; referrer lists of the
      // later accumulators are not carried over.
      for (SizeAccumulator acc : accumulators) {
        if (acc == first) continue;

        for (Map.Entry<GR, EntryStats> entry : acc.statsByObject.entrySet()) {
          GR o = entry.getKey();
          EntryStats c2 = entry.getValue();

          first.addSize(o, c2.count, c2.mySize);
        }
      }

      onBiggestFound(first.keys());
      List<ObjectRow> entries = new ArrayList<>(first.statsByObject.size());

      for (Map.Entry<GR, EntryStats> entry : first.statsByObject.entrySet()) {
        GR o = entry.getKey();
        EntryStats c1 = entry.getValue();

        int count = c1.count;
        long s = c1.mySize;

        // Clamps estimates so their magnitude never exceeds the marker total. For example, with
        // totalSize 3000 an estimate of -5000 becomes -3000 and is shown as ≈ 3000; without a
        // calculator every row holds -1.
        long rs = sizeCalculator != null ? Math.max(sizeCalculator.getRetainedSize(o), -totalSize) : -1;
        ObjectRow node = new ObjectRow(o, count, s, rs, -1, -1);
        entriesByObject.put(o, node);

        // In tree mode only root groups become top-level rows; the rest are reached through
        // getChildEntries.
        if (useRefs) {
          if (isRootObject(o)) {
            entries.add(node);
          }
        } else {
          entries.add(node);
        }
      }

      return ObjectRow.toArray(entries);
    }

    @NotNull
    protected ObjectRow[] getChildEntries(@NotNull ObjectRow parent) {
      // A package's children are its classes first, then its subpackages, skipping any that have
      // no row because none of their objects are in the marker; every other group is a leaf.
      Object source = getObject(parent);

      if (source instanceof MemPackage) {
        ArrayList<ObjectRow> result = new ArrayList<>();
        HierarchyIndex h = snapshot.getOwner();

        for (ClassName cl : h.classesOf((MemPackage) source)) {
          ObjectRow r = entriesByObject.get(cl);
          if (r != null) {
            result.add(r);
          }
        }

        for (MemPackage p : h.childrenOf((MemPackage) source)) {
          ObjectRow r = entriesByObject.get(p);
          if (r != null) {
            result.add(r);
          }
        }

        return ObjectRow.toArray(result);
      }

      return ObjectRow.EMPTY_ROWS;
    }

    public void calculateSizes(@NotNull HashSet<GR> biggestIds) {
      calculateWithProgress(biggestIds, exactRetainedSizeMinMs, exactRetainedSizeMinCount);
    }

    /**
     * Runs on the calling thread until no work remains, keeping up to POOL_SIZE calculateNext
     * tasks in flight; biggestIds is passed unchanged to each task.
     */
    public void calculateWithProgress(@NotNull HashSet<GR> biggestIds, int timeoutMs, int countThreshold) {
      boolean footprint = hasReferences();
      int initialRemaining = sizeCalculator.remainingCount(footprint);
      // Start time of the run; the elapsed time is measured from here.
      long timeLimit = System.currentTimeMillis();
      TaskGroup executor = new TaskGroup();

      while (true) {
        // Any task finishing since the last pass triggers a refresh at the end of this pass.
        boolean completed = executor.removeDone() != 0;
        boolean scheduled = false;

        while (executor.pendingCount() < ParallelExecutor.POOL_SIZE) {
          // With the defaults 5000 ms and 10, a run that has computed 8 groups after 6 seconds
          // keeps going until 10 are done, and one that has done 50 in 1 second keeps going until
          // 5 seconds pass.
          int remaining = sizeCalculator.remainingCount(footprint);

          // stop scheduling when done, cancelled, or both the time and count limits are reached
          if (remaining == 0 || cancelled || window.isDisposed()
              || System.currentTimeMillis() - timeLimit >= timeoutMs && initialRemaining - remaining >= countThreshold) {
            scheduled = false;
            break;
          }

          executor.submitTask(() -> sizeCalculator.calculateNext(footprint, biggestIds));
          scheduled = true;
        }

        // When nothing new was scheduled, the loop ends once the group is idle; otherwise it polls
        // every 500 ms instead of spinning.
        if (!scheduled) {
          if (executor.pendingCount() == 0) {
            return;
          }

          Utils.sleep(500L);
        }

        if (completed) {
          EventDispatch.runOnEdtOrNow(() -> refreshView(true));
        }
      }
    }

    @Override
    protected boolean accepts(@NotNull Object node) {
      return matchesFilter((ObjectRow) node);
    }

    @NotNull
    @Override
    protected Object[] getChildren(@NotNull Object parent) {
      return getChildEntries((ObjectRow) parent);
    }

    @NotNull
    @Override
    protected Object[] newElementArray() {
      return computeEntries();
    }
  }

  private static class EntryStats {
    int count;
    long mySize;
    @Nullable IntList referrers;
  }

  /**
   * Orders rows by the magnitude of retained size, so estimates rank among exact sizes. For
   * example, -300 versus 200 compares 300 with 200 and returns a positive value, while -100 versus
   * 100 returns 1.
   */
  public static final class RetainedSizeComparator implements com.alvero.ae.inspect.RowComparator {
    public int compareRetained(ObjectRow o1, ObjectRow o2) {
      long v1 = o1.retainedSize;
      long v2 = o2.retainedSize;

      if (v1 == v2) return 0;

      if (Math.abs(v1) == Math.abs(v2)) {
        // a non-exact size sorts after an exact one of the same magnitude
        return v1 < 0 ? 1 : -1;
      }

      return Utils.compareLong(Math.abs(v1), Math.abs(v2));
    }

    @Override
    public int compare(ObjectRow o1, ObjectRow o2) {
      return compareRetained(o1, o2);
    }
  }

  /**
   * Copies sizes that have become exact into rows still holding an estimate or -1; a result of 0
   * or below leaves the row unchanged.
   */
  private void refreshView(boolean allowPeriodicRedraw) {
    for (Map.Entry<GR, ObjectRow> entry : model.entriesByObject.entrySet()) {
      ObjectRow e = entry.getValue();

      if (e.retainedSize > 0) continue;

      GR id = entry.getKey();
      long size = sizeCalculator.getRetainedSize(id);

      if (size > 0) {
        e.retainedSize = size;
      }
    }

    // A table sorted by retained size is always resorted. Under any other sort, only the first
    // periodic refresh switches the sort to retained size; after that, and on non-periodic calls,
    // the labels are just repainted.
    if (table.getSortColumnIndex() != 3 && (!allowPeriodicRedraw || repaintOnly)) {
      // update size labels
      table.repaint();
    } else {
      repaintOnly = true;
      // resort
      Preconditions2.check(exactSizesEnabled);
      table.sortBy(3, SortOrder.DESC);
    }
  }

  /**
   * Must be given the Continue and Stop buttons of the current callout content; they are toggled
   * here and restored when the background thread ends.
   */
  private void runCalculation(ActionButton continueButton, ActionButton stopButton) {
    cancelled = false;

    continueButton.setEnabled(false);
    stopButton.setEnabled(true);

    HashSet<GR> biggest = new HashSet<>();

    // In tree mode, the groups passed to the calculator are those still lacking an exact size
    // whose rows are in the list model under an expanded parent. In flat mode the set stays empty.
    if (hasReferences()) {
      for (Map.Entry<GR, ObjectRow> entry : model.entriesByObject.entrySet()) {
        ObjectRow e = entry.getValue();

        if (e.retainedSize > 0) continue;

        GR id = entry.getKey();
        AbstractListModel tm = table.getListModel();

        if (!tm.containsNode(e)) continue;

        ObjectRow row = (ObjectRow) tm.getParent(e);
        if (!table.isExpanded(row)) continue;

        biggest.add(id);
      }
    }

    // Each panel's thread name includes its hash code, so threads from several panels can be told
    // apart.
    new NumberedThread("YJP-BiggestFinder-" + hashCode()) {
      @Override
      public void run() {
        try {
          model.calculateSizes(biggest);
        } finally {
          stopButton.setEnabled(false);
          continueButton.setEnabled(true);

          // The callout is hidden only when the calculator reports nothing left; after a stop or a
          // time limit, Continue stays available.
          int left = sizeCalculator.remainingCount(hasReferences());

          if (left == 0) {
            progressPanel.setVisible(false);
            EventDispatch.runOnEdtOrNow(() -> refreshView(true));
          }
        }
      }
    }.start();
  }

  /**
   * Stops further task submission when the panel leaves the component hierarchy.
   */
  @Override
  public void removeNotify() {
    cancelled = true;
    super.removeNotify();
  }

  private final @NotNull SelectionSourceTracker<ObjectRow> selectionSource;

  @Nullable
  private ActionSource getActionSource() {
    return selectionSource.getCurrentSource();
  }

  @Nullable
  private com.alvero.config.ClassName getSelectedDetails() {
    // Returns null when no row is selected or the subclass has no details for the group.
    ObjectRow row = getSelectedEntry();
    return row != null ? getDetails(getObject(row)) : null;
  }

  @NotNull
  private List<? extends MessageItem> getItems() {
    return getRootItems();
  }

  @NotNull
  private MemPartMarker getSnapshot() {
    return snapshot;
  }

  @NotNull
  public BiggestObjectsPanel<GR> init() { return enableExactSizes(); }

  /**
   * Runs a synchronous calculation on the caller's thread, bounded by the export limits and with
   * an empty group set, then refreshes the rows. With exact sizes disabled or both limits at 0, it
   * returns without computing anything.
   */
  @NotNull
  public BiggestObjectsPanel<GR> enableExactSizes() {
    int timeout = BiggestObjectsPanel.exportExactRetainedSizeMinMs;
    int threshold = BiggestObjectsPanel.exportExactRetainedSizeMinCount;

    if (exactSizesEnabled && (timeout > 0 || threshold > 0)) {
      HashSet<GR> ids = new HashSet<>();
      model.calculateWithProgress(ids, timeout, threshold);
      refreshView(true);
    }

    return this;
  }

  private ObjectRow getSelectedEntry() {
    return table.getSelectedValue();
  }
}

/*
 * Shows the objects of a heap snapshot as a table of rows keyed by GR, with object count, shallow
 * size and, when available, retained size, optionally as a tree whose parent rows sum their
 * members. RetainedModel builds the rows by aggregating object indices in parallel and seeds
 * retained sizes with negative estimates from a RetainedSizeCache. A background thread asks that
 * cache for exact sizes, and refreshRetainedSizes copies positive results into the rows, then
 * re-sorts or repaints. The disposed flag, cleared on each start and set by Stop or by removal
 * from the hierarchy, ends submission of work.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.actions.ExpandNodeAction;
import com.alvero.actions.MenuFactory;
import com.alvero.alloc.ClassName;
import com.alvero.alloc.ClassTree;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.PackageNode;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ak.arrayview.SampleComparator;
import com.alvero.ak.border.BorderedPanel;
import com.alvero.ak.border.Side;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ElementTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.graph.ParallelObjectVisitor;
import com.alvero.graph.ParallelResultCollector;
import com.alvero.laf.metal.Theme;
import app.hash.IntBuffer;
import com.alvero.NamedThread;
import com.alvero.reference.ClassRef;
import com.alvero.ui.ActionButton;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.Combinable;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.FontKeys;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.Labeled;
import com.alvero.ui.Position;
import com.alvero.ui.SelectionDescriptorProvider;
import com.alvero.ui.WeakActionListener;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each row's ObjectSample keeps its key in conn and its retained size in endOffset: positive when
 * exact, negative when estimated. The HeapMarker snapshot fixes which object indices are counted.
 */
public abstract class RetainedSizePanel<GR extends Retainable> extends JPanel implements ViewSource<ObjectSample> {
  /**
   * An interactive run stops submitting exact-size work only when both hold: at least this many
   * candidates are resolved and the time below has passed.
   */
  private static final int minCountForExactRetained = SystemProperties.getInt("exact.retained.size.min.count", 10);
  private static final int minMsForExactRetained = SystemProperties.getInt("exact.retained.size.min.ms", 5000);
  /**
   * With the export defaults of 0, calculateExactSizes does nothing unless one of these two
   * properties is set above zero.
   */
  private static final int exportMinCountForExactRetained = SystemProperties.getInt("export.exact.retained.size.min.count", 0);
  private static final int exportMinMsForExactRetained = SystemProperties.getInt("export.exact.retained.size.min.ms", 0);

  @NotNull private final AppComponent2 project;
  @NotNull private final Database context;
  @NotNull protected final HeapSnapshot heap;
  @NotNull private final RetainedModel model;
  @NotNull protected final DataView<ObjectSample> table;
  @NotNull protected final HeapMarker snapshot;
  /**
   * Null when retained sizes are disabled; computeEntries checks for null, and the other uses sit
   * behind retainedSizeEnabled or behind buttons shown only when it is true.
   */
  private final RetainedSizeCache<GR> aggregator;

  /**
   * Cleared by startCalculation and set by Stop and removeNotify; calculateRetained checks it
   * before each submission, so tasks already queued still finish but no more are queued.
   */
  private boolean disposed;

  /**
   * Total retained size of the whole snapshot; it is the bar base of the retained column and the
   * cap on the magnitude of estimates.
   */
  private final long retainedSizeThreshold;

  private final BorderedPanel<JComponent> calculationPanel;
  private final boolean retainedSizeEnabled;

  /**
   * Listeners are kept in fields because the buttons only receive them wrapped in
   * WeakActionListener; the fields keep them reachable as long as this panel is.
   */
  private ActionListener continueListener;
  private ActionListener stopListener;
  private final ActionListener calculateListener;
  /**
   * Once set, later refreshes repaint instead of re-sorting, unless the table's leading column
   * count is 3.
   */
  private boolean calculationStarted;

  @NotNull private final SelectionDescriptorProvider<ObjectSample> popupHandler;

  public RetainedSizePanel(@NotNull final AppComponent2 project,
                           @NotNull String title,
                           @NotNull final Database context,
                           @NotNull final HeapMarker snapshot,
                           @NotNull String settingsKey,
                           @NotNull ExportSection section) {
    super(new GridBagLayout());

    // An empty snapshot is only logged; construction continues.
    if (snapshot.isEmpty()) {
      Log.error("empty set", new Exception());
    }

    this.project = project;
    this.context = context;
    heap = context.requireMemPart();
    this.snapshot = snapshot;
    // Decided once here; isRetainedSizeAvailable is overridable and runs before any subclass
    // fields are initialized.
    retainedSizeEnabled = isRetainedSizeAvailable();
    aggregator = retainedSizeEnabled ? createAggregator(snapshot) : null;
    retainedSizeThreshold = heap.getRetainer().retainedSizeOf(snapshot);

    // The model must be created after the fields above, since its columns read
    // retainedSizeEnabled, heap and retainedSizeThreshold, and before the table, which is built on
    // it.
    model = new RetainedModel(title);
    boolean grouped = isGroupedByClass();
    table = new ViewBuilder<ObjectSample>(). //
      withSource(model). //
      withName("No class matches the specified pattern"). //
      withDisplayMode(section). //
      withResizable(). //
      withBinding(project.getRegistry(), settingsKey). //
      withAutoExpandEnabled(grouped). //
      withAutoHeight(grouped). //
      build();
    add(
      new TableScrollPane(table),
      new GridConstraints(0, 0, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    FileChooserHelper.setPopupActions(
      table,
      grouped ? MenuFactory.createSelectionMenu(project, ExpandNodeAction.ExpandOption.EXPAND_SELECTED) : MenuFactory.createSelectionMenu(
        project,
        ExpandNodeAction.ExpandOption.NO_EXPAND_FOR_A_LIST));

    // Sorts by the retained column when it exists, else by shallow size; the first refresh copies
    // any exact sizes the cache already holds.
    if (retainedSizeEnabled) {
      refreshRetainedSizes(false);
      table.sortByColumn(3, SortOrder.DESC);
    } else {
      table.sortByColumn(2, SortOrder.DESC);
    }

    final IconSet icons = project.getThreadPool();

    // Header panel for the retained column; its content starts as the Calculate button and is
    // swapped for Continue and Stop on the first click.
    final BorderedPanel<JComponent> calcPanel = new BorderedPanel<JComponent>(null);
    calcPanel.setBorderColor(Theme.borderPair);
    calcPanel.setAreaMode(Side.BOTTOM);
    calcPanel.setPadding(BorderedPanel.DEFAULT_INSETS);
    calcPanel.setArrowWidth(19);
    calcPanel.setArrowPosition(0.62);
    calcPanel.setShadowSize(0);

    ActionButton calculateButton = new ActionButton(
      "Calculate exact retained sizes",
      icons.startIcon,
      "Calculate exact retained sizes for entries with biggest estimated retained size",
      null) {
      @Override
      protected FontKeys getFontSpec() {
        return FontKeys.LEVEL_1;
      }
    };
    // First click swaps in Continue and Stop and starts a round at once; later rounds are started
    // from Continue.
    calculateListener = e -> {
      final JPanel panel = ComponentUtils.createPanel(new GridBagLayout());
      calcPanel.setContent(panel);
      final ActionButton stopButton = new ActionButton("Stop", icons.stopIcon, "Stop calculation", null) {
        @Override
        protected FontKeys getFontSpec() {
          return FontKeys.LEVEL_1;
        }
      };
      final ActionButton continueButton = new ActionButton("Continue calculation",
                                                           icons.startIcon,
                                                           "Calculate exact retained sizes for remaining entries" +
                                                           " with biggest estimated retained size",
                                                           null) {
        @Override
        protected FontKeys getFontSpec() {
          return FontKeys.LEVEL_1;
        }
      };
      continueListener = continueEvent -> startCalculation(continueButton, stopButton);
      continueButton.addActionListener(new WeakActionListener(continueListener));
      // Stop only raises disposed and disables both buttons; the worker thread re-enables Continue
      // when its loop exits.
      stopListener = stopEvent -> {
        disposed = true;
        continueButton.setEnabled(false);
        stopButton.setEnabled(false);
      };
      stopButton.addActionListener(new WeakActionListener(stopListener));

      panel.add(continueButton,
                new GridConstraints(0, 2, 1, 1, 1, 0, Position.EAST, Fill.NONE, new Insets(0, 0, 0, 10)));
      panel.add(stopButton,
                new GridConstraints(1, 2, 1, 1, 0, 0, Position.WEST, Fill.NONE));

      calcPanel.setContent(panel);

      startCalculation(continueButton, stopButton);
    };
    calculateButton.addActionListener(new WeakActionListener(calculateListener));

    calcPanel.setContent(calculateButton);
    calculationPanel = calcPanel;
    // The controls appear only over the retained column, so without retained sizes no calculation
    // can be started from the UI.
    if (retainedSizeEnabled) {
      table.getHeader().setColumnComponent(calculationPanel, 3);
    }

    popupHandler = new SelectionDescriptorProvider(table) {
      protected Labeled descriptorFor(@NotNull final ObjectSample sample) {
        final GR object = getObjectOf(sample);
        return new Combinable() {
          @Override
          public String getTitle() {
            return getName(object);
          }

          @Override
          public String getDescription() {
            return RetainedSizePanel.this.getDescription(object);
          }

          @Override
          public void attach(@NotNull final HeapMarker marker) {
            final boolean grouped = isGroupedByClass();

            new ParallelObjectVisitor() {
              @Override
              protected boolean visitObject(final int i) {
                final GR candidate = objectAt(i);
                if (candidate.equals(object) || grouped && ArrayUtils.contains(getMembers(candidate), object)) {
                  marker.mark(i);
                }
                return true;
              }
            }.forEachObject(snapshot);
            marker.intersect(snapshot);
          }

          @Override
          public void combine(@NotNull final HeapMarker target, @NotNull final HeapMarker visited) {
            final boolean grouped = isGroupedByClass();

            new ParallelObjectVisitor() {
              @Override
              protected boolean visitObject(final int i) {
                if (visited.isMarked(i)) {
                  return true;
                }
                final GR candidate = objectAt(i);
                if (candidate.equals(object) || grouped && ArrayUtils.contains(getMembers(candidate), object)) {
                  target.mark(i);
                }
                return true;
              }
            }.forEachObject(snapshot);
            target.intersect(snapshot);
          }
        };
      }

      @Override
      protected Labeled toDescriptor(@NotNull final Object object) {
        return descriptorFor((ObjectSample)object);
      }
    };

    // Registers suppliers so context lookups on this panel reach the selected row's details, the
    // actions, the popup descriptor and the snapshot.
    ComponentContextFactory.put(this, PropertyKeys.descriptor, this::getSelectedDetails);
    ComponentContextFactory.put(this, PropertyKeys.objectList, this::listActions);
    ComponentContextFactory.put(this, PropertyKeys.collector, this::getPopup);
    ComponentContextFactory.put(this, PropertyKeys.rawData, this::getSnapshot);
  }

  /**
   * Retained sizes are offered unless the snapshot is of the unreachable-or-finalizable kind.
   */
  protected boolean isRetainedSizeAvailable() {
    return !snapshot.isUnreachableOrFinalizable();
  }

  protected abstract RetainedSizeCache<GR> createAggregator(final HeapMarker snapshot);

  @NotNull
  protected abstract GR objectAt(final int index);

  /**
   * Identity comparison with the object set's root; in grouped mode only a row passing this test
   * becomes a top-level row.
   */
  protected boolean isRoot(final GR object) {
    return object == snapshot.getObjectSet().getRoot();
  }

  protected boolean isGroupedByClass() {
    return false;
  }

  /**
   * Grouped subclasses must override this, since computeEntries and the descriptors call it for
   * every object when isGroupedByClass is true.
   */
  @SuppressWarnings({"unchecked"})
  protected GR[] getMembers(@NotNull GR object) {
    throw new UnsupportedOperationException();
  }

  protected abstract List<? extends ActionInfo> getContextActions();

  @Nullable
  protected abstract ClassRef findDetails(GR object);

  @NotNull
  protected abstract String getName(GR object);

  @NotNull
  protected abstract String getDescription(GR object);

  protected abstract void configureTable(@NotNull final TreeTableColumns<ObjectSample> columns);

  /**
   * Hook called from computeEntries with a copy of every key found, before the rows are built.
   */
  @SuppressWarnings("MethodMayBeStatic")
  protected void onRetainedSizesCalculated(final HashSet<GR> objects) {
  }

  @Override
  @NotNull
  public JComponent createView() {
    return this;
  }

  @Override
  @NotNull
  public DataView<ObjectSample> getBinding() {
    return table;
  }

  @Override
  public void removeNotify() {
    disposed = true;
    super.removeNotify();
  }

  @NotNull
  public RetainedSizePanel<GR> calculateExactSizes() {
    final int msThreshold = exportMinMsForExactRetained;
    final int countThreshold = exportMinCountForExactRetained;
    if (retainedSizeEnabled && (msThreshold > 0 || countThreshold > 0)) {
      model.calculateRetained(new HashSet<>(), msThreshold, countThreshold);
      refreshRetainedSizes(true);
    }
    return this;
  }

  /**
   * Resets disposed so a stopped calculation can be continued, then runs one round on a new
   * thread; the finally block restores the buttons even if the round throws.
   */
  private void startCalculation(final ActionButton continueButton, final ActionButton stopButton) {
    disposed = false;
    continueButton.setEnabled(false);
    stopButton.setEnabled(true);
    final HashSet<GR> selected = new HashSet<>();
    // In grouped mode only keys with no exact size that are in the tree and whose parent row is
    // expanded are passed; in flat mode the set stays empty.
    if (isGroupedByClass()) {
      // only entries without exact size whose parent row is expanded
      for (Map.Entry<GR, ObjectSample> e : model.entries.entrySet()) {
        final ObjectSample value = e.getValue();
        if (value.endOffset > 0) {
          continue;
        }
        final GR key = e.getKey();
        final ElementTree tree = table.getTreeModel();
        if (!tree.contains(value)) {
          continue;
        }
        final ObjectSample item = (ObjectSample)tree.getParent(value);
        if (!table.isItemExpanded(item)) {
          continue;
        }
        selected.add(key);
      }
    }
    new NamedThread("YJP-BiggestFinder-" + hashCode()) {
      @Override
      public void run() {
        try {
          model.calculate(selected);
        } finally {
          stopButton.setEnabled(false);
          continueButton.setEnabled(true);
          // With no candidates left, the controls are hidden and the table refreshed on the event
          // thread, waiting for it to finish.
          final int remaining = aggregator.countCandidates(isGroupedByClass());
          if (remaining == 0) {
            calculationPanel.setVisible(false);
            EventDispatch.runOnEdtSync(() -> refreshRetainedSizes(true));
          }
        }
      }
    }.start();
  }

  /**
   * Copies positive sizes from the cache into rows without an exact size (endOffset 0 or below);
   * rows already positive are never overwritten. report is true after new exact sizes arrive.
   */
  private void refreshRetainedSizes(boolean report) {
    for (Map.Entry<GR, ObjectSample> entry : model.entries.entrySet()) {
      final ObjectSample sample = entry.getValue();
      if (sample.endOffset > 0) {
        continue;
      }
      long result = aggregator.getRetainedSize(entry.getKey());
      if (result > 0) {
        sample.endOffset = result;
      }
    }
    // Repaints only when the leading column count is not 3 and this is either a silent refresh or
    // sorting already happened; otherwise records that and re-sorts by the retained column.
    if (table.getLeadingColumnCount() != 3 && (!report || calculationStarted)) {
      table.repaint();
    } else {
      calculationStarted = true;
      if (!retainedSizeEnabled) Checks.fail();

      table.sortByColumn(3, SortOrder.DESC);
    }
  }

  @Nullable
  private Labeled getPopup() {
    return popupHandler.buildDescriptor();
  }

  /**
   * Per-key accumulator: object count, summed shallow size and, optionally, the object indices
   * gathered by addIndex.
   */
  private static class Stats {
    int count;
    long mySize;
    @Nullable IntBuffer indices;
  }

  /**
   * Partial result of one parallel worker, keyed by row object; computeEntries merges all of them
   * into the first.
   */
  private class Aggregation {
    final HashMap<GR, Stats> statsByObject = new HashMap<GR, Stats>();

    @NotNull
    private Stats getOrCreateStats(@NotNull final GR object) {
      return statsByObject.computeIfAbsent(object, k -> new Stats());
    }

    @SuppressWarnings({"ConstantConditions"})
    public void addSizes(@NotNull final GR object, final int count, final long size) {
      final Stats stats = getOrCreateStats(object);
      stats.count += count;
      stats.mySize += size;
    }

    /**
     * Counts one object and appends its index, creating the buffer on first use.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void addIndex(@NotNull final GR object, final int index) {
      final Stats stats = getOrCreateStats(object);
      stats.count++;
      if (stats.indices == null) {
        stats.indices = new IntBuffer();
      }
      stats.indices.add(index);
    }

    /**
     * Null input is ignored; otherwise the buffer is adopted as is when the key has none, or
     * appended to the existing one.
     */
    public void mergeIndices(@NotNull final GR object, @Nullable final IntBuffer indices) {
      if (indices == null) {
        return;
      }
      final Stats stats = getOrCreateStats(object);
      if (stats.indices == null) {
        stats.indices = indices;
      } else {
        stats.indices.addAll(indices);
      }
    }

    @NotNull
    public HashSet<GR> getKeys() {
      return new HashSet<GR>(statsByObject.keySet());
    }
  }

  /**
   * Its entries map holds one sample per key found in the snapshot, rebuilt on each
   * computeEntries; refreshRetainedSizes and startCalculation read it.
   */
  private final class RetainedModel extends SampleSortModel {
    private final HashMap<GR, ObjectSample> entries = new HashMap<GR, ObjectSample>();

    @SuppressWarnings({"ConstantConditions"})
    public RetainedModel(final String name) {
      super(null);
      ThresholdColumn thresholdColumn = new ThresholdColumn();
      // Each column gets its snapshot-wide total (object count, shallow size, retained size)
      // before being added.
      thresholdColumn.setThreshold(snapshot.size());
      ShallowSizeColumn shallowColumn = new ShallowSizeColumn();
      shallowColumn.setSize(heap.getRetainer().shallowSizeOf(snapshot));
      RetainedSizeColumn retainedColumn = new RetainedSizeColumn() {
        @SuppressWarnings("RefusedBequest")
        protected void fillCell(@NotNull final ObjectSample sample) {
          long value = sample.endOffset;
          // negative values are estimates
          if (value < 0) {
            setPrefix("\u2248 ");
          }
          // For endOffset -2048 the cell shows the prefix followed by 2048; a non-negative value
          // is shown as is.
          setValue(Math.abs(value));
          setBarBase(ctx);
        }

        @Override
        @SuppressWarnings("RefusedBequest")
        protected void fillCell(@NotNull final Object item) {
          fillCell((ObjectSample)item);
        }
      };
      retainedColumn.setSize(retainedSizeThreshold);
      addColumn(new Column<ObjectSample>(name, new ResultComparator(),
                                 new NameColumn(project.getThreadPool(), !isGroupedByClass(), heap)));
      addSecondaryColumn(new Column<ObjectSample>("Objects", new ObjectAddressComparator(), thresholdColumn,
                                   "Number of objects"));
      addColumn(new Column<ObjectSample>("Shallow Size", new ShallowSizeComparator(), shallowColumn,
                                   "Shallow size of objects (in bytes)"));
      // Columns are added in the order name, object count, shallow size, then retained size only
      // when enabled.
      if (retainedSizeEnabled) {
        addColumn(new Column<ObjectSample>("Retained Size", new RetainedSizeComparator(), retainedColumn,
                                     "Retained size of objects (in bytes)"));
      }

      // Subclasses adjust the columns last, after all built-in ones exist.
      configureTable(getColumns());
    }

    /**
     * In flat mode every entry counts as a leaf; hasNoChildren delegates here.
     */
    protected boolean filterEntry(@NotNull final ObjectSample entry) {
      if (isGroupedByClass()) {
        return super.hasNoChildren(entry);
      }
      return true;
    }

    @SuppressWarnings({"ConstantConditions"})
    @NotNull
    protected ObjectSample[] computeEntries() {
      // Cleared first so keys from an earlier pass do not linger in the map.
      entries.clear();
      final boolean grouped = isGroupedByClass();
      final ArrayList<Aggregation> collected = new ParallelResultCollector() {
        @NotNull
        protected Aggregation createAggregation() {
          return new Aggregation();
        }

        // Each object adds 1 and its shallow size to its own key and, when grouped, to every
        // member key, so parent rows sum what lies beneath them: a 16-byte object with two members
        // adds 1 and 16 to three keys.
        protected boolean addObject(final int index, @NotNull Aggregation sizes) {
          final GR object = objectAt(index);
          final long shallowSize = heap.getShallowSize(index);
          sizes.addSizes(object, 1, shallowSize);
          if (grouped) {
            for (GR member : getMembers(object)) {
              sizes.addSizes(member, 1, shallowSize);
            }
          }
          return true;
        }

        @Override
        @NotNull
        protected Object createResult() {
          return createAggregation();
        }

        @Override
        protected boolean processObject(int index, @NotNull Object result) {
          return addObject(index, (Aggregation)result);
        }
      }.collectResults(snapshot);
      // collectResults must yield at least one partial result.
      if (collected.isEmpty()) Checks.fail();

      // merge the partial results into the first one
      final Aggregation sizes = collected.get(0);
      for (Aggregation aggregation : collected) {
        if (aggregation == sizes) {
          continue;
        }
        for (Map.Entry<GR, Stats> statsEntry : aggregation.statsByObject.entrySet()) {
          final GR key = statsEntry.getKey();
          Stats stats = statsEntry.getValue();
          // Only count and size are merged; index buffers of the other partials are not carried
          // over.
          sizes.addSizes(key, stats.count, stats.mySize);
        }
      }
      onRetainedSizesCalculated(sizes.getKeys());
      List<ObjectSample> samples = new ArrayList<ObjectSample>(sizes.statsByObject.size());
      for (Map.Entry<GR, Stats> statsEntry : sizes.statsByObject.entrySet()) {
        final GR key = statsEntry.getKey();
        Stats stats = statsEntry.getValue();
        final int count = stats.count;
        final long mySize = stats.mySize;
        // Estimates are negative and capped at the total retained size: with a total of 1000, an
        // estimate of -1500 becomes -1000, while an exact 400 stays 400; with no cache every row
        // gets -1.
        long retained = aggregator != null ? Math.max(aggregator.getRetainedSize(key), -retainedSizeThreshold) : -1L;
        final ObjectSample sample = new ObjectSample(key, count, mySize, retained, -1, -1);
        entries.put(key, sample);
        // Every key goes into entries so getChildren can find it, but in grouped mode only the
        // root becomes a top-level row.
        if (grouped) {
          if (isRoot(key)) {
            samples.add(sample);
          }
        } else {
          samples.add(sample);
        }
      }

      return ObjectSample.toArray(samples);
    }

    @NotNull
    protected ObjectSample[] getChildren(@NotNull ObjectSample entry) {
      Object type = getObjectOf(entry);
      if (type instanceof PackageNode) {
        List<ObjectSample> result = new ArrayList<ObjectSample>();
        final ClassTree tree = snapshot.getObjectSet();
        final PackageNode pkg = (PackageNode) type;
        for (ClassName name : tree.getClassesOf(pkg)) {
          final ObjectSample sample = entries.get(name);
          if (sample != null) {
            result.add(sample);
          }
        }
        for (PackageNode child : tree.getChildren(pkg)) {
          final ObjectSample sample = entries.get(child);
          if (sample != null) {
            result.add(sample);
          }
        }
        return ObjectSample.toArray(result);
      } else {
        return ObjectSample.EMPTY;
      }
    }

    /**
     * Interactive round using the property thresholds, by default 5000 ms and 10 resolved
     * candidates.
     */
    public void calculate(@NotNull final HashSet<GR> selected) {
      calculateRetained(selected, minMsForExactRetained, minCountForExactRetained);
    }

    /**
     * Keeps the pool full of release tasks while candidates remain, nothing is disposed and the
     * budget is unmet. The budget is met only when elapsed time reaches msThreshold and at least
     * missThreshold candidates were resolved since start: with 5000 and 10, 6 s and 12 resolved
     * stops it, while 6 s and 8 resolved, or 3 s and 50, goes on.
     */
    public void calculateRetained(@NotNull final HashSet<GR> selected,
                                   final int msThreshold,
                                   final int missThreshold) {
      final boolean grouped = isGroupedByClass();
      final int initialCount = aggregator.countCandidates(grouped);
      final long start = System.currentTimeMillis();
      final TaskQueue queue = new TaskQueue();
      while (true) {
        boolean freshResult = queue.removeCompleted() != 0;
        boolean calculationSubmitted = false;
        // keep the pool busy until nothing is left or a stop condition is met
        while (queue.taskCount() < ParallelExecutor.poolSize) {
          final int remaining = aggregator.countCandidates(grouped);
          if (remaining == 0 || disposed || context.isDisposed()) {
            calculationSubmitted = false;
            break;
          }
          final long current = System.currentTimeMillis();
          if (current - start >= msThreshold && initialCount - remaining >= missThreshold) {
            calculationSubmitted = false;
            break;
          }
          queue.submit(() -> aggregator.release(grouped, selected));
          calculationSubmitted = true;
        }
        // With nothing submitted in this pass, including when the queue was already full, the loop
        // ends once the queue is empty and otherwise waits 500 ms.
        if (!calculationSubmitted) {
          if (queue.taskCount() == 0) {
            break;
          }
          MathUtils.sleep(500);
        }
        // Rows are refreshed on the event thread, waiting for it, whenever some task had finished
        // at the top of this pass.
        if (freshResult) {
          EventDispatch.runOnEdtSync(() -> refreshRetainedSizes(true));
        }
      }
    }

    @Override
    @SuppressWarnings("RefusedBequest")
    protected boolean hasNoChildren(@NotNull final Object entry) {
      return filterEntry((ObjectSample)entry);
    }

    @Override
    @NotNull
    @SuppressWarnings("RefusedBequest")
    protected Object[] getDefaultChildren(@NotNull final Object entry) {
      return getChildren((ObjectSample)entry);
    }

    @Override
    @NotNull
    protected Object[] getRootElements() {
      return computeEntries();
    }
  }

  /**
   * Orders by magnitude so estimates and exact sizes mix; on equal magnitude the estimate ranks
   * higher, so -500 sorts above 500 in a descending sort.
   */
  public static final class RetainedSizeComparator extends SampleComparator {
    @Override
    public int compareSamples(final ObjectSample v1, final ObjectSample v2) {
      long s1 = v1.endOffset;
      long s2 = v2.endOffset;
      if (s1 == s2) {
        return 0;
      } else if (Math.abs(s1) == Math.abs(s2)) {
        return s1 < 0 ? 1 : -1;
      }
      return MathUtils.compare(Math.abs(s1), Math.abs(s2));
    }

    @Override
    public int compare(final Object o1, final Object o2) {
      return compareSamples((ObjectSample)o1, (ObjectSample)o2);
    }
  }

  @NotNull
  private List<? extends ActionInfo> listActions() {
    return getContextActions();
  }

  @NotNull
  private HeapMarker getSnapshot() {
    return snapshot;
  }

  private ObjectSample getSelectedItem() {
    return table.getSelectedItem();
  }

  /**
   * Null when nothing is selected.
   */
  @Nullable
  private ClassRef getSelectedDetails() {
    final ObjectSample sample = getSelectedItem();
    return sample != null ? findDetails(getObjectOf(sample)) : null;
  }

  @NotNull
  final GR getObjectOf(@NotNull final ObjectSample entry) {
    @SuppressWarnings("unchecked") final GR result = (GR)entry.conn;
    return result;
  }
}

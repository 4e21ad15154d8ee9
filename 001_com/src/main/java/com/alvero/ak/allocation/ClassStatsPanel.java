/*
 * Shows per-class instance counts and shallow sizes in a table, refreshed from a stream of
 * profiling contexts on the Swing event thread. Each refresh sums totals for the count and size
 * columns and updates or creates one Entry per class id in a map that the table model reads as its
 * rows. When an agent is given, a toolbar asks it to gather class statistics and lets the user
 * mark current values. Two extra delta columns then show each class's change since the mark, and
 * rows where every count, size and delta is zero are hidden.
 */
package com.alvero.ak.allocation;

import com.alvero.actions.MenuFactory;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.aa.grouping.NameColumn;
import com.alvero.ak.aa.grouping.ObjectCountColumn;
import com.alvero.ak.aa.grouping.ObjectCountComparator;
import com.alvero.ak.aa.grouping.ShallowSizeColumn;
import com.alvero.ak.aa.grouping.ShallowSizeComparator;
import com.alvero.ui.allocation.refresh.Refresher;
import com.alvero.ak.arrayview.ObjectSample;
import com.alvero.ak.arrayview.ResultComparator;
import com.alvero.ak.arrayview.SampleSortModel;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ui.table.ObjectFilter;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.toolbar.AgentTaskRunner;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.alloc.ClassName;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import app.hash.IntMap;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;
import com.alvero.reference.FilterSpec;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DeltaColumn;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.ByteCounter;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassStatsPanel extends JPanel
{
  @NotNull public static final ActionInfo GROUP_BY_CLASS = new ActionInfo(ActionKind.GROUP_BY_CLASS, "Group objects by class");

  @NotNull private final AppComponent2 snapshot;
  /**
   * Keyed by class id. Entries are added or replaced but never removed, so a class that disappears
   * stays as a zero row, which the non-zero filter hides.
   */
  @NotNull private final IntMap<Entry> entries = new IntMap<Entry>();
  @NotNull private final ClassTable table;
  @NotNull private final Disposable updateSubscription;

  /**
   * Stays false until the first mark, so the delta columns show nothing before the user has a
   * baseline.
   */
  private boolean deltasEnabled;
  /**
   * Holds the last filter spec seen. When it changes, refresh rebuilds every entry so class names
   * are resolved against the new spec.
   */
  @NotNull private FilterSpec sortState = FilterSpec.EMPTY;

  public ClassStatsPanel(@NotNull final AppComponent2 snapshot, @NotNull Observable<ProfilingContext> snapshots, @Nullable AgentClient agent, @Nullable Refresher refresher)
  {
    super(new GridBagLayout());
    UsageStatistics.recordEvent(this);
    this.snapshot = snapshot;

    if (agent != null)
    {
      // A missing refresher is reported, but the toolbar is still added.
      if (refresher == null)
        Checks.reportViolation();
      addToolbar(agent, refresher);
    }

    // Delta columns exist only when an agent is present, which matches the toolbar that sets the
    // mark.
    table = new ClassTable(new StatsModel(agent != null), MenuFactory.createFileToolsMenu(snapshot));
    TableScrollPane scrollPane = new TableScrollPane(table);
    add(scrollPane, new GridConstraints(0, 1, 1, 1, 1, 1, Position.CENTER, Fill.BOTH));

    // Context actions that ask for a class name get it from the selected row, or null when the
    // selection holds no Entry with a ClassName.
    ComponentContextFactory.registerDataProvider(table, PropertyKeys.CLASS_NAME, () ->
    {
      Object selected = table.getSelectedItem();
      if (selected instanceof Entry)
      {
        Object value = ((Entry) selected).conn;
        if (value instanceof ClassName)
          return ((ClassName) value).getName();
      }
      return null;
    });

    // Contexts may arrive on any thread; observeOn moves refresh onto the EDT, where refresh
    // asserts it runs.
    updateSubscription = snapshots.observeOn(EdtScheduler.edt()).subscribe(this::refresh);
    ComponentContextFactory.registerAction(table, GROUP_BY_CLASS);
  }

  @Override
  public void removeNotify()
  {
    // Disposing here ends updates once the panel leaves the component tree.
    Disposables.dispose(updateSubscription);
    super.removeNotify();
  }

  private void addToolbar(@NotNull final AgentClient client, @Nullable final Refresher refresher)
  {
    JPanel toolbar = new JPanel(new GridBagLayout());
    {
      JButton end = ComponentUtils.createButton("Get Class Statistics{G}");
      SwingUtils.markDisableable(end);
      end.addActionListener(e ->
      {
        // The statistics request goes through the agent task runner, and the refresher is then
        // asked to reload the view.
        new AgentTaskRunner(client).runInBackground(client::gatherClassInstanceStatistics);
        refresher.refresh();
      });
      toolbar.add(end, new GridConstraints(1, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
    }
    {
      final JButton button = ComponentUtils.createButton("Mark Current Values{a}");
      SwingUtils.markDisableable(button);
      button.setFocusable(false);
      toolbar.add(button, new GridConstraints(2, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
      button.addActionListener(e -> markCurrentValues());
    }

    toolbar.add(new JLabel(), new GridConstraints(3, 1, 1, 1, 1, 0, Position.WEST, Fill.NONE));

    add(toolbar, new GridConstraints(0, 0, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL, new Insets(5, 0, 5, 0)));
  }

  private void markCurrentValues()
  {
    // Locked on the entries map, as getEntries is, so the model never copies the map while marks
    // are being written.
    synchronized (entries)
    {
      for (Object v : entries.values())
      {
        Entry e = (Entry) v;
        // startOffset carries the entry's shallow size, so the mark copies both count and size.
        e.markedObjects = e.count;
        e.markedSize = e.startOffset;
      }
    }
    deltasEnabled = true;
    table.refreshView();
  }

  public void refresh(@NotNull ProfilingContext context)
  {
    ThreadAsserts.assertOnEdt();

    ByteCounter count = new ByteCounter();
    ByteCounter size = new ByteCounter();

    ClassResolver resolver = context.getClock();
    FilterSpec state = resolver.getFilterSpec();
    // Compared before sortState is replaced, so the flag reflects a change since the previous
    // refresh.
    final boolean sortChanged = !sortState.equals(state);

    sortState = state;
    context.getInstanceCounts().forEach((classId, s) ->
    {
      int c = s.count;
      // Negative sizes are clamped to zero before they reach the totals or the entries.
      long sz = Math.max(s.size, 0L) ;
      count.add(c);
      size.add(sz);
      Entry current = entries.get(classId);
      // New classes, and every class after a filter spec change, get a fresh Entry. Marks carry
      // over from the old entry so deltas survive the rebuild. Example: a class marked at 100
      // objects that now has 120 keeps markedObjects 100 and shows +20.
      if (current == null || sortChanged)
      {
        String className = context.getClassName(s.classId);
        // A class whose name can't be resolved gets no entry in this pass.
        if (className != null)
        {
          current = new Entry(ClassName.ofName(ClassRef.of(resolver, className)), c, sz,
              current != null ? current.markedObjects : 0, current != null ? current.markedSize : 0);
          entries.put(classId, current);
        }
      } else
      {
        // Known classes are updated in place, so the table keeps the same row objects.
        current.count = c;
        current.startOffset = sz;
      }
    });

    ClassTable t = this.table;
    StatsModel model = (StatsModel) t.getModel();
    // Column totals cover every class in the context, including those without a resolved name,
    // because they are summed before the name check.
    model.objectCounts.setTotal(count.getTotal());
    model.shallowSizes.setTotal(size.getTotal());
    t.refreshView();
  }

  @NotNull
  public static DataView<ObjectSample> createTable(@NotNull AppComponent2 cfg, @NotNull Database snapshot)
  {
    // Without an agent there is no toolbar and no delta columns. Only the table is returned, and
    // the panel keeps it subscribed to the snapshot states.
    return new ClassStatsPanel(cfg, snapshot.getStates(), null, null).table;
  }

  /**
   * Its rows are a copy of the entries map, filtered by NonZeroFilter.
   */
  private final class StatsModel extends SampleSortModel
  {
    @NotNull public final ObjectCountColumn objectCounts = new ObjectCountColumn();
    @NotNull public final ShallowSizeColumn shallowSizes = new ShallowSizeColumn();

    public StatsModel(boolean deltas)
    {
      super(new NonZeroFilter());

      addColumn(new Column<ObjectSample>("Name", new ResultComparator(), new NameColumn(snapshot.getThreadPool(), true, null)));
      addDescribedColumn(new Column<ObjectSample>("Objects", new ObjectCountComparator(), objectCounts, "Number of objects"));
      addColumn(new Column<ObjectSample>("Shallow Size", new ShallowSizeComparator(), shallowSizes, "Shallow size of objects (in bytes)"));
      if (deltas)
      {
        // Delta sorting casts each row to Entry, which holds because every root element comes from
        // the entries map.
        addColumn(new Column<ObjectSample>("Objects (+/-)", Comparator.comparingInt((it) -> ((Entry) it).getObjectsDelta()), new ObjectsDeltaColumn(), "Differences in number of objects"));
        addColumn(new Column<ObjectSample>("Size (+/-)", Comparator.comparingLong((it) -> ((Entry)it).getSizeDelta()), new SizeDeltaColumn(), "Differences in shallow size of objects (in bytes)"));
      }
    }

    @NotNull
    protected Entry[] getEntries()
    {
      synchronized (entries)
      {
        // The copy is taken under the lock, so the returned array is unaffected by later puts.
        return entries.toArray(new Entry[entries.size()]);
      }
    }

    @Override
    @NotNull
    protected Object[] getRootElements()
    {
      return getEntries();
    }
  }


  /**
   * The inherited count and startOffset fields hold the current object count and shallow size. The
   * marked fields hold the values from the last mark, or whatever the previous entry carried, and
   * start at zero.
   */
  private static final class Entry extends ObjectSample
  {
    public int markedObjects;
    public long markedSize;

    public Entry(@NotNull ClassName name, int count, long size, int markedObjects, long markedSize)
    {
      super(name, count, size, -1, Integer.MIN_VALUE, Long.MIN_VALUE);
      this.markedObjects = markedObjects;
      this.markedSize = markedSize;
    }

    public int getObjectsDelta()
    {
      // Example: 120 objects now and 100 at the mark gives 20. Before any mark markedObjects is 0,
      // so the delta equals the count.
      return count - markedObjects;
    }

    public long getSizeDelta()
    {
      return startOffset - markedSize;
    }
  }

  private final class ObjectsDeltaColumn extends DeltaColumn
  {
    public ObjectsDeltaColumn()
    {
      super(true);
    }

    protected void onSample(@NotNull ObjectSample data)
    {
      // Leaves the cell's delta unset until the first mark.
      if (deltasEnabled)
        setDelta(((Entry) data).getObjectsDelta());
    }

    @Override
    protected void update(@NotNull Object data)
    {
      onSample((ObjectSample) data);
    }
  }

  private final class SizeDeltaColumn extends DeltaColumn
  {
    public SizeDeltaColumn()
    {
      super(true);
    }

    protected void onSample(@NotNull ObjectSample data)
    {
      if (deltasEnabled)
        setDelta(((Entry) data).getSizeDelta());
    }

    @Override
    protected void update(@NotNull Object data)
    {
      onSample((ObjectSample) data);
    }
  }

  private static final class NonZeroFilter implements ObjectFilter
  {
    public boolean isNonZero(@NotNull ObjectSample data)
    {
      Entry e = (Entry) data;
      // A row stays visible if any of these is non-zero. A class that dropped to zero objects
      // still shows while its delta against the mark is non-zero.
      return e.count != 0 || e.getObjectsDelta() != 0 || e.startOffset != 0 || e.getSizeDelta() != 0;
    }

    @Override
    public boolean accept(@NotNull Object data)
    {
      return isNonZero((ObjectSample) data);
    }
  }

  private final class ClassTable extends DataView<ObjectSample>
  {
    public ClassTable(@NotNull SampleSortModel model, @NotNull ActionGroup menu)
    {
      super(model, model.getObservers(), "No class matches the specified pattern", new ExportSection("Class instance statistics"));
      // Column settings are stored in the registry under this key.
      bindSettings(snapshot.getRegistry(), "class-instance-telemetry");
      setSelectable(false);
      FileChooserHelper.attachMenu(this, menu);
    }
  }
}

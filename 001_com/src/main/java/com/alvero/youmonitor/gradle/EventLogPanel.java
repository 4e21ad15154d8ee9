/*
 * Shows the Gradle events of one build snapshot as a sortable tree table inside a Swing panel. The
 * constructor builds an inner model whose row source depends on the view mode and hands it to
 * TreeTableBuilder; the resulting table is what getTreeModel returns. In TIMELINE mode the rows
 * are Gradle nodes and the Start column is attached, while in TASK_LIST mode the rows are Gradle
 * tasks, the Duration column is attached and times count as relative. The inner model and the
 * Name-column renderer both read the panel's snapshot, mode, totalDuration, timeHelper and table
 * fields, which makes these fields shared state.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.support.UnexpectedValueException;
import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;
import com.alvero.youmonitor.EventColumn;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.injection.AppComponent;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.FilteredChildProvider;
import com.alvero.youmonitor.panels.ModeAwareColumns;
import com.alvero.youmonitor.panels.Node2;
import com.alvero.youmonitor.panels.TimeMode;
import com.alvero.youmonitor.panels.TrendChainCollector;
import com.alvero.youmonitor.panels.TypedChildProvider;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TreeDataSource<Node2> {
  
  /**
   * Gradle duration of the whole snapshot, passed to the Duration column's aggregator as its
   * total.
   */
  private final long totalDuration;
  
  @NotNull 
  private final ActionGroup<Node2> table;
  
  @NotNull 
  private final BuildInfo snapshot;
  
  @NotNull 
  private final ViewMode mode;
  
  @NotNull 
  private final ModeAwareColumns<Node2> timeHelper;
  
  public EventLogPanel(@NotNull AppComponent app, @NotNull BuildInfo snapshot, @NotNull ViewMode mode) {
    super(new BorderLayout());
    // isTimeRelative reads mode on each call, so this helper may be created before mode is
    // assigned; it returns true only in TASK_LIST.
    this.timeHelper = new ModeAwareColumns<Node2>() {
      @Override
      public boolean isTimeRelative() {
        return EventLogPanel.this.mode == ViewMode.TASK_LIST;
      }
    };
    this.snapshot = snapshot;
    this.mode = mode;
    this.totalDuration = snapshot.getEventTree().getGradleMetric().getDuration();
    // Must come after snapshot, mode and totalDuration are assigned, because the model's constructor
    // reads all three.
    EventTableModel model = new EventTableModel(app.getProcessMonitor());
    this.table = new TreeTableBuilder<Node2>()
        .from(model)
        .setName("Nothing to show")
        .setStyleName("Event log")
        .enableExpandAll()
        .build();
    // The initial sort column is the Name column, found by the index the model recorded.
    this.table.setSortColumnIndex(model.nameColumn);
    this.add(new TableScrollPane(this.table), BorderLayout.CENTER);
  }
  
  @NotNull 
  @Override
  public JComponent getComponent() {
    return this;
  }
  
  @NotNull 
  @Override
  public ActionGroup<Node2> getTreeModel() {
    return this.table;
  }
  
  private final class EventTableModel extends ElementTreeModel2 {
    @NotNull 
    final ElementSource<Node2> source;
    final int nameColumn;
    
    private EventTableModel(@NotNull ColumnSpec h) {
      super(Node2.EMPTY_NODES);
      // The mode fixes the row source: TIMELINE keeps GradleNode items through a
      // FilteredChildProvider, TASK_LIST keeps GradleTask items through an EventNodeProvider, and
      // any other value throws, so source is always assigned.
      switch (EventLogPanel.this.mode) {
        case TIMELINE: {
          this.source = new TypedChildProvider(new FilteredChildProvider(EventLogPanel.this.snapshot, GradleNode.GRADLE_NODE_FILTER));
          break;
        }
        case TASK_LIST: {
          this.source = new TypedChildProvider(new EventNodeProvider(EventLogPanel.this.snapshot, GradleTask.GRADLE_TASK_FILTER));
          break;
        }
        default: {
          throw new UnexpectedValueException(EventLogPanel.this.mode);
        }
      }
      ColumnSet<Node2> columns = this.getElementStore();
      TreeColumn<Node2> startColumn = columns.add(new TreeColumn<Node2>("Start", 
          EventLogPanel.this.timeHelper.startComparator(this), 
          EventLogPanel.this.timeHelper.createTimeline(EventLogPanel.this.snapshot, this),
          "Event start time (time passed since the beginning of the very first event)").withSortOrder(SortOrder.ASC));
      // Inclusive durations with a descending default order; the aggregator receives totalDuration
      // from the panel.
      TreeColumn<Node2> durationColumn = columns.add(new TreeColumn<Node2>("Duration", 
          EventLogPanel.this.timeHelper.endComparator(TimeMode.INCLUSIVE, this), 
          EventLogPanel.this.timeHelper.createAggregator(TimeMode.INCLUSIVE, this, EventLogPanel.this.totalDuration),
          "Event duration").withSortOrder(SortOrder.DESC));
      // Read before the add, so it equals the index the Name column is about to take.
      this.nameColumn = columns.size();
      columns.add(new TreeColumn<Node2>("Name", new NameComparator(), 
          new EventSelectionHandler(h)));
      // TIMELINE attaches the Start column, every other mode the Duration column.
      this.attach(EventLogPanel.this.mode == ViewMode.TIMELINE ? startColumn : durationColumn);
    }
    
    @NotNull 
    protected Node2[] getRows() {
      return this.source.getItems();
    }
    
    @NotNull 
    protected Node2[] childrenOf(@NotNull Node2 p) {
      return this.source.itemsFor(p);
    }
    
    public void collectRows(@NotNull HashSet<Object> to, @NotNull Node2 from) {
      TrendChainCollector.collectTrendChain(to, from);
    }
    
    /**
     * The untyped override casts and delegates, so an element that is not a Node2 fails with
     * ClassCastException.
     */
    @Override
    public void collectRows(@NotNull HashSet to, @NotNull Object from) {
      this.collectRows(to, (Node2) from);
    }
    
    @NotNull 
    @Override
    protected Object[] getChildElements(@NotNull Object parent) {
      return this.childrenOf((Node2) parent);
    }
    
    @NotNull 
    @Override
    protected Object[] getRootElements() {
      return this.getRows();
    }
  }
  
  /**
   * Renderer for the Name column. It reads the panel's table, which is assigned only after the
   * model and this handler are built, so configure must not run during construction.
   */
  private final class EventSelectionHandler extends EventColumn<Node2> {
    final EventLogPanel owner;
    
    public EventSelectionHandler(@NotNull ColumnSpec h) {
      super(h);
      this.owner = EventLogPanel.this;
    }
    
    @Override
    protected void configure(@NotNull ActionContext<? extends Node2> context) {
      Node2 n = context.value;
      Node2 parent = owner.table.getDataModel().getParent(n);
      // A root row (no parent) keeps showParent true; for a child row, TASK_LIST prints the footer
      // and hides the parent, while TIMELINE prints the event status first.
      boolean showParent = true;
      if (parent != null) {
        if (owner.timeHelper.isTimeRelative()) {
          this.printFooter();
          showParent = false;
        } else {
          this.printEventStatus((Event) n);
        }
      }
      if (n instanceof Event) {
        this.printEvent((Event) n, parent, showParent);
        return;
      }
      // Only Event nodes can be printed; anything else ends in UnexpectedValueException.
      throw new UnexpectedValueException(n);
    }
  }
  
  private static final class NameComparator implements Comparator<Node2> {
    @Override
    public int compare(@NotNull Node2 o1, @NotNull Node2 o2) {
      // Case-insensitive order by display name.
      return Utils.compareStringsIgnoreCase(o1.getName(), o2.getName());
    }
  }
  
  public enum ViewMode {
    TIMELINE("Timeline"), 
    TASK_LIST("Task list (with back traces)");
    
    @NotNull 
    private final String label;
    
    private ViewMode(@NotNull String label) {
      this.label = label;
    }
    
    @Override
    public String toString() {
      return this.label;
    }
  }
}

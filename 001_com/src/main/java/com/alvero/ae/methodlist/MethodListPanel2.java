/*
 * Shows a method list as a tree table for one cost category and set of metrics, optionally with a
 * text filter box above it. The full constructor builds a MethodTreeModel, a table over it, a row
 * filter that combines a non-zero-metric check with the filter box, and marker handling that
 * delegates to the model. It then subscribes on the event queue to profiling sessions, taken from
 * a supplied observable or bound from the database. Each session refreshes the table and reapplies
 * the filter state, and removeNotify disposes the subscription. Subclasses can supply a row
 * handler through createRowHandler, which is called during construction.
 */
package com.alvero.ae.methodlist;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ActionBinder;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterBox;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.treetable.Palette;
import com.alvero.ae.tabs.TreeDataSource;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MethodListPanel2 extends JPanel implements TreeDataSource<Row> {

  @NotNull public static final MessageItem TITLE = new MessageItem(ActionResources.METHOD_LIST_ICON, "Method list");

  @NotNull
  private final MethodTreeModel model;
  @NotNull private final Database snapshot;
  @NotNull
  private final com.alvero.ae.tree.ActionGroup<Row> table;
  @Nullable2
  private final FilterBox filterBox;

  @NotNull
  private final RowFilter rowFilter;
  @NotNull
  private final Disposable subscription;

  /**
   * Delegates with no MethodState and a null observable, so sessions are bound from the database
   * itself.
   */
  public MethodListPanel2(
      @NotNull ServiceComponent component,
      @NotNull Database database,
      @NotNull CostCategory category,
      @NotNull Metric[] metrics,
      @Nullable2 MemPartMarker marker,
      @NotNull String bundleKey,
      @NotNull Palette palette,
      @NotNull ActionGroup actionGroup,
      @NotNull MessageItem steps,
      @NotNull String title,
      boolean displayString) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (database == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (category == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (metrics == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else if (bundleKey == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    } else if (palette == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    } else if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    } else if (steps == null) {
      throw new IllegalArgumentException("Parameter 9 must not be null");
    } else if (title == null) {
      throw new IllegalArgumentException("Parameter 10 must not be null");
    }
    this(
        component,
        database,
        category,
        metrics,
        null,
        marker,
        bundleKey,
        palette,
        actionGroup,
        steps,
        title,
        displayString,
        null
    );
  }

  @Guarded
  public MethodListPanel2(
      @NotNull ServiceComponent component,
      @NotNull Database database,
      @NotNull CostCategory category,
      @NotNull Metric[] metrics,
      @Nullable2 MethodState state,
      @Nullable2 MemPartMarker marker,
      @NotNull String bundleKey,
      @NotNull Palette palette,
      @NotNull ActionGroup actionGroup,
      @NotNull MessageItem steps,
      @NotNull String title,
      boolean displayString,
      @Nullable2 Observable<ProfilingSession> sessionObservable) {
    // Swing components are created here and the subscription is set up, so construction must
    // happen on the event thread.
    Preconditions2.assertOnEventThread();
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (database == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (category == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (metrics == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else if (bundleKey == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    } else if (palette == null) {
      throw new IllegalArgumentException("Parameter 8 must not be null");
    } else if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 9 must not be null");
    } else if (steps == null) {
      throw new IllegalArgumentException("Parameter 10 must not be null");
    } else if (title == null) {
      throw new IllegalArgumentException("Parameter 11 must not be null");
    }
    super(new GridBagLayout());

    // At least one metric is required; the non-zero filter and the model both depend on it.
    Preconditions2.requireNonEmpty(metrics);

    snapshot = database;
    // The row filter is created before the model because the model takes it as an argument.
    rowFilter = new RowFilter(new NonZeroNodeFilter(metrics));

    // createRowHandler is called from this constructor, so an override runs before the subclass's
    // own fields are initialized.
    this.model = new MethodTreeModel(component, database, category, metrics, state, createRowHandler(), displayString, rowFilter);
    this.table = new TreeTableBuilder<Row>()
        .from(model)
        .setName(title)
        .setStyle(palette)
        .setSelectable(false)
        .enableExpandAll()
        .setBundle(component.getRegistry(), bundleKey)
        .build();

    // The filter box is created only when displayString is set; each of its actions re-filters the
    // rows and repairs the selection.
    if (displayString) {
      filterBox = new FilterBox();
      filterBox.addActionListener(event -> updateSelection());
      add(filterBox, new GridConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(5, 10, 5, 10)));
    } else {
      filterBox = null;
    }

    add(new TableScrollPane(table), new GridConstraints(0, 1, 3, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    // Attaches marker handling to the table; markerFor delegates to the model and rejects a null
    // result.
    new CallTreeBase(this.table, marker) {
      @Override
      @NotNull
      protected PooledMarker markerFor(@NotNull CallEntry entry, @NotNull ArrayList<MethodInfo> methods) {
        if (entry == null) {
          throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (methods == null) {
          throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
          PooledMarker pooledMarker = MethodListPanel2.this.model.markerFor(entry, methods);
          if (pooledMarker == null) {
            throw new IllegalStateException("Method must not return null");
          } else {
            return pooledMarker;
          }
        }
      }
    };

    ActionContexts.setTitle(this, steps);
    ActionContexts.provide(this, MenuKeys.STATE, database::getState);
    ActionBinder.bind(this.table, actionGroup);
    // A supplied observable takes precedence over the database binding; observeOn guarantees that
    // onSnapshot runs on the event thread.
    subscription =
        ((sessionObservable != null) ? sessionObservable : ObservableUtils.bindSource(database, this))
          .observeOn(EventQueueScheduler.getInstance())
          .subscribe(this::onSnapshot);
  }

  @Override
  public void removeNotify() {
    // Disposing here stops updates once the panel leaves the hierarchy; a panel added again after
    // removal does not resubscribe.
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  @Nullable2
  protected PooledMarker createRowHandler() {
    return null;
  }

  private void updateSelection() {
    // Setting the filter again re-evaluates every row against the current filter box text.
    table.setRowFilter(rowFilter);
    int anchorSelectionIndex = table.getSelectedRow();
    // With no selection (-1), or a selection past the now shorter row list, the first row is
    // selected; for example, row 12 selected with 5 rows left selects row 0.
    if (anchorSelectionIndex == -1 || anchorSelectionIndex >= table.getRowCount()) {
      table.selectRow(0);
    }
  }

  public void onSnapshot(@NotNull ProfilingSession profilingSession) {
    if (profilingSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Each new session refreshes the table before the source's filter state is applied to the
      // new rows.
      table.refresh();
      updateView();
    }
  }

  private void updateView() {
    // Copies the database's filter state into the table according to the model's method state.
    CallTreePanel.applyFilterStateFromSource(snapshot, model.state, table);
  }

  @Override
  @NotNull
  public JComponent getView() {
    if (this != null) {
      return this;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  @Override
  @NotNull
  public com.alvero.ae.tree.ActionGroup<Row> getTable() {
    com.alvero.ae.tree.ActionGroup treeTable = this.table;
    if (treeTable != null) {
      return treeTable;
    } else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  // Accepts rows that pass the metric filter and, if shown, the filter box.
  private final class RowFilter implements ElementFilter {
    /**
     * The delegate is the non-zero-metric filter, and owner gives access to the panel's filter
     * box.
     */
    private final ElementFilter<Row> delegate;

    final MethodListPanel2 owner;

    public RowFilter(ElementFilter<Row> delegate) {
      owner = MethodListPanel2.this;
      this.delegate = delegate;
    }

    /**
     * The metric filter runs first; only CallEntry rows are then checked against the filter box by
     * their SourcePoint's method, and other row kinds pass, as does every row when no box is
     * shown.
     */
    public boolean isAcceptedRow(@NotNull Row row) {
      if (row == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (!delegate.accept(row)) {
        return false;
      } else if (row instanceof CallEntry entry) {
        SourcePoint data = (SourcePoint)entry.data;
        return owner.filterBox == null || owner.filterBox.matches(data.method);
      } else {
        return true;
      }
    }

    @Override
    public boolean accept(@NotNull Object object) {
      if (object == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
        // Every object the table passes in is treated as a Row.
        return isAcceptedRow((Row)object);
      }
    }
  }
}

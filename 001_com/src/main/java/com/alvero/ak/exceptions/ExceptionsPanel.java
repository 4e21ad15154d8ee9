/*
 * Shows exception statistics as a grouped tree table above a back-trace pane. The constructor
 * builds the AbstractExceptionModel and wraps it in a DataView. It then wires the group-by combo,
 * a selection watcher, the split pane and the popup menu, and finally subscribes to the stream of
 * profiling contexts. Each context delivered on the EDT reloads the table and then the back
 * traces. Each selection change rebuilds a frame marker from the matching exception records and
 * hands it to BackTracesPanel, which reads the selection back through getSelectedThread and
 * getSelectedExceptionThread. The subscription is disposed in removeNotify.
 */
package com.alvero.ak.exceptions;

import com.alvero.actions.MenuFactory;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.IconSet;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.ObjectDetails;
import com.alvero.ui.Position;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextCellRenderer;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ui.icon.NamedIcon;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.SelectionWatcher;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.alloc.ClassName;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.ide.OpenInIdeActionGroup;
import com.alvero.rx.RxUtils;
import com.alvero.rx.EdtScheduler;
import com.alvero.reference.ClassRef;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExceptionsPanel extends JPanel implements ViewSource<ExceptionRow> {

  @NotNull private final Icon classIcon;
  @NotNull private final Icon threadIcon;
  @NotNull private final Icon daemonThreadIcon;

  @NotNull private final DataView<ExceptionRow> table;
  @NotNull private final AbstractExceptionModel tree;
  @NotNull private final BackTracesPanel backTracesPanel;
  @NotNull private final ItemComboBox<ColumnHeader> groupByBox;

  /**
   * The metrics shown by the model. A length other than one switches the model to top-level mode,
   * hides rows whose first-root value is zero, and leaves out the group-by controls.
   */
  @NotNull private final ExceptionCountMetric[] roots;
  @NotNull private final Database dataSource;

  @NotNull private final Disposable subscription;

  public ExceptionsPanel(
      @NotNull AppComponent2 app,
      @NotNull Database dataSource,
      @NotNull String displayName,
      @NotNull Observable<ProfilingContext> state) {
    // The single-root form wraps one ExceptionCountMetric, so hasMultipleRoots is false and the
    // group-by combo is shown.
    this(app,
        dataSource,
        new ExceptionCountMetric[]{new ExceptionCountMetric(dataSource, null)},
        displayName,
        state);
  }

  public ExceptionsPanel(
      @NotNull AppComponent2 app,
      @NotNull Database dataSource,
      @NotNull ExceptionCountMetric[] roots,
      @NotNull String displayName,
      @NotNull Observable<ProfilingContext> state) {
    super(new GridBagLayout());
    Checks.checkNotNull(roots);
    ThreadAsserts.assertOnEdtUnlessAllowed();

    final IconSet iconSet = app.getThreadPool();
    classIcon = new NamedIcon(iconSet.classImage, "Exception class");
    threadIcon = new NamedIcon(iconSet.threadLabel, "Exception thread");
    daemonThreadIcon = new NamedIcon(iconSet.daemonThreadLabel, "Exception daemon thread");

    this.dataSource = dataSource;
    this.roots = roots;

    // isTopLevel reads the roots field, which is assigned just above. The model must therefore be
    // created after that assignment.
    this.tree = new AbstractExceptionModel(dataSource, this, this.roots, new ExceptionLabelRenderer()) {
      @Override
      protected boolean isTopLevel() {
        return hasMultipleRoots();
      }
    };

    table = new ViewBuilder<ExceptionRow>()
        .withSource(tree)
        .withName(displayName)
        .withDisplayModeName("Exception statistics")
        .withAutoExpand()
        .withBinding(app.getRegistry(), "exceptions")
        .build();

    // With several roots, rows whose value in the first root is zero are hidden. With one root,
    // every row passes the filter.
    table.applyFilter(item -> !(hasMultipleRoots() && item.getMetricValue(this.roots[0]) == 0));

    groupByBox = SwingUtils.createListModel(
      new ColumnHeader("Exception Class", classIcon), new ColumnHeader("Exception Thread", threadIcon));
    groupByBox.setRenderer(new ColumnHeaderRenderer());

    // After regrouping, select the row matching the previous selection as closely as possible
    SwingUtils.onComboSelectionChanged(groupByBox, () -> {
      // The selection is captured before the reload, because reloadItems rebuilds the rows the old
      // selection pointed to.
      final ExceptionRow item = table.getSelectedItem();
      refreshTable();
      if (item != null) {
        ExceptionRow result = null;

        // The first top-level row whose thread or classInfo equals the old selection's is taken.
        // Its children are then scanned for one matching the other field, falling back to the
        // top-level row itself when none matches. Nothing is reselected when no top-level row
        // matches.
        search:
        for (ExceptionRow row : tree.getItems()) {
          if (Objects.equals(row.thread, item.thread)) {
            result = row;
            for (ExceptionRow child : tree.getChildrenOf(row)) {
              if (Objects.equals(child.classInfo, item.classInfo)) {
                result = child;
                break;
              }
            }
            break search;
          }
          if (Objects.equals(row.classInfo, item.classInfo)) {
            result = row;
            for (ExceptionRow child : tree.getChildrenOf(row)) {
              if (Objects.equals(child.thread, item.thread)) {
                result = child;
                break;
              }
            }
            break search;
          }
        }
        if (result != null) {
          table.selectItem(result);
        }
      }
    });
    // Index 0 is the Exception Class entry, which isGroupedByClass also treats as the class
    // grouping.
    groupByBox.setSelectedIndex(0);

    // Grouping only applies to the single-root view, so the label and combo are added only then.
    if (!hasMultipleRoots()) {
      add(ComponentUtils.createLabelFor("Group by{G}", groupByBox),
          new GridConstraints(0, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(5, 10, 5, 10)));

      add(groupByBox, new GridConstraints(1, 1, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(5, 0, 5, 5)));
    }

    // Rows are tracked by getUniqueKey, and every selection change ends in refreshBackTraces.
    new SelectionWatcher<ExceptionRow>(table) {
      @NotNull
      @Override
      protected Object keyOf(@NotNull ExceptionRow item) {
        return item.getUniqueKey();
      }

      @Override
      protected void onSelectionChanged(@Nullable Object key) {
        onRowSelected((ExceptionRow) key);
      }

      protected void onRowSelected(@Nullable ExceptionRow row) {
        refreshBackTraces();
      }
    };

    SplitPanel splitter = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
    // The table initially gets 40 percent of the height and the back traces get the rest.
    splitter.setDefaultProportion(0.4);

    add(splitter, new GridConstraints(0, 2, 6, 1, 1, 1, Position.CENTER, Fill.BOTH));
    splitter.setFirstComponent(new TableScrollPane(table));

    // The panel receives this instance so its call tree can read the current selection when it
    // computes values.
    backTracesPanel = new BackTracesPanel(app, this.dataSource, this);
    splitter.setSecondComponent(backTracesPanel);

    ActionGroup menu = new ActionGroup();
    menu.addTitledSeparator("File");
    menu.add(MenuFactory.createFileActions(app));
    menu.addTitledSeparator("Tools");
    menu.add(new OpenInIdeActionGroup(app));

    // The descriptor is supplied as a method reference, so it is evaluated against the selection
    // at the time it is read, not at registration.
    ComponentContextFactory.put(
        table,
        PropertyKeys.descriptor,
        this::getSelectedStackTrace
    );

    FileChooserHelper.setPopupActions(table, menu);

    // Each new profiling context reloads both the table and the back traces, delivered on the
    // EdtScheduler scheduler.
    subscription = state
        .observeOn(EdtScheduler.getInstance())
        .subscribe(this::onDataChanged);
  }

  private boolean hasMultipleRoots() {
    // Exactly one root means the plain, groupable view.
    return (roots.length != 1);
  }

  @Override
  @NotNull
  public JComponent createView() {
    return this;
  }

  @Override
  @NotNull
  public DataView<ExceptionRow> getBinding() {
    return table;
  }

  @Override
  public void removeNotify() {
    // The subscription is only created in the constructor, so after removal this panel no longer
    // receives context updates, even if it is added again.
    RxUtils.dispose(subscription);
    super.removeNotify();
  }

  @Nullable
  public ThreadRecord getSelectedThread() {
    final ExceptionRow result = table.getSelectedItem();
    // Returns null when nothing is selected.
    return (result != null ? result.thread : null);
  }

  @Nullable
  public ClassName getSelectedExceptionThread() {
    // Returns the selected row's classInfo, or null when nothing is selected.
    final ExceptionRow result = table.getSelectedItem();
    return (result != null ? result.classInfo : null);
  }

  public void refreshBackTraces() {
    // With no selection there is nothing to filter by, so the hint is shown.
    if (table.getSelectedItem() == null) {
      backTracesPanel.showHint();
      return;
    }

    final ThreadRecord thread = getSelectedThread();
    final ClassName exceptionThread = getSelectedExceptionThread();
    // The records come from the data source's current state rather than the context passed to
    // onDataChanged, and they are matched on both the selected thread and classInfo.
    final ProfilingContext context = dataSource.getState();
    final ArrayList<ExceptionRecord> exceptions = context.getSymbols().findRecords(thread, exceptionThread);

    // Each matching record's frame index is marked. No matches leave the marker empty, which makes
    // BackTracesPanel show its hint.
    final PooledBitMarker marker = context.createMarker();
    for (ExceptionRecord exc : exceptions) {
      marker.mark(exc.frame.getIndex());
    }
    backTracesPanel.showBackTraces(marker, this.roots);
  }

  private void refreshTable() {
    table.reloadItems();
  }

  private void onDataChanged(@NotNull ProfilingContext state) {
    // The table is reloaded first so that refreshBackTraces reads the selection as it stands after
    // the reload.
    refreshTable();
    refreshBackTraces();
  }

  /**
   * An entry in the group-by combo: a title and its icon.
   */
  private static final class ColumnHeader {
    @NotNull
    private final String title;

    @NotNull
    private final Icon icon;

    public ColumnHeader(@NotNull String title, @NotNull Icon icon) {
      this.title = title;
      this.icon = icon;
    }
  }

  private final class ExceptionLabelRenderer extends ColumnHtmlRenderer<ExceptionRow> {

    @Override
    protected void applyConfig(@NotNull CellState<? extends ExceptionRow> state) {
      ExceptionRow row = state.value;
      // Class rows show the class icon and internal class name. Other rows must carry a thread, or
      // requireNonNull throws.
      if (row.isClassRow) {
        appendIcon(classIcon);
        appendSpacing(Dimens.SPACING_XS);
        appendText(Objects.requireNonNull(row.classInfo).getName().getInternalName());
      } else {
        final ThreadRecord thread = Objects.requireNonNull(row.thread);
        // Daemon threads get their own icon.
        ObjectDetails.appendHeader(thread, this, thread.daemon ? daemonThreadIcon : threadIcon);
        appendSpacing(Dimens.SPACING_XS);
      }
    }
  }

  private static final class ColumnHeaderRenderer extends TextCellRenderer {

    @SuppressWarnings("SameParameterValue")
    protected void renderHeader(@NotNull ColumnHeader header) {
      appendIcon(header.icon);
      appendSpacing(Dimens.SPACING_XS);
      appendText(header.title);
    }

    @Override
    protected void renderValue(@NotNull Object value) {
      // Every combo value is cast to ColumnHeader, so only ColumnHeader items may be put in the
      // combo.
      renderHeader((ColumnHeader) value);
    }
  }

  @Nullable
  private ClassRef getSelectedStackTrace() {
    ExceptionRow item = this.getBinding().getSelectedItem();
    // Only class rows that have classInfo yield a class name. Thread rows and an empty selection
    // give null.
    if (item != null && item.classInfo != null && item.isClassRow) {
      return item.classInfo.getName();
    }
    return null;
  }

  @SuppressWarnings({"unused", "CanBeFinal"})
  public boolean isGroupedByClass() {
    // True when the combo is missing or its first entry, Exception Class, is selected.
    return (groupByBox == null || groupByBox.getSelectedIndex() == 0);
  }
}

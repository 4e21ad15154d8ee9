/*
 * Swing panel that lists traced methods with their invocation counts, or count differences when a
 * CountDiff is given. It builds a MethodListTree, shows it in an unsorted DataView that fills the
 * panel, and installs the given actions. Each new state from the data source is moved onto the
 * Swing thread and refreshes the table. The subscription lives until the panel is removed from its
 * parent.
 */
package com.alvero.ak.alloc;

import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.Fill;
import com.alvero.ui.Position;
import com.alvero.ak.action.ActionGroup;
import com.alvero.export.ExportSection;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.TraceMode;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.overview.TableHost;
import com.alvero.util2.ThreadAsserts;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MethodListPanel extends JPanel implements TableHost<Method> {
  @NotNull
  private final DataView<Method> table;

  @NotNull
  private final Disposable subscription;

  public MethodListPanel(
      @NotNull final AppComponent2 session, @NotNull final Database dataSource,
      @NotNull String registryPath, @NotNull ExportSection exportSection,
      @NotNull ActionGroup actionGroup, @NotNull String title,
      @NotNull final MeasureKind measureKind, @Nullable CountDiff countDiff) {
    super(new GridBagLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (dataSource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (registryPath == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (exportSection == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (actionGroup == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    if (measureKind == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    }
    // Must run on the Swing event thread unless the thread check is relaxed.
    ThreadAsserts.assertOnEdtUnlessAllowed();
    MethodListTree methodListTree = new MethodListTree(session, dataSource, TraceMode.of(measureKind), countDiff);
    table = new ViewBuilder<Method>()
            .withSource(methodListTree)
            .withTitle(title)
            .withExport(exportSection)
            .withSorting(false)
            .withDefaults()
            .withRegistry(session.getRegistry(), registryPath)
            .build();
    // The scroll pane takes the single grid cell, with weight 1 on both axes, so it fills the
    // panel.
    add(new TableScrollPane(table), new GridConstraints(0, 0, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));

    FileChooserHelper.install(table, actionGroup);
    new ActionSupport(table);
    // States are observed on the Swing thread, so table.refresh in onSnapshotChanged runs there.
    subscription = Disposables.bindTo(dataSource.getStates(), this)
        .observeOn(EdtScheduler.mainThread())
        .subscribe(this::onSnapshotChanged);
  }

  @Override
  public void removeNotify() {
    // Disposing here stops the refreshes once the panel leaves the component tree.
    Disposables.dispose(subscription);
    super.removeNotify();
  }

  private void onSnapshotChanged(@NotNull ProfilingContext data) {
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The tree reads the current state each time it is asked for rows, so a refresh is enough to
    // show the new data.
    table.refresh();
  }

  @Override
  @NotNull
  public final JComponent getView() {
    if (this == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return this;
  }

  @Override
  @NotNull
  public final DataView<Method> getTable() {
    DataView<Method> view = table;
    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return view;
  }
}

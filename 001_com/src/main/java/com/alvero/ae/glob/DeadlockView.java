/*
 * Shows the deadlocked threads of the latest profiling snapshot as a sortable tree table. Each
 * deadlock record becomes a LockEntry row whose children are its stack trace, beside columns for
 * the lock owner, the lock object and how long ago the deadlock was detected. Snapshots arrive
 * from the Observable given to the constructor, and each one replaces the table's row source. The
 * rows themselves are computed lazily in collectRows, which also remembers the snapshot so the
 * filter toggle can rebuild from it. The three renderers share one base that paints only LockEntry
 * rows and leaves stack-frame rows blank.
 */
package com.alvero.ae.glob;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.DeadlockRecord;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Strings;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.chart.format.DurationFormat;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.context.MenuKeys;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.ElementCell;
import com.alvero.grid.ElementRenderer;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.SortComparator;
import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadItem;
import com.alvero.ae.threaddump.ThreadNodeMapper;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.ae.threaddump.ThreadTreeModel;
import com.alvero.ae.threaddump.ThreadViews;
import com.alvero.ae.tree.SortOrder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;

public final class DeadlockView extends ThreadTreeModel {
  /**
   * Disposed in removeNotify; the field is final, so it is assigned only in the constructor.
   */
  @NotNull
  private final Disposable subscription;
  /**
   * Holds the last snapshot whose rows were collected. It stays null until the row supplier built
   * in applySnapshot has run, and until then the filter toggle does nothing.
   */
  @Nullable
  private ProfilingSession currentSnapshot;

  public DeadlockView(@NotNull ServiceComponent session, @NotNull Observable<ProfilingSession> source) {
    super(session);
    // Context-menu lookups under MenuKeys.label get their value from findSelectedStack, which
    // yields the lock class of a LockEntry row.
    ActionContexts.put(this, MenuKeys.label, this::findSelectedStack);
    addToggle("deadlocks.apply-filters", state -> refreshFilters());
    buildColumns();
    // Columns are built before subscribing, so a snapshot delivered during subscribe already finds
    // the model's columns in place.
    subscription = ObservableUtils.bindObservable(source, this)
                                  .subscribe(this::applySnapshot);
  }

  private void buildColumns() {
    final var lockOwnerColumn = RowListView.<StackFrame>create()
                                           .setSelectionModel(RowHeader.create("Lock owner")
                                                                       .withTooltip("The thread "
                                                                                    + "which owns the lock object"))
                                           .setCellFactory(OwnerRenderer::new)
                                           .setSelected(SortComparator.by(LockEntry.class,
                                                                          LockEntry::getOwner));
    final var lockObjectColumn = RowListView.<StackFrame>create()
                                            .setSelectionModel(RowHeader.create("Lock object").withTooltip(
                                                "Object for which the thread is blocked waiting"))
                                            .setCellFactory(LockObjectRenderer::new)
                                            .setSelected(SortComparator.by(LockEntry.class,
                                                                           LockEntry::describeLockObject));
    // Sorts descending by elapsed nanoseconds and is made the sort column below, so the
    // longest-standing deadlock comes first.
    final var timeColumn = RowListView.<StackFrame>create()
                                      .setSelectionModel(RowHeader.create("Lock time")
                                                                  .withTooltip(
                                                                      "Time since the deadlock was detected"))
                                      .setCellFactory(TimeRenderer::new)
                                      .setSelected(SortComparator.sortedBy(LockEntry.class,
                                                                           LockEntry::getTimeNs,
                                                                           SortOrder.DESC)
                                      );
    // The thread column from ThreadViews is added first, followed by owner, lock object and time,
    // in this order.
    model.add(ThreadViews.threadTable(context)).add(lockOwnerColumn).add(lockObjectColumn).add(timeColumn);
    model.setSortColumn(timeColumn);
    buildLayout();
  }

  @Override
  public void removeNotify() {
    // Disposed before the superclass detaches the component, so snapshots stop reaching
    // applySnapshot once the view is removed.
    ObservableUtils.disposeQuietly(subscription);
    super.removeNotify();
  }

  private void refreshFilters() {
    // Re-applies the last collected snapshot so the rows are rebuilt with the current filter
    // state.
    if (currentSnapshot != null) {
      applySnapshot(currentSnapshot);
    }
  }

  public void applySnapshot(@NotNull ProfilingSession snapshot) {
    // Rows are not computed here. The table gets a supplier that calls collectRows later, how to
    // expand a StackFrame into its children, and ThreadNodeMapper.MAPPER as the row key.
    model.setRows(AsyncTreeTable.<StackFrame>create()
                      .setChildrenFunction((Function) (Function<StackFrame, List>) StackFrame::getChildren)
                      .setKeyExtractor(ThreadNodeMapper.MAPPER)
                      .setRowSupplier(() -> collectRows(snapshot)));
  }

  @NotNull
  private List<StackFrame> collectRows(@NotNull ProfilingSession snapshot) {
    // Recorded here rather than in applySnapshot, so refreshFilters reuses only a snapshot whose
    // rows were actually requested.
    currentSnapshot = snapshot;
    final var profileData = snapshot.getContext();
    final var threadTable = profileData.getThreadTable();
    // Uptime at capture, used to turn each record's detection time into an age. For example, an
    // uptime of 9_000_000_000 ns and a detectedNs of 4_000_000_000 give a Lock time of
    // 5_000_000_000 ns.
    final var snapshotTime = profileData.getUptimeNs();
    // The filter toggle's state is passed as the include-internal flag, so flipping the toggle
    // changes which frames the builder keeps.
    final var stackBuilder = ThreadStackBuilder.of(snapshot).setIncludeInternal(isFilterEnabled());
    profileData.getDeadlockTable().forEach((ignored, detail) -> {
      // An owner id of 0 or less skips the lookup; the owner is then null and the Lock owner cell
      // stays empty.
      final var entry = new LockEntry(threadTable.getThread(detail.threadId),
                                      detail.lockOwnerThreadId > 0
                                          ? threadTable.findThread(detail.lockOwnerThreadId)
                                          : null,
                                      detail,
                                      snapshotTime - detail.detectedNs
      );
      // Builds the blocked thread's trace from the record's frameId. The entry is then added as a
      // top-level node with that trace as its children.
      final var stackTrace = stackBuilder.buildStackTrace(entry.getThread(),
                                                          detail.frameId,
                                                          null
      );
      stackBuilder.addNode(entry).addChildren(stackTrace);
    });
    // With an empty deadlock table the loop adds nothing and the builder's filtered list is
    // returned as is.
    return stackBuilder.getFilteredNodes();
  }

  @Nullable
  private ClassName findSelectedStack() {
    // Only the first element of the row source state is examined. The result is null when the
    // state is empty or that element is a plain stack frame rather than a LockEntry.
    final var state = model.getRowSource().getState();
    if (state.isEmpty()) {
      return null;
    }
    if (state.getFirst().getValue() instanceof LockEntry entry) {
      return entry.threadInfo.lockClass;
    }
    return null;
  }

  /**
   * Top-level row for one deadlocked thread. ThreadItem carries the blocked thread, and this class
   * adds the nullable owner, the deadlock record and the age in nanoseconds that the columns read.
   */
  private static final class LockEntry extends ThreadItem {
    @Nullable
    private final ThreadInfo owner;
    @NotNull
    private final DeadlockRecord threadInfo;
    private final long timeNs;

    public LockEntry(@NotNull ThreadInfo thread,
        @Nullable ThreadInfo owner,
        @NotNull DeadlockRecord threadInfo,
        long timeNs
    ) {
      super(thread);
      this.owner = owner;
      this.threadInfo = threadInfo;
      this.timeNs = timeNs;
    }

    @Nullable
    String describeLockObject() {
      // A record without a lock class gives null, which sorts through the comparator as null and
      // leaves the Lock object cell empty.
      if (threadInfo.lockClass == null) {
        return null;
      }
      // Joins the class's full name, '@', and the lower-cased result of Strings.toHex on the
      // identity hash code.
      return threadInfo.lockClass.getFullName() + "@" + Strings.toHex(threadInfo.lockIdentityHashCode).toLowerCase();
    }

    @Nullable
    public ThreadInfo getOwner() {
      return owner;
    }

    public long getTimeNs() {
      return timeNs;
    }
  }

  private abstract static class RowRenderer implements ElementRenderer<StackFrame> {
    @NotNull
    protected final ClickableHoverPanel cellView = new ClickableHoverPanel();

    @Override
    public final void onDisarm() {
      this.cellView.reset();
    }

    @NotNull
    @Override
    public final JComponent render(@NotNull ElementCell<StackFrame> elementAndState) {
      // Reset first so the reused panel never keeps the previous row's text or colour; rows that
      // are not a LockEntry come back blank.
      cellView.reset();
      if (elementAndState.getValue() instanceof LockEntry elem) {
        renderEntry(elem);
      }
      return this.cellView;
    }

    protected abstract void renderEntry(@NotNull LockEntry entry);
  }

  /**
   * Non-static because it reads the theme from the enclosing view's context, unlike TimeRenderer.
   */
  private final class OwnerRenderer extends RowRenderer {
    @Override
    protected void renderEntry(@NotNull LockEntry entry) {
      final var owner = entry.getOwner();
      if (owner != null) {
        // Daemon owners get the theme's daemonColor and all others get threadColor.
        if (owner.daemon) {
          this.cellView.setColor(context.getTheme().daemonColor);
        } else {
          this.cellView.setColor(context.getTheme().threadColor);
        }
        this.cellView.setScale(DpiScale.SMALL);
        this.cellView.setText(owner.getName());
      }
    }
  }

  private final class LockObjectRenderer extends RowRenderer {

    @Override
    protected void renderEntry(@NotNull LockEntry entry) {
      final var objectType = entry.describeLockObject();
      if (objectType != null) {
        this.cellView.setColor(context.getTheme().lockColor);
        this.cellView.setScale(DpiScale.SMALL);
        this.cellView.setText(objectType);
      }
    }
  }

  /**
   * Static because it needs nothing from the enclosing view. It sets only the age text, with no
   * colour or scale.
   */
  private static final class TimeRenderer extends RowRenderer {
    @NotNull
    private final DurationFormat formatter = new DurationFormat().withMaxUnits(2);

    @Override
    protected void renderEntry(@NotNull LockEntry entry) {
      this.cellView.setText(formatter.formatNanos(entry.getTimeNs()));
    }
  }
}

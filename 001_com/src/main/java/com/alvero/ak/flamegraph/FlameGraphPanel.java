/*
 * Builds the CPU flame graph view for a snapshot and keeps it current. The constructor creates an
 * AllocationSession with CPU measures and wraps it in a FilteredSparkProvider that resolves
 * CallFrame entries to frames and sorts with a reversed weight comparator. It then installs the
 * renderer, details view, selection tracking, context menu and CSV copy on the spark panel. New
 * snapshots go through applySnapshot on the EDT, which sets the session's snapshot and refreshes
 * it. The expand and undo actions reapply the current snapshot the same way. The snapshot
 * subscription is disposed when the panel is removed from its container.
 */
package com.alvero.ak.flamegraph;

import com.alvero.actions.MenuFactory;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Style;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ui.alloc.MeasureColumn;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.export.ExportSection;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.render.ColumnCellRenderer;
import com.alvero.ak.render.FilteredSparkProvider;
import com.alvero.ak.render.Slot;
import com.alvero.ak.render.Spark;
import com.alvero.ak.render.SparkRenderer;
import com.alvero.ak.render.SparkViewPanel;
import com.alvero.ak.render.WeightComparator;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotContext;
import com.alvero.graph.query.FrameLookup;
import com.alvero.laf.metal.Theme;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CPU flame graph view of the call tree.
 */
public final class FlameGraphPanel
{
	@NotNull
	private final AppComponent2 session;
	@NotNull
	private final SparkViewPanel<AllocationEntry> tree;
	@NotNull
	private final AllocationSession model;

	/**
	 * Null until subscribeTo is first called. It is disposed both when a new stream replaces it
	 * and in removeNotify.
	 */
	@Nullable
	private Disposable dataSubscription;

	public FlameGraphPanel(@NotNull AppComponent2 session, @NotNull SnapshotContext snapshot)
	{
		this.session = session;

		// The lookup is built from the constructor's snapshot and is used by the provider to turn
		// a frame index into a frame.
		final FrameLookup query = new FrameLookup(snapshot);
		final AllocationSession root = new AllocationSession(
			session,
			snapshot.getData(),
			false,
			true,
			AllocationSession.defaultOptions(snapshot, true, false),
			null,
			false,
			MeasureKind.CPU);
		this.model = root;
		// The first lambda resolves an entry to its frame and throws for any data that is not a
		// CallFrame. The second lambda admits only entries whose data is a CallFrame.
		final FilteredSparkProvider<AllocationEntry> provider =
			new FilteredSparkProvider<>(root, node -> {
				final Object element = node.data;
				if(element instanceof CallFrame) {
					final CallFrame frame = (CallFrame) element;
					return query.find(frame.getIndex());
				}
				throw new UnsupportedOsException(element);
			}, pair -> pair.data instanceof CallFrame);
		provider.setComparator(new WeightComparator(provider).reversed());
		tree = new SparkViewPanel<AllocationEntry>(provider, session.getThreadPool()) {
			@Override
			public void removeNotify() {
				// Disposing before super.removeNotify stops snapshot updates from reaching a
				// component that is no longer displayed.
				Disposables.dispose(dataSubscription);
				super.removeNotify();
			}
		};
		final Slot<AllocationEntry> slot = tree.getModel();
		// These steps run after tree is assigned because the selection tracker and menus read
		// this.tree.
		slot.setRenderer(new CallNodeRenderer(root, session.getThreadPool()));
		buildColumns(slot, root);
		installSelectionTracker();
		installMenus(session);

		ComponentContextFactory.attach(tree, new ActionInfo(ActionKind.CPU_FLAME_GRAPH, "CPU flame graph"));
		slot.setExportSection(new ExportSection("CPU flame graph"));
		// Copy reads the selection through getSelectedEntry at copy time, not at construction.
		slot.setTransferHandler(new CsvExporter(root, this::getSelectedEntry));

		UsageStatistics.withClassName(tree);
	}

	/**
	 * Subscribes the panel to a stream of snapshots, replacing any previous subscription.
	 * The subscription is disposed when the component is removed from its container.
	 */
	public void subscribeTo(@NotNull Observable<ProfilingContext> snapshots)
	{
		// The old stream is dropped first so that only one source feeds the session.
		Disposables.dispose(dataSubscription);
		// Observing on the EDT satisfies the thread assertion in applySnapshot.
		dataSubscription = snapshots
			.observeOn(EdtScheduler.edt())
			.subscribe(this::applySnapshot);
	}

	/**
	 * Updates the model with the given snapshot. Must run on the EDT.
	 */
	public void applySnapshot(@NotNull ProfilingContext snapshot)
	{
		ThreadAsserts.assertOnEdt();
		// The snapshot is set before refresh so the refresh recomputes against the new data.
		this.model.setSnapshot(snapshot);
		this.model.refresh();
	}

	/**
	 * Configures the column renderers and builds the details view of a node: measure columns
	 * are shown unlabeled in plain style, every other column is prefixed with its title.
	 */
	public static void buildColumns(@NotNull Slot<AllocationEntry> slot, @NotNull AllocationSession root)
	{
		// labels and renderers are parallel lists indexed by column position. The details factory
		// iterates the count captured here.
		final List<String> labels = new ArrayList<>();
		final List<SparkRenderer> renderers = new ArrayList<>();
		final ColumnSet columns = root.getColumnSet();
		final int count = columns.getColumnCount();
		for(int i = 0; i < count; i++){
			final Column column = columns.getColumn(i);
			final ColumnDefinition kind = column.definition;
			final String label;
			if(kind instanceof MeasureColumn) {
				label = "";
				final MeasureColumn alloc = (MeasureColumn) kind;
				alloc.setShowValue(false);
				alloc.setShowPercent(false);
				alloc.setShowBar(false);
				alloc.setShowDelta(false);
				alloc.setStyle(Style.PLAIN_TEXT);
			}
			else if(kind instanceof FormattedValue){
				label = column.title + ": ";
				final FormattedValue value = (FormattedValue) kind;
				value.setDecorated(false);
			}
			else{
				label = column.title + ": ";
			}
			labels.add(label);
			renderers.add(new ColumnCellRenderer(kind));
		}
		// One ReportBuilder is reused for every details request. reset clears the previous
		// content, so a returned report is valid only until the next request.
		final ReportBuilder report = new ReportBuilder();
		slot.setDetailsFactory(pair -> {
			report.reset();
			for(int i = 0; i<count; i++){
				final String label = labels.get(i);
				final SparkRenderer renderer = renderers.get(i);
				final JComponent rendered = renderer.render(pair);
				// An empty label marks a measure column, so measure values are shown without a
				// caption.
				if(!label.isEmpty()) report.appendLabel(label);
				report.appendComponent(rendered);
			}
			report.setFont(Theme.CURRENT.labelFont);
			return report;
		});
	}

	private void installSelectionTracker()
	{
		new SelectionTracker<SparkViewPanel<AllocationEntry>>(this.tree) {
			@Override
			@Nullable
			protected AllocationEntry getSelectedNode()
			{
				final Spark spark = this.component.getModel().getSelection();
				return spark != null ? (AllocationEntry) spark.requireElement() : null;
			}
		};
	}

	private void installMenus(@NotNull AppComponent2 session)
	{
		final ActionGroup group = new ActionGroup();
		group.add(this.tree.getZoomInAction());
		group.add(this.tree.getResetZoomAction());
		group.addSeparator();
		// onChange reapplies the current snapshot, which refreshes the session and redraws the
		// graph after expand, collapse or undo.
		group.add(new ExpandFilteredAction(this.session.getThreadPool(), this.model, this::getSelectedEntry,
			() -> this.applySnapshot(this.model.getSnapshotHolder().getSnapshot())));
		group.add(UndoFilterSupport.createUndoAction(this.tree.getModel(), this.model,
			() -> this.applySnapshot(this.model.getSnapshotHolder().getSnapshot())));
		group.addTitledSeparator("File");
		group.add(MenuFactory.createFileActions(session));
		group.addTitledSeparator("Tools");
		group.add(MenuFactory.createToolActions(session));
		FileChooserHelper.installMenu(this.tree.getModel(), group);
	}

	@NotNull
	public JComponent getComponent()
	{
		return this.tree;
	}

	@Nullable
	private AllocationEntry getSelectedEntry()
	{
		final Spark spark = this.tree.getModel().getSelection();
		// Returns null when nothing is selected. The cast relies on every bar holding an
		// AllocationEntry.
		return spark==null ? null : (AllocationEntry) spark.getElement();
	}
}

/*
 * Swing panel that shows a method list table over a MethodListSource, with an optional difference
 * toggle above it. The constructor needs a non-empty metric array. It then builds the row filter,
 * the tree source and the table, lays them out, and attaches call-tree navigation and popup
 * actions. Finally it subscribes to a refresh stream delivered on the Swing event thread. Each
 * update reloads the rows and restores their expansion state. Flipping the toggle reapplies the
 * same filter and repairs the selection. removeNotify disposes the subscription when the panel
 * leaves its parent.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.overview.ViewSource;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.Filter;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.DifferenceOptionsPanel;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.export.ExportSection;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.rx.RxUtils;
import com.alvero.rx.EdtScheduler;
import com.alvero.util2.Checks;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodListModel extends JPanel implements ViewSource<Row> {
	public static final ActionInfo METHOD_LIST_TITLE = new ActionInfo(ActionKind.CPU_METHOD_LIST, "Method list");
	public static final ActionInfo METHOD_LIST_ALLOCATIONS_TITLE = new ActionInfo(ActionKind.ALLOC_METHOD_LIST, "Method list: methods where objects were created");
	public static final ActionInfo METHOD_LIST_COLLECTED_TITLE = new ActionInfo(ActionKind.GARBAGE_COLLECTION, "Method list: methods where collected objects were created");

	private final DataView<Row> table;
	private final Database session;
	private final DifferenceOptionsPanel filterToggle;
	@NotNull
	private final Disposable refreshSubscription;
	@NotNull
	private final MethodListRowFilter rowFilter;

	private final MethodListSource allocationModel;

	/**
	 * Convenience form with no list context and no refresh source, so updates come from the
	 * session's state stream, paused while the panel is hidden.
	 */
	public MethodListModel(@NotNull AppComponent2 session, @NotNull Database state, MeasureKind measureKind, @NotNull Metric[] sensors, @Nullable HeapMarker detail,
												 @NotNull String title, @NotNull ExportSection displayMode, @NotNull ActionGroup popupActions, @NotNull ActionInfo context,
												 @NotNull String name, boolean showFilter) {
		this(session, state, measureKind, sensors, null, detail, title, displayMode, popupActions, context, name, showFilter, null);
	}

	public MethodListModel(@NotNull AppComponent2 session, @NotNull Database state, MeasureKind measureKind, @NotNull Metric[] metrics,
                         @Nullable AllocationContext listContext, @Nullable HeapMarker detail,
                         @NotNull String title, @NotNull ExportSection displayMode, @NotNull ActionGroup popupActions, @NotNull ActionInfo actionInfo,
                         @NotNull String name, boolean showFilter, @Nullable Observable<ProfilingContext> refreshSource) {
    super(new GridBagLayout());
		// Construction has to happen on the event dispatch thread unless that check is allowed to
		// pass.
		ThreadAsserts.assertOnEdtUnlessAllowed();

		Checks.checkElements(metrics);
		// An empty metric array reaches Checks.fail, so callers must pass at least one metric.
		if (metrics.length <= 0) {
			Checks.fail();
		}

		this.session = state;

		// The same filter instance is handed to the source and reapplied by refilterAndSelect, so
		// the toggle and the metric filter always act together.
		rowFilter = new MethodListRowFilter(new NodeAcceptFilter(metrics));
		// createRowHelper runs during construction, before any subclass fields are set, so
		// overrides must not depend on them.
		allocationModel = new MethodListSource(session, state, measureKind, metrics, listContext, createRowHelper(), showFilter, rowFilter);
		table = new ViewBuilder<>()
				.withSource(allocationModel)
				.withName(name)
				.withDisplayMode(displayMode)
				.withAutoHeight(false)
				.withAutoExpand()
				.withBinding(session.getRegistry(), title)
				.build();
		if (showFilter) {
			filterToggle = new DifferenceOptionsPanel();
			filterToggle.addActionListener(e -> refilterAndSelect());
			add(filterToggle, new GridConstraints(0, 0, 2, 1,
					1, 0,
					Position.WEST, Fill.HORIZONTAL, new Insets(5, 10, 5, 10)));
		} else {
			// A null toggle makes the row filter skip the weight check, so leaf rows then depend
			// only on the metric filter.
			filterToggle = null;
		}
		add(new TableScrollPane(table), new GridConstraints(
				0, 1,
				3, 1,
				1, 1,
				Position.CENTER, Fill.BOTH));
		// The navigator is created for its side effects and not kept; its markers come from the
		// source's collectPath for the chosen leaf and method path.
		new CallTreeNavigator(table, detail) {
			@Override
			protected PooledBitMarker createMarker(@NotNull AllocationEntry leaf, @NotNull ArrayList<Method> path) {
				return allocationModel.collectPath(leaf, path);
			}
		};
		ComponentContextFactory.putItem(this, actionInfo);
		FileChooserHelper.setPopupActions(table, popupActions);

		if (refreshSource == null) {
			// With no stream given, session state changes are followed only while this panel is
			// showing.
			refreshSource = RxUtils.pauseWhileHidden(state.getStates(), this);
		}
		refreshSubscription = refreshSource
				.observeOn(EdtScheduler.getInstance())
				.subscribe(this::onUpdate);
	}

	@Override
	public void removeNotify() {
		// Disposed before the panel is detached so that no later update reaches a removed table.
		RxUtils.disposeQuietly(refreshSubscription);
		super.removeNotify();
	}

	/**
	 * Supplies the marker handed to the tree source; none by default.
	 */
	protected PooledBitMarker createRowHelper() {
		return null;
	}

	private void refilterAndSelect() {
		table.applyFilter(rowFilter);
		int row = table.getSelectedRow();
		// After filtering, a missing selection or one past the new row count is replaced by the
		// first row.
		if (row == -1 || row >= table.getRowCount()) {
			// Selection got invalid.
			table.selectRow(0);
		}
	}

	private void onUpdate(@NotNull ProfilingContext update) {
		// Items are reloaded first because restoring the expansion state needs the new rows in
		// place.
		table.reloadItems();
		refreshRows();
	}


	private void refreshRows() {
		TreeStateRestorer.applyExpandState(allocationModel.columns, table, session);
	}

	private final class MethodListRowFilter implements Filter {
		private final Filter<Row> delegate;

		public MethodListRowFilter(Filter<Row> delegate) {
			this.delegate = delegate;
		}

		/**
		 * Every row must pass the metric filter, and leaf entries must also pass the toggle on the
		 * first weight of their PlainRow data.
		 */
		public boolean acceptRow(@NotNull Row node) {
			if (!delegate.accept(node)) return false;
			if (node instanceof AllocationEntry) {
				AllocationEntry leaf = (AllocationEntry) node;
				PlainRow data = (PlainRow) leaf.data;
				return filterToggle == null || filterToggle.accepts(data.weights[0]);
			}
			return true;
		}

		@Override
		public boolean accept(@NotNull Object node) {
			return acceptRow((Row) node);
		}
	}

	@NotNull
	@Override
	public JComponent createView() {
		return this;
	}

	@NotNull
	@Override
	public DataView<Row> getBinding() {
		return table;
	}
}

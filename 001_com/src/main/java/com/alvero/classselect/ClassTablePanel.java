/*
 * Shows the classes of a class set in a sortable table and reloads it whenever a new selection
 * arrives. A Selection, either passed to loadQueryAsync or made from each class set an observable
 * emits, becomes a ClassQuery through the supplied factory on the common fork-join pool. The query
 * is then installed on the Swing event thread, where the query listener receives it before the
 * table does. Context bindings expose the current class set, the selected object and, if a view
 * factory is given, a view built from that object plus the query's snapshot and filter. The Rx
 * subscription is disposed when the panel is removed from its parent.
 */
package com.alvero.classselect;

import com.alvero.app.Session;
import com.alvero.util2.Checks;
import com.alvero.base.Contract;
import com.alvero.base.Marked;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.model.ObjectRef;
import com.alvero.rx.RxUtils;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.snapshot.Snapshot;
import com.alvero.snapshot.filter.Filter;
import com.alvero.snapshot.objects.ObjectEntry;
import com.alvero.ui.Anchor;
import com.alvero.ui.Binding;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.Selection;
import com.alvero.ui.View;
import com.alvero.ui.context.Bindings;
import com.alvero.ui.context.Keys;
import com.alvero.ui.menu.MenuBuilder;
import com.alvero.ui.table.Column;
import com.alvero.ui.table.QueryTable;
import com.alvero.ui.table.QueryTableBuilder;
import com.alvero.ui.table.TablePane;
import com.alvero.ui.tree.NodeComparator;
import com.alvero.ui.tree.TreeNode;
import com.alvero.ae.ae.retained.ObjectDescriptionRenderer;
import com.alvero.ui.view.Browsable;
import com.alvero.util.Functions;
import com.alvero.util.SwingExecutor;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ClassTablePanel extends JPanel implements Browsable<TreeNode> {

	/**
	 * Builds the view offered under Keys.VIEW; any argument may be null, for example when no row
	 * is selected.
	 */
	@FunctionalInterface
	public interface ViewFactory {
		@Nullable
		View supply(@Nullable ObjectRef selection, @Nullable Snapshot snapshot, @Nullable Filter filter);
	}

	private final @NotNull QueryTable<TreeNode> table;
	private @Nullable ClassQuery query;
	private final @NotNull Function<Selection, ClassQuery> queryFactory;
	private @NotNull Consumer<ClassQuery> queryListener = Functions.noOpConsumer();
	/**
	 * Set by subscribeTo and disposed in removeNotify.
	 */
	private @Nullable Disposable subscription;

	@Contract
	public ClassTablePanel(@NotNull Session session, @NotNull Function<Selection, ClassQuery> queryFactory,
							@NotNull List<? extends Column<TreeNode>> columns,
							@NotNull String tableProperty,
							@NotNull String emptyText,
							@NotNull MenuBuilder popupMenuItems,
							@Nullable ViewFactory viewFactory) {
		Checks.assertEventThread();
		super(new GridBagLayout());
		this.queryFactory = queryFactory;

		QueryTableBuilder builder = new QueryTableBuilder<>();
		// The class column is always first, before the caller's columns, and it sorts with
		// NodeComparator.
		builder.addColumn(Column.named("Class").comparator(new NodeComparator()).renderer(new ObjectDescriptionRenderer<>(session.getModel(), true, null)).weight(1));
		columns.forEach(builder::addColumn);

		// The table is built with no rows, which appear only once setQuery installs a query; its
		// column layout is saved in the session settings under tableProperty.
		table = builder.items(TreeNode.EMPTY_ARRAY).emptyText(emptyText).noMatchText("No class matches the specified pattern").filterable(false).configure()
				.storeLayout(session.getSettings(), tableProperty).build();
		add(new TablePane(table),
				new GridConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

		PopupMenus.install(table, popupMenuItems);

		Bindings.bind(this, Keys.CLASS_SET, this::getClassSet);
		Bindings.bind(this, Keys.OBJECT_REF, this::getSelectedObject);
		if (viewFactory != null) {
			// The lambda runs when the view is requested, so a query must already be installed, or
			// getQuery fails through Checks.notNull.
			Bindings.bind(this, Keys.VIEW, () -> {
				Selection selection = getQuery().getSelectionNotNull();
				return viewFactory.supply(getSelectedObject(), selection.getSnapshot(), selection.getFilter());
			});
		}
	}

	@Override
	public void removeNotify() {
		RxUtils.dispose(subscription);
		super.removeNotify();
	}

	private @Nullable ClassSet getClassSet() {
		// Reads from the query the table currently holds, not from the field, so it yields null
		// while the table holds a query of another type.
		return table.getQuery() instanceof ClassQuery query ? query.getClassSet() : null;
	}

	@NotNull
	private ClassQuery getQuery() {
		return Checks.notNull(query);
	}

	@Contract
	private void setQuery(@NotNull ClassQuery query) {
		Checks.assertEventThread();
		// The order matters: the listener runs first, then the table switches, and last the field
		// that getQuery and the view binding read is updated.
		queryListener.accept(query);
		table.setQuery(query);
		this.query = query;
	}

	@Marked
	private ClassQuery buildQuery(@Nullable Selection selection) {
		Checks.assertNotEventThread();
		// The selection is stored on the query whatever the factory set, because the view binding
		// reads the snapshot and filter back from it.
		return queryFactory.apply(selection).setSelection(selection);
	}

	public ClassTablePanel setQueryListener(@NotNull Consumer<ClassQuery> queryListener) {
		this.queryListener = queryListener;
		return this;
	}

	@NotNull
	public ClassTablePanel addBinding(@NotNull Binding binding) {
		Bindings.bind(this, binding);
		return this;
	}

	@NotNull
	public CompletableFuture<?> loadQueryAsync(@Nullable Selection selection) {
		// buildQuery runs off the event thread, its result goes to setQuery on the event thread,
		// and any failure in either stage goes to the shared error handler.
		return CompletableFuture.supplyAsync(() -> buildQuery(selection), ForkJoinPool.commonPool())
				.thenAcceptAsync(this::setQuery, SwingExecutor::execute)
				.exceptionally(ComponentUtils.errorHandler());
	}

	@NotNull
	public ClassTablePanel bindSource(@NotNull DatabaseTable table) {
		Bindings.bind(this, Keys.CLASS_SET, table::getClassSet);
		return subscribeTo(RxUtils.classSets(table, this));
	}

	@NotNull
	public ClassTablePanel subscribeTo(@NotNull Observable<ClassSet> classSetObservable) {
		// Each emitted class set is wrapped in a new Selection and starts its own asynchronous
		// load.
		subscription = classSetObservable.map(Selection::new).subscribe(this::loadQueryAsync);
		return this;
	}

	@Override
	@NotNull
	public JComponent asComponent() {
		return this;
	}

	@Override
	@NotNull
	public QueryTable<TreeNode> getTable() {
		return table;
	}

	private @Nullable ObjectRef getSelectedObject() {
		TreeNode node = table.getSelectedNode();
		if (node == null)
			return null;

		// A row may hold either an ObjectEntry or a bare ObjectRef; any other value means no
		// object is selected.
		if (node.value instanceof ObjectEntry entry) {
			return entry.getRef();
		}

		if (node.value instanceof ObjectRef ref) {
			return ref;
		}

		return null;
	}

}

/*
 * A tab listing the classes for what is selected in the upper table. It creates its
 * ClassTablePanel from a supplier when the tab is first shown, and reloads that panel on every
 * context update.
 */
package com.alvero.classselect;

import com.alvero.util2.Checks;
import com.alvero.base.Contract;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ClassSet;
import com.alvero.ui.Selection;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Keys;
import com.alvero.ui.view.Tab;

import java.util.function.Supplier;

import javax.swing.JComponent;

public final class ClassesTab extends Tab {

	private final @NotNull Supplier<ClassTablePanel> panelSupplier;
	private @Nullable ClassTablePanel panel;

	public ClassesTab(@NotNull Supplier<ClassTablePanel> panelSupplier) {
		this("Classes", panelSupplier);
	}

	public ClassesTab(@NotNull String name, @NotNull Supplier<ClassTablePanel> panelSupplier) {
		super(name);
		setDescription("Classes for selection in the upper table");
		this.panelSupplier = panelSupplier;
	}

	@Override
	@Contract
	public boolean isApplicable(@NotNull ActionContext context) {
		Checks.assertEventThread();
		// Needs a class set, plus either a regular selection or a class selection.
		return context.has(Keys.CLASS_SET) && (Selection.hasSelection(context) || context.has(Keys.CLASS_SELECTION));
	}

	@Override
	@Contract
	@NotNull
	public JComponent createComponent(@NotNull ActionContext context) {
		Checks.assertEventThread();
		// Each tab holds only one panel, so creation fails if a panel already exists.
		Checks.assertNull(panel);
		panel = Checks.notNull(panelSupplier.get());
		// Loads the first query at once, since update is the only path that gives the panel a
		// selection.
		update(context);
		return panel;
	}

	@Override
	public void update(@NotNull ActionContext context) {
		ClassSet classSet = context.get(Keys.CLASS_SET);
		// With no selection in the context, as when only CLASS_SELECTION made the tab applicable,
		// the whole class set becomes the selection.
		Selection selection = Selection.hasSelection(context) ? Selection.from(context) : new Selection(classSet);
		// Requires createComponent to have run first; the load itself finishes asynchronously.
		Checks.notNull(panel).loadQueryAsync(selection);
	}

	@Override
	public boolean supportsUpdate() {
		return true;
	}

	@Override
	@NotNull
	public String getEmptyMessage() {
		return "Nothing selected in the upper table";
	}

}

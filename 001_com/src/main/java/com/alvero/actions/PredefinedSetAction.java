/*
 * Lets the user choose one of the predefined object sets in a dialog and evaluates it against the
 * snapshot's heap in a background task. Matching objects open as a memory view tab; an empty
 * result shows a message instead. The action is enabled only when the context holds a heap.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.registry.PreferenceStore;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.filter.Filter;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Dialogs;
import com.alvero.support.TimerHolder;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.MemoryView;
import com.alvero.ui.PredefinedSets;
import com.alvero.ui.SetChooserPanel;
import com.alvero.ui.TabUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextHelper;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;

public final class PredefinedSetAction extends AppAction {
	@NotNull
	private final PredefinedSets predefinedSets;
	@NotNull
	private final PreferenceStore setStore;

	public PredefinedSetAction(@NotNull PredefinedSets predefinedSets, @NotNull PreferenceStore setStore) {
		this.predefinedSets = predefinedSets;
		this.setStore = setStore;
		setName("Predefined Set...{P}");
		setDescription("View objects that belong to one of predefined sets");
	}

	@Override
	public void perform(@NotNull ActionContext ctx) {
		final ViewContext view = ctx.require(MenuKeys.VIEW);
		final Database db = view.getDatabase();
		// The heap is fetched before the dialog opens, and the evaluation lambda below captures
		// it.
		final Heap heap = db.requireMemPart();
		SetChooserPanel panel = new SetChooserPanel(null, setStore, predefinedSets);
		// Anything but a confirmed dialog ends the action before a set is evaluated.
		if (!panel.showDialog("Choose Set").isConfirmed()) {
			return;
		}
		Filter sel = Preconditions2.required(panel.getSelectedSet());
		final TimerHolder<MemPartMarker> holder = new TimerHolder<>();
		// Evaluation produces a marker of the heap objects in the chosen set. The marker is passed
		// out of the background task through the holder.
		new BackgroundTask("Looking for Objects...", 0, indicator -> holder.set(sel.evaluate(heap)));
		final MemPartMarker mp = holder.get();
		// An empty marker produces an information message rather than an empty tab.
		if (mp.isEmpty()) {
			Dialogs.showInformationMessage("The set contains no objects");
		} else {
			// The tab and the view share one title. For example, a set named X yields "Set: X".
			String title = "Set: " + sel.getName();
			final MemoryView memview = new MemoryView(view.getWindow(), db, mp, title);
			// The tab is focused using the action context before the new view is added.
			TabUtils.focusTab(ctx);
			view.getTabs().addTab(title, memview);
		}
	}

	@Override
	public void prepare(@NotNull ActionContext ctx) {
		setEnabled(ContextHelper.getHeap(ctx) != null);
	}
}

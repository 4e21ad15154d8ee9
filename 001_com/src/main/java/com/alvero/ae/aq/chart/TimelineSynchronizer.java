/*
 * Keeps a set of timeline panels in step around one record table: a shared primary selection, a
 * secondary selection wired to each panel's hover listener, and a scroll marker. addComponent
 * hooks a panel's listeners and a visibility listener, and removeComponent unhooks them. Work for
 * a panel that is not showing is queued in its DeferredActions and flushed when the panel starts
 * showing. A suspend counter makes scrollTo and setSelection return at once while a synchronized
 * update is running. The table is listened to only while some panel is displayable, and the widest
 * overlay width is cached lazily and reset whenever overlays change.
 */
package com.alvero.ae.aq.chart;

import static com.alvero.annotations.Preconditions2.requireFalse;
import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.annotations.Preconditions2.requirePositive;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.RecordTable;
import com.alvero.support.LazyInt;
import com.alvero.support.Utils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.VisibilityListener;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.TimeMarker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JComponent;

public final class TimelineSynchronizer<RecordType> {
	private final @NotNull RecordTable<RecordType> model;

	/**
	 * Each panel maps to its visibility listener and its deferred-action queue. Removing the panel
	 * detaches that listener.
	 */
	private final @NotNull HashMap<TimelinePanel<RecordType>, ComponentBinding> attachedComponents =
			new HashMap<>();

	private final @NotNull SelectionModel selectionModel = new SelectionModel();
	private final @NotNull SelectionModel secondarySelectionModel = new SelectionModel();

	private final @NotNull TimeMarker scrollModel = new TimeMarker();

	/**
	 * Caches the largest preferred width of any overlay component. revalidateAll resets it so the
	 * next getMaxWidth recomputes it.
	 */
	private final @NotNull LazyInt maxWidthCalculator = new MaxWidthCalculator();

	private final @NotNull ComponentLayoutListener componentListener = new ComponentLayoutListener();

	private final @NotNull PropertyListener propertyListener = new PropertyListener();
	/**
	 * Non-null exactly while it is registered on the table; updateModelListener is the only place
	 * that sets or clears it.
	 */
	private @Nullable DataModelListener modelListener;

	// Guards against re-entrant updates while components are being synchronized
	private int suspendDepth;

	public TimelineSynchronizer(final @NotNull RecordTable<RecordType> model) {
		this.model = model;
		// Marker and selection changes feed back into scrollTo and setSelection. The suspend guard
		// stops that feedback from recursing while one of those calls is running.
		scrollModel.addListener(new ScrollListener());
		selectionModel.addSelectionListener(new SelectionSyncListener());
	}

	public boolean isSuspended() { return suspendDepth > 0; }

	public void suspend() {
		++suspendDepth;
	}

	public void resume() {
		// Each resume must pair with an earlier suspend; an unmatched call fails the positivity
		// check.
		requirePositive(suspendDepth);
		--suspendDepth;
	}

	public @NotNull RecordTable<RecordType> getModel() { return model; }

	private boolean hasDisplayableComponent() {
		for (final TimelinePanel<RecordType> panel : getComponents()) {
			if(panel.isDisplayable()) {
				return true;
			}
		}
		return false;
	}

	// The model is listened to only while at least one component is displayable
	private void updateModelListener() {
		// This runs after a panel is added or removed and on any property change of a panel, since
		// displayability can change there. The null check means the listener is never registered
		// twice.
		if(hasDisplayableComponent()) {
			if(modelListener == null) {
				modelListener = new DataModelListener();
				model.addListener(modelListener);
			}
		} else {
			if(modelListener != null) {
				model.removeListener(modelListener);
				modelListener = null;
			}
		}
	}

	public @NotNull TimeMarker getScrollModel() { return scrollModel; }

	public void scrollTo(final long instantToFollow) {
		// Returns while suspended, so a marker change fired by setMarkerTime below reaches
		// ScrollListener and stops there. Each panel updates its viewport now if it is showing,
		// otherwise once it is shown.
		if(isSuspended()) {
			return;
		}
		suspend();
		try {
			scrollModel.setMarkerTime(instantToFollow);
			attachedComponents.forEach((panel, entry) -> entry.deferred.runWhenShowing(panel::updateViewport));
		} finally {
			resume();
		}
	}

	public @NotNull SelectionModel getSelectionModel() { return selectionModel; }

	/** The trend panels fix the charts' time axis through the selection (youmonitor TrendsPanel). */
	public @NotNull SelectionModel getTimeAxis() { return getSelectionModel(); }

	// Restricts the current selection to the time range available in the model
	private void clampSelection() {
		// The selection is cleared if the table has no first value (the -1 fallback) or if the
		// selection lies wholly outside the data; otherwise it is cut to the data range. Example:
		// selection [5,20] with data from 10 to 15 becomes [10,15].
		final TimeInterval currentSelection = selectionModel.getSelection();
		if(currentSelection == null) {
			return;
		}
		final long minTime = TimelineUtils.firstValueOr(model, -1);
		if(minTime < 0) {
			selectionModel.clearSelection();
			return;
		}

		if(currentSelection.end < minTime) {
			selectionModel.clearSelection();
			return;
		}
		final long maxTime = TimelineUtils.lastValueOr(model, -1);
		if(maxTime < currentSelection.start) {
			selectionModel.clearSelection();
			return;
		}

		final long minBound = Math.max(currentSelection.start, minTime);
		final long maxBound = Math.min(currentSelection.end, maxTime);
		selectionModel.setSelection(new TimeInterval(minBound, maxBound));
	}

	public void setSelection(final @Nullable TimeInterval newSelection) {
		// Setting the model fires SelectionSyncListener, which calls back into this method and
		// returns because of the suspend. When the selection is cleared and the found panel is
		// scrolled to its end, the marker moves to Long.MAX_VALUE. Otherwise it scrolls to the
		// time at that panel's left viewport edge.
		if(isSuspended()) {
			return;
		}
		suspend();
		try {
			selectionModel.setSelection(newSelection);
		} finally {
			resume();
		}

		final TimelinePanel<RecordType> showing = findShowingComponent();
		if(newSelection == null) {
			if(showing != null && showing.isScrolledToEnd()) {
				scrollModel.setMarkerTime(Long.MAX_VALUE);
			}
			return;
		}

		if(showing == null) {
			Utils.noOp();
			return;
		}
		final int viewX = showing.getViewport().getViewPosition().x;
		scrollTo(showing.getScale().tickToTime(viewX));
	}

	private @Nullable TimelinePanel<RecordType> findShowingComponent() {
		// Returns the first panel in HashMap order that is showing with a positive width. When
		// several panels qualify, which one is returned is not defined.
		for (final TimelinePanel<RecordType> component : attachedComponents.keySet()) {
			if(component.isShowing() && component.getWidth() > 0) {
				return component;
			}
		}
		return null;
	}

	public @NotNull SelectionModel getInteractionModel() { return getSecondarySelectionModel(); }

	public @NotNull SelectionModel getSecondarySelectionModel() {
		return secondarySelectionModel;
	}

	public @NotNull Set<? extends TimelinePanel<RecordType>> getComponents() { return attachedComponents.keySet(); }

	public void addComponent(final @NotNull TimelinePanel<RecordType> component) {
		// A panel may be added only once. The binding is stored before the listeners are attached,
		// and the refresh is requested last: it runs now if the panel is showing, otherwise it is
		// queued.
		requireFalse(attachedComponents.containsKey(component));

		final DeferredActions deferred = new DeferredActions(component);

		final ComponentTask task = new ComponentTask(component, deferred);
		final ComponentBinding binding = new ComponentBinding(task, deferred);
		attachedComponents.put(component, binding);

		selectionModel.addSelectionListener(component.getSelectionListener());
		secondarySelectionModel.addSelectionListener(component.getHoverListener());
		component.addListener(componentListener);
		component.addPropertyChangeListener(propertyListener);
		onComponentAttached(component.getOverlayComponent());
		updateModelListener();
		deferred.requestRefresh();
	}

	public void removeComponent(final @NotNull TimelinePanel<RecordType> component) {
		// Fails if the panel was never added.
		final ComponentBinding binding = requireNonNull(attachedComponents.remove(component));
		binding.job.detach();

		selectionModel.removeSelectionListener(component.getSelectionListener());
		secondarySelectionModel.removeSelectionListener(component.getHoverListener());
		component.removeListener(componentListener);
		component.removePropertyChangeListener(propertyListener);
		onComponentDetached(component.getOverlayComponent());
		updateModelListener();
	}

	private void revalidateAll() {
		// Does nothing until getMaxWidth has computed a value. After that it clears the cache and
		// revalidates and repaints every overlay.
		if(!maxWidthCalculator.isComputed()) {
			return;
		}
		maxWidthCalculator.reset();

		for (final TimelinePanel<RecordType> component : getComponents()) {
			final JComponent overlayComponent = component.getOverlayComponent();
			if(overlayComponent != null) {
				overlayComponent.revalidate();
				overlayComponent.repaint();
			}
		}
	}

	public int getMaxWidth() { return maxWidthCalculator.get(); }

	private void onComponentAttached(final @Nullable JComponent c) {
		if(c != null) {
			revalidateAll();
		}
	}

	private void onComponentDetached(final @Nullable JComponent c) {
		if(c != null) {
			revalidateAll();
		}
	}

	private final class SelectionSyncListener implements SelectionModel.SelectionListener {
		@Override
		public void onSelectionEvent(final @NotNull SelectionModel.SelectionEvent event) {
			// Routes selection changes made elsewhere through setSelection so the panels scroll to
			// match.
			setSelection(selectionModel.getSelection());
		}
	}

	private final class DataModelListener implements RecordTable.RecordTableListener<RecordType> {
		@Override
		public void onRecordChanged(final @NotNull RecordTable<RecordType> model) {
			// Every panel is refreshed, or queued for refresh, before the selection is cut to the
			// new data range.
			attachedComponents.forEach((component, entry) -> entry.deferred.requestRefresh());

			clampSelection();
		}

		@Override
		public void onCleared(final @NotNull RecordTable<RecordType> model) {
			attachedComponents.forEach((component, entry) -> {
				// Panels with their own scale settings are left as they are. The others refresh
				// and, once showing, recompute the scroll offset from the selection.
				if(!component.hasScaleSettings()) {
					final DeferredActions deferred = entry.deferred;
					deferred.requestRefresh();
					deferred.runWhenShowing(deferred::syncSelection);
				}
			});
		}
	}

	private final class ScrollListener implements TimeMarker.MarkerListener {
		@Override
		public void onMarkerChanged(final @NotNull TimeMarker marker, final long oldTime, final long newTime) {
			// Passes the marker's previous time to scrollTo. During a scrollTo the synchronizer is
			// suspended, so this call returns at once.
			scrollTo(oldTime);
		}
	}

	private final class PropertyListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			updateModelListener();
		}
	}

	private final class ComponentLayoutListener implements TimelinePanel.Listener<RecordType> {
		@Override
		public void onComponentChanged(final @Nullable JComponent oldComponent, final @Nullable JComponent newComponent) {
			onComponentDetached(oldComponent);
			onComponentAttached(newComponent);
		}

		@Override
		public void onViewChanged() {
			revalidateAll();
		}
	}

	private final class MaxWidthCalculator extends LazyInt {
		@Override
		protected int computeValue() {
			// Yields 0 when no panel has an overlay.
			int maxWidth = 0;
			for (final TimelinePanel<RecordType> component : getComponents()) {
				final JComponent overlayComponent = component.getOverlayComponent();
				if(overlayComponent != null) {
					maxWidth = Math.max(maxWidth, overlayComponent.getPreferredSize().width);
				}
			}
			return maxWidth;
		}
	}

	// Actions that are postponed until the component becomes showing
	private final class DeferredActions {
		private @NotNull final TimelinePanel<?> component;

		/**
		 * Only one pending refresh and one pending task are kept: a newer request replaces the
		 * queued one, and running a request immediately discards whatever was queued.
		 */
		private @Nullable Runnable pendingRefresh;
		private @Nullable Runnable pendingTask;

		public DeferredActions(final @NotNull TimelinePanel<?> component) {
			this.component = component;
		}

		private void refresh() {
			// Runs suspended so the selection and scroll events fired by the updates do not loop
			// back. Validating the layout before updateViewport lets the viewport work from
			// current sizes.
			suspend();
			try {
				component.updateAll();
				SwingUtils.ensureValid(component);
				component.updateViewport();
			} finally {
				resume();
			}
		}

		public void requestRefresh() {
			if(component.isShowing()) {
				pendingRefresh = null;
				refresh();
			} else {
				pendingRefresh = this::refresh;
			}
		}

		private void syncSelection() {
			// Derives the scroll marker from the selection, the panel's scale and its viewport
			// width, then moves the viewport.
			TimelineUtils.updateScrollOffset(selectionModel, scrollModel, component.getScale(), component.getViewport().getWidth());
			component.updateViewport();
		}

		private void runSuspended(final @NotNull Runnable runnable) {
			suspend();
			try {
				SwingUtils.ensureValid(component);
				runnable.run();
			} finally {
				resume();
			}
		}

		public void runWhenShowing(final @NotNull Runnable action) {
			if(component.isShowing()) {
				pendingTask = null;
				runSuspended(action);
			} else {
				pendingTask = () -> runSuspended(action);
			}
		}

		/**
		 * Runs the refresh before the task so the task sees refreshed content. Each slot is
		 * cleared after it has run.
		 */
		public void flushPending() {
			suspend();
			try {
				if(pendingRefresh != null) {
					pendingRefresh.run();
					pendingRefresh = null;
				}
				if(pendingTask != null) {
					SwingUtils.ensureValid(component);
					pendingTask.run();
					pendingTask = null;
				}
			} finally {
				resume();
			}
		}
	}

	private final class ComponentBinding {
		public @NotNull final VisibilityListener job;
		public @NotNull final DeferredActions deferred;

		public ComponentBinding(final @NotNull VisibilityListener job,
				final @NotNull DeferredActions deferred) {
			this.job = job;
			this.deferred = deferred;
		}
	}

	/**
	 * onShowing flushes the queued work, and both showing and hiding update the hover tooltip.
	 * removeComponent detaches it.
	 */
	private final class ComponentTask extends VisibilityListener {
		private @NotNull final TimelinePanel<?> component2;
		private @NotNull final DeferredActions deferred;

		public ComponentTask(final @NotNull TimelinePanel<?> component2,
				final @NotNull DeferredActions deferred) {
			super(component2);
			this.component2 = component2;
			this.deferred = deferred;
		}

		@Override
		protected void onShown() {
			component2.updateHoverTooltip();
		}

		@Override
		protected void onShowing() {
			deferred.flushPending();
		}

		@Override
		protected void onHidden() {
			component2.updateHoverTooltip();
		}
	}
}

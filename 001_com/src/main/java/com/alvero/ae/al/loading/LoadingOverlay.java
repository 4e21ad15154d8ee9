/*
 * Layers a component under a loading spinner and a thin shimmer strip. showLoading hides the
 * content, adds a spinner and subscribes to the LoadTracker. hideLoading runs on each state
 * emission and removes the spinner and reveals the content once at least one task has finished.
 * setPosition creates the shimmer strip, bound to the same tracker, on its first call only. The
 * wrap factories call setPosition before showLoading, so the new strip is hidden along with the
 * content.
 */
package com.alvero.ae.al.loading;

import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.grid.GridStyle;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.ui.LoadingPanel;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class LoadingOverlay<T extends JComponent> extends JLayeredPane {
	/**
	 * Edge of the overlay where the shimmer strip is laid out.
	 */
	public enum Position2 {
		TOP,
		BOTTOM
	}

	private final @NotNull T content;
	private final @NotNull LoadTracker state;
	private @NotNull Position2 position = Position2.TOP;
	private @Nullable2 ShimmerPanel shimmerPanel;
	private @Nullable2 LoadingPanel spinner;
	private @Nullable2 Disposable subscription;

	public static <T extends JComponent> @NotNull LoadingOverlay<T> wrap(@NotNull LoadTracker state, @NotNull T component) {
		return new LoadingOverlay<>(state, component);
	}

	public static <T extends JComponent> @NotNull LoadingOverlay<T> wrapAndShow(@NotNull LoadTracker state, @NotNull T component) {
		return new LoadingOverlay<>(state, component)
				.setPosition(Position2.TOP)
				.showLoading();
	}

	public static <T extends JComponent & Busyable> @NotNull LoadingOverlay<T> wrapWithState(@NotNull T component) {
		return wrapAndShow(component.getLoadingState(), component);
	}

	public static <O, T extends JComponent & TreeDataSource<O> & Busyable> @NotNull ModelOverlay<T, O> wrapModel(@NotNull T component) {
		var overlay = new ModelOverlay<T, O>(component.getLoadingState(), component);
		overlay.setPosition(Position2.TOP)
				.showLoading();
		return overlay;
	}

	private LoadingOverlay(@NotNull LoadTracker state, @NotNull T content) {
		this.content = content;
		this.state = state;
		// Layer 0 keeps the content below the shimmer at layer 1 and the spinner at layer 2, both
		// added later.
		add(this.content, Integer.valueOf(0));
	}

	@Override
	public void removeNotify() {
		// Ends the spinner subscription when the overlay leaves the component hierarchy.
		ObservableUtils.dispose(subscription);
		super.removeNotify();
	}

	private void hideLoading() {
		// An emission can come before any task has finished, such as the state sent on subscribe,
		// so the finished count decides whether to hide, not the boolean.
		if (spinner == null || state.getFinishedCount() == 0) {
			return;
		}

		// Disposing here makes the reveal one-shot; later state changes only reach the shimmer
		// strip.
		ObservableUtils.dispose(subscription);

		spinner.setSpinning(false);
		remove(spinner);
		spinner = null;

		content.setVisible(true);
		if (shimmerPanel != null) {
			shimmerPanel.setVisible(true);
		}

		revalidate();
		repaint();
	}

	public @NotNull T getContent(){
		return content;
	}

	@Guarded
	public @NotNull LoadingOverlay<T> setPosition(@NotNull Position2 position) {
		Preconditions2.assertOnEventThread();

		// The strip is created once; later calls leave the position unchanged.
		if(shimmerPanel!=null){
			//too late to change position
			return this;
		}

		this.position = position;
		shimmerPanel = new ShimmerPanel();
		shimmerPanel.setBackground(GridStyle.DEFAULT.selectedStyle);
		shimmerPanel.bind(state);
		add(shimmerPanel, Integer.valueOf(1));
		revalidate();
		return this;
	}

	@Guarded
	public @NotNull LoadingOverlay<T> showLoading() {
		Preconditions2.assertOnEventThread();

		// Returns early only when a spinner is showing and a task has already finished.
		if (spinner != null && state.getFinishedCount()>0) {
			return this;
		}

		content.setVisible(false);
		if (shimmerPanel != null) {
			shimmerPanel.setVisible(false);
		}

		spinner = LoadingPanel.create(true);
		add(spinner, Integer.valueOf(2));
		subscription = state.getStates()
				.observeOn(EventQueueScheduler.getInstance())
				.subscribe(x -> hideLoading());
		return this;
	}

	@Override
	public Dimension getPreferredSize() {
		return content.getPreferredSize();
	}

	@Override
	public void doLayout() {
		var w = getWidth();
		var h = getHeight();
		content.setBounds(0, 0, w, h);

		if (shimmerPanel != null) {
			// The strip spans the full width and is as tall as the thin border, at the top or
			// bottom edge.
			var sh = GridStyle.DEFAULT.thinBorder;
			switch (position) {
				case TOP:
					shimmerPanel.setBounds(0, 0, w, sh);
					break;
				case BOTTOM:
					shimmerPanel.setBounds(0, h - sh, w, sh);
					break;
			}
		}

		if (spinner != null) {
			spinner.setBounds(0, 0, w, h);
		}
	}

	/**
	 * Exposes the wrapped component's tree model but hands out the overlay itself as the
	 * component, so callers embed the overlay rather than the bare content.
	 */
	public static class ModelOverlay<T extends JComponent & TreeDataSource<O>, O> extends LoadingOverlay<T> implements TreeDataSource<O> {
		public ModelOverlay(@NotNull LoadTracker state, @NotNull T component) {
			super(state, component);
		}

		@Override
		public @NotNull JComponent getComponent() {
			return this;
		}

		@Override
		public @NotNull ActionGroup<O> getTreeModel() {
			return super.getContent().getTreeModel();
		}
	}
}

/*
 * Holds the per-row state of a tree-table cell: the node it shows, the renderer that builds its
 * Swing component, that component, the owning table, an expansion flag and a pending asynchronous
 * task. The getters for model, renderer, component and node go through requireNonNull, so they may
 * only be called while those fields are set. disarm clears model, component and node and then
 * notifies the renderer, while arm only notifies it. setPendingTask swaps the task atomically and
 * cancels the one it replaced.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.rx.ObservableUtils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;

import static com.alvero.annotations.Preconditions2.requireNonNull;

public final class ElementCell<ElementType> {
	private @Nullable Node<ElementType> model;
	private @Nullable ElementRenderer<ElementType> renderer;
	private @Nullable JComponent component;
	private final @NotNull ExpandArrow state = new ExpandArrow();
	private @Nullable AsyncTreeTable<ElementType> node;
	private final @NotNull AtomicReference<CompletableFuture<?>> pendingTask = new AtomicReference<>();
	private boolean expanded;

	public ElementCell() {
		// The expand arrow is flagged with suppressScroll, so ScrollFlags.isScrollAllowed reports
		// false for it.
		ScrollFlags.suppressScroll(state);
	}

	public @NotNull ElementCell<ElementType> arm() {
		getRenderer().onArm();
		return this;
	}

	public @NotNull ElementCell<ElementType> disarm() {
		model = null;
		component = null;
		node = null;
		// The renderer is not cleared, so it must be set here and its onDisarm runs after the
		// other references are dropped.
		getRenderer().onDisarm();
		return this;
	}

	public int getIndex() {
		return getModel().getIndex();
	}

	@SuppressWarnings("TypeParameterExtendsFinalClass")
	public @NotNull ElementType getValue() {
		final ElementType elementType = getModel().getValue();
		assert elementType != null;
		return elementType;
	}

	public @NotNull Node<ElementType> getModel() {
		final Node<ElementType> result = requireNonNull(model);
		assert result != null;
		return result;
	}

	public @NotNull ElementCell<ElementType> setModel(final @Nullable Node<ElementType> model) {
		this.model = model;
		return this;
	}

	public @NotNull ElementRenderer<ElementType> getRenderer() {
		final ElementRenderer<ElementType> result = requireNonNull(renderer);
		assert result != null;
		return result;
	}

	public @NotNull ElementCell<ElementType> setRenderer(final @NotNull ElementRenderer<ElementType> renderer) {
		this.renderer = renderer;
		return this;
	}

	public @NotNull JComponent getComponent() {
		final JComponent result = requireNonNull(component);
		assert result != null;
		return result;
	}

	/**
	 * Unlike getComponent, this returns null when no component is set instead of failing.
	 */
	public @Nullable JComponent peekComponent() {
		return component;
	}

	public void setComponent(final @NotNull JComponent component) {
		this.component = component;
	}

	public @NotNull ExpandArrow getState() {
		return state;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public @NotNull ElementCell<ElementType> setExpanded(final boolean expanded) {
		this.expanded = expanded;
		return this;
	}

	public @Nullable CompletableFuture<?> peekPendingTask() {
		return pendingTask.get();
	}

	/**
	 * Replaces the pending task; the previous one is cancelled.
	 */
	public @NotNull ElementCell<ElementType> setPendingTask(final @Nullable CompletableFuture<?> pendingTask) {
		// getAndSet hands each previous future to exactly one caller, so a concurrent replacement
		// cannot skip cancelling it.
		ObservableUtils.cancelFuture(this.pendingTask.getAndSet(pendingTask), true);
		return this;
	}

	public @NotNull AsyncTreeTable<ElementType> getNode() {
		final AsyncTreeTable<ElementType> result = requireNonNull(node);
		assert result != null;
		return result;
	}

	public @NotNull ElementCell<ElementType> setNode(final @Nullable AsyncTreeTable<ElementType> node) {
		this.node = node;
		return this;
	}
}

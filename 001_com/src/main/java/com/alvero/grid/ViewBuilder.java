/*
 * Chained settings holder with a numeric threshold defaulting to 5 and a node filter defaulting to
 * a predicate that accepts every node. Instances come only from newBuilder.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.function.Predicate;

public final class ViewBuilder<ElementType> {
	private int threshold = 5;
	private @NotNull Predicate<Node<ElementType>> filter = Utils.alwaysTrue();

	public static @NotNull <T> ViewBuilder<T> newBuilder() {
		return new ViewBuilder<>();
	}

	private ViewBuilder() {
	}

	public int getThreshold() {
		return threshold;
	}

	/**
	 * The threshold is stored as given with no range check, so zero or negative values are kept.
	 */
	public @NotNull ViewBuilder<ElementType> withThreshold(final int threshold) {
		this.threshold = threshold;
		return this;
	}

	public @NotNull Predicate<Node<ElementType>> getFilter() {
		final Predicate<Node<ElementType>> result = this.filter;
		assert result != null;
		return result;
	}

	/**
	 * Defines a filter used to match the nodes.
	 */
	public @NotNull ViewBuilder<ElementType> withFilter(final @NotNull Predicate<Node<ElementType>> filter) {
		this.filter = filter;
		return this;
	}
}

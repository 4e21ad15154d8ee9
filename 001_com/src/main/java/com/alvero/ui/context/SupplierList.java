/*
 * Holds key/supplier pairs for one component in insertion order. A key may appear many times and
 * is compared by reference, so only the same DataKey instance matches. getSuppliers returns a new
 * list of every matching supplier in the order added, and remove drops pairs by supplier equality
 * whatever their key.
 */
package com.alvero.ui.context;

import com.alvero.support.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public final class SupplierList {
	private final @NotNull ArrayList<Pair<DataKey<?>, Supplier<?>>> entries = new ArrayList<>();

	public final int size() {
		return entries.size();
	}

	public final <DataType> void add(@NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value) {
		entries.add(new Pair<>(key, value));
	}

	@SuppressWarnings("unchecked")
	public final <DataType> @NotNull List<? extends Supplier<DataType>> getSuppliers(@NotNull DataKey<DataType> key) {
		ArrayList<Supplier<DataType>> list = new ArrayList<>(entries.size());
		for (int i = 0, size = entries.size(); i < size; i++) {
			Pair<DataKey<?>, Supplier<?>> e = entries.get(i);
			if (e.getFirst() == key) {
				list.add((Supplier<DataType>) e.getSecond());
			}
		}
		return list;
	}

	public void remove(@NotNull Supplier<?> s) {
		entries.removeIf(e -> s.equals(e.getSecond()));
	}
}

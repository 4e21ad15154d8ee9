/*
 * Holds an ordered list of key and supplier pairs for one component, with duplicates allowed.
 * findAll returns matches in insertion order, which callers walk from the end so newer bindings
 * win.
 */
package com.alvero.ae.context;

import com.alvero.annotations.NotNull;
import com.alvero.support.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class SupplierBindings
{
	public final int count()
	{
		return s.size();
	}

	public final <DataType> void add(@NotNull DataKey<DataType> key, @NotNull Supplier<DataType> value)
	{
		s.add(new Pair<>(key, value));
	}

	public final <DataType> List<? extends Supplier<DataType>> findAll(@NotNull DataKey<DataType> key)
	{
		final int n = s.size();

		List<Supplier<DataType>> result = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
		{
			Pair<DataKey<?>, Supplier<?>> b = s.get(i);
			// Keys are compared by reference, so only the same DataKey instance matches.
			if (b.getFirst() == key)
				//noinspection unchecked
				result.add((Supplier<DataType>)b.getSecond());
		}
		return result;
	}

	/**
	 * Removes the bindings whose <code>Supplier</code> equals the given one.
	 */
	public void remove(@NotNull Supplier<?> supplier)
	{
		// Matching uses equals, so removal needs the very supplier instance that was added; every
		// matching pair goes, under any key.
		s.removeIf((b) -> supplier.equals(b.getSecond()));
	}

	/** List of tuples (key, instance Supplier) */
	@NotNull private final ArrayList<Pair<DataKey<?>, Supplier<?>>> s = new ArrayList<>();
}

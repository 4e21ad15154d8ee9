package com.alvero.probes;

import com.alvero.annotations.NotNull;

/**
 * A set of objects by identity, kept in the agent's object map, so that it does not keep its objects
 * alive.
 */
public final class ObjectSet<T>
{
	/**
	 * Only a marker: whether the object is a key is what counts, not the value stored.
	 */
	private static final int PRESENT = 1;

	@NotNull
	private final ObjectRowIndexMap<T> myMap = new ObjectRowIndexMap<>();

	public void add(@NotNull T object)
	{
		myMap.put(object, PRESENT);
	}

	/**
	 * @return <code>true</code> if the object was not in the set before
	 */
	public boolean addFirst(@NotNull T object)
	{
		return myMap.putFirst(object, PRESENT);
	}
}

package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.runtime.Callback;

public final class ObjectRowIndexMap<Key>
{
	/**
	 * Native map, released in finalize, so its lifetime follows garbage collection of this
	 * wrapper.
	 */
	private final long myMapID = Callback.createObjectMap();

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		Callback.deleteObjectMap(myMapID);
	}

	/**
	 * Associates <code>value</code> with specified object instance.
	 *
	 * @return previous value associated with object or zero
	 */
	public int put(@NotNull Key key, int value)
	{
		return Callback.objectMapPut(myMapID, key, value, false, 0);
	}

	/**
	 * Associates <code>newValue</code> only if current value is <code>expectedValue</code>.
	 *
	 * @return <code>true</code> if the value was associated
	 */
	public boolean putAtomic(@NotNull Key key, int newValue, int expectedValue)
	{
		// Success is judged by the returned previous value matching expectedValue.
		return Callback.objectMapPut(myMapID, key, newValue, true, expectedValue) == expectedValue;
	}

	/**
	 * Associates <code>newValue</code> only if no object was associated before.
	 *
	 * @return <code>true</code> if the value was associated
	 */
	public boolean putFirst(@NotNull Key key, int newValue)
	{
		return putAtomic(key, newValue, 0);
	}

	/**
	 * @return value associated with this object instance previously or zero
	 */
	public int get(@NotNull Key key)
	{
		return Callback.objectMapGet(myMapID, key);
	}

	public boolean containsKey(@NotNull Key key)
	{
		// A missing key reads as 0, which shouldIgnoreRow treats as an absent row.
		return !Table.shouldIgnoreRow(get(key));
	}

	/**
	 * Alias for <code>put(key, 0)</code>.
	 *
	 * @return previous value associated with this object instance previously or zero
	 */
	public int remove(@NotNull Key key)
	{
		return put(key, 0);
	}
}

/*
 * Stores an object as its persistent id from the callback, written as a long, and writes null as
 * 0. Ignored rows return before any id is fetched.
 */
package com.alvero.probes;

import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

public final class ObjectColumn<T> extends Column
{
	public ObjectColumn(String name)
	{
		super(name);
	}

	public void setValue(int rowIndex, @Nullable T value)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableLongColumn(myTableIndex, rowIndex, myIndex, value != null ? Callback.objectGetId(value) : 0L);
	}

	@Override
	int getTypeID()
	{
		return 5;
	}

}

/*
 * Writes a string for a row through the callback and returns early for ignored rows, before the
 * table check.
 */
package com.alvero.probes;

import com.alvero.runtime.Callback;

public final class StringColumn extends Column
{
	public StringColumn(String name)
	{
		super(name);
	}

	public void setValue(int rowIndex, String value)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableStringColumn(myTableIndex, rowIndex, myIndex, value);
	}

	@Override
	int getTypeID()
	{
		return 2;
	}

}

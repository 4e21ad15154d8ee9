/*
 * Writes 32-bit values for a row through the callback. setValueIfPositive skips zero and
 * negatives, so this call leaves those rows unset.
 */
package com.alvero.probes;

import com.alvero.runtime.Callback;

public final class IntColumn extends Column
{
	public IntColumn(String name)
	{
		super(name);
	}

	public void setValue(int rowIndex, int value)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableInt32Column(myTableIndex, rowIndex, myIndex, value);
	}

	public void setValueIfPositive(int rowIndex, int value)
	{
		if (value > 0)
			setValue(rowIndex, value);
	}

	@Override
	int getTypeID()
	{
		return 0;
	}

}

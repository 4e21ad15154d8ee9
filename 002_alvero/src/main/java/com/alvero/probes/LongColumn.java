/*
 * Writes 64-bit values for a row through the callback. setValueIfPositive writes only values above
 * zero, e.g. 0 or -5 leave the row untouched.
 */
package com.alvero.probes;

import com.alvero.runtime.Callback;

public final class LongColumn extends Column
{
	public LongColumn(String name)
	{
		super(name);
	}

	public void setValue(int rowIndex, long value)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableLongColumn(myTableIndex, rowIndex, myIndex, value);
	}

	public void setValueIfPositive(int rowIndex, long value)
	{
		if (value > 0)
			setValue(rowIndex, value);
	}

	@Override
	int getTypeID()
	{
		return 1;
	}

}

/*
 * Stores a class's name as a string. Rows the table says to ignore return before the table check,
 * and the class must be non-null.
 */
package com.alvero.probes;

import com.alvero.runtime.Callback;

public final class ClassNameColumn extends Column
{
	public ClassNameColumn(String name)
	{
		super(name);
	}

	public void setValue(int rowIndex, Class value)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableStringColumn(myTableIndex, rowIndex, myIndex, value.getName());
	}

	@Override
	int getTypeID()
	{
		return 4;
	}

}

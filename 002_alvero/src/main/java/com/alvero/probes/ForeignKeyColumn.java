/*
 * Int column that links a row to another table's row. It is named by the referenced table's
 * decimal index, e.g. table 7 gives "7".
 */
package com.alvero.probes;

import com.alvero.runtime.Callback;

public final class ForeignKeyColumn extends Column
{
	public ForeignKeyColumn(Table table)
	{
		super(Integer.toString(table.getIndex()));
	}

	public void setValue(int rowIndex, int foreignRowIndex)
	{
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		checkTable();
		Callback.setEventTableInt32Column(myTableIndex, rowIndex, myIndex, foreignRowIndex);
	}

	@Override
	int getTypeID()
	{
		return 3;
	}

}

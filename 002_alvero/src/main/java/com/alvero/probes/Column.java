package com.alvero.probes;

import com.alvero.annotations.NotNull;

/**
 * A column of a probe {@link Table}. Only the column classes of this package extend it; the table
 * assigns each column its table and column index when the table is registered.
 */
public abstract class Column
{
	@NotNull
	private final String myName;
	/**
	 * Stays NO_ROW until assignToTable() runs, which is what checkTable() tests.
	 */
	int myTableIndex = Table.NO_ROW;
	int myIndex;

	Column(@NotNull String name)
	{
		myName = name;
	}

	@NotNull
	public final String getName()
	{
		return myName;
	}

	abstract int getTypeID();

	/**
	 * Called by the table when it is registered; index is the column's position among that table's
	 * columns.
	 */
	final void assignToTable(int tableIndex, int index)
	{
		myTableIndex = tableIndex;
		myIndex = index;
	}

	/**
	 * Values can be set only once the column's table is registered, which creating a row does.
	 */
	final void checkTable()
	{
		if (myTableIndex == Table.NO_ROW)
			throw new IllegalStateException("column " + myName + " does not belong to a created table");
	}
}

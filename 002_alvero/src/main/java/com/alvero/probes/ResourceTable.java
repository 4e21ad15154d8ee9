/*
 * Event table of resources in which each row holds the object's class name, its persistent id and,
 * only when a column name was given, a resource name. One constructor roots the table at a probe
 * class and the other nests it under a parent table; both pass 0L, and the table accepts null
 * columns.
 */
package com.alvero.probes;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

public final class ResourceTable<T> extends Table
{
	@Nullable
	private final StringColumn myOptionalName;
	private final ClassNameColumn myClass = new ClassNameColumn("Class");
	private final ObjectColumn<T> myObjectID = new ObjectColumn<>("resource_object_id");

	/**
	 * @param resourceIdentifierColumnName e.g. <code>File</code>
	 */
	public ResourceTable(@NotNull Class<?> probeClass, String tableName, @Nullable String resourceIdentifierColumnName)
	{
		super(probeClass, tableName, 0L);
		myOptionalName = resourceIdentifierColumnName != null ? new StringColumn(resourceIdentifierColumnName) : null;
	}

	/**
	 * @param resourceIdentifierColumnName e.g. <code>File</code>
	 */
	public ResourceTable(@NotNull Table parentTable, String tableName, @Nullable String resourceIdentifierColumnName)
	{
		super(parentTable, tableName, 0L);
		myOptionalName = resourceIdentifierColumnName != null ? new StringColumn(resourceIdentifierColumnName) : null;
	}

	@Override
	protected boolean acceptNullColumns()
	{
		return true;
	}

	/**
	 * Each column write skips ignored rows. The resource must be non-null, because getClass is
	 * called on it.
	 */
	public void setResourceObject(int row, @NotNull T resource)
	{
		myClass.setValue(row, resource.getClass());
		myObjectID.setValue(row, resource);
	}

	public boolean hasResourceName()
	{
		return myOptionalName != null;
	}

	/**
	 * Does nothing when the table was built without a name column.
	 */
	public void setResourceName(int row, @Nullable String name)
	{
		if (myOptionalName != null)
			myOptionalName.setValue(row, name);
	}

}

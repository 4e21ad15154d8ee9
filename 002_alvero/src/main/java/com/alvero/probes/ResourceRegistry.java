package com.alvero.probes;

import com.alvero.asserts.Asserts;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.runtime.Callback;

/**
 * Maps input object to row index in resource table.
 *
 * <p />Implicitly opens resources even if open call is not caught.
 *
 * <p />Provides API for open/connect resource event duration measurements.
 *
 * @param <T> resource object type
 * @param <P> parent resource object type
 */
public abstract class ResourceRegistry<T, P>
{
	@NotNull
	private final ObjectRowIndexMap<T> myResource2Row = new ObjectRowIndexMap<>();
	/**
	 * Contains objects closed by application.
	 */
	@NotNull
	private final ObjectSet<T> myClosedResources = new ObjectSet<>();
	@Nullable
	private final ResourceRegistry<P, ?> myParent;
	private final ResourceTable<T> myResourceTable;
	private final Table myOpenTable;
	private final Table myCloseTable;

	@NotNull
	final Class<?> myProbeClass;

	protected ResourceRegistry(@NotNull Class<?> probeClass, @Nullable ResourceRegistry<P, ?> parent, @NotNull String resourceTableName,
			@Nullable String resourceIdentifierColumnName)
	{
		myProbeClass = probeClass;
		myParent = parent;
		if (parent != null)
			myResourceTable = new ResourceTable<>(parent.myResourceTable, resourceTableName, resourceIdentifierColumnName);
		else
			myResourceTable = new ResourceTable<>(probeClass, resourceTableName, resourceIdentifierColumnName);
		// Open and Close events are child tables of the resource table.
		myOpenTable = new Table(myResourceTable, "Open", 161L) {};
		myCloseTable = new Table(myResourceTable, "Close", 161L) {};
	}

	/** Method to call on method-enter. */
	protected final long openOnEnterImpl()
	{
		// The resource row is created first and removed again if the open row cannot be created,
		// so no orphan rows remain.
		final int resourceRow = myResourceTable.createRow();
		if (Table.shouldIgnoreRow(resourceRow))
			return 0;
		final int openRow = myOpenTable.createRow();
		if (Table.shouldIgnoreRow(openRow))
		{
			myResourceTable.deleteRow(resourceRow);
			return 0;
		}
		// Packs both rows into one long, e.g. openRow 5 and resourceRow 7 give 7 << 32 | 5.
		return composeResourceID(openRow, resourceRow);
	}

	/**
	 * Method to call on method-exit.
	 *
	 * @return row index in resource table
	 */
	protected int openOnExitImpl(final long resourceID, @Nullable String resourceName, @Nullable T resource, @Nullable P parentResource,
			@Nullable Throwable exception, @NotNull FailedEventPolicy policy)
	{
		// A parent resource is required exactly when this registry has a parent registry.
		if ((parentResource == null) != (myParent == null))
			Asserts.fail();

		final int openRow = getOpenRow(resourceID);
		final int resourceRow = getResourceRow(resourceID);

		if (resource == null)
		{
			// decided to cancel call
			myOpenTable.deleteRow(openRow);
			myResourceTable.deleteRow(resourceRow);
			return 0;
		}

		// The null check comes first so a cancelled call still deletes both rows.
		if (Table.shouldIgnoreRow(resourceRow))
			return 0;

		// putFirst fails if the object already has a row, for example when it was closed or
		// created concurrently; the new rows are dropped.
		if (!myResource2Row.putFirst(resource, resourceRow))
		{
			// closed during open
			myOpenTable.deleteRow(openRow);
			myResourceTable.deleteRow(resourceRow);
			return 0;
		}

		// Marked closed before the policy check so a later close of a failed open is not recorded.
		if (exception != null)
			myClosedResources.add(resource); // mark as closed if invocation failed

		if (exception != null && policy == FailedEventPolicy.DISCARD)
		{
			// discard event as unnecessary
			myOpenTable.deleteRow(openRow);
			myResourceTable.deleteRow(resourceRow);
			return 0;
		}

		if (myParent != null)
		{
			final int parentResourceRow = myParent.getOrCreate(parentResource);
			if (parentResourceRow == 0)
			{
				Callback.warningToLogFile("cannot get row:\n  resource: " + resource + "\n  parent resource: " + parentResource);
				myOpenTable.deleteRow(openRow);
				myResourceTable.deleteRow(resourceRow);
				return 0;
			}
			// Links to the parent row; a missing parent row aborts the whole open.
			myResourceTable.myFKColumn.setValue(resourceRow, parentResourceRow);
		}
		myResourceTable.setResourceObject(resourceRow, resource);
		if (myResourceTable.hasResourceName())
			myResourceTable.setResourceName(resourceRow, getResourceName(resourceName, resource));
		myOpenTable.myFKColumn.setValue(openRow, resourceRow);
		myOpenTable.closeRow(openRow, exception);
		return resourceRow;
	}

	/** Method to call on method-enter. */
	public int closeOnEnter(@NotNull T resource)
	{
		final int closeRow = myCloseTable.createRow();
		if (Table.shouldIgnoreRow(closeRow))
			return 0;

		// addFirst deduplicates repeated close calls on the same object.
		if (!myClosedResources.addFirst(resource))
		{
			// already closed
			myCloseTable.deleteRow(closeRow);
			return 0;
		}

		// Closing an object never seen opened implicitly creates its resource row.
		final int resourceRow = getOrCreate(resource);
		if (Table.shouldIgnoreRow(resourceRow))
		{
			// closing unknown resource
			myCloseTable.deleteRow(closeRow);
			return 0;
		}

		myCloseTable.myFKColumn.setValue(closeRow, resourceRow);
		return closeRow;
	}

	/** Method to call on method-exit. */
	public void closeOnExit(int rowIndex, @Nullable Throwable exception)
	{
		myCloseTable.closeRow(rowIndex, exception);
	}

	/** Method to call on method-exit for open-calls only; useful when enter-callback does not provide invocation parameters. */
	public void setOpenException(int rowIndex, @Nullable Throwable exception)
	{
		myOpenTable.setEventTableRowException(rowIndex, exception);
	}

	@NotNull
	public ResourceTable<T> getResourceTable()
	{
		return myResourceTable;
	}

	@Nullable
	protected P retrieveParent(@NotNull T resource)
	{
		return null;
	}

	public int get(T resource)
	{
		return myResource2Row.get(resource);
	}

	/**
	 * Obtains row index in event table of this probe.
	 * Row identifies resource associated with specified object.
	 * Returns 0 in case of missing row in event table.
	 *
	 * @return Row identifying resource. May be zero.
	 */
	public int getOrCreate(T resource)
	{
		int resourceID = myResource2Row.get(resource);
		if (resourceID != 0)
			return resourceID;

		//noinspection UnusedAssignment
		P parent = null;

		if (myParent != null)
		{
			try
			{
				parent = retrieveParent(resource);
			}
			catch (Throwable ignored)
			{
			}
			// Without a parent the resource row cannot be linked, so nothing is created.
			if (parent == null)
				return 0; // did we lose parent as well somehow?
			myParent.getOrCreate(parent);
		}

		int resourceRow = myResourceTable.createRow();
		// Open row 0 is packed in, and deleting or closing row 0 is expected to be a no-op; only
		// the resource row is real.
		resourceID = openOnExitImpl(composeResourceID(0, resourceRow), null, resource, parent, null, FailedEventPolicy.DISCARD);
		return resourceID;
	}

	@Nullable
	private String getResourceName(@Nullable String knownName, @NotNull T resource)
	{
		if (knownName != null)
			return knownName;

		String retrievedName = null;
		try
		{
			retrievedName = retrieveResourceName(resource);
		}
		catch (Throwable ignored)
		{
		}
		return retrievedName;
	}

	@Nullable
	protected String retrieveResourceName(@NotNull T resource)
	{
		return null;
	}

	// not a part of public contract
	public void mapAlias(@Nullable T resource, @Nullable T alias)
	{
		if (resource == null || alias == null)
			return;
		int rowIndex = getOrCreate(resource);
		if (Table.shouldIgnoreRow(rowIndex))
			return;
		// The alias shares the resource's row only if the alias has no row yet.
		myResource2Row.putFirst(alias, rowIndex);
	}

	private static long composeResourceID(int openRow, int resourceRow)
	{
		// The mask keeps a negative openRow from setting the high 32 bits.
		return ((long) openRow) & 0xFFFFFFFFL | (((long) resourceRow) << 32);
	}

	/**
	 * Gets row ID to be used for open event (i.e. creating resource).
	 *
	 * @param resourceID Value returned by {@link #openOnEnterImpl()}
	 * @return Row index
	 */
	public static int getOpenRow(long resourceID)
	{
		return (int) resourceID;
	}

	/**
	 * Gets row ID in resource table.
	 *
	 * @param resourceID Value returned by {@link #openOnEnterImpl()}
	 * @return Row index
	 */
	private static int getResourceRow(long resourceID)
	{
		// Arithmetic shift recovers the high half, the inverse of composeResourceID.
		return (int) (resourceID >> 32);
	}
}

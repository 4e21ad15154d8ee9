package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ui.table.model.RecordFilter;
import com.alvero.ui.table.model.RecordSorter;

/**
 * A row-addressed view of records with a filter and a sorter that can be swapped.
 */
public interface RecordTable<RecordType> {

	int size();

	int capacity();

	@NotNull
	RecordType getRecord(int row);

	long getValue(int row);

	long getMinTime();

	long getMaxTime();

	@NotNull
	RecordFilter getFilter();

	void setFilter(@NotNull RecordFilter filter);

	@NotNull
	RecordSorter getSorter();

	void setSorter(@NotNull RecordSorter sorter);


	/**
	 * Listeners are optional: by default they are ignored, so implementations that fire events
	 * must override both methods.
	 */
	default void addListener(@NotNull RecordTableListener<RecordType> listener) {

	}

	default void removeListener(@NotNull RecordTableListener<RecordType> listener) {

	}

	/**
	 * Every callback does nothing by default, so a listener overrides only the events it needs.
	 */
	interface RecordTableListener<RecordType> {
		default void onRecordAdded(@NotNull RecordTable<RecordType> me) {

		}

		default void onRecordChanged(@NotNull RecordTable<RecordType> me) {

		}

		default void onRecordRemoved(@NotNull RecordTable<RecordType> me) {

		}

		default void onCleared(@NotNull RecordTable<RecordType> me) {

		}

		default void onSorted(@NotNull RecordTable<RecordType> me) {

		}
	}
}

/*
 * Contract for a row-based record table: size and capacity, per-row record and value access, a
 * time range, and a settable TimeScale filter and ClockMode sorter, plus optional change
 * notifications.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.aq.timeline.ClockMode;

public interface RecordTable<RecordType> {

	int size();

	int capacity();

	@NotNull
	RecordType getRecord(int row);

	long getValue(int row);

	long getMinTime();

	long getMaxTime();

	@NotNull
	TimeScale getFilter();

	void setFilter(@NotNull TimeScale filter);

	@NotNull
	ClockMode getSorter();

	void setSorter(@NotNull ClockMode sorter);


	/**
	 * Registration does nothing by default, so a table that does not override it never calls its
	 * listeners.
	 */
	default void addListener(@NotNull RecordTableListener<RecordType> listener) {

	}

	default void removeListener(@NotNull RecordTableListener<RecordType> listener) {

	}

	/**
	 * Every callback defaults to doing nothing, so a listener overrides only the events it cares
	 * about. Each callback receives the table, not the affected record.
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

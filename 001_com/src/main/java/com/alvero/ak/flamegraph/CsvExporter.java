/*
 * Supplies copy text for the flame graph. The text is the selected entry's value in the first
 * measure column of the session's column set, formatted as CSV. It is null when nothing is
 * selected or no measure column exists.
 */
package com.alvero.ak.flamegraph;

import com.alvero.actions.TransferBase;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ui.alloc.MeasureColumn;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportHelper;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ColumnDefinition;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transfers the selected call node as CSV text of its first measure column.
 */
public final class CsvExporter
	extends TransferBase
{
	@NotNull
	private final AllocationSession model;
	@NotNull
	private final Supplier<AllocationEntry> nodeSupplier;

	public CsvExporter(@NotNull AllocationSession model, @NotNull Supplier<AllocationEntry> nodeSupplier)
	{
		this.model = model;
		this.nodeSupplier = nodeSupplier;
	}

	@Override
	@Nullable
	protected String getSelectedText()
	{
		final AllocationEntry selected = this.nodeSupplier.get();
		if(selected==null) return null;
		// Columns are scanned in order and only the first MeasureColumn is exported. Any later
		// measure columns are ignored.
		for(final Column column : this.model.getColumnSet().getColumns()) {
			final ColumnDefinition kind = column.definition;
			if(kind instanceof MeasureColumn) {
				return ExportHelper.formatCell(selected, column, ExportFormat.CSV);
			}
		}
		return null;
	}
}

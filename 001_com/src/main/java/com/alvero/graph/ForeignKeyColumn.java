/*
 * A column that refers from a row of its event table to a row of a master table. The column name
 * is parsed as the master table id, so a non-numeric name throws NumberFormatException when the
 * column is created. findMasterRow reads the row's key value, looks it up in the model's rowIndex,
 * and checks that the row found belongs to the master table, returning 0 on any miss. getValue and
 * getMasterValue build on it.
 */
package com.alvero.graph;

import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

public final class ForeignKeyColumn extends EventColumn {
    final int masterTableId;
    /**
     * Counts the warnings logged for rows that point at the wrong table, capped at 5 per column.
     */
    private int badRefCount;

    public ForeignKeyColumn(final EventTable table, final int index, final String name) {
        super(table, index, name);
        this.masterTableId = Integer.parseInt(name);
    }

    public int getMasterTableId() {
        return this.masterTableId;
    }

    @Override
    public int getColumnType() {
        return 3;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }

    public int findMasterRow(final int rowId) {
        final EventTableModel model = this.event.model;
        final EventTable master = this.event.getMasterTable();
        if (master == null) {
            Checks.fail();
        }
        // The int in this column is a key value; rowIndex turns it into a row id, and a lookup
        // result of 0 counts as no row.
        final int keyValue = model.getIntValue(this.event, rowId, this.myIndex);
        final int masterRowId = model.rowIndex.get(keyValue);
        if (masterRowId == 0) {
            return 0;
        }
        return this.checkMasterRow(model, rowId, master, masterRowId);
    }

    private int checkMasterRow(@NotNull final EventTableModel model, final int rowId, @NotNull final EventTable master, final int masterRowId) {
        // A row that exists but lies in another table gives 0, the same as a missing row.
        if (((EventRecord)model.getRecords().requireRecord(masterRowId)).tableId != master.id) {
            // report only the first few broken references
            if (this.badRefCount < 5) {
                ++this.badRefCount;
                Log.warn("bad fk: " + this.event.getName() + ":  @dependent_row " + rowId + " in " + model.findTable(rowId) + " @master_row " + masterRowId + " in " + model.findTable(masterRowId));
            }
            return 0;
        }
        return masterRowId;
    }

    @Override
    public long getValue(final int rowId) {
        return this.findMasterRow(rowId);
    }

    @NotNull
    @Override
    public String getName() {
        // getTableById throws IllegalStateException if the master table was never parsed. The name
        // goes through StringUtils.abbreviate with a limit of 20 and is prefixed with "# at ".
        final String tableName = this.event.model.getTableById(this.masterTableId).getDisplayName();
        final String abbreviated = "# at " + StringUtils.abbreviate(tableName, 20);
        if (abbreviated == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return abbreviated;
    }

    /**
     * Converts the master row id into its index in the master table through getRowIndex.
     */
    public int getMasterValue(final int rowId) {
        final int masterRowId = this.findMasterRow(rowId);
        final EventTable master = this.event.getMasterTable();
        if (master == null) {
            Checks.fail();
        }
        return master.getRowIndex(masterRowId);
    }
}

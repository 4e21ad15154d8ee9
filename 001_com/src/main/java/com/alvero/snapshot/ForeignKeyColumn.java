/*
 * Event column whose values point at rows of a master table; the target table id comes from the
 * column's raw type text. resolveMasterRow reads the stored int, maps it through the manager's
 * rowToTableId, and checks that the record found belongs to the owner's parent table, giving 0 for
 * any broken link. getValueAt, getMasterRow and parentIndexOf all return that result.
 */
package com.alvero.snapshot;

import com.alvero.graph.EventRecord;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;

public final class ForeignKeyColumn extends EventColumn {

    final int targetTableId;
    private int mismatchCount;

    public ForeignKeyColumn(EventTable owner, int index, String rawType) {
        super(owner, index, rawType);
        // The raw type must be a decimal integer, or parseInt throws NumberFormatException.
        this.targetTableId = Integer.parseInt(rawType);
    }

    public int getTargetTableId() {
        return targetTableId;
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public boolean isLong() {
        return true;
    }

    /**
     * Resolve potentially broken reference
     * @param fkRow id of fk row
     * @return corresponding record in master table, or 0 if it cannot be resolved
     */
    public int resolveMasterRow(int fkRow) {
        EventTableManager mgr = owner.owner;
        EventTable targetTable = Preconditions2.requireNonNull(owner.getParentTable());
        int masterRow = mgr.getRowValue(owner, fkRow, this.columnIndex);
        int subId = mgr.rowToTableId.get(masterRow);
        if (subId == 0) {   // broken reference or `null`
            return 0;
        }
        return checkMaster(mgr, fkRow, targetTable, subId);
    }

    private int checkMaster(@NotNull EventTableManager mgr,
                            int fkRow,
                            @NotNull EventTable targetTable,
                            int masterRow) {
        // The table of the record found is compared with the owner's parent table, whereas getName
        // looks up targetTableId.
        int actualTableId = mgr.getRows().requireRecord(masterRow).eventTable;
        if (actualTableId != targetTable.typeId) {
            // Only the first five mismatches per column are logged; later ones still return 0,
            // without a warning.
            if (mismatchCount < 5) {
                ++mismatchCount;
                Logger2.warn("bad fk: " + owner.getFullName()
                        + ":  @dependent_row " + fkRow + " in " + mgr.findTable(fkRow)
                        + " @master_row " + masterRow + " in " + mgr.findTable(masterRow));
            }
            return 0;
        }
        return masterRow;
    }


    @Override
    public long getValueAt(int index) {
        return resolveMasterRow(index);
    }

    @Override
    @NotNull
    public String getName() {
        EventTable table = owner.owner.getTableById(targetTableId);
        String name = table.getName();
        // A target table name longer than 20 characters is cut by Strings.truncate and shown after
        // the "# at " prefix.
        return "# at " + Strings.truncate(name, 20);
    }

    public int getDependentValue(int index) {
        // An unresolved reference passes 0 on to getParentIndex.
        int master = resolveMasterRow(index);
        EventTable targetTable = Preconditions2.requireNonNull(owner.getParentTable());
        return targetTable.getParentIndex(master);
    }

    // Names under which the event views follow a row to its master row.
    public int getMasterRow(int fkRow) { return resolveMasterRow(fkRow); }

    public int parentIndexOf(int fkRow) { return resolveMasterRow(fkRow); }
}

package com.alvero.runtime;

/**
 * Note that we should not throw exception from this class.
 */
public final class Callback {
    /**
     * If false, no entry/exit events are generated.
     */
    private static boolean ourYJPMethodEntryExit;

    /**
     * Used in optimized version of yjpInit.
     */
    private static boolean ourYJPAlloc;

    public static int yjpInit(Object o, int p) {
        return -1;
    }

    public static void yjpMethodEntry(short a, short b) {
    }

    public static void yjpMethodExit(short a, short b) {
    }

    /**
     * Optimized version of yjpInit.
     */
    public static int yjpInitF(Object o, int p) {
        // When allocation tracking is off, returns -1 without a native call.
        return ourYJPAlloc ? yjpInit0(o, p) : -1;
    }

    /**
     * Optimized version of yjpMethodEntry.
     */
    public static void yjpMethodEntryF(short a, short b) {
        // Skips the native transition entirely while entry/exit events are disabled.
        if (ourYJPMethodEntryExit) {
            yjpMethodEntry0(a, b);
        }
    }

    /**
     * Optimized version of yjpMethodExit.
     */
    public static void yjpMethodExitF(short a, short b) {
        if (ourYJPMethodEntryExit) {
            yjpMethodExit0(a, b);
        }
    }

    //
    // Below are actual native methods for "YJP callbacks".
    //

    private static native int yjpInit0(Object o, int p);

    private static native void yjpMethodEntry0(short a, short b);

    private static native void yjpMethodExit0(short a, short b);

    public static native void yjpSQLEntry1(Object connection, short a);

    public static native void yjpSQLEntry2(Object sql, short a);

    public static native void yjpSQLEntry3(Object connection, short a);

    public static native void yjpSQLExit1(Object statement, Object result, short a);

    public static native void yjpSQLExit2(Object sql, short a);

    public static native void yjpSQLExit3(Object connection, short a);

    public static native void yjpServletEntry(Object req, short a);

    public static native void yjpServletExit(Object req, short a);

    public static native boolean yjpIsJ2EEClass(Object o);

    /**
     * Create user table.
     *
     * @param name table name
     * @return table id
     */
    public static native int createUserTable(String name);

    public static native String getUserTableDescription(int tableId);

    public static native int createUserTableRow(int tableId, int parentRow, int source);

    public static native boolean closeUserTableRow(int tableId, int row, int sourceRow);

    public static native boolean isUserTableRowClosed(int tableId, int row);

    public static native void setUserTableIntColumn(int tableId, int row, int column, int value);

    public static native int getUserTableIntColumn(int tableId, int row, int column);

    public static native void setUserTableLongColumn(int tableId, int row, int column, long value);

    public static native long getUserTableLongColumn(int tableId, int row, int column);

    public static native void setUserTableStringColumn(int tableId, int row, int column, String value);

    public static native String getUserTableStringColumn(int tableId, int row, int column);

    public static native void setUserTableForeignKeyColumn(int tableId, int row, int column, int value);

    public static native int getUserTableForeignKeyColumn(int tableId, int row, int column);

    public static native int getPhase();

    public static native boolean isIBM();

    /**
     * Create object map that maps objects to ids.
     */
    public static native long createObjectMap();

    public static native void deleteObjectMap(long mapId);

    public static native boolean objectMapContains(long mapId, Object obj);

    /**
     * The fallback is returned when the object is not in the map.
     */
    public static native int objectMapGet(long mapId, Object obj, int fallback);

    public static native void objectMapPut(long mapId, Object obj, int objectId);

    public static native int objectMapRemove(long mapId, Object obj, int fallback);

    /**
     * Puts objectId for obj; when atomic, only if the current value is expected.
     *
     * @return the previous value, 0 if there was none
     */
    public static native int objectMapPut(long mapId, Object obj, int objectId, boolean atomic, int expected);

    /**
     * @return the value for obj, 0 if there is none
     */
    public static native int objectMapGet(long mapId, Object obj);

    public static native long objectGetId(Object obj);

    //
    // Event tables of probes (com.alvero.probes).
    //

    /**
     * @return table index, -1 on failure
     */
    public static native int createEventTable(String probeClassName, String tableDescription);

    public static native int createEventTableRow(int tableIndex);

    public static native void closeEventTableRow(int tableIndex, int row, boolean exceptionOnly, String exception);

    public static native void deleteEventTableRow(int tableIndex, int row);

    public static native void setMinimumRecordedLastingEventTime(int tableIndex, int wallTimeMs);

    public static native void setEventTableInt32Column(int tableIndex, int row, int column, int value);

    public static native void setEventTableLongColumn(int tableIndex, int row, int column, long value);

    public static native void setEventTableStringColumn(int tableIndex, int row, int column, String value);

    public static native void messageToTable(String category, String name, String text);

    public static native void setCallCounterValue(int definitionId, String maxCallDetail, long count, long maxDurationNs, int sumNanoPart, long sumSeconds);

    /**
     * @return true on threads whose calls the probes must not record
     */
    public static native boolean shouldSkipThread();

    public static native void warningToLogFile(String message);

    /**
     * @return the agent's id of the string
     */
    public static native int getStrID(String str);

    /**
     * @return the id of the Windows process with this handle
     */
    public static native int getProcessId(long handle);

    public static native boolean registerProcessExitListener(long exitListener, int pid);

    public static native int[] getExitedProcesses();
}

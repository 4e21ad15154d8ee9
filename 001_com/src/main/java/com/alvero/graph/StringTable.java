/*
 * Interns strings into a record table by giving each one an integer id and keeping a reverse map
 * from value to id, so repeated values share one id. putValue updates the record and the map
 * together, and the copy constructor registers a listener that puts each reported record into the
 * reverse map.
 */
package com.alvero.graph;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import app.hash.ObjectIndexMap;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.StringTableProto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringTable extends RecordTable {

    private final @NotNull ObjectIndexMap<String> indexByValue = new ObjectIndexMap<>();

    public StringTable() {
        super(StringTableProto.getDefaultInstance());
    }

    public StringTable(@NotNull StringTable other) {
        super(other);

        addListener((id, record) -> {
            indexByValue.put((String) record, id);
        });
    }

    public int intern(@NotNull String value, boolean add) {
        // A result of 0 means not found, so id 0 is never handed out. A new value takes
        // max(getRecordCount(), 1), which is 1 in an empty table, and with add false an unknown
        // value yields 0.
        int index = indexByValue.get(value);
        if (index != 0)
            return index;
        if (!add)
            return 0;

        int idx = Math.max(getRecordCount(), 1);
        putValue(idx, value);
        return idx;
    }

    void putRecord(int id, StringRecordProto.@NotNull Builder record) {
        putValue(id, record.getValue());
    }

    public @Nullable StringRecordProto getRecord(int id, StringRecordProto.@NotNull Builder record) {
        String value = (String) findRecord(id);
        if (value == null)
            return null;
        return record.setValue(value).build();
    }

    // Database.appendStrings reads the raw value under this name.
    public @Nullable Object getEntry(int id) { return findRecord(id); }

    public @Nullable String get(int id) { return (String) findRecord(id); }

    /* package */ void putValue(int id, @NotNull String value) {
        // Setting the record and the reverse map together lets intern find the value afterwards.
        setRecord(id, value);
        indexByValue.put(value, id);
    }

    @Override
    void fillRecord(int id, GeneratedMessage.@NotNull Builder record) {
        putRecord(id, (StringRecordProto.Builder) record);
    }

    @Override
    public @Nullable Message toMessage(int id, GeneratedMessage.@NotNull Builder record) {
        return getRecord(id, (StringRecordProto.Builder) record);
    }
}

/*
 * Routes each table read from a snapshot stream into the matching in-memory table of a profiling
 * session's data. For each table, readTable switches on which table field of the proto is set. It
 * picks the target table, that field's meta message, and a new builder of the table's record type,
 * and hands all three, with the reader, to readRecords. Cases with no branch are skipped. onStart
 * rewrites the profiling mode meta when the snapshot requires full thread mode.
 */
package com.alvero.snapshot;

import com.google.protobuf.Empty;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.CallCountingRecordProto;
import com.alvero.protocol.generated.ClassAndMethodRecordProto;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.DeadlockRecordProto;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.ObjectCountingRecordProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadRecordProto;

public class TableRecordDispatcher extends DatabaseStreamReader {

    @NotNull
    private final ProfileData records;

    public TableRecordDispatcher(
            @NotNull final InvalidSnapshotException.ErrorMessageProvider errorMessageProvider,
            @NotNull final ProfilingSession session
    ) {
        super(errorMessageProvider);
        records = session.getContext();
    }

    @Override
    protected void readTable(@NotNull final RecordReader reader, @NotNull final TableProto table) {
        // getTableCase tells which field of the table oneof is set; each branch reads that same
        // field as the meta and pairs it with the builder type of that table's records.
        switch (table.getTableCase()) {
            case ALLOC_INFO:
                // Each branch makes a new builder, so builder state from one table does not carry
                // into another.
                readRecords(reader, table, records.getAllocInfo(), table.getAllocInfo(), AllocInfoRecordProto.newBuilder());
                break;
            case CALL_COUNTING:
                readRecords(reader, table, records.getCallCountingTable(), table.getCallCounting(), CallCountingRecordProto.newBuilder());
                break;
            case CLASS_AND_METHOD:
                readRecords(reader, table, records.getClassAndMethodTable(), table.getClassAndMethod(), ClassAndMethodRecordProto.newBuilder());
                break;
            case OBJECT_COUNTING:
                readRecords(reader, table, records.getObjectCountingTable(), table.getObjectCounting(), ObjectCountingRecordProto.newBuilder());
                break;
            case CODE_POINT:
                readRecords(reader, table, records.getCodePoints(), table.getCodePoint(), CodePointRecordProto.newBuilder());
                break;
            case COUNTER:
                // Counters differ from the fixed tables: the target is looked up or created by the
                // counter table's definition id, and the whole CounterTableProto serves as the
                // meta. For example, counter tables with definition ids 3 and 7 fill two separate
                // nodes.
                final CounterTableProto counterTable = table.getCounter();
                readRecords(reader,
                        table,
                        records.getOrCreateNode(counterTable.getDefinitionId()),
                        counterTable,
                        CounterRecordProto.newBuilder());
                break;
            case COUNTER_DEFINITION:
                readRecords(reader, table, records.getCounterDefinitionTable(), table.getCounterDefinition(), CounterDefinitionRecordProto.newBuilder());
                break;
            case CPU_PROFILING:
                readRecords(reader, table, records.getCpuProfile(), table.getCpuProfiling(), CpuProfilingRecordProto.newBuilder());
                break;
            case DATABASE_META:
                // Database meta, profiling mode and property tables build their records from
                // Empty, which has no fields.
                readRecords(reader, table, records.getMetaTable(), table.getDatabaseMeta(), Empty.newBuilder());
                break;
            case DEADLOCK:
                readRecords(reader, table, records.getDeadlockTable(), table.getDeadlock(), DeadlockRecordProto.newBuilder());
                break;
            case EVENT_RECORD:
                readRecords(reader, table, records.getEventStorageTable(), table.getEventRecord(), EventStorageRecordProto.newBuilder());
                break;
            case EVENT_TABLE:
                readRecords(reader, table, records.getEventTablesTable(), table.getEventTable(), EventTablesRecordProto.newBuilder());
                break;
            case EXCEPTION:
                readRecords(reader, table, records.getExceptionTable(), table.getException(), ExceptionRecordProto.newBuilder());
                break;
            case FRAME:
                readRecords(reader, table, records.getFrameTable(), table.getFrame(), FrameRecordProto.newBuilder());
                break;
            case GENERATION:
                readRecords(reader, table, records.getGenerations(), table.getGeneration(), GenerationRecordProto.newBuilder());
                break;
            case INSTANCE_COUNT:
                readRecords(reader, table, records.getInstanceCountTable(), table.getInstanceCount(), InstanceCountRecordProto.newBuilder());
                break;
            case METHOD:
                readRecords(reader, table, records.getMethodTable(), table.getMethod(), MethodRecordProto.newBuilder());
                break;
            case MONITOR:
                readRecords(reader, table, records.getMonitors(), table.getMonitor(), MonitorRecordProto.newBuilder());
                break;
            case PROFILING_MODE:
                readRecords(reader, table, records.getProfilingModeTable(), table.getProfilingMode(), Empty.newBuilder());
                break;
            case PROPERTY:
                readRecords(reader, table, records.getProperties(), table.getProperty(), Empty.newBuilder());
                break;
            case STRING:
                readRecords(reader, table, records.getStrings(), table.getString(), StringRecordProto.newBuilder());
                break;
            case THREAD:
                readRecords(reader, table, records.getThreadTable(), table.getThread(), ThreadRecordProto.newBuilder());
                break;
            case THREAD_FRAME:
                readRecords(reader, table, records.getThreadFrameTable(), table.getThreadFrame(), ThreadFrameRecordProto.newBuilder());
                break;
            case THREAD_PROFILING:
                readRecords(reader, table, records.getThreadProfilingTable(), table.getThreadProfiling(), ThreadProfilingRecordProto.newBuilder());
                break;
            default:
                // Reached for any case without a branch above, including TABLE_NOT_SET when no
                // table field is set; the table is skipped and nothing is stored for it.
                skipTable(reader);
        }
    }

    @Override
    public void onStart() {
        // requireNonNull makes a session without snapshot info fail here instead of reading on;
        // when the flag is false the mode table is left as it is.
        if (Preconditions2.requireNonNull(records.getSnapshotInfo()).requiresFullThreadMode()) {
            final ProfilingModeTable modeTable = records.getProfilingModeTable();
            // Protobuf messages are immutable, so the meta is rebuilt from a builder seeded with
            // the current one. Every other field keeps its value, only the thread mode becomes
            // THREAD_MODE_FULL, and setMeta swaps in the result.
            modeTable.setMeta(ProfilingModeTableProto
                    .newBuilder(modeTable.getMeta())
                    .setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL)
                    .build());
        }
    }
}

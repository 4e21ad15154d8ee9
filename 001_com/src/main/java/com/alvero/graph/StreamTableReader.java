package com.alvero.graph;

import com.google.protobuf.Empty;
import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.AllocObjectCountRecordProto;
import com.alvero.protocol.generated.AllocPointRecordProto;
import com.alvero.protocol.generated.CallCountRecordProto;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CounterRecordProto;
import com.alvero.protocol.generated.CounterTableProto;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.EventStorageRecordProto;
import com.alvero.protocol.generated.EventTablesRecordProto;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.SnapshotRecordProto;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the table chunks of a snapshot stream into the tables of the profiling context's snapshot
 * data.
 */
public class StreamTableReader extends TableStreamReader {

  @NotNull
  private final SnapshotData store;

  public StreamTableReader(@NotNull InvalidSnapshotException.ErrorSource context,
      @NotNull ProfilingContext storage) {
    // The context goes to the base reader. Only the storage's state is kept here.
    super(context);
    // Read once, so every chunk fills tables of this same state.
    this.store = storage.getState();
  }

  /**
   * Each case pairs a table from the store with the chunk's meta and a fresh record builder of the
   * matching proto type; the builder type must match the table's type parameter or the call does
   * not compile.
   */
  @Override
  protected void readTable(@NotNull DelimitedReader reader, @NotNull TableProto chunk) {
    // The protobuf oneof case tells which table field the chunk carries. It is TABLE_NOT_SET when
    // none is set.
    TableProto.TableCase tableCase = chunk.getTableCase();
    // Every case ends in break or throw, so a chunk fills one table only. A case without break
    // would fall into the next one.
    switch (tableCase) {
      case ALLOC_INFO:
        readTableInto(reader,
            chunk,
            store.getAllocInfoTable(),
            chunk.getAllocInfo(),
            AllocInfoRecordProto.newBuilder());
        break;
      case ALLOC_OBJECT_COUNT:
        readTableInto(reader,
            chunk,
            store.getAllocObjectCountTable(),
            chunk.getAllocObjectCount(),
            AllocObjectCountRecordProto.newBuilder());
        break;
      case ALLOC_POINT:
        readTableInto(reader,
            chunk,
            store.getAllocPointTable(),
            chunk.getAllocPoint(),
            AllocPointRecordProto.newBuilder());
        break;
      case CALL_COUNT:
        readTableInto(reader,
            chunk,
            store.getCallCountTable(),
            chunk.getCallCount(),
            CallCountRecordProto.newBuilder());
        break;
      case CODE_POINT:
        readTableInto(reader,
            chunk,
            store.getCodePointTable(),
            chunk.getCodePoint(),
            CodePointRecordProto.newBuilder());
        break;
      case COUNTER_DEFINITION:
        readTableInto(reader,
            chunk,
            store.getCounterDefinitionTable(),
            chunk.getCounterDefinition(),
            CounterDefinitionRecordProto.newBuilder());
        break;
      case CPU_PROFILING:
        readTableInto(reader,
            chunk,
            store.getCpuProfilingTable(),
            chunk.getCpuProfiling(),
            CpuProfilingRecordProto.newBuilder());
        break;
      // DATABASE_META, PROFILING_MODE and PROPERTY read with Empty builders, so their records
      // carry no fields and only the meta matters.
      case DATABASE_META:
        readTableInto(reader,
            chunk,
            store.getDatabaseMetaTable(),
            chunk.getDatabaseMeta(),
            Empty.newBuilder());
        break;
      case EVENT_RECORD:
        // EVENT_RECORD chunks fill the timeline table.
        readTableInto(reader,
            chunk,
            store.getTimelineTable(),
            chunk.getEventRecord(),
            EventStorageRecordProto.newBuilder());
        break;
      case EVENT_TABLE:
        readTableInto(reader,
            chunk,
            store.getEventTablesTable(),
            chunk.getEventTable(),
            EventTablesRecordProto.newBuilder());
        break;
      // EXCEPTION chunks go into the duplicate table and FRAME chunks into the reference table,
      // INSTANCE_COUNT into the thread table and METHOD into the class table; the pairing is by
      // getter, not by case name.
      case EXCEPTION:
        // EXCEPTION chunks fill the exception table.
        readTableInto(reader,
            chunk,
            store.getExceptionTable(),
            chunk.getException(),
            ExceptionRecordProto.newBuilder());
        break;
      case FRAME:
        // FRAME chunks fill the reference table.
        readTableInto(reader,
            chunk,
            store.getReferenceTable(),
            chunk.getFrame(),
            FrameRecordProto.newBuilder());
        break;
      case GENERATION:
        readTableInto(reader,
            chunk,
            store.getGenerationTable(),
            chunk.getGeneration(),
            GenerationRecordProto.newBuilder());
        break;
      case INSTANCE_COUNT:
        // INSTANCE_COUNT chunks fill the instance count table.
        readTableInto(reader,
            chunk,
            store.getInstanceCountTable(),
            chunk.getInstanceCount(),
            InstanceCountRecordProto.newBuilder());
        break;
      case METHOD:
        // METHOD chunks fill the class table.
        readTableInto(reader,
            chunk,
            store.getClassTable(),
            chunk.getMethod(),
            MethodRecordProto.newBuilder());
        break;
      case MONITOR:
        readTableInto(reader,
            chunk,
            store.getMonitorTable(),
            chunk.getMonitor(),
            MonitorRecordProto.newBuilder());
        break;
      case PROFILING_MODE:
        // onStart may also rewrite the meta of this same profiling mode table.
        readTableInto(reader,
            chunk,
            store.getProfilingModeTable(),
            chunk.getProfilingMode(),
            Empty.newBuilder());
        break;
      case PROPERTY:
        readTableInto(reader,
            chunk,
            store.getPropertyTable(),
            chunk.getProperty(),
            Empty.newBuilder());
        break;
      case SNAPSHOT:
        readTableInto(reader,
            chunk,
            store.getSnapshotTable(),
            chunk.getSnapshot(),
            SnapshotRecordProto.newBuilder());
        break;
      case STRING:
        readTableInto(reader,
            chunk,
            store.getStringTable(),
            chunk.getString(),
            StringRecordProto.newBuilder());
        break;
      case COUNTER:
        // Counter chunks are split per definition: the definition id in the chunk meta selects the
        // target table through store.getThread, so each definition fills its own table.
        CounterTableProto data = chunk.getCounter();
        // Unlike the other cases, the table depends on the chunk's own data and not on its case
        // alone.
        int id = data.getDefinitionId();
        readTableInto(reader, chunk, store.getThread(id), data, CounterRecordProto.newBuilder());
        break;
      case THREAD_PROFILING:
        readTableInto(reader,
            chunk,
            store.getThreadProfilingTable(),
            chunk.getThreadProfiling(),
            ThreadProfilingRecordProto.newBuilder());
        break;
      case THREAD:
        // THREAD chunks fill the thread record table. It is separate from the counter tables that
        // store.getThread(id) returns.
        readTableInto(reader,
            chunk,
            store.getThreadRecordTable(),
            chunk.getThread(),
            ThreadRecordProto.newBuilder());
        break;
      case THREAD_FRAME:
        readTableInto(reader,
            chunk,
            store.getThreadFrameTable(),
            chunk.getThreadFrame(),
            ThreadFrameRecordProto.newBuilder());
        break;
      // A chunk with no table set cannot be placed anywhere, so the snapshot is rejected rather
      // than skipped.
      case TABLE_NOT_SET:
        throw new InvalidSnapshotException(context, "Table not set");
      // Cases this switch does not name are logged by number and their records skipped, so the
      // reader stays aligned on the stream and later tables still load.
      default:
        // The number is the proto field number of the table that is set.
        Log.warn("Skip unknown table: case=" + tableCase.getNumber());
        skipRecords(reader);
    }
  }

  @Override
  public void onStart() {
    SnapshotFiles info = store.getDumpInfo();
    // Loading needs the dump info; Checks.fail is called when it is null.
    if (info == null) {
      Checks.fail();
    }

    // When the dump requires it, full thread mode is forced in the profiling mode meta, whatever
    // that meta held before.
    if (info.requiresFullThreadMode()) {
      ProfilingModeTable table = store.getProfilingModeTable();
      ProfilingModeTableProto meta = table.getMeta();
      // Copies the existing meta and changes only the thread mode, keeping every other field.
      table.setMeta(
          ProfilingModeTableProto.newBuilder(meta).setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL).build());
    }
  }
}

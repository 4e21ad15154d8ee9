package com.alvero.protocol.generated;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;

/**
 * Protobuf type {@code com.alvero.protocol.generated.RequestEnvelope}
 */
public  final class RequestEnvelope extends
    GeneratedMessage implements
    RequestEnvelopeOrBuilder {
  /**
   * Fixed serialization version for Java serialization of this class. Changing it makes previously
   * serialized envelopes unreadable by this class.
   */
  private static final long serialVersionUID = 0L;
  /**
   * Copies the built state from the builder. Which oneof member is set and its value arrive
   * together, keeping requestCase_ and request_ consistent.
   */
  private RequestEnvelope(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Leaves requestCase_ at 0 and request_ null. This matches REQUEST_NOT_SET, and every getter
   * then returns a default instance.
   */
  private RequestEnvelope() {
  }

  public static final Descriptors.Descriptor
  getDescriptor() {
    // Static access to the schema for this message, shared with getDescriptorForType. Both read
    // the same descriptor held by Agent, so static and instance lookups always describe the same
    // fields.
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
  }

  @Override
  public Descriptors.Descriptor
  getDescriptorForType() {
    // Instance form of getDescriptor. Generic code that only holds a Message reference uses this
    // one to find field and oneof definitions.
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
  }

  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use.
    // Reflection-based access, such as by field descriptor, goes through this table, so both class
    // arguments must match the message type the descriptor describes.
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
        RequestEnvelope.class, Builder.class);
  }

  /**
   * Holds the field number of whichever oneof member is set, or 0 when none is. Every has/get
   * method below compares against this number, so it must always agree with the runtime type
   * stored in request_. For example, 43 means request_ holds an EchoRequest.
   */
  private int requestCase_ = 0;
  /**
   * Holds the value of the single set oneof member. It is read only after requestCase_ confirms
   * its type. If this is written without a matching update to requestCase_, or the reverse, the
   * casts in the getters throw ClassCastException.
   */
  private Object request_;
  /**
   * Constants are declared in alphabetical order, not number order, so ordinal() bears no relation
   * to the field number. Use getNumber() and forNumber() to convert in either direction.
   */
  public enum RequestCase implements
      AbstractMessageLite.InternalOneOfEnum,
      Internal.EnumLite {
    /**
     * Each value here must equal the matching *_FIELD_NUMBER constant and the case returned by
     * forNumber. If one changes without the others, has/get checks and getRequestCase() disagree
     * about which member an envelope carries.
     */
    ADVANCE_GENERATION(1),
    CAPTURE_SNAPSHOT(54),
    CLEAR_EVENT_TABLES(6),
    DOWNLOAD_SNAPSHOT(38),
    ECHO_REQUEST(43),
    ERROR_REQUEST(46),
    FORCE_GC(9),
    GATHER_CLASS_INSTANCE_STATISTICS(44),
    GET_AGENT_INFO(10),
    GET_ALLOCATION_PROFILING_OPTIONS(11),
    GET_CPU_PROFILING_OPTIONS(55),
    GET_DATABASE_STATISTICS(12),
    GET_DOWNLOADABLE_SNAPSHOTS(19),
    GET_JFR_CONFIGS(50),
    GET_JFR_RECORDING_OPTIONS(51),
    GET_JVM_DEADLOCK_THREAD_DUMP(14),
    GET_OOME_DUMPER_STATUS(15),
    GET_PROBES(16),
    GET_PROGRESS(41),
    GET_STATUS(17),
    GET_TOP_EVENT_TABLE_NAMES(18),
    GET_TRIGGERS(20),
    GET_USAGE(45),
    GET_VM_INFO(21),
    MESSAGE(22),
    PING(23),
    QUERY_COUNTER(49),
    QUERY_DATABASE(39),
    RESET_ALLOCATION_PROFILING(3),
    RESET_CPU_PROFILING(5),
    RESET_EXCEPTION_PROFILING(7),
    RESET_JFR(52),
    RESET_MONITOR_PROFILING(8),
    RESET_TELEMETRY(4),
    RESET_THREAD_PROFILING(48),
    SET_ALLOCATION_PROFILING_MODE(27),
    SET_CPU_PROFILING_MODE(28),
    SET_EXCEPTION_PROFILING_MODE(29),
    SET_JFR_MODE(53),
    SET_MONITOR_PROFILING_MODE(30),
    SET_PROBES(25),
    SET_TELEMETRY_MODE(47),
    SET_THREAD_PROFILING_MODE(31),
    SET_TRIGGERS(26),
    SLEEP(42),
    /**
     * Zero is kept for "no member set" and matches the initial value of requestCase_. A freshly
     * constructed envelope therefore reports this case.
     */
    REQUEST_NOT_SET(0);
    private final int value;
    private RequestCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RequestCase valueOf(int value) {
      // Same lookup as forNumber, including the null result for unknown numbers.
      return forNumber(value);
    }

    /**
     * Maps a field number to its case. Numbers with no member, such as 2, 13 or 24, yield null
     * rather than REQUEST_NOT_SET. Callers must therefore treat null separately from the unset
     * case.
     */
    public static RequestCase forNumber(int value) {
      switch (value) {
        case 1: return ADVANCE_GENERATION;
        case 54: return CAPTURE_SNAPSHOT;
        case 6: return CLEAR_EVENT_TABLES;
        case 38: return DOWNLOAD_SNAPSHOT;
        case 43: return ECHO_REQUEST;
        case 46: return ERROR_REQUEST;
        case 9: return FORCE_GC;
        case 44: return GATHER_CLASS_INSTANCE_STATISTICS;
        case 10: return GET_AGENT_INFO;
        case 11: return GET_ALLOCATION_PROFILING_OPTIONS;
        case 55: return GET_CPU_PROFILING_OPTIONS;
        case 12: return GET_DATABASE_STATISTICS;
        case 19: return GET_DOWNLOADABLE_SNAPSHOTS;
        case 50: return GET_JFR_CONFIGS;
        case 51: return GET_JFR_RECORDING_OPTIONS;
        case 14: return GET_JVM_DEADLOCK_THREAD_DUMP;
        case 15: return GET_OOME_DUMPER_STATUS;
        case 16: return GET_PROBES;
        case 41: return GET_PROGRESS;
        case 17: return GET_STATUS;
        case 18: return GET_TOP_EVENT_TABLE_NAMES;
        case 20: return GET_TRIGGERS;
        case 45: return GET_USAGE;
        // The number alone decides the mapping. The declared enum order has no effect, so a new
        // constant needs its own case here as well as in the declaration list.
        case 21: return GET_VM_INFO;
        case 22: return MESSAGE;
        case 23: return PING;
        case 49: return QUERY_COUNTER;
        case 39: return QUERY_DATABASE;
        case 3: return RESET_ALLOCATION_PROFILING;
        case 5: return RESET_CPU_PROFILING;
        case 7: return RESET_EXCEPTION_PROFILING;
        case 52: return RESET_JFR;
        case 8: return RESET_MONITOR_PROFILING;
        case 4: return RESET_TELEMETRY;
        case 48: return RESET_THREAD_PROFILING;
        case 27: return SET_ALLOCATION_PROFILING_MODE;
        case 28: return SET_CPU_PROFILING_MODE;
        case 29: return SET_EXCEPTION_PROFILING_MODE;
        case 53: return SET_JFR_MODE;
        case 30: return SET_MONITOR_PROFILING_MODE;
        case 25: return SET_PROBES;
        case 47: return SET_TELEMETRY_MODE;
        case 31: return SET_THREAD_PROFILING_MODE;
        case 26: return SET_TRIGGERS;
        case 42: return SLEEP;
        case 0: return REQUEST_NOT_SET;
        // Any number outside the listed cases ends here, including negative values and numbers of
        // members not known to this class.
        default: return null;
      }
    }
    @Override
    public int getNumber() {
      // Returns the field number, not the position. For example, CAPTURE_SNAPSHOT gives 54
      // although it is declared second.
      return this.value;
    }
  };

  @Override
  public RequestCase
  getRequestCase() {
    // This can return null when requestCase_ holds a number with no matching constant, because
    // forNumber does not fall back to REQUEST_NOT_SET. Switch statements on the result need a null
    // guard before dispatch.
    return RequestCase.forNumber(
        requestCase_);
  }

  /**
   * Field numbers are the tags used in the encoded form, not just local constants. Changing or
   * reusing one makes data encoded with the old number decode as a different member or as unknown.
   */
  public static final int ADVANCE_GENERATION_FIELD_NUMBER = 1;
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public boolean hasAdvanceGeneration() {
    // True only for this exact member. Setting a different member of the oneof replaces this one,
    // so at most one has* method returns true at a time.
    return requestCase_ == 1;
  }
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public AdvanceGenerationRequest getAdvanceGeneration() {
    // Reading a member other than the one set never throws. It falls through to the default
    // instance, so a request of the wrong kind is silently seen as empty.
    if (requestCase_ == 1) {
      return (AdvanceGenerationRequest) request_;
    }
    // Returns the shared empty instance instead of null when another member, or none, is set. An
    // unset member and an explicitly set empty one therefore look alike here; use
    // hasAdvanceGeneration() to tell them apart.
    return AdvanceGenerationRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public AdvanceGenerationRequestOrBuilder getAdvanceGenerationOrBuilder() {
    if (requestCase_ == 1) {
       // The message itself serves as the OrBuilder view, since an immutable message has no
       // separate builder state to expose.
       return (AdvanceGenerationRequest) request_;
    }
    return AdvanceGenerationRequest.getDefaultInstance();
  }

  /**
   * 54 and 55 are the highest numbers in use. They are not grouped with related members, so
   * numeric order says nothing about the kind of request.
   */
  public static final int CAPTURE_SNAPSHOT_FIELD_NUMBER = 54;
  /**
   * <code>.com.alvero.protocol.CaptureSnapshotRequest capture_snapshot = 54;</code>
   */
  @Override
  public boolean hasCaptureSnapshot() {
    return requestCase_ == 54;
  }
  /**
   * <code>.com.alvero.protocol.CaptureSnapshotRequest capture_snapshot = 54;</code>
   */
  @Override
  public CaptureSnapshotRequest getCaptureSnapshot() {
    // Same pattern as every member getter: compare against this member's own number, then cast.
    // Copying a block for a new member without changing both numbers makes it read another
    // member's value.
    if (requestCase_ == 54) {
      return (CaptureSnapshotRequest) request_;
    }
    return CaptureSnapshotRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CaptureSnapshotRequest capture_snapshot = 54;</code>
   */
  @Override
  public CaptureSnapshotRequestOrBuilder getCaptureSnapshotOrBuilder() {
    if (requestCase_ == 54) {
       return (CaptureSnapshotRequest) request_;
    }
    return CaptureSnapshotRequest.getDefaultInstance();
  }

  public static final int CLEAR_EVENT_TABLES_FIELD_NUMBER = 6;
  /**
   * <code>.com.alvero.protocol.ClearEventTablesRequest clear_event_tables = 6;</code>
   */
  @Override
  public boolean hasClearEventTables() {
    return requestCase_ == 6;
  }
  /**
   * <code>.com.alvero.protocol.ClearEventTablesRequest clear_event_tables = 6;</code>
   */
  @Override
  public ClearEventTablesRequest getClearEventTables() {
    if (requestCase_ == 6) {
      return (ClearEventTablesRequest) request_;
    }
    return ClearEventTablesRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ClearEventTablesRequest clear_event_tables = 6;</code>
   */
  @Override
  public ClearEventTablesRequestOrBuilder getClearEventTablesOrBuilder() {
    if (requestCase_ == 6) {
       return (ClearEventTablesRequest) request_;
    }
    return ClearEventTablesRequest.getDefaultInstance();
  }

  public static final int DOWNLOAD_SNAPSHOT_FIELD_NUMBER = 38;
  /**
   * <code>.com.alvero.protocol.DownloadSnapshotRequest download_snapshot = 38;</code>
   */
  @Override
  public boolean hasDownloadSnapshot() {
    return requestCase_ == 38;
  }
  /**
   * <code>.com.alvero.protocol.DownloadSnapshotRequest download_snapshot = 38;</code>
   */
  @Override
  public DownloadSnapshotRequest getDownloadSnapshot() {
    if (requestCase_ == 38) {
      return (DownloadSnapshotRequest) request_;
    }
    return DownloadSnapshotRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.DownloadSnapshotRequest download_snapshot = 38;</code>
   */
  @Override
  public DownloadSnapshotRequestOrBuilder getDownloadSnapshotOrBuilder() {
    if (requestCase_ == 38) {
       return (DownloadSnapshotRequest) request_;
    }
    return DownloadSnapshotRequest.getDefaultInstance();
  }

  public static final int ECHO_REQUEST_FIELD_NUMBER = 43;
  /**
   * <code>.com.alvero.protocol.EchoRequest echo_request = 43;</code>
   */
  @Override
  public boolean hasEchoRequest() {
    return requestCase_ == 43;
  }
  /**
   * <code>.com.alvero.protocol.EchoRequest echo_request = 43;</code>
   */
  @Override
  public EchoRequest getEchoRequest() {
    if (requestCase_ == 43) {
      return (EchoRequest) request_;
    }
    return EchoRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.EchoRequest echo_request = 43;</code>
   */
  @Override
  public EchoRequestOrBuilder getEchoRequestOrBuilder() {
    if (requestCase_ == 43) {
       return (EchoRequest) request_;
    }
    return EchoRequest.getDefaultInstance();
  }

  public static final int ERROR_REQUEST_FIELD_NUMBER = 46;
  /**
   * <code>.com.alvero.protocol.ErrorRequest error_request = 46;</code>
   */
  @Override
  public boolean hasErrorRequest() {
    return requestCase_ == 46;
  }
  /**
   * <code>.com.alvero.protocol.ErrorRequest error_request = 46;</code>
   */
  @Override
  public ErrorRequest getErrorRequest() {
    if (requestCase_ == 46) {
      return (ErrorRequest) request_;
    }
    return ErrorRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ErrorRequest error_request = 46;</code>
   */
  @Override
  public ErrorRequestOrBuilder getErrorRequestOrBuilder() {
    if (requestCase_ == 46) {
       return (ErrorRequest) request_;
    }
    return ErrorRequest.getDefaultInstance();
  }

  public static final int FORCE_GC_FIELD_NUMBER = 9;
  /**
   * <code>.com.alvero.protocol.ForceGcRequest force_gc = 9;</code>
   */
  @Override
  public boolean hasForceGc() {
    return requestCase_ == 9;
  }
  /**
   * <code>.com.alvero.protocol.ForceGcRequest force_gc = 9;</code>
   */
  @Override
  public ForceGcRequest getForceGc() {
    if (requestCase_ == 9) {
      return (ForceGcRequest) request_;
    }
    return ForceGcRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ForceGcRequest force_gc = 9;</code>
   */
  @Override
  public ForceGcRequestOrBuilder getForceGcOrBuilder() {
    if (requestCase_ == 9) {
       return (ForceGcRequest) request_;
    }
    return ForceGcRequest.getDefaultInstance();
  }

  public static final int GATHER_CLASS_INSTANCE_STATISTICS_FIELD_NUMBER = 44;
  /**
   * <code>.com.alvero.protocol.GatherClassInstanceStatisticsRequest gather_class_instance_statistics = 44;</code>
   */
  @Override
  public boolean hasGatherClassInstanceStatistics() {
    return requestCase_ == 44;
  }
  /**
   * <code>.com.alvero.protocol.GatherClassInstanceStatisticsRequest gather_class_instance_statistics = 44;</code>
   */
  @Override
  public GatherClassInstanceStatisticsRequest getGatherClassInstanceStatistics() {
    if (requestCase_ == 44) {
      return (GatherClassInstanceStatisticsRequest) request_;
    }
    return GatherClassInstanceStatisticsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GatherClassInstanceStatisticsRequest gather_class_instance_statistics = 44;</code>
   */
  @Override
  public GatherClassInstanceStatisticsRequestOrBuilder getGatherClassInstanceStatisticsOrBuilder() {
    if (requestCase_ == 44) {
       return (GatherClassInstanceStatisticsRequest) request_;
    }
    return GatherClassInstanceStatisticsRequest.getDefaultInstance();
  }

  public static final int GET_AGENT_INFO_FIELD_NUMBER = 10;
  /**
   * <code>.com.alvero.protocol.GetAgentInfoRequest get_agent_info = 10;</code>
   */
  @Override
  public boolean hasGetAgentInfo() {
    return requestCase_ == 10;
  }
  /**
   * <code>.com.alvero.protocol.GetAgentInfoRequest get_agent_info = 10;</code>
   */
  @Override
  public GetAgentInfoRequest getGetAgentInfo() {
    if (requestCase_ == 10) {
      return (GetAgentInfoRequest) request_;
    }
    return GetAgentInfoRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetAgentInfoRequest get_agent_info = 10;</code>
   */
  @Override
  public GetAgentInfoRequestOrBuilder getGetAgentInfoOrBuilder() {
    if (requestCase_ == 10) {
       return (GetAgentInfoRequest) request_;
    }
    return GetAgentInfoRequest.getDefaultInstance();
  }

  public static final int GET_ALLOCATION_PROFILING_OPTIONS_FIELD_NUMBER = 11;
  /**
   * <code>.com.alvero.protocol.GetAllocationProfilingOptionsRequest get_allocation_profiling_options = 11;</code>
   */
  @Override
  public boolean hasGetAllocationProfilingOptions() {
    return requestCase_ == 11;
  }
  /**
   * <code>.com.alvero.protocol.GetAllocationProfilingOptionsRequest get_allocation_profiling_options = 11;</code>
   */
  @Override
  public GetAllocationProfilingOptionsRequest getGetAllocationProfilingOptions() {
    if (requestCase_ == 11) {
      return (GetAllocationProfilingOptionsRequest) request_;
    }
    return GetAllocationProfilingOptionsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetAllocationProfilingOptionsRequest get_allocation_profiling_options = 11;</code>
   */
  @Override
  public GetAllocationProfilingOptionsRequestOrBuilder getGetAllocationProfilingOptionsOrBuilder() {
    if (requestCase_ == 11) {
       return (GetAllocationProfilingOptionsRequest) request_;
    }
    return GetAllocationProfilingOptionsRequest.getDefaultInstance();
  }

  public static final int GET_CPU_PROFILING_OPTIONS_FIELD_NUMBER = 55;
  /**
   * <code>.com.alvero.protocol.GetCpuProfilingOptionsRequest get_cpu_profiling_options = 55;</code>
   */
  @Override
  public boolean hasGetCpuProfilingOptions() {
    return requestCase_ == 55;
  }
  /**
   * <code>.com.alvero.protocol.GetCpuProfilingOptionsRequest get_cpu_profiling_options = 55;</code>
   */
  @Override
  public GetCpuProfilingOptionsRequest getGetCpuProfilingOptions() {
    if (requestCase_ == 55) {
      return (GetCpuProfilingOptionsRequest) request_;
    }
    return GetCpuProfilingOptionsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetCpuProfilingOptionsRequest get_cpu_profiling_options = 55;</code>
   */
  @Override
  public GetCpuProfilingOptionsRequestOrBuilder getGetCpuProfilingOptionsOrBuilder() {
    if (requestCase_ == 55) {
       return (GetCpuProfilingOptionsRequest) request_;
    }
    return GetCpuProfilingOptionsRequest.getDefaultInstance();
  }

  public static final int GET_DATABASE_STATISTICS_FIELD_NUMBER = 12;
  /**
   * <code>.com.alvero.protocol.GetDatabaseStatisticsRequest get_database_statistics = 12;</code>
   */
  @Override
  public boolean hasGetDatabaseStatistics() {
    return requestCase_ == 12;
  }
  /**
   * <code>.com.alvero.protocol.GetDatabaseStatisticsRequest get_database_statistics = 12;</code>
   */
  @Override
  public GetDatabaseStatisticsRequest getGetDatabaseStatistics() {
    if (requestCase_ == 12) {
      return (GetDatabaseStatisticsRequest) request_;
    }
    return GetDatabaseStatisticsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetDatabaseStatisticsRequest get_database_statistics = 12;</code>
   */
  @Override
  public GetDatabaseStatisticsRequestOrBuilder getGetDatabaseStatisticsOrBuilder() {
    if (requestCase_ == 12) {
       return (GetDatabaseStatisticsRequest) request_;
    }
    return GetDatabaseStatisticsRequest.getDefaultInstance();
  }

  public static final int GET_DOWNLOADABLE_SNAPSHOTS_FIELD_NUMBER = 19;
  /**
   * <code>.com.alvero.protocol.GetDownloadableSnapshotsRequest get_downloadable_snapshots = 19;</code>
   */
  @Override
  public boolean hasGetDownloadableSnapshots() {
    return requestCase_ == 19;
  }
  /**
   * <code>.com.alvero.protocol.GetDownloadableSnapshotsRequest get_downloadable_snapshots = 19;</code>
   */
  @Override
  public GetDownloadableSnapshotsRequest getGetDownloadableSnapshots() {
    if (requestCase_ == 19) {
      return (GetDownloadableSnapshotsRequest) request_;
    }
    return GetDownloadableSnapshotsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetDownloadableSnapshotsRequest get_downloadable_snapshots = 19;</code>
   */
  @Override
  public GetDownloadableSnapshotsRequestOrBuilder getGetDownloadableSnapshotsOrBuilder() {
    if (requestCase_ == 19) {
       return (GetDownloadableSnapshotsRequest) request_;
    }
    return GetDownloadableSnapshotsRequest.getDefaultInstance();
  }

  public static final int GET_JFR_CONFIGS_FIELD_NUMBER = 50;
  /**
   * <code>.com.alvero.protocol.GetJfrConfigsRequest get_jfr_configs = 50;</code>
   */
  @Override
  public boolean hasGetJfrConfigs() {
    return requestCase_ == 50;
  }
  /**
   * <code>.com.alvero.protocol.GetJfrConfigsRequest get_jfr_configs = 50;</code>
   */
  @Override
  public GetJfrConfigsRequest getGetJfrConfigs() {
    if (requestCase_ == 50) {
      return (GetJfrConfigsRequest) request_;
    }
    return GetJfrConfigsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetJfrConfigsRequest get_jfr_configs = 50;</code>
   */
  @Override
  public GetJfrConfigsRequestOrBuilder getGetJfrConfigsOrBuilder() {
    if (requestCase_ == 50) {
       return (GetJfrConfigsRequest) request_;
    }
    return GetJfrConfigsRequest.getDefaultInstance();
  }

  public static final int GET_JFR_RECORDING_OPTIONS_FIELD_NUMBER = 51;
  /**
   * <code>.com.alvero.protocol.GetJfrRecordingOptionsRequest get_jfr_recording_options = 51;</code>
   */
  @Override
  public boolean hasGetJfrRecordingOptions() {
    return requestCase_ == 51;
  }
  /**
   * <code>.com.alvero.protocol.GetJfrRecordingOptionsRequest get_jfr_recording_options = 51;</code>
   */
  @Override
  public GetJfrRecordingOptionsRequest getGetJfrRecordingOptions() {
    if (requestCase_ == 51) {
      return (GetJfrRecordingOptionsRequest) request_;
    }
    return GetJfrRecordingOptionsRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetJfrRecordingOptionsRequest get_jfr_recording_options = 51;</code>
   */
  @Override
  public GetJfrRecordingOptionsRequestOrBuilder getGetJfrRecordingOptionsOrBuilder() {
    if (requestCase_ == 51) {
       return (GetJfrRecordingOptionsRequest) request_;
    }
    return GetJfrRecordingOptionsRequest.getDefaultInstance();
  }

  public static final int GET_JVM_DEADLOCK_THREAD_DUMP_FIELD_NUMBER = 14;
  /**
   * <code>.com.alvero.protocol.GetJvmDeadlockThreadDumpRequest get_jvm_deadlock_thread_dump = 14;</code>
   */
  @Override
  public boolean hasGetJvmDeadlockThreadDump() {
    return requestCase_ == 14;
  }
  /**
   * <code>.com.alvero.protocol.GetJvmDeadlockThreadDumpRequest get_jvm_deadlock_thread_dump = 14;</code>
   */
  @Override
  public GetJvmDeadlockThreadDumpRequest getGetJvmDeadlockThreadDump() {
    if (requestCase_ == 14) {
      return (GetJvmDeadlockThreadDumpRequest) request_;
    }
    return GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetJvmDeadlockThreadDumpRequest get_jvm_deadlock_thread_dump = 14;</code>
   */
  @Override
  public GetJvmDeadlockThreadDumpRequestOrBuilder getGetJvmDeadlockThreadDumpOrBuilder() {
    if (requestCase_ == 14) {
       return (GetJvmDeadlockThreadDumpRequest) request_;
    }
    return GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
  }

  public static final int GET_OOME_DUMPER_STATUS_FIELD_NUMBER = 15;
  /**
   * <code>.com.alvero.protocol.GetOomeDumperStatusRequest get_oome_dumper_status = 15;</code>
   */
  @Override
  public boolean hasGetOomeDumperStatus() {
    return requestCase_ == 15;
  }
  /**
   * <code>.com.alvero.protocol.GetOomeDumperStatusRequest get_oome_dumper_status = 15;</code>
   */
  @Override
  public GetOomeDumperStatusRequest getGetOomeDumperStatus() {
    if (requestCase_ == 15) {
      return (GetOomeDumperStatusRequest) request_;
    }
    return GetOomeDumperStatusRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetOomeDumperStatusRequest get_oome_dumper_status = 15;</code>
   */
  @Override
  public GetOomeDumperStatusRequestOrBuilder getGetOomeDumperStatusOrBuilder() {
    if (requestCase_ == 15) {
       return (GetOomeDumperStatusRequest) request_;
    }
    return GetOomeDumperStatusRequest.getDefaultInstance();
  }

  public static final int GET_PROBES_FIELD_NUMBER = 16;
  /**
   * <code>.com.alvero.protocol.GetProbesRequest get_probes = 16;</code>
   */
  @Override
  public boolean hasGetProbes() {
    return requestCase_ == 16;
  }
  /**
   * <code>.com.alvero.protocol.GetProbesRequest get_probes = 16;</code>
   */
  @Override
  public GetProbesRequest getGetProbes() {
    if (requestCase_ == 16) {
      return (GetProbesRequest) request_;
    }
    return GetProbesRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetProbesRequest get_probes = 16;</code>
   */
  @Override
  public GetProbesRequestOrBuilder getGetProbesOrBuilder() {
    if (requestCase_ == 16) {
       return (GetProbesRequest) request_;
    }
    return GetProbesRequest.getDefaultInstance();
  }

  public static final int GET_PROGRESS_FIELD_NUMBER = 41;
  /**
   * <code>.com.alvero.protocol.GetProgressRequest get_progress = 41;</code>
   */
  @Override
  public boolean hasGetProgress() {
    return requestCase_ == 41;
  }
  /**
   * <code>.com.alvero.protocol.GetProgressRequest get_progress = 41;</code>
   */
  @Override
  public GetProgressRequest getGetProgress() {
    if (requestCase_ == 41) {
      return (GetProgressRequest) request_;
    }
    return GetProgressRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetProgressRequest get_progress = 41;</code>
   */
  @Override
  public GetProgressRequestOrBuilder getGetProgressOrBuilder() {
    if (requestCase_ == 41) {
       return (GetProgressRequest) request_;
    }
    return GetProgressRequest.getDefaultInstance();
  }

  public static final int GET_STATUS_FIELD_NUMBER = 17;
  /**
   * <code>.com.alvero.protocol.GetStatusRequest get_status = 17;</code>
   */
  @Override
  public boolean hasGetStatus() {
    return requestCase_ == 17;
  }
  /**
   * <code>.com.alvero.protocol.GetStatusRequest get_status = 17;</code>
   */
  @Override
  public GetStatusRequest getGetStatus() {
    if (requestCase_ == 17) {
      return (GetStatusRequest) request_;
    }
    return GetStatusRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GetStatusRequest get_status = 17;</code>
   */
  @Override
  public GetStatusRequestOrBuilder getGetStatusOrBuilder() {
    if (requestCase_ == 17) {
       return (GetStatusRequest) request_;
    }
    return GetStatusRequest.getDefaultInstance();
  }

  public static final int GET_TOP_EVENT_TABLE_NAMES_FIELD_NUMBER = 18;
  /**
   * <code>.com.alvero.protocol.GetTopEventTableNamesRequest get_top_event_table_names = 18;</code>
   */
  @Override
  public boolean hasGetTopEventTableNames() {
    return requestCase_ == 18;
  }
  /**
   * <code>.com.alvero.protocol.GetTopEventTableNamesRequest get_top_event_table_names = 18;</code>
   */
  @Override
  public GetTopEventTableNamesRequest getGetTopEventTableNames() {
    // The cast relies on request_ holding a GetTopEventTableNamesRequest whenever requestCase_ is
    // 18. Storing any other type under 18 fails here at run time.
    if (requestCase_ == 18) {
      return (GetTopEventTableNamesRequest) request_;
    }
    return GetTopEventTableNamesRequest.getDefaultInstance();
  }

  /**
   * These constants must stay in step with the RequestCase values. For example, SLEEP is 42 here
   * and in forNumber, so an envelope with requestCase_ 42 reports RequestCase.SLEEP.
   */
  public static final int GET_TRIGGERS_FIELD_NUMBER = 20;
  public static final int GET_USAGE_FIELD_NUMBER = 45;
  public static final int GET_VM_INFO_FIELD_NUMBER = 21;
  public static final int MESSAGE_FIELD_NUMBER = 22;
  public static final int PING_FIELD_NUMBER = 23;
  public static final int QUERY_COUNTER_FIELD_NUMBER = 49;
  public static final int QUERY_DATABASE_FIELD_NUMBER = 39;
  public static final int RESET_ALLOCATION_PROFILING_FIELD_NUMBER = 3;
  public static final int RESET_CPU_PROFILING_FIELD_NUMBER = 5;
  public static final int RESET_EXCEPTION_PROFILING_FIELD_NUMBER = 7;
  public static final int RESET_JFR_FIELD_NUMBER = 52;
  public static final int RESET_MONITOR_PROFILING_FIELD_NUMBER = 8;
  public static final int RESET_TELEMETRY_FIELD_NUMBER = 4;
  public static final int RESET_THREAD_PROFILING_FIELD_NUMBER = 48;
  public static final int SET_ALLOCATION_PROFILING_MODE_FIELD_NUMBER = 27;
  public static final int SET_CPU_PROFILING_MODE_FIELD_NUMBER = 28;
  public static final int SET_EXCEPTION_PROFILING_MODE_FIELD_NUMBER = 29;
  public static final int SET_JFR_MODE_FIELD_NUMBER = 53;
  public static final int SET_MONITOR_PROFILING_MODE_FIELD_NUMBER = 30;
  public static final int SET_PROBES_FIELD_NUMBER = 25;
  public static final int SET_TELEMETRY_MODE_FIELD_NUMBER = 47;
  public static final int SET_THREAD_PROFILING_MODE_FIELD_NUMBER = 31;
  public static final int SET_TRIGGERS_FIELD_NUMBER = 26;
  public static final int SLEEP_FIELD_NUMBER = 42;

}

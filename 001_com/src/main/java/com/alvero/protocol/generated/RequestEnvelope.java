/*
 * Holds a request envelope: a protobuf message whose only content is a oneof of forty-five request
 * messages, kept as the pair requestCase_ (field number of the active case, 0 when none) and
 * request_ (its payload). Accessors, writeTo, getSerializedSize, equals and hashCode all branch on
 * requestCase_. Every static parse method goes through PARSER, which fills a Builder with
 * mergeFrom(CodedInputStream) and returns buildPartial. The Builder keeps the same pair plus one
 * lazily made SingleFieldBuilder per case, which takes over the payload once created. Setting any
 * case replaces the previous one because all cases share requestCase_.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UninitializedMessageException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.alvero.protocol.generated.RequestEnvelope}
 */
public  final class RequestEnvelope extends
    GeneratedMessage implements
    RequestEnvelopeOrBuilder {
  /**
   * An explicit value stops Java serialization from deriving one from the class shape, so adding
   * or reordering accessors does not by itself change the serial version.
   */
  private static final long serialVersionUID = 0L;
  /**
   * Used by Builder.buildPartial. The base constructor takes the builder's unknown fields, and
   * buildPartialOneofs fills the oneof pair on the new object afterwards.
   */
  private RequestEnvelope(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Only used to create DEFAULT_INSTANCE, which therefore has requestCase_ 0 and request_ null.
   * Every has-method on it returns false and every getter returns its type's default instance.
   */
  private RequestEnvelope() {
  }

  /**
   * The descriptor sits in a static field of Agent and is shared by this class and its Builder.
   * Reflection-based protobuf APIs, such as the accessor table below, work from it.
   */
  public static final Descriptors.Descriptor
  getDescriptor() {
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
  }

  /**
   * Instance form of getDescriptor for callers that only hold a Message reference. It returns the
   * same descriptor object.
   */
  @Override
  public Descriptors.Descriptor
  getDescriptorForType() {
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
  }

  /**
   * Binds the reflective field accessors to RequestEnvelope and Builder the first time they are
   * needed. ensureFieldAccessorsInitialized hands back the same table on later calls, so repeated
   * calls cost little.
   */
  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    return Agent.internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
        RequestEnvelope.class, Builder.class);
  }

  /**
   * Field number of the active oneof case, where 0 means no case is set. The shown code only ever
   * stores numbers that RequestCase lists, so forNumber maps every stored value to a constant.
   */
  private int requestCase_ = 0;
  /**
   * Payload of the active case. Accessors cast it to the type matching requestCase_ without
   * checking, so its runtime type has to follow the case number. It is null in the default
   * instance.
   */
  private Object request_;
  /**
   * Names each oneof case with its field number. The constants are listed alphabetically with
   * REQUEST_NOT_SET last, so ordinal() follows neither wire order nor field number. Use getNumber
   * for the number and forNumber to map it back.
   */
  public enum RequestCase implements
      AbstractMessageLite.InternalOneOfEnum,
      Internal.EnumLite {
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
    REQUEST_NOT_SET(0);
    /**
     * Field number carried by the constant; only REQUEST_NOT_SET carries 0.
     */
    private final int value;
    private RequestCase(int value) {
      this.value = value;
    }
    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RequestCase valueOf(int value) {
      // Forwards to forNumber, so a number with no case gives null here as well.
      return forNumber(value);
    }

    /**
     * Maps a field number back to its constant: forNumber(54) gives CAPTURE_SNAPSHOT and
     * forNumber(0) gives REQUEST_NOT_SET. Numbers that name no case, such as 2, 13, 24, 32 to 37,
     * 40 or anything above 55, fall to the default branch and return null, so callers must handle
     * null.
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
        default: return null;
      }
    }
    /**
     * Returns the wire field number, e.g. 43 for ECHO_REQUEST. hasEchoRequest compares
     * requestCase_ against the same number.
     */
    @Override
    public int getNumber() {
      return this.value;
    }
  };

  /**
   * Converts the stored number through forNumber. A fresh or default message gives
   * REQUEST_NOT_SET. Switches over this value, as in Builder.mergeFrom, use it to choose which
   * payload to copy.
   */
  @Override
  public RequestCase
  getRequestCase() {
    return RequestCase.forNumber(
        requestCase_);
  }

  /**
   * Field numbers are public so callers can match them against RequestCase.getNumber or a raw tag
   * shifted right by three. Each accessor below tests requestCase_ against the same literal.
   */
  public static final int ADVANCE_GENERATION_FIELD_NUMBER = 1;
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public boolean hasAdvanceGeneration() {
    // True only while advance_generation is the active case. Setting any other case through the
    // Builder makes this false, because all cases share one case number.
    return requestCase_ == 1;
  }
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public AdvanceGenerationRequest getAdvanceGeneration() {
    // Returns the stored payload when case 1 is active, and otherwise the shared default instance,
    // never null. A caller must use hasAdvanceGeneration to tell an unset field from one set to an
    // empty message.
    if (requestCase_ == 1) {
      return (AdvanceGenerationRequest) request_;
    }
    return AdvanceGenerationRequest.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AdvanceGenerationRequest advance_generation = 1;</code>
   */
  @Override
  public AdvanceGenerationRequestOrBuilder getAdvanceGenerationOrBuilder() {
    // The immutable message has no nested builder, so this returns the same object as
    // getAdvanceGeneration, typed as the read-only interface.
    if (requestCase_ == 1) {
       return (AdvanceGenerationRequest) request_;
    }
    return AdvanceGenerationRequest.getDefaultInstance();
  }

  public static final int CAPTURE_SNAPSHOT_FIELD_NUMBER = 54;
  /**
   * <code>.com.alvero.protocol.CaptureSnapshotRequest capture_snapshot = 54;</code>
   */
  @Override
  public boolean hasCaptureSnapshot() {
    // Tests for 54, the highest field number in the oneof, although this accessor comes second.
    // Declarations here follow names, not field numbers.
    return requestCase_ == 54;
  }
  /**
   * <code>.com.alvero.protocol.CaptureSnapshotRequest capture_snapshot = 54;</code>
   */
  @Override
  public CaptureSnapshotRequest getCaptureSnapshot() {
    // Cast when case 54 is active, default instance otherwise, so the result is never null even
    // when another case such as 1 is set.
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
    // Returns the same object getCaptureSnapshot would, since nothing at this level is mutable.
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
    // Field 6 has the one-byte tag 6 << 3 | 2 = 50. That is the value Builder.mergeFrom matches to
    // read this case.
    return requestCase_ == 6;
  }
  /**
   * <code>.com.alvero.protocol.ClearEventTablesRequest clear_event_tables = 6;</code>
   */
  @Override
  public ClearEventTablesRequest getClearEventTables() {
    // The unchecked cast relies on the Builder storing a ClearEventTablesRequest whenever it sets
    // requestCase_ to 6. Any other payload type would throw ClassCastException here.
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
    // Field 38 has the tag 38 << 3 | 2 = 306. That exceeds 127, so the tag takes two bytes as a
    // varint.
    return requestCase_ == 38;
  }
  /**
   * <code>.com.alvero.protocol.DownloadSnapshotRequest download_snapshot = 38;</code>
   */
  @Override
  public DownloadSnapshotRequest getDownloadSnapshot() {
    // When another case is active, for example case 1, this returns DownloadSnapshotRequest's
    // default instance rather than null or the other payload.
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
    // Tested against 43, the number stored by setEchoRequest, by mergeEchoRequest and by the
    // parser when it reads tag 346.
    return requestCase_ == 43;
  }
  /**
   * <code>.com.alvero.protocol.EchoRequest echo_request = 43;</code>
   */
  @Override
  public EchoRequest getEchoRequest() {
    // The default instance is shared and immutable, so returning it to every caller needs no copy.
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
    // No copy is made, as with every OrBuilder getter on this class; case 43 gives the stored
    // payload itself.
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
    // Case 46 corresponds to tag 46 << 3 | 2 = 370 in the encoded form.
    return requestCase_ == 46;
  }
  /**
   * <code>.com.alvero.protocol.ErrorRequest error_request = 46;</code>
   */
  @Override
  public ErrorRequest getErrorRequest() {
    // A caller switching on getRequestCase can call this directly in its ERROR_REQUEST branch and
    // gets the real payload.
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
    // Field 9 has the one-byte tag 74 (9 << 3 | 2).
    return requestCase_ == 9;
  }
  /**
   * <code>.com.alvero.protocol.ForceGcRequest force_gc = 9;</code>
   */
  @Override
  public ForceGcRequest getForceGc() {
    // When getRequestCase gives FORCE_GC the cast yields the stored message; for any other case
    // the default ForceGcRequest comes back instead.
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
    // Field 44 has tag 354 (44 << 3 | 2), which takes two bytes on the wire.
    return requestCase_ == 44;
  }
  /**
   * <code>.com.alvero.protocol.GatherClassInstanceStatisticsRequest gather_class_instance_statistics = 44;</code>
   */
  @Override
  public GatherClassInstanceStatisticsRequest getGatherClassInstanceStatistics() {
    // Never null: case 44 yields the stored payload and every other case the default instance.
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
    // Field 10 has the one-byte tag 82 (10 << 3 | 2).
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
    // Field 11 has tag 90, the largest single-byte tag before the gap at field 13 (field 12 has
    // 98).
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
    // Field 55 has tag 442 (55 << 3 | 2). It is the last branch checked in writeTo and
    // getSerializedSize, which test cases in ascending field order.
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
    // Field 12, tag 98; with a payload of size 0 it costs 1 tag byte plus 1 length byte.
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
    // Field 19, tag 154. From field 16 upward the tag needs two bytes, so an empty payload here
    // costs 3 bytes.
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
    // Field 50, tag 402 (50 << 3 | 2).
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
    // Field 51, tag 410 (51 << 3 | 2).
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
    // Field 14, tag 114. No case uses field 13, so 114 follows 98 with no tag between them.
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
    // Field 15, tag 122, the last field number whose tag fits in one byte.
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
    // Field 16, tag 130, the first field number whose tag needs two varint bytes.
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
    // Field 41, tag 330. Field 40 has no case.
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
    // Field 17, tag 138.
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
    // Field 18, tag 146.
    return requestCase_ == 18;
  }
  /**
   * <code>.com.alvero.protocol.GetTopEventTableNamesRequest get_top_event_table_names = 18;</code>
   */
  @Override
  public GetTopEventTableNamesRequest getGetTopEventTableNames() {
    // The read-only form for this case comes after the constant block below; it behaves like this
    // getter.
    if (requestCase_ == 18) {
      return (GetTopEventTableNamesRequest) request_;
    }
    return GetTopEventTableNamesRequest.getDefaultInstance();
  }

  /**
   * Field numbers for the remaining cases. Each equals the tag Builder.mergeFrom matches shifted
   * right by three: 26 >> 3 = 3 for RESET_ALLOCATION_PROFILING and 418 >> 3 = 52 for RESET_JFR.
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

  /**
   * Read-only view for case 18. On the immutable message it is the stored payload itself or the
   * default instance.
   */
  @Override
  public GetTopEventTableNamesRequestOrBuilder getGetTopEventTableNamesOrBuilder() {
    if (requestCase_ == 18) {
      return (GetTopEventTableNamesRequest) request_;
    }
    return GetTopEventTableNamesRequest.getDefaultInstance();
  }

  @Override
  public boolean hasGetTriggers() {
    // Field 20, tag 162. That tag takes two bytes, so a payload of size 0 costs 3 bytes in total.
    return requestCase_ == 20;
  }
  @Override
  public GetTriggersRequest getGetTriggers() {
    // Falls back to the default GetTriggersRequest whenever case 20 is not the active one.
    if (requestCase_ == 20) {
       return (GetTriggersRequest) request_;
    }
    return GetTriggersRequest.getDefaultInstance();
  }
  @Override
  public GetTriggersRequestOrBuilder getGetTriggersOrBuilder() {
    if (requestCase_ == 20) {
       return (GetTriggersRequest) request_;
    }
    return GetTriggersRequest.getDefaultInstance();
  }

  @Override
  public boolean hasGetUsage() {
    // Field 45, tag 362 (45 << 3 | 2).
    return requestCase_ == 45;
  }
  @Override
  public GetUsageRequest getGetUsage() {
    if (requestCase_ == 45) {
       return (GetUsageRequest) request_;
    }
    return GetUsageRequest.getDefaultInstance();
  }
  @Override
  public GetUsageRequestOrBuilder getGetUsageOrBuilder() {
    if (requestCase_ == 45) {
       return (GetUsageRequest) request_;
    }
    return GetUsageRequest.getDefaultInstance();
  }

  @Override
  public boolean hasGetVmInfo() {
    // Field 21, tag 170 (21 << 3 | 2).
    return requestCase_ == 21;
  }
  @Override
  public GetVmInfoRequest getGetVmInfo() {
    if (requestCase_ == 21) {
       return (GetVmInfoRequest) request_;
    }
    return GetVmInfoRequest.getDefaultInstance();
  }
  @Override
  public GetVmInfoRequestOrBuilder getGetVmInfoOrBuilder() {
    if (requestCase_ == 21) {
       return (GetVmInfoRequest) request_;
    }
    return GetVmInfoRequest.getDefaultInstance();
  }

  @Override
  public boolean hasMessage() {
    // Field 22, tag 178. The method name is hasMessage, but it only tests for case 22, not for any
    // payload at all.
    return requestCase_ == 22;
  }
  @Override
  public MessageRequest getMessage() {
    // Returns a MessageRequest; callers should not mistake it for the envelope or the protobuf
    // Message type.
    if (requestCase_ == 22) {
       return (MessageRequest) request_;
    }
    return MessageRequest.getDefaultInstance();
  }
  @Override
  public MessageRequestOrBuilder getMessageOrBuilder() {
    if (requestCase_ == 22) {
       return (MessageRequest) request_;
    }
    return MessageRequest.getDefaultInstance();
  }

  @Override
  public boolean hasPing() {
    // Field 23, tag 186. Field 24 has no case, so the next number checked is 25.
    return requestCase_ == 23;
  }
  @Override
  public PingRequest getPing() {
    if (requestCase_ == 23) {
       return (PingRequest) request_;
    }
    return PingRequest.getDefaultInstance();
  }
  @Override
  public PingRequestOrBuilder getPingOrBuilder() {
    if (requestCase_ == 23) {
       return (PingRequest) request_;
    }
    return PingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasQueryCounter() {
    // Field 49, tag 394 (49 << 3 | 2).
    return requestCase_ == 49;
  }
  @Override
  public QueryCounterRequest getQueryCounter() {
    if (requestCase_ == 49) {
       return (QueryCounterRequest) request_;
    }
    return QueryCounterRequest.getDefaultInstance();
  }
  @Override
  public QueryCounterRequestOrBuilder getQueryCounterOrBuilder() {
    if (requestCase_ == 49) {
       return (QueryCounterRequest) request_;
    }
    return QueryCounterRequest.getDefaultInstance();
  }

  @Override
  public boolean hasQueryDatabase() {
    // Field 39, tag 314 (39 << 3 | 2).
    return requestCase_ == 39;
  }
  @Override
  public QueryDatabaseRequest getQueryDatabase() {
    if (requestCase_ == 39) {
       return (QueryDatabaseRequest) request_;
    }
    return QueryDatabaseRequest.getDefaultInstance();
  }
  @Override
  public QueryDatabaseRequestOrBuilder getQueryDatabaseOrBuilder() {
    if (requestCase_ == 39) {
       return (QueryDatabaseRequest) request_;
    }
    return QueryDatabaseRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetAllocationProfiling() {
    // Field 3, tag 26, the smallest tag after field 1's 10 since field 2 has no case.
    return requestCase_ == 3;
  }
  @Override
  public ResetAllocationProfilingRequest getResetAllocationProfiling() {
    if (requestCase_ == 3) {
       return (ResetAllocationProfilingRequest) request_;
    }
    return ResetAllocationProfilingRequest.getDefaultInstance();
  }
  @Override
  public ResetAllocationProfilingRequestOrBuilder getResetAllocationProfilingOrBuilder() {
    if (requestCase_ == 3) {
       return (ResetAllocationProfilingRequest) request_;
    }
    return ResetAllocationProfilingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetCpuProfiling() {
    // Field 5, tag 42 (5 << 3 | 2).
    return requestCase_ == 5;
  }
  @Override
  public ResetCpuProfilingRequest getResetCpuProfiling() {
    if (requestCase_ == 5) {
       return (ResetCpuProfilingRequest) request_;
    }
    return ResetCpuProfilingRequest.getDefaultInstance();
  }
  @Override
  public ResetCpuProfilingRequestOrBuilder getResetCpuProfilingOrBuilder() {
    if (requestCase_ == 5) {
       return (ResetCpuProfilingRequest) request_;
    }
    return ResetCpuProfilingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetExceptionProfiling() {
    // Field 7, tag 58 (7 << 3 | 2).
    return requestCase_ == 7;
  }
  @Override
  public ResetExceptionProfilingRequest getResetExceptionProfiling() {
    if (requestCase_ == 7) {
       return (ResetExceptionProfilingRequest) request_;
    }
    return ResetExceptionProfilingRequest.getDefaultInstance();
  }
  @Override
  public ResetExceptionProfilingRequestOrBuilder getResetExceptionProfilingOrBuilder() {
    if (requestCase_ == 7) {
       return (ResetExceptionProfilingRequest) request_;
    }
    return ResetExceptionProfilingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetJfr() {
    // Field 52, tag 418 (52 << 3 | 2).
    return requestCase_ == 52;
  }
  @Override
  public ResetJfrRequest getResetJfr() {
    if (requestCase_ == 52) {
       return (ResetJfrRequest) request_;
    }
    return ResetJfrRequest.getDefaultInstance();
  }
  @Override
  public ResetJfrRequestOrBuilder getResetJfrOrBuilder() {
    if (requestCase_ == 52) {
       return (ResetJfrRequest) request_;
    }
    return ResetJfrRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetMonitorProfiling() {
    // Field 8, tag 66 (8 << 3 | 2).
    return requestCase_ == 8;
  }
  @Override
  public ResetMonitorProfilingRequest getResetMonitorProfiling() {
    if (requestCase_ == 8) {
       return (ResetMonitorProfilingRequest) request_;
    }
    return ResetMonitorProfilingRequest.getDefaultInstance();
  }
  @Override
  public ResetMonitorProfilingRequestOrBuilder getResetMonitorProfilingOrBuilder() {
    if (requestCase_ == 8) {
       return (ResetMonitorProfilingRequest) request_;
    }
    return ResetMonitorProfilingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetTelemetry() {
    // Field 4, tag 34 (4 << 3 | 2).
    return requestCase_ == 4;
  }
  @Override
  public ResetTelemetryRequest getResetTelemetry() {
    if (requestCase_ == 4) {
       return (ResetTelemetryRequest) request_;
    }
    return ResetTelemetryRequest.getDefaultInstance();
  }
  @Override
  public ResetTelemetryRequestOrBuilder getResetTelemetryOrBuilder() {
    if (requestCase_ == 4) {
       return (ResetTelemetryRequest) request_;
    }
    return ResetTelemetryRequest.getDefaultInstance();
  }

  @Override
  public boolean hasResetThreadProfiling() {
    // Field 48, tag 386 (48 << 3 | 2).
    return requestCase_ == 48;
  }
  @Override
  public ResetThreadProfilingRequest getResetThreadProfiling() {
    if (requestCase_ == 48) {
       return (ResetThreadProfilingRequest) request_;
    }
    return ResetThreadProfilingRequest.getDefaultInstance();
  }
  @Override
  public ResetThreadProfilingRequestOrBuilder getResetThreadProfilingOrBuilder() {
    if (requestCase_ == 48) {
       return (ResetThreadProfilingRequest) request_;
    }
    return ResetThreadProfilingRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetAllocationProfilingMode() {
    // Field 27, tag 218 (27 << 3 | 2).
    return requestCase_ == 27;
  }
  @Override
  public SetAllocationProfilingModeRequest getSetAllocationProfilingMode() {
    if (requestCase_ == 27) {
       return (SetAllocationProfilingModeRequest) request_;
    }
    return SetAllocationProfilingModeRequest.getDefaultInstance();
  }
  @Override
  public SetAllocationProfilingModeRequestOrBuilder getSetAllocationProfilingModeOrBuilder() {
    if (requestCase_ == 27) {
       return (SetAllocationProfilingModeRequest) request_;
    }
    return SetAllocationProfilingModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetCpuProfilingMode() {
    // Field 28, tag 226 (28 << 3 | 2).
    return requestCase_ == 28;
  }
  @Override
  public SetCpuProfilingModeRequest getSetCpuProfilingMode() {
    if (requestCase_ == 28) {
       return (SetCpuProfilingModeRequest) request_;
    }
    return SetCpuProfilingModeRequest.getDefaultInstance();
  }
  @Override
  public SetCpuProfilingModeRequestOrBuilder getSetCpuProfilingModeOrBuilder() {
    if (requestCase_ == 28) {
       return (SetCpuProfilingModeRequest) request_;
    }
    return SetCpuProfilingModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetExceptionProfilingMode() {
    // Field 29, tag 234 (29 << 3 | 2).
    return requestCase_ == 29;
  }
  @Override
  public SetExceptionProfilingModeRequest getSetExceptionProfilingMode() {
    if (requestCase_ == 29) {
       return (SetExceptionProfilingModeRequest) request_;
    }
    return SetExceptionProfilingModeRequest.getDefaultInstance();
  }
  @Override
  public SetExceptionProfilingModeRequestOrBuilder getSetExceptionProfilingModeOrBuilder() {
    if (requestCase_ == 29) {
       return (SetExceptionProfilingModeRequest) request_;
    }
    return SetExceptionProfilingModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetJfrMode() {
    // Field 53, tag 426 (53 << 3 | 2).
    return requestCase_ == 53;
  }
  @Override
  public SetJfrModeRequest getSetJfrMode() {
    if (requestCase_ == 53) {
       return (SetJfrModeRequest) request_;
    }
    return SetJfrModeRequest.getDefaultInstance();
  }
  @Override
  public SetJfrModeRequestOrBuilder getSetJfrModeOrBuilder() {
    if (requestCase_ == 53) {
       return (SetJfrModeRequest) request_;
    }
    return SetJfrModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetMonitorProfilingMode() {
    // Field 30, tag 242 (30 << 3 | 2).
    return requestCase_ == 30;
  }
  @Override
  public SetMonitorProfilingModeRequest getSetMonitorProfilingMode() {
    if (requestCase_ == 30) {
       return (SetMonitorProfilingModeRequest) request_;
    }
    return SetMonitorProfilingModeRequest.getDefaultInstance();
  }
  @Override
  public SetMonitorProfilingModeRequestOrBuilder getSetMonitorProfilingModeOrBuilder() {
    if (requestCase_ == 30) {
       return (SetMonitorProfilingModeRequest) request_;
    }
    return SetMonitorProfilingModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetProbes() {
    // Field 25, tag 202 (25 << 3 | 2).
    return requestCase_ == 25;
  }
  @Override
  public SetProbesRequest getSetProbes() {
    if (requestCase_ == 25) {
       return (SetProbesRequest) request_;
    }
    return SetProbesRequest.getDefaultInstance();
  }
  @Override
  public SetProbesRequestOrBuilder getSetProbesOrBuilder() {
    if (requestCase_ == 25) {
       return (SetProbesRequest) request_;
    }
    return SetProbesRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetTelemetryMode() {
    // Field 47, tag 378 (47 << 3 | 2).
    return requestCase_ == 47;
  }
  @Override
  public SetTelemetryModeRequest getSetTelemetryMode() {
    if (requestCase_ == 47) {
       return (SetTelemetryModeRequest) request_;
    }
    return SetTelemetryModeRequest.getDefaultInstance();
  }
  @Override
  public SetTelemetryModeRequestOrBuilder getSetTelemetryModeOrBuilder() {
    if (requestCase_ == 47) {
       return (SetTelemetryModeRequest) request_;
    }
    return SetTelemetryModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetThreadProfilingMode() {
    // Field 31, tag 250. Fields 32 to 37 have no case, so the next number in use is 38.
    return requestCase_ == 31;
  }
  @Override
  public SetThreadProfilingModeRequest getSetThreadProfilingMode() {
    if (requestCase_ == 31) {
       return (SetThreadProfilingModeRequest) request_;
    }
    return SetThreadProfilingModeRequest.getDefaultInstance();
  }
  @Override
  public SetThreadProfilingModeRequestOrBuilder getSetThreadProfilingModeOrBuilder() {
    if (requestCase_ == 31) {
       return (SetThreadProfilingModeRequest) request_;
    }
    return SetThreadProfilingModeRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSetTriggers() {
    // Field 26, tag 210 (26 << 3 | 2).
    return requestCase_ == 26;
  }
  @Override
  public SetTriggersRequest getSetTriggers() {
    if (requestCase_ == 26) {
       return (SetTriggersRequest) request_;
    }
    return SetTriggersRequest.getDefaultInstance();
  }
  @Override
  public SetTriggersRequestOrBuilder getSetTriggersOrBuilder() {
    if (requestCase_ == 26) {
       return (SetTriggersRequest) request_;
    }
    return SetTriggersRequest.getDefaultInstance();
  }

  @Override
  public boolean hasSleep() {
    // Field 42, tag 338 (42 << 3 | 2).
    return requestCase_ == 42;
  }
  @Override
  public SleepRequest getSleep() {
    if (requestCase_ == 42) {
       return (SleepRequest) request_;
    }
    return SleepRequest.getDefaultInstance();
  }
  @Override
  public SleepRequestOrBuilder getSleepOrBuilder() {
    if (requestCase_ == 42) {
       return (SleepRequest) request_;
    }
    return SleepRequest.getDefaultInstance();
  }

  /**
   * Cached result of isInitialized: -1 means not yet checked, 1 initialized, 0 not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field requires a check, so the first call stores 1 and each later call returns true from
    // the cache without looking at the payload.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes the active case as one length-delimited field, then any unknown fields kept from
   * parsing. Only one branch can match because requestCase_ holds a single number. With case 0
   * only unknown fields are written, so the default instance encodes to zero bytes.
   */
  @Override
  public void writeTo(CodedOutputStream output) {
    try {
      // Branches run in ascending field number (1, 3, 4, ... 55), the same order getSerializedSize
      // uses. That method has to predict exactly the bytes written here.
      if (requestCase_ == 1) {
        output.writeMessage(1, (AdvanceGenerationRequest) request_);
      }
      if (requestCase_ == 3) {
        output.writeMessage(3, (ResetAllocationProfilingRequest) request_);
      }
      if (requestCase_ == 4) {
        output.writeMessage(4, (ResetTelemetryRequest) request_);
      }
      if (requestCase_ == 5) {
        output.writeMessage(5, (ResetCpuProfilingRequest) request_);
      }
      if (requestCase_ == 6) {
        output.writeMessage(6, (ClearEventTablesRequest) request_);
      }
      if (requestCase_ == 7) {
        output.writeMessage(7, (ResetExceptionProfilingRequest) request_);
      }
      if (requestCase_ == 8) {
        output.writeMessage(8, (ResetMonitorProfilingRequest) request_);
      }
      if (requestCase_ == 9) {
        output.writeMessage(9, (ForceGcRequest) request_);
      }
      if (requestCase_ == 10) {
        output.writeMessage(10, (GetAgentInfoRequest) request_);
      }
      if (requestCase_ == 11) {
        output.writeMessage(11, (GetAllocationProfilingOptionsRequest) request_);
      }
      if (requestCase_ == 12) {
        output.writeMessage(12, (GetDatabaseStatisticsRequest) request_);
      }
      if (requestCase_ == 14) {
        output.writeMessage(14, (GetJvmDeadlockThreadDumpRequest) request_);
      }
      if (requestCase_ == 15) {
        output.writeMessage(15, (GetOomeDumperStatusRequest) request_);
      }
      if (requestCase_ == 16) {
        output.writeMessage(16, (GetProbesRequest) request_);
      }
      if (requestCase_ == 17) {
        output.writeMessage(17, (GetStatusRequest) request_);
      }
      if (requestCase_ == 18) {
        output.writeMessage(18, (GetTopEventTableNamesRequest) request_);
      }
      if (requestCase_ == 19) {
        output.writeMessage(19, (GetDownloadableSnapshotsRequest) request_);
      }
      if (requestCase_ == 20) {
        output.writeMessage(20, (GetTriggersRequest) request_);
      }
      if (requestCase_ == 21) {
        output.writeMessage(21, (GetVmInfoRequest) request_);
      }
      if (requestCase_ == 22) {
        output.writeMessage(22, (MessageRequest) request_);
      }
      if (requestCase_ == 23) {
        output.writeMessage(23, (PingRequest) request_);
      }
      if (requestCase_ == 25) {
        output.writeMessage(25, (SetProbesRequest) request_);
      }
      if (requestCase_ == 26) {
        output.writeMessage(26, (SetTriggersRequest) request_);
      }
      if (requestCase_ == 27) {
        output.writeMessage(27, (SetAllocationProfilingModeRequest) request_);
      }
      if (requestCase_ == 28) {
        output.writeMessage(28, (SetCpuProfilingModeRequest) request_);
      }
      if (requestCase_ == 29) {
        output.writeMessage(29, (SetExceptionProfilingModeRequest) request_);
      }
      if (requestCase_ == 30) {
        output.writeMessage(30, (SetMonitorProfilingModeRequest) request_);
      }
      if (requestCase_ == 31) {
        output.writeMessage(31, (SetThreadProfilingModeRequest) request_);
      }
      if (requestCase_ == 38) {
        output.writeMessage(38, (DownloadSnapshotRequest) request_);
      }
      if (requestCase_ == 39) {
        output.writeMessage(39, (QueryDatabaseRequest) request_);
      }
      if (requestCase_ == 41) {
        output.writeMessage(41, (GetProgressRequest) request_);
      }
      if (requestCase_ == 42) {
        output.writeMessage(42, (SleepRequest) request_);
      }
      if (requestCase_ == 43) {
        output.writeMessage(43, (EchoRequest) request_);
      }
      if (requestCase_ == 44) {
        output.writeMessage(44, (GatherClassInstanceStatisticsRequest) request_);
      }
      if (requestCase_ == 45) {
        output.writeMessage(45, (GetUsageRequest) request_);
      }
      if (requestCase_ == 46) {
        output.writeMessage(46, (ErrorRequest) request_);
      }
      if (requestCase_ == 47) {
        output.writeMessage(47, (SetTelemetryModeRequest) request_);
      }
      if (requestCase_ == 48) {
        output.writeMessage(48, (ResetThreadProfilingRequest) request_);
      }
      if (requestCase_ == 49) {
        output.writeMessage(49, (QueryCounterRequest) request_);
      }
      if (requestCase_ == 50) {
        output.writeMessage(50, (GetJfrConfigsRequest) request_);
      }
      if (requestCase_ == 51) {
        output.writeMessage(51, (GetJfrRecordingOptionsRequest) request_);
      }
      if (requestCase_ == 52) {
        output.writeMessage(52, (ResetJfrRequest) request_);
      }
      if (requestCase_ == 53) {
        output.writeMessage(53, (SetJfrModeRequest) request_);
      }
      if (requestCase_ == 54) {
        output.writeMessage(54, (CaptureSnapshotRequest) request_);
      }
      if (requestCase_ == 55) {
        output.writeMessage(55, (GetCpuProfilingOptionsRequest) request_);
      }
      // Fields the parser did not recognise are written back after the known case, so a
      // parse-then-write round trip keeps them.
      getUnknownFields().writeTo(output);
    } catch (Throwable thrown) {
      // Passes checked I/O errors on without declaring them.
      throw rethrow$(thrown);
    }
  }

  /**
   * Shared empty message with no case set. Getters of other messages return it, newBuilder starts
   * from it, and Builder.mergeFrom returns at once when handed this exact object.
   */
  private static final RequestEnvelope DEFAULT_INSTANCE;
  /**
   * Shared parser behind every parseFrom and parseDelimitedFrom overload and behind parser() and
   * getParserForType.
   */
  private static final Parser<RequestEnvelope> PARSER;
  static {
    // Fails early if the protobuf runtime does not match the generated code.
    RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "",
        "RequestEnvelope");
    // Set after the version check and before PARSER. newBuilder reads DEFAULT_INSTANCE, so it must
    // exist before any parse runs.
    DEFAULT_INSTANCE = new RequestEnvelope();
    // Builds a fresh Builder per call, so the parser keeps no state between calls and one instance
    // can serve every caller.
    PARSER = new AbstractParser<RequestEnvelope>() {
      @Override
      public RequestEnvelope parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          // Reads the whole input into the builder. A failure part way through leaves the builder
          // holding whatever case was read so far.
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // The partly built message is attached to the exception, so a caller can inspect what
          // was decoded before the error.
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // Turns an uninitialized-message error into InvalidProtocolBufferException, carrying the
          // partial message like the branch above.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Any other I/O failure is wrapped the same way, so callers of the parser see only
          // InvalidProtocolBufferException.
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Uses buildPartial, not build, so the parser itself does no initialization check.
        return builder.buildPartial();
      }
    };
  }

  /**
   * Computes the encoded length once and caches it in memoizedSize, where -1 means not yet
   * computed. The cache stays valid because the message cannot change after it is built.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // computeMessageSize adds the tag, the varint length prefix and the payload size. For field 1
    // with a payload of size 0 that is 1 + 1 + 0 = 2 bytes. For field 54 the tag 434 needs two
    // bytes, giving 3; a 200-byte payload there needs a two-byte length, giving 204.
    if (requestCase_ == 1) {
      size += CodedOutputStream
        .computeMessageSize(1, (AdvanceGenerationRequest) request_);
    }
    if (requestCase_ == 3) {
      size += CodedOutputStream
        .computeMessageSize(3, (ResetAllocationProfilingRequest) request_);
    }
    if (requestCase_ == 4) {
      size += CodedOutputStream
        .computeMessageSize(4, (ResetTelemetryRequest) request_);
    }
    if (requestCase_ == 5) {
      size += CodedOutputStream
        .computeMessageSize(5, (ResetCpuProfilingRequest) request_);
    }
    if (requestCase_ == 6) {
      size += CodedOutputStream
        .computeMessageSize(6, (ClearEventTablesRequest) request_);
    }
    if (requestCase_ == 7) {
      size += CodedOutputStream
        .computeMessageSize(7, (ResetExceptionProfilingRequest) request_);
    }
    if (requestCase_ == 8) {
      size += CodedOutputStream
        .computeMessageSize(8, (ResetMonitorProfilingRequest) request_);
    }
    if (requestCase_ == 9) {
      size += CodedOutputStream
        .computeMessageSize(9, (ForceGcRequest) request_);
    }
    if (requestCase_ == 10) {
      size += CodedOutputStream
        .computeMessageSize(10, (GetAgentInfoRequest) request_);
    }
    if (requestCase_ == 11) {
      size += CodedOutputStream
        .computeMessageSize(11, (GetAllocationProfilingOptionsRequest) request_);
    }
    if (requestCase_ == 12) {
      size += CodedOutputStream
        .computeMessageSize(12, (GetDatabaseStatisticsRequest) request_);
    }
    if (requestCase_ == 14) {
      size += CodedOutputStream
        .computeMessageSize(14, (GetJvmDeadlockThreadDumpRequest) request_);
    }
    if (requestCase_ == 15) {
      size += CodedOutputStream
        .computeMessageSize(15, (GetOomeDumperStatusRequest) request_);
    }
    if (requestCase_ == 16) {
      size += CodedOutputStream
        .computeMessageSize(16, (GetProbesRequest) request_);
    }
    if (requestCase_ == 17) {
      size += CodedOutputStream
        .computeMessageSize(17, (GetStatusRequest) request_);
    }
    if (requestCase_ == 18) {
      size += CodedOutputStream
        .computeMessageSize(18, (GetTopEventTableNamesRequest) request_);
    }
    if (requestCase_ == 19) {
      size += CodedOutputStream
        .computeMessageSize(19, (GetDownloadableSnapshotsRequest) request_);
    }
    if (requestCase_ == 20) {
      size += CodedOutputStream
        .computeMessageSize(20, (GetTriggersRequest) request_);
    }
    if (requestCase_ == 21) {
      size += CodedOutputStream
        .computeMessageSize(21, (GetVmInfoRequest) request_);
    }
    if (requestCase_ == 22) {
      size += CodedOutputStream
        .computeMessageSize(22, (MessageRequest) request_);
    }
    if (requestCase_ == 23) {
      size += CodedOutputStream
        .computeMessageSize(23, (PingRequest) request_);
    }
    if (requestCase_ == 25) {
      size += CodedOutputStream
        .computeMessageSize(25, (SetProbesRequest) request_);
    }
    if (requestCase_ == 26) {
      size += CodedOutputStream
        .computeMessageSize(26, (SetTriggersRequest) request_);
    }
    if (requestCase_ == 27) {
      size += CodedOutputStream
        .computeMessageSize(27, (SetAllocationProfilingModeRequest) request_);
    }
    if (requestCase_ == 28) {
      size += CodedOutputStream
        .computeMessageSize(28, (SetCpuProfilingModeRequest) request_);
    }
    if (requestCase_ == 29) {
      size += CodedOutputStream
        .computeMessageSize(29, (SetExceptionProfilingModeRequest) request_);
    }
    if (requestCase_ == 30) {
      size += CodedOutputStream
        .computeMessageSize(30, (SetMonitorProfilingModeRequest) request_);
    }
    if (requestCase_ == 31) {
      size += CodedOutputStream
        .computeMessageSize(31, (SetThreadProfilingModeRequest) request_);
    }
    if (requestCase_ == 38) {
      size += CodedOutputStream
        .computeMessageSize(38, (DownloadSnapshotRequest) request_);
    }
    if (requestCase_ == 39) {
      size += CodedOutputStream
        .computeMessageSize(39, (QueryDatabaseRequest) request_);
    }
    if (requestCase_ == 41) {
      size += CodedOutputStream
        .computeMessageSize(41, (GetProgressRequest) request_);
    }
    if (requestCase_ == 42) {
      size += CodedOutputStream
        .computeMessageSize(42, (SleepRequest) request_);
    }
    if (requestCase_ == 43) {
      size += CodedOutputStream
        .computeMessageSize(43, (EchoRequest) request_);
    }
    if (requestCase_ == 44) {
      size += CodedOutputStream
        .computeMessageSize(44, (GatherClassInstanceStatisticsRequest) request_);
    }
    if (requestCase_ == 45) {
      size += CodedOutputStream
        .computeMessageSize(45, (GetUsageRequest) request_);
    }
    if (requestCase_ == 46) {
      size += CodedOutputStream
        .computeMessageSize(46, (ErrorRequest) request_);
    }
    if (requestCase_ == 47) {
      size += CodedOutputStream
        .computeMessageSize(47, (SetTelemetryModeRequest) request_);
    }
    if (requestCase_ == 48) {
      size += CodedOutputStream
        .computeMessageSize(48, (ResetThreadProfilingRequest) request_);
    }
    if (requestCase_ == 49) {
      size += CodedOutputStream
        .computeMessageSize(49, (QueryCounterRequest) request_);
    }
    if (requestCase_ == 50) {
      size += CodedOutputStream
        .computeMessageSize(50, (GetJfrConfigsRequest) request_);
    }
    if (requestCase_ == 51) {
      size += CodedOutputStream
        .computeMessageSize(51, (GetJfrRecordingOptionsRequest) request_);
    }
    if (requestCase_ == 52) {
      size += CodedOutputStream
        .computeMessageSize(52, (ResetJfrRequest) request_);
    }
    if (requestCase_ == 53) {
      size += CodedOutputStream
        .computeMessageSize(53, (SetJfrModeRequest) request_);
    }
    if (requestCase_ == 54) {
      size += CodedOutputStream
        .computeMessageSize(54, (CaptureSnapshotRequest) request_);
    }
    if (requestCase_ == 55) {
      size += CodedOutputStream
        .computeMessageSize(55, (GetCpuProfilingOptionsRequest) request_);
    }
    // Unknown fields kept from parsing are counted too, since writeTo writes them.
    size += getUnknownFields().getSerializedSize();
    // Stored only after the full sum. A concurrent reader sees either -1 and computes the same
    // value again, or the finished value, since Java writes an int in one step.
    memoizedSize = size;
    return size;
  }

  /**
   * Two envelopes are equal when they hold the same case, equal payloads for that case and equal
   * unknown fields.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An argument that is not a RequestEnvelope goes to the base class's equals rather than being
    // rejected here.
    if (!(obj instanceof RequestEnvelope)) {
      return super.equals(obj);
    }
    RequestEnvelope other = (RequestEnvelope) obj;

    // Comparing the case first means a message holding case 9 with an empty ForceGcRequest is not
    // equal to one with no case, although getForceGc returns an empty message on both.
    if (!getRequestCase().equals(other.getRequestCase())) return false;
    // Both sides share the same case here, so only that case's payload is compared, through the
    // same getter on each side.
    switch (requestCase_) {
      case 1:
        if (!getAdvanceGeneration()
            .equals(other.getAdvanceGeneration())) return false;
        break;
      case 3:
        if (!getResetAllocationProfiling()
            .equals(other.getResetAllocationProfiling())) return false;
        break;
      case 4:
        if (!getResetTelemetry()
            .equals(other.getResetTelemetry())) return false;
        break;
      case 5:
        if (!getResetCpuProfiling()
            .equals(other.getResetCpuProfiling())) return false;
        break;
      case 6:
        if (!getClearEventTables()
            .equals(other.getClearEventTables())) return false;
        break;
      case 7:
        if (!getResetExceptionProfiling()
            .equals(other.getResetExceptionProfiling())) return false;
        break;
      case 8:
        if (!getResetMonitorProfiling()
            .equals(other.getResetMonitorProfiling())) return false;
        break;
      case 9:
        if (!getForceGc()
            .equals(other.getForceGc())) return false;
        break;
      case 10:
        if (!getGetAgentInfo()
            .equals(other.getGetAgentInfo())) return false;
        break;
      case 11:
        if (!getGetAllocationProfilingOptions()
            .equals(other.getGetAllocationProfilingOptions())) return false;
        break;
      case 12:
        if (!getGetDatabaseStatistics()
            .equals(other.getGetDatabaseStatistics())) return false;
        break;
      case 14:
        if (!getGetJvmDeadlockThreadDump()
            .equals(other.getGetJvmDeadlockThreadDump())) return false;
        break;
      case 15:
        if (!getGetOomeDumperStatus()
            .equals(other.getGetOomeDumperStatus())) return false;
        break;
      case 16:
        if (!getGetProbes()
            .equals(other.getGetProbes())) return false;
        break;
      case 17:
        if (!getGetStatus()
            .equals(other.getGetStatus())) return false;
        break;
      case 18:
        if (!getGetTopEventTableNames()
            .equals(other.getGetTopEventTableNames())) return false;
        break;
      case 19:
        if (!getGetDownloadableSnapshots()
            .equals(other.getGetDownloadableSnapshots())) return false;
        break;
      case 20:
        if (!getGetTriggers()
            .equals(other.getGetTriggers())) return false;
        break;
      case 21:
        if (!getGetVmInfo()
            .equals(other.getGetVmInfo())) return false;
        break;
      case 22:
        if (!getMessage()
            .equals(other.getMessage())) return false;
        break;
      case 23:
        if (!getPing()
            .equals(other.getPing())) return false;
        break;
      case 25:
        if (!getSetProbes()
            .equals(other.getSetProbes())) return false;
        break;
      case 26:
        if (!getSetTriggers()
            .equals(other.getSetTriggers())) return false;
        break;
      case 27:
        if (!getSetAllocationProfilingMode()
            .equals(other.getSetAllocationProfilingMode())) return false;
        break;
      case 28:
        if (!getSetCpuProfilingMode()
            .equals(other.getSetCpuProfilingMode())) return false;
        break;
      case 29:
        if (!getSetExceptionProfilingMode()
            .equals(other.getSetExceptionProfilingMode())) return false;
        break;
      case 30:
        if (!getSetMonitorProfilingMode()
            .equals(other.getSetMonitorProfilingMode())) return false;
        break;
      case 31:
        if (!getSetThreadProfilingMode()
            .equals(other.getSetThreadProfilingMode())) return false;
        break;
      case 38:
        if (!getDownloadSnapshot()
            .equals(other.getDownloadSnapshot())) return false;
        break;
      case 39:
        if (!getQueryDatabase()
            .equals(other.getQueryDatabase())) return false;
        break;
      case 41:
        if (!getGetProgress()
            .equals(other.getGetProgress())) return false;
        break;
      case 42:
        if (!getSleep()
            .equals(other.getSleep())) return false;
        break;
      case 43:
        if (!getEchoRequest()
            .equals(other.getEchoRequest())) return false;
        break;
      case 44:
        if (!getGatherClassInstanceStatistics()
            .equals(other.getGatherClassInstanceStatistics())) return false;
        break;
      case 45:
        if (!getGetUsage()
            .equals(other.getGetUsage())) return false;
        break;
      case 46:
        if (!getErrorRequest()
            .equals(other.getErrorRequest())) return false;
        break;
      case 47:
        if (!getSetTelemetryMode()
            .equals(other.getSetTelemetryMode())) return false;
        break;
      case 48:
        if (!getResetThreadProfiling()
            .equals(other.getResetThreadProfiling())) return false;
        break;
      case 49:
        if (!getQueryCounter()
            .equals(other.getQueryCounter())) return false;
        break;
      case 50:
        if (!getGetJfrConfigs()
            .equals(other.getGetJfrConfigs())) return false;
        break;
      case 51:
        if (!getGetJfrRecordingOptions()
            .equals(other.getGetJfrRecordingOptions())) return false;
        break;
      case 52:
        if (!getResetJfr()
            .equals(other.getResetJfr())) return false;
        break;
      case 53:
        if (!getSetJfrMode()
            .equals(other.getSetJfrMode())) return false;
        break;
      case 54:
        if (!getCaptureSnapshot()
            .equals(other.getCaptureSnapshot())) return false;
        break;
      case 55:
        if (!getGetCpuProfilingOptions()
            .equals(other.getGetCpuProfilingOptions())) return false;
        break;
      // Case 0 compares no payload, so equality then rests on unknown fields alone.
      case 0:
      default:
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  /**
   * Caches the hash in memoizedHashCode and treats 0 as not yet computed. A hash that really comes
   * out as 0 is recomputed on every call, but the result stays the same.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The seed 19 is mixed with the descriptor's hash, so this message and another message type
    // with the same contents hash differently.
    int hash = 19;
    hash = (41 * hash) + getDescriptor().hashCode();
    // Each case mixes in the field number and then the payload hash. For case 9 with descriptor
    // hash d: h = 41*19 + d = 779 + d, then h = 37*h + 9, then h = 53*h + payload hash. Int
    // arithmetic wraps silently on overflow.
    switch (requestCase_) {
      case 1:
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getAdvanceGeneration().hashCode();
        break;
      case 3:
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getResetAllocationProfiling().hashCode();
        break;
      case 4:
        hash = (37 * hash) + 4;
        hash = (53 * hash) + getResetTelemetry().hashCode();
        break;
      case 5:
        hash = (37 * hash) + 5;
        hash = (53 * hash) + getResetCpuProfiling().hashCode();
        break;
      case 6:
        hash = (37 * hash) + 6;
        hash = (53 * hash) + getClearEventTables().hashCode();
        break;
      case 7:
        hash = (37 * hash) + 7;
        hash = (53 * hash) + getResetExceptionProfiling().hashCode();
        break;
      case 8:
        hash = (37 * hash) + 8;
        hash = (53 * hash) + getResetMonitorProfiling().hashCode();
        break;
      case 9:
        hash = (37 * hash) + 9;
        hash = (53 * hash) + getForceGc().hashCode();
        break;
      case 10:
        hash = (37 * hash) + 10;
        hash = (53 * hash) + getGetAgentInfo().hashCode();
        break;
      case 11:
        hash = (37 * hash) + 11;
        hash = (53 * hash) + getGetAllocationProfilingOptions().hashCode();
        break;
      case 12:
        hash = (37 * hash) + 12;
        hash = (53 * hash) + getGetDatabaseStatistics().hashCode();
        break;
      case 14:
        hash = (37 * hash) + 14;
        hash = (53 * hash) + getGetJvmDeadlockThreadDump().hashCode();
        break;
      case 15:
        hash = (37 * hash) + 15;
        hash = (53 * hash) + getGetOomeDumperStatus().hashCode();
        break;
      case 16:
        hash = (37 * hash) + 16;
        hash = (53 * hash) + getGetProbes().hashCode();
        break;
      case 17:
        hash = (37 * hash) + 17;
        hash = (53 * hash) + getGetStatus().hashCode();
        break;
      case 18:
        hash = (37 * hash) + 18;
        hash = (53 * hash) + getGetTopEventTableNames().hashCode();
        break;
      case 19:
        hash = (37 * hash) + 19;
        hash = (53 * hash) + getGetDownloadableSnapshots().hashCode();
        break;
      case 20:
        hash = (37 * hash) + 20;
        hash = (53 * hash) + getGetTriggers().hashCode();
        break;
      case 21:
        hash = (37 * hash) + 21;
        hash = (53 * hash) + getGetVmInfo().hashCode();
        break;
      case 22:
        hash = (37 * hash) + 22;
        hash = (53 * hash) + getMessage().hashCode();
        break;
      case 23:
        hash = (37 * hash) + 23;
        hash = (53 * hash) + getPing().hashCode();
        break;
      case 25:
        hash = (37 * hash) + 25;
        hash = (53 * hash) + getSetProbes().hashCode();
        break;
      case 26:
        hash = (37 * hash) + 26;
        hash = (53 * hash) + getSetTriggers().hashCode();
        break;
      case 27:
        hash = (37 * hash) + 27;
        hash = (53 * hash) + getSetAllocationProfilingMode().hashCode();
        break;
      case 28:
        hash = (37 * hash) + 28;
        hash = (53 * hash) + getSetCpuProfilingMode().hashCode();
        break;
      case 29:
        hash = (37 * hash) + 29;
        hash = (53 * hash) + getSetExceptionProfilingMode().hashCode();
        break;
      case 30:
        hash = (37 * hash) + 30;
        hash = (53 * hash) + getSetMonitorProfilingMode().hashCode();
        break;
      case 31:
        hash = (37 * hash) + 31;
        hash = (53 * hash) + getSetThreadProfilingMode().hashCode();
        break;
      case 38:
        hash = (37 * hash) + 38;
        hash = (53 * hash) + getDownloadSnapshot().hashCode();
        break;
      case 39:
        hash = (37 * hash) + 39;
        hash = (53 * hash) + getQueryDatabase().hashCode();
        break;
      case 41:
        hash = (37 * hash) + 41;
        hash = (53 * hash) + getGetProgress().hashCode();
        break;
      case 42:
        hash = (37 * hash) + 42;
        hash = (53 * hash) + getSleep().hashCode();
        break;
      case 43:
        hash = (37 * hash) + 43;
        hash = (53 * hash) + getEchoRequest().hashCode();
        break;
      case 44:
        hash = (37 * hash) + 44;
        hash = (53 * hash) + getGatherClassInstanceStatistics().hashCode();
        break;
      case 45:
        hash = (37 * hash) + 45;
        hash = (53 * hash) + getGetUsage().hashCode();
        break;
      case 46:
        hash = (37 * hash) + 46;
        hash = (53 * hash) + getErrorRequest().hashCode();
        break;
      case 47:
        hash = (37 * hash) + 47;
        hash = (53 * hash) + getSetTelemetryMode().hashCode();
        break;
      case 48:
        hash = (37 * hash) + 48;
        hash = (53 * hash) + getResetThreadProfiling().hashCode();
        break;
      case 49:
        hash = (37 * hash) + 49;
        hash = (53 * hash) + getQueryCounter().hashCode();
        break;
      case 50:
        hash = (37 * hash) + 50;
        hash = (53 * hash) + getGetJfrConfigs().hashCode();
        break;
      case 51:
        hash = (37 * hash) + 51;
        hash = (53 * hash) + getGetJfrRecordingOptions().hashCode();
        break;
      case 52:
        hash = (37 * hash) + 52;
        hash = (53 * hash) + getResetJfr().hashCode();
        break;
      case 53:
        hash = (37 * hash) + 53;
        hash = (53 * hash) + getSetJfrMode().hashCode();
        break;
      case 54:
        hash = (37 * hash) + 54;
        hash = (53 * hash) + getCaptureSnapshot().hashCode();
        break;
      case 55:
        hash = (37 * hash) + 55;
        hash = (53 * hash) + getGetCpuProfilingOptions().hashCode();
        break;
      // With no case set, only the descriptor and unknown fields contribute, which matches what
      // equals compares.
      case 0:
      default:
    }
    // Unknown fields come last with multiplier 29, mirroring their part in equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Parses the bytes remaining in the buffer. Protocol errors reach the caller as
   * InvalidProtocolBufferException, a checked exception, though the signature declares none,
   * because rethrow$ throws it unchanged.
   */
  public static RequestEnvelope parseFrom(
      ByteBuffer data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Same as the overload above but passes the given extension registry into the parse.
   */
  public static RequestEnvelope parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Parses a ByteString; errors surface undeclared through rethrow$, as in the ByteBuffer form.
   */
  public static RequestEnvelope parseFrom(
      ByteString data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * ByteString form that also passes an extension registry to the parser.
   */
  public static RequestEnvelope parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * An empty array reads no tag, so it parses to a message with case 0, equal to the default
   * instance.
   */
  public static RequestEnvelope parseFrom(byte[] data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Byte-array form that also passes an extension registry to the parser.
   */
  public static RequestEnvelope parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Reads until the stream ends. parseWithIOException lets an IOException from the stream reach
   * the caller as IOException instead of a protocol error.
   */
  public static RequestEnvelope parseFrom(InputStream input) {
    try {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Stream form with an extension registry; I/O errors are passed on the same way.
   */
  public static RequestEnvelope parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several envelopes can be
   * read one after another from one stream. A stream already at its end gives null.
   */
  public static RequestEnvelope parseDelimitedFrom(InputStream input) {
    try {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Delimited stream form that also passes an extension registry.
   */
  public static RequestEnvelope parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * Parses from a stream the caller controls, possibly already positioned part way through other
   * data. Reading stops at end of input or at an end-group tag.
   */
  public static RequestEnvelope parseFrom(
      CodedInputStream input) {
    try {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  /**
   * CodedInputStream form that also passes an extension registry.
   */
  public static RequestEnvelope parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return GeneratedMessage
          .parseWithIOException(PARSER, input, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  /**
   * Same as newBuilder(); a fresh empty builder for reflective callers.
   */
  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * DEFAULT_INSTANCE.toBuilder() takes the shortcut to a plain new Builder, skipping any merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Copies the prototype's active case and unknown fields into a fresh builder through
   * Builder.mergeFrom.
   */
  public static Builder newBuilder(RequestEnvelope prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The identity test skips a pointless merge for the empty default. Any other message is copied
   * into a new builder and itself stays unchanged.
   */
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Creates a builder tied to a parent builder, so edits made through it are reported to that
   * parent through onChanged.
   */
  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.RequestEnvelope}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      RequestEnvelopeOrBuilder {
    /**
     * Returns the same descriptor as the message. The Builder is the mutable side: it holds its
     * own copy of the oneof pair plus lazy field builders, and build or buildPartial turn that
     * state into a RequestEnvelope.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
    }
    /**
     * Same meaning as in the message. While the active case's field builder exists, request_ is
     * null and the payload lives in that builder.
     */
    private int requestCase_ = 0;
    private Object request_;
    private int bitField0_;
    private int bitField1_;
    /**
     * Same accessor table as the message, bound to both classes.
     */
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RequestEnvelope.class, Builder.class);
    }

    /**
     * Plain top-level builder, reached through newBuilder and toBuilder.
     */
    private Builder() {

    }

    /**
     * Child builder: its changes are reported to parent, which is how nested editing from a
     * containing builder stays in step.
     */
    private Builder(AbstractMessage.BuilderParent parent) {
      super(parent);

    }

    /**
     * Returns the builder to the empty state. super.clear resets base state such as unknown
     * fields, each field builder that exists is emptied, and the case pair is reset. Field
     * builders are emptied but kept, so a later get...Builder call reuses the same object.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      bitField1_ = 0;
      if (advanceGenerationBuilder_ != null) {
        advanceGenerationBuilder_.clear();
      }
      if (captureSnapshotBuilder_ != null) {
        captureSnapshotBuilder_.clear();
      }
      if (clearEventTablesBuilder_ != null) {
        clearEventTablesBuilder_.clear();
      }
      if (downloadSnapshotBuilder_ != null) {
        downloadSnapshotBuilder_.clear();
      }
      if (echoRequestBuilder_ != null) {
        echoRequestBuilder_.clear();
      }
      if (errorRequestBuilder_ != null) {
        errorRequestBuilder_.clear();
      }
      if (forceGcBuilder_ != null) {
        forceGcBuilder_.clear();
      }
      if (gatherClassInstanceStatisticsBuilder_ != null) {
        gatherClassInstanceStatisticsBuilder_.clear();
      }
      if (getAgentInfoBuilder_ != null) {
        getAgentInfoBuilder_.clear();
      }
      if (getAllocationProfilingOptionsBuilder_ != null) {
        getAllocationProfilingOptionsBuilder_.clear();
      }
      if (getCpuProfilingOptionsBuilder_ != null) {
        getCpuProfilingOptionsBuilder_.clear();
      }
      if (getDatabaseStatisticsBuilder_ != null) {
        getDatabaseStatisticsBuilder_.clear();
      }
      if (getDownloadableSnapshotsBuilder_ != null) {
        getDownloadableSnapshotsBuilder_.clear();
      }
      if (getJfrConfigsBuilder_ != null) {
        getJfrConfigsBuilder_.clear();
      }
      if (getJfrRecordingOptionsBuilder_ != null) {
        getJfrRecordingOptionsBuilder_.clear();
      }
      if (getJvmDeadlockThreadDumpBuilder_ != null) {
        getJvmDeadlockThreadDumpBuilder_.clear();
      }
      if (getOomeDumperStatusBuilder_ != null) {
        getOomeDumperStatusBuilder_.clear();
      }
      if (getProbesBuilder_ != null) {
        getProbesBuilder_.clear();
      }
      if (getProgressBuilder_ != null) {
        getProgressBuilder_.clear();
      }
      if (getStatusBuilder_ != null) {
        getStatusBuilder_.clear();
      }
      if (getTopEventTableNamesBuilder_ != null) {
        getTopEventTableNamesBuilder_.clear();
      }
      if (getTriggersBuilder_ != null) {
        getTriggersBuilder_.clear();
      }
      if (getUsageBuilder_ != null) {
        getUsageBuilder_.clear();
      }
      if (getVmInfoBuilder_ != null) {
        getVmInfoBuilder_.clear();
      }
      if (messageBuilder_ != null) {
        messageBuilder_.clear();
      }
      if (pingBuilder_ != null) {
        pingBuilder_.clear();
      }
      if (queryCounterBuilder_ != null) {
        queryCounterBuilder_.clear();
      }
      if (queryDatabaseBuilder_ != null) {
        queryDatabaseBuilder_.clear();
      }
      if (resetAllocationProfilingBuilder_ != null) {
        resetAllocationProfilingBuilder_.clear();
      }
      if (resetCpuProfilingBuilder_ != null) {
        resetCpuProfilingBuilder_.clear();
      }
      if (resetExceptionProfilingBuilder_ != null) {
        resetExceptionProfilingBuilder_.clear();
      }
      if (resetJfrBuilder_ != null) {
        resetJfrBuilder_.clear();
      }
      if (resetMonitorProfilingBuilder_ != null) {
        resetMonitorProfilingBuilder_.clear();
      }
      if (resetTelemetryBuilder_ != null) {
        resetTelemetryBuilder_.clear();
      }
      if (resetThreadProfilingBuilder_ != null) {
        resetThreadProfilingBuilder_.clear();
      }
      if (setAllocationProfilingModeBuilder_ != null) {
        setAllocationProfilingModeBuilder_.clear();
      }
      if (setCpuProfilingModeBuilder_ != null) {
        setCpuProfilingModeBuilder_.clear();
      }
      if (setExceptionProfilingModeBuilder_ != null) {
        setExceptionProfilingModeBuilder_.clear();
      }
      if (setJfrModeBuilder_ != null) {
        setJfrModeBuilder_.clear();
      }
      if (setMonitorProfilingModeBuilder_ != null) {
        setMonitorProfilingModeBuilder_.clear();
      }
      if (setProbesBuilder_ != null) {
        setProbesBuilder_.clear();
      }
      if (setTelemetryModeBuilder_ != null) {
        setTelemetryModeBuilder_.clear();
      }
      if (setThreadProfilingModeBuilder_ != null) {
        setThreadProfilingModeBuilder_.clear();
      }
      if (setTriggersBuilder_ != null) {
        setTriggersBuilder_.clear();
      }
      if (sleepBuilder_ != null) {
        sleepBuilder_.clear();
      }
      // Reset after the field builders are emptied, so no case is active afterwards, whatever was
      // set before.
      requestCase_ = 0;
      request_ = null;
      return this;
    }

    /**
     * Same descriptor as the static getDescriptor, for use through the Message.Builder interface.
     */
    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
    }

    /**
     * The empty envelope this builder type produces when nothing is set.
     */
    @Override
    public RequestEnvelope getDefaultInstanceForType() {
      return RequestEnvelope.getDefaultInstance();
    }

    /**
     * Calls buildPartial and then checks isInitialized. The message's isInitialized returns true
     * whatever it holds, so this never throws the uninitialized exception.
     */
    @Override
    public RequestEnvelope build() {
      RequestEnvelope result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Creates the message from this builder, copies the oneof through buildPartialOneofs, then
     * calls onBuilt to let the base class record that a message was built.
     */
    @Override
    public RequestEnvelope buildPartial() {
      RequestEnvelope result = new RequestEnvelope(this);
      if (bitField0_ != 0) {
        buildPartial0(result);
      }
      if (bitField1_ != 0) {
        buildPartial1(result);
      }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(RequestEnvelope result) {
      int from_bitField0_ = bitField0_;
    }

    private void buildPartial1(RequestEnvelope result) {
      int from_bitField1_ = bitField1_;
    }

    /**
     * Copies the case number and raw payload first. If the active case has a field builder, that
     * builder's built message then replaces the payload. Example: after getForceGcBuilder() and
     * edits, request_ is null with case 9, so result.request_ becomes forceGcBuilder_.build().
     */
    private void buildPartialOneofs(RequestEnvelope result) {
      result.requestCase_ = requestCase_;
      result.request_ = request_;
      // Each check pairs a case with its builder. Builders of inactive cases are skipped even when
      // they still hold data.
      if (requestCase_ == 1 &&
          advanceGenerationBuilder_ != null) {
        result.request_ = advanceGenerationBuilder_.build();
      }
      if (requestCase_ == 54 &&
          captureSnapshotBuilder_ != null) {
        result.request_ = captureSnapshotBuilder_.build();
      }
      if (requestCase_ == 6 &&
          clearEventTablesBuilder_ != null) {
        result.request_ = clearEventTablesBuilder_.build();
      }
      if (requestCase_ == 38 &&
          downloadSnapshotBuilder_ != null) {
        result.request_ = downloadSnapshotBuilder_.build();
      }
      if (requestCase_ == 43 &&
          echoRequestBuilder_ != null) {
        result.request_ = echoRequestBuilder_.build();
      }
      if (requestCase_ == 46 &&
          errorRequestBuilder_ != null) {
        result.request_ = errorRequestBuilder_.build();
      }
      if (requestCase_ == 9 &&
          forceGcBuilder_ != null) {
        result.request_ = forceGcBuilder_.build();
      }
      if (requestCase_ == 44 &&
          gatherClassInstanceStatisticsBuilder_ != null) {
        result.request_ = gatherClassInstanceStatisticsBuilder_.build();
      }
      if (requestCase_ == 10 &&
          getAgentInfoBuilder_ != null) {
        result.request_ = getAgentInfoBuilder_.build();
      }
      if (requestCase_ == 11 &&
          getAllocationProfilingOptionsBuilder_ != null) {
        result.request_ = getAllocationProfilingOptionsBuilder_.build();
      }
      if (requestCase_ == 55 &&
          getCpuProfilingOptionsBuilder_ != null) {
        result.request_ = getCpuProfilingOptionsBuilder_.build();
      }
      if (requestCase_ == 12 &&
          getDatabaseStatisticsBuilder_ != null) {
        result.request_ = getDatabaseStatisticsBuilder_.build();
      }
      if (requestCase_ == 19 &&
          getDownloadableSnapshotsBuilder_ != null) {
        result.request_ = getDownloadableSnapshotsBuilder_.build();
      }
      if (requestCase_ == 50 &&
          getJfrConfigsBuilder_ != null) {
        result.request_ = getJfrConfigsBuilder_.build();
      }
      if (requestCase_ == 51 &&
          getJfrRecordingOptionsBuilder_ != null) {
        result.request_ = getJfrRecordingOptionsBuilder_.build();
      }
      if (requestCase_ == 14 &&
          getJvmDeadlockThreadDumpBuilder_ != null) {
        result.request_ = getJvmDeadlockThreadDumpBuilder_.build();
      }
      if (requestCase_ == 15 &&
          getOomeDumperStatusBuilder_ != null) {
        result.request_ = getOomeDumperStatusBuilder_.build();
      }
      if (requestCase_ == 16 &&
          getProbesBuilder_ != null) {
        result.request_ = getProbesBuilder_.build();
      }
      if (requestCase_ == 41 &&
          getProgressBuilder_ != null) {
        result.request_ = getProgressBuilder_.build();
      }
      if (requestCase_ == 17 &&
          getStatusBuilder_ != null) {
        result.request_ = getStatusBuilder_.build();
      }
      if (requestCase_ == 18 &&
          getTopEventTableNamesBuilder_ != null) {
        result.request_ = getTopEventTableNamesBuilder_.build();
      }
      if (requestCase_ == 20 &&
          getTriggersBuilder_ != null) {
        result.request_ = getTriggersBuilder_.build();
      }
      if (requestCase_ == 45 &&
          getUsageBuilder_ != null) {
        result.request_ = getUsageBuilder_.build();
      }
      if (requestCase_ == 21 &&
          getVmInfoBuilder_ != null) {
        result.request_ = getVmInfoBuilder_.build();
      }
      if (requestCase_ == 22 &&
          messageBuilder_ != null) {
        result.request_ = messageBuilder_.build();
      }
      if (requestCase_ == 23 &&
          pingBuilder_ != null) {
        result.request_ = pingBuilder_.build();
      }
      if (requestCase_ == 49 &&
          queryCounterBuilder_ != null) {
        result.request_ = queryCounterBuilder_.build();
      }
      if (requestCase_ == 39 &&
          queryDatabaseBuilder_ != null) {
        result.request_ = queryDatabaseBuilder_.build();
      }
      if (requestCase_ == 3 &&
          resetAllocationProfilingBuilder_ != null) {
        result.request_ = resetAllocationProfilingBuilder_.build();
      }
      if (requestCase_ == 5 &&
          resetCpuProfilingBuilder_ != null) {
        result.request_ = resetCpuProfilingBuilder_.build();
      }
      if (requestCase_ == 7 &&
          resetExceptionProfilingBuilder_ != null) {
        result.request_ = resetExceptionProfilingBuilder_.build();
      }
      if (requestCase_ == 52 &&
          resetJfrBuilder_ != null) {
        result.request_ = resetJfrBuilder_.build();
      }
      if (requestCase_ == 8 &&
          resetMonitorProfilingBuilder_ != null) {
        result.request_ = resetMonitorProfilingBuilder_.build();
      }
      if (requestCase_ == 4 &&
          resetTelemetryBuilder_ != null) {
        result.request_ = resetTelemetryBuilder_.build();
      }
      if (requestCase_ == 48 &&
          resetThreadProfilingBuilder_ != null) {
        result.request_ = resetThreadProfilingBuilder_.build();
      }
      if (requestCase_ == 27 &&
          setAllocationProfilingModeBuilder_ != null) {
        result.request_ = setAllocationProfilingModeBuilder_.build();
      }
      if (requestCase_ == 28 &&
          setCpuProfilingModeBuilder_ != null) {
        result.request_ = setCpuProfilingModeBuilder_.build();
      }
      if (requestCase_ == 29 &&
          setExceptionProfilingModeBuilder_ != null) {
        result.request_ = setExceptionProfilingModeBuilder_.build();
      }
      if (requestCase_ == 53 &&
          setJfrModeBuilder_ != null) {
        result.request_ = setJfrModeBuilder_.build();
      }
      if (requestCase_ == 30 &&
          setMonitorProfilingModeBuilder_ != null) {
        result.request_ = setMonitorProfilingModeBuilder_.build();
      }
      if (requestCase_ == 25 &&
          setProbesBuilder_ != null) {
        result.request_ = setProbesBuilder_.build();
      }
      if (requestCase_ == 47 &&
          setTelemetryModeBuilder_ != null) {
        result.request_ = setTelemetryModeBuilder_.build();
      }
      if (requestCase_ == 31 &&
          setThreadProfilingModeBuilder_ != null) {
        result.request_ = setThreadProfilingModeBuilder_.build();
      }
      if (requestCase_ == 26 &&
          setTriggersBuilder_ != null) {
        result.request_ = setTriggersBuilder_.build();
      }
      if (requestCase_ == 42 &&
          sleepBuilder_ != null) {
        result.request_ = sleepBuilder_.build();
      }
    }

    /**
     * RequestEnvelope instances take the typed merge; any other Message goes to the base class's
     * reflective merge.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof RequestEnvelope) {
        return mergeFrom((RequestEnvelope)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * One field builder per case, created on demand by the matching internalGet...FieldBuilder.
     * While non-null and its case is active, it holds the payload and request_ is null.
     */
    private SingleFieldBuilder<
            AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder> 
        advanceGenerationBuilder_;
    private SingleFieldBuilder<
            CaptureSnapshotRequest, CaptureSnapshotRequest.Builder, CaptureSnapshotRequestOrBuilder> 
        captureSnapshotBuilder_;
    private SingleFieldBuilder<
            ClearEventTablesRequest, ClearEventTablesRequest.Builder, ClearEventTablesRequestOrBuilder> 
        clearEventTablesBuilder_;
    private SingleFieldBuilder<
            DownloadSnapshotRequest, DownloadSnapshotRequest.Builder, DownloadSnapshotRequestOrBuilder> 
        downloadSnapshotBuilder_;
    private SingleFieldBuilder<
            EchoRequest, EchoRequest.Builder, EchoRequestOrBuilder> 
        echoRequestBuilder_;
    private SingleFieldBuilder<
            ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder> 
        errorRequestBuilder_;
    private SingleFieldBuilder<
            ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder> 
        forceGcBuilder_;
    private SingleFieldBuilder<
            GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder> 
        gatherClassInstanceStatisticsBuilder_;
    private SingleFieldBuilder<
            GetAgentInfoRequest, GetAgentInfoRequest.Builder, GetAgentInfoRequestOrBuilder> 
        getAgentInfoBuilder_;
    private SingleFieldBuilder<
            GetAllocationProfilingOptionsRequest, GetAllocationProfilingOptionsRequest.Builder, GetAllocationProfilingOptionsRequestOrBuilder> 
        getAllocationProfilingOptionsBuilder_;
    private SingleFieldBuilder<
            GetCpuProfilingOptionsRequest, GetCpuProfilingOptionsRequest.Builder, GetCpuProfilingOptionsRequestOrBuilder> 
        getCpuProfilingOptionsBuilder_;
    private SingleFieldBuilder<
            GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder> 
        getDatabaseStatisticsBuilder_;
    private SingleFieldBuilder<
            GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder> 
        getDownloadableSnapshotsBuilder_;
    private SingleFieldBuilder<
            GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder> 
        getJfrConfigsBuilder_;
    private SingleFieldBuilder<
            GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder> 
        getJfrRecordingOptionsBuilder_;
    private SingleFieldBuilder<
            GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder> 
        getJvmDeadlockThreadDumpBuilder_;
    private SingleFieldBuilder<
            GetOomeDumperStatusRequest, GetOomeDumperStatusRequest.Builder, GetOomeDumperStatusRequestOrBuilder> 
        getOomeDumperStatusBuilder_;
    private SingleFieldBuilder<
            GetProbesRequest, GetProbesRequest.Builder, GetProbesRequestOrBuilder> 
        getProbesBuilder_;
    private SingleFieldBuilder<
            GetProgressRequest, GetProgressRequest.Builder, GetProgressRequestOrBuilder> 
        getProgressBuilder_;
    private SingleFieldBuilder<
            GetStatusRequest, GetStatusRequest.Builder, GetStatusRequestOrBuilder> 
        getStatusBuilder_;
    private SingleFieldBuilder<
            GetTopEventTableNamesRequest, GetTopEventTableNamesRequest.Builder, GetTopEventTableNamesRequestOrBuilder> 
        getTopEventTableNamesBuilder_;
    private SingleFieldBuilder<
            GetTriggersRequest, GetTriggersRequest.Builder, GetTriggersRequestOrBuilder> 
        getTriggersBuilder_;
    private SingleFieldBuilder<
            GetUsageRequest, GetUsageRequest.Builder, GetUsageRequestOrBuilder> 
        getUsageBuilder_;
    private SingleFieldBuilder<
            GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder> 
        getVmInfoBuilder_;
    private SingleFieldBuilder<
            MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder> 
        messageBuilder_;

    /**
     * Merges another envelope's active case into this builder. If this builder already holds the
     * same case, the payloads are merged field by field; otherwise the other payload replaces
     * whatever case was set. The default instance is skipped since it has nothing to add.
     */
    public Builder mergeFrom(RequestEnvelope other) {
      if (other == RequestEnvelope.getDefaultInstance()) return this;
      // REQUEST_NOT_SET has no branch, so an envelope with no case leaves the current case as it
      // is and only its unknown fields are merged.
      switch (other.getRequestCase()) {
        case ADVANCE_GENERATION: {
          mergeAdvanceGeneration(other.getAdvanceGeneration());
          break;
        }
        case RESET_ALLOCATION_PROFILING: {
          mergeResetAllocationProfiling(other.getResetAllocationProfiling());
          break;
        }
        case RESET_TELEMETRY: {
          mergeResetTelemetry(other.getResetTelemetry());
          break;
        }
        case RESET_CPU_PROFILING: {
          mergeResetCpuProfiling(other.getResetCpuProfiling());
          break;
        }
        case CLEAR_EVENT_TABLES: {
          mergeClearEventTables(other.getClearEventTables());
          break;
        }
        case RESET_EXCEPTION_PROFILING: {
          mergeResetExceptionProfiling(other.getResetExceptionProfiling());
          break;
        }
        case RESET_MONITOR_PROFILING: {
          mergeResetMonitorProfiling(other.getResetMonitorProfiling());
          break;
        }
        case FORCE_GC: {
          mergeForceGc(other.getForceGc());
          break;
        }
        case GET_AGENT_INFO: {
          mergeGetAgentInfo(other.getGetAgentInfo());
          break;
        }
        case GET_ALLOCATION_PROFILING_OPTIONS: {
          mergeGetAllocationProfilingOptions(other.getGetAllocationProfilingOptions());
          break;
        }
        case GET_DATABASE_STATISTICS: {
          mergeGetDatabaseStatistics(other.getGetDatabaseStatistics());
          break;
        }
        case GET_JVM_DEADLOCK_THREAD_DUMP: {
          mergeGetJvmDeadlockThreadDump(other.getGetJvmDeadlockThreadDump());
          break;
        }
        case GET_OOME_DUMPER_STATUS: {
          mergeGetOomeDumperStatus(other.getGetOomeDumperStatus());
          break;
        }
        case GET_PROBES: {
          mergeGetProbes(other.getGetProbes());
          break;
        }
        case GET_STATUS: {
          mergeGetStatus(other.getGetStatus());
          break;
        }
        case GET_TOP_EVENT_TABLE_NAMES: {
          mergeGetTopEventTableNames(other.getGetTopEventTableNames());
          break;
        }
        case GET_DOWNLOADABLE_SNAPSHOTS: {
          mergeGetDownloadableSnapshots(other.getGetDownloadableSnapshots());
          break;
        }
        case GET_TRIGGERS: {
          mergeGetTriggers(other.getGetTriggers());
          break;
        }
        case GET_VM_INFO: {
          mergeGetVmInfo(other.getGetVmInfo());
          break;
        }
        case MESSAGE: {
          mergeMessage(other.getMessage());
          break;
        }
        case PING: {
          mergePing(other.getPing());
          break;
        }
        case SET_PROBES: {
          mergeSetProbes(other.getSetProbes());
          break;
        }
        case SET_TRIGGERS: {
          mergeSetTriggers(other.getSetTriggers());
          break;
        }
        case SET_ALLOCATION_PROFILING_MODE: {
          mergeSetAllocationProfilingMode(other.getSetAllocationProfilingMode());
          break;
        }
        case SET_CPU_PROFILING_MODE: {
          mergeSetCpuProfilingMode(other.getSetCpuProfilingMode());
          break;
        }
        case SET_EXCEPTION_PROFILING_MODE: {
          mergeSetExceptionProfilingMode(other.getSetExceptionProfilingMode());
          break;
        }
        case SET_MONITOR_PROFILING_MODE: {
          mergeSetMonitorProfilingMode(other.getSetMonitorProfilingMode());
          break;
        }
        case SET_THREAD_PROFILING_MODE: {
          mergeSetThreadProfilingMode(other.getSetThreadProfilingMode());
          break;
        }
        case DOWNLOAD_SNAPSHOT: {
          mergeDownloadSnapshot(other.getDownloadSnapshot());
          break;
        }
        case QUERY_DATABASE: {
          mergeQueryDatabase(other.getQueryDatabase());
          break;
        }
        case GET_PROGRESS: {
          mergeGetProgress(other.getGetProgress());
          break;
        }
        case SLEEP: {
          mergeSleep(other.getSleep());
          break;
        }
        case ECHO_REQUEST: {
          mergeEchoRequest(other.getEchoRequest());
          break;
        }
        case GATHER_CLASS_INSTANCE_STATISTICS: {
          mergeGatherClassInstanceStatistics(other.getGatherClassInstanceStatistics());
          break;
        }
        case GET_USAGE: {
          mergeGetUsage(other.getGetUsage());
          break;
        }
        case ERROR_REQUEST: {
          mergeErrorRequest(other.getErrorRequest());
          break;
        }
        case SET_TELEMETRY_MODE: {
          mergeSetTelemetryMode(other.getSetTelemetryMode());
          break;
        }
        case RESET_THREAD_PROFILING: {
          mergeResetThreadProfiling(other.getResetThreadProfiling());
          break;
        }
        case QUERY_COUNTER: {
          mergeQueryCounter(other.getQueryCounter());
          break;
        }
        case GET_JFR_CONFIGS: {
          mergeGetJfrConfigs(other.getGetJfrConfigs());
          break;
        }
        case GET_JFR_RECORDING_OPTIONS: {
          mergeGetJfrRecordingOptions(other.getGetJfrRecordingOptions());
          break;
        }
        case RESET_JFR: {
          mergeResetJfr(other.getResetJfr());
          break;
        }
        case SET_JFR_MODE: {
          mergeSetJfrMode(other.getSetJfrMode());
          break;
        }
        case CAPTURE_SNAPSHOT: {
          mergeCaptureSnapshot(other.getCaptureSnapshot());
          break;
        }
        case GET_CPU_PROFILING_OPTIONS: {
          mergeGetCpuProfilingOptions(other.getGetCpuProfilingOptions());
          break;
        }
      }
      // Unknown fields are appended after the case merge, and onChanged then tells any parent
      // builder that this one changed.
      mergeUnknownFields(other.getUnknownFields());
      this.onChanged();
      return this;
    }

    /**
     * No field is required, so the builder always reports itself initialized.
     */
    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Reads tag-value pairs until end of input. Each known tag is field << 3 | 2
     * (length-delimited), e.g. 10 for field 1 and 442 for field 55. The payload is read straight
     * into that case's field builder, which is created if needed and made the active case. A
     * repeated tag for the same field merges into the payload already held.
     */
    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is refused before any byte is read.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Unknown tags go into the unknown-field set. parseUnknownField returns false on an
            // end-group tag, which also ends this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2. Reading into getBuilder() merges with any
            // advance_generation data that builder already holds.
            case 10: {
              input.readMessage(
                  internalGetAdvanceGenerationFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 1;
              break;
            }
            // When two different cases appear in one input, the later one becomes active. The
            // earlier case's field builder keeps its data but is skipped because its case no
            // longer matches.
            case 26: {
              input.readMessage(
                  internalGetResetAllocationProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 3;
              break;
            }
            case 34: {
              input.readMessage(
                  internalGetResetTelemetryFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 4;
              break;
            }
            case 42: {
              input.readMessage(
                  internalGetResetCpuProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 5;
              break;
            }
            case 50: {
              input.readMessage(
                  internalGetClearEventTablesFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 6;
              break;
            }
            case 58: {
              input.readMessage(
                  internalGetResetExceptionProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 7;
              break;
            }
            case 66: {
              input.readMessage(
                  internalGetResetMonitorProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 8;
              break;
            }
            case 74: {
              input.readMessage(
                  internalGetForceGcFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 9;
              break;
            }
            case 82: {
              input.readMessage(
                  internalGetGetAgentInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 10;
              break;
            }
            case 90: {
              input.readMessage(
                  internalGetGetAllocationProfilingOptionsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 11;
              break;
            }
            case 98: {
              input.readMessage(
                  internalGetGetDatabaseStatisticsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 12;
              break;
            }
            // Tag 114 is field 14. A field-13 tag (106) has no branch and would be stored through
            // the default branch as an unknown field.
            case 114: {
              input.readMessage(
                  internalGetGetJvmDeadlockThreadDumpFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 14;
              break;
            }
            case 122: {
              input.readMessage(
                  internalGetGetOomeDumperStatusFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 15;
              break;
            }
            // From field 16 on, each tag takes two bytes in the input, 130 here. The switch
            // matches the decoded value, so the byte count does not affect matching.
            case 130: {
              input.readMessage(
                  internalGetGetProbesFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 16;
              break;
            }
            case 138: {
              input.readMessage(
                  internalGetGetStatusFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 17;
              break;
            }
            case 146: {
              input.readMessage(
                  internalGetGetTopEventTableNamesFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 18;
              break;
            }
            case 154: {
              input.readMessage(
                  internalGetGetDownloadableSnapshotsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 19;
              break;
            }
            case 162: {
              input.readMessage(
                  internalGetGetTriggersFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 20;
              break;
            }
            case 170: {
              input.readMessage(
                  internalGetGetVmInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 21;
              break;
            }
            case 178: {
              input.readMessage(
                  internalGetMessageFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 22;
              break;
            }
            case 186: {
              input.readMessage(
                  internalGetPingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 23;
              break;
            }
            // Field 24 has no case, so 202 (field 25) comes right after 186 (field 23).
            case 202: {
              input.readMessage(
                  internalGetSetProbesFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 25;
              break;
            }
            case 210: {
              input.readMessage(
                  internalGetSetTriggersFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 26;
              break;
            }
            case 218: {
              input.readMessage(
                  internalGetSetAllocationProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 27;
              break;
            }
            case 226: {
              input.readMessage(
                  internalGetSetCpuProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 28;
              break;
            }
            case 234: {
              input.readMessage(
                  internalGetSetExceptionProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 29;
              break;
            }
            case 242: {
              input.readMessage(
                  internalGetSetMonitorProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 30;
              break;
            }
            case 250: {
              input.readMessage(
                  internalGetSetThreadProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 31;
              break;
            }
            // Fields 32 to 37 are not in the oneof, so the tag after 250 is 306, field 38.
            case 306: {
              input.readMessage(
                  internalGetDownloadSnapshotFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 38;
              break;
            }
            case 314: {
              input.readMessage(
                  internalGetQueryDatabaseFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 39;
              break;
            }
            // Field 40 has no case; 330 is field 41.
            case 330: {
              input.readMessage(
                  internalGetGetProgressFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 41;
              break;
            }
            case 338: {
              input.readMessage(
                  internalGetSleepFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 42;
              break;
            }
            case 346: {
              input.readMessage(
                  internalGetEchoRequestFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 43;
              break;
            }
            case 354: {
              input.readMessage(
                  internalGetGatherClassInstanceStatisticsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 44;
              break;
            }
            case 362: {
              input.readMessage(
                  internalGetGetUsageFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 45;
              break;
            }
            case 370: {
              input.readMessage(
                  internalGetErrorRequestFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 46;
              break;
            }
            case 378: {
              input.readMessage(
                  internalGetSetTelemetryModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 47;
              break;
            }
            case 386: {
              input.readMessage(
                  internalGetResetThreadProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 48;
              break;
            }
            case 394: {
              input.readMessage(
                  internalGetQueryCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 49;
              break;
            }
            case 402: {
              input.readMessage(
                  internalGetGetJfrConfigsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 50;
              break;
            }
            case 410: {
              input.readMessage(
                  internalGetGetJfrRecordingOptionsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 51;
              break;
            }
            case 418: {
              input.readMessage(
                  internalGetResetJfrFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 52;
              break;
            }
            case 426: {
              input.readMessage(
                  internalGetSetJfrModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 53;
              break;
            }
            // Tag 434 is field 54, the case getRequestCase reports as CAPTURE_SNAPSHOT.
            case 434: {
              input.readMessage(
                  internalGetCaptureSnapshotFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 54;
              break;
            }
            case 442: {
              input.readMessage(
                  internalGetGetCpuProfilingOptionsFieldBuilder().getBuilder(),
                  extensionRegistry);
              requestCase_ = 55;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException hands back the underlying IOException when the protocol exception only
        // wraps one, so callers see the original I/O error.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so any parent builder is told about the fields already
        // merged.
        onChanged();
      }
      return this;
    }
    /**
     * Field builders for the remaining cases, under the same rules as those above: null until
     * first requested, and skipped whenever their case is not active.
     */
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.PingRequest, com.alvero.protocol.generated.PingRequest.Builder, com.alvero.protocol.generated.PingRequestOrBuilder> pingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.QueryCounterRequest, com.alvero.protocol.generated.QueryCounterRequest.Builder, com.alvero.protocol.generated.QueryCounterRequestOrBuilder> queryCounterBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.QueryDatabaseRequest, com.alvero.protocol.generated.QueryDatabaseRequest.Builder, com.alvero.protocol.generated.QueryDatabaseRequestOrBuilder> queryDatabaseBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetAllocationProfilingRequest, com.alvero.protocol.generated.ResetAllocationProfilingRequest.Builder, com.alvero.protocol.generated.ResetAllocationProfilingRequestOrBuilder> resetAllocationProfilingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetCpuProfilingRequest, com.alvero.protocol.generated.ResetCpuProfilingRequest.Builder, com.alvero.protocol.generated.ResetCpuProfilingRequestOrBuilder> resetCpuProfilingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetExceptionProfilingRequest, com.alvero.protocol.generated.ResetExceptionProfilingRequest.Builder, com.alvero.protocol.generated.ResetExceptionProfilingRequestOrBuilder> resetExceptionProfilingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetJfrRequest, com.alvero.protocol.generated.ResetJfrRequest.Builder, com.alvero.protocol.generated.ResetJfrRequestOrBuilder> resetJfrBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetMonitorProfilingRequest, com.alvero.protocol.generated.ResetMonitorProfilingRequest.Builder, com.alvero.protocol.generated.ResetMonitorProfilingRequestOrBuilder> resetMonitorProfilingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetTelemetryRequest, com.alvero.protocol.generated.ResetTelemetryRequest.Builder, com.alvero.protocol.generated.ResetTelemetryRequestOrBuilder> resetTelemetryBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ResetThreadProfilingRequest, com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder, com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder> resetThreadProfilingBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder> setAllocationProfilingModeBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.SetCpuProfilingModeRequest, com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder, com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder> setCpuProfilingModeBuilder_;
    private SingleFieldBuilder<SetExceptionProfilingModeRequest, SetExceptionProfilingModeRequest.Builder, SetExceptionProfilingModeRequestOrBuilder> setExceptionProfilingModeBuilder_;
    private SingleFieldBuilder<SetJfrModeRequest, SetJfrModeRequest.Builder, SetJfrModeRequestOrBuilder> setJfrModeBuilder_;
    private SingleFieldBuilder<SetMonitorProfilingModeRequest, SetMonitorProfilingModeRequest.Builder, SetMonitorProfilingModeRequestOrBuilder> setMonitorProfilingModeBuilder_;
    private SingleFieldBuilder<SetProbesRequest, SetProbesRequest.Builder, SetProbesRequestOrBuilder> setProbesBuilder_;
    private SingleFieldBuilder<SetTelemetryModeRequest, SetTelemetryModeRequest.Builder, SetTelemetryModeRequestOrBuilder> setTelemetryModeBuilder_;
    private SingleFieldBuilder<SetThreadProfilingModeRequest, SetThreadProfilingModeRequest.Builder, SetThreadProfilingModeRequestOrBuilder> setThreadProfilingModeBuilder_;
    private SingleFieldBuilder<SetTriggersRequest, SetTriggersRequest.Builder, SetTriggersRequestOrBuilder> setTriggersBuilder_;
    private SingleFieldBuilder<SleepRequest, SleepRequest.Builder, SleepRequestOrBuilder> sleepBuilder_;

    /**
     * Reflects the builder's current case. It changes as soon as any get...Builder call creates or
     * touches a field builder.
     */
    @Override
    public RequestCase
        getRequestCase() {
      return RequestCase.forNumber(
          requestCase_);
    }

    /**
     * Drops the active case and payload and notifies the parent. Unlike clear, existing field
     * builders are kept and not emptied.
     */
    public Builder clearRequest() {
      requestCase_ = 0;
      request_ = null;
      onChanged();
      return this;
    }

    /** field(1:advance_generation) **/
    @Override
    public boolean hasAdvanceGeneration() {
      // Only the case number is consulted, so this is true even when the payload is an empty
      // AdvanceGenerationRequest.
      return requestCase_ == 1;
    }


    /** field(1:advance_generation) **/
    @Override
    public AdvanceGenerationRequest getAdvanceGeneration() {
      // Two storage modes. With no field builder, the payload is request_ itself. Once
      // advanceGenerationBuilder_ exists it holds the payload and getMessage builds it. Either way
      // an inactive case gives the default instance.
      if (advanceGenerationBuilder_ == null) {
        if (requestCase_ == 1) {
          return (AdvanceGenerationRequest) request_;
        }
        return AdvanceGenerationRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 1) {
          return advanceGenerationBuilder_.getMessage();
        }
        return AdvanceGenerationRequest.getDefaultInstance();
      }
    }

    /** field(1:advance_generation) **/
    public Builder setAdvanceGeneration(AdvanceGenerationRequest value) {
      // Replaces any active case with this value. Without a field builder, null is rejected and
      // the value is stored directly; with one, the builder takes the value. Both paths then set
      // the case.
      if (advanceGenerationBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        advanceGenerationBuilder_.setMessage(value);
      }
      requestCase_ = 1;
      return this;
    }

    /** field(1:advance_generation) **/
    public Builder setAdvanceGeneration(AdvanceGenerationRequest.Builder builderForValue) {
      // Builds builderForValue at call time, so later changes to that builder do not reach this
      // envelope.
      if (advanceGenerationBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        advanceGenerationBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 1;
      return this;
    }

    /** field(1:advance_generation) **/
    public Builder mergeAdvanceGeneration(AdvanceGenerationRequest value) {
      // Without a field builder: if case 1 already holds a non-default payload, a copy of it is
      // merged with value; otherwise value becomes the payload. E.g. with case 9 active, the
      // force_gc payload is dropped and value becomes case 1.
      if (advanceGenerationBuilder_ == null) {
        // Identity test against the default instance: merging into an empty default gives the same
        // result as taking value, so the copy is skipped.
        if (requestCase_ == 1 &&
            request_ != AdvanceGenerationRequest.getDefaultInstance()) {
          request_ = AdvanceGenerationRequest.newBuilder((AdvanceGenerationRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // With a field builder, the merge happens in place when case 1 is active; otherwise
        // setMessage discards the builder's old contents and takes value.
        if (requestCase_ == 1) {
          advanceGenerationBuilder_.mergeFrom(value);
        } else {
          advanceGenerationBuilder_.setMessage(value);
        }
      }
      requestCase_ = 1;
      return this;
    }

    /** field(1:advance_generation) **/
    public Builder clearAdvanceGeneration() {
      // Acts only when case 1 is active, so clearing a field that is not set leaves another active
      // case alone.
      if (advanceGenerationBuilder_ == null) {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 1) {
          requestCase_ = 0;
          request_ = null;
        }
        // The field builder is emptied even when another case is active, so a later
        // getAdvanceGenerationBuilder starts from nothing.
        advanceGenerationBuilder_.clear();
      }
      return this;
    }

    /** field(1:advance_generation) **/
    public AdvanceGenerationRequest.Builder getAdvanceGenerationBuilder() {
      // Returns a mutable builder for the payload and makes case 1 active, replacing any other
      // case. Edits through it show up in the next build.
      return internalGetAdvanceGenerationFieldBuilder().getBuilder();
    }

    /** field(1:advance_generation) **/
    @Override
    public AdvanceGenerationRequestOrBuilder getAdvanceGenerationOrBuilder() {
      // Prefers the live field builder's view, which shows edits not yet built; otherwise the
      // stored payload or the default.
      if ((requestCase_ == 1) && (advanceGenerationBuilder_ != null)) {
        return advanceGenerationBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 1) {
          return (AdvanceGenerationRequest) request_;
        }
        return AdvanceGenerationRequest.getDefaultInstance();
      }
    }

    /**
     * Creates the field builder on first use, seeded with the current payload if case 1 is active
     * and with the default instance otherwise. getParentForChildren lets nested edits mark this
     * builder as changed.
     */
    private SingleFieldBuilder<AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder>
        internalGetAdvanceGenerationFieldBuilder() {
      if (advanceGenerationBuilder_ == null) {
        if (!(requestCase_ == 1)) {
          request_ = AdvanceGenerationRequest.getDefaultInstance();
        }
        advanceGenerationBuilder_ = new SingleFieldBuilder<
            AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder>(
            (AdvanceGenerationRequest) request_,
            getParentForChildren(),
            isClean());
        // request_ is cleared because the field builder now owns the payload; getters and
        // buildPartialOneofs read the builder from here on.
        request_ = null;
      }
      // Set on every call, even when the builder already existed, so asking for a builder also
      // selects its case.
      requestCase_ = 1;
      onChanged();;
      return advanceGenerationBuilder_;
    }

    /** field(54:capture_snapshot) **/
    @Override
    public boolean hasCaptureSnapshot() {
      // Field 54 is active only after a set, a merge, a builder request or a parsed tag 434 last
      // chose it.
      return requestCase_ == 54;
    }


    /** field(54:capture_snapshot) **/
    @Override
    public CaptureSnapshotRequest getCaptureSnapshot() {
      // Reads from captureSnapshotBuilder_ once it exists; getMessage builds and returns its
      // current contents.
      if (captureSnapshotBuilder_ == null) {
        if (requestCase_ == 54) {
          return (CaptureSnapshotRequest) request_;
        }
        return CaptureSnapshotRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 54) {
          return captureSnapshotBuilder_.getMessage();
        }
        return CaptureSnapshotRequest.getDefaultInstance();
      }
    }

    /** field(54:capture_snapshot) **/
    public Builder setCaptureSnapshot(CaptureSnapshotRequest value) {
      // Switching to case 54 this way drops any payload held for another case, since there is a
      // single request_ slot.
      if (captureSnapshotBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        captureSnapshotBuilder_.setMessage(value);
      }
      requestCase_ = 54;
      return this;
    }

    /** field(54:capture_snapshot) **/
    public Builder setCaptureSnapshot(CaptureSnapshotRequest.Builder builderForValue) {
      // builderForValue is built at call time. Passing null fails with NullPointerException when
      // build is called on it.
      if (captureSnapshotBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        captureSnapshotBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 54;
      return this;
    }

    /** field(54:capture_snapshot) **/
    public Builder mergeCaptureSnapshot(CaptureSnapshotRequest value) {
      // Merge example: with case 54 holding a non-default payload P, the result is P merged with
      // value through a fresh CaptureSnapshotRequest builder. P itself is not changed.
      if (captureSnapshotBuilder_ == null) {
        if (requestCase_ == 54 &&
            request_ != CaptureSnapshotRequest.getDefaultInstance()) {
          request_ = CaptureSnapshotRequest.newBuilder((CaptureSnapshotRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 54) {
          captureSnapshotBuilder_.mergeFrom(value);
        } else {
          captureSnapshotBuilder_.setMessage(value);
        }
      }
      requestCase_ = 54;
      return this;
    }

    /** field(54:capture_snapshot) **/
    public Builder clearCaptureSnapshot() {
      // Clearing another case's field leaves case 54 as it is; this one resets only while 54 is
      // active.
      if (captureSnapshotBuilder_ == null) {
        if (requestCase_ == 54) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 54) {
          requestCase_ = 0;
          request_ = null;
        }
        captureSnapshotBuilder_.clear();
      }
      return this;
    }

    /** field(54:capture_snapshot) **/
    public CaptureSnapshotRequest.Builder getCaptureSnapshotBuilder() {
      // Makes 54 the active case before returning the builder.
      return internalGetCaptureSnapshotFieldBuilder().getBuilder();
    }

    /** field(54:capture_snapshot) **/
    @Override
    public CaptureSnapshotRequestOrBuilder getCaptureSnapshotOrBuilder() {
      if ((requestCase_ == 54) && (captureSnapshotBuilder_ != null)) {
        return captureSnapshotBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 54) {
          return (CaptureSnapshotRequest) request_;
        }
        return CaptureSnapshotRequest.getDefaultInstance();
      }
    }

    private SingleFieldBuilder<CaptureSnapshotRequest, CaptureSnapshotRequest.Builder, CaptureSnapshotRequestOrBuilder>
        internalGetCaptureSnapshotFieldBuilder() {
      // First use seeds the builder from the stored payload only when case 54 is active; otherwise
      // it starts from the default instance, so data from another case never carries over.
      if (captureSnapshotBuilder_ == null) {
        if (!(requestCase_ == 54)) {
          request_ = CaptureSnapshotRequest.getDefaultInstance();
        }
        captureSnapshotBuilder_ = new SingleFieldBuilder<
            CaptureSnapshotRequest, CaptureSnapshotRequest.Builder, CaptureSnapshotRequestOrBuilder>(
            (CaptureSnapshotRequest) request_,
            getParentForChildren(),
            isClean());
        request_ = null;
      }
      requestCase_ = 54;
      onChanged();;
      return captureSnapshotBuilder_;
    }

    /** field(6:clear_event_tables) **/
    @Override
    public boolean hasClearEventTables() {
      // Field 6; the builder reports this case after setClearEventTables, mergeClearEventTables,
      // getClearEventTablesBuilder or a parsed tag 50.
      return requestCase_ == 6;
    }


    /** field(6:clear_event_tables) **/
    @Override
    public ClearEventTablesRequest getClearEventTables() {
      // With clearEventTablesBuilder_ present, the answer is the builder's built state, including
      // edits made through getClearEventTablesBuilder.
      if (clearEventTablesBuilder_ == null) {
        if (requestCase_ == 6) {
          return (ClearEventTablesRequest) request_;
        }
        return ClearEventTablesRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 6) {
          return clearEventTablesBuilder_.getMessage();
        }
        return ClearEventTablesRequest.getDefaultInstance();
      }
    }

    /** field(6:clear_event_tables) **/
    public Builder setClearEventTables(ClearEventTablesRequest value) {
      // A null value is rejected before anything changes when no field builder exists, so a failed
      // call leaves the previous case in place.
      if (clearEventTablesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        clearEventTablesBuilder_.setMessage(value);
      }
      requestCase_ = 6;
      return this;
    }

    /** field(6:clear_event_tables) **/
    public Builder setClearEventTables(ClearEventTablesRequest.Builder builderForValue) {
      if (clearEventTablesBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        clearEventTablesBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 6;
      return this;
    }

    /** field(6:clear_event_tables) **/
    public Builder mergeClearEventTables(ClearEventTablesRequest value) {
      // With no field builder and case 6 already set to a real payload, the two are combined; any
      // other starting state, including another case, ends with value as the payload.
      if (clearEventTablesBuilder_ == null) {
        if (requestCase_ == 6 &&
            request_ != ClearEventTablesRequest.getDefaultInstance()) {
          request_ = ClearEventTablesRequest.newBuilder((ClearEventTablesRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 6) {
          clearEventTablesBuilder_.mergeFrom(value);
        } else {
          clearEventTablesBuilder_.setMessage(value);
        }
      }
      requestCase_ = 6;
      return this;
    }

    /** field(6:clear_event_tables) **/
    public Builder clearClearEventTables() {
      // clearClearEventTables only resets the case when 6 is active; onChanged is skipped when
      // there was nothing to clear.
      if (clearEventTablesBuilder_ == null) {
        if (requestCase_ == 6) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 6) {
          requestCase_ = 0;
          request_ = null;
        }
        clearEventTablesBuilder_.clear();
      }
      return this;
    }

    /** field(6:clear_event_tables) **/
    public ClearEventTablesRequest.Builder getClearEventTablesBuilder() {
      // Returns the nested builder and as a side effect selects case 6, dropping whatever case was
      // active.
      return internalGetClearEventTablesFieldBuilder().getBuilder();
    }

    /** field(6:clear_event_tables) **/
    @Override
    public ClearEventTablesRequestOrBuilder getClearEventTablesOrBuilder() {
      if ((requestCase_ == 6) && (clearEventTablesBuilder_ != null)) {
        return clearEventTablesBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 6) {
          return (ClearEventTablesRequest) request_;
        }
        return ClearEventTablesRequest.getDefaultInstance();
      }
    }

    private SingleFieldBuilder<ClearEventTablesRequest, ClearEventTablesRequest.Builder, ClearEventTablesRequestOrBuilder>
        internalGetClearEventTablesFieldBuilder() {
      // Sets request_ to the default first when case 6 is not active, so the cast in the
      // constructor call never sees another case's payload.
      if (clearEventTablesBuilder_ == null) {
        if (!(requestCase_ == 6)) {
          request_ = ClearEventTablesRequest.getDefaultInstance();
        }
        clearEventTablesBuilder_ = new SingleFieldBuilder<
            ClearEventTablesRequest, ClearEventTablesRequest.Builder, ClearEventTablesRequestOrBuilder>(
            (ClearEventTablesRequest) request_,
            getParentForChildren(),
            isClean());
        request_ = null;
      }
      requestCase_ = 6;
      onChanged();;
      return clearEventTablesBuilder_;
    }

    /** field(38:download_snapshot) **/
    @Override
    public boolean hasDownloadSnapshot() {
      // Field 38, matched in the parser by tag 306.
      return requestCase_ == 38;
    }


    /** field(38:download_snapshot) **/
    @Override
    public DownloadSnapshotRequest getDownloadSnapshot() {
      // The inactive-case answer is always DownloadSnapshotRequest's default, whichever storage
      // mode the builder is in.
      if (downloadSnapshotBuilder_ == null) {
        if (requestCase_ == 38) {
          return (DownloadSnapshotRequest) request_;
        }
        return DownloadSnapshotRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 38) {
          return downloadSnapshotBuilder_.getMessage();
        }
        return DownloadSnapshotRequest.getDefaultInstance();
      }
    }

    /** field(38:download_snapshot) **/
    public Builder setDownloadSnapshot(DownloadSnapshotRequest value) {
      // Stores the value or hands it to downloadSnapshotBuilder_, then makes 38 the active case.
      if (downloadSnapshotBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        downloadSnapshotBuilder_.setMessage(value);
      }
      requestCase_ = 38;
      return this;
    }

    /** field(38:download_snapshot) **/
    public Builder setDownloadSnapshot(DownloadSnapshotRequest.Builder builderForValue) {
      if (downloadSnapshotBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        downloadSnapshotBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 38;
      return this;
    }

    /** field(38:download_snapshot) **/
    public Builder mergeDownloadSnapshot(DownloadSnapshotRequest value) {
      // The fresh-builder merge copies the current payload, so a DownloadSnapshotRequest obtained
      // earlier from getDownloadSnapshot keeps its old contents.
      if (downloadSnapshotBuilder_ == null) {
        if (requestCase_ == 38 &&
            request_ != DownloadSnapshotRequest.getDefaultInstance()) {
          request_ = DownloadSnapshotRequest.newBuilder((DownloadSnapshotRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 38) {
          downloadSnapshotBuilder_.mergeFrom(value);
        } else {
          downloadSnapshotBuilder_.setMessage(value);
        }
      }
      requestCase_ = 38;
      return this;
    }

    /** field(38:download_snapshot) **/
    public Builder clearDownloadSnapshot() {
      // Nothing happens unless case 38 is active and no field builder exists; with a builder
      // present, the builder is emptied in any case.
      if (downloadSnapshotBuilder_ == null) {
        if (requestCase_ == 38) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 38) {
          requestCase_ = 0;
          request_ = null;
        }
        downloadSnapshotBuilder_.clear();
      }
      return this;
    }

    /** field(38:download_snapshot) **/
    public DownloadSnapshotRequest.Builder getDownloadSnapshotBuilder() {
      // Calling this only to peek at the payload still switches the envelope to case 38.
      return internalGetDownloadSnapshotFieldBuilder().getBuilder();
    }

    /** field(38:download_snapshot) **/
    @Override
    public DownloadSnapshotRequestOrBuilder getDownloadSnapshotOrBuilder() {
      if ((requestCase_ == 38) && (downloadSnapshotBuilder_ != null)) {
        return downloadSnapshotBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 38) {
          return (DownloadSnapshotRequest) request_;
        }
        return DownloadSnapshotRequest.getDefaultInstance();
      }
    }

    private SingleFieldBuilder<DownloadSnapshotRequest, DownloadSnapshotRequest.Builder, DownloadSnapshotRequestOrBuilder>
        internalGetDownloadSnapshotFieldBuilder() {
      // The new field builder is tied to this builder through getParentForChildren and starts in
      // the same clean state that isClean reports.
      if (downloadSnapshotBuilder_ == null) {
        if (!(requestCase_ == 38)) {
          request_ = DownloadSnapshotRequest.getDefaultInstance();
        }
        downloadSnapshotBuilder_ = new SingleFieldBuilder<
            DownloadSnapshotRequest, DownloadSnapshotRequest.Builder, DownloadSnapshotRequestOrBuilder>(
            (DownloadSnapshotRequest) request_,
            getParentForChildren(),
            isClean());
        request_ = null;
      }
      requestCase_ = 38;
      onChanged();;
      return downloadSnapshotBuilder_;
    }

    /** field(43:echo_request) **/
    @Override
    public boolean hasEchoRequest() {
      // Field 43, read from tag 346.
      return requestCase_ == 43;
    }


    /** field(43:echo_request) **/
    @Override
    public EchoRequest getEchoRequest() {
      // Once echoRequestBuilder_ exists, request_ is null, so the payload has to come from
      // getMessage.
      if (echoRequestBuilder_ == null) {
        if (requestCase_ == 43) {
          return (EchoRequest) request_;
        }
        return EchoRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 43) {
          return echoRequestBuilder_.getMessage();
        }
        return EchoRequest.getDefaultInstance();
      }
    }

    /** field(43:echo_request) **/
    public Builder setEchoRequest(EchoRequest value) {
      // Setting case 43 replaces any other case; a request held for another number is no longer
      // reachable through this builder.
      if (echoRequestBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        echoRequestBuilder_.setMessage(value);
      }
      requestCase_ = 43;
      return this;
    }

    /** field(43:echo_request) **/
    public Builder setEchoRequest(EchoRequest.Builder builderForValue) {
      if (echoRequestBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        echoRequestBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 43;
      return this;
    }

    /** field(43:echo_request) **/
    public Builder mergeEchoRequest(EchoRequest value) {
      // Example: case 43 holds P and mergeEchoRequest(V) is called without a field builder;
      // request_ becomes a new message equal to P merged with V. With the default instance as P, V
      // is stored as it is.
      if (echoRequestBuilder_ == null) {
        if (requestCase_ == 43 &&
            request_ != EchoRequest.getDefaultInstance()) {
          request_ = EchoRequest.newBuilder((EchoRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 43) {
          echoRequestBuilder_.mergeFrom(value);
        } else {
          echoRequestBuilder_.setMessage(value);
        }
      }
      requestCase_ = 43;
      return this;
    }

    /** field(43:echo_request) **/
    public Builder clearEchoRequest() {
      // Resets the pair only for case 43. The field builder, if any, is cleared regardless, so
      // stale data cannot reappear later.
      if (echoRequestBuilder_ == null) {
        if (requestCase_ == 43) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 43) {
          requestCase_ = 0;
          request_ = null;
        }
        echoRequestBuilder_.clear();
      }
      return this;
    }

    /** field(43:echo_request) **/
    public EchoRequest.Builder getEchoRequestBuilder() {
      // The returned builder stays tied to this one; each edit through it marks this builder
      // changed.
      return internalGetEchoRequestFieldBuilder().getBuilder();
    }

    /** field(43:echo_request) **/
    @Override
    public EchoRequestOrBuilder getEchoRequestOrBuilder() {
      if ((requestCase_ == 43) && (echoRequestBuilder_ != null)) {
        return echoRequestBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 43) {
          return (EchoRequest) request_;
        }
        return EchoRequest.getDefaultInstance();
      }
    }

    private SingleFieldBuilder<EchoRequest, EchoRequest.Builder, EchoRequestOrBuilder>
        internalGetEchoRequestFieldBuilder() {
      // Seeds from request_ only when case 43 is active, then clears request_ because the field
      // builder owns the payload from now on.
      if (echoRequestBuilder_ == null) {
        if (!(requestCase_ == 43)) {
          request_ = EchoRequest.getDefaultInstance();
        }
        echoRequestBuilder_ = new SingleFieldBuilder<
            EchoRequest, EchoRequest.Builder, EchoRequestOrBuilder>(
            (EchoRequest) request_,
            getParentForChildren(),
            isClean());
        request_ = null;
      }
      requestCase_ = 43;
      onChanged();;
      return echoRequestBuilder_;
    }

    /** field(46:error_request) **/
    @Override
    public boolean hasErrorRequest() {
      // Field 46, read from tag 370.
      return requestCase_ == 46;
    }


    /** field(46:error_request) **/
    @Override
    public ErrorRequest getErrorRequest() {
      // Either source gives an ErrorRequest, never null: the direct payload, the field builder's
      // message or the default.
      if (errorRequestBuilder_ == null) {
        if (requestCase_ == 46) {
          return (ErrorRequest) request_;
        }
        return ErrorRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 46) {
          return errorRequestBuilder_.getMessage();
        }
        return ErrorRequest.getDefaultInstance();
      }
    }

    /** field(46:error_request) **/
    public Builder setErrorRequest(ErrorRequest value) {
      // Without errorRequestBuilder_, null is refused before the case changes.
      if (errorRequestBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        errorRequestBuilder_.setMessage(value);
      }
      requestCase_ = 46;
      return this;
    }

    /** field(46:error_request) **/
    public Builder setErrorRequest(ErrorRequest.Builder builderForValue) {
      // The builder argument is built once here; it is not kept.
      if (errorRequestBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        errorRequestBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 46;
      return this;
    }

    /** field(46:error_request) **/
    public Builder mergeErrorRequest(ErrorRequest value) {
      // Merging into a different active case does not combine anything: value simply becomes the
      // case-46 payload.
      if (errorRequestBuilder_ == null) {
        if (requestCase_ == 46 &&
            request_ != ErrorRequest.getDefaultInstance()) {
          request_ = ErrorRequest.newBuilder((ErrorRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 46) {
          errorRequestBuilder_.mergeFrom(value);
        } else {
          errorRequestBuilder_.setMessage(value);
        }
      }
      requestCase_ = 46;
      return this;
    }
    /**
     * Leaves any other active case alone; only case 46 is reset.
     */
    public Builder clearErrorRequest() {
      if (errorRequestBuilder_ == null) {
        if (requestCase_ == 46) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 46) {
          requestCase_ = 0;
          request_ = null;
        }
        errorRequestBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 46 and returns a builder whose edits appear in the next build.
     */
    public ErrorRequest.Builder getErrorRequestBuilder() {
      return internalGetErrorRequestFieldBuilder().getBuilder();
    }
    /**
     * Shows unbuilt edits through the field builder when it exists and case 46 is active.
     */
    @Override
    public ErrorRequestOrBuilder getErrorRequestOrBuilder() {
      if ((requestCase_ == 46) && (errorRequestBuilder_ != null)) {
        return errorRequestBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 46) {
          return (ErrorRequest) request_;
        }
        return ErrorRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-46 field builder, seeding it from request_ only when that request_
     * holds case 46.
     */
    private SingleFieldBuilder<
        ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder> 
        internalGetErrorRequestFieldBuilder() {
      if (errorRequestBuilder_ == null) {
        if (!(requestCase_ == 46)) {
          request_ = ErrorRequest.getDefaultInstance();
        }
        errorRequestBuilder_ = new SingleFieldBuilder<
            ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder>(
                (ErrorRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 46;
      onChanged();
      return errorRequestBuilder_;
    }
    /**
     * Field 9, read from tag 74.
     */
    @Override
    public boolean hasForceGc() {
      return requestCase_ == 9;
    }
    /**
     * With case 9 inactive this gives the default ForceGcRequest even when forceGcBuilder_ still
     * holds old data.
     */
    @Override
    public ForceGcRequest getForceGc() {
      if (forceGcBuilder_ == null) {
        if (requestCase_ == 9) {
          return (ForceGcRequest) request_;
        }
        return ForceGcRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 9) {
          return forceGcBuilder_.getMessage();
        }
        return ForceGcRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces any active case with case 9 holding value.
     */
    public Builder setForceGc(ForceGcRequest value) {
      if (forceGcBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        forceGcBuilder_.setMessage(value);
      }
      requestCase_ = 9;
      return this;
    }
    /**
     * Takes a snapshot of builderForValue by building it now.
     */
    public Builder setForceGc(
        ForceGcRequest.Builder builderForValue) {
      if (forceGcBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        forceGcBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 9;
      return this;
    }
    /**
     * Merges only into an existing case-9 payload; from any other state, including case 0, value
     * becomes the payload.
     */
    public Builder mergeForceGc(ForceGcRequest value) {
      if (forceGcBuilder_ == null) {
        if (requestCase_ == 9 &&
            request_ != ForceGcRequest.getDefaultInstance()) {
          request_ =
            ForceGcRequest.newBuilder((ForceGcRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 9) {
          forceGcBuilder_.mergeFrom(value);
        } else {
          forceGcBuilder_.setMessage(value);
        }
      }
      requestCase_ = 9;
      return this;
    }
    /**
     * No change and no onChanged call unless case 9 is active or a field builder exists.
     */
    public Builder clearForceGc() {
      if (forceGcBuilder_ == null) {
        if (requestCase_ == 9) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 9) {
          requestCase_ = 0;
          request_ = null;
        }
        forceGcBuilder_.clear();
      }
      return this;
    }
    /**
     * Also makes case 9 active, so it is not a read-only call.
     */
    public ForceGcRequest.Builder getForceGcBuilder() {
      return internalGetForceGcFieldBuilder().getBuilder();
    }
    @Override
    public ForceGcRequestOrBuilder getForceGcOrBuilder() {
      if ((requestCase_ == 9) && (forceGcBuilder_ != null)) {
        return forceGcBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 9) {
          return (ForceGcRequest) request_;
        }
        return ForceGcRequest.getDefaultInstance();
      }
    }
    /**
     * After this runs, forceGcBuilder_ holds the payload and buildPartialOneofs reads it for case
     * 9.
     */
    private SingleFieldBuilder<
        ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder> 
        internalGetForceGcFieldBuilder() {
      if (forceGcBuilder_ == null) {
        if (!(requestCase_ == 9)) {
          request_ = ForceGcRequest.getDefaultInstance();
        }
        forceGcBuilder_ = new SingleFieldBuilder<
            ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder>(
                (ForceGcRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 9;
      onChanged();
      return forceGcBuilder_;
    }
    /**
     * Field 44, read from tag 354.
     */
    @Override
    public boolean hasGatherClassInstanceStatistics() {
      return requestCase_ == 44;
    }
    /**
     * Reads the field builder's built message when one exists, otherwise request_.
     */
    @Override
    public GatherClassInstanceStatisticsRequest getGatherClassInstanceStatistics() {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (requestCase_ == 44) {
          return (GatherClassInstanceStatisticsRequest) request_;
        }
        return GatherClassInstanceStatisticsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 44) {
          return gatherClassInstanceStatisticsBuilder_.getMessage();
        }
        return GatherClassInstanceStatisticsRequest.getDefaultInstance();
      }
    }
    /**
     * The null check applies only on the path without a field builder.
     */
    public Builder setGatherClassInstanceStatistics(GatherClassInstanceStatisticsRequest value) {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        gatherClassInstanceStatisticsBuilder_.setMessage(value);
      }
      requestCase_ = 44;
      return this;
    }
    /**
     * builderForValue.build() is evaluated once; the builder is not retained.
     */
    public Builder setGatherClassInstanceStatistics(
        GatherClassInstanceStatisticsRequest.Builder builderForValue) {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        gatherClassInstanceStatisticsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 44;
      return this;
    }
    /**
     * A merge into case 44 from a different case discards the previous case's payload.
     */
    public Builder mergeGatherClassInstanceStatistics(GatherClassInstanceStatisticsRequest value) {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (requestCase_ == 44 &&
            request_ != GatherClassInstanceStatisticsRequest.getDefaultInstance()) {
          request_ =
            GatherClassInstanceStatisticsRequest.newBuilder((GatherClassInstanceStatisticsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 44) {
          gatherClassInstanceStatisticsBuilder_.mergeFrom(value);
        } else {
          gatherClassInstanceStatisticsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 44;
      return this;
    }
    /**
     * Clears case 44 only when it is active; the field builder, if created, is emptied either way.
     */
    public Builder clearGatherClassInstanceStatistics() {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (requestCase_ == 44) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 44) {
          requestCase_ = 0;
          request_ = null;
        }
        gatherClassInstanceStatisticsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 44 and returns its nested builder.
     */
    public GatherClassInstanceStatisticsRequest.Builder getGatherClassInstanceStatisticsBuilder() {
      return internalGetGatherClassInstanceStatisticsFieldBuilder().getBuilder();
    }
    @Override
    public GatherClassInstanceStatisticsRequestOrBuilder getGatherClassInstanceStatisticsOrBuilder() {
      if ((requestCase_ == 44) && (gatherClassInstanceStatisticsBuilder_ != null)) {
        return gatherClassInstanceStatisticsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 44) {
          return (GatherClassInstanceStatisticsRequest) request_;
        }
        return GatherClassInstanceStatisticsRequest.getDefaultInstance();
      }
    }
    /**
     * Seeds the new field builder with the default when case 44 was not active before.
     */
    private SingleFieldBuilder<
        GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder> 
        internalGetGatherClassInstanceStatisticsFieldBuilder() {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (!(requestCase_ == 44)) {
          request_ = GatherClassInstanceStatisticsRequest.getDefaultInstance();
        }
        gatherClassInstanceStatisticsBuilder_ = new SingleFieldBuilder<
            GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder>(
                (GatherClassInstanceStatisticsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 44;
      onChanged();
      return gatherClassInstanceStatisticsBuilder_;
    }
    /**
     * Field 10, read from tag 82.
     */
    @Override
    public boolean hasGetAgentInfo() {
      return requestCase_ == 10;
    }
    /**
     * Never null, like every getter here; inactive means the default GetAgentInfoRequest.
     */
    @Override
    public GetAgentInfoRequest getGetAgentInfo() {
      if (getAgentInfoBuilder_ == null) {
        if (requestCase_ == 10) {
          return (GetAgentInfoRequest) request_;
        }
        return GetAgentInfoRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 10) {
          return getAgentInfoBuilder_.getMessage();
        }
        return GetAgentInfoRequest.getDefaultInstance();
      }
    }
    /**
     * Sets case 10; a field builder, if present, receives the value instead of request_.
     */
    public Builder setGetAgentInfo(GetAgentInfoRequest value) {
      if (getAgentInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getAgentInfoBuilder_.setMessage(value);
      }
      requestCase_ = 10;
      return this;
    }
    public Builder setGetAgentInfo(
        GetAgentInfoRequest.Builder builderForValue) {
      if (getAgentInfoBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getAgentInfoBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 10;
      return this;
    }
    /**
     * The copy-and-merge path keeps the earlier payload object unchanged and stores a new one.
     */
    public Builder mergeGetAgentInfo(GetAgentInfoRequest value) {
      if (getAgentInfoBuilder_ == null) {
        if (requestCase_ == 10 &&
            request_ != GetAgentInfoRequest.getDefaultInstance()) {
          request_ =
            GetAgentInfoRequest.newBuilder((GetAgentInfoRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 10) {
          getAgentInfoBuilder_.mergeFrom(value);
        } else {
          getAgentInfoBuilder_.setMessage(value);
        }
      }
      requestCase_ = 10;
      return this;
    }
    /**
     * Other cases are untouched when case 10 is not active.
     */
    public Builder clearGetAgentInfo() {
      if (getAgentInfoBuilder_ == null) {
        if (requestCase_ == 10) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 10) {
          requestCase_ = 0;
          request_ = null;
        }
        getAgentInfoBuilder_.clear();
      }
      return this;
    }
    /**
     * Returns a builder and makes case 10 active as a side effect.
     */
    public GetAgentInfoRequest.Builder getGetAgentInfoBuilder() {
      return internalGetGetAgentInfoFieldBuilder().getBuilder();
    }
    @Override
    public GetAgentInfoRequestOrBuilder getGetAgentInfoOrBuilder() {
      if ((requestCase_ == 10) && (getAgentInfoBuilder_ != null)) {
        return getAgentInfoBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 10) {
          return (GetAgentInfoRequest) request_;
        }
        return GetAgentInfoRequest.getDefaultInstance();
      }
    }
    /**
     * Creates the case-10 field builder on first use and clears request_ once it owns the payload.
     */
    private SingleFieldBuilder<
        GetAgentInfoRequest, GetAgentInfoRequest.Builder, GetAgentInfoRequestOrBuilder> 
        internalGetGetAgentInfoFieldBuilder() {
      if (getAgentInfoBuilder_ == null) {
        if (!(requestCase_ == 10)) {
          request_ = GetAgentInfoRequest.getDefaultInstance();
        }
        getAgentInfoBuilder_ = new SingleFieldBuilder<
            GetAgentInfoRequest, GetAgentInfoRequest.Builder, GetAgentInfoRequestOrBuilder>(
                (GetAgentInfoRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 10;
      onChanged();
      return getAgentInfoBuilder_;
    }
    /**
     * Field 11, read from tag 90.
     */
    @Override
    public boolean hasGetAllocationProfilingOptions() {
      return requestCase_ == 11;
    }
    /**
     * Reads from the field builder when present, otherwise from request_.
     */
    @Override
    public GetAllocationProfilingOptionsRequest getGetAllocationProfilingOptions() {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 11) {
          return (GetAllocationProfilingOptionsRequest) request_;
        }
        return GetAllocationProfilingOptionsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 11) {
          return getAllocationProfilingOptionsBuilder_.getMessage();
        }
        return GetAllocationProfilingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces the active case with case 11.
     */
    public Builder setGetAllocationProfilingOptions(GetAllocationProfilingOptionsRequest value) {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getAllocationProfilingOptionsBuilder_.setMessage(value);
      }
      requestCase_ = 11;
      return this;
    }
    public Builder setGetAllocationProfilingOptions(
        GetAllocationProfilingOptionsRequest.Builder builderForValue) {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getAllocationProfilingOptionsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 11;
      return this;
    }
    /**
     * Merging where case 11 holds a non-default payload combines both; otherwise value replaces
     * the payload.
     */
    public Builder mergeGetAllocationProfilingOptions(GetAllocationProfilingOptionsRequest value) {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 11 &&
            request_ != GetAllocationProfilingOptionsRequest.getDefaultInstance()) {
          request_ =
            GetAllocationProfilingOptionsRequest.newBuilder((GetAllocationProfilingOptionsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 11) {
          getAllocationProfilingOptionsBuilder_.mergeFrom(value);
        } else {
          getAllocationProfilingOptionsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 11;
      return this;
    }
    /**
     * A no-op unless case 11 is active or a field builder exists to empty.
     */
    public Builder clearGetAllocationProfilingOptions() {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 11) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 11) {
          requestCase_ = 0;
          request_ = null;
        }
        getAllocationProfilingOptionsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 11 and exposes its nested builder.
     */
    public GetAllocationProfilingOptionsRequest.Builder getGetAllocationProfilingOptionsBuilder() {
      return internalGetGetAllocationProfilingOptionsFieldBuilder().getBuilder();
    }
    @Override
    public GetAllocationProfilingOptionsRequestOrBuilder getGetAllocationProfilingOptionsOrBuilder() {
      if ((requestCase_ == 11) && (getAllocationProfilingOptionsBuilder_ != null)) {
        return getAllocationProfilingOptionsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 11) {
          return (GetAllocationProfilingOptionsRequest) request_;
        }
        return GetAllocationProfilingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * First call turns the stored case-11 payload, or a default, into a field builder.
     */
    private SingleFieldBuilder<
        GetAllocationProfilingOptionsRequest, GetAllocationProfilingOptionsRequest.Builder, GetAllocationProfilingOptionsRequestOrBuilder> 
        internalGetGetAllocationProfilingOptionsFieldBuilder() {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        if (!(requestCase_ == 11)) {
          request_ = GetAllocationProfilingOptionsRequest.getDefaultInstance();
        }
        getAllocationProfilingOptionsBuilder_ = new SingleFieldBuilder<
            GetAllocationProfilingOptionsRequest, GetAllocationProfilingOptionsRequest.Builder, GetAllocationProfilingOptionsRequestOrBuilder>(
                (GetAllocationProfilingOptionsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 11;
      onChanged();
      return getAllocationProfilingOptionsBuilder_;
    }
    /**
     * Field 55, the highest number in the oneof, read from tag 442.
     */
    @Override
    public boolean hasGetCpuProfilingOptions() {
      return requestCase_ == 55;
    }
    /**
     * Reads the active case-55 payload from whichever store currently owns it.
     */
    @Override
    public GetCpuProfilingOptionsRequest getGetCpuProfilingOptions() {
      if (getCpuProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 55) {
          return (GetCpuProfilingOptionsRequest) request_;
        }
        return GetCpuProfilingOptionsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 55) {
          return getCpuProfilingOptionsBuilder_.getMessage();
        }
        return GetCpuProfilingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces the active case with case 55.
     */
    public Builder setGetCpuProfilingOptions(GetCpuProfilingOptionsRequest value) {
      if (getCpuProfilingOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getCpuProfilingOptionsBuilder_.setMessage(value);
      }
      requestCase_ = 55;
      return this;
    }
    public Builder setGetCpuProfilingOptions(
        GetCpuProfilingOptionsRequest.Builder builderForValue) {
      if (getCpuProfilingOptionsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getCpuProfilingOptionsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 55;
      return this;
    }
    /**
     * Example: case 55 holds P and no field builder exists; request_ becomes P merged with value
     * in a fresh message, and the case stays 55.
     */
    public Builder mergeGetCpuProfilingOptions(GetCpuProfilingOptionsRequest value) {
      if (getCpuProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 55 &&
            request_ != GetCpuProfilingOptionsRequest.getDefaultInstance()) {
          request_ =
            GetCpuProfilingOptionsRequest.newBuilder((GetCpuProfilingOptionsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 55) {
          getCpuProfilingOptionsBuilder_.mergeFrom(value);
        } else {
          getCpuProfilingOptionsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 55;
      return this;
    }
    /**
     * Resets the pair only when case 55 is active; an existing field builder is emptied
     * regardless.
     */
    public Builder clearGetCpuProfilingOptions() {
      if (getCpuProfilingOptionsBuilder_ == null) {
        if (requestCase_ == 55) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 55) {
          requestCase_ = 0;
          request_ = null;
        }
        getCpuProfilingOptionsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 55 and hands out its builder.
     */
    public GetCpuProfilingOptionsRequest.Builder getGetCpuProfilingOptionsBuilder() {
      return internalGetGetCpuProfilingOptionsFieldBuilder().getBuilder();
    }
    @Override
    public GetCpuProfilingOptionsRequestOrBuilder getGetCpuProfilingOptionsOrBuilder() {
      if ((requestCase_ == 55) && (getCpuProfilingOptionsBuilder_ != null)) {
        return getCpuProfilingOptionsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 55) {
          return (GetCpuProfilingOptionsRequest) request_;
        }
        return GetCpuProfilingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * Seeds from request_ only for an active case 55, then hands ownership of the payload to the
     * field builder.
     */
    private SingleFieldBuilder<
        GetCpuProfilingOptionsRequest, GetCpuProfilingOptionsRequest.Builder, GetCpuProfilingOptionsRequestOrBuilder> 
        internalGetGetCpuProfilingOptionsFieldBuilder() {
      if (getCpuProfilingOptionsBuilder_ == null) {
        if (!(requestCase_ == 55)) {
          request_ = GetCpuProfilingOptionsRequest.getDefaultInstance();
        }
        getCpuProfilingOptionsBuilder_ = new SingleFieldBuilder<
            GetCpuProfilingOptionsRequest, GetCpuProfilingOptionsRequest.Builder, GetCpuProfilingOptionsRequestOrBuilder>(
                (GetCpuProfilingOptionsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 55;
      onChanged();
      return getCpuProfilingOptionsBuilder_;
    }
    
    // request case 12
    @Override
    public boolean hasGetDatabaseStatistics() {
      // Field 12, read from tag 98.
      return requestCase_ == 12;
    }

    /**
     * Returns the case-12 payload or the default GetDatabaseStatisticsRequest.
     */
    @Override
    public GetDatabaseStatisticsRequest getGetDatabaseStatistics() {
      if (getDatabaseStatisticsBuilder_ == null) {
        if (requestCase_ == 12) {
          return (GetDatabaseStatisticsRequest) request_;
        }
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 12) {
          return getDatabaseStatisticsBuilder_.getMessage();
        }
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 12.
     */
    public Builder setGetDatabaseStatistics(GetDatabaseStatisticsRequest value) {
      if (getDatabaseStatisticsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getDatabaseStatisticsBuilder_.setMessage(value);
      }
      requestCase_ = 12;
      return this;
    }
    /**
     * Builds the argument builder once at call time.
     */
    public Builder setGetDatabaseStatistics(
        GetDatabaseStatisticsRequest.Builder builderForValue) {
      if (getDatabaseStatisticsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getDatabaseStatisticsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 12;
      return this;
    }
    /**
     * With the same case and a non-default payload the two are merged; otherwise value becomes the
     * payload.
     */
    public Builder mergeGetDatabaseStatistics(GetDatabaseStatisticsRequest value) {
      if (getDatabaseStatisticsBuilder_ == null) {
        if (requestCase_ == 12 &&
            request_ != GetDatabaseStatisticsRequest.getDefaultInstance()) {
          request_ = GetDatabaseStatisticsRequest.newBuilder((GetDatabaseStatisticsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 12) {
          getDatabaseStatisticsBuilder_.mergeFrom(value);
        } else {
          getDatabaseStatisticsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 12;
      return this;
    }
    /**
     * Resets only case 12; other active cases are left alone.
     */
    public Builder clearGetDatabaseStatistics() {
      if (getDatabaseStatisticsBuilder_ == null) {
        if (requestCase_ == 12) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 12) {
          requestCase_ = 0;
          request_ = null;
        }
        getDatabaseStatisticsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 12 as a side effect of returning the builder.
     */
    public GetDatabaseStatisticsRequest.Builder getGetDatabaseStatisticsBuilder() {
      return internalGetGetDatabaseStatisticsFieldBuilder().getBuilder();
    }
    @Override
    public GetDatabaseStatisticsRequestOrBuilder getGetDatabaseStatisticsOrBuilder() {
      if ((requestCase_ == 12) && (getDatabaseStatisticsBuilder_ != null)) {
        return getDatabaseStatisticsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 12) {
          return (GetDatabaseStatisticsRequest) request_;
        }
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-12 field builder; afterwards request_ is null while case 12 stays
     * active.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder>
        internalGetGetDatabaseStatisticsFieldBuilder() {
      if (getDatabaseStatisticsBuilder_ == null) {
        if (!(requestCase_ == 12)) {
          request_ = GetDatabaseStatisticsRequest.getDefaultInstance();
        }
        getDatabaseStatisticsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder>(
                (GetDatabaseStatisticsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 12;
      onChanged();
      return getDatabaseStatisticsBuilder_;
    }

    /**
     * Field 19, read from tag 154.
     */
    @Override
    public boolean hasGetDownloadableSnapshots() {
      return requestCase_ == 19;
    }
    /**
     * Either store answers for case 19; otherwise the default instance.
     */
    @Override
    public GetDownloadableSnapshotsRequest getGetDownloadableSnapshots() {
      if (getDownloadableSnapshotsBuilder_ == null) {
        if (requestCase_ == 19) {
          return (GetDownloadableSnapshotsRequest) request_;
        }
        return GetDownloadableSnapshotsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 19) {
          return getDownloadableSnapshotsBuilder_.getMessage();
        }
        return GetDownloadableSnapshotsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 19.
     */
    public Builder setGetDownloadableSnapshots(GetDownloadableSnapshotsRequest value) {
      if (getDownloadableSnapshotsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getDownloadableSnapshotsBuilder_.setMessage(value);
      }
      requestCase_ = 19;
      return this;
    }
    public Builder setGetDownloadableSnapshots(
        GetDownloadableSnapshotsRequest.Builder builderForValue) {
      if (getDownloadableSnapshotsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getDownloadableSnapshotsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 19;
      return this;
    }
    /**
     * Merges into an existing case-19 payload, otherwise takes value as the whole payload.
     */
    public Builder mergeGetDownloadableSnapshots(GetDownloadableSnapshotsRequest value) {
      if (getDownloadableSnapshotsBuilder_ == null) {
        if (requestCase_ == 19 &&
            request_ != GetDownloadableSnapshotsRequest.getDefaultInstance()) {
          request_ = GetDownloadableSnapshotsRequest.newBuilder((GetDownloadableSnapshotsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 19) {
          getDownloadableSnapshotsBuilder_.mergeFrom(value);
        } else {
          getDownloadableSnapshotsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 19;
      return this;
    }
    /**
     * No effect on another active case.
     */
    public Builder clearGetDownloadableSnapshots() {
      if (getDownloadableSnapshotsBuilder_ == null) {
        if (requestCase_ == 19) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 19) {
          requestCase_ = 0;
          request_ = null;
        }
        getDownloadableSnapshotsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 19 and returns the nested builder.
     */
    public GetDownloadableSnapshotsRequest.Builder getGetDownloadableSnapshotsBuilder() {
      return internalGetGetDownloadableSnapshotsFieldBuilder().getBuilder();
    }
    @Override
    public GetDownloadableSnapshotsRequestOrBuilder getGetDownloadableSnapshotsOrBuilder() {
      if ((requestCase_ == 19) && (getDownloadableSnapshotsBuilder_ != null)) {
        return getDownloadableSnapshotsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 19) {
          return (GetDownloadableSnapshotsRequest) request_;
        }
        return GetDownloadableSnapshotsRequest.getDefaultInstance();
      }
    }
    /**
     * Seeds the case-19 field builder from request_ or the default, depending on the active case.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder>
        internalGetGetDownloadableSnapshotsFieldBuilder() {
      if (getDownloadableSnapshotsBuilder_ == null) {
        if (!(requestCase_ == 19)) {
          request_ = GetDownloadableSnapshotsRequest.getDefaultInstance();
        }
        getDownloadableSnapshotsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder>(
                (GetDownloadableSnapshotsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 19;
      onChanged();
      return getDownloadableSnapshotsBuilder_;
    }

    /**
     * Field 50, read from tag 402.
     */
    @Override
    public boolean hasGetJfrConfigs() {
      return requestCase_ == 50;
    }
    /**
     * Answers from the field builder when it exists, otherwise from request_.
     */
    @Override
    public GetJfrConfigsRequest getGetJfrConfigs() {
      if (getJfrConfigsBuilder_ == null) {
        if (requestCase_ == 50) {
          return (GetJfrConfigsRequest) request_;
        }
        return GetJfrConfigsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 50) {
          return getJfrConfigsBuilder_.getMessage();
        }
        return GetJfrConfigsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 50.
     */
    public Builder setGetJfrConfigs(GetJfrConfigsRequest value) {
      if (getJfrConfigsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getJfrConfigsBuilder_.setMessage(value);
      }
      requestCase_ = 50;
      return this;
    }
    public Builder setGetJfrConfigs(
        GetJfrConfigsRequest.Builder builderForValue) {
      if (getJfrConfigsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getJfrConfigsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 50;
      return this;
    }
    /**
     * Merges only into an active, non-default case-50 payload.
     */
    public Builder mergeGetJfrConfigs(GetJfrConfigsRequest value) {
      if (getJfrConfigsBuilder_ == null) {
        if (requestCase_ == 50 &&
            request_ != GetJfrConfigsRequest.getDefaultInstance()) {
          request_ = GetJfrConfigsRequest.newBuilder((GetJfrConfigsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 50) {
          getJfrConfigsBuilder_.mergeFrom(value);
        } else {
          getJfrConfigsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 50;
      return this;
    }
    /**
     * Clears only case 50; the field builder is emptied whenever it exists.
     */
    public Builder clearGetJfrConfigs() {
      if (getJfrConfigsBuilder_ == null) {
        if (requestCase_ == 50) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 50) {
          requestCase_ = 0;
          request_ = null;
        }
        getJfrConfigsBuilder_.clear();
      }
      return this;
    }
    /**
     * Returning the builder makes case 50 active.
     */
    public GetJfrConfigsRequest.Builder getGetJfrConfigsBuilder() {
      return internalGetGetJfrConfigsFieldBuilder().getBuilder();
    }
    @Override
    public GetJfrConfigsRequestOrBuilder getGetJfrConfigsOrBuilder() {
      if ((requestCase_ == 50) && (getJfrConfigsBuilder_ != null)) {
        return getJfrConfigsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 50) {
          return (GetJfrConfigsRequest) request_;
        }
        return GetJfrConfigsRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-50 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder>
        internalGetGetJfrConfigsFieldBuilder() {
      if (getJfrConfigsBuilder_ == null) {
        if (!(requestCase_ == 50)) {
          request_ = GetJfrConfigsRequest.getDefaultInstance();
        }
        getJfrConfigsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder>(
                (GetJfrConfigsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 50;
      onChanged();
      return getJfrConfigsBuilder_;
    }

    /**
     * Field 51, read from tag 410.
     */
    @Override
    public boolean hasGetJfrRecordingOptions() {
      return requestCase_ == 51;
    }
    /**
     * Returns the case-51 payload or the default.
     */
    @Override
    public GetJfrRecordingOptionsRequest getGetJfrRecordingOptions() {
      if (getJfrRecordingOptionsBuilder_ == null) {
        if (requestCase_ == 51) {
          return (GetJfrRecordingOptionsRequest) request_;
        }
        return GetJfrRecordingOptionsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 51) {
          return getJfrRecordingOptionsBuilder_.getMessage();
        }
        return GetJfrRecordingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 51.
     */
    public Builder setGetJfrRecordingOptions(GetJfrRecordingOptionsRequest value) {
      if (getJfrRecordingOptionsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getJfrRecordingOptionsBuilder_.setMessage(value);
      }
      requestCase_ = 51;
      return this;
    }
    public Builder setGetJfrRecordingOptions(
        GetJfrRecordingOptionsRequest.Builder builderForValue) {
      if (getJfrRecordingOptionsBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getJfrRecordingOptionsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 51;
      return this;
    }
    /**
     * Same merge rules as the other cases, applied to case 51.
     */
    public Builder mergeGetJfrRecordingOptions(GetJfrRecordingOptionsRequest value) {
      if (getJfrRecordingOptionsBuilder_ == null) {
        if (requestCase_ == 51 &&
            request_ != GetJfrRecordingOptionsRequest.getDefaultInstance()) {
          request_ = GetJfrRecordingOptionsRequest.newBuilder((GetJfrRecordingOptionsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 51) {
          getJfrRecordingOptionsBuilder_.mergeFrom(value);
        } else {
          getJfrRecordingOptionsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 51;
      return this;
    }
    /**
     * Resets the case only when 51 is active.
     */
    public Builder clearGetJfrRecordingOptions() {
      if (getJfrRecordingOptionsBuilder_ == null) {
        if (requestCase_ == 51) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 51) {
          requestCase_ = 0;
          request_ = null;
        }
        getJfrRecordingOptionsBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 51 as a side effect.
     */
    public GetJfrRecordingOptionsRequest.Builder getGetJfrRecordingOptionsBuilder() {
      return internalGetGetJfrRecordingOptionsFieldBuilder().getBuilder();
    }
    @Override
    public GetJfrRecordingOptionsRequestOrBuilder getGetJfrRecordingOptionsOrBuilder() {
      if ((requestCase_ == 51) && (getJfrRecordingOptionsBuilder_ != null)) {
        return getJfrRecordingOptionsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 51) {
          return (GetJfrRecordingOptionsRequest) request_;
        }
        return GetJfrRecordingOptionsRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-51 field builder and takes over request_.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder>
        internalGetGetJfrRecordingOptionsFieldBuilder() {
      if (getJfrRecordingOptionsBuilder_ == null) {
        if (!(requestCase_ == 51)) {
          request_ = GetJfrRecordingOptionsRequest.getDefaultInstance();
        }
        getJfrRecordingOptionsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder>(
                (GetJfrRecordingOptionsRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 51;
      onChanged();
      return getJfrRecordingOptionsBuilder_;
    }

    /**
     * Field 14, read from tag 114.
     */
    @Override
    public boolean hasGetJvmDeadlockThreadDump() {
      return requestCase_ == 14;
    }
    /**
     * Returns the case-14 payload or the default.
     */
    @Override
    public GetJvmDeadlockThreadDumpRequest getGetJvmDeadlockThreadDump() {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        if (requestCase_ == 14) {
          return (GetJvmDeadlockThreadDumpRequest) request_;
        }
        return GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 14) {
          return getJvmDeadlockThreadDumpBuilder_.getMessage();
        }
        return GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 14.
     */
    public Builder setGetJvmDeadlockThreadDump(GetJvmDeadlockThreadDumpRequest value) {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getJvmDeadlockThreadDumpBuilder_.setMessage(value);
      }
      requestCase_ = 14;
      return this;
    }
    public Builder setGetJvmDeadlockThreadDump(
        GetJvmDeadlockThreadDumpRequest.Builder builderForValue) {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getJvmDeadlockThreadDumpBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 14;
      return this;
    }
    /**
     * Combines payloads only when case 14 is already active with a non-default payload.
     */
    public Builder mergeGetJvmDeadlockThreadDump(GetJvmDeadlockThreadDumpRequest value) {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        if (requestCase_ == 14 &&
            request_ != GetJvmDeadlockThreadDumpRequest.getDefaultInstance()) {
          request_ = GetJvmDeadlockThreadDumpRequest.newBuilder((GetJvmDeadlockThreadDumpRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 14) {
          getJvmDeadlockThreadDumpBuilder_.mergeFrom(value);
        } else {
          getJvmDeadlockThreadDumpBuilder_.setMessage(value);
        }
      }
      requestCase_ = 14;
      return this;
    }
    /**
     * Leaves other cases untouched.
     */
    public Builder clearGetJvmDeadlockThreadDump() {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        if (requestCase_ == 14) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 14) {
          requestCase_ = 0;
          request_ = null;
        }
        getJvmDeadlockThreadDumpBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 14 as a side effect of returning the builder.
     */
    public GetJvmDeadlockThreadDumpRequest.Builder getGetJvmDeadlockThreadDumpBuilder() {
      return internalGetGetJvmDeadlockThreadDumpFieldBuilder().getBuilder();
    }
    @Override
    public GetJvmDeadlockThreadDumpRequestOrBuilder getGetJvmDeadlockThreadDumpOrBuilder() {
      if ((requestCase_ == 14) && (getJvmDeadlockThreadDumpBuilder_ != null)) {
        return getJvmDeadlockThreadDumpBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 14) {
          return (GetJvmDeadlockThreadDumpRequest) request_;
        }
        return GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-14 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder>
        internalGetGetJvmDeadlockThreadDumpFieldBuilder() {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        if (!(requestCase_ == 14)) {
          request_ = GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
        }
        getJvmDeadlockThreadDumpBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder>(
                (GetJvmDeadlockThreadDumpRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 14;
      onChanged();
      return getJvmDeadlockThreadDumpBuilder_;
    }

    /**
     * Field 15, read from tag 122.
     */
    @Override
    public boolean hasGetOomeDumperStatus() {
      return requestCase_ == 15;
    }
    /**
     * Returns the case-15 payload or the default.
     */
    @Override
    public GetOomeDumperStatusRequest getGetOomeDumperStatus() {
      if (getOomeDumperStatusBuilder_ == null) {
        if (requestCase_ == 15) {
          return (GetOomeDumperStatusRequest) request_;
        }
        return GetOomeDumperStatusRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 15) {
          return getOomeDumperStatusBuilder_.getMessage();
        }
        return GetOomeDumperStatusRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 15.
     */
    public Builder setGetOomeDumperStatus(GetOomeDumperStatusRequest value) {
      if (getOomeDumperStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getOomeDumperStatusBuilder_.setMessage(value);
      }
      requestCase_ = 15;
      return this;
    }
    public Builder setGetOomeDumperStatus(
        GetOomeDumperStatusRequest.Builder builderForValue) {
      if (getOomeDumperStatusBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getOomeDumperStatusBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 15;
      return this;
    }
    /**
     * Merges into an existing case-15 payload or replaces the payload outright.
     */
    public Builder mergeGetOomeDumperStatus(GetOomeDumperStatusRequest value) {
      if (getOomeDumperStatusBuilder_ == null) {
        if (requestCase_ == 15 &&
            request_ != GetOomeDumperStatusRequest.getDefaultInstance()) {
          request_ = GetOomeDumperStatusRequest.newBuilder((GetOomeDumperStatusRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 15) {
          getOomeDumperStatusBuilder_.mergeFrom(value);
        } else {
          getOomeDumperStatusBuilder_.setMessage(value);
        }
      }
      requestCase_ = 15;
      return this;
    }
    /**
     * Resets only case 15.
     */
    public Builder clearGetOomeDumperStatus() {
      if (getOomeDumperStatusBuilder_ == null) {
        if (requestCase_ == 15) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 15) {
          requestCase_ = 0;
          request_ = null;
        }
        getOomeDumperStatusBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 15 and returns its builder.
     */
    public GetOomeDumperStatusRequest.Builder getGetOomeDumperStatusBuilder() {
      return internalGetGetOomeDumperStatusFieldBuilder().getBuilder();
    }
    @Override
    public GetOomeDumperStatusRequestOrBuilder getGetOomeDumperStatusOrBuilder() {
      if ((requestCase_ == 15) && (getOomeDumperStatusBuilder_ != null)) {
        return getOomeDumperStatusBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 15) {
          return (GetOomeDumperStatusRequest) request_;
        }
        return GetOomeDumperStatusRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-15 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetOomeDumperStatusRequest, GetOomeDumperStatusRequest.Builder, GetOomeDumperStatusRequestOrBuilder> 
        internalGetGetOomeDumperStatusFieldBuilder() {
      if (getOomeDumperStatusBuilder_ == null) {
        if (!(requestCase_ == 15)) {
          request_ = GetOomeDumperStatusRequest.getDefaultInstance();
        }
        getOomeDumperStatusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetOomeDumperStatusRequest, GetOomeDumperStatusRequest.Builder, GetOomeDumperStatusRequestOrBuilder>(
                (GetOomeDumperStatusRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 15;
      onChanged();
      return getOomeDumperStatusBuilder_;
    }
    /**
     * Field 16, read from tag 130, the first two-byte tag.
     */
    @Override
    public boolean hasGetProbes() {
      return requestCase_ == 16;
    }
    /**
     * Returns the case-16 payload or the default.
     */
    @Override
    public GetProbesRequest getGetProbes() {
      if (getProbesBuilder_ == null) {
        if (requestCase_ == 16) {
          return (GetProbesRequest) request_;
        }
        return GetProbesRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 16) {
          return getProbesBuilder_.getMessage();
        }
        return GetProbesRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 16.
     */
    public Builder setGetProbes(GetProbesRequest value) {
      if (getProbesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getProbesBuilder_.setMessage(value);
      }
      requestCase_ = 16;
      return this;
    }
    public Builder setGetProbes(
        GetProbesRequest.Builder builderForValue) {
      if (getProbesBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getProbesBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 16;
      return this;
    }
    /**
     * Copy-and-merge for an active case 16; replacement in every other state.
     */
    public Builder mergeGetProbes(GetProbesRequest value) {
      if (getProbesBuilder_ == null) {
        if (requestCase_ == 16 &&
            request_ != GetProbesRequest.getDefaultInstance()) {
          request_ = GetProbesRequest.newBuilder((GetProbesRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 16) {
          getProbesBuilder_.mergeFrom(value);
        } else {
          getProbesBuilder_.setMessage(value);
        }
      }
      requestCase_ = 16;
      return this;
    }
    /**
     * Resets only case 16.
     */
    public Builder clearGetProbes() {
      if (getProbesBuilder_ == null) {
        if (requestCase_ == 16) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 16) {
          requestCase_ = 0;
          request_ = null;
        }
        getProbesBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 16 and returns its builder.
     */
    public GetProbesRequest.Builder getGetProbesBuilder() {
      return internalGetGetProbesFieldBuilder().getBuilder();
    }
    @Override
    public GetProbesRequestOrBuilder getGetProbesOrBuilder() {
      if ((requestCase_ == 16) && (getProbesBuilder_ != null)) {
        return getProbesBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 16) {
          return (GetProbesRequest) request_;
        }
        return GetProbesRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-16 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetProbesRequest, GetProbesRequest.Builder, GetProbesRequestOrBuilder> 
        internalGetGetProbesFieldBuilder() {
      if (getProbesBuilder_ == null) {
        if (!(requestCase_ == 16)) {
          request_ = GetProbesRequest.getDefaultInstance();
        }
        getProbesBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetProbesRequest, GetProbesRequest.Builder, GetProbesRequestOrBuilder>(
                (GetProbesRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 16;
      onChanged();
      return getProbesBuilder_;
    }
    /**
     * Field 41, read from tag 330.
     */
    @Override
    public boolean hasGetProgress() {
      return requestCase_ == 41;
    }
    /**
     * Returns the case-41 payload or the default.
     */
    @Override
    public GetProgressRequest getGetProgress() {
      if (getProgressBuilder_ == null) {
        if (requestCase_ == 41) {
          return (GetProgressRequest) request_;
        }
        return GetProgressRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 41) {
          return getProgressBuilder_.getMessage();
        }
        return GetProgressRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 41.
     */
    public Builder setGetProgress(GetProgressRequest value) {
      if (getProgressBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getProgressBuilder_.setMessage(value);
      }
      requestCase_ = 41;
      return this;
    }
    public Builder setGetProgress(
        GetProgressRequest.Builder builderForValue) {
      if (getProgressBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getProgressBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 41;
      return this;
    }
    /**
     * Merges into an existing case-41 payload or replaces it.
     */
    public Builder mergeGetProgress(GetProgressRequest value) {
      if (getProgressBuilder_ == null) {
        if (requestCase_ == 41 &&
            request_ != GetProgressRequest.getDefaultInstance()) {
          request_ = GetProgressRequest.newBuilder((GetProgressRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 41) {
          getProgressBuilder_.mergeFrom(value);
        } else {
          getProgressBuilder_.setMessage(value);
        }
      }
      requestCase_ = 41;
      return this;
    }
    /**
     * Resets only case 41.
     */
    public Builder clearGetProgress() {
      if (getProgressBuilder_ == null) {
        if (requestCase_ == 41) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 41) {
          requestCase_ = 0;
          request_ = null;
        }
        getProgressBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 41 and returns its builder.
     */
    public GetProgressRequest.Builder getGetProgressBuilder() {
      return internalGetGetProgressFieldBuilder().getBuilder();
    }
    @Override
    public GetProgressRequestOrBuilder getGetProgressOrBuilder() {
      if ((requestCase_ == 41) && (getProgressBuilder_ != null)) {
        return getProgressBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 41) {
          return (GetProgressRequest) request_;
        }
        return GetProgressRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-41 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetProgressRequest, GetProgressRequest.Builder, GetProgressRequestOrBuilder> 
        internalGetGetProgressFieldBuilder() {
      if (getProgressBuilder_ == null) {
        if (!(requestCase_ == 41)) {
          request_ = GetProgressRequest.getDefaultInstance();
        }
        getProgressBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetProgressRequest, GetProgressRequest.Builder, GetProgressRequestOrBuilder>(
                (GetProgressRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 41;
      onChanged();
      return getProgressBuilder_;
    }
    /**
     * Field 17, read from tag 138.
     */
    @Override
    public boolean hasGetStatus() {
      return requestCase_ == 17;
    }
    /**
     * Returns the case-17 payload or the default.
     */
    @Override
    public GetStatusRequest getGetStatus() {
      if (getStatusBuilder_ == null) {
        if (requestCase_ == 17) {
          return (GetStatusRequest) request_;
        }
        return GetStatusRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 17) {
          return getStatusBuilder_.getMessage();
        }
        return GetStatusRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 17.
     */
    public Builder setGetStatus(GetStatusRequest value) {
      if (getStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getStatusBuilder_.setMessage(value);
      }
      requestCase_ = 17;
      return this;
    }
    public Builder setGetStatus(
        GetStatusRequest.Builder builderForValue) {
      if (getStatusBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getStatusBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 17;
      return this;
    }
    /**
     * Merges into an existing case-17 payload or replaces it.
     */
    public Builder mergeGetStatus(GetStatusRequest value) {
      if (getStatusBuilder_ == null) {
        if (requestCase_ == 17 &&
            request_ != GetStatusRequest.getDefaultInstance()) {
          request_ = GetStatusRequest.newBuilder((GetStatusRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 17) {
          getStatusBuilder_.mergeFrom(value);
        } else {
          getStatusBuilder_.setMessage(value);
        }
      }
      requestCase_ = 17;
      return this;
    }
    /**
     * Resets only case 17.
     */
    public Builder clearGetStatus() {
      if (getStatusBuilder_ == null) {
        if (requestCase_ == 17) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 17) {
          requestCase_ = 0;
          request_ = null;
        }
        getStatusBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 17 and returns its builder.
     */
    public GetStatusRequest.Builder getGetStatusBuilder() {
      return internalGetGetStatusFieldBuilder().getBuilder();
    }
    @Override
    public GetStatusRequestOrBuilder getGetStatusOrBuilder() {
      if ((requestCase_ == 17) && (getStatusBuilder_ != null)) {
        return getStatusBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 17) {
          return (GetStatusRequest) request_;
        }
        return GetStatusRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-17 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetStatusRequest, GetStatusRequest.Builder, GetStatusRequestOrBuilder> 
        internalGetGetStatusFieldBuilder() {
      if (getStatusBuilder_ == null) {
        if (!(requestCase_ == 17)) {
          request_ = GetStatusRequest.getDefaultInstance();
        }
        getStatusBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetStatusRequest, GetStatusRequest.Builder, GetStatusRequestOrBuilder>(
                (GetStatusRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 17;
      onChanged();
      return getStatusBuilder_;
    }
    /**
     * Field 18, read from tag 146.
     */
    @Override
    public boolean hasGetTopEventTableNames() {
      return requestCase_ == 18;
    }
    /**
     * Returns the case-18 payload or the default.
     */
    @Override
    public GetTopEventTableNamesRequest getGetTopEventTableNames() {
      if (getTopEventTableNamesBuilder_ == null) {
        if (requestCase_ == 18) {
          return (GetTopEventTableNamesRequest) request_;
        }
        return GetTopEventTableNamesRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 18) {
          return getTopEventTableNamesBuilder_.getMessage();
        }
        return GetTopEventTableNamesRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 18.
     */
    public Builder setGetTopEventTableNames(GetTopEventTableNamesRequest value) {
      if (getTopEventTableNamesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getTopEventTableNamesBuilder_.setMessage(value);
      }
      requestCase_ = 18;
      return this;
    }
    public Builder setGetTopEventTableNames(
        GetTopEventTableNamesRequest.Builder builderForValue) {
      if (getTopEventTableNamesBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getTopEventTableNamesBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 18;
      return this;
    }
    /**
     * Merges into an existing case-18 payload or replaces it.
     */
    public Builder mergeGetTopEventTableNames(GetTopEventTableNamesRequest value) {
      if (getTopEventTableNamesBuilder_ == null) {
        if (requestCase_ == 18 &&
            request_ != GetTopEventTableNamesRequest.getDefaultInstance()) {
          request_ = GetTopEventTableNamesRequest.newBuilder((GetTopEventTableNamesRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 18) {
          getTopEventTableNamesBuilder_.mergeFrom(value);
        } else {
          getTopEventTableNamesBuilder_.setMessage(value);
        }
      }
      requestCase_ = 18;
      return this;
    }
    /**
     * Resets only case 18.
     */
    public Builder clearGetTopEventTableNames() {
      if (getTopEventTableNamesBuilder_ == null) {
        if (requestCase_ == 18) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 18) {
          requestCase_ = 0;
          request_ = null;
        }
        getTopEventTableNamesBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 18 and returns its builder.
     */
    public GetTopEventTableNamesRequest.Builder getGetTopEventTableNamesBuilder() {
      return internalGetGetTopEventTableNamesFieldBuilder().getBuilder();
    }
    @Override
    public GetTopEventTableNamesRequestOrBuilder getGetTopEventTableNamesOrBuilder() {
      if ((requestCase_ == 18) && (getTopEventTableNamesBuilder_ != null)) {
        return getTopEventTableNamesBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 18) {
          return (GetTopEventTableNamesRequest) request_;
        }
        return GetTopEventTableNamesRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-18 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetTopEventTableNamesRequest, GetTopEventTableNamesRequest.Builder, GetTopEventTableNamesRequestOrBuilder> 
        internalGetGetTopEventTableNamesFieldBuilder() {
      if (getTopEventTableNamesBuilder_ == null) {
        if (!(requestCase_ == 18)) {
          request_ = GetTopEventTableNamesRequest.getDefaultInstance();
        }
        getTopEventTableNamesBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetTopEventTableNamesRequest, GetTopEventTableNamesRequest.Builder, GetTopEventTableNamesRequestOrBuilder>(
                (GetTopEventTableNamesRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 18;
      onChanged();
      return getTopEventTableNamesBuilder_;
    }
    /**
     * Field 20, read from tag 162.
     */
    @Override
    public boolean hasGetTriggers() {
      return requestCase_ == 20;
    }
    /**
     * Returns the case-20 payload or the default.
     */
    @Override
    public GetTriggersRequest getGetTriggers() {
      if (getTriggersBuilder_ == null) {
        if (requestCase_ == 20) {
          return (GetTriggersRequest) request_;
        }
        return GetTriggersRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 20) {
          return getTriggersBuilder_.getMessage();
        }
        return GetTriggersRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 20.
     */
    public Builder setGetTriggers(GetTriggersRequest value) {
      if (getTriggersBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getTriggersBuilder_.setMessage(value);
      }
      requestCase_ = 20;
      return this;
    }
    public Builder setGetTriggers(
        GetTriggersRequest.Builder builderForValue) {
      if (getTriggersBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        getTriggersBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 20;
      return this;
    }
    /**
     * Merges into an existing case-20 payload or replaces it.
     */
    public Builder mergeGetTriggers(GetTriggersRequest value) {
      if (getTriggersBuilder_ == null) {
        if (requestCase_ == 20 &&
            request_ != GetTriggersRequest.getDefaultInstance()) {
          request_ = GetTriggersRequest.newBuilder((GetTriggersRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 20) {
          getTriggersBuilder_.mergeFrom(value);
        } else {
          getTriggersBuilder_.setMessage(value);
        }
      }
      requestCase_ = 20;
      return this;
    }
    /**
     * Resets only case 20.
     */
    public Builder clearGetTriggers() {
      if (getTriggersBuilder_ == null) {
        if (requestCase_ == 20) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 20) {
          requestCase_ = 0;
          request_ = null;
        }
        getTriggersBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 20 and returns its builder.
     */
    public GetTriggersRequest.Builder getGetTriggersBuilder() {
      return internalGetGetTriggersFieldBuilder().getBuilder();
    }
    @Override
    public GetTriggersRequestOrBuilder getGetTriggersOrBuilder() {
      if ((requestCase_ == 20) && (getTriggersBuilder_ != null)) {
        return getTriggersBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 20) {
          return (GetTriggersRequest) request_;
        }
        return GetTriggersRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-20 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetTriggersRequest, GetTriggersRequest.Builder, GetTriggersRequestOrBuilder> 
        internalGetGetTriggersFieldBuilder() {
      if (getTriggersBuilder_ == null) {
        if (!(requestCase_ == 20)) {
          request_ = GetTriggersRequest.getDefaultInstance();
        }
        getTriggersBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetTriggersRequest, GetTriggersRequest.Builder, GetTriggersRequestOrBuilder>(
                (GetTriggersRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 20;
      onChanged();
      return getTriggersBuilder_;
    }

    // Oneof case 45: usage request.
    @Override
    public boolean hasGetUsage() {
      // Field 45, read from tag 362.
      return requestCase_ == 45;
    }

        /**
         * Uses an early return instead of else, but the result matches the other getters: field
         * builder if present, request_ if not, default when inactive.
         */
        @Override
        public GetUsageRequest getGetUsage() {
            if (getUsageBuilder_ == null) {
                if (requestCase_ == 45) {
                    return (GetUsageRequest) request_;
                }
                return GetUsageRequest.getDefaultInstance();
            }
            if (requestCase_ == 45) {
                return getUsageBuilder_.getMessage();
            }
            return GetUsageRequest.getDefaultInstance();
        }

        /**
         * Returns RequestEnvelope.Builder, the same type as Builder written out in full.
         */
        public RequestEnvelope.Builder setGetUsage(GetUsageRequest value) {
            if (getUsageBuilder_ == null) {
                if (value == null) throw new NullPointerException();
                request_ = value;
                onChanged();
            } else {
                getUsageBuilder_.setMessage(value);
            }
            requestCase_ = 45;
            return this;
        }

        public RequestEnvelope.Builder setGetUsage(GetUsageRequest.Builder builderForValue) {
            if (getUsageBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                getUsageBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 45;
            return this;
        }

        /**
         * Merges into an existing case-45 payload or replaces it.
         */
        public RequestEnvelope.Builder mergeGetUsage(GetUsageRequest value) {
            if (getUsageBuilder_ == null) {
                if (requestCase_ == 45
                        && request_ != GetUsageRequest.getDefaultInstance()) {
                    request_ = GetUsageRequest.newBuilder((GetUsageRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 45) {
                    getUsageBuilder_.mergeFrom(value);
                } else {
                    getUsageBuilder_.setMessage(value);
                }
            }
            requestCase_ = 45;
            return this;
        }

        /**
         * Resets only case 45.
         */
        public RequestEnvelope.Builder clearGetUsage() {
            if (getUsageBuilder_ == null) {
                if (requestCase_ == 45) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 45) {
                    requestCase_ = 0;
                    request_ = null;
                }
                getUsageBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 45 and returns its builder.
         */
        public GetUsageRequest.Builder getGetUsageBuilder() {
            return internalGetGetUsageFieldBuilder().getBuilder();
        }

        @Override
        public GetUsageRequestOrBuilder getGetUsageOrBuilder() {
            if ((requestCase_ == 45) && (getUsageBuilder_ != null)) {
                return getUsageBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 45) {
                return (GetUsageRequest) request_;
            }
            return GetUsageRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-45 field builder; the diamond infers its three type arguments
         * from the field.
         */
        private SingleFieldBuilder<GetUsageRequest, GetUsageRequest.Builder, GetUsageRequestOrBuilder>
                internalGetGetUsageFieldBuilder() {
            if (getUsageBuilder_ == null) {
                if (requestCase_ != 45) {
                    request_ = GetUsageRequest.getDefaultInstance();
                }
                getUsageBuilder_ = new SingleFieldBuilder<>(
                        (GetUsageRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 45;
            onChanged();
            return getUsageBuilder_;
        }

        /**
         * Field 21, read from tag 170.
         */
        @Override
        public boolean hasGetVmInfo() {
            return requestCase_ == 21;
        }
        /**
         * Returns the case-21 payload or the default.
         */
        @Override
        public GetVmInfoRequest getGetVmInfo() {
            if (getVmInfoBuilder_ == null) {
                if (requestCase_ == 21) {
                    return (GetVmInfoRequest) request_;
                }
                return GetVmInfoRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 21) {
                    return getVmInfoBuilder_.getMessage();
                }
                return GetVmInfoRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 21.
         */
        public RequestEnvelope.Builder setGetVmInfo(GetVmInfoRequest value) {
            if (getVmInfoBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                getVmInfoBuilder_.setMessage(value);
            }
            requestCase_ = 21;
            return this;
        }
        public RequestEnvelope.Builder setGetVmInfo(
                GetVmInfoRequest.Builder builderForValue) {
            if (getVmInfoBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                getVmInfoBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 21;
            return this;
        }
        /**
         * Merges into an existing case-21 payload or replaces it.
         */
        public RequestEnvelope.Builder mergeGetVmInfo(GetVmInfoRequest value) {
            if (getVmInfoBuilder_ == null) {
                if (requestCase_ == 21 &&
                        request_ != GetVmInfoRequest.getDefaultInstance()) {
                    request_ = GetVmInfoRequest.newBuilder((GetVmInfoRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 21) {
                    getVmInfoBuilder_.mergeFrom(value);
                } else {
                    getVmInfoBuilder_.setMessage(value);
                }
            }
            requestCase_ = 21;
            return this;
        }
        /**
         * Resets only case 21.
         */
        public RequestEnvelope.Builder clearGetVmInfo() {
            if (getVmInfoBuilder_ == null) {
                if (requestCase_ == 21) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 21) {
                    requestCase_ = 0;
                    request_ = null;
                }
                getVmInfoBuilder_.clear();
            }
            return this;
        }
        /**
         * Selects case 21 and returns its builder.
         */
        public GetVmInfoRequest.Builder getGetVmInfoBuilder() {
            return internalGetGetVmInfoFieldBuilder().getBuilder();
        }
        @Override
        public GetVmInfoRequestOrBuilder getGetVmInfoOrBuilder() {
            if ((requestCase_ == 21) && (getVmInfoBuilder_ != null)) {
                return getVmInfoBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 21) {
                    return (GetVmInfoRequest) request_;
                }
                return GetVmInfoRequest.getDefaultInstance();
            }
        }
        /**
         * Lazily creates the case-21 field builder.
         */
        private com.google.protobuf.SingleFieldBuilder<
                GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder>
                internalGetGetVmInfoFieldBuilder() {
            if (getVmInfoBuilder_ == null) {
                if (!(requestCase_ == 21)) {
                    request_ = GetVmInfoRequest.getDefaultInstance();
                }
                getVmInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        GetVmInfoRequest, GetVmInfoRequest.Builder, GetVmInfoRequestOrBuilder>(
                        (GetVmInfoRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 21;
            onChanged();;
            return getVmInfoBuilder_;
        }

        /**
         * Field 22, read from tag 178; this tests only for case 22.
         */
        @Override
        public boolean hasMessage() {
            return requestCase_ == 22;
        }
        /**
         * Returns the case-22 MessageRequest or the default one.
         */
        @Override
        public MessageRequest getMessage() {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22) {
                    return (MessageRequest) request_;
                }
                return MessageRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 22) {
                    return messageBuilder_.getMessage();
                }
                return MessageRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 22.
         */
        public RequestEnvelope.Builder setMessage(MessageRequest value) {
            if (messageBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                messageBuilder_.setMessage(value);
            }
            requestCase_ = 22;
            return this;
        }
        public RequestEnvelope.Builder setMessage(
                MessageRequest.Builder builderForValue) {
            if (messageBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                messageBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 22;
            return this;
        }
        /**
         * Merges into an existing case-22 payload or replaces it.
         */
        public RequestEnvelope.Builder mergeMessage(MessageRequest value) {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22 &&
                        request_ != MessageRequest.getDefaultInstance()) {
                    request_ = MessageRequest.newBuilder((MessageRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 22) {
                    messageBuilder_.mergeFrom(value);
                } else {
                    messageBuilder_.setMessage(value);
                }
            }
            requestCase_ = 22;
            return this;
        }
        /**
         * Resets only case 22.
         */
        public RequestEnvelope.Builder clearMessage() {
            if (messageBuilder_ == null) {
                if (requestCase_ == 22) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 22) {
                    requestCase_ = 0;
                    request_ = null;
                }
                messageBuilder_.clear();
            }
            return this;
        }
        /**
         * Selects case 22 and returns its builder.
         */
        public MessageRequest.Builder getMessageBuilder() {
            return internalGetMessageFieldBuilder().getBuilder();
        }
        @Override
        public MessageRequestOrBuilder getMessageOrBuilder() {
            if ((requestCase_ == 22) && (messageBuilder_ != null)) {
                return messageBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 22) {
                    return (MessageRequest) request_;
                }
                return MessageRequest.getDefaultInstance();
            }
        }
        /**
         * Lazily creates the case-22 field builder.
         */
        private com.google.protobuf.SingleFieldBuilder<
                MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder>
                internalGetMessageFieldBuilder() {
            if (messageBuilder_ == null) {
                if (!(requestCase_ == 22)) {
                    request_ = MessageRequest.getDefaultInstance();
                }
                messageBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        MessageRequest, MessageRequest.Builder, MessageRequestOrBuilder>(
                        (MessageRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 22;
            onChanged();;
            return messageBuilder_;
        }

        /**
         * Field 23, read from tag 186.
         */
        @Override
        public boolean hasPing() {
            return requestCase_ == 23;
        }
        /**
         * Returns the case-23 payload or the default.
         */
        @Override
        public PingRequest getPing() {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23) {
                    return (PingRequest) request_;
                }
                return PingRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 23) {
                    return pingBuilder_.getMessage();
                }
                return PingRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 23.
         */
        public RequestEnvelope.Builder setPing(PingRequest value) {
            if (pingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                pingBuilder_.setMessage(value);
            }
            requestCase_ = 23;
            return this;
        }
        public RequestEnvelope.Builder setPing(
                PingRequest.Builder builderForValue) {
            if (pingBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                pingBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 23;
            return this;
        }
        /**
         * Merges into an existing case-23 payload or replaces it.
         */
        public RequestEnvelope.Builder mergePing(PingRequest value) {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23 &&
                        request_ != PingRequest.getDefaultInstance()) {
                    request_ = PingRequest.newBuilder((PingRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 23) {
                    pingBuilder_.mergeFrom(value);
                } else {
                    pingBuilder_.setMessage(value);
                }
            }
            requestCase_ = 23;
            return this;
        }
        /**
         * Resets only case 23.
         */
        public RequestEnvelope.Builder clearPing() {
            if (pingBuilder_ == null) {
                if (requestCase_ == 23) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 23) {
                    requestCase_ = 0;
                    request_ = null;
                }
                pingBuilder_.clear();
            }
            return this;
        }
        /**
         * Selects case 23 and returns its builder.
         */
        public PingRequest.Builder getPingBuilder() {
            return internalGetPingFieldBuilder().getBuilder();
        }
        @Override
        public PingRequestOrBuilder getPingOrBuilder() {
            if ((requestCase_ == 23) && (pingBuilder_ != null)) {
                return pingBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 23) {
                    return (PingRequest) request_;
                }
                return PingRequest.getDefaultInstance();
            }
        }
        /**
         * Lazily creates the case-23 field builder.
         */
        private com.google.protobuf.SingleFieldBuilder<
                PingRequest, PingRequest.Builder, PingRequestOrBuilder>
                internalGetPingFieldBuilder() {
            if (pingBuilder_ == null) {
                if (!(requestCase_ == 23)) {
                    request_ = PingRequest.getDefaultInstance();
                }
                pingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        PingRequest, PingRequest.Builder, PingRequestOrBuilder>(
                        (PingRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 23;
            onChanged();;
            return pingBuilder_;
        }

        /**
         * Field 49, read from tag 394.
         */
        @Override
        public boolean hasQueryCounter() {
            return requestCase_ == 49;
        }
        /**
         * Returns the case-49 payload or the default.
         */
        @Override
        public QueryCounterRequest getQueryCounter() {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49) {
                    return (QueryCounterRequest) request_;
                }
                return QueryCounterRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 49) {
                    return queryCounterBuilder_.getMessage();
                }
                return QueryCounterRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 49.
         */
        public RequestEnvelope.Builder setQueryCounter(QueryCounterRequest value) {
            if (queryCounterBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                queryCounterBuilder_.setMessage(value);
            }
            requestCase_ = 49;
            return this;
        }
        public RequestEnvelope.Builder setQueryCounter(
                QueryCounterRequest.Builder builderForValue) {
            if (queryCounterBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                queryCounterBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 49;
            return this;
        }
        /**
         * Merges into an existing case-49 payload or replaces it.
         */
        public RequestEnvelope.Builder mergeQueryCounter(QueryCounterRequest value) {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49 &&
                        request_ != QueryCounterRequest.getDefaultInstance()) {
                    request_ = QueryCounterRequest.newBuilder((QueryCounterRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 49) {
                    queryCounterBuilder_.mergeFrom(value);
                } else {
                    queryCounterBuilder_.setMessage(value);
                }
            }
            requestCase_ = 49;
            return this;
        }
        /**
         * Resets only case 49.
         */
        public RequestEnvelope.Builder clearQueryCounter() {
            if (queryCounterBuilder_ == null) {
                if (requestCase_ == 49) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 49) {
                    requestCase_ = 0;
                    request_ = null;
                }
                queryCounterBuilder_.clear();
            }
            return this;
        }
        /**
         * Selects case 49 and returns its builder.
         */
        public QueryCounterRequest.Builder getQueryCounterBuilder() {
            return internalGetQueryCounterFieldBuilder().getBuilder();
        }
        @Override
        public QueryCounterRequestOrBuilder getQueryCounterOrBuilder() {
            if ((requestCase_ == 49) && (queryCounterBuilder_ != null)) {
                return queryCounterBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 49) {
                    return (QueryCounterRequest) request_;
                }
                return QueryCounterRequest.getDefaultInstance();
            }
        }
        /**
         * Lazily creates the case-49 field builder.
         */
        private com.google.protobuf.SingleFieldBuilder<
                QueryCounterRequest, QueryCounterRequest.Builder, QueryCounterRequestOrBuilder>
                internalGetQueryCounterFieldBuilder() {
            if (queryCounterBuilder_ == null) {
                if (!(requestCase_ == 49)) {
                    request_ = QueryCounterRequest.getDefaultInstance();
                }
                queryCounterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        QueryCounterRequest, QueryCounterRequest.Builder, QueryCounterRequestOrBuilder>(
                        (QueryCounterRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 49;
            onChanged();;
            return queryCounterBuilder_;
        }

        /**
         * Field 39, read from tag 314.
         */
        @Override
        public boolean hasQueryDatabase() {
            return requestCase_ == 39;
        }
        /**
         * Returns the case-39 payload or the default.
         */
        @Override
        public QueryDatabaseRequest getQueryDatabase() {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39) {
                    return (QueryDatabaseRequest) request_;
                }
                return QueryDatabaseRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 39) {
                    return queryDatabaseBuilder_.getMessage();
                }
                return QueryDatabaseRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 39.
         */
        public RequestEnvelope.Builder setQueryDatabase(QueryDatabaseRequest value) {
            if (queryDatabaseBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                queryDatabaseBuilder_.setMessage(value);
            }
            requestCase_ = 39;
            return this;
        }
        public RequestEnvelope.Builder setQueryDatabase(
                QueryDatabaseRequest.Builder builderForValue) {
            if (queryDatabaseBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                queryDatabaseBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 39;
            return this;
        }
        /**
         * Merges into an existing case-39 payload or replaces it.
         */
        public RequestEnvelope.Builder mergeQueryDatabase(QueryDatabaseRequest value) {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39 &&
                        request_ != QueryDatabaseRequest.getDefaultInstance()) {
                    request_ = QueryDatabaseRequest.newBuilder((QueryDatabaseRequest) request_)
                            .mergeFrom(value).buildPartial();
                } else {
                    request_ = value;
                }
                onChanged();
            } else {
                if (requestCase_ == 39) {
                    queryDatabaseBuilder_.mergeFrom(value);
                } else {
                    queryDatabaseBuilder_.setMessage(value);
                }
            }
            requestCase_ = 39;
            return this;
        }
        /**
         * Resets only case 39.
         */
        public RequestEnvelope.Builder clearQueryDatabase() {
            if (queryDatabaseBuilder_ == null) {
                if (requestCase_ == 39) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 39) {
                    requestCase_ = 0;
                    request_ = null;
                }
                queryDatabaseBuilder_.clear();
            }
            return this;
        }
        /**
         * Selects case 39 and returns its builder.
         */
        public QueryDatabaseRequest.Builder getQueryDatabaseBuilder() {
            return internalGetQueryDatabaseFieldBuilder().getBuilder();
        }
        @Override
        public QueryDatabaseRequestOrBuilder getQueryDatabaseOrBuilder() {
            if ((requestCase_ == 39) && (queryDatabaseBuilder_ != null)) {
                return queryDatabaseBuilder_.getMessageOrBuilder();
            } else {
                if (requestCase_ == 39) {
                    return (QueryDatabaseRequest) request_;
                }
                return QueryDatabaseRequest.getDefaultInstance();
            }
        }
        /**
         * Lazily creates the case-39 field builder.
         */
        private com.google.protobuf.SingleFieldBuilder<
                QueryDatabaseRequest, QueryDatabaseRequest.Builder, QueryDatabaseRequestOrBuilder>
                internalGetQueryDatabaseFieldBuilder() {
            if (queryDatabaseBuilder_ == null) {
                if (!(requestCase_ == 39)) {
                    request_ = QueryDatabaseRequest.getDefaultInstance();
                }
                queryDatabaseBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                        QueryDatabaseRequest, QueryDatabaseRequest.Builder, QueryDatabaseRequestOrBuilder>(
                        (QueryDatabaseRequest) request_,
                        getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 39;
            onChanged();;
            return queryDatabaseBuilder_;
        }

        /**
         * Field 3, read from tag 26.
         */
        @Override
        public boolean hasResetAllocationProfiling() {
            return requestCase_ == 3;
        }
        /**
         * Returns the case-3 payload or the default.
         */
        @Override
        public ResetAllocationProfilingRequest getResetAllocationProfiling() {
            if (resetAllocationProfilingBuilder_ == null) {
                if (requestCase_ == 3) {
                    return (ResetAllocationProfilingRequest) request_;
                }
                return ResetAllocationProfilingRequest.getDefaultInstance();
            } else {
                if (requestCase_ == 3) {
                    return resetAllocationProfilingBuilder_.getMessage();
                }
                return ResetAllocationProfilingRequest.getDefaultInstance();
            }
        }
        /**
         * Replaces whatever case was active with case 3.
         */
        public RequestEnvelope.Builder setResetAllocationProfiling(ResetAllocationProfilingRequest value) {
            if (resetAllocationProfilingBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                request_ = value;
                onChanged();
            } else {
                resetAllocationProfilingBuilder_.setMessage(value);
            }
            requestCase_ = 3;
            return this;
        }
        public RequestEnvelope.Builder setResetAllocationProfiling(
                ResetAllocationProfilingRequest.Builder builderForValue) {
            if (resetAllocationProfilingBuilder_ == null) {
                request_ = builderForValue.build();
                onChanged();
            } else {
                resetAllocationProfilingBuilder_.setMessage(builderForValue.build());
            }
            requestCase_ = 3;
            return this;
        }
    /**
     * Merges into an existing case-3 payload or replaces it.
     */
    public Builder mergeResetAllocationProfiling(ResetAllocationProfilingRequest value) {
      if (resetAllocationProfilingBuilder_ == null) {
        if (requestCase_ == 3 &&
            request_ != ResetAllocationProfilingRequest.getDefaultInstance()) {
          request_ = ResetAllocationProfilingRequest.newBuilder((ResetAllocationProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 3) {
          resetAllocationProfilingBuilder_.mergeFrom(value);
        } else {
          resetAllocationProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 3;
      return this;
    }
    /**
     * Resets only case 3.
     */
    public Builder clearResetAllocationProfiling() {
      if (resetAllocationProfilingBuilder_ == null) {
        if (requestCase_ == 3) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 3) {
          requestCase_ = 0;
          request_ = null;
        }
        resetAllocationProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 3 and returns its builder.
     */
    public ResetAllocationProfilingRequest.Builder getResetAllocationProfilingBuilder() {
      return internalGetResetAllocationProfilingFieldBuilder().getBuilder();
    }
    @Override
    public ResetAllocationProfilingRequestOrBuilder getResetAllocationProfilingOrBuilder() {
      if ((requestCase_ == 3) && (resetAllocationProfilingBuilder_ != null)) {
        return resetAllocationProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 3) {
          return (ResetAllocationProfilingRequest) request_;
        }
        return ResetAllocationProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-3 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder>
        internalGetResetAllocationProfilingFieldBuilder() {
      if (resetAllocationProfilingBuilder_ == null) {
        if (!(requestCase_ == 3)) {
          request_ = ResetAllocationProfilingRequest.getDefaultInstance();
        }
        resetAllocationProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder>(
                (ResetAllocationProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 3;
      onChanged();
      return resetAllocationProfilingBuilder_;
    }
    /**
     * Field 5, read from tag 42.
     */
    @Override
    public boolean hasResetCpuProfiling() {
      return requestCase_ == 5;
    }
    /**
     * Returns the case-5 payload or the default.
     */
    @Override
    public ResetCpuProfilingRequest getResetCpuProfiling() {
      if (resetCpuProfilingBuilder_ == null) {
        if (requestCase_ == 5) {
          return (ResetCpuProfilingRequest) request_;
        }
        return ResetCpuProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 5) {
          return resetCpuProfilingBuilder_.getMessage();
        }
        return ResetCpuProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 5.
     */
    public Builder setResetCpuProfiling(ResetCpuProfilingRequest value) {
      if (resetCpuProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetCpuProfilingBuilder_.setMessage(value);
      }
      requestCase_ = 5;
      return this;
    }
    public Builder setResetCpuProfiling(
        ResetCpuProfilingRequest.Builder builderForValue) {
      if (resetCpuProfilingBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetCpuProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 5;
      return this;
    }
    /**
     * Merges into an existing case-5 payload or replaces it.
     */
    public Builder mergeResetCpuProfiling(ResetCpuProfilingRequest value) {
      if (resetCpuProfilingBuilder_ == null) {
        if (requestCase_ == 5 &&
            request_ != ResetCpuProfilingRequest.getDefaultInstance()) {
          request_ = ResetCpuProfilingRequest.newBuilder((ResetCpuProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 5) {
          resetCpuProfilingBuilder_.mergeFrom(value);
        } else {
          resetCpuProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 5;
      return this;
    }
    /**
     * Resets only case 5.
     */
    public Builder clearResetCpuProfiling() {
      if (resetCpuProfilingBuilder_ == null) {
        if (requestCase_ == 5) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 5) {
          requestCase_ = 0;
          request_ = null;
        }
        resetCpuProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 5 and returns its builder.
     */
    public ResetCpuProfilingRequest.Builder getResetCpuProfilingBuilder() {
      return internalGetResetCpuProfilingFieldBuilder().getBuilder();
    }
    @Override
    public ResetCpuProfilingRequestOrBuilder getResetCpuProfilingOrBuilder() {
      if ((requestCase_ == 5) && (resetCpuProfilingBuilder_ != null)) {
        return resetCpuProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 5) {
          return (ResetCpuProfilingRequest) request_;
        }
        return ResetCpuProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-5 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetCpuProfilingRequest, ResetCpuProfilingRequest.Builder, ResetCpuProfilingRequestOrBuilder>
        internalGetResetCpuProfilingFieldBuilder() {
      if (resetCpuProfilingBuilder_ == null) {
        if (!(requestCase_ == 5)) {
          request_ = ResetCpuProfilingRequest.getDefaultInstance();
        }
        resetCpuProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetCpuProfilingRequest, ResetCpuProfilingRequest.Builder, ResetCpuProfilingRequestOrBuilder>(
                (ResetCpuProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 5;
      onChanged();
      return resetCpuProfilingBuilder_;
    }
    /**
     * Field 7, read from tag 58.
     */
    @Override
    public boolean hasResetExceptionProfiling() {
      return requestCase_ == 7;
    }
    /**
     * Returns the case-7 payload or the default.
     */
    @Override
    public ResetExceptionProfilingRequest getResetExceptionProfiling() {
      if (resetExceptionProfilingBuilder_ == null) {
        if (requestCase_ == 7) {
          return (ResetExceptionProfilingRequest) request_;
        }
        return ResetExceptionProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 7) {
          return resetExceptionProfilingBuilder_.getMessage();
        }
        return ResetExceptionProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 7.
     */
    public Builder setResetExceptionProfiling(ResetExceptionProfilingRequest value) {
      if (resetExceptionProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetExceptionProfilingBuilder_.setMessage(value);
      }
      requestCase_ = 7;
      return this;
    }
    public Builder setResetExceptionProfiling(
        ResetExceptionProfilingRequest.Builder builderForValue) {
      if (resetExceptionProfilingBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetExceptionProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 7;
      return this;
    }
    /**
     * Merges into an existing case-7 payload or replaces it.
     */
    public Builder mergeResetExceptionProfiling(ResetExceptionProfilingRequest value) {
      if (resetExceptionProfilingBuilder_ == null) {
        if (requestCase_ == 7 &&
            request_ != ResetExceptionProfilingRequest.getDefaultInstance()) {
          request_ = ResetExceptionProfilingRequest.newBuilder((ResetExceptionProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 7) {
          resetExceptionProfilingBuilder_.mergeFrom(value);
        } else {
          resetExceptionProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 7;
      return this;
    }
    /**
     * Resets only case 7.
     */
    public Builder clearResetExceptionProfiling() {
      if (resetExceptionProfilingBuilder_ == null) {
        if (requestCase_ == 7) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 7) {
          requestCase_ = 0;
          request_ = null;
        }
        resetExceptionProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 7 and returns its builder.
     */
    public ResetExceptionProfilingRequest.Builder getResetExceptionProfilingBuilder() {
      return internalGetResetExceptionProfilingFieldBuilder().getBuilder();
    }
    @Override
    public ResetExceptionProfilingRequestOrBuilder getResetExceptionProfilingOrBuilder() {
      if ((requestCase_ == 7) && (resetExceptionProfilingBuilder_ != null)) {
        return resetExceptionProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 7) {
          return (ResetExceptionProfilingRequest) request_;
        }
        return ResetExceptionProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-7 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetExceptionProfilingRequest, ResetExceptionProfilingRequest.Builder, ResetExceptionProfilingRequestOrBuilder>
        internalGetResetExceptionProfilingFieldBuilder() {
      if (resetExceptionProfilingBuilder_ == null) {
        if (!(requestCase_ == 7)) {
          request_ = ResetExceptionProfilingRequest.getDefaultInstance();
        }
        resetExceptionProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetExceptionProfilingRequest, ResetExceptionProfilingRequest.Builder, ResetExceptionProfilingRequestOrBuilder>(
                (ResetExceptionProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 7;
      onChanged();
      return resetExceptionProfilingBuilder_;
    }
    /**
     * Field 52, read from tag 418.
     */
    @Override
    public boolean hasResetJfr() {
      return requestCase_ == 52;
    }
    /**
     * Returns the case-52 payload or the default.
     */
    @Override
    public ResetJfrRequest getResetJfr() {
      if (resetJfrBuilder_ == null) {
        if (requestCase_ == 52) {
          return (ResetJfrRequest) request_;
        }
        return ResetJfrRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 52) {
          return resetJfrBuilder_.getMessage();
        }
        return ResetJfrRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 52.
     */
    public Builder setResetJfr(ResetJfrRequest value) {
      if (resetJfrBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetJfrBuilder_.setMessage(value);
      }
      requestCase_ = 52;
      return this;
    }
    public Builder setResetJfr(
        ResetJfrRequest.Builder builderForValue) {
      if (resetJfrBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetJfrBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 52;
      return this;
    }
    /**
     * Merges into an existing case-52 payload or replaces it.
     */
    public Builder mergeResetJfr(ResetJfrRequest value) {
      if (resetJfrBuilder_ == null) {
        if (requestCase_ == 52 &&
            request_ != ResetJfrRequest.getDefaultInstance()) {
          request_ = ResetJfrRequest.newBuilder((ResetJfrRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 52) {
          resetJfrBuilder_.mergeFrom(value);
        } else {
          resetJfrBuilder_.setMessage(value);
        }
      }
      requestCase_ = 52;
      return this;
    }
    /**
     * Resets only case 52.
     */
    public Builder clearResetJfr() {
      if (resetJfrBuilder_ == null) {
        if (requestCase_ == 52) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 52) {
          requestCase_ = 0;
          request_ = null;
        }
        resetJfrBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 52 and returns its builder.
     */
    public ResetJfrRequest.Builder getResetJfrBuilder() {
      return internalGetResetJfrFieldBuilder().getBuilder();
    }
    @Override
    public ResetJfrRequestOrBuilder getResetJfrOrBuilder() {
      if ((requestCase_ == 52) && (resetJfrBuilder_ != null)) {
        return resetJfrBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 52) {
          return (ResetJfrRequest) request_;
        }
        return ResetJfrRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-52 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetJfrRequest, ResetJfrRequest.Builder, ResetJfrRequestOrBuilder>
        internalGetResetJfrFieldBuilder() {
      if (resetJfrBuilder_ == null) {
        if (!(requestCase_ == 52)) {
          request_ = ResetJfrRequest.getDefaultInstance();
        }
        resetJfrBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetJfrRequest, ResetJfrRequest.Builder, ResetJfrRequestOrBuilder>(
                (ResetJfrRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 52;
      onChanged();
      return resetJfrBuilder_;
    }
    /**
     * Field 8, read from tag 66.
     */
    @Override
    public boolean hasResetMonitorProfiling() {
      return requestCase_ == 8;
    }
    /**
     * Returns the case-8 payload or the default.
     */
    @Override
    public ResetMonitorProfilingRequest getResetMonitorProfiling() {
      if (resetMonitorProfilingBuilder_ == null) {
        if (requestCase_ == 8) {
          return (ResetMonitorProfilingRequest) request_;
        }
        return ResetMonitorProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 8) {
          return resetMonitorProfilingBuilder_.getMessage();
        }
        return ResetMonitorProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 8.
     */
    public Builder setResetMonitorProfiling(ResetMonitorProfilingRequest value) {
      if (resetMonitorProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetMonitorProfilingBuilder_.setMessage(value);
      }
      requestCase_ = 8;
      return this;
    }
    public Builder setResetMonitorProfiling(
        ResetMonitorProfilingRequest.Builder builderForValue) {
      if (resetMonitorProfilingBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetMonitorProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 8;
      return this;
    }
    /**
     * Merges into an existing case-8 payload or replaces it.
     */
    public Builder mergeResetMonitorProfiling(ResetMonitorProfilingRequest value) {
      if (resetMonitorProfilingBuilder_ == null) {
        if (requestCase_ == 8 &&
            request_ != ResetMonitorProfilingRequest.getDefaultInstance()) {
          request_ = ResetMonitorProfilingRequest.newBuilder((ResetMonitorProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 8) {
          resetMonitorProfilingBuilder_.mergeFrom(value);
        } else {
          resetMonitorProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 8;
      return this;
    }
    /**
     * Resets only case 8.
     */
    public Builder clearResetMonitorProfiling() {
      if (resetMonitorProfilingBuilder_ == null) {
        if (requestCase_ == 8) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 8) {
          requestCase_ = 0;
          request_ = null;
        }
        resetMonitorProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 8 and returns its builder.
     */
    public ResetMonitorProfilingRequest.Builder getResetMonitorProfilingBuilder() {
      return internalGetResetMonitorProfilingFieldBuilder().getBuilder();
    }
    @Override
    public ResetMonitorProfilingRequestOrBuilder getResetMonitorProfilingOrBuilder() {
      if ((requestCase_ == 8) && (resetMonitorProfilingBuilder_ != null)) {
        return resetMonitorProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 8) {
          return (ResetMonitorProfilingRequest) request_;
        }
        return ResetMonitorProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-8 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetMonitorProfilingRequest, ResetMonitorProfilingRequest.Builder, ResetMonitorProfilingRequestOrBuilder>
        internalGetResetMonitorProfilingFieldBuilder() {
      if (resetMonitorProfilingBuilder_ == null) {
        if (!(requestCase_ == 8)) {
          request_ = ResetMonitorProfilingRequest.getDefaultInstance();
        }
        resetMonitorProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetMonitorProfilingRequest, ResetMonitorProfilingRequest.Builder, ResetMonitorProfilingRequestOrBuilder>(
                (ResetMonitorProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 8;
      onChanged();
      return resetMonitorProfilingBuilder_;
    }
    /**
     * Field 4, read from tag 34.
     */
    @Override
    public boolean hasResetTelemetry() {
      return requestCase_ == 4;
    }
    /**
     * Returns the case-4 payload or the default.
     */
    @Override
    public ResetTelemetryRequest getResetTelemetry() {
      if (resetTelemetryBuilder_ == null) {
        if (requestCase_ == 4) {
          return (ResetTelemetryRequest) request_;
        }
        return ResetTelemetryRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 4) {
          return resetTelemetryBuilder_.getMessage();
        }
        return ResetTelemetryRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 4.
     */
    public Builder setResetTelemetry(ResetTelemetryRequest value) {
      if (resetTelemetryBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetTelemetryBuilder_.setMessage(value);
      }
      requestCase_ = 4;
      return this;
    }
    public Builder setResetTelemetry(
        ResetTelemetryRequest.Builder builderForValue) {
      if (resetTelemetryBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetTelemetryBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 4;
      return this;
    }
    /**
     * Merges into an existing case-4 payload or replaces it.
     */
    public Builder mergeResetTelemetry(ResetTelemetryRequest value) {
      if (resetTelemetryBuilder_ == null) {
        if (requestCase_ == 4 &&
            request_ != ResetTelemetryRequest.getDefaultInstance()) {
          request_ = ResetTelemetryRequest.newBuilder((ResetTelemetryRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 4) {
          resetTelemetryBuilder_.mergeFrom(value);
        } else {
          resetTelemetryBuilder_.setMessage(value);
        }
      }
      requestCase_ = 4;
      return this;
    }
    /**
     * Resets only case 4.
     */
    public Builder clearResetTelemetry() {
      if (resetTelemetryBuilder_ == null) {
        if (requestCase_ == 4) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 4) {
          requestCase_ = 0;
          request_ = null;
        }
        resetTelemetryBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 4 and returns its builder.
     */
    public ResetTelemetryRequest.Builder getResetTelemetryBuilder() {
      return internalGetResetTelemetryFieldBuilder().getBuilder();
    }
    @Override
    public ResetTelemetryRequestOrBuilder getResetTelemetryOrBuilder() {
      if ((requestCase_ == 4) && (resetTelemetryBuilder_ != null)) {
        return resetTelemetryBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 4) {
          return (ResetTelemetryRequest) request_;
        }
        return ResetTelemetryRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-4 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ResetTelemetryRequest, ResetTelemetryRequest.Builder, ResetTelemetryRequestOrBuilder>
        internalGetResetTelemetryFieldBuilder() {
      if (resetTelemetryBuilder_ == null) {
        if (!(requestCase_ == 4)) {
          request_ = ResetTelemetryRequest.getDefaultInstance();
        }
        resetTelemetryBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetTelemetryRequest, ResetTelemetryRequest.Builder, ResetTelemetryRequestOrBuilder>(
                (ResetTelemetryRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 4;
      onChanged();
      return resetTelemetryBuilder_;
    }
    /**
     * Field 48, read from tag 386.
     */
    public boolean hasResetThreadProfiling() {
      return requestCase_ == 48;
    }
    /**
     * Returns the case-48 payload or the default.
     */
    public com.alvero.protocol.generated.ResetThreadProfilingRequest getResetThreadProfiling() {
      if (resetThreadProfilingBuilder_ == null) {
        if (requestCase_ == 48) {
          return (com.alvero.protocol.generated.ResetThreadProfilingRequest) request_;
        }
        return com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 48) {
          return resetThreadProfilingBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 48.
     */
    public Builder setResetThreadProfiling(com.alvero.protocol.generated.ResetThreadProfilingRequest value) {
      if (resetThreadProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        resetThreadProfilingBuilder_.setMessage(value);
      }
      requestCase_ = 48;
      return this;
    }
    public Builder setResetThreadProfiling(
        com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder builderForValue) {
      if (resetThreadProfilingBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetThreadProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 48;
      return this;
    }
    /**
     * Merges into an existing case-48 payload or replaces it.
     */
    public Builder mergeResetThreadProfiling(com.alvero.protocol.generated.ResetThreadProfilingRequest value) {
      if (resetThreadProfilingBuilder_ == null) {
        if (requestCase_ == 48 &&
            request_ != com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance()) {
          request_ = com.alvero.protocol.generated.ResetThreadProfilingRequest.newBuilder((com.alvero.protocol.generated.ResetThreadProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 48) {
          resetThreadProfilingBuilder_.mergeFrom(value);
        } else {
          resetThreadProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 48;
      return this;
    }
    /**
     * Resets only case 48.
     */
    public Builder clearResetThreadProfiling() {
      if (resetThreadProfilingBuilder_ == null) {
        if (requestCase_ == 48) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 48) {
          requestCase_ = 0;
          request_ = null;
        }
        resetThreadProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 48 and returns its builder.
     */
    public com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder getResetThreadProfilingBuilder() {
      return internalGetResetThreadProfilingFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder getResetThreadProfilingOrBuilder() {
      if ((requestCase_ == 48) && (resetThreadProfilingBuilder_ != null)) {
        return resetThreadProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 48) {
          return (com.alvero.protocol.generated.ResetThreadProfilingRequest) request_;
        }
        return com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
      }
    }
    // Lazily creates the nested field builder and makes this the active oneof case.
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.ResetThreadProfilingRequest, com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder, com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder> 
        internalGetResetThreadProfilingFieldBuilder() {
      // Seeds the case-48 field builder from request_ only when case 48 is already active.
      if (resetThreadProfilingBuilder_ == null) {
        if (!(requestCase_ == 48)) {
          request_ = com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
        }
        resetThreadProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.ResetThreadProfilingRequest, com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder, com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder>(
                (com.alvero.protocol.generated.ResetThreadProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 48;
      onChanged();
      return resetThreadProfilingBuilder_;
    }
    /**
     * Field 27, read from tag 218.
     */
    public boolean hasSetAllocationProfilingMode() {
      return requestCase_ == 27;
    }
    /**
     * Returns the case-27 payload or the default.
     */
    public com.alvero.protocol.generated.SetAllocationProfilingModeRequest getSetAllocationProfilingMode() {
      if (setAllocationProfilingModeBuilder_ == null) {
        if (requestCase_ == 27) {
          return (com.alvero.protocol.generated.SetAllocationProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 27) {
          return setAllocationProfilingModeBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 27.
     */
    public Builder setSetAllocationProfilingMode(com.alvero.protocol.generated.SetAllocationProfilingModeRequest value) {
      if (setAllocationProfilingModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        setAllocationProfilingModeBuilder_.setMessage(value);
      }
      requestCase_ = 27;
      return this;
    }
    public Builder setSetAllocationProfilingMode(
        com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder builderForValue) {
      if (setAllocationProfilingModeBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        setAllocationProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 27;
      return this;
    }
    /**
     * Merges into an existing case-27 payload or replaces it.
     */
    public Builder mergeSetAllocationProfilingMode(com.alvero.protocol.generated.SetAllocationProfilingModeRequest value) {
      if (setAllocationProfilingModeBuilder_ == null) {
        if (requestCase_ == 27 &&
            request_ != com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance()) {
          request_ = com.alvero.protocol.generated.SetAllocationProfilingModeRequest.newBuilder((com.alvero.protocol.generated.SetAllocationProfilingModeRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 27) {
          setAllocationProfilingModeBuilder_.mergeFrom(value);
        } else {
          setAllocationProfilingModeBuilder_.setMessage(value);
        }
      }
      requestCase_ = 27;
      return this;
    }
    /**
     * Resets only case 27.
     */
    public Builder clearSetAllocationProfilingMode() {
      if (setAllocationProfilingModeBuilder_ == null) {
        if (requestCase_ == 27) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 27) {
          requestCase_ = 0;
          request_ = null;
        }
        setAllocationProfilingModeBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 27 and returns its builder.
     */
    public com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder getSetAllocationProfilingModeBuilder() {
      return internalGetSetAllocationProfilingModeFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder getSetAllocationProfilingModeOrBuilder() {
      if ((requestCase_ == 27) && (setAllocationProfilingModeBuilder_ != null)) {
        return setAllocationProfilingModeBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 27) {
          return (com.alvero.protocol.generated.SetAllocationProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-27 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder> 
        internalGetSetAllocationProfilingModeFieldBuilder() {
      if (setAllocationProfilingModeBuilder_ == null) {
        if (!(requestCase_ == 27)) {
          request_ = com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance();
        }
        setAllocationProfilingModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder>(
                (com.alvero.protocol.generated.SetAllocationProfilingModeRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 27;
      onChanged();
      return setAllocationProfilingModeBuilder_;
    }
    /**
     * Field 28, read from tag 226.
     */
    public boolean hasSetCpuProfilingMode() {
      return requestCase_ == 28;
    }
    /**
     * Returns the case-28 payload or the default.
     */
    public com.alvero.protocol.generated.SetCpuProfilingModeRequest getSetCpuProfilingMode() {
      if (setCpuProfilingModeBuilder_ == null) {
        if (requestCase_ == 28) {
          return (com.alvero.protocol.generated.SetCpuProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 28) {
          return setCpuProfilingModeBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 28.
     */
    public Builder setSetCpuProfilingMode(com.alvero.protocol.generated.SetCpuProfilingModeRequest value) {
      if (setCpuProfilingModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        setCpuProfilingModeBuilder_.setMessage(value);
      }
      requestCase_ = 28;
      return this;
    }
    public Builder setSetCpuProfilingMode(
        com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder builderForValue) {
      if (setCpuProfilingModeBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        setCpuProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 28;
      return this;
    }
    /**
     * Merges into an existing case-28 payload or replaces it.
     */
    public Builder mergeSetCpuProfilingMode(com.alvero.protocol.generated.SetCpuProfilingModeRequest value) {
      if (setCpuProfilingModeBuilder_ == null) {
        if (requestCase_ == 28 &&
            request_ != com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance()) {
          request_ = com.alvero.protocol.generated.SetCpuProfilingModeRequest.newBuilder((com.alvero.protocol.generated.SetCpuProfilingModeRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 28) {
          setCpuProfilingModeBuilder_.mergeFrom(value);
        } else {
          setCpuProfilingModeBuilder_.setMessage(value);
        }
      }
      requestCase_ = 28;
      return this;
    }
    /**
     * Resets only case 28.
     */
    public Builder clearSetCpuProfilingMode() {
      if (setCpuProfilingModeBuilder_ == null) {
        if (requestCase_ == 28) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 28) {
          requestCase_ = 0;
          request_ = null;
        }
        setCpuProfilingModeBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 28 and returns its builder.
     */
    public com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder getSetCpuProfilingModeBuilder() {
      return internalGetSetCpuProfilingModeFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder getSetCpuProfilingModeOrBuilder() {
      if ((requestCase_ == 28) && (setCpuProfilingModeBuilder_ != null)) {
        return setCpuProfilingModeBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 28) {
          return (com.alvero.protocol.generated.SetCpuProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-28 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetCpuProfilingModeRequest, com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder, com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder> 
        internalGetSetCpuProfilingModeFieldBuilder() {
      if (setCpuProfilingModeBuilder_ == null) {
        if (!(requestCase_ == 28)) {
          request_ = com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance();
        }
        setCpuProfilingModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SetCpuProfilingModeRequest, com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder, com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder>(
                (com.alvero.protocol.generated.SetCpuProfilingModeRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 28;
      onChanged();
      return setCpuProfilingModeBuilder_;
    }
    /**
     * Field 29, read from tag 234.
     */
    public boolean hasSetExceptionProfilingMode() {
      return requestCase_ == 29;
    }
    /**
     * Returns the case-29 payload or the default.
     */
    public com.alvero.protocol.generated.SetExceptionProfilingModeRequest getSetExceptionProfilingMode() {
      if (setExceptionProfilingModeBuilder_ == null) {
        if (requestCase_ == 29) {
          return (com.alvero.protocol.generated.SetExceptionProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetExceptionProfilingModeRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 29) {
          return setExceptionProfilingModeBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SetExceptionProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 29.
     */
    public Builder setSetExceptionProfilingMode(com.alvero.protocol.generated.SetExceptionProfilingModeRequest value) {
      if (setExceptionProfilingModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        setExceptionProfilingModeBuilder_.setMessage(value);
      }
      requestCase_ = 29;
      return this;
    }
    public Builder setSetExceptionProfilingMode(
        com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder builderForValue) {
      if (setExceptionProfilingModeBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        setExceptionProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 29;
      return this;
    }
    /**
     * Merges into an existing case-29 payload or replaces it.
     */
    public Builder mergeSetExceptionProfilingMode(com.alvero.protocol.generated.SetExceptionProfilingModeRequest value) {
      if (setExceptionProfilingModeBuilder_ == null) {
        if (requestCase_ == 29 &&
            request_ != com.alvero.protocol.generated.SetExceptionProfilingModeRequest.getDefaultInstance()) {
          request_ = com.alvero.protocol.generated.SetExceptionProfilingModeRequest.newBuilder((com.alvero.protocol.generated.SetExceptionProfilingModeRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 29) {
          setExceptionProfilingModeBuilder_.mergeFrom(value);
        } else {
          setExceptionProfilingModeBuilder_.setMessage(value);
        }
      }
      requestCase_ = 29;
      return this;
    }
    /**
     * Resets only case 29.
     */
    public Builder clearSetExceptionProfilingMode() {
      if (setExceptionProfilingModeBuilder_ == null) {
        if (requestCase_ == 29) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 29) {
          requestCase_ = 0;
          request_ = null;
        }
        setExceptionProfilingModeBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 29 and returns its builder.
     */
    public com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder getSetExceptionProfilingModeBuilder() {
      return internalGetSetExceptionProfilingModeFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.SetExceptionProfilingModeRequestOrBuilder getSetExceptionProfilingModeOrBuilder() {
      if ((requestCase_ == 29) && (setExceptionProfilingModeBuilder_ != null)) {
        return setExceptionProfilingModeBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 29) {
          return (com.alvero.protocol.generated.SetExceptionProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetExceptionProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-29 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetExceptionProfilingModeRequest, com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder, com.alvero.protocol.generated.SetExceptionProfilingModeRequestOrBuilder> 
        internalGetSetExceptionProfilingModeFieldBuilder() {
      if (setExceptionProfilingModeBuilder_ == null) {
        if (!(requestCase_ == 29)) {
          request_ = com.alvero.protocol.generated.SetExceptionProfilingModeRequest.getDefaultInstance();
        }
        setExceptionProfilingModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SetExceptionProfilingModeRequest, com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder, com.alvero.protocol.generated.SetExceptionProfilingModeRequestOrBuilder>(
                (com.alvero.protocol.generated.SetExceptionProfilingModeRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 29;
      onChanged();
      return setExceptionProfilingModeBuilder_;
    }
    /**
     * Field 53, read from tag 426.
     */
    public boolean hasSetJfrMode() {
      return requestCase_ == 53;
    }
    /**
     * Returns the case-53 payload or the default.
     */
    public com.alvero.protocol.generated.SetJfrModeRequest getSetJfrMode() {
      if (setJfrModeBuilder_ == null) {
        if (requestCase_ == 53) {
          return (com.alvero.protocol.generated.SetJfrModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetJfrModeRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 53) {
          return setJfrModeBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SetJfrModeRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 53.
     */
    public Builder setSetJfrMode(com.alvero.protocol.generated.SetJfrModeRequest value) {
      if (setJfrModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        setJfrModeBuilder_.setMessage(value);
      }
      requestCase_ = 53;
      return this;
    }
    public Builder setSetJfrMode(
        com.alvero.protocol.generated.SetJfrModeRequest.Builder builderForValue) {
      if (setJfrModeBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        setJfrModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 53;
      return this;
    }
    /**
     * Merges into an existing case-53 payload or replaces it.
     */
    public Builder mergeSetJfrMode(com.alvero.protocol.generated.SetJfrModeRequest value) {
      if (setJfrModeBuilder_ == null) {
        if (requestCase_ == 53 &&
            request_ != com.alvero.protocol.generated.SetJfrModeRequest.getDefaultInstance()) {
          request_ = com.alvero.protocol.generated.SetJfrModeRequest.newBuilder((com.alvero.protocol.generated.SetJfrModeRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 53) {
          setJfrModeBuilder_.mergeFrom(value);
        } else {
          setJfrModeBuilder_.setMessage(value);
        }
      }
      requestCase_ = 53;
      return this;
    }
    /**
     * Resets only case 53.
     */
    public Builder clearSetJfrMode() {
      if (setJfrModeBuilder_ == null) {
        if (requestCase_ == 53) {
          requestCase_ = 0;
          request_ = null;
          onChanged();
        }
      } else {
        if (requestCase_ == 53) {
          requestCase_ = 0;
          request_ = null;
        }
        setJfrModeBuilder_.clear();
      }
      return this;
    }
    /**
     * Selects case 53 and returns its builder.
     */
    public com.alvero.protocol.generated.SetJfrModeRequest.Builder getSetJfrModeBuilder() {
      return internalGetSetJfrModeFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.SetJfrModeRequestOrBuilder getSetJfrModeOrBuilder() {
      if ((requestCase_ == 53) && (setJfrModeBuilder_ != null)) {
        return setJfrModeBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 53) {
          return (com.alvero.protocol.generated.SetJfrModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetJfrModeRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the case-53 field builder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetJfrModeRequest, com.alvero.protocol.generated.SetJfrModeRequest.Builder, com.alvero.protocol.generated.SetJfrModeRequestOrBuilder> 
        internalGetSetJfrModeFieldBuilder() {
      if (setJfrModeBuilder_ == null) {
        if (!(requestCase_ == 53)) {
          request_ = com.alvero.protocol.generated.SetJfrModeRequest.getDefaultInstance();
        }
        setJfrModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SetJfrModeRequest, com.alvero.protocol.generated.SetJfrModeRequest.Builder, com.alvero.protocol.generated.SetJfrModeRequestOrBuilder>(
                (com.alvero.protocol.generated.SetJfrModeRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      requestCase_ = 53;
      onChanged();
      return setJfrModeBuilder_;
    }
    /**
     * Field 30, read from tag 242.
     */
    public boolean hasSetMonitorProfilingMode() {
      return requestCase_ == 30;
    }
    /**
     * Returns the case-30 payload or the default.
     */
    public com.alvero.protocol.generated.SetMonitorProfilingModeRequest getSetMonitorProfilingMode() {
      if (setMonitorProfilingModeBuilder_ == null) {
        if (requestCase_ == 30) {
          return (com.alvero.protocol.generated.SetMonitorProfilingModeRequest) request_;
        }
        return com.alvero.protocol.generated.SetMonitorProfilingModeRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 30) {
          return setMonitorProfilingModeBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SetMonitorProfilingModeRequest.getDefaultInstance();
      }
    }
    /**
     * Replaces whatever case was active with case 30.
     */
    public Builder setSetMonitorProfilingMode(com.alvero.protocol.generated.SetMonitorProfilingModeRequest value) {
      if (setMonitorProfilingModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        setMonitorProfilingModeBuilder_.setMessage(value);
      }
      requestCase_ = 30;
      return this;
    }
    public Builder setSetMonitorProfilingMode(
        com.alvero.protocol.generated.SetMonitorProfilingModeRequest.Builder builderForValue) {
      if (setMonitorProfilingModeBuilder_ == null) {
        request_ = builderForValue.build();
        onChanged();
      } else {
        setMonitorProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 30;
      return this;
    }

        /**
         * The parameter shares the field's name: request_ alone is the argument and this.request_
         * is the stored payload. Mixing the two up would merge the argument with itself.
         */
        public Builder mergeSetMonitorProfilingMode(SetMonitorProfilingModeRequest request_) {
            if (setMonitorProfilingModeBuilder_ == null) {
                if (requestCase_ == 30 && this.request_ != SetMonitorProfilingModeRequest.getDefaultInstance()) {
                    this.request_ = SetMonitorProfilingModeRequest.newBuilder((SetMonitorProfilingModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 30) {
                setMonitorProfilingModeBuilder_.mergeFrom(request_);
            } else {
                setMonitorProfilingModeBuilder_.setMessage(request_);
            }
            requestCase_ = 30;
            return this;
        }

        /**
         * Resets only case 30.
         */
        public Builder clearSetMonitorProfilingMode() {
            if (setMonitorProfilingModeBuilder_ == null) {
                if (requestCase_ == 30) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 30) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setMonitorProfilingModeBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 30 and returns its builder.
         */
        public SetMonitorProfilingModeRequest.Builder getSetMonitorProfilingModeBuilder() {
            return (SetMonitorProfilingModeRequest.Builder) internalGetSetMonitorProfilingModeFieldBuilder()
                    .getBuilder();
        }

        @Override
        public SetMonitorProfilingModeRequestOrBuilder getSetMonitorProfilingModeOrBuilder() {
            if (requestCase_ == 30 && setMonitorProfilingModeBuilder_ != null) {
                return setMonitorProfilingModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 30) {
                return (SetMonitorProfilingModeRequest) request_;
            }
            return SetMonitorProfilingModeRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-30 field builder, seeded with the default unless case 30 is
         * already active.
         */
        private SingleFieldBuilder<SetMonitorProfilingModeRequest, SetMonitorProfilingModeRequest.Builder, SetMonitorProfilingModeRequestOrBuilder> internalGetSetMonitorProfilingModeFieldBuilder() {
            if (setMonitorProfilingModeBuilder_ == null) {
                if (requestCase_ != 30) {
                    request_ = SetMonitorProfilingModeRequest.getDefaultInstance();
                }
                setMonitorProfilingModeBuilder_ = new SingleFieldBuilder<>((SetMonitorProfilingModeRequest) request_,
                        getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 30;
            onChanged();
            return setMonitorProfilingModeBuilder_;
        }

        /**
         * Field 25, read from tag 202.
         */
        @Override
        public boolean hasSetProbes() {
            return requestCase_ == 25;
        }

        /**
         * Returns the case-25 payload or the default.
         */
        @Override
        public SetProbesRequest getSetProbes() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25) {
                    return (SetProbesRequest) request_;
                }
                return SetProbesRequest.getDefaultInstance();
            }
            if (requestCase_ == 25) {
                return setProbesBuilder_.getMessage();
            }
            return SetProbesRequest.getDefaultInstance();
        }

        /**
         * Here request_ is the argument and this.request_ the field; the null check guards the
         * argument.
         */
        public Builder setSetProbes(SetProbesRequest request_) {
            if (setProbesBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setProbesBuilder_.setMessage(request_);
            }
            requestCase_ = 25;
            return this;
        }

        public Builder setSetProbes(SetProbesRequest.Builder builder) {
            if (setProbesBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setProbesBuilder_.setMessage(builder.build());
            }
            requestCase_ = 25;
            return this;
        }

        /**
         * this.request_ is the current payload and request_ the value being merged in; merge rules
         * match the other cases.
         */
        public Builder mergeSetProbes(SetProbesRequest request_) {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25 && this.request_ != SetProbesRequest.getDefaultInstance()) {
                    this.request_ = SetProbesRequest.newBuilder((SetProbesRequest) this.request_).mergeFrom(request_)
                            .buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 25) {
                setProbesBuilder_.mergeFrom(request_);
            } else {
                setProbesBuilder_.setMessage(request_);
            }
            requestCase_ = 25;
            return this;
        }

        /**
         * Resets only case 25.
         */
        public Builder clearSetProbes() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ == 25) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 25) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setProbesBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 25 and returns its builder.
         */
        public SetProbesRequest.Builder getSetProbesBuilder() {
            return (SetProbesRequest.Builder) internalGetSetProbesFieldBuilder().getBuilder();
        }

        @Override
        public SetProbesRequestOrBuilder getSetProbesOrBuilder() {
            if (requestCase_ == 25 && setProbesBuilder_ != null) {
                return setProbesBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 25) {
                return (SetProbesRequest) request_;
            }
            return SetProbesRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-25 field builder.
         */
        private SingleFieldBuilder<SetProbesRequest, SetProbesRequest.Builder, SetProbesRequestOrBuilder> internalGetSetProbesFieldBuilder() {
            if (setProbesBuilder_ == null) {
                if (requestCase_ != 25) {
                    request_ = SetProbesRequest.getDefaultInstance();
                }
                setProbesBuilder_ = new SingleFieldBuilder<>((SetProbesRequest) request_, getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 25;
            onChanged();
            return setProbesBuilder_;
        }

        /**
         * Field 47, read from tag 378.
         */
        @Override
        public boolean hasSetTelemetryMode() {
            return requestCase_ == 47;
        }

        /**
         * Returns the case-47 payload or the default.
         */
        @Override
        public SetTelemetryModeRequest getSetTelemetryMode() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47) {
                    return (SetTelemetryModeRequest) request_;
                }
                return SetTelemetryModeRequest.getDefaultInstance();
            }
            if (requestCase_ == 47) {
                return setTelemetryModeBuilder_.getMessage();
            }
            return SetTelemetryModeRequest.getDefaultInstance();
        }

        /**
         * The argument shadows the field, so the store goes through this.request_.
         */
        public Builder setSetTelemetryMode(SetTelemetryModeRequest request_) {
            if (setTelemetryModeBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setTelemetryModeBuilder_.setMessage(request_);
            }
            requestCase_ = 47;
            return this;
        }

        public Builder setSetTelemetryMode(SetTelemetryModeRequest.Builder builder) {
            if (setTelemetryModeBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setTelemetryModeBuilder_.setMessage(builder.build());
            }
            requestCase_ = 47;
            return this;
        }

        /**
         * this.request_ is the current payload and request_ the value being merged in.
         */
        public Builder mergeSetTelemetryMode(SetTelemetryModeRequest request_) {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47 && this.request_ != SetTelemetryModeRequest.getDefaultInstance()) {
                    this.request_ = SetTelemetryModeRequest.newBuilder((SetTelemetryModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 47) {
                setTelemetryModeBuilder_.mergeFrom(request_);
            } else {
                setTelemetryModeBuilder_.setMessage(request_);
            }
            requestCase_ = 47;
            return this;
        }

        /**
         * Resets only case 47.
         */
        public Builder clearSetTelemetryMode() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ == 47) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 47) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setTelemetryModeBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 47 and returns its builder.
         */
        public SetTelemetryModeRequest.Builder getSetTelemetryModeBuilder() {
            return (SetTelemetryModeRequest.Builder) internalGetSetTelemetryModeFieldBuilder().getBuilder();
        }

        @Override
        public SetTelemetryModeRequestOrBuilder getSetTelemetryModeOrBuilder() {
            if (requestCase_ == 47 && setTelemetryModeBuilder_ != null) {
                return setTelemetryModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 47) {
                return (SetTelemetryModeRequest) request_;
            }
            return SetTelemetryModeRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-47 field builder.
         */
        private SingleFieldBuilder<SetTelemetryModeRequest, SetTelemetryModeRequest.Builder, SetTelemetryModeRequestOrBuilder> internalGetSetTelemetryModeFieldBuilder() {
            if (setTelemetryModeBuilder_ == null) {
                if (requestCase_ != 47) {
                    request_ = SetTelemetryModeRequest.getDefaultInstance();
                }
                setTelemetryModeBuilder_ = new SingleFieldBuilder<>((SetTelemetryModeRequest) request_,
                        getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 47;
            onChanged();
            return setTelemetryModeBuilder_;
        }

        /**
         * Field 31, read from tag 250.
         */
        @Override
        public boolean hasSetThreadProfilingMode() {
            return requestCase_ == 31;
        }

        /**
         * Returns the case-31 payload or the default.
         */
        @Override
        public SetThreadProfilingModeRequest getSetThreadProfilingMode() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31) {
                    return (SetThreadProfilingModeRequest) request_;
                }
                return SetThreadProfilingModeRequest.getDefaultInstance();
            }
            if (requestCase_ == 31) {
                return setThreadProfilingModeBuilder_.getMessage();
            }
            return SetThreadProfilingModeRequest.getDefaultInstance();
        }

        /**
         * The argument shadows the field; this.request_ receives it after the null check.
         */
        public Builder setSetThreadProfilingMode(SetThreadProfilingModeRequest request_) {
            if (setThreadProfilingModeBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setThreadProfilingModeBuilder_.setMessage(request_);
            }
            requestCase_ = 31;
            return this;
        }

        public Builder setSetThreadProfilingMode(SetThreadProfilingModeRequest.Builder builder) {
            if (setThreadProfilingModeBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setThreadProfilingModeBuilder_.setMessage(builder.build());
            }
            requestCase_ = 31;
            return this;
        }

        /**
         * this.request_ is the current payload and request_ the value being merged in.
         */
        public Builder mergeSetThreadProfilingMode(SetThreadProfilingModeRequest request_) {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31 && this.request_ != SetThreadProfilingModeRequest.getDefaultInstance()) {
                    this.request_ = SetThreadProfilingModeRequest.newBuilder((SetThreadProfilingModeRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 31) {
                setThreadProfilingModeBuilder_.mergeFrom(request_);
            } else {
                setThreadProfilingModeBuilder_.setMessage(request_);
            }
            requestCase_ = 31;
            return this;
        }

        /**
         * Resets only case 31.
         */
        public Builder clearSetThreadProfilingMode() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ == 31) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 31) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setThreadProfilingModeBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 31 and returns its builder.
         */
        public SetThreadProfilingModeRequest.Builder getSetThreadProfilingModeBuilder() {
            return (SetThreadProfilingModeRequest.Builder) internalGetSetThreadProfilingModeFieldBuilder().getBuilder();
        }

        @Override
        public SetThreadProfilingModeRequestOrBuilder getSetThreadProfilingModeOrBuilder() {
            if (requestCase_ == 31 && setThreadProfilingModeBuilder_ != null) {
                return setThreadProfilingModeBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 31) {
                return (SetThreadProfilingModeRequest) request_;
            }
            return SetThreadProfilingModeRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-31 field builder.
         */
        private SingleFieldBuilder<SetThreadProfilingModeRequest, SetThreadProfilingModeRequest.Builder, SetThreadProfilingModeRequestOrBuilder> internalGetSetThreadProfilingModeFieldBuilder() {
            if (setThreadProfilingModeBuilder_ == null) {
                if (requestCase_ != 31) {
                    request_ = SetThreadProfilingModeRequest.getDefaultInstance();
                }
                setThreadProfilingModeBuilder_ = new SingleFieldBuilder<>((SetThreadProfilingModeRequest) request_,
                        getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 31;
            onChanged();
            return setThreadProfilingModeBuilder_;
        }

        /**
         * Field 26, read from tag 210.
         */
        @Override
        public boolean hasSetTriggers() {
            return requestCase_ == 26;
        }

        /**
         * Returns the case-26 payload or the default.
         */
        @Override
        public SetTriggersRequest getSetTriggers() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26) {
                    return (SetTriggersRequest) request_;
                }
                return SetTriggersRequest.getDefaultInstance();
            }
            if (requestCase_ == 26) {
                return setTriggersBuilder_.getMessage();
            }
            return SetTriggersRequest.getDefaultInstance();
        }

        /**
         * The argument shadows the field; this.request_ receives it after the null check.
         */
        public Builder setSetTriggers(SetTriggersRequest request_) {
            if (setTriggersBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                setTriggersBuilder_.setMessage(request_);
            }
            requestCase_ = 26;
            return this;
        }

        public Builder setSetTriggers(SetTriggersRequest.Builder builder) {
            if (setTriggersBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                setTriggersBuilder_.setMessage(builder.build());
            }
            requestCase_ = 26;
            return this;
        }

        /**
         * this.request_ is the current payload and request_ the value being merged in.
         */
        public Builder mergeSetTriggers(SetTriggersRequest request_) {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26 && this.request_ != SetTriggersRequest.getDefaultInstance()) {
                    this.request_ = SetTriggersRequest.newBuilder((SetTriggersRequest) this.request_)
                            .mergeFrom(request_).buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 26) {
                setTriggersBuilder_.mergeFrom(request_);
            } else {
                setTriggersBuilder_.setMessage(request_);
            }
            requestCase_ = 26;
            return this;
        }

        /**
         * Resets only case 26.
         */
        public Builder clearSetTriggers() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ == 26) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 26) {
                    requestCase_ = 0;
                    request_ = null;
                }
                setTriggersBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 26 and returns its builder.
         */
        public SetTriggersRequest.Builder getSetTriggersBuilder() {
            return (SetTriggersRequest.Builder) internalGetSetTriggersFieldBuilder().getBuilder();
        }

        @Override
        public SetTriggersRequestOrBuilder getSetTriggersOrBuilder() {
            if (requestCase_ == 26 && setTriggersBuilder_ != null) {
                return setTriggersBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 26) {
                return (SetTriggersRequest) request_;
            }
            return SetTriggersRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-26 field builder.
         */
        private SingleFieldBuilder<SetTriggersRequest, SetTriggersRequest.Builder, SetTriggersRequestOrBuilder> internalGetSetTriggersFieldBuilder() {
            if (setTriggersBuilder_ == null) {
                if (requestCase_ != 26) {
                    request_ = SetTriggersRequest.getDefaultInstance();
                }
                setTriggersBuilder_ = new SingleFieldBuilder<>((SetTriggersRequest) request_, getParentForChildren(),
                        isClean());
                request_ = null;
            }
            requestCase_ = 26;
            onChanged();
            return setTriggersBuilder_;
        }

        /**
         * Field 42, read from tag 338.
         */
        @Override
        public boolean hasSleep() {
            return requestCase_ == 42;
        }

        /**
         * Returns the case-42 payload or the default.
         */
        @Override
        public SleepRequest getSleep() {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42) {
                    return (SleepRequest) request_;
                }
                return SleepRequest.getDefaultInstance();
            }
            if (requestCase_ == 42) {
                return sleepBuilder_.getMessage();
            }
            return SleepRequest.getDefaultInstance();
        }

        /**
         * The argument shadows the field; this.request_ receives it after the null check.
         */
        public Builder setSleep(SleepRequest request_) {
            if (sleepBuilder_ == null) {
                if (request_ == null) {
                    throw new NullPointerException();
                }
                this.request_ = request_;
                onChanged();
            } else {
                sleepBuilder_.setMessage(request_);
            }
            requestCase_ = 42;
            return this;
        }

        public Builder setSleep(SleepRequest.Builder builder) {
            if (sleepBuilder_ == null) {
                request_ = builder.build();
                onChanged();
            } else {
                sleepBuilder_.setMessage(builder.build());
            }
            requestCase_ = 42;
            return this;
        }

        /**
         * this.request_ is the current payload and request_ the value being merged in.
         */
        public Builder mergeSleep(SleepRequest request_) {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42 && this.request_ != SleepRequest.getDefaultInstance()) {
                    this.request_ = SleepRequest.newBuilder((SleepRequest) this.request_).mergeFrom(request_)
                            .buildPartial();
                } else {
                    this.request_ = request_;
                }
                onChanged();
            } else if (requestCase_ == 42) {
                sleepBuilder_.mergeFrom(request_);
            } else {
                sleepBuilder_.setMessage(request_);
            }
            requestCase_ = 42;
            return this;
        }

        /**
         * Resets only case 42.
         */
        public Builder clearSleep() {
            if (sleepBuilder_ == null) {
                if (requestCase_ == 42) {
                    requestCase_ = 0;
                    request_ = null;
                    onChanged();
                }
            } else {
                if (requestCase_ == 42) {
                    requestCase_ = 0;
                    request_ = null;
                }
                sleepBuilder_.clear();
            }
            return this;
        }

        /**
         * Selects case 42 and returns its builder.
         */
        public SleepRequest.Builder getSleepBuilder() {
            return (SleepRequest.Builder) internalGetSleepFieldBuilder().getBuilder();
        }

        @Override
        public SleepRequestOrBuilder getSleepOrBuilder() {
            if (requestCase_ == 42 && sleepBuilder_ != null) {
                return sleepBuilder_.getMessageOrBuilder();
            }
            if (requestCase_ == 42) {
                return (SleepRequest) request_;
            }
            return SleepRequest.getDefaultInstance();
        }

        /**
         * Lazily creates the case-42 field builder.
         */
        private SingleFieldBuilder<SleepRequest, SleepRequest.Builder, SleepRequestOrBuilder> internalGetSleepFieldBuilder() {
            if (sleepBuilder_ == null) {
                if (requestCase_ != 42) {
                    request_ = SleepRequest.getDefaultInstance();
                }
                sleepBuilder_ = new SingleFieldBuilder<>((SleepRequest) request_, getParentForChildren(), isClean());
                request_ = null;
            }
            requestCase_ = 42;
            onChanged();
            return sleepBuilder_;
        }

        private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }}

    /**
     * Returns the single shared empty envelope. Builder.mergeFrom and toBuilder detect the empty
     * case by comparing against it by identity.
     */
    public static RequestEnvelope getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Static access to the shared parser, which keeps no state between calls.
     */
    public static Parser<RequestEnvelope> parser() {
        return PARSER;
    }

    /**
     * Same parser as parser(), for callers that only hold a message instance.
     */
    @Override
    public Parser<RequestEnvelope> getParserForType() {
        return PARSER;
    }

    /**
     * Same object as getDefaultInstance, through the instance-level Message interface.
     */
    @Override
    public RequestEnvelope getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Throws any Throwable without declaring it. At call sites T is inferred as RuntimeException
     * and the cast is erased, so the original exception, checked or not, propagates unchanged. It
     * never returns; the RuntimeException return type lets callers write throw rethrow$(e) so the
     * statement ends the path with no return after it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

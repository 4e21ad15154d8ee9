package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Parser;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class RequestEnvelope extends GeneratedMessage implements RequestEnvelopeOrBuilder {

  /**
   * Which member of the request oneof is set: 0 means none, otherwise the field number of the
   * message held in request_. Only one case can be active at a time.
   */
  private int requestCase_ = 0;
  /**
   * Holds the message for the active requestCase_; every reader casts it to the type that matches
   * that field number.
   */
  private Object request_;

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call. The cached value stays valid only because a built
    // message is not changed afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // At most one of these branches adds anything, since requestCase_ holds a single value. Field
    // numbers with no branch (for example 2, 13, 24, 32 to 37 and 40) add nothing to the size.
    if (requestCase_ == 1) {
      // Each entry is the tag, a varint length and the body. An empty ForceGcRequest at field 9
      // takes 1 tag byte plus 1 length byte, so 2 bytes.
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
    // From field 16 on the tag needs 2 bytes: (16 << 3) | 2 = 130, which is above 127. An empty
    // GetStatusRequest here therefore takes 3 bytes, not 2.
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
    // Unknown fields kept from parsing are written back, so they count towards the size even when
    // no request is set.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof RequestEnvelope)) {
      // Objects that are not RequestEnvelope are passed to the superclass comparison instead of
      // being rejected here.
      return super.equals(obj);
    }
    RequestEnvelope other = (RequestEnvelope) obj;

    // The case is compared first, so the switch below can read both sides through the same getter
    // without checking the other side's case.
    if (!getRequestCase().equals(other.getRequestCase())) return false;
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
      // With no request set there is no payload to compare, and only the unknown fields below can
      // still make two envelopes differ.
      case 0:
      default:
    }
    // An envelope with the same request but extra unknown fields from parsing is not equal to one
    // without them.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not yet computed". If the real hash happens to be 0, it is recomputed on every
    // call, which is slower but still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 19;
    // Mixing in the descriptor keeps messages of different types with the same content from
    // sharing a hash.
    hash = (41 * hash) + getDescriptor().hashCode();
    switch (requestCase_) {
      case 1:
        // The field number is mixed in before the payload, so the same payload under two different
        // cases gives different hashes.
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
      // With no request set, only the descriptor and the unknown fields contribute to the hash.
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * None of the parseFrom overloads declares a checked exception. Every failure, parse errors
   * included, is caught as Throwable and passed to rethrow$.
   */
  public static RequestEnvelope parseFrom(
      ByteBuffer data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  public static RequestEnvelope parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  public static RequestEnvelope parseFrom(
      ByteString data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  public static RequestEnvelope parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry) {
    try {
      return PARSER.parseFrom(data, extensionRegistry);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
  public static RequestEnvelope parseFrom(byte[] data) {
    try {
      return PARSER.parseFrom(data);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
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
   * This reads the stream to its end as one message. Use parseDelimitedFrom when several messages
   * share a stream.
   */
  public static RequestEnvelope parseFrom(InputStream input) {
    try {
      return GeneratedMessage
          .parseWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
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
   * This reads a varint length prefix and then exactly that many bytes, so a stream can carry
   * several envelopes in a row. In the protobuf library it returns null when the stream is already
   * at its end, so callers must handle null.
   */
  public static RequestEnvelope parseDelimitedFrom(InputStream input) {
    try {
      return GeneratedMessage
          .parseDelimitedWithIOException(PARSER, input);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }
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
   * Reads from an existing CodedInputStream, which keeps the position and limits that the caller
   * has already set on it.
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

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance. toBuilder returns a plain new Builder for that instance and
   * skips the merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * The prototype is merged into an empty builder, so its active case, its payload and its unknown
   * fields are all copied over.
   */
  public static Builder newBuilder(RequestEnvelope prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // Comparison by identity: only the shared default instance skips mergeFrom. Any other empty
    // envelope still goes through the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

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
     * The descriptor is held in Agent, so the schema is defined in one place for the message and
     * its builder.
     */
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
    }

  }

  /**
   * The shared empty envelope. newBuilder starts from it, and toBuilder recognises it by identity.
   */
  private static final RequestEnvelope DEFAULT_INSTANCE;

  /**
   * All the static parseFrom and parseDelimitedFrom overloads delegate to this parser.
   */
  private static final Parser<RequestEnvelope> PARSER;

}

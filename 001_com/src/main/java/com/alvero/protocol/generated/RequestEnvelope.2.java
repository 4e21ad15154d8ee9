package com.alvero.protocol.generated;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

/**
 * Envelope that carries exactly one request message, selected by {@code requestCase_}.
 */
public final class RequestEnvelope extends
    GeneratedMessage
    implements RequestEnvelopeOrBuilder {

  /**
   * Holds the field number of the request that is set, or 0 when none is. Every accessor and
   * writeTo compare against these numbers, so each case value must equal the wire field number
   * used in writeTo, for example 20 for GetTriggersRequest and 45 for GetUsageRequest.
   */
  private int requestCase_ = 0;
  /**
   * Meaningful only while requestCase_ is non-zero. Its runtime type must be the message type for
   * that case, because the accessors cast it after checking only the case number, and a mismatch
   * would throw ClassCastException.
   */
  private Object request_;

  /**
   * When case 18 is set this returns the stored message. Otherwise it returns the shared default
   * instance instead of null, so callers can read from the result without a null check.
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
    // Tests only the case number, so this is false whenever another request is set or none is.
    return requestCase_ == 20;
  }
  @Override
  public GetTriggersRequest getGetTriggers() {
    if (requestCase_ == 20) {
       // An unset case yields the default instance, which reads as an empty message. Use
       // hasGetTriggers to tell "not set" from "set but empty".
       return (GetTriggersRequest) request_;
    }
    return GetTriggersRequest.getDefaultInstance();
  }
  /**
   * The immutable message doubles as its own OrBuilder view, so this returns the same object as
   * getGetTriggers.
   */
  @Override
  public GetTriggersRequestOrBuilder getGetTriggersOrBuilder() {
    if (requestCase_ == 20) {
       return (GetTriggersRequest) request_;
    }
    return GetTriggersRequest.getDefaultInstance();
  }

  @Override
  public boolean hasGetUsage() {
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
    // Despite the name, this tests only case 22, the MessageRequest field. It does not tell
    // whether the envelope holds any request at all.
    return requestCase_ == 22;
  }
  @Override
  public MessageRequest getMessage() {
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
   * -1 means not yet computed, 0 means false and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * The result is cached in memoizedIsInitialized, so the work runs on the first call only.
   */
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is checked before the memo is set, so the first call records true and later calls
    // return it from the first branch above.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes the set request under its own field number, then the unknown fields. With requestCase_
   * at 0 only the unknown fields are written.
   */
  @Override
  public void writeTo(CodedOutputStream output) {
    try {
      // requestCase_ holds a single value, so at most one of these branches writes, and the
      // envelope carries at most one request on the wire. A case number with no branch here, such
      // as 2 or 13, writes no request.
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
      // Unknown fields go out after the request, so fields that were read but not recognised when
      // parsing are written back unchanged.
      getUnknownFields().writeTo(output);
    } catch (Throwable thrown) {
      // Passes checked I/O errors on without declaring them.
      throw rethrow$(thrown);
    }
  }

  private static final RequestEnvelope DEFAULT_INSTANCE;
  private static final Parser<RequestEnvelope> PARSER;
  static {
    // Fails early if the protobuf runtime does not match the generated code.
    RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "",
        "RequestEnvelope");
    // Created only after the version check above, so a runtime mismatch fails before any instance
    // exists.
    DEFAULT_INSTANCE = new RequestEnvelope();
    // The anonymous parser has no fields of its own, so one shared instance serves all callers.
    PARSER = new AbstractParser<RequestEnvelope>() {
      @Override
      public RequestEnvelope parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        // A fresh builder on every call keeps separate parses from sharing state. buildPartial
        // reads from it on both the success and the failure paths.
        Builder builder = newBuilder();
        try {
          // If reading stops partway, each handler below attaches what was read so far through
          // buildPartial, so a caller can still inspect a truncated message.
          // InvalidProtocolBufferException is itself an IOException, so its handler must stay
          // above the IOException one, or that catch becomes unreachable and the class no longer
          // compiles.
          builder.mergeFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (UninitializedMessageException e) {
          // Missing required fields are reported as InvalidProtocolBufferException, so callers
          // catch one exception type for every parse failure.
          throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
        } catch (IOException e) {
          // Any other I/O failure is wrapped the same way rather than escaping as a plain
          // IOException, and it also carries the partial message.
          throw new InvalidProtocolBufferException(e)
              .setUnfinishedMessage(builder.buildPartial());
        }
        // Returns without checking isInitialized. AbstractParser's non-partial parse methods run
        // that check after this method returns.
        return builder.buildPartial();
      }
    };
  }

}

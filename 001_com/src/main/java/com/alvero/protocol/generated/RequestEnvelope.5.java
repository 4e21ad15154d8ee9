package com.alvero.protocol.generated;

/**
 * Message wrapping exactly one request kind, held as a oneof. The wire tag for each kind is (field
 * number << 3) | 2, the length-delimited wire type. A decoded envelope reports which kind it
 * carries through its request case.
 */
public final  class RequestEnvelope extends
    com.google.protobuf.GeneratedMessage
    implements RequestEnvelopeOrBuilder {

  /**
   * Holds the field number of the request kind that is set. 0 means no kind is set. The parse loop
   * below stores the same field numbers, so they must stay in step with the case constants.
   */
  private int requestCase_ = 0;

  /**
   * Mutable builder for the envelope. It keeps the request case and the value for the chosen kind.
   * Each kind has its own SingleFieldBuilder, declared further down.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder>
     implements RequestEnvelopeOrBuilder {

    /**
     * Merges the request of another envelope into this builder, then merges its unknown fields.
     * Passing the shared default instance is a no-op and does not call onChanged. Because the
     * request is a oneof, merging a different kind replaces whatever kind this builder held.
     */
    public Builder mergeFrom(RequestEnvelope other) {
      // Compared by identity only. An envelope that is empty but is not the default instance still
      // goes through the switch and the unknown field merge.
      if (other == RequestEnvelope.getDefaultInstance()) return this;
      // The switch has no default. When other has no request set, or has a case not listed here,
      // no request is merged. Its unknown fields are still merged below.
      switch (other.getRequestCase()) {
        // Each case merges into the existing value when this builder already holds the same kind.
        // This matches normal protobuf message-merge rules, so nested fields are combined rather
        // than overwritten wholesale.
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
      // Runs after the request merge and for every case. It keeps fields from other that this
      // schema does not know.
      mergeUnknownFields(other.getUnknownFields());
      // Notifies a parent builder, if one is attached, that this builder changed. Without it a
      // cached parent message could still show the old request.
      this.onChanged();
      return this;
    }

    /**
     * No field of the envelope is checked for presence here. Building never fails for lack of a
     * request, and an envelope with no kind set is accepted.
     */
    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Reads fields from the stream until tag 0 or an end-group tag. Later fields overwrite or
     * merge into earlier state. When a stream carries two different request kinds, the one read
     * last becomes the set case.
     */
    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry fails at once, before any byte is consumed. Callers that do not use
      // extensions must pass an empty registry, not null.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 when the input is exhausted. That is how a normal end of the message
          // is detected.
          int tag = input.readTag();
          // Java matches case labels by value, not by their order in the source. Placing default
          // before the numbered cases does not change which branch runs.
          switch (tag) {
            // End of input. This is the only normal way out of the loop besides an end-group tag.
            case 0:
              done = true;
              break;
            default: {
              // Any tag not listed below is kept as an unknown field, including known field
              // numbers sent with an unexpected wire type. parseUnknownField returns false on an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is (1 << 3) | 2, so field 1 is sent as a length-delimited message. The nested
            // bytes are read straight into that field's builder.
            case 10: {
              input.readMessage(
                  internalGetAdvanceGenerationFieldBuilder().getBuilder(),
                  extensionRegistry);
              // The case is set only after readMessage returns. If the nested read throws, the
              // case is not switched to this field.
              requestCase_ = 1;
              break;
            }
            // Tag 26 is (3 << 3) | 2, field 3. Every later tag follows the same rule. For example
            // 130 is (16 << 3) | 2 and 442 is (55 << 3) | 2.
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
            // Tag 114 is (14 << 3) | 2. A tag whose field number has no case here falls through to
            // default, which keeps it as an unknown field.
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
            // From field 16 upward the tag no longer fits in one varint byte. 130 is written as
            // two bytes on the wire, and readTag returns the decoded int, so the case value does
            // not change.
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
            // Tag 306 is (38 << 3) | 2, so the stored case is 38. A tag number and its case number
            // must be changed together.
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
        // Protobuf wraps I/O failures in InvalidProtocolBufferException. Unwrapping rethrows the
        // underlying IOException, so callers see the original stream error. Malformed data still
        // surfaces as InvalidProtocolBufferException.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails partway. Fields read before the failure stay in the
        // builder, and a parent builder still learns that this builder changed.
        onChanged();
      }
      // Returns the same builder so calls can be chained.
      return this;
    }
    /**
     * Same numbering as the message's own case field. 0 means no request is set, and otherwise it
     * is the field number of the kind held in request_ or in that kind's field builder.
     */
    private int requestCase_ = 0;
    /**
     * Holds the value of the current request kind while no field builder owns it. Its type depends
     * on requestCase_, so read it only after checking the case.
     */
    private java.lang.Object request_;
    private int bitField0_;
    private int bitField1_;

    /**
     * One SingleFieldBuilder per request kind. The parse loop reads nested bytes into the builder
     * returned for the kind being parsed.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AdvanceGenerationRequest, com.alvero.protocol.generated.AdvanceGenerationRequest.Builder, com.alvero.protocol.generated.AdvanceGenerationRequestOrBuilder> advanceGenerationBuilder_;
    private com.google.protobuf.SingleFieldBuilder<CaptureSnapshotRequest, com.alvero.protocol.generated.CaptureSnapshotRequest.Builder, com.alvero.protocol.generated.CaptureSnapshotRequestOrBuilder> captureSnapshotBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ClearEventTablesRequest, com.alvero.protocol.generated.ClearEventTablesRequest.Builder, com.alvero.protocol.generated.ClearEventTablesRequestOrBuilder> clearEventTablesBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.DownloadSnapshotRequest, com.alvero.protocol.generated.DownloadSnapshotRequest.Builder, com.alvero.protocol.generated.DownloadSnapshotRequestOrBuilder> downloadSnapshotBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.EchoRequest, com.alvero.protocol.generated.EchoRequest.Builder, com.alvero.protocol.generated.EchoRequestOrBuilder> echoRequestBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ErrorRequest, com.alvero.protocol.generated.ErrorRequest.Builder, com.alvero.protocol.generated.ErrorRequestOrBuilder> errorRequestBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.ForceGcRequest, com.alvero.protocol.generated.ForceGcRequest.Builder, com.alvero.protocol.generated.ForceGcRequestOrBuilder> forceGcBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GatherClassInstanceStatisticsRequest, com.alvero.protocol.generated.GatherClassInstanceStatisticsRequest.Builder, com.alvero.protocol.generated.GatherClassInstanceStatisticsRequestOrBuilder> gatherClassInstanceStatisticsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetAgentInfoRequest, com.alvero.protocol.generated.GetAgentInfoRequest.Builder, com.alvero.protocol.generated.GetAgentInfoRequestOrBuilder> getAgentInfoBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetAllocationProfilingOptionsRequest, com.alvero.protocol.generated.GetAllocationProfilingOptionsRequest.Builder, com.alvero.protocol.generated.GetAllocationProfilingOptionsRequestOrBuilder> getAllocationProfilingOptionsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetCpuProfilingOptionsRequest, com.alvero.protocol.generated.GetCpuProfilingOptionsRequest.Builder, com.alvero.protocol.generated.GetCpuProfilingOptionsRequestOrBuilder> getCpuProfilingOptionsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetDatabaseStatisticsRequest, com.alvero.protocol.generated.GetDatabaseStatisticsRequest.Builder, com.alvero.protocol.generated.GetDatabaseStatisticsRequestOrBuilder> getDatabaseStatisticsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetDownloadableSnapshotsRequest, com.alvero.protocol.generated.GetDownloadableSnapshotsRequest.Builder, com.alvero.protocol.generated.GetDownloadableSnapshotsRequestOrBuilder> getDownloadableSnapshotsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetJfrConfigsRequest, com.alvero.protocol.generated.GetJfrConfigsRequest.Builder, com.alvero.protocol.generated.GetJfrConfigsRequestOrBuilder> getJfrConfigsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetJfrRecordingOptionsRequest, com.alvero.protocol.generated.GetJfrRecordingOptionsRequest.Builder, com.alvero.protocol.generated.GetJfrRecordingOptionsRequestOrBuilder> getJfrRecordingOptionsBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetJvmDeadlockThreadDumpRequest, com.alvero.protocol.generated.GetJvmDeadlockThreadDumpRequest.Builder, com.alvero.protocol.generated.GetJvmDeadlockThreadDumpRequestOrBuilder> getJvmDeadlockThreadDumpBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetOomeDumperStatusRequest, com.alvero.protocol.generated.GetOomeDumperStatusRequest.Builder, com.alvero.protocol.generated.GetOomeDumperStatusRequestOrBuilder> getOomeDumperStatusBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetProbesRequest, com.alvero.protocol.generated.GetProbesRequest.Builder, com.alvero.protocol.generated.GetProbesRequestOrBuilder> getProbesBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetProgressRequest, com.alvero.protocol.generated.GetProgressRequest.Builder, com.alvero.protocol.generated.GetProgressRequestOrBuilder> getProgressBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetStatusRequest, com.alvero.protocol.generated.GetStatusRequest.Builder, com.alvero.protocol.generated.GetStatusRequestOrBuilder> getStatusBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetTopEventTableNamesRequest, com.alvero.protocol.generated.GetTopEventTableNamesRequest.Builder, com.alvero.protocol.generated.GetTopEventTableNamesRequestOrBuilder> getTopEventTableNamesBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetTriggersRequest, com.alvero.protocol.generated.GetTriggersRequest.Builder, com.alvero.protocol.generated.GetTriggersRequestOrBuilder> getTriggersBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetUsageRequest, com.alvero.protocol.generated.GetUsageRequest.Builder, com.alvero.protocol.generated.GetUsageRequestOrBuilder> getUsageBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.GetVmInfoRequest, com.alvero.protocol.generated.GetVmInfoRequest.Builder, com.alvero.protocol.generated.GetVmInfoRequestOrBuilder> getVmInfoBuilder_;
    private com.google.protobuf.SingleFieldBuilder<com.alvero.protocol.generated.MessageRequest, com.alvero.protocol.generated.MessageRequest.Builder, com.alvero.protocol.generated.MessageRequestOrBuilder> messageBuilder_;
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

  }
}

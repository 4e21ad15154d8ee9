package com.alvero.protocol.generated;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.SingleFieldBuilder;

public final class RequestEnvelope extends GeneratedMessage
    implements RequestEnvelopeOrBuilder {

  /**
   * Number of the request field currently set, or 0 when no request is present. It always pairs
   * with request_: when it is 0, request_ is null.
   */
  private int requestCase_ = 0;
  /**
   * Holds the message for the case in requestCase_. Its runtime type depends on that case, so cast
   * it only after checking the case number.
   */
  private Object request_;

  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      RequestEnvelopeOrBuilder {
    /**
     * Same pairing as in the message. While a nested builder for the active case exists, that
     * builder and not request_ supplies the value at build time.
     */
    private int requestCase_ = 0;
    private Object request_;
    /**
     * Presence bits for non-oneof fields, split into two ints. Both are zeroed by clear().
     */
    private int bitField0_;
    private int bitField1_;
    /**
     * Reflection table shared with the descriptor holder class. It is initialized on first use for
     * this message and builder pair.
     */
    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RequestEnvelope.class, Builder.class);
    }

    private Builder() {

    }

    /**
     * Used when this envelope is nested in another message's builder, so changes made here can be
     * reported to the parent.
     */
    private Builder(AbstractMessage.BuilderParent parent) {
      super(parent);

    }

    /**
     * Returns the builder to the empty state: no plain fields set, no request case, and every
     * nested request builder emptied.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      bitField1_ = 0;
      // Nested builders are cleared in place rather than set to null. A later setter for the same
      // request type then reuses the existing builder instead of allocating a new one.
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
      // The case and value are reset after the nested builders are cleared. Those builders stay
      // allocated for reuse, so requestCase_ 0 is what marks every one of them as inactive.
      requestCase_ = 0;
      request_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return Agent.internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
    }

    @Override
    public RequestEnvelope getDefaultInstanceForType() {
      return RequestEnvelope.getDefaultInstance();
    }

    /**
     * Throws when the assembled envelope is not initialized. Use buildPartial() to get the message
     * anyway.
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
     * Unlike build(), this never checks initialization, so it can return an envelope with missing
     * required nested fields.
     */
    @Override
    public RequestEnvelope buildPartial() {
      RequestEnvelope result = new RequestEnvelope(this);
      // Each bit-field group is processed only when at least one bit in it is set. A builder with
      // no plain fields set skips both groups entirely.
      if (bitField0_ != 0) {
        buildPartial0(result);
      }
      if (bitField1_ != 0) {
        buildPartial1(result);
      }
      // The oneof is copied on every build, whatever the bit fields hold, because presence of the
      // request is tracked by requestCase_ and not by a bit.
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
     * Copies the oneof into the result. The stored request_ goes first; it is replaced only when
     * the active case has a live nested builder, so a request set directly as a message is kept as
     * is. At most one branch below can match, because requestCase_ holds a single case number.
     */
    private void buildPartialOneofs(RequestEnvelope result) {
      result.requestCase_ = requestCase_;
      result.request_ = request_;
      // Each case number is the oneof field number of that request type. They are not in
      // declaration order: captureSnapshot is 54 and clearEventTables is 6. Match on the number,
      // never on the position in this list.
      if (requestCase_ == 1 &&
          advanceGenerationBuilder_ != null) {
        // build() on the nested builder, not buildPartial(). A nested request that is not
        // initialized therefore throws here, even when the outer call was buildPartial().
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
     * A RequestEnvelope goes to the typed overload so the oneof is merged field by field. Any
     * other Message falls back to the reflective merge in the superclass, which matches fields by
     * descriptor.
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
     * Each nested builder is created only when a caller asks for it. A null builder means the
     * value for that case, if any, is taken from request_ as stored.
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
  }

}

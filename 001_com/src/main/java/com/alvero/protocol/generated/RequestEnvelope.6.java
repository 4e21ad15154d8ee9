package com.alvero.protocol.generated;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.SingleFieldBuilder;

public final class RequestEnvelope extends
        GeneratedMessage implements RequestEnvelopeOrBuilder {

  /**
   * Same encoding as in the Builder: the field number of the set request, or 0 when none is set.
   */
  private int requestCase_ = 0;
  private Object request_;

  /**
   * Holds only one request at a time. Every setter, merge and builder accessor overwrites
   * requestCase_, so selecting one field drops the request set before it.
   */
  public static final class Builder extends GeneratedMessage.Builder<RequestEnvelope.Builder>
      implements RequestEnvelopeOrBuilder {

    // Field number of the request that is set, 0 when none is
    private int requestCase_ = 0;
    /**
     * Holds the selected message only while that field's builder is null. Once the builder exists
     * it owns the value, and this stays null for its case.
     */
    private Object request_;

    // Field builders
    private SingleFieldBuilder<AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder> advanceGenerationBuilder_;
    private SingleFieldBuilder<CaptureSnapshotRequest, CaptureSnapshotRequest.Builder, CaptureSnapshotRequestOrBuilder> captureSnapshotBuilder_;
    private SingleFieldBuilder<ClearEventTablesRequest, ClearEventTablesRequest.Builder, ClearEventTablesRequestOrBuilder> clearEventTablesBuilder_;
    private SingleFieldBuilder<DownloadSnapshotRequest, DownloadSnapshotRequest.Builder, DownloadSnapshotRequestOrBuilder> downloadSnapshotBuilder_;
    private SingleFieldBuilder<EchoRequest, EchoRequest.Builder, EchoRequestOrBuilder> echoRequestBuilder_;
    private SingleFieldBuilder<ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder> errorRequestBuilder_;
    private SingleFieldBuilder<SetExceptionProfilingModeRequest, SetExceptionProfilingModeRequest.Builder, SetExceptionProfilingModeRequestOrBuilder> setExceptionProfilingModeBuilder_;
    private SingleFieldBuilder<SetJfrModeRequest, SetJfrModeRequest.Builder, SetJfrModeRequestOrBuilder> setJfrModeBuilder_;
    private SingleFieldBuilder<SetMonitorProfilingModeRequest, SetMonitorProfilingModeRequest.Builder, SetMonitorProfilingModeRequestOrBuilder> setMonitorProfilingModeBuilder_;
    private SingleFieldBuilder<SetProbesRequest, SetProbesRequest.Builder, SetProbesRequestOrBuilder> setProbesBuilder_;
    private SingleFieldBuilder<SetTelemetryModeRequest, SetTelemetryModeRequest.Builder, SetTelemetryModeRequestOrBuilder> setTelemetryModeBuilder_;
    private SingleFieldBuilder<SetThreadProfilingModeRequest, SetThreadProfilingModeRequest.Builder, SetThreadProfilingModeRequestOrBuilder> setThreadProfilingModeBuilder_;
    private SingleFieldBuilder<SetTriggersRequest, SetTriggersRequest.Builder, SetTriggersRequestOrBuilder> setTriggersBuilder_;
    private SingleFieldBuilder<SleepRequest, SleepRequest.Builder, SleepRequestOrBuilder> sleepBuilder_;

    @Override
    public RequestCase
        getRequestCase() {
      return RequestCase.forNumber(
          requestCase_);
    }

    public Builder clearRequest() {
      // Field builders are not reset here. With the case at 0, every getter returns default
      // instances whatever the builders still hold.
      requestCase_ = 0;
      request_ = null;
      onChanged();
      return this;
    }

    /** field(1:advance_generation) **/
    @Override
    public boolean hasAdvanceGeneration() {
      // Presence comes only from the case number, so a selected but empty message still reports
      // true.
      return requestCase_ == 1;
    }


    /** field(1:advance_generation) **/
    @Override
    public AdvanceGenerationRequest getAdvanceGeneration() {
      // While the builder exists, request_ is null for this case, so the builder is the only
      // source.
      if (advanceGenerationBuilder_ == null) {
        if (requestCase_ == 1) {
          return (AdvanceGenerationRequest) request_;
        }
        // An unselected field reads as the default instance, never as null.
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
      if (advanceGenerationBuilder_ == null) {
        // Null is rejected only on this path. The builder branch passes the value straight to
        // setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        advanceGenerationBuilder_.setMessage(value);
      }
      // Set after either branch stores the value, so the case always names the field just written.
      requestCase_ = 1;
      return this;
    }

    /** field(1:advance_generation) **/
    public Builder setAdvanceGeneration(AdvanceGenerationRequest.Builder builderForValue) {
      if (advanceGenerationBuilder_ == null) {
        // build() takes a snapshot, so later edits to builderForValue do not reach this envelope.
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
      if (advanceGenerationBuilder_ == null) {
        // The identity check against the default instance skips a pointless merge. Merging into an
        // empty message gives the same result as storing value.
        if (requestCase_ == 1 &&
            request_ != AdvanceGenerationRequest.getDefaultInstance()) {
          // buildPartial keeps the merged result without checking required fields.
          request_ = AdvanceGenerationRequest.newBuilder((AdvanceGenerationRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          // No case or another case is active, so the merge becomes a plain set and the earlier
          // request is discarded.
          request_ = value;
        }
        onChanged();
      } else {
        // Merges only when this field is the current request. Otherwise the builder may still hold
        // content from an earlier selection, and setMessage replaces it.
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
      if (advanceGenerationBuilder_ == null) {
        // Does nothing when another request is selected, so clearing one field never removes a
        // different one.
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
        // Reset even when another case is active, so stale content cannot come back through a
        // later getAdvanceGenerationBuilder call.
        advanceGenerationBuilder_.clear();
      }
      return this;
    }

    /** field(1:advance_generation) **/
    public AdvanceGenerationRequest.Builder getAdvanceGenerationBuilder() {
      // Switches the oneof to advance_generation as a side effect. Edits made through the returned
      // builder show up in this envelope.
      return internalGetAdvanceGenerationFieldBuilder().getBuilder();
    }

    /** field(1:advance_generation) **/
    @Override
    public AdvanceGenerationRequestOrBuilder getAdvanceGenerationOrBuilder() {
      // Returns the live builder view without building a message, which is cheaper than
      // getAdvanceGeneration for reads.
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
     * Creating the field builder moves the value out of request_ and into the SingleFieldBuilder.
     * That is why every accessor checks the builder first.
     */
    private SingleFieldBuilder<AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder>
        internalGetAdvanceGenerationFieldBuilder() {
      if (advanceGenerationBuilder_ == null) {
        // When another case is active, the builder starts from the default instance, so the cast
        // below never sees a message of a different type.
        if (!(requestCase_ == 1)) {
          request_ = AdvanceGenerationRequest.getDefaultInstance();
        }
        advanceGenerationBuilder_ = new SingleFieldBuilder<
            AdvanceGenerationRequest, AdvanceGenerationRequest.Builder, AdvanceGenerationRequestOrBuilder>(
            (AdvanceGenerationRequest) request_,
            getParentForChildren(),
            isClean());
        // Nulled because the builder now holds the value. The getters read only the builder from
        // here on, so a copy left here would go stale.
        request_ = null;
      }
      // Asking for the builder selects field 1, dropping whichever request was set, even if the
      // caller never edits the returned builder.
      requestCase_ = 1;
      onChanged();;
      return advanceGenerationBuilder_;
    }

    /** field(54:capture_snapshot) **/
    @Override
    public boolean hasCaptureSnapshot() {
      // Field 54 follows the same oneof rules as field 1. Setting it drops any other request.
      return requestCase_ == 54;
    }


    /** field(54:capture_snapshot) **/
    @Override
    public CaptureSnapshotRequest getCaptureSnapshot() {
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
      if (captureSnapshotBuilder_ == null) {
        // Merges only into a non-default capture_snapshot that is already selected. Otherwise the
        // value simply replaces the current request.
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
        // Reset whether or not field 54 is selected, so a later builder request starts empty.
        captureSnapshotBuilder_.clear();
      }
      return this;
    }

    /** field(54:capture_snapshot) **/
    public CaptureSnapshotRequest.Builder getCaptureSnapshotBuilder() {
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
      if (captureSnapshotBuilder_ == null) {
        // Seeds from the default instance unless field 54 is already selected, which keeps the
        // cast valid.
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
      // Fetching this builder selects capture_snapshot and drops any other request.
      requestCase_ = 54;
      onChanged();;
      return captureSnapshotBuilder_;
    }

    /** field(6:clear_event_tables) **/
    @Override
    public boolean hasClearEventTables() {
      // Field 6 uses the shared oneof slot. It is present only while requestCase_ is 6.
      return requestCase_ == 6;
    }


    /** field(6:clear_event_tables) **/
    @Override
    public ClearEventTablesRequest getClearEventTables() {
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
      if (clearEventTablesBuilder_ == null) {
        // An identical default instance needs no merge, so the value is stored directly.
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
      if (clearEventTablesBuilder_ == null) {
        // Seeds from the default instance unless field 6 is already selected, which keeps the cast
        // valid.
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
      // Fetching this builder selects clear_event_tables and drops any other request.
      requestCase_ = 6;
      onChanged();;
      return clearEventTablesBuilder_;
    }

    /** field(38:download_snapshot) **/
    @Override
    public boolean hasDownloadSnapshot() {
      // Field 38 uses the shared oneof slot. It is present only while requestCase_ is 38.
      return requestCase_ == 38;
    }


    /** field(38:download_snapshot) **/
    @Override
    public DownloadSnapshotRequest getDownloadSnapshot() {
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
        // Reset whether or not field 38 is selected, so a later builder request starts empty.
        downloadSnapshotBuilder_.clear();
      }
      return this;
    }

    /** field(38:download_snapshot) **/
    public DownloadSnapshotRequest.Builder getDownloadSnapshotBuilder() {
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
      if (downloadSnapshotBuilder_ == null) {
        // Seeds from the default instance unless field 38 is already selected, which keeps the
        // cast valid.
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
      // Fetching this builder selects download_snapshot and drops any other request.
      requestCase_ = 38;
      onChanged();;
      return downloadSnapshotBuilder_;
    }

    /** field(43:echo_request) **/
    @Override
    public boolean hasEchoRequest() {
      // Field 43 uses the shared oneof slot. It is present only while requestCase_ is 43.
      return requestCase_ == 43;
    }


    /** field(43:echo_request) **/
    @Override
    public EchoRequest getEchoRequest() {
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
      if (echoRequestBuilder_ == null) {
        // Seeds from the default instance unless field 43 is already selected, which keeps the
        // cast valid.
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
      // Fetching this builder selects echo_request and drops any other request.
      requestCase_ = 43;
      onChanged();;
      return echoRequestBuilder_;
    }

    /** field(46:error_request) **/
    @Override
    public boolean hasErrorRequest() {
      // Field 46 uses the shared oneof slot. It is present only while requestCase_ is 46.
      return requestCase_ == 46;
    }


    /** field(46:error_request) **/
    @Override
    public ErrorRequest getErrorRequest() {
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
      if (errorRequestBuilder_ == null) {
        // Null is rejected only when no field builder exists for error_request.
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
      if (errorRequestBuilder_ == null) {
        // Merges only into a non-default error_request that is already selected. Otherwise the
        // value replaces the current request.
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
  }
}

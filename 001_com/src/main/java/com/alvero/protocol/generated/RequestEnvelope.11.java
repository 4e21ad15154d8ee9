package com.alvero.protocol.generated;

/**
 * Message carrying exactly one of several reset requests in the oneof "request". The case values
 * used are the field numbers 3, 4, 5, 7, 8 and 52.
 */
public final class RequestEnvelope extends com.google.protobuf.GeneratedMessage
    implements RequestEnvelopeOrBuilder {
  // oneof
  private int requestCase_ = 0;
  /**
   * Holds the selected member's message, or null when none is selected. It must always match the
   * type implied by requestCase_, which holds the member's field number, with 0 meaning none.
   */
  private java.lang.Object request_;

  /**
   * Each member is held either as a plain message in request_ or through a lazily made
   * SingleFieldBuilder, and every accessor checks which form is current.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      RequestEnvelopeOrBuilder {
    // oneof
    private int requestCase_ = 0;
    /**
     * Holds the selected member's message while no field builder exists for it. It is null when
     * none is selected or when a field builder owns the value. It must agree with requestCase_,
     * which holds the field number, with 0 meaning none.
     */
    private java.lang.Object request_;

    private com.google.protobuf.SingleFieldBuilder<
        ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder> resetAllocationProfilingBuilder_;
    public Builder mergeResetAllocationProfiling(ResetAllocationProfilingRequest value) {
      if (resetAllocationProfilingBuilder_ == null) {
        // Comparing by identity with the default instance: merging into an untouched default is
        // the same as replacing, so the copy is skipped. buildPartial keeps the result even if
        // required fields are missing.
        if (requestCase_ == 3 &&
            request_ != ResetAllocationProfilingRequest.getDefaultInstance()) {
          request_ = ResetAllocationProfilingRequest.newBuilder((ResetAllocationProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          // Another member or nothing is selected, so value replaces it outright; no merge takes
          // place.
          request_ = value;
        }
        onChanged();
      } else {
        // With a live field builder, merge only when this member is already selected. Otherwise
        // setMessage replaces the other member's contents.
        if (requestCase_ == 3) {
          resetAllocationProfilingBuilder_.mergeFrom(value);
        } else {
          resetAllocationProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 3;
      return this;
    }
    public Builder clearResetAllocationProfiling() {
      if (resetAllocationProfilingBuilder_ == null) {
        // Nothing changes when another member is selected, so onChanged is skipped.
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
        // The field builder is cleared whatever the case. The oneof itself is reset only when this
        // member was selected, so clearing an unselected member leaves the selected one intact.
        resetAllocationProfilingBuilder_.clear();
      }
      return this;
    }
    public ResetAllocationProfilingRequest.Builder getResetAllocationProfilingBuilder() {
      return internalGetResetAllocationProfilingFieldBuilder().getBuilder();
    }
    @Override
    public ResetAllocationProfilingRequestOrBuilder getResetAllocationProfilingOrBuilder() {
      // When a field builder exists, the live view is returned, so the result changes as the
      // nested builder is edited.
      if ((requestCase_ == 3) && (resetAllocationProfilingBuilder_ != null)) {
        return resetAllocationProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 3) {
          // The cast relies on case 3 meaning request_ holds this type.
          return (ResetAllocationProfilingRequest) request_;
        }
        // Never null: the default instance stands in when another member or none is selected.
        return ResetAllocationProfilingRequest.getDefaultInstance();
      }
    }
    private com.google.protobuf.SingleFieldBuilder<
        ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder>
        internalGetResetAllocationProfilingFieldBuilder() {
      if (resetAllocationProfilingBuilder_ == null) {
        // When another member or none is selected, the new builder starts from the default
        // instance rather than casting an unrelated object.
        if (!(requestCase_ == 3)) {
          request_ = ResetAllocationProfilingRequest.getDefaultInstance();
        }
        // Passing getParentForChildren and isClean lets edits to the nested builder mark this
        // builder as changed.
        resetAllocationProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetAllocationProfilingRequest, ResetAllocationProfilingRequest.Builder, ResetAllocationProfilingRequestOrBuilder>(
                (ResetAllocationProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the message. request_ stays null while it exists, so readers
        // must go through the builder instead.
        request_ = null;
      }
      // The case is set even when the field builder already existed. Asking for a nested builder
      // therefore selects this member and drops whatever other member the oneof held.
      requestCase_ = 3;
      onChanged();
      return resetAllocationProfilingBuilder_;
    }

    private com.google.protobuf.SingleFieldBuilder<
        ResetCpuProfilingRequest, ResetCpuProfilingRequest.Builder, ResetCpuProfilingRequestOrBuilder> resetCpuProfilingBuilder_;
    @Override
    public boolean hasResetCpuProfiling() {
      // True only while field 5 is the selected member.
      return requestCase_ == 5;
    }
    @Override
    public ResetCpuProfilingRequest getResetCpuProfiling() {
      if (resetCpuProfilingBuilder_ == null) {
        // Without a field builder, the stored message is returned directly; the default instance
        // is returned when another member is selected.
        if (requestCase_ == 5) {
          return (ResetCpuProfilingRequest) request_;
        }
        return ResetCpuProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 5) {
          // Reflects the nested builder's current state, not a snapshot taken earlier.
          return resetCpuProfilingBuilder_.getMessage();
        }
        return ResetCpuProfilingRequest.getDefaultInstance();
      }
    }
    public Builder setResetCpuProfiling(ResetCpuProfilingRequest value) {
      if (resetCpuProfilingBuilder_ == null) {
        // Null is rejected only in this branch. With a field builder, null handling is left to
        // setMessage.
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
        // Built now, so later edits to builderForValue do not reach this message. build() fails on
        // missing required fields, unlike the buildPartial used by merge.
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetCpuProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 5;
      return this;
    }
    public Builder mergeResetCpuProfiling(ResetCpuProfilingRequest value) {
      if (resetCpuProfilingBuilder_ == null) {
        // Same merge rule as the other members: copy-merge only into a non-default instance of
        // this same member.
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
        // Clears the nested builder even when field 5 is not selected.
        resetCpuProfilingBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        ResetCpuProfilingRequest, ResetCpuProfilingRequest.Builder, ResetCpuProfilingRequestOrBuilder>
        internalGetResetCpuProfilingFieldBuilder() {
      if (resetCpuProfilingBuilder_ == null) {
        if (!(requestCase_ == 5)) {
          // Seeds the builder with the default instance when field 5 was not selected.
          request_ = ResetCpuProfilingRequest.getDefaultInstance();
        }
        resetCpuProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ResetCpuProfilingRequest, ResetCpuProfilingRequest.Builder, ResetCpuProfilingRequestOrBuilder>(
                (ResetCpuProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      // Selects field 5 as a side effect of requesting its builder.
      requestCase_ = 5;
      onChanged();
      return resetCpuProfilingBuilder_;
    }

    private com.google.protobuf.SingleFieldBuilder<
        ResetExceptionProfilingRequest, ResetExceptionProfilingRequest.Builder, ResetExceptionProfilingRequestOrBuilder> resetExceptionProfilingBuilder_;
    @Override
    public boolean hasResetExceptionProfiling() {
      // True only while field 7 is the selected member.
      return requestCase_ == 7;
    }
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
    public Builder setResetExceptionProfiling(ResetExceptionProfilingRequest value) {
      if (resetExceptionProfilingBuilder_ == null) {
        // Null is rejected only when no field builder exists.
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
    public Builder mergeResetExceptionProfiling(ResetExceptionProfilingRequest value) {
      if (resetExceptionProfilingBuilder_ == null) {
        // Copy-merge only when field 7 is selected and holds a non-default instance; otherwise
        // replace.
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
        // Clears the nested builder even when field 7 is not selected.
        resetExceptionProfilingBuilder_.clear();
      }
      return this;
    }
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
      // Selects field 7 as a side effect of requesting its builder.
      requestCase_ = 7;
      onChanged();
      return resetExceptionProfilingBuilder_;
    }

    private com.google.protobuf.SingleFieldBuilder<
        ResetJfrRequest, ResetJfrRequest.Builder, ResetJfrRequestOrBuilder> resetJfrBuilder_;
    @Override
    public boolean hasResetJfr() {
      // True only while field 52 is the selected member.
      return requestCase_ == 52;
    }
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
        // Built immediately; later edits to builderForValue are not seen.
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetJfrBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 52;
      return this;
    }
    public Builder mergeResetJfr(ResetJfrRequest value) {
      if (resetJfrBuilder_ == null) {
        // Copy-merge only when field 52 is selected and holds a non-default instance; otherwise
        // replace.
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
        // Clears the nested builder even when field 52 is not selected.
        resetJfrBuilder_.clear();
      }
      return this;
    }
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
      // Selects field 52 as a side effect of requesting its builder.
      requestCase_ = 52;
      onChanged();
      return resetJfrBuilder_;
    }

    private com.google.protobuf.SingleFieldBuilder<
        ResetMonitorProfilingRequest, ResetMonitorProfilingRequest.Builder, ResetMonitorProfilingRequestOrBuilder> resetMonitorProfilingBuilder_;
    @Override
    public boolean hasResetMonitorProfiling() {
      // True only while field 8 is the selected member.
      return requestCase_ == 8;
    }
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
    public Builder mergeResetMonitorProfiling(ResetMonitorProfilingRequest value) {
      if (resetMonitorProfilingBuilder_ == null) {
        // Copy-merge only when field 8 is selected and holds a non-default instance; otherwise
        // replace.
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
        // Clears the nested builder even when field 8 is not selected.
        resetMonitorProfilingBuilder_.clear();
      }
      return this;
    }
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
      // Selects field 8 as a side effect of requesting its builder.
      requestCase_ = 8;
      onChanged();
      return resetMonitorProfilingBuilder_;
    }

    private com.google.protobuf.SingleFieldBuilder<
        ResetTelemetryRequest, ResetTelemetryRequest.Builder, ResetTelemetryRequestOrBuilder> resetTelemetryBuilder_;
    @Override
    public boolean hasResetTelemetry() {
      // True only while field 4 is the selected member.
      return requestCase_ == 4;
    }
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
    public Builder mergeResetTelemetry(ResetTelemetryRequest value) {
      if (resetTelemetryBuilder_ == null) {
        // Copy-merge only when field 4 is selected and holds a non-default instance; otherwise
        // replace.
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
        // Clears the nested builder even when field 4 is not selected.
        resetTelemetryBuilder_.clear();
      }
      return this;
    }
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
      // Selects field 4 as a side effect of requesting its builder.
      requestCase_ = 4;
      onChanged();
      return resetTelemetryBuilder_;
    }

  }
}

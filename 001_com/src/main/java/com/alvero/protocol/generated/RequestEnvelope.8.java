package com.alvero.protocol.generated;
import com.google.protobuf.GeneratedMessage;

/**
 * Envelope that carries at most one request at a time. requestCase_ tells which one.
 */
public final class RequestEnvelope extends GeneratedMessage
    implements RequestEnvelopeOrBuilder {

  /**
   * Field number of the request that is set, with 0 meaning none. request_ holds the matching
   * message.
   */
  private int requestCase_ = 0;
  private java.lang.Object request_;

  /**
   * Builder for the envelope. Every request variant follows the same pattern of set, merge, clear
   * and a lazily created field builder, all sharing requestCase_ and request_.
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      RequestEnvelopeOrBuilder {
    /**
     * Mirrors the message's case field. 0 means no request has been chosen yet.
     */
    private int requestCase_ = 0;
    private java.lang.Object request_;

    @Override
    public GetDatabaseStatisticsRequest getGetDatabaseStatistics() {
      if (getDatabaseStatisticsBuilder_ == null) {
        // The cast holds because request_ carries a GetDatabaseStatisticsRequest whenever
        // requestCase_ is 12 and no field builder exists.
        if (requestCase_ == 12) {
          return (GetDatabaseStatisticsRequest) request_;
        }
        // Reading an inactive case yields the default instance, never null.
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 12) {
          return getDatabaseStatisticsBuilder_.getMessage();
        }
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      }
    }
    public Builder setGetDatabaseStatistics(GetDatabaseStatisticsRequest value) {
      if (getDatabaseStatisticsBuilder_ == null) {
        // The null check covers only this branch. In the other branch the value goes straight to
        // the field builder.
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getDatabaseStatisticsBuilder_.setMessage(value);
      }
      // All cases share requestCase_ and request_, so setting this case replaces whichever request
      // was set before.
      requestCase_ = 12;
      return this;
    }
    public Builder setGetDatabaseStatistics(
        GetDatabaseStatisticsRequest.Builder builderForValue) {
      if (getDatabaseStatisticsBuilder_ == null) {
        // build() throws if the nested message is not fully initialized, and it runs before any
        // state here changes.
        request_ = builderForValue.build();
        onChanged();
      } else {
        getDatabaseStatisticsBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 12;
      return this;
    }
    public Builder mergeGetDatabaseStatistics(GetDatabaseStatisticsRequest value) {
      if (getDatabaseStatisticsBuilder_ == null) {
        // Merging into the shared default instance would give the same fields as value, so then,
        // and when another case is active, value is stored as is. buildPartial skips the
        // required-field check.
        if (requestCase_ == 12 &&
            request_ != GetDatabaseStatisticsRequest.getDefaultInstance()) {
          request_ = GetDatabaseStatisticsRequest.newBuilder((GetDatabaseStatisticsRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // With a field builder present, merging happens only into an active case 12. Otherwise
        // value replaces the builder's content.
        if (requestCase_ == 12) {
          getDatabaseStatisticsBuilder_.mergeFrom(value);
        } else {
          getDatabaseStatisticsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 12;
      return this;
    }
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
        // The field builder is cleared even when another case is active. requestCase_ and request_
        // are reset only when case 12 is the current one, so clearing an inactive case leaves the
        // active request alone.
        getDatabaseStatisticsBuilder_.clear();
      }
      return this;
    }
    public GetDatabaseStatisticsRequest.Builder getGetDatabaseStatisticsBuilder() {
      return internalGetGetDatabaseStatisticsFieldBuilder().getBuilder();
    }
    @Override
    public GetDatabaseStatisticsRequestOrBuilder getGetDatabaseStatisticsOrBuilder() {
      // While a field builder exists this returns its live view, so later edits made through
      // getGetDatabaseStatisticsBuilder() show through.
      if ((requestCase_ == 12) && (getDatabaseStatisticsBuilder_ != null)) {
        return getDatabaseStatisticsBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 12) {
          return (GetDatabaseStatisticsRequest) request_;
        }
        return GetDatabaseStatisticsRequest.getDefaultInstance();
      }
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder>
        internalGetGetDatabaseStatisticsFieldBuilder() {
      if (getDatabaseStatisticsBuilder_ == null) {
        // When another case or none is active, the new field builder starts from the default
        // instance. The cast below then never sees a message of some other type.
        if (!(requestCase_ == 12)) {
          request_ = GetDatabaseStatisticsRequest.getDefaultInstance();
        }
        getDatabaseStatisticsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder>(
                (GetDatabaseStatisticsRequest) request_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the value, so request_ is nulled. While the builder exists,
        // every read of case 12 must go through it, never through request_.
        request_ = null;
      }
      // Asking for the nested builder always selects case 12. Any other request that was set is
      // dropped, even if nothing is ever written into the builder.
      requestCase_ = 12;
      onChanged();
      return getDatabaseStatisticsBuilder_;
    }
    /**
     * Null until the nested builder is first requested. From then on it, not request_, holds the
     * value for case 12.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GetDatabaseStatisticsRequest, GetDatabaseStatisticsRequest.Builder, GetDatabaseStatisticsRequestOrBuilder> getDatabaseStatisticsBuilder_;

    @Override
    public boolean hasGetDownloadableSnapshots() {
      // True only while case 19 is the active request. Setting any other case turns it false.
      return requestCase_ == 19;
    }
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
    public Builder mergeGetDownloadableSnapshots(GetDownloadableSnapshotsRequest value) {
      if (getDownloadableSnapshotsBuilder_ == null) {
        // Same rule as the other cases: an identity match with the default instance, or another
        // active case, means value is stored without merging.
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
        // Cleared even when case 19 is not active. The case fields are reset only if it is.
        getDownloadableSnapshotsBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder>
        internalGetGetDownloadableSnapshotsFieldBuilder() {
      if (getDownloadableSnapshotsBuilder_ == null) {
        // Seeds the builder with the default instance unless case 19 already holds a message.
        if (!(requestCase_ == 19)) {
          request_ = GetDownloadableSnapshotsRequest.getDefaultInstance();
        }
        getDownloadableSnapshotsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder>(
                (GetDownloadableSnapshotsRequest) request_,
                getParentForChildren(),
                isClean());
        // From here on the field builder owns the case 19 value.
        request_ = null;
      }
      // Requesting this builder always switches the envelope to case 19.
      requestCase_ = 19;
      onChanged();
      return getDownloadableSnapshotsBuilder_;
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetDownloadableSnapshotsRequest, GetDownloadableSnapshotsRequest.Builder, GetDownloadableSnapshotsRequestOrBuilder> getDownloadableSnapshotsBuilder_;

    @Override
    public boolean hasGetJfrConfigs() {
      // True only while case 50 is the active request.
      return requestCase_ == 50;
    }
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
    public Builder mergeGetJfrConfigs(GetJfrConfigsRequest value) {
      if (getJfrConfigsBuilder_ == null) {
        // Stored without merging when request_ is the default instance or another case is active.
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
        // The field builder is always cleared. requestCase_ is reset only when case 50 is current.
        getJfrConfigsBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder>
        internalGetGetJfrConfigsFieldBuilder() {
      if (getJfrConfigsBuilder_ == null) {
        // Seeds the builder with the default instance unless case 50 already holds a message.
        if (!(requestCase_ == 50)) {
          request_ = GetJfrConfigsRequest.getDefaultInstance();
        }
        getJfrConfigsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder>(
                (GetJfrConfigsRequest) request_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the case 50 value.
        request_ = null;
      }
      // Requesting this builder always switches the envelope to case 50.
      requestCase_ = 50;
      onChanged();
      return getJfrConfigsBuilder_;
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrConfigsRequest, GetJfrConfigsRequest.Builder, GetJfrConfigsRequestOrBuilder> getJfrConfigsBuilder_;

    @Override
    public boolean hasGetJfrRecordingOptions() {
      // True only while case 51 is the active request.
      return requestCase_ == 51;
    }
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
    public Builder mergeGetJfrRecordingOptions(GetJfrRecordingOptionsRequest value) {
      if (getJfrRecordingOptionsBuilder_ == null) {
        // Stored without merging when request_ is the default instance or another case is active.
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
        // The field builder is always cleared. requestCase_ is reset only when case 51 is current.
        getJfrRecordingOptionsBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder>
        internalGetGetJfrRecordingOptionsFieldBuilder() {
      if (getJfrRecordingOptionsBuilder_ == null) {
        // Seeds the builder with the default instance unless case 51 already holds a message.
        if (!(requestCase_ == 51)) {
          request_ = GetJfrRecordingOptionsRequest.getDefaultInstance();
        }
        getJfrRecordingOptionsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder>(
                (GetJfrRecordingOptionsRequest) request_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the case 51 value.
        request_ = null;
      }
      // Requesting this builder always switches the envelope to case 51.
      requestCase_ = 51;
      onChanged();
      return getJfrRecordingOptionsBuilder_;
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetJfrRecordingOptionsRequest, GetJfrRecordingOptionsRequest.Builder, GetJfrRecordingOptionsRequestOrBuilder> getJfrRecordingOptionsBuilder_;

    @Override
    public boolean hasGetJvmDeadlockThreadDump() {
      // True only while case 14 is the active request.
      return requestCase_ == 14;
    }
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
    public Builder mergeGetJvmDeadlockThreadDump(GetJvmDeadlockThreadDumpRequest value) {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        // Stored without merging when request_ is the default instance or another case is active.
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
        // The field builder is always cleared. requestCase_ is reset only when case 14 is current.
        getJvmDeadlockThreadDumpBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder>
        internalGetGetJvmDeadlockThreadDumpFieldBuilder() {
      if (getJvmDeadlockThreadDumpBuilder_ == null) {
        // Seeds the builder with the default instance unless case 14 already holds a message.
        if (!(requestCase_ == 14)) {
          request_ = GetJvmDeadlockThreadDumpRequest.getDefaultInstance();
        }
        getJvmDeadlockThreadDumpBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder>(
                (GetJvmDeadlockThreadDumpRequest) request_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the case 14 value.
        request_ = null;
      }
      // Requesting this builder always switches the envelope to case 14.
      requestCase_ = 14;
      onChanged();
      return getJvmDeadlockThreadDumpBuilder_;
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetJvmDeadlockThreadDumpRequest, GetJvmDeadlockThreadDumpRequest.Builder, GetJvmDeadlockThreadDumpRequestOrBuilder> getJvmDeadlockThreadDumpBuilder_;

    @Override
    public boolean hasGetOomeDumperStatus() {
      // True only while case 15 is the active request.
      return requestCase_ == 15;
    }
  }
}

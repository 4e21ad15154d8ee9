package com.alvero.protocol.generated;

/**
 * Wire-level envelope carrying exactly one request kind in its request oneof.
 */
public  final class RequestEnvelope extends
    com.google.protobuf.GeneratedMessage
    implements RequestEnvelopeOrBuilder {

  /**
   * Selects the active member of the request oneof by field number, with 0 meaning none is set.
   * request_ holds that member's message.
   */
  private int requestCase_ = 0;
  /**
   * A single object shared by every case. Its runtime type depends on requestCase_, and it is null
   * when no case is set or when a field builder owns the value.
   */
  private java.lang.Object request_;

  /**
   * Mutable counterpart of RequestEnvelope. For each oneof case, the value lives either in
   * request_ or in that case's field builder, never both at once.
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      RequestEnvelopeOrBuilder {
    /**
     * Same scheme as the message: one shared slot for all request kinds. Selecting any case
     * replaces whatever case was set before.
     */
    private int requestCase_ = 0;
    private java.lang.Object request_;

    // Oneof case 15: GetOomeDumperStatusRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetOomeDumperStatusRequest, GetOomeDumperStatusRequest.Builder, GetOomeDumperStatusRequestOrBuilder> getOomeDumperStatusBuilder_;
    @Override
    public GetOomeDumperStatusRequest getGetOomeDumperStatus() {
      // The field builder may outlive its selection once another case has been set. Each read
      // therefore checks requestCase_ first and falls back to the default instance rather than
      // returning stale builder content.
      if (getOomeDumperStatusBuilder_ == null) {
        if (requestCase_ == 15) {
          // Whenever requestCase_ is 15 and no field builder exists, request_ holds a
          // GetOomeDumperStatusRequest. Every setter and merger for this case keeps that true.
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
    public Builder setGetOomeDumperStatus(GetOomeDumperStatusRequest value) {
      if (getOomeDumperStatusBuilder_ == null) {
        // The explicit null check exists only on the path that stores into request_. A null would
        // otherwise sit in the slot and break the cast in the getter.
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        getOomeDumperStatusBuilder_.setMessage(value);
      }
      // The case is set after the value is stored, so a null-check failure above leaves the
      // previous selection untouched.
      requestCase_ = 15;
      return this;
    }
    public Builder setGetOomeDumperStatus(
        GetOomeDumperStatusRequest.Builder builderForValue) {
      if (getOomeDumperStatusBuilder_ == null) {
        // build() checks that the message is complete before storing it, unlike the buildPartial
        // used by merge. A null builderForValue fails here with a NullPointerException.
        request_ = builderForValue.build();
        onChanged();
      } else {
        getOomeDumperStatusBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 15;
      return this;
    }
    public Builder mergeGetOomeDumperStatus(GetOomeDumperStatusRequest value) {
      if (getOomeDumperStatusBuilder_ == null) {
        // The identity test against the default instance skips a pointless merge. Merging into an
        // empty message would just yield value, so value is stored directly. buildPartial does not
        // check required fields, so a partially set result is kept as is.
        if (requestCase_ == 15 &&
            request_ != GetOomeDumperStatusRequest.getDefaultInstance()) {
          request_ = GetOomeDumperStatusRequest.newBuilder((GetOomeDumperStatusRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // With a field builder present, a merge is only valid if case 15 is active. Otherwise the
        // builder may still hold content from an earlier selection, so it is overwritten instead
        // of merged.
        if (requestCase_ == 15) {
          getOomeDumperStatusBuilder_.mergeFrom(value);
        } else {
          getOomeDumperStatusBuilder_.setMessage(value);
        }
      }
      // Merging always leaves case 15 selected, even when it started from another case and so
      // acted as a plain set.
      requestCase_ = 15;
      return this;
    }
    public Builder clearGetOomeDumperStatus() {
      if (getOomeDumperStatusBuilder_ == null) {
        // Clearing is a no-op when another case is active, so clearing one member never disturbs a
        // different selected member.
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
        // The builder is cleared whether or not case 15 is active. This way stale content cannot
        // resurface if the case is selected again later.
        getOomeDumperStatusBuilder_.clear();
      }
      return this;
    }
    /**
     * Calling this selects case 15 and discards any other member of the request oneof, even if
     * nothing is later written through the returned builder.
     */
    public GetOomeDumperStatusRequest.Builder getGetOomeDumperStatusBuilder() {
      return internalGetGetOomeDumperStatusFieldBuilder().getBuilder();
    }
    @Override
    public GetOomeDumperStatusRequestOrBuilder getGetOomeDumperStatusOrBuilder() {
      // Returns the live builder view when one exists, so callers can read current edits without
      // forcing a build.
      if ((requestCase_ == 15) && (getOomeDumperStatusBuilder_ != null)) {
        return getOomeDumperStatusBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 15) {
          return (GetOomeDumperStatusRequest) request_;
        }
        return GetOomeDumperStatusRequest.getDefaultInstance();
      }
    }
    private com.google.protobuf.SingleFieldBuilder<
        GetOomeDumperStatusRequest, GetOomeDumperStatusRequest.Builder, GetOomeDumperStatusRequestOrBuilder> 
        internalGetGetOomeDumperStatusFieldBuilder() {
      // Lazily creates the field builder for case 15. If another case was active, its value in
      // request_ is dropped and replaced with the default instance before seeding the builder.
      // Once the builder exists it owns the value, so request_ is nulled. From then on, only the
      // builder reflects edits for this case.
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
      // The oneof is switched to case 15 even when the caller only wants to read through the
      // builder. Obtaining a builder therefore clears whichever other request was set.
      requestCase_ = 15;
      onChanged();
      return getOomeDumperStatusBuilder_;
    }

    // Oneof case 16: GetProbesRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetProbesRequest, GetProbesRequest.Builder, GetProbesRequestOrBuilder> getProbesBuilder_;
    /**
     * Case 16 follows the same rules as case 15: request_ holds the value until a field builder is
     * created, and only the active case's getters return stored content.
     */
    @Override
    public boolean hasGetProbes() {
      return requestCase_ == 16;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetProbesRequest, GetProbesRequest.Builder, GetProbesRequestOrBuilder> 
        internalGetGetProbesFieldBuilder() {
      // Creating this builder drops any other selected request and switches the oneof to case 16.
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

    // Oneof case 41: GetProgressRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetProgressRequest, GetProgressRequest.Builder, GetProgressRequestOrBuilder> getProgressBuilder_;
    /**
     * Case 41 follows the same storage rules as the other request cases.
     */
    @Override
    public boolean hasGetProgress() {
      return requestCase_ == 41;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetProgressRequest, GetProgressRequest.Builder, GetProgressRequestOrBuilder> 
        internalGetGetProgressFieldBuilder() {
      // Creating this builder drops any other selected request and switches the oneof to case 41.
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

    // Oneof case 17: GetStatusRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetStatusRequest, GetStatusRequest.Builder, GetStatusRequestOrBuilder> getStatusBuilder_;
    /**
     * Case 17 follows the same storage rules as the other request cases.
     */
    @Override
    public boolean hasGetStatus() {
      return requestCase_ == 17;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetStatusRequest, GetStatusRequest.Builder, GetStatusRequestOrBuilder> 
        internalGetGetStatusFieldBuilder() {
      // Creating this builder drops any other selected request and switches the oneof to case 17.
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

    // Oneof case 18: GetTopEventTableNamesRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetTopEventTableNamesRequest, GetTopEventTableNamesRequest.Builder, GetTopEventTableNamesRequestOrBuilder> getTopEventTableNamesBuilder_;
    /**
     * Case 18 follows the same storage rules as the other request cases.
     */
    @Override
    public boolean hasGetTopEventTableNames() {
      return requestCase_ == 18;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetTopEventTableNamesRequest, GetTopEventTableNamesRequest.Builder, GetTopEventTableNamesRequestOrBuilder> 
        internalGetGetTopEventTableNamesFieldBuilder() {
      // Creating this builder drops any other selected request and switches the oneof to case 18.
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

    // Oneof case 20: GetTriggersRequest.
    private com.google.protobuf.SingleFieldBuilder<
        GetTriggersRequest, GetTriggersRequest.Builder, GetTriggersRequestOrBuilder> getTriggersBuilder_;
    /**
     * Case 20 follows the same storage rules as the other request cases.
     */
    @Override
    public boolean hasGetTriggers() {
      return requestCase_ == 20;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        GetTriggersRequest, GetTriggersRequest.Builder, GetTriggersRequestOrBuilder> 
        internalGetGetTriggersFieldBuilder() {
      // Creating this builder drops any other selected request and switches the oneof to case 20.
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
      // True only while case 45 is the selected member of the request oneof.
      return requestCase_ == 45;
    }

  }
}

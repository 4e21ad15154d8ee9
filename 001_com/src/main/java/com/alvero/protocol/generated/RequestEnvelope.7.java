package com.alvero.protocol.generated;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.SingleFieldBuilder;

/**
 * Request envelope whose payload is a oneof. At most one request field is set at a time, and
 * requestCase_ selects which one.
 */
public final class RequestEnvelope extends GeneratedMessage implements RequestEnvelopeOrBuilder {
  
  /**
   * Field number of the selected request, or 0 when none is set.
   */
  private int requestCase_ = 0;
  /**
   * Holds the selected request message. It has meaning only while requestCase_ is nonzero.
   */
  private Object request_;
  
  /**
   * Mutable builder for the envelope. Every setter, merger and builder accessor of a request field
   * overwrites requestCase_, so selecting one request drops whichever request was set before.
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements RequestEnvelopeOrBuilder {
    /**
     * Same encoding as in the message. While a field builder exists and its case is selected, that
     * builder holds the value and request_ is null.
     */
    private int requestCase_ = 0;
    private Object request_;
  
    // request case 46: ErrorRequest
    private SingleFieldBuilder<
        ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder> errorRequestBuilder_;
    /**
     * Clears the error request only if case 46 is selected. Any other selected request is left
     * untouched.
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
        // Runs even when another case is selected. A builder left over from an earlier selection
        // then cannot bring back stale content if case 46 is chosen again.
        errorRequestBuilder_.clear();
      }
      return this;
    }
    /**
     * Switches the oneof to case 46 and discards any other selected request, even if the caller
     * only reads from the returned builder.
     */
    public ErrorRequest.Builder getErrorRequestBuilder() {
      return internalGetErrorRequestFieldBuilder().getBuilder();
    }
    @Override
    public ErrorRequestOrBuilder getErrorRequestOrBuilder() {
      // Prefers the live builder view, so reads see edits made through getErrorRequestBuilder.
      if ((requestCase_ == 46) && (errorRequestBuilder_ != null)) {
        return errorRequestBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 46) {
          return (ErrorRequest) request_;
        }
        // A builder may still exist with old content while another case is selected. The default
        // instance is returned instead of that content.
        return ErrorRequest.getDefaultInstance();
      }
    }
    /**
     * Lazily creates the field builder and moves ownership of the value into it.
     */
    private SingleFieldBuilder<
        ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder> 
        internalGetErrorRequestFieldBuilder() {
      if (errorRequestBuilder_ == null) {
        // When another case is selected, request_ holds a different message type. It is replaced
        // with the default before the cast below, because the cast would otherwise throw
        // ClassCastException.
        if (!(requestCase_ == 46)) {
          request_ = ErrorRequest.getDefaultInstance();
        }
        errorRequestBuilder_ = new SingleFieldBuilder<
            ErrorRequest, ErrorRequest.Builder, ErrorRequestOrBuilder>(
                (ErrorRequest) request_,
                getParentForChildren(),
                isClean());
        // The builder now owns the value. Keeping it in request_ as well would give two copies
        // that could diverge.
        request_ = null;
      }
      // Set on every call, not only on creation, so an existing builder is reselected without
      // being reseeded.
      requestCase_ = 46;
      onChanged();
      return errorRequestBuilder_;
    }
    
    // request case 9: ForceGcRequest
    private SingleFieldBuilder<
        ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder> forceGcBuilder_;
    @Override
    public boolean hasForceGc() {
      // True only while case 9 is the selected request.
      return requestCase_ == 9;
    }
    @Override
    public ForceGcRequest getForceGc() {
      if (forceGcBuilder_ == null) {
        if (requestCase_ == 9) {
          return (ForceGcRequest) request_;
        }
        return ForceGcRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 9) {
          // A builder can outlive its selection, so its message is returned only while case 9 is
          // selected.
          return forceGcBuilder_.getMessage();
        }
        return ForceGcRequest.getDefaultInstance();
      }
    }
    public Builder setForceGc(ForceGcRequest value) {
      if (forceGcBuilder_ == null) {
        // With no builder the value is stored directly, so null is rejected here before any field
        // changes.
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
        onChanged();
      } else {
        forceGcBuilder_.setMessage(value);
      }
      // Assigned after the value is stored. A NullPointerException above leaves the previous
      // selection in place.
      requestCase_ = 9;
      return this;
    }
    public Builder setForceGc(
        ForceGcRequest.Builder builderForValue) {
      if (forceGcBuilder_ == null) {
        // A null builderForValue fails on build() before request_ or requestCase_ change.
        request_ = builderForValue.build();
        onChanged();
      } else {
        forceGcBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 9;
      return this;
    }
    public Builder mergeForceGc(ForceGcRequest value) {
      if (forceGcBuilder_ == null) {
        // Identity comparison. When the stored request is the shared default instance there is
        // nothing to keep, so value is taken as is. The same applies when another case was
        // selected.
        if (requestCase_ == 9 &&
            request_ != ForceGcRequest.getDefaultInstance()) {
          // Merges through a fresh builder seeded with the current value. buildPartial skips the
          // initialization check, so the merged result may still lack required fields.
          request_ =
            ForceGcRequest.newBuilder((ForceGcRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          request_ = value;
        }
        onChanged();
      } else {
        // Merges only when case 9 is already selected. Otherwise the builder's content belongs to
        // an earlier selection and is replaced, not merged.
        if (requestCase_ == 9) {
          forceGcBuilder_.mergeFrom(value);
        } else {
          forceGcBuilder_.setMessage(value);
        }
      }
      requestCase_ = 9;
      return this;
    }
    public Builder clearForceGc() {
      if (forceGcBuilder_ == null) {
        // No-op without change notification when another case is selected.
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
        // Resets the builder whatever case is selected, as in clearErrorRequest.
        forceGcBuilder_.clear();
      }
      return this;
    }
    public ForceGcRequest.Builder getForceGcBuilder() {
      // Selects case 9 as a side effect, dropping any other request.
      return internalGetForceGcFieldBuilder().getBuilder();
    }
    @Override
    public ForceGcRequestOrBuilder getForceGcOrBuilder() {
      // Prefers the live builder view while case 9 is selected.
      if ((requestCase_ == 9) && (forceGcBuilder_ != null)) {
        return forceGcBuilder_.getMessageOrBuilder();
      } else {
        if (requestCase_ == 9) {
          return (ForceGcRequest) request_;
        }
        return ForceGcRequest.getDefaultInstance();
      }
    }
    private SingleFieldBuilder<
        ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder> 
        internalGetForceGcFieldBuilder() {
      if (forceGcBuilder_ == null) {
        // Replaces another case's message with the default, so the cast below cannot fail.
        if (!(requestCase_ == 9)) {
          request_ = ForceGcRequest.getDefaultInstance();
        }
        forceGcBuilder_ = new SingleFieldBuilder<
            ForceGcRequest, ForceGcRequest.Builder, ForceGcRequestOrBuilder>(
                (ForceGcRequest) request_,
                getParentForChildren(),
                isClean());
        // Ownership moves to the builder, so request_ must not keep a second copy.
        request_ = null;
      }
      requestCase_ = 9;
      onChanged();
      return forceGcBuilder_;
    }
    
    // request case 44: GatherClassInstanceStatisticsRequest
    private SingleFieldBuilder<
        GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder> gatherClassInstanceStatisticsBuilder_;
    @Override
    public boolean hasGatherClassInstanceStatistics() {
      // True only while case 44 is selected.
      return requestCase_ == 44;
    }
    @Override
    public GatherClassInstanceStatisticsRequest getGatherClassInstanceStatistics() {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        if (requestCase_ == 44) {
          return (GatherClassInstanceStatisticsRequest) request_;
        }
        return GatherClassInstanceStatisticsRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 44) {
          // Builder content counts only while case 44 is selected.
          return gatherClassInstanceStatisticsBuilder_.getMessage();
        }
        return GatherClassInstanceStatisticsRequest.getDefaultInstance();
      }
    }
    public Builder setGatherClassInstanceStatistics(GatherClassInstanceStatisticsRequest value) {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        // Null is rejected before requestCase_ moves to 44.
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
        // Merges with builder content only if case 44 is selected, otherwise replaces it.
        if (requestCase_ == 44) {
          gatherClassInstanceStatisticsBuilder_.mergeFrom(value);
        } else {
          gatherClassInstanceStatisticsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 44;
      return this;
    }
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
        // Reset regardless of selection, so no stale content survives.
        gatherClassInstanceStatisticsBuilder_.clear();
      }
      return this;
    }
    public GatherClassInstanceStatisticsRequest.Builder getGatherClassInstanceStatisticsBuilder() {
      // Selects case 44 and drops any other request.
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
    private SingleFieldBuilder<
        GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder> 
        internalGetGatherClassInstanceStatisticsFieldBuilder() {
      if (gatherClassInstanceStatisticsBuilder_ == null) {
        // Default substitution guards the cast below when another case is selected.
        if (!(requestCase_ == 44)) {
          request_ = GatherClassInstanceStatisticsRequest.getDefaultInstance();
        }
        gatherClassInstanceStatisticsBuilder_ = new SingleFieldBuilder<
            GatherClassInstanceStatisticsRequest, GatherClassInstanceStatisticsRequest.Builder, GatherClassInstanceStatisticsRequestOrBuilder>(
                (GatherClassInstanceStatisticsRequest) request_,
                getParentForChildren(),
                isClean());
        // The builder owns the value from here on.
        request_ = null;
      }
      requestCase_ = 44;
      onChanged();
      return gatherClassInstanceStatisticsBuilder_;
    }
    
    // request case 10: GetAgentInfoRequest
    private SingleFieldBuilder<
        GetAgentInfoRequest, GetAgentInfoRequest.Builder, GetAgentInfoRequestOrBuilder> getAgentInfoBuilder_;
    @Override
    public boolean hasGetAgentInfo() {
      // True only while case 10 is selected.
      return requestCase_ == 10;
    }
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
    public Builder setGetAgentInfo(GetAgentInfoRequest value) {
      if (getAgentInfoBuilder_ == null) {
        // Null is rejected before requestCase_ moves to 10.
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
    public Builder mergeGetAgentInfo(GetAgentInfoRequest value) {
      if (getAgentInfoBuilder_ == null) {
        // Merges only onto a non-default case 10 value, otherwise value replaces it.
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
        // Builder content from an earlier selection is replaced, not merged.
        if (requestCase_ == 10) {
          getAgentInfoBuilder_.mergeFrom(value);
        } else {
          getAgentInfoBuilder_.setMessage(value);
        }
      }
      requestCase_ = 10;
      return this;
    }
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
        // Reset regardless of selection.
        getAgentInfoBuilder_.clear();
      }
      return this;
    }
    public GetAgentInfoRequest.Builder getGetAgentInfoBuilder() {
      // Selects case 10 and drops any other request.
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
    private SingleFieldBuilder<
        GetAgentInfoRequest, GetAgentInfoRequest.Builder, GetAgentInfoRequestOrBuilder> 
        internalGetGetAgentInfoFieldBuilder() {
      if (getAgentInfoBuilder_ == null) {
        // Default substitution guards the cast below.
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
    
    // request case 11: GetAllocationProfilingOptionsRequest
    private SingleFieldBuilder<
        GetAllocationProfilingOptionsRequest, GetAllocationProfilingOptionsRequest.Builder, GetAllocationProfilingOptionsRequestOrBuilder> getAllocationProfilingOptionsBuilder_;
    @Override
    public boolean hasGetAllocationProfilingOptions() {
      // True only while case 11 is selected.
      return requestCase_ == 11;
    }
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
    public Builder setGetAllocationProfilingOptions(GetAllocationProfilingOptionsRequest value) {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        // Null is rejected before requestCase_ moves to 11.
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
    public Builder mergeGetAllocationProfilingOptions(GetAllocationProfilingOptionsRequest value) {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        // Merges only onto a non-default case 11 value, otherwise value replaces it.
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
        // Builder content from an earlier selection is replaced, not merged.
        if (requestCase_ == 11) {
          getAllocationProfilingOptionsBuilder_.mergeFrom(value);
        } else {
          getAllocationProfilingOptionsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 11;
      return this;
    }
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
        // Reset regardless of selection.
        getAllocationProfilingOptionsBuilder_.clear();
      }
      return this;
    }
    public GetAllocationProfilingOptionsRequest.Builder getGetAllocationProfilingOptionsBuilder() {
      // Selects case 11 and drops any other request.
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
    private SingleFieldBuilder<
        GetAllocationProfilingOptionsRequest, GetAllocationProfilingOptionsRequest.Builder, GetAllocationProfilingOptionsRequestOrBuilder> 
        internalGetGetAllocationProfilingOptionsFieldBuilder() {
      if (getAllocationProfilingOptionsBuilder_ == null) {
        // Default substitution guards the cast below.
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
    
    // request case 55: GetCpuProfilingOptionsRequest
    private SingleFieldBuilder<
        GetCpuProfilingOptionsRequest, GetCpuProfilingOptionsRequest.Builder, GetCpuProfilingOptionsRequestOrBuilder> getCpuProfilingOptionsBuilder_;
    @Override
    public boolean hasGetCpuProfilingOptions() {
      // True only while case 55 is selected.
      return requestCase_ == 55;
    }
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
    public Builder setGetCpuProfilingOptions(GetCpuProfilingOptionsRequest value) {
      if (getCpuProfilingOptionsBuilder_ == null) {
        // Null is rejected before requestCase_ moves to 55.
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
    public Builder mergeGetCpuProfilingOptions(GetCpuProfilingOptionsRequest value) {
      if (getCpuProfilingOptionsBuilder_ == null) {
        // Merges only onto a non-default case 55 value, otherwise value replaces it.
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
        // Builder content from an earlier selection is replaced, not merged.
        if (requestCase_ == 55) {
          getCpuProfilingOptionsBuilder_.mergeFrom(value);
        } else {
          getCpuProfilingOptionsBuilder_.setMessage(value);
        }
      }
      requestCase_ = 55;
      return this;
    }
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
        // Reset regardless of selection.
        getCpuProfilingOptionsBuilder_.clear();
      }
      return this;
    }
    public GetCpuProfilingOptionsRequest.Builder getGetCpuProfilingOptionsBuilder() {
      // Selects case 55 and drops any other request.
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
    private SingleFieldBuilder<
        GetCpuProfilingOptionsRequest, GetCpuProfilingOptionsRequest.Builder, GetCpuProfilingOptionsRequestOrBuilder> 
        internalGetGetCpuProfilingOptionsFieldBuilder() {
      if (getCpuProfilingOptionsBuilder_ == null) {
        // Default substitution guards the cast below.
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
      // True only while case 12 is selected. Selecting any other request makes this false.
      return requestCase_ == 12;
    }
  }
}

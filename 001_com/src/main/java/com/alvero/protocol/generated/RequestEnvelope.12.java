package com.alvero.protocol.generated;

/**
 * Immutable message whose request oneof holds at most one member. requestCase_ names the active
 * member, and request_ holds its value.
 */
public final class RequestEnvelope extends com.google.protobuf.GeneratedMessage
    implements com.alvero.protocol.generated.RequestEnvelopeOrBuilder {

  /**
   * 0 means no member of the request oneof is set. Any other value is the case number of the
   * member stored in request_.
   */
  private int requestCase_ = 0;
  private java.lang.Object request_;

  /**
   * Mutable builder for the request oneof. Each member has its own lazily created nested builder,
   * but all members share request_ and requestCase_, so every accessor checks requestCase_ before
   * trusting either one.
   */
  public  static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder>
     implements com.alvero.protocol.generated.RequestEnvelopeOrBuilder {

    /**
     * A member's nested builder can stay non-null after another case becomes active. This field,
     * not the presence of a builder, decides which member is set.
     */
    private int requestCase_ = 0;
    /**
     * Holds the active member's message only while that member has no nested builder. Once the
     * builder exists, this is nulled and the builder owns the value.
     */
    private java.lang.Object request_;

    // request oneof, case 48: ResetThreadProfilingRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.ResetThreadProfilingRequest, com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder, com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder> resetThreadProfilingBuilder_;
    public boolean hasResetThreadProfiling() {
      // Presence depends on the case number alone, so a default-valued message that was set
      // explicitly still counts as present.
      return requestCase_ == 48;
    }
    public com.alvero.protocol.generated.ResetThreadProfilingRequest getResetThreadProfiling() {
      // There are two storage modes. The message sits directly in request_ until
      // getResetThreadProfilingBuilder is first called; after that the nested builder holds it.
      if (resetThreadProfilingBuilder_ == null) {
        if (requestCase_ == 48) {
          return (com.alvero.protocol.generated.ResetThreadProfilingRequest) request_;
        }
        // When another case or no case is active, the result is the default instance, never null.
        return com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
      } else {
        if (requestCase_ == 48) {
          return resetThreadProfilingBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
      }
    }
    public Builder setResetThreadProfiling(com.alvero.protocol.generated.ResetThreadProfilingRequest value) {
      if (resetThreadProfilingBuilder_ == null) {
        // Null is rejected explicitly only on this path. The nested-builder path leaves the check
        // to setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        // This overwrites whichever member was stored, since all cases share request_.
        request_ = value;
        onChanged();
      } else {
        resetThreadProfilingBuilder_.setMessage(value);
      }
      // The previous member is dropped, not kept alongside, because only one case number can be
      // recorded.
      requestCase_ = 48;
      return this;
    }
    public Builder setResetThreadProfiling(
        com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder builderForValue) {
      if (resetThreadProfilingBuilder_ == null) {
        // build() rejects a message with missing required fields, unlike the buildPartial used by
        // merge. A null builderForValue fails here with NullPointerException.
        request_ = builderForValue.build();
        onChanged();
      } else {
        resetThreadProfilingBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 48;
      return this;
    }
    public Builder mergeResetThreadProfiling(com.alvero.protocol.generated.ResetThreadProfilingRequest value) {
      if (resetThreadProfilingBuilder_ == null) {
        // The comparison is by identity with the default instance. When the current value is that
        // instance, value replaces it outright instead of being copied through a new builder.
        if (requestCase_ == 48 &&
            request_ != com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance()) {
          // buildPartial keeps the merged result even if required fields are missing.
          request_ = com.alvero.protocol.generated.ResetThreadProfilingRequest.newBuilder((com.alvero.protocol.generated.ResetThreadProfilingRequest) request_)
              .mergeFrom(value).buildPartial();
        } else {
          // This branch is also taken when another case was active, so merging into an inactive
          // member replaces the other member instead of combining with it.
          request_ = value;
        }
        onChanged();
      } else {
        if (requestCase_ == 48) {
          resetThreadProfilingBuilder_.mergeFrom(value);
        } else {
          // The nested builder may still hold content from an earlier use of this case, so its
          // content is overwritten rather than merged while the case is inactive.
          resetThreadProfilingBuilder_.setMessage(value);
        }
      }
      requestCase_ = 48;
      return this;
    }
    public Builder clearResetThreadProfiling() {
      if (resetThreadProfilingBuilder_ == null) {
        // Clearing an inactive case leaves the other member untouched.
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
        // The nested builder is reset even when this case is inactive, so its old content cannot
        // reappear if the case is selected again. The builder object itself is kept.
        resetThreadProfilingBuilder_.clear();
      }
      return this;
    }
    public com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder getResetThreadProfilingBuilder() {
      // This makes case 48 the active case, discarding any other member. It returns a live builder
      // whose edits update this envelope builder.
      return internalGetResetThreadProfilingFieldBuilder().getBuilder();
    }
    public com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder getResetThreadProfilingOrBuilder() {
      // The live nested builder is returned when one exists, so callers see edits that have not
      // been built yet.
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
      // The steps run in a fixed order: put a value of the right type in request_, hand it to a
      // new builder, then null request_. Changing the order breaks the cast or leaves two copies.
      if (resetThreadProfilingBuilder_ == null) {
        // When another case is active, request_ holds a message of a different type. Replacing it
        // with the default makes the cast below succeed and starts the new builder empty.
        if (!(requestCase_ == 48)) {
          request_ = com.alvero.protocol.generated.ResetThreadProfilingRequest.getDefaultInstance();
        }
        // getParentForChildren links edits on the nested builder back to this builder. isClean
        // passes along this builder's current state.
        resetThreadProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.ResetThreadProfilingRequest, com.alvero.protocol.generated.ResetThreadProfilingRequest.Builder, com.alvero.protocol.generated.ResetThreadProfilingRequestOrBuilder>(
                (com.alvero.protocol.generated.ResetThreadProfilingRequest) request_,
                getParentForChildren(),
                isClean());
        // From here on the nested builder owns the value. Leaving request_ set would keep a
        // second, stale copy.
        request_ = null;
      }
      // This is set even when the builder already existed, so asking for the builder always
      // selects this case.
      requestCase_ = 48;
      onChanged();
      return resetThreadProfilingBuilder_;
    }

    // request oneof, case 27: SetAllocationProfilingModeRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder> setAllocationProfilingModeBuilder_;
    public boolean hasSetAllocationProfilingMode() {
      // This follows the same pattern as case 48: presence is the case number only, and a leftover
      // nested builder from an earlier use does not count.
      return requestCase_ == 27;
    }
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
    public Builder setSetAllocationProfilingMode(com.alvero.protocol.generated.SetAllocationProfilingModeRequest value) {
      if (setAllocationProfilingModeBuilder_ == null) {
        // As for case 48, null is checked here only when no nested builder exists.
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
        // build() enforces required fields here, so an incomplete builderForValue fails on this
        // call rather than later.
        request_ = builderForValue.build();
        onChanged();
      } else {
        setAllocationProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 27;
      return this;
    }
    public Builder mergeSetAllocationProfilingMode(com.alvero.protocol.generated.SetAllocationProfilingModeRequest value) {
      if (setAllocationProfilingModeBuilder_ == null) {
        // The identity test against the default instance skips a needless copy when nothing was
        // stored yet.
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
          // This replaces rather than merges, so content left from an earlier use of this case is
          // discarded.
          setAllocationProfilingModeBuilder_.setMessage(value);
        }
      }
      requestCase_ = 27;
      return this;
    }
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
        // The builder is reset whether or not case 27 is active, so no old content survives.
        setAllocationProfilingModeBuilder_.clear();
      }
      return this;
    }
    public com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder getSetAllocationProfilingModeBuilder() {
      // Selecting this builder switches the oneof to case 27 and drops any other member.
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
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder> 
        internalGetSetAllocationProfilingModeFieldBuilder() {
      if (setAllocationProfilingModeBuilder_ == null) {
        // The default instance is required before the cast below whenever another case owns
        // request_.
        if (!(requestCase_ == 27)) {
          request_ = com.alvero.protocol.generated.SetAllocationProfilingModeRequest.getDefaultInstance();
        }
        setAllocationProfilingModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SetAllocationProfilingModeRequest, com.alvero.protocol.generated.SetAllocationProfilingModeRequest.Builder, com.alvero.protocol.generated.SetAllocationProfilingModeRequestOrBuilder>(
                (com.alvero.protocol.generated.SetAllocationProfilingModeRequest) request_,
                getParentForChildren(),
                isClean());
        // The nested builder now owns the value, so request_ must not keep a copy.
        request_ = null;
      }
      requestCase_ = 27;
      onChanged();
      return setAllocationProfilingModeBuilder_;
    }

    // request oneof, case 28: SetCpuProfilingModeRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetCpuProfilingModeRequest, com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder, com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder> setCpuProfilingModeBuilder_;
    public boolean hasSetCpuProfilingMode() {
      // A case of 28 marks this member as set even when its value equals the default.
      return requestCase_ == 28;
    }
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
    public Builder setSetCpuProfilingMode(com.alvero.protocol.generated.SetCpuProfilingModeRequest value) {
      if (setCpuProfilingModeBuilder_ == null) {
        // The null check covers only the direct-storage path.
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
    public Builder mergeSetCpuProfilingMode(com.alvero.protocol.generated.SetCpuProfilingModeRequest value) {
      if (setCpuProfilingModeBuilder_ == null) {
        if (requestCase_ == 28 &&
            request_ != com.alvero.protocol.generated.SetCpuProfilingModeRequest.getDefaultInstance()) {
          // The merge stays within case 28 only when it was already active. Otherwise value simply
          // replaces the other member.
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
        // Resetting here keeps a later switch back to case 28 from exposing old content.
        setCpuProfilingModeBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetCpuProfilingModeRequest, com.alvero.protocol.generated.SetCpuProfilingModeRequest.Builder, com.alvero.protocol.generated.SetCpuProfilingModeRequestOrBuilder> 
        internalGetSetCpuProfilingModeFieldBuilder() {
      if (setCpuProfilingModeBuilder_ == null) {
        // The same ordering as for case 48 applies: default first, then the builder, then request_
        // cleared.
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

    // request oneof, case 29: SetExceptionProfilingModeRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetExceptionProfilingModeRequest, com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder, com.alvero.protocol.generated.SetExceptionProfilingModeRequestOrBuilder> setExceptionProfilingModeBuilder_;
    public boolean hasSetExceptionProfilingMode() {
      // Only the case number is checked, so any other active member makes this false.
      return requestCase_ == 29;
    }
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
    public Builder mergeSetExceptionProfilingMode(com.alvero.protocol.generated.SetExceptionProfilingModeRequest value) {
      if (setExceptionProfilingModeBuilder_ == null) {
        // Merging combines fields only when case 29 is already active with a non-default message.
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
        // The nested builder is reset even when another case is active.
        setExceptionProfilingModeBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetExceptionProfilingModeRequest, com.alvero.protocol.generated.SetExceptionProfilingModeRequest.Builder, com.alvero.protocol.generated.SetExceptionProfilingModeRequestOrBuilder> 
        internalGetSetExceptionProfilingModeFieldBuilder() {
      if (setExceptionProfilingModeBuilder_ == null) {
        // This guards the cast below when a different member occupies request_.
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

    // request oneof, case 53: SetJfrModeRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetJfrModeRequest, com.alvero.protocol.generated.SetJfrModeRequest.Builder, com.alvero.protocol.generated.SetJfrModeRequestOrBuilder> setJfrModeBuilder_;
    public boolean hasSetJfrMode() {
      // Case 53 shares request_ with all other members, so setting another member makes this
      // false.
      return requestCase_ == 53;
    }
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
    public Builder mergeSetJfrMode(com.alvero.protocol.generated.SetJfrModeRequest value) {
      if (setJfrModeBuilder_ == null) {
        // The default instance is matched by identity, so a value that only equals the default is
        // still merged through a builder.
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
        // The builder is reset whether or not case 53 is active.
        setJfrModeBuilder_.clear();
      }
      return this;
    }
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
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetJfrModeRequest, com.alvero.protocol.generated.SetJfrModeRequest.Builder, com.alvero.protocol.generated.SetJfrModeRequestOrBuilder> 
        internalGetSetJfrModeFieldBuilder() {
      if (setJfrModeBuilder_ == null) {
        // This replaces another member's message so the cast below cannot fail.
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

    // request oneof, case 30: SetMonitorProfilingModeRequest
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SetMonitorProfilingModeRequest, com.alvero.protocol.generated.SetMonitorProfilingModeRequest.Builder, com.alvero.protocol.generated.SetMonitorProfilingModeRequestOrBuilder> setMonitorProfilingModeBuilder_;
    public boolean hasSetMonitorProfilingMode() {
      // The same presence rule applies: the case number alone decides.
      return requestCase_ == 30;
    }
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
    public Builder setSetMonitorProfilingMode(com.alvero.protocol.generated.SetMonitorProfilingModeRequest value) {
      if (setMonitorProfilingModeBuilder_ == null) {
        // Explicit null rejection applies only while no nested builder exists for case 30.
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
        // build() here enforces required fields, unlike merge, which uses buildPartial.
        request_ = builderForValue.build();
        onChanged();
      } else {
        setMonitorProfilingModeBuilder_.setMessage(builderForValue.build());
      }
      requestCase_ = 30;
      return this;
    }
  }
}

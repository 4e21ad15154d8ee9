package com.alvero.protocol.generated;

/**
 * Each constant's number is its wire value.
 */
public enum CpuProfilingMode
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>CPU_MODE_OFF = 0;</code>
   */
  CPU_MODE_OFF(0),
  /**
   * <code>CPU_MODE_SAMPLING = 1;</code>
   */
  CPU_MODE_SAMPLING(1),
  /**
   * <code>CPU_MODE_ASYNC_SAMPLING_CPU = 2;</code>
   */
  CPU_MODE_ASYNC_SAMPLING_CPU(2),
  /**
   * <code>CPU_MODE_ASYNC_SAMPLING_PERIODIC = 3;</code>
   */
  CPU_MODE_ASYNC_SAMPLING_PERIODIC(3),
  /**
   * <code>CPU_MODE_TRACING = 4;</code>
   */
  CPU_MODE_TRACING(4),
  /**
   * <code>CPU_MODE_CALL_COUNTING = 5;</code>
   */
  CPU_MODE_CALL_COUNTING(5),
  /**
   * Stands for a wire value this enum does not know; it has no number and no descriptor, and both
   * getNumber and getValueDescriptor throw for it.
   */
  UNRECOGNIZED(-1),
  ;

  static {
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "CpuProfilingMode");
  }
  /**
   * <code>CPU_MODE_OFF = 0;</code>
   */
  public static final int CPU_MODE_OFF_VALUE = 0;
  /**
   * <code>CPU_MODE_SAMPLING = 1;</code>
   */
  public static final int CPU_MODE_SAMPLING_VALUE = 1;
  /**
   * <code>CPU_MODE_ASYNC_SAMPLING_CPU = 2;</code>
   */
  public static final int CPU_MODE_ASYNC_SAMPLING_CPU_VALUE = 2;
  /**
   * <code>CPU_MODE_ASYNC_SAMPLING_PERIODIC = 3;</code>
   */
  public static final int CPU_MODE_ASYNC_SAMPLING_PERIODIC_VALUE = 3;
  /**
   * <code>CPU_MODE_TRACING = 4;</code>
   */
  public static final int CPU_MODE_TRACING_VALUE = 4;
  /**
   * <code>CPU_MODE_CALL_COUNTING = 5;</code>
   */
  public static final int CPU_MODE_CALL_COUNTING_VALUE = 5;


  /**
   * Throws IllegalArgumentException for UNRECOGNIZED because that constant carries no real wire
   * value; -1 is never returned.
   */
  public final int getNumber() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @java.lang.Deprecated
  public static CpuProfilingMode valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static CpuProfilingMode forNumber(int value) {
    // Returns null for any number without a constant, including 2, 3 and -1; callers map null to
    // UNRECOGNIZED or treat it as unknown.
    switch (value) {
      case 0: return CPU_MODE_OFF;
      case 1: return CPU_MODE_SAMPLING;
      case 2: return CPU_MODE_ASYNC_SAMPLING_CPU;
      case 3: return CPU_MODE_ASYNC_SAMPLING_PERIODIC;
      case 4: return CPU_MODE_TRACING;
      case 5: return CPU_MODE_CALL_COUNTING;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<CpuProfilingMode>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final com.google.protobuf.Internal.EnumLiteMap<
      CpuProfilingMode> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<CpuProfilingMode>() {
          public CpuProfilingMode findValueByNumber(int number) {
            return CpuProfilingMode.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Relies on the declared order of the real constants matching the order of values in the enum
    // descriptor, since ordinal is used as the descriptor index.
    return getDescriptor().getValue(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // This enum is the seventh enum type (index 6) declared in the file described by Database, not
    // in Counters; changing the enum order there breaks this lookup.
    return Database.getDescriptor().getEnumType(6);
  }

  private static final CpuProfilingMode[] VALUES = values();

  public static CpuProfilingMode valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Rejects descriptors from any other enum type, because their indices would select the wrong
    // constant from VALUES.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 marks a value unknown to this enum's descriptor, so it becomes UNRECOGNIZED
    // rather than indexing out of bounds.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    return VALUES[desc.getIndex()];
  }

  private final int value;

  private CpuProfilingMode(int value) {
    this.value = value;
  }
}

package com.alvero.protocol.generated;

/**
 * Protobuf enum {@code com.alvero.protocol.generated.SnapshotFormat}
 */
public enum SnapshotFormat
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>SNAPSHOT_FORMAT_PERFORMANCE = 0;</code>
   */
  SNAPSHOT_FORMAT_PERFORMANCE(0),
  /**
   * <code>SNAPSHOT_FORMAT_MEMORY = 1;</code>
   */
  SNAPSHOT_FORMAT_MEMORY(1),
  /**
   * <code>SNAPSHOT_FORMAT_HPROF = 2;</code>
   */
  SNAPSHOT_FORMAT_HPROF(2),
  /**
   * <code>SNAPSHOT_FORMAT_JFR = 3;</code>
   */
  SNAPSHOT_FORMAT_JFR(3),
  /**
   * Stands for wire numbers this build does not know; it has no number or descriptor, and both
   * accessors below throw for it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>SNAPSHOT_FORMAT_PERFORMANCE = 0;</code>
   */
  public static final int SNAPSHOT_FORMAT_PERFORMANCE_VALUE = 0;
  /**
   * <code>SNAPSHOT_FORMAT_MEMORY = 1;</code>
   */
  public static final int SNAPSHOT_FORMAT_MEMORY_VALUE = 1;
  /**
   * <code>SNAPSHOT_FORMAT_HPROF = 2;</code>
   */
  public static final int SNAPSHOT_FORMAT_HPROF_VALUE = 2;
  /**
   * <code>SNAPSHOT_FORMAT_JFR = 3;</code>
   */
  public static final int SNAPSHOT_FORMAT_JFR_VALUE = 3;

  static {
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "SnapshotFormat");
  }

  /**
   * Throws for UNRECOGNIZED so an unknown value cannot be serialized as -1.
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
  public static SnapshotFormat valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static SnapshotFormat forNumber(int value) {
    // Any number outside 0 to 3 yields null, not UNRECOGNIZED, so callers must check the result.
    switch (value) {
      case 0: return SNAPSHOT_FORMAT_PERFORMANCE;
      case 1: return SNAPSHOT_FORMAT_MEMORY;
      case 2: return SNAPSHOT_FORMAT_HPROF;
      case 3: return SNAPSHOT_FORMAT_JFR;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<SnapshotFormat>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final com.google.protobuf.Internal.EnumLiteMap<
      SnapshotFormat> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<SnapshotFormat>() {
          public SnapshotFormat findValueByNumber(int number) {
            return SnapshotFormat.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Relies on constant order matching descriptor value order; UNRECOGNIZED is excluded by the
    // check above.
    return getDescriptor().getValue(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Index 8 is this enum's position among the top-level enums of the database file, next to
    // SnapshotCause at 9.
    return Database.getDescriptor().getEnumType(8);
  }

  private static final SnapshotFormat[] VALUES = values();

  public static SnapshotFormat valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // An index of -1 marks a value outside the schema, which maps to UNRECOGNIZED.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    return VALUES[desc.getIndex()];
  }

  private final int value;

  private SnapshotFormat(int value) {
    this.value = value;
  }
}

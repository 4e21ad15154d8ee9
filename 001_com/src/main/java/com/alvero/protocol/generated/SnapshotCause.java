package com.alvero.protocol.generated;

/**
 * Protobuf enum {@code com.alvero.protocol.SnapshotCause}
 */
public enum SnapshotCause
    implements com.google.protobuf.ProtocolMessageEnum {
  /**
   * <code>SNAPSHOT_CAUSE_NONE = 0;</code>
   */
  SNAPSHOT_CAUSE_NONE(0),
  /**
   * <code>SNAPSHOT_CAUSE_TRIGGER = 1;</code>
   */
  SNAPSHOT_CAUSE_TRIGGER(1),
  /**
   * <code>SNAPSHOT_CAUSE_OOME = 2;</code>
   */
  SNAPSHOT_CAUSE_OOME(2),
  /**
   * <code>SNAPSHOT_CAUSE_ON_EXIT = 3;</code>
   */
  SNAPSHOT_CAUSE_ON_EXIT(3),
  /**
   * Stands for wire numbers this build does not know; it has no number or descriptor of its own,
   * and both accessors below throw for it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>SNAPSHOT_CAUSE_NONE = 0;</code>
   */
  public static final int SNAPSHOT_CAUSE_NONE_VALUE = 0;
  /**
   * <code>SNAPSHOT_CAUSE_TRIGGER = 1;</code>
   */
  public static final int SNAPSHOT_CAUSE_TRIGGER_VALUE = 1;
  /**
   * <code>SNAPSHOT_CAUSE_OOME = 2;</code>
   */
  public static final int SNAPSHOT_CAUSE_OOME_VALUE = 2;
  /**
   * <code>SNAPSHOT_CAUSE_ON_EXIT = 3;</code>
   */
  public static final int SNAPSHOT_CAUSE_ON_EXIT_VALUE = 3;

  static {
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "SnapshotCause");
  }

  /**
   * Throws for UNRECOGNIZED so an unknown value cannot be written back as -1.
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
  public static SnapshotCause valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static SnapshotCause forNumber(int value) {
    // Returns null for any number outside 0 to 3, including -1, so callers must check for null;
    // message getters map that case to UNRECOGNIZED.
    switch (value) {
      case 0: return SNAPSHOT_CAUSE_NONE;
      case 1: return SNAPSHOT_CAUSE_TRIGGER;
      case 2: return SNAPSHOT_CAUSE_OOME;
      case 3: return SNAPSHOT_CAUSE_ON_EXIT;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<SnapshotCause>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Adapter that lets the lite runtime look up values by number without reflection; it shares
   * forNumber's null result for unknown numbers.
   */
  private static final com.google.protobuf.Internal.EnumLiteMap<
      SnapshotCause> internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<SnapshotCause>() {
          public SnapshotCause findValueByNumber(int number) {
            return SnapshotCause.forNumber(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    if (this == UNRECOGNIZED) {
      throw new java.lang.IllegalStateException(
          "Can't get the descriptor of an unrecognized enum value.");
    }
    // Works because constant order matches value order in the descriptor; UNRECOGNIZED comes last,
    // so it never needs a slot.
    return getDescriptor().getValue(ordinal());
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // Index 9 is this enum's position among the top-level enums of the database file; reordering
    // that file's enums breaks the lookup.
    return Database.getDescriptor().getEnumType(9);
  }

  /**
   * Cached once, since values() allocates a new array on every call.
   */
  private static final SnapshotCause[] VALUES = values();

  public static SnapshotCause valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // A descriptor with index -1 stands for a value unknown to the schema, which maps to
    // UNRECOGNIZED rather than an array slot.
    if (desc.getIndex() == -1) {
      return UNRECOGNIZED;
    }
    return VALUES[desc.getIndex()];
  }

  private final int value;

  private SnapshotCause(int value) {
    this.value = value;
  }
}

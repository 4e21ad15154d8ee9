/*
 * Holds one protobuf message that pairs an int32 clear_mod_count (field 1) with a oneof named
 * table, which carries at most one of 28 nested message payloads under field numbers 9 through 36.
 * The immutable message keeps the active payload in table_ and its field number in tableCase_, and
 * every has and get accessor, writeTo, getSerializedSize, equals and hashCode dispatches on that
 * number. Builder keeps the same pair of fields. Once a nested field builder has been created for
 * a case, that builder owns the payload and table_ is set to null, so reads and buildPartial
 * consult the field builder first. Parsing runs through PARSER, which fills a fresh Builder from
 * the wire and returns buildPartial without an initialization check.
 */
package com.alvero.protocol.generated;

/**
 * Protobuf type {@code com.alvero.protocol.generated.TableProto}
 */
public final class TableProto extends
    com.google.protobuf.GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.TableProto)
    TableProtoOrBuilder {
/**
 * Pins the serialization identifier of this Serializable message class to a fixed value, so it
 * does not vary with the class's shape.
 */
private static final long serialVersionUID = 0L;
  // Use TableProto.newBuilder() to construct.
  private TableProto(com.google.protobuf.GeneratedMessage.Builder builder) {
    super(builder);
  }
  /**
   * Only the static initializer calls this, producing DEFAULT_INSTANCE with clear_mod_count 0 and
   * tableCase_ 0, meaning no payload is present.
   */
  private TableProto() {
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The descriptor lives in the Database holder class. Reflection-based access to field names
    // and numbers goes through it, so it has to describe the same message that the typed accessors
    // here read.
    return Database.internal_static_com_alvero_protocol_TableProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return Database.internal_static_com_alvero_protocol_TableProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TableProto.class, Builder.class);
  }

  /**
   * Field number of the payload currently in table_, or 0 when the oneof is empty. Every accessor
   * compares against this number instead of testing table_ for null, so the number alone decides
   * presence.
   */
  private int tableCase_ = 0;
  /**
   * One slot shared by all 28 payload types, cast by each accessor to the type that tableCase_
   * selects. It is typed as Object for that reason, which is also why the serial warning is
   * suppressed.
   */
  @SuppressWarnings("serial")
  private java.lang.Object table_;
  /**
   * Protobuf enum {@code com.alvero.protocol.generated.TableProto.TableCase}
   */
  public enum TableCase
      implements com.google.protobuf.Internal.EnumLite,
          com.google.protobuf.AbstractMessage.InternalOneOfEnum {
    /**
     * Each constant carries its proto field number. Declaration order is not numeric order (17,
     * 33, 26, 28, ...), so ordinal() never equals the field number; use getNumber() instead.
     */
    DATABASE_META(17),
    PROFILING_MODE(33),
    PROPERTY(26),
    STRING(28),
    COUNTER_DEFINITION(15),
    COUNTER(29),
    METHOD(24),
    CALL_COUNTING(13),
    CLASS_AND_METHOD(35),
    OBJECT_COUNTING(36),
    CODE_POINT(14),
    FRAME(21),
    THREAD(31),
    DEADLOCK(34),
    THREAD_PROFILING(32),
    THREAD_FRAME(30),
    EVENT_TABLE(19),
    EVENT_RECORD(18),
    CPU_PROFILING(16),
    ALLOC_INFO(10),
    EXCEPTION(20),
    MONITOR(25),
    GENERATION(22),
    INSTANCE_COUNT(23),
    CALL_COUNT(11),
    ALLOC_POINT(12),
    ALLOC_OBJECT_COUNT(27),
    SNAPSHOT(9),
    /**
     * TABLE_NOT_SET uses 0, the value tableCase_ holds when no payload is present. Protobuf never
     * assigns field number 0, so it cannot collide with a real case.
     */
    TABLE_NOT_SET(0),
    ;
    /**
     * The field number that getNumber returns; each constant fixes it at construction.
     */
    private final int value;
    private TableCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static TableCase valueOf(int value) {
      // Kept for older callers and delegates unchanged to forNumber, so an unknown number yields
      // null here too.
      return forNumber(value);
    }

    public static TableCase forNumber(int value) {
      // Maps a field number back to its constant. For example, forNumber(28) is STRING,
      // forNumber(0) is TABLE_NOT_SET, and forNumber(5) or forNumber(37) falls through to null.
      switch (value) {
        case 17: return DATABASE_META;
        case 33: return PROFILING_MODE;
        case 26: return PROPERTY;
        case 28: return STRING;
        case 15: return COUNTER_DEFINITION;
        case 29: return COUNTER;
        case 24: return METHOD;
        case 13: return CALL_COUNTING;
        case 35: return CLASS_AND_METHOD;
        case 36: return OBJECT_COUNTING;
        case 14: return CODE_POINT;
        case 21: return FRAME;
        case 31: return THREAD;
        case 34: return DEADLOCK;
        case 32: return THREAD_PROFILING;
        case 30: return THREAD_FRAME;
        case 19: return EVENT_TABLE;
        case 18: return EVENT_RECORD;
        case 16: return CPU_PROFILING;
        case 10: return ALLOC_INFO;
        case 20: return EXCEPTION;
        case 25: return MONITOR;
        case 22: return GENERATION;
        case 23: return INSTANCE_COUNT;
        case 11: return CALL_COUNT;
        case 12: return ALLOC_POINT;
        case 27: return ALLOC_OBJECT_COUNT;
        case 9: return SNAPSHOT;
        case 0: return TABLE_NOT_SET;
        // Null rather than an exception, so a caller can detect a number this oneof does not
        // define and decide for itself.
        default: return null;
      }
    }
    @java.lang.Override
    public int getNumber() {
      // Returns the wire field number, for example 9 for SNAPSHOT and 36 for OBJECT_COUNTING.
      return this.value;
    }
  };

  /**
   * Converts the stored number to its constant. Every assignment to tableCase_ in this file uses 0
   * or a number from 9 to 36, so the result here is not null.
   */
  @Override
  public TableCase
  getTableCase() {
    return TableCase.forNumber(
        tableCase_);
  }

  /**
   * Field 1 sits outside the oneof, so it can be set alongside any payload or with none.
   */
  public static final int CLEAR_MOD_COUNT_FIELD_NUMBER = 1;
  /**
   * Zero is both the starting value and the value that writeTo and getSerializedSize skip, so a
   * count of zero never reaches the wire.
   */
  private int clearModCount_ = 0;
  /**
   * <code>int32 clear_mod_count = 1;</code>
   * @return The clearModCount.
   */
  @java.lang.Override
  public int getClearModCount() {
    // Plain read with implicit presence: there is no hasClearModCount, and an explicit 0 cannot be
    // told apart from an unset field.
    return clearModCount_;
  }

  /**
   * Equals DATABASE_META.getNumber() and the wire field number. hashCode mixes this constant in
   * when case 17 is active.
   */
  public static final int DATABASE_META_FIELD_NUMBER = 17;
  /**
   * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
   * @return Whether the databaseMeta field is set.
   */
  @java.lang.Override
  public boolean hasDatabaseMeta() {
    // Presence depends only on tableCase_. A payload equal to its default instance still reports
    // true when case 17 is set.
    return tableCase_ == 17;
  }
  /**
   * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
   * @return The databaseMeta.
   */
  @java.lang.Override
  public DatabaseMetaTableProto getDatabaseMeta() {
    // The cast relies on tableCase_ 17 always being paired with a DatabaseMetaTableProto in
    // table_. Under any other case the shared default instance is returned, never null.
    if (tableCase_ == 17) {
       return (DatabaseMetaTableProto) table_;
    }
    return DatabaseMetaTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
   */
  @java.lang.Override
  public DatabaseMetaTableProtoOrBuilder getDatabaseMetaOrBuilder() {
    // On the immutable message the OrBuilder view is the stored message itself, so this returns
    // the same object as getDatabaseMeta.
    if (tableCase_ == 17) {
       return (DatabaseMetaTableProto) table_;
    }
    return DatabaseMetaTableProto.getDefaultInstance();
  }

  /**
   * Same value as TableCase.PROFILING_MODE.getNumber(). writeTo and getSerializedSize use the
   * literal 33, while hashCode uses this constant.
   */
  public static final int PROFILING_MODE_FIELD_NUMBER = 33;
  /**
   * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
   * @return Whether the profilingMode field is set.
   */
  @java.lang.Override
  public boolean hasProfilingMode() {
    // False whenever another case, or none, is active. Because tableCase_ holds one number, at
    // most one has method in this class returns true at a time.
    return tableCase_ == 33;
  }
  /**
   * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
   * @return The profilingMode.
   */
  @java.lang.Override
  public ProfilingModeTableProto getProfilingMode() {
    // When case 33 is absent the default instance comes back. Callers can read its fields without
    // a null check, but must call hasProfilingMode to tell absent from empty.
    if (tableCase_ == 33) {
       return (ProfilingModeTableProto) table_;
    }
    return ProfilingModeTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
   */
  @java.lang.Override
  public ProfilingModeTableProtoOrBuilder getProfilingModeOrBuilder() {
    // Returns the stored message itself; the message side has no live builder to expose.
    if (tableCase_ == 33) {
       return (ProfilingModeTableProto) table_;
    }
    return ProfilingModeTableProto.getDefaultInstance();
  }

  /**
   * Public so other code can refer to field 26 without hard-coding it. hashCode uses it as the key
   * for this case.
   */
  public static final int PROPERTY_FIELD_NUMBER = 26;
  /**
   * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
   * @return Whether the property field is set.
   */
  @java.lang.Override
  public boolean hasProperty() {
    // Compares the case number only; table_ itself is not inspected.
    return tableCase_ == 26;
  }
  /**
   * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
   * @return The property.
   */
  @java.lang.Override
  public PropertyTableProto getProperty() {
    // Falls back to PropertyTableProto's default instance, for example when tableCase_ is 0 after
    // parsing an empty input.
    if (tableCase_ == 26) {
       return (PropertyTableProto) table_;
    }
    return PropertyTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
   */
  @java.lang.Override
  public PropertyTableProtoOrBuilder getPropertyOrBuilder() {
    // Same object as getProperty. The OrBuilder return type lets the message and its Builder share
    // one interface.
    if (tableCase_ == 26) {
       return (PropertyTableProto) table_;
    }
    return PropertyTableProto.getDefaultInstance();
  }

  /**
   * The oneof member is named string, so its accessors are getString and hasString. They deal in a
   * StringTableProto message, not a java.lang.String.
   */
  public static final int STRING_FIELD_NUMBER = 28;
  /**
   * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
   * @return Whether the string field is set.
   */
  @java.lang.Override
  public boolean hasString() {
    // True only for case 28; a message whose case is 26 (property) answers false here.
    return tableCase_ == 28;
  }
  /**
   * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
   * @return The string.
   */
  @java.lang.Override
  public StringTableProto getString() {
    // The cast needs no instanceof check because table_ holds a StringTableProto whenever the case
    // is 28.
    if (tableCase_ == 28) {
       return (StringTableProto) table_;
    }
    return StringTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
   */
  @java.lang.Override
  public StringTableProtoOrBuilder getStringOrBuilder() {
    // Returns the same instance as getString, including the shared default when the case differs.
    if (tableCase_ == 28) {
       return (StringTableProto) table_;
    }
    return StringTableProto.getDefaultInstance();
  }

  /**
   * Field 15 is the last oneof number below 16, so its tag (122) still encodes in a single byte on
   * the wire.
   */
  public static final int COUNTER_DEFINITION_FIELD_NUMBER = 15;
  /**
   * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
   * @return Whether the counterDefinition field is set.
   */
  @java.lang.Override
  public boolean hasCounterDefinition() {
    // Only tableCase_ 15 makes this true, regardless of what the payload contains.
    return tableCase_ == 15;
  }
  /**
   * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
   * @return The counterDefinition.
   */
  @java.lang.Override
  public CounterDefinitionTableProto getCounterDefinition() {
    // Outside case 15 this returns CounterDefinitionTableProto's default instance rather than the
    // object in table_, which belongs to another case.
    if (tableCase_ == 15) {
       return (CounterDefinitionTableProto) table_;
    }
    return CounterDefinitionTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
   */
  @java.lang.Override
  public CounterDefinitionTableProtoOrBuilder getCounterDefinitionOrBuilder() {
    // Read-only view identical to getCounterDefinition; nothing here can change the payload.
    if (tableCase_ == 15) {
       return (CounterDefinitionTableProto) table_;
    }
    return CounterDefinitionTableProto.getDefaultInstance();
  }

  /**
   * Field 29; hashCode pairs this constant with the payload's own hash when the counter case is
   * active.
   */
  public static final int COUNTER_FIELD_NUMBER = 29;
  /**
   * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
   * @return Whether the counter field is set.
   */
  @java.lang.Override
  public boolean hasCounter() {
    // Answers from tableCase_ alone, so the counter and counter_definition cases can never both be
    // present.
    return tableCase_ == 29;
  }
  /**
   * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
   * @return The counter.
   */
  @java.lang.Override
  public CounterTableProto getCounter() {
    // Returns the stored CounterTableProto for case 29, otherwise its shared default instance.
    if (tableCase_ == 29) {
       return (CounterTableProto) table_;
    }
    return CounterTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
   */
  @java.lang.Override
  public CounterTableProtoOrBuilder getCounterOrBuilder() {
    // The message side always hands back the immutable payload, or the default when case 29 is
    // absent.
    if (tableCase_ == 29) {
       return (CounterTableProto) table_;
    }
    return CounterTableProto.getDefaultInstance();
  }

  /**
   * Field 24, the number stored in tableCase_ while a method payload is present.
   */
  public static final int METHOD_FIELD_NUMBER = 24;
  /**
   * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
   * @return Whether the method field is set.
   */
  @java.lang.Override
  public boolean hasMethod() {
    // A single integer comparison, so calling it costs nothing compared with getMethod.
    return tableCase_ == 24;
  }
  /**
   * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
   * @return The method.
   */
  @java.lang.Override
  public MethodTableProto getMethod() {
    // Never null: the default MethodTableProto stands in when case 24 is not active.
    if (tableCase_ == 24) {
       return (MethodTableProto) table_;
    }
    return MethodTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
   */
  @java.lang.Override
  public MethodTableProtoOrBuilder getMethodOrBuilder() {
    // Same object as getMethod; the interface type matches Builder's version, which may instead
    // return a live builder.
    if (tableCase_ == 24) {
       return (MethodTableProto) table_;
    }
    return MethodTableProto.getDefaultInstance();
  }

  /**
   * Field 13; writeTo emits it with tag 106, which is 13 << 3 | 2.
   */
  public static final int CALL_COUNTING_FIELD_NUMBER = 13;
  /**
   * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
   * @return Whether the callCounting field is set.
   */
  @java.lang.Override
  public boolean hasCallCounting() {
    // Case 13 alone decides presence; the call_count case (11) is separate and independent.
    return tableCase_ == 13;
  }
  /**
   * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
   * @return The callCounting.
   */
  @java.lang.Override
  public CallCountingTableProto getCallCounting() {
    // Falls back to CallCountingTableProto's default instance whenever case 13 is not set.
    if (tableCase_ == 13) {
       return (CallCountingTableProto) table_;
    }
    return CallCountingTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
   */
  @java.lang.Override
  public CallCountingTableProtoOrBuilder getCallCountingOrBuilder() {
    // On the immutable message this equals getCallCounting.
    if (tableCase_ == 13) {
       return (CallCountingTableProto) table_;
    }
    return CallCountingTableProto.getDefaultInstance();
  }

  /**
   * Field 35 is one of the two highest numbers in the oneof; its tag, 282, takes two bytes.
   */
  public static final int CLASS_AND_METHOD_FIELD_NUMBER = 35;
  /**
   * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
   * @return Whether the classAndMethod field is set.
   */
  @java.lang.Override
  public boolean hasClassAndMethod() {
    // True only for case 35, the value parsing assigns after reading tag 282.
    return tableCase_ == 35;
  }
  /**
   * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
   * @return The classAndMethod.
   */
  @java.lang.Override
  public ClassAndMethodTableProto getClassAndMethod() {
    // Default instance for any other case, so chained reads like
    // getClassAndMethod().getSerializedSize() are valid on every message.
    if (tableCase_ == 35) {
       return (ClassAndMethodTableProto) table_;
    }
    return ClassAndMethodTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
   */
  @java.lang.Override
  public ClassAndMethodTableProtoOrBuilder getClassAndMethodOrBuilder() {
    // Returns the stored payload or its default; no copy is made.
    if (tableCase_ == 35) {
       return (ClassAndMethodTableProto) table_;
    }
    return ClassAndMethodTableProto.getDefaultInstance();
  }

  /**
   * Field 36, the largest number in the oneof and the last one writeTo checks before unknown
   * fields.
   */
  public static final int OBJECT_COUNTING_FIELD_NUMBER = 36;
  /**
   * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
   * @return Whether the objectCounting field is set.
   */
  @java.lang.Override
  public boolean hasObjectCounting() {
    // Presence test by case number; a default-valued payload under case 36 still counts as
    // present.
    return tableCase_ == 36;
  }
  /**
   * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
   * @return The objectCounting.
   */
  @java.lang.Override
  public ObjectCountingTableProto getObjectCounting() {
    // Returns the case-36 payload, or ObjectCountingTableProto's default instance when another
    // case or none is active.
    if (tableCase_ == 36) {
       return (ObjectCountingTableProto) table_;
    }
    return ObjectCountingTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
   */
  @java.lang.Override
  public ObjectCountingTableProtoOrBuilder getObjectCountingOrBuilder() {
    // Read-only alias of getObjectCounting on the message side.
    if (tableCase_ == 36) {
       return (ObjectCountingTableProto) table_;
    }
    return ObjectCountingTableProto.getDefaultInstance();
  }

  /**
   * Field 14; its tag, 114, fits in one byte.
   */
  public static final int CODE_POINT_FIELD_NUMBER = 14;
  /**
   * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
   * @return Whether the codePoint field is set.
   */
  @java.lang.Override
  public boolean hasCodePoint() {
    // Answers true only when the oneof currently holds a code_point payload.
    return tableCase_ == 14;
  }
  /**
   * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
   * @return The codePoint.
   */
  @java.lang.Override
  public CodePointTableProto getCodePoint() {
    // When the case is not 14 this returns the default CodePointTableProto, whose fields read as
    // their defaults.
    if (tableCase_ == 14) {
       return (CodePointTableProto) table_;
    }
    return CodePointTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
   */
  @java.lang.Override
  public CodePointTableProtoOrBuilder getCodePointOrBuilder() {
    // Same instance as getCodePoint.
    if (tableCase_ == 14) {
       return (CodePointTableProto) table_;
    }
    return CodePointTableProto.getDefaultInstance();
  }

  /**
   * Field 21; from 16 upward the wire tag needs two bytes, here 170 encoded as 0xAA 0x01.
   */
  public static final int FRAME_FIELD_NUMBER = 21;
  /**
   * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
   * @return Whether the frame field is set.
   */
  @java.lang.Override
  public boolean hasFrame() {
    // True only for case 21; thread_frame (30) is a separate case with its own accessor.
    return tableCase_ == 21;
  }
  /**
   * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
   * @return The frame.
   */
  @java.lang.Override
  public FrameTableProto getFrame() {
    // Returns the case-21 payload or FrameTableProto's default instance.
    if (tableCase_ == 21) {
       return (FrameTableProto) table_;
    }
    return FrameTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
   */
  @java.lang.Override
  public FrameTableProtoOrBuilder getFrameOrBuilder() {
    // No builder exists on the immutable side, so the stored message is returned.
    if (tableCase_ == 21) {
       return (FrameTableProto) table_;
    }
    return FrameTableProto.getDefaultInstance();
  }

  /**
   * Field 31, written with tag 250 (31 << 3 | 2).
   */
  public static final int THREAD_FIELD_NUMBER = 31;
  /**
   * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
   * @return Whether the thread field is set.
   */
  @java.lang.Override
  public boolean hasThread() {
    // Only case 31 makes this true; thread_profiling (32) and thread_frame (30) are other cases.
    return tableCase_ == 31;
  }
  /**
   * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
   * @return The thread.
   */
  @java.lang.Override
  public ThreadTableProto getThread() {
    // Falls back to ThreadTableProto's default instance when another case is active.
    if (tableCase_ == 31) {
       return (ThreadTableProto) table_;
    }
    return ThreadTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
   */
  @java.lang.Override
  public ThreadTableProtoOrBuilder getThreadOrBuilder() {
    // Identical result to getThread on the message.
    if (tableCase_ == 31) {
       return (ThreadTableProto) table_;
    }
    return ThreadTableProto.getDefaultInstance();
  }

  /**
   * Field 34, tag 274 on the wire.
   */
  public static final int DEADLOCK_FIELD_NUMBER = 34;
  /**
   * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
   * @return Whether the deadlock field is set.
   */
  @java.lang.Override
  public boolean hasDeadlock() {
    // Case test only; the payload may still equal its default.
    return tableCase_ == 34;
  }
  /**
   * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
   * @return The deadlock.
   */
  @java.lang.Override
  public DeadlockTableProto getDeadlock() {
    // Returns DeadlockTableProto's default instance for every case except 34.
    if (tableCase_ == 34) {
       return (DeadlockTableProto) table_;
    }
    return DeadlockTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
   */
  @java.lang.Override
  public DeadlockTableProtoOrBuilder getDeadlockOrBuilder() {
    // On the message this aliases getDeadlock.
    if (tableCase_ == 34) {
       return (DeadlockTableProto) table_;
    }
    return DeadlockTableProto.getDefaultInstance();
  }

  /**
   * Field 32, tag 258. hashCode keys this case with THREAD_PROFILING_FIELD_NUMBER.
   */
  public static final int THREAD_PROFILING_FIELD_NUMBER = 32;
  /**
   * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
   * @return Whether the threadProfiling field is set.
   */
  @java.lang.Override
  public boolean hasThreadProfiling() {
    // True only while tableCase_ is 32.
    return tableCase_ == 32;
  }
  /**
   * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
   * @return The threadProfiling.
   */
  @java.lang.Override
  public ThreadProfilingTableProto getThreadProfiling() {
    // The default ThreadProfilingTableProto is returned instead of null when the case is 32's
    // neighbor or any other.
    if (tableCase_ == 32) {
       return (ThreadProfilingTableProto) table_;
    }
    return ThreadProfilingTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
   */
  @java.lang.Override
  public ThreadProfilingTableProtoOrBuilder getThreadProfilingOrBuilder() {
    // Returns the stored message or the default, the same as getThreadProfiling.
    if (tableCase_ == 32) {
       return (ThreadProfilingTableProto) table_;
    }
    return ThreadProfilingTableProto.getDefaultInstance();
  }

  /**
   * Field 30, tag 242.
   */
  public static final int THREAD_FRAME_FIELD_NUMBER = 30;
  /**
   * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
   * @return Whether the threadFrame field is set.
   */
  @java.lang.Override
  public boolean hasThreadFrame() {
    // Presence for thread_frame is independent of frame (21); each has its own case number.
    return tableCase_ == 30;
  }
  /**
   * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
   * @return The threadFrame.
   */
  @java.lang.Override
  public ThreadFrameTableProto getThreadFrame() {
    // Casts table_ only under case 30; otherwise the default ThreadFrameTableProto is returned.
    if (tableCase_ == 30) {
       return (ThreadFrameTableProto) table_;
    }
    return ThreadFrameTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
   */
  @java.lang.Override
  public ThreadFrameTableProtoOrBuilder getThreadFrameOrBuilder() {
    // Aliases getThreadFrame on the immutable message.
    if (tableCase_ == 30) {
       return (ThreadFrameTableProto) table_;
    }
    return ThreadFrameTableProto.getDefaultInstance();
  }

  /**
   * The member is named event_table but its type is EventTablesTableProto; field 19, tag 154.
   */
  public static final int EVENT_TABLE_FIELD_NUMBER = 19;
  /**
   * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
   * @return Whether the eventTable field is set.
   */
  @java.lang.Override
  public boolean hasEventTable() {
    // True only for case 19.
    return tableCase_ == 19;
  }
  /**
   * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
   * @return The eventTable.
   */
  @java.lang.Override
  public EventTablesTableProto getEventTable() {
    // Returns the EventTablesTableProto held under case 19, or its default instance.
    if (tableCase_ == 19) {
       return (EventTablesTableProto) table_;
    }
    return EventTablesTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
   */
  @java.lang.Override
  public EventTablesTableProtoOrBuilder getEventTableOrBuilder() {
    // Same object as getEventTable.
    if (tableCase_ == 19) {
       return (EventTablesTableProto) table_;
    }
    return EventTablesTableProto.getDefaultInstance();
  }

  /**
   * The member is named event_record but its type is EventStorageTableProto; field 18, tag 146.
   */
  public static final int EVENT_RECORD_FIELD_NUMBER = 18;
  /**
   * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
   * @return Whether the eventRecord field is set.
   */
  @java.lang.Override
  public boolean hasEventRecord() {
    // True only for case 18; event_table (19) is a different case.
    return tableCase_ == 18;
  }
  /**
   * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
   * @return The eventRecord.
   */
  @java.lang.Override
  public EventStorageTableProto getEventRecord() {
    // The payload is typed EventStorageTableProto despite the member name; falls back to that
    // type's default instance.
    if (tableCase_ == 18) {
       return (EventStorageTableProto) table_;
    }
    return EventStorageTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
   */
  @java.lang.Override
  public EventStorageTableProtoOrBuilder getEventRecordOrBuilder() {
    // Aliases getEventRecord on the message side.
    if (tableCase_ == 18) {
       return (EventStorageTableProto) table_;
    }
    return EventStorageTableProto.getDefaultInstance();
  }

  /**
   * Field 16, the first oneof number whose tag (130) needs two bytes.
   */
  public static final int CPU_PROFILING_FIELD_NUMBER = 16;
  /**
   * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
   * @return Whether the cpuProfiling field is set.
   */
  @java.lang.Override
  public boolean hasCpuProfiling() {
    // True only for case 16.
    return tableCase_ == 16;
  }
  /**
   * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
   * @return The cpuProfiling.
   */
  @java.lang.Override
  public CpuProfilingTableProto getCpuProfiling() {
    // Returns CpuProfilingTableProto's default instance when case 16 is not active.
    if (tableCase_ == 16) {
       return (CpuProfilingTableProto) table_;
    }
    return CpuProfilingTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
   */
  @java.lang.Override
  public CpuProfilingTableProtoOrBuilder getCpuProfilingOrBuilder() {
    // Returns the same object as getCpuProfiling.
    if (tableCase_ == 16) {
       return (CpuProfilingTableProto) table_;
    }
    return CpuProfilingTableProto.getDefaultInstance();
  }

  /**
   * Field 10, tag 82.
   */
  public static final int ALLOC_INFO_FIELD_NUMBER = 10;
  /**
   * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
   * @return Whether the allocInfo field is set.
   */
  @java.lang.Override
  public boolean hasAllocInfo() {
    // True only for case 10; the alloc_point (12) and alloc_object_count (27) cases are
    // independent.
    return tableCase_ == 10;
  }
  /**
   * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
   * @return The allocInfo.
   */
  @java.lang.Override
  public AllocInfoTableProto getAllocInfo() {
    // Falls back to AllocInfoTableProto's default instance outside case 10.
    if (tableCase_ == 10) {
       return (AllocInfoTableProto) table_;
    }
    return AllocInfoTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
   */
  @java.lang.Override
  public AllocInfoTableProtoOrBuilder getAllocInfoOrBuilder() {
    // On the message this is getAllocInfo under the OrBuilder type.
    if (tableCase_ == 10) {
       return (AllocInfoTableProto) table_;
    }
    return AllocInfoTableProto.getDefaultInstance();
  }

  /**
   * Field 20, tag 162. The payload type is ExceptionTableProto, not a Java exception.
   */
  public static final int EXCEPTION_FIELD_NUMBER = 20;
  /**
   * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
   * @return Whether the exception field is set.
   */
  @java.lang.Override
  public boolean hasException() {
    // True only for case 20.
    return tableCase_ == 20;
  }
  /**
   * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
   * @return The exception.
   */
  @java.lang.Override
  public ExceptionTableProto getException() {
    // Returns the ExceptionTableProto message stored under case 20; nothing is thrown here.
    if (tableCase_ == 20) {
       return (ExceptionTableProto) table_;
    }
    return ExceptionTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
   */
  @java.lang.Override
  public ExceptionTableProtoOrBuilder getExceptionOrBuilder() {
    // Same object as getException.
    if (tableCase_ == 20) {
       return (ExceptionTableProto) table_;
    }
    return ExceptionTableProto.getDefaultInstance();
  }

  /**
   * Field 25, tag 202.
   */
  public static final int MONITOR_FIELD_NUMBER = 25;
  /**
   * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
   * @return Whether the monitor field is set.
   */
  @java.lang.Override
  public boolean hasMonitor() {
    // True only for case 25.
    return tableCase_ == 25;
  }
  /**
   * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
   * @return The monitor.
   */
  @java.lang.Override
  public MonitorTableProto getMonitor() {
    // Outside case 25 the shared default MonitorTableProto is returned.
    if (tableCase_ == 25) {
       return (MonitorTableProto) table_;
    }
    return MonitorTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
   */
  @java.lang.Override
  public MonitorTableProtoOrBuilder getMonitorOrBuilder() {
    // Aliases getMonitor.
    if (tableCase_ == 25) {
       return (MonitorTableProto) table_;
    }
    return MonitorTableProto.getDefaultInstance();
  }

  /**
   * Field 22, tag 178.
   */
  public static final int GENERATION_FIELD_NUMBER = 22;
  /**
   * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
   * @return Whether the generation field is set.
   */
  @java.lang.Override
  public boolean hasGeneration() {
    // True only for case 22.
    return tableCase_ == 22;
  }
  /**
   * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
   * @return The generation.
   */
  @java.lang.Override
  public GenerationTableProto getGeneration() {
    // Returns GenerationTableProto's default instance when another case is active.
    if (tableCase_ == 22) {
       return (GenerationTableProto) table_;
    }
    return GenerationTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
   */
  @java.lang.Override
  public GenerationTableProtoOrBuilder getGenerationOrBuilder() {
    // Same object as getGeneration.
    if (tableCase_ == 22) {
       return (GenerationTableProto) table_;
    }
    return GenerationTableProto.getDefaultInstance();
  }

  /**
   * Field 23, tag 186.
   */
  public static final int INSTANCE_COUNT_FIELD_NUMBER = 23;
  /**
   * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
   * @return Whether the instanceCount field is set.
   */
  @java.lang.Override
  public boolean hasInstanceCount() {
    // True only for case 23.
    return tableCase_ == 23;
  }
  /**
   * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
   * @return The instanceCount.
   */
  @java.lang.Override
  public InstanceCountTableProto getInstanceCount() {
    // Falls back to InstanceCountTableProto's default instance.
    if (tableCase_ == 23) {
       return (InstanceCountTableProto) table_;
    }
    return InstanceCountTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
   */
  @java.lang.Override
  public InstanceCountTableProtoOrBuilder getInstanceCountOrBuilder() {
    // Aliases getInstanceCount.
    if (tableCase_ == 23) {
       return (InstanceCountTableProto) table_;
    }
    return InstanceCountTableProto.getDefaultInstance();
  }

  /**
   * Field 11, tag 90. These accessors spell the type with its full package name, which resolves to
   * the same class as the short name used elsewhere.
   */
  public static final int CALL_COUNT_FIELD_NUMBER = 11;
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   * @return Whether the callCount field is set.
   */
  @java.lang.Override
  public boolean hasCallCount() {
    // True only for case 11; call_counting (13) is a separate case.
    return tableCase_ == 11;
  }
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   * @return The callCount.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.CallCountTableProto getCallCount() {
    // Returns the case-11 payload or CallCountTableProto's default instance.
    if (tableCase_ == 11) {
       return (com.alvero.protocol.generated.CallCountTableProto) table_;
    }
    return com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.CallCountTableProtoOrBuilder getCallCountOrBuilder() {
    // Same object as getCallCount.
    if (tableCase_ == 11) {
       return (com.alvero.protocol.generated.CallCountTableProto) table_;
    }
    return com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
  }

  /**
   * Field 12, tag 98.
   */
  public static final int ALLOC_POINT_FIELD_NUMBER = 12;
  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   * @return Whether the allocPoint field is set.
   */
  @java.lang.Override
  public boolean hasAllocPoint() {
    // True only for case 12.
    return tableCase_ == 12;
  }
  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   * @return The allocPoint.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AllocPointTableProto getAllocPoint() {
    // Default AllocPointTableProto when case 12 is not active.
    if (tableCase_ == 12) {
       return (com.alvero.protocol.generated.AllocPointTableProto) table_;
    }
    return com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AllocPointTableProtoOrBuilder getAllocPointOrBuilder() {
    // Aliases getAllocPoint.
    if (tableCase_ == 12) {
       return (com.alvero.protocol.generated.AllocPointTableProto) table_;
    }
    return com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
  }

  /**
   * Field 27, tag 218.
   */
  public static final int ALLOC_OBJECT_COUNT_FIELD_NUMBER = 27;
  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   * @return Whether the allocObjectCount field is set.
   */
  @java.lang.Override
  public boolean hasAllocObjectCount() {
    // True only for case 27.
    return tableCase_ == 27;
  }
  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   * @return The allocObjectCount.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AllocObjectCountTableProto getAllocObjectCount() {
    // Returns the case-27 payload or AllocObjectCountTableProto's default instance.
    if (tableCase_ == 27) {
       return (com.alvero.protocol.generated.AllocObjectCountTableProto) table_;
    }
    return com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder getAllocObjectCountOrBuilder() {
    // Same object as getAllocObjectCount.
    if (tableCase_ == 27) {
       return (com.alvero.protocol.generated.AllocObjectCountTableProto) table_;
    }
    return com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
  }

  /**
   * Field 9, the lowest number in the oneof, so writeTo emits it first after clear_mod_count.
   */
  public static final int SNAPSHOT_FIELD_NUMBER = 9;
  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   * @return Whether the snapshot field is set.
   */
  @java.lang.Override
  public boolean hasSnapshot() {
    // True only for case 9.
    return tableCase_ == 9;
  }
  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   * @return The snapshot.
   */
  @java.lang.Override
  public com.alvero.protocol.generated.SnapshotTableProto getSnapshot() {
    // Falls back to SnapshotTableProto's default instance outside case 9.
    if (tableCase_ == 9) {
       return (com.alvero.protocol.generated.SnapshotTableProto) table_;
    }
    return com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
  }
  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   */
  @java.lang.Override
  public com.alvero.protocol.generated.SnapshotTableProtoOrBuilder getSnapshotOrBuilder() {
    // Aliases getSnapshot on the message.
    if (tableCase_ == 9) {
       return (com.alvero.protocol.generated.SnapshotTableProto) table_;
    }
    return com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
  }

  /**
   * Memo for isInitialized: -1 means not yet checked, 1 initialized and 0 not. A byte is enough
   * for three states.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    // Reads the memo once into a local so both checks see the same value.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is checked, nested payloads included, so the first call records 1 and every call
    // returns true. Builder.build therefore never throws for this type.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes field 1, then the single active payload, then unknown fields, in ascending field order.
   * getSerializedSize has to count exactly the bytes this method writes.
   */
  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Skipped at zero under implicit presence. For example, clearModCount_ 3 writes tag byte 8
    // (field 1, varint) followed by the byte 3, two bytes in all.
    if (clearModCount_ != 0) {
      output.writeInt32(1, clearModCount_);
    }
    // Each test checks one field number. Because tableCase_ holds a single value, at most one
    // writeMessage runs, and it emits the tag, the nested length and the nested bytes.
    if (tableCase_ == 9) {
      output.writeMessage(9, (com.alvero.protocol.generated.SnapshotTableProto) table_);
    }
    if (tableCase_ == 10) {
      output.writeMessage(10, (AllocInfoTableProto) table_);
    }
    if (tableCase_ == 11) {
      output.writeMessage(11, (com.alvero.protocol.generated.CallCountTableProto) table_);
    }
    if (tableCase_ == 12) {
      output.writeMessage(12, (com.alvero.protocol.generated.AllocPointTableProto) table_);
    }
    if (tableCase_ == 13) {
      output.writeMessage(13, (CallCountingTableProto) table_);
    }
    if (tableCase_ == 14) {
      output.writeMessage(14, (CodePointTableProto) table_);
    }
    if (tableCase_ == 15) {
      output.writeMessage(15, (CounterDefinitionTableProto) table_);
    }
    // From field 16 upward the tag no longer fits in one byte: field 16 with wire type 2 is tag
    // 130, written as the varint bytes 0x82 0x01.
    if (tableCase_ == 16) {
      output.writeMessage(16, (CpuProfilingTableProto) table_);
    }
    if (tableCase_ == 17) {
      output.writeMessage(17, (DatabaseMetaTableProto) table_);
    }
    if (tableCase_ == 18) {
      output.writeMessage(18, (EventStorageTableProto) table_);
    }
    if (tableCase_ == 19) {
      output.writeMessage(19, (EventTablesTableProto) table_);
    }
    if (tableCase_ == 20) {
      output.writeMessage(20, (ExceptionTableProto) table_);
    }
    if (tableCase_ == 21) {
      output.writeMessage(21, (FrameTableProto) table_);
    }
    if (tableCase_ == 22) {
      output.writeMessage(22, (GenerationTableProto) table_);
    }
    if (tableCase_ == 23) {
      output.writeMessage(23, (InstanceCountTableProto) table_);
    }
    if (tableCase_ == 24) {
      output.writeMessage(24, (MethodTableProto) table_);
    }
    if (tableCase_ == 25) {
      output.writeMessage(25, (MonitorTableProto) table_);
    }
    if (tableCase_ == 26) {
      output.writeMessage(26, (PropertyTableProto) table_);
    }
    if (tableCase_ == 27) {
      output.writeMessage(27, (com.alvero.protocol.generated.AllocObjectCountTableProto) table_);
    }
    if (tableCase_ == 28) {
      output.writeMessage(28, (StringTableProto) table_);
    }
    if (tableCase_ == 29) {
      output.writeMessage(29, (CounterTableProto) table_);
    }
    if (tableCase_ == 30) {
      output.writeMessage(30, (ThreadFrameTableProto) table_);
    }
    if (tableCase_ == 31) {
      output.writeMessage(31, (ThreadTableProto) table_);
    }
    if (tableCase_ == 32) {
      output.writeMessage(32, (ThreadProfilingTableProto) table_);
    }
    if (tableCase_ == 33) {
      output.writeMessage(33, (ProfilingModeTableProto) table_);
    }
    if (tableCase_ == 34) {
      output.writeMessage(34, (DeadlockTableProto) table_);
    }
    if (tableCase_ == 35) {
      output.writeMessage(35, (ClassAndMethodTableProto) table_);
    }
    if (tableCase_ == 36) {
      output.writeMessage(36, (ObjectCountingTableProto) table_);
    }
    // Unknown fields kept from parsing are written back unchanged, so a parse and re-serialize
    // round trip preserves fields this class does not read.
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // memoizedSize is -1 until computed. The message never changes after construction, so the
    // first result is cached and returned by later calls.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // Mirrors writeTo branch for branch. A field added to one method but not the other would make
    // the reported size disagree with the bytes written.
    if (clearModCount_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(1, clearModCount_);
    }
    // computeMessageSize counts the tag, the length prefix and the body. For example, a field-9
    // payload of 5 bytes costs 1 + 1 + 5 = 7 bytes.
    if (tableCase_ == 9) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(9, (com.alvero.protocol.generated.SnapshotTableProto) table_);
    }
    if (tableCase_ == 10) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(10, (AllocInfoTableProto) table_);
    }
    if (tableCase_ == 11) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(11, (com.alvero.protocol.generated.CallCountTableProto) table_);
    }
    if (tableCase_ == 12) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(12, (com.alvero.protocol.generated.AllocPointTableProto) table_);
    }
    if (tableCase_ == 13) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(13, (CallCountingTableProto) table_);
    }
    if (tableCase_ == 14) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(14, (CodePointTableProto) table_);
    }
    if (tableCase_ == 15) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(15, (CounterDefinitionTableProto) table_);
    }
    // Field numbers 16 and above take a two-byte tag, so a 5-byte field-16 payload costs 2 + 1 + 5
    // = 8 bytes.
    if (tableCase_ == 16) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(16, (CpuProfilingTableProto) table_);
    }
    if (tableCase_ == 17) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(17, (DatabaseMetaTableProto) table_);
    }
    if (tableCase_ == 18) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(18, (EventStorageTableProto) table_);
    }
    if (tableCase_ == 19) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(19, (EventTablesTableProto) table_);
    }
    if (tableCase_ == 20) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(20, (ExceptionTableProto) table_);
    }
    if (tableCase_ == 21) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(21, (FrameTableProto) table_);
    }
    if (tableCase_ == 22) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(22, (GenerationTableProto) table_);
    }
    if (tableCase_ == 23) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(23, (InstanceCountTableProto) table_);
    }
    if (tableCase_ == 24) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(24, (MethodTableProto) table_);
    }
    if (tableCase_ == 25) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(25, (MonitorTableProto) table_);
    }
    if (tableCase_ == 26) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(26, (PropertyTableProto) table_);
    }
    if (tableCase_ == 27) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(27, (com.alvero.protocol.generated.AllocObjectCountTableProto) table_);
    }
    if (tableCase_ == 28) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(28, (StringTableProto) table_);
    }
    if (tableCase_ == 29) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(29, (CounterTableProto) table_);
    }
    if (tableCase_ == 30) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(30, (ThreadFrameTableProto) table_);
    }
    if (tableCase_ == 31) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(31, (ThreadTableProto) table_);
    }
    if (tableCase_ == 32) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(32, (ThreadProfilingTableProto) table_);
    }
    if (tableCase_ == 33) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(33, (ProfilingModeTableProto) table_);
    }
    if (tableCase_ == 34) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(34, (DeadlockTableProto) table_);
    }
    if (tableCase_ == 35) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(35, (ClassAndMethodTableProto) table_);
    }
    if (tableCase_ == 36) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(36, (ObjectCountingTableProto) table_);
    }
    // Unknown fields add their own encoded size, because writeTo writes them too.
    size += getUnknownFields().getSerializedSize();
    // A real size is never negative, so the -1 sentinel cannot clash with a cached value.
    memoizedSize = size;
    return size;
  }

  /**
   * Compares clear_mod_count, the active case, the active payload and then unknown fields,
   * returning false at the first difference.
   */
  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // Identity short-cut; it also makes a message equal to itself without walking the payload.
    if (obj == this) {
     return true;
    }
    // Objects that are not a TableProto go to the base class comparison rather than returning
    // false immediately.
    if (!(obj instanceof TableProto)) {
      return super.equals(obj);
    }
    TableProto other = (TableProto) obj;

    // Compared unconditionally, including zero, which keeps equals consistent with hashCode mixing
    // in the same value.
    if (getClearModCount()
        != other.getClearModCount()) return false;
    // Comparing cases first means payloads of different types are never compared. Two messages
    // with different cases are unequal even if both payloads are empty defaults.
    if (!getTableCase().equals(other.getTableCase())) return false;
    // The branches follow neither field order nor TableCase order; only the branch for the shared
    // case runs.
    switch (tableCase_) {
      case 10:
        if (!getAllocInfo()
            .equals(other.getAllocInfo())) return false;
        break;
      case 13:
        if (!getCallCounting()
            .equals(other.getCallCounting())) return false;
        break;
      case 14:
        if (!getCodePoint()
            .equals(other.getCodePoint())) return false;
        break;
      case 15:
        if (!getCounterDefinition()
            .equals(other.getCounterDefinition())) return false;
        break;
      case 16:
        if (!getCpuProfiling()
            .equals(other.getCpuProfiling())) return false;
        break;
      case 17:
        if (!getDatabaseMeta()
            .equals(other.getDatabaseMeta())) return false;
        break;
      case 18:
        if (!getEventRecord()
            .equals(other.getEventRecord())) return false;
        break;
      case 19:
        if (!getEventTable()
            .equals(other.getEventTable())) return false;
        break;
      case 20:
        if (!getException()
            .equals(other.getException())) return false;
        break;
      case 21:
        if (!getFrame()
            .equals(other.getFrame())) return false;
        break;
      case 22:
        if (!getGeneration()
            .equals(other.getGeneration())) return false;
        break;
      case 23:
        if (!getInstanceCount()
            .equals(other.getInstanceCount())) return false;
        break;
      case 11:
        if (!getCallCount()
            .equals(other.getCallCount())) return false;
        break;
      case 12:
        if (!getAllocPoint()
            .equals(other.getAllocPoint())) return false;
        break;
      case 27:
        if (!getAllocObjectCount()
            .equals(other.getAllocObjectCount())) return false;
        break;
      case 9:
        if (!getSnapshot()
            .equals(other.getSnapshot())) return false;
        break;
      case 24:
        if (!getMethod()
            .equals(other.getMethod())) return false;
        break;
      case 25:
        if (!getMonitor()
            .equals(other.getMonitor())) return false;
        break;
      case 26:
        if (!getProperty()
            .equals(other.getProperty())) return false;
        break;
      case 28:
        if (!getString()
            .equals(other.getString())) return false;
        break;
      case 29:
        if (!getCounter()
            .equals(other.getCounter())) return false;
        break;
      case 30:
        if (!getThreadFrame()
            .equals(other.getThreadFrame())) return false;
        break;
      case 31:
        if (!getThread()
            .equals(other.getThread())) return false;
        break;
      case 32:
        if (!getThreadProfiling()
            .equals(other.getThreadProfiling())) return false;
        break;
      case 33:
        if (!getProfilingMode()
            .equals(other.getProfilingMode())) return false;
        break;
      case 34:
        if (!getDeadlock()
            .equals(other.getDeadlock())) return false;
        break;
      case 35:
        if (!getClassAndMethod()
            .equals(other.getClassAndMethod())) return false;
        break;
      case 36:
        if (!getObjectCounting()
            .equals(other.getObjectCounting())) return false;
        break;
      // With no payload there is nothing more to compare in the oneof, so only unknown fields
      // remain.
      case 0:
      default:
    }
    // Unknown fields take part in equality, so two messages that differ only in unread fields are
    // unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // memoizedHashCode 0 means not computed. A hash that happens to come out as 0 is computed
    // again on each call rather than cached.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Seeds with 41 and mixes in the descriptor. Each present field then adds its number times 37
    // and its value times 53, and unknown fields are added last times 29.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // clear_mod_count is mixed in even when zero, unlike writeTo, which matches equals comparing
    // it unconditionally.
    hash = (37 * hash) + CLEAR_MOD_COUNT_FIELD_NUMBER;
    hash = (53 * hash) + getClearModCount();
    // Only the active payload is mixed in, keyed by its field number constant, so messages that
    // are equal under equals produce the same hash.
    switch (tableCase_) {
      case 10:
        hash = (37 * hash) + ALLOC_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getAllocInfo().hashCode();
        break;
      case 13:
        hash = (37 * hash) + CALL_COUNTING_FIELD_NUMBER;
        hash = (53 * hash) + getCallCounting().hashCode();
        break;
      case 14:
        hash = (37 * hash) + CODE_POINT_FIELD_NUMBER;
        hash = (53 * hash) + getCodePoint().hashCode();
        break;
      case 15:
        hash = (37 * hash) + COUNTER_DEFINITION_FIELD_NUMBER;
        hash = (53 * hash) + getCounterDefinition().hashCode();
        break;
      case 16:
        hash = (37 * hash) + CPU_PROFILING_FIELD_NUMBER;
        hash = (53 * hash) + getCpuProfiling().hashCode();
        break;
      case 17:
        hash = (37 * hash) + DATABASE_META_FIELD_NUMBER;
        hash = (53 * hash) + getDatabaseMeta().hashCode();
        break;
      case 18:
        hash = (37 * hash) + EVENT_RECORD_FIELD_NUMBER;
        hash = (53 * hash) + getEventRecord().hashCode();
        break;
      case 19:
        hash = (37 * hash) + EVENT_TABLE_FIELD_NUMBER;
        hash = (53 * hash) + getEventTable().hashCode();
        break;
      case 20:
        hash = (37 * hash) + EXCEPTION_FIELD_NUMBER;
        hash = (53 * hash) + getException().hashCode();
        break;
      case 21:
        hash = (37 * hash) + FRAME_FIELD_NUMBER;
        hash = (53 * hash) + getFrame().hashCode();
        break;
      case 22:
        hash = (37 * hash) + GENERATION_FIELD_NUMBER;
        hash = (53 * hash) + getGeneration().hashCode();
        break;
      case 23:
        hash = (37 * hash) + INSTANCE_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getInstanceCount().hashCode();
        break;
      case 11:
        hash = (37 * hash) + CALL_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getCallCount().hashCode();
        break;
      case 12:
        hash = (37 * hash) + ALLOC_POINT_FIELD_NUMBER;
        hash = (53 * hash) + getAllocPoint().hashCode();
        break;
      case 27:
        hash = (37 * hash) + ALLOC_OBJECT_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getAllocObjectCount().hashCode();
        break;
      case 9:
        hash = (37 * hash) + SNAPSHOT_FIELD_NUMBER;
        hash = (53 * hash) + getSnapshot().hashCode();
        break;
      case 24:
        hash = (37 * hash) + METHOD_FIELD_NUMBER;
        hash = (53 * hash) + getMethod().hashCode();
        break;
      case 25:
        hash = (37 * hash) + MONITOR_FIELD_NUMBER;
        hash = (53 * hash) + getMonitor().hashCode();
        break;
      case 26:
        hash = (37 * hash) + PROPERTY_FIELD_NUMBER;
        hash = (53 * hash) + getProperty().hashCode();
        break;
      case 28:
        hash = (37 * hash) + STRING_FIELD_NUMBER;
        hash = (53 * hash) + getString().hashCode();
        break;
      case 29:
        hash = (37 * hash) + COUNTER_FIELD_NUMBER;
        hash = (53 * hash) + getCounter().hashCode();
        break;
      case 30:
        hash = (37 * hash) + THREAD_FRAME_FIELD_NUMBER;
        hash = (53 * hash) + getThreadFrame().hashCode();
        break;
      case 31:
        hash = (37 * hash) + THREAD_FIELD_NUMBER;
        hash = (53 * hash) + getThread().hashCode();
        break;
      case 32:
        hash = (37 * hash) + THREAD_PROFILING_FIELD_NUMBER;
        hash = (53 * hash) + getThreadProfiling().hashCode();
        break;
      case 33:
        hash = (37 * hash) + PROFILING_MODE_FIELD_NUMBER;
        hash = (53 * hash) + getProfilingMode().hashCode();
        break;
      case 34:
        hash = (37 * hash) + DEADLOCK_FIELD_NUMBER;
        hash = (53 * hash) + getDeadlock().hashCode();
        break;
      case 35:
        hash = (37 * hash) + CLASS_AND_METHOD_FIELD_NUMBER;
        hash = (53 * hash) + getClassAndMethod().hashCode();
        break;
      case 36:
        hash = (37 * hash) + OBJECT_COUNTING_FIELD_NUMBER;
        hash = (53 * hash) + getObjectCounting().hashCode();
        break;
      // No payload, so nothing from the oneof enters the hash.
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    // Caching is valid because the fields never change after construction.
    memoizedHashCode = hash;
    return hash;
  }

  public static TableProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // Every parseFrom overload delegates to PARSER. The buffer, ByteString and byte array forms
    // report bad input only as InvalidProtocolBufferException, and an empty input yields a message
    // equal to the default instance.
    return PARSER.parseFrom(data);
  }
  public static TableProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The registry is passed down to each nested readMessage and to unknown-field handling.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TableProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TableProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TableProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static TableProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static TableProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream forms go through parseWithIOException, so a genuine I/O failure surfaces as
    // IOException instead of being wrapped as a protocol error.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static TableProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Same as the form above, with the registry passed down to nested reads.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static TableProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix and then exactly that many bytes, so several messages can share
    // one stream; it returns null when the stream is already at its end.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static TableProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Delimited read with a registry for nested messages.
    return com.google.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static TableProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Parses from the stream's current position up to its end or current limit.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static TableProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    // Same as the form above, passing the registry to nested reads.
    return com.google.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Returns an empty builder unrelated to this message's contents; toBuilder starts from this
   * message instead.
   */
  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Because this == DEFAULT_INSTANCE inside toBuilder, the call takes the branch that skips
    // merging and returns an empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TableProto prototype) {
    // Starts empty, then copies prototype's set fields through mergeFrom(TableProto).
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so the merge is skipped; any other message is
    // merged into a new builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.AbstractMessage.BuilderParent parent) {
    // Used when this message is nested in a parent builder; the parent link lets the child report
    // changes upward.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code com.alvero.protocol.generated.TableProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.TableProto)
      TableProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message's getDescriptor, so builder and message reflect over one
      // schema.
      return Database.internal_static_com_alvero_protocol_TableProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds reflection to both classes on first use, as on the message side.
      return Database.internal_static_com_alvero_protocol_TableProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TableProto.class, Builder.class);
    }

    // Construct using com.alvero.protocol.generated.TableProto.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.AbstractMessage.BuilderParent parent) {
      // The parent receives change notifications when this builder is nested inside another
      // builder.
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // super.clear resets state held by the base class, such as unknown fields; the lines below
      // reset this class's own fields.
      super.clear();
      // Dropping bit 0x1 means buildPartial0 no longer copies clear_mod_count.
      bitField0_ = 0;
      clearModCount_ = 0;
      // Nested builders that exist are cleared but kept, so a later getXBuilder reuses the same
      // object. The null checks skip cases whose builder was never created.
      if (databaseMetaBuilder_ != null) {
        databaseMetaBuilder_.clear();
      }
      if (profilingModeBuilder_ != null) {
        profilingModeBuilder_.clear();
      }
      if (propertyBuilder_ != null) {
        propertyBuilder_.clear();
      }
      if (stringBuilder_ != null) {
        stringBuilder_.clear();
      }
      if (counterDefinitionBuilder_ != null) {
        counterDefinitionBuilder_.clear();
      }
      if (counterBuilder_ != null) {
        counterBuilder_.clear();
      }
      if (methodBuilder_ != null) {
        methodBuilder_.clear();
      }
      if (callCountingBuilder_ != null) {
        callCountingBuilder_.clear();
      }
      if (classAndMethodBuilder_ != null) {
        classAndMethodBuilder_.clear();
      }
      if (objectCountingBuilder_ != null) {
        objectCountingBuilder_.clear();
      }
      if (codePointBuilder_ != null) {
        codePointBuilder_.clear();
      }
      if (frameBuilder_ != null) {
        frameBuilder_.clear();
      }
      if (threadBuilder_ != null) {
        threadBuilder_.clear();
      }
      if (deadlockBuilder_ != null) {
        deadlockBuilder_.clear();
      }
      if (threadProfilingBuilder_ != null) {
        threadProfilingBuilder_.clear();
      }
      if (threadFrameBuilder_ != null) {
        threadFrameBuilder_.clear();
      }
      if (eventTableBuilder_ != null) {
        eventTableBuilder_.clear();
      }
      if (eventRecordBuilder_ != null) {
        eventRecordBuilder_.clear();
      }
      if (cpuProfilingBuilder_ != null) {
        cpuProfilingBuilder_.clear();
      }
      if (allocInfoBuilder_ != null) {
        allocInfoBuilder_.clear();
      }
      if (exceptionBuilder_ != null) {
        exceptionBuilder_.clear();
      }
      if (monitorBuilder_ != null) {
        monitorBuilder_.clear();
      }
      if (generationBuilder_ != null) {
        generationBuilder_.clear();
      }
      if (instanceCountBuilder_ != null) {
        instanceCountBuilder_.clear();
      }
      if (callCountBuilder_ != null) {
        callCountBuilder_.clear();
      }
      if (allocPointBuilder_ != null) {
        allocPointBuilder_.clear();
      }
      if (allocObjectCountBuilder_ != null) {
        allocObjectCountBuilder_.clear();
      }
      if (snapshotBuilder_ != null) {
        snapshotBuilder_.clear();
      }
      // Resetting the case after clearing the builders leaves the oneof empty, whichever payload
      // was active.
      tableCase_ = 0;
      table_ = null;
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return Database.internal_static_com_alvero_protocol_TableProto_descriptor;
    }

    @java.lang.Override
    public TableProto getDefaultInstanceForType() {
      return TableProto.getDefaultInstance();
    }

    @java.lang.Override
    public TableProto build() {
      // build adds only an initialization check to buildPartial. isInitialized always returns
      // true, so build and buildPartial return equal results.
      TableProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public TableProto buildPartial() {
      // Constructs the message from this builder, copies plain fields only when a bit is set, then
      // copies the oneof. onBuilt marks the builder as built so that later changes notify a parent
      // again.
      TableProto result = new TableProto(this);
      // Skipping buildPartial0 when no bit is set leaves clear_mod_count at the default 0 that the
      // field initializer gave it.
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(TableProto result) {
      // Bit 0x1 tracks field 1; setClearModCount and parsing tag 8 both set it.
      if (((bitField0_ & 0x00000001) != 0)) {
        result.clearModCount_ = clearModCount_;
      }
    }

    private void buildPartialOneofs(TableProto result) {
      // Copies the case and the raw slot first. For the active case only, the slot is then
      // replaced by the nested builder's build() when one exists, because creating a field builder
      // moves the payload out of table_ and leaves it null.
      result.tableCase_ = tableCase_;
      result.table_ = this.table_;
      // For example, after getDatabaseMetaBuilder() table_ is null, so without this branch the
      // message would carry case 17 with a null payload.
      if (tableCase_ == 17 &&
          databaseMetaBuilder_ != null) {
        result.table_ = databaseMetaBuilder_.build();
      }
      // Same replacement for case 33 when its field builder exists.
      if (tableCase_ == 33 &&
          profilingModeBuilder_ != null) {
        result.table_ = profilingModeBuilder_.build();
      }
      if (tableCase_ == 26 &&
          propertyBuilder_ != null) {
        result.table_ = propertyBuilder_.build();
      }
      if (tableCase_ == 28 &&
          stringBuilder_ != null) {
        result.table_ = stringBuilder_.build();
      }
      if (tableCase_ == 15 &&
          counterDefinitionBuilder_ != null) {
        result.table_ = counterDefinitionBuilder_.build();
      }
      if (tableCase_ == 29 &&
          counterBuilder_ != null) {
        result.table_ = counterBuilder_.build();
      }
      if (tableCase_ == 24 &&
          methodBuilder_ != null) {
        result.table_ = methodBuilder_.build();
      }
      if (tableCase_ == 13 &&
          callCountingBuilder_ != null) {
        result.table_ = callCountingBuilder_.build();
      }
      if (tableCase_ == 35 &&
          classAndMethodBuilder_ != null) {
        result.table_ = classAndMethodBuilder_.build();
      }
      if (tableCase_ == 36 &&
          objectCountingBuilder_ != null) {
        result.table_ = objectCountingBuilder_.build();
      }
      if (tableCase_ == 14 &&
          codePointBuilder_ != null) {
        result.table_ = codePointBuilder_.build();
      }
      if (tableCase_ == 21 &&
          frameBuilder_ != null) {
        result.table_ = frameBuilder_.build();
      }
      // The branches are independent, but at most one can fire because each requires its own value
      // of tableCase_.
      if (tableCase_ == 31 &&
          threadBuilder_ != null) {
        result.table_ = threadBuilder_.build();
      }
      if (tableCase_ == 34 &&
          deadlockBuilder_ != null) {
        result.table_ = deadlockBuilder_.build();
      }
      if (tableCase_ == 32 &&
          threadProfilingBuilder_ != null) {
        result.table_ = threadProfilingBuilder_.build();
      }
      if (tableCase_ == 30 &&
          threadFrameBuilder_ != null) {
        result.table_ = threadFrameBuilder_.build();
      }
      if (tableCase_ == 19 &&
          eventTableBuilder_ != null) {
        result.table_ = eventTableBuilder_.build();
      }
      if (tableCase_ == 18 &&
          eventRecordBuilder_ != null) {
        result.table_ = eventRecordBuilder_.build();
      }
      if (tableCase_ == 16 &&
          cpuProfilingBuilder_ != null) {
        result.table_ = cpuProfilingBuilder_.build();
      }
      if (tableCase_ == 10 &&
          allocInfoBuilder_ != null) {
        result.table_ = allocInfoBuilder_.build();
      }
      if (tableCase_ == 20 &&
          exceptionBuilder_ != null) {
        result.table_ = exceptionBuilder_.build();
      }
      if (tableCase_ == 25 &&
          monitorBuilder_ != null) {
        result.table_ = monitorBuilder_.build();
      }
      if (tableCase_ == 22 &&
          generationBuilder_ != null) {
        result.table_ = generationBuilder_.build();
      }
      if (tableCase_ == 23 &&
          instanceCountBuilder_ != null) {
        result.table_ = instanceCountBuilder_.build();
      }
      if (tableCase_ == 11 &&
          callCountBuilder_ != null) {
        result.table_ = callCountBuilder_.build();
      }
      if (tableCase_ == 12 &&
          allocPointBuilder_ != null) {
        result.table_ = allocPointBuilder_.build();
      }
      if (tableCase_ == 27 &&
          allocObjectCountBuilder_ != null) {
        result.table_ = allocObjectCountBuilder_.build();
      }
      // Checked last, though order has no effect since only the branch matching tableCase_ runs.
      if (tableCase_ == 9 &&
          snapshotBuilder_ != null) {
        result.table_ = snapshotBuilder_.build();
      }
    }

    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A TableProto goes to the typed merge below; any other message goes to the base class's
      // reflective merge, which works by descriptor.
      if (other instanceof TableProto) {
        return mergeFrom((TableProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(TableProto other) {
      // Merging the default instance changes nothing. Otherwise this copies a nonzero
      // clear_mod_count, merges the active payload and appends unknown fields.
      if (other == TableProto.getDefaultInstance()) return this;
      // A zero in other cannot be told from unset, so it never overwrites a value here. For
      // example, merging 0 into 5 keeps 5, and merging 7 into 5 gives 7.
      if (other.getClearModCount() != 0) {
        setClearModCount(other.getClearModCount());
      }
      // Each branch calls the matching mergeX. That merges into this builder's payload when it
      // already holds the same case and replaces it when it holds another; for example, merging a
      // STRING message into a builder on case 17 switches it to 28.
      switch (other.getTableCase()) {
        case DATABASE_META: {
          mergeDatabaseMeta(other.getDatabaseMeta());
          break;
        }
        case PROFILING_MODE: {
          mergeProfilingMode(other.getProfilingMode());
          break;
        }
        case PROPERTY: {
          mergeProperty(other.getProperty());
          break;
        }
        case STRING: {
          mergeString(other.getString());
          break;
        }
        case COUNTER_DEFINITION: {
          mergeCounterDefinition(other.getCounterDefinition());
          break;
        }
        case COUNTER: {
          mergeCounter(other.getCounter());
          break;
        }
        case METHOD: {
          mergeMethod(other.getMethod());
          break;
        }
        case CALL_COUNTING: {
          mergeCallCounting(other.getCallCounting());
          break;
        }
        case CLASS_AND_METHOD: {
          mergeClassAndMethod(other.getClassAndMethod());
          break;
        }
        case OBJECT_COUNTING: {
          mergeObjectCounting(other.getObjectCounting());
          break;
        }
        case CODE_POINT: {
          mergeCodePoint(other.getCodePoint());
          break;
        }
        case FRAME: {
          mergeFrame(other.getFrame());
          break;
        }
        case THREAD: {
          mergeThread(other.getThread());
          break;
        }
        case DEADLOCK: {
          mergeDeadlock(other.getDeadlock());
          break;
        }
        case THREAD_PROFILING: {
          mergeThreadProfiling(other.getThreadProfiling());
          break;
        }
        case THREAD_FRAME: {
          mergeThreadFrame(other.getThreadFrame());
          break;
        }
        case EVENT_TABLE: {
          mergeEventTable(other.getEventTable());
          break;
        }
        case EVENT_RECORD: {
          mergeEventRecord(other.getEventRecord());
          break;
        }
        case CPU_PROFILING: {
          mergeCpuProfiling(other.getCpuProfiling());
          break;
        }
        case ALLOC_INFO: {
          mergeAllocInfo(other.getAllocInfo());
          break;
        }
        case EXCEPTION: {
          mergeException(other.getException());
          break;
        }
        case MONITOR: {
          mergeMonitor(other.getMonitor());
          break;
        }
        case GENERATION: {
          mergeGeneration(other.getGeneration());
          break;
        }
        case INSTANCE_COUNT: {
          mergeInstanceCount(other.getInstanceCount());
          break;
        }
        case CALL_COUNT: {
          mergeCallCount(other.getCallCount());
          break;
        }
        case ALLOC_POINT: {
          mergeAllocPoint(other.getAllocPoint());
          break;
        }
        case ALLOC_OBJECT_COUNT: {
          mergeAllocObjectCount(other.getAllocObjectCount());
          break;
        }
        case SNAPSHOT: {
          mergeSnapshot(other.getSnapshot());
          break;
        }
        // An empty oneof in other leaves this builder's payload untouched.
        case TABLE_NOT_SET: {
          break;
        }
      }
      // Unknown fields are combined rather than replaced, and onChanged then notifies any parent
      // once for the whole merge.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      // Always true, matching the message's isInitialized, so build never rejects this builder.
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected up front instead of failing later inside a nested read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        // Reads tags until the input ends. Each known field is assigned, and for the oneof the
        // last payload case read wins.
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input or at the current limit, which ends the
          // loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0); the bit records the field as set so
            // buildPartial0 copies it.
            case 8: {
              clearModCount_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            // Tag 74 is field 9 with wire type 2 (9 << 3 | 2). The payload is read straight into
            // the snapshot field builder, which internalGetSnapshotFieldBuilder creates or
            // switches to case 9 first.
            case 74: {
              input.readMessage(
                  internalGetSnapshotFieldBuilder().getBuilder(),
                  extensionRegistry);
              // Re-asserts case 9 after the read; the field builder call already set it.
              tableCase_ = 9;
              break;
            } // case 74
            // Tag 82 = 10 << 3 | 2, the alloc_info payload.
            case 82: {
              input.readMessage(
                  internalGetAllocInfoFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 10;
              break;
            } // case 82
            // Tag 90 = 11 << 3 | 2, the call_count payload.
            case 90: {
              input.readMessage(
                  internalGetCallCountFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 11;
              break;
            } // case 90
            // Tag 98 = 12 << 3 | 2, the alloc_point payload.
            case 98: {
              input.readMessage(
                  internalGetAllocPointFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 12;
              break;
            } // case 98
            // Tag 106 = 13 << 3 | 2, the call_counting payload.
            case 106: {
              input.readMessage(
                  internalGetCallCountingFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 13;
              break;
            } // case 106
            // Tag 114 = 14 << 3 | 2, the code_point payload.
            case 114: {
              input.readMessage(
                  internalGetCodePointFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 14;
              break;
            } // case 114
            // Tag 122 = 15 << 3 | 2, the last single-byte tag in this switch.
            case 122: {
              input.readMessage(
                  internalGetCounterDefinitionFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 15;
              break;
            } // case 122
            // Tag 130 = 16 << 3 | 2. It arrives as the two bytes 0x82 0x01, but readTag returns
            // the decoded value.
            case 130: {
              input.readMessage(
                  internalGetCpuProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 16;
              break;
            } // case 130
            // Tag 138 = 17 << 3 | 2, the database_meta payload.
            case 138: {
              input.readMessage(
                  internalGetDatabaseMetaFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 17;
              break;
            } // case 138
            // Tag 146 = 18 << 3 | 2, read into the event_record builder.
            case 146: {
              input.readMessage(
                  internalGetEventRecordFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 18;
              break;
            } // case 146
            // Tag 154 = 19 << 3 | 2, read into the event_table builder.
            case 154: {
              input.readMessage(
                  internalGetEventTableFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 19;
              break;
            } // case 154
            case 162: {
              input.readMessage(
                  internalGetExceptionFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 20;
              break;
            } // case 162
            case 170: {
              input.readMessage(
                  internalGetFrameFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 21;
              break;
            } // case 170
            case 178: {
              input.readMessage(
                  internalGetGenerationFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 22;
              break;
            } // case 178
            case 186: {
              input.readMessage(
                  internalGetInstanceCountFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 23;
              break;
            } // case 186
            case 194: {
              input.readMessage(
                  internalGetMethodFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 24;
              break;
            } // case 194
            // Tag 202 = 25 << 3 | 2, the monitor payload.
            case 202: {
              input.readMessage(
                  internalGetMonitorFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 25;
              break;
            } // case 202
            case 210: {
              input.readMessage(
                  internalGetPropertyFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 26;
              break;
            } // case 210
            case 218: {
              input.readMessage(
                  internalGetAllocObjectCountFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 27;
              break;
            } // case 218
            case 226: {
              input.readMessage(
                  internalGetStringFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 28;
              break;
            } // case 226
            case 234: {
              input.readMessage(
                  internalGetCounterFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 29;
              break;
            } // case 234
            case 242: {
              input.readMessage(
                  internalGetThreadFrameFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 30;
              break;
            } // case 242
            case 250: {
              input.readMessage(
                  internalGetThreadFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 31;
              break;
            } // case 250
            // Tag 258 = 32 << 3 | 2, the thread_profiling payload.
            case 258: {
              input.readMessage(
                  internalGetThreadProfilingFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 32;
              break;
            } // case 258
            case 266: {
              input.readMessage(
                  internalGetProfilingModeFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 33;
              break;
            } // case 266
            case 274: {
              input.readMessage(
                  internalGetDeadlockFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 34;
              break;
            } // case 274
            case 282: {
              input.readMessage(
                  internalGetClassAndMethodFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 35;
              break;
            } // case 282
            // Tag 290 = 36 << 3 | 2, the highest tag this switch matches.
            case 290: {
              input.readMessage(
                  internalGetObjectCountingFieldBuilder().getBuilder(),
                  extensionRegistry);
              tableCase_ = 36;
              break;
            } // case 290
            default: {
              // Unmatched tags, including a known number sent with an unexpected wire type, are
              // kept as unknown fields. For example, field 1 sent length-delimited has tag 10 and
              // lands here. parseUnknownField returns false only for an end-group tag, which ends
              // this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException turns a protocol exception that wraps a real I/O error back into that
        // IOException.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder learns about fields merged before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder-side case number, using the same 0 or 9 to 36 encoding as the message.
     */
    private int tableCase_ = 0;
    /**
     * Holds the payload only while no field builder exists for the active case. Once one is
     * created, this is null and the field builder owns the value.
     */
    private java.lang.Object table_;
    public TableCase
        getTableCase() {
      return TableCase.forNumber(
          tableCase_);
    }

    public Builder clearTable() {
      // Resets only the case and the raw slot; field builders created earlier are left as they
      // are.
      tableCase_ = 0;
      table_ = null;
      onChanged();
      return this;
    }

    /**
     * Presence bits for plain fields; only bit 0x1, for clear_mod_count, is read or written in
     * this class.
     */
    private int bitField0_;

    private int clearModCount_ ;
    /**
     * <code>int32 clear_mod_count = 1;</code>
     * @return The clearModCount.
     */
    @java.lang.Override
    public int getClearModCount() {
      // Returns the builder's pending value whether or not its bit is set.
      return clearModCount_;
    }
    /**
     * <code>int32 clear_mod_count = 1;</code>
     * @param value The clearModCount to set.
     * @return This builder for chaining.
     */
    public Builder setClearModCount(int value) {

      // Even 0 sets the bit, so buildPartial0 copies it; the result still equals the default
      // because 0 is the default.
      clearModCount_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int32 clear_mod_count = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearClearModCount() {
      // Clears the bit and the value together, so buildPartial0 skips the field.
      bitField0_ = (bitField0_ & ~0x00000001);
      clearModCount_ = 0;
      onChanged();
      return this;
    }

    /**
     * Created lazily by internalGetDatabaseMetaFieldBuilder. While it is non-null, it rather than
     * table_ holds the case-17 payload.
     */
    private com.google.protobuf.SingleFieldBuilder<
        DatabaseMetaTableProto, DatabaseMetaTableProto.Builder, DatabaseMetaTableProtoOrBuilder> databaseMetaBuilder_;
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     * @return Whether the databaseMeta field is set.
     */
    @java.lang.Override
    public boolean hasDatabaseMeta() {
      // Presence depends on the case alone, so this stays true after getDatabaseMetaBuilder even
      // if nothing was set on that builder.
      return tableCase_ == 17;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     * @return The databaseMeta.
     */
    @java.lang.Override
    public DatabaseMetaTableProto getDatabaseMeta() {
      // Two storage modes: without a field builder the payload sits in table_; with one,
      // getMessage produces the message from the builder's current state.
      if (databaseMetaBuilder_ == null) {
        if (tableCase_ == 17) {
          return (DatabaseMetaTableProto) table_;
        }
        return DatabaseMetaTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 17) {
          return databaseMetaBuilder_.getMessage();
        }
        return DatabaseMetaTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    public Builder setDatabaseMeta(DatabaseMetaTableProto value) {
      // The explicit null check covers the path without a field builder; with one, the value goes
      // to setMessage. Either way the case becomes 17 and the previously active payload is no
      // longer reachable.
      if (databaseMetaBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        databaseMetaBuilder_.setMessage(value);
      }
      // Set after the value is stored, so a NullPointerException leaves the previous case in place
      // on the builder-less path.
      tableCase_ = 17;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    public Builder setDatabaseMeta(
        DatabaseMetaTableProto.Builder builderForValue) {
      // Builds builderForValue immediately, so later changes to that builder do not reach this
      // one.
      if (databaseMetaBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        databaseMetaBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 17;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    public Builder mergeDatabaseMeta(DatabaseMetaTableProto value) {
      // Merges only when case 17 already holds a non-default payload. The identity test against
      // the default instance lets a default payload be replaced outright instead of merged through
      // a temporary builder.
      if (databaseMetaBuilder_ == null) {
        if (tableCase_ == 17 &&
            table_ != DatabaseMetaTableProto.getDefaultInstance()) {
          // newBuilder(current).mergeFrom(value).buildPartial() yields a new merged message;
          // messages are immutable, so table_ is replaced rather than modified.
          table_ = DatabaseMetaTableProto.newBuilder((DatabaseMetaTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        // With a field builder the same rule holds: merge into it when case 17 is active,
        // otherwise overwrite its contents with setMessage.
        if (tableCase_ == 17) {
          databaseMetaBuilder_.mergeFrom(value);
        } else {
          databaseMetaBuilder_.setMessage(value);
        }
      }
      tableCase_ = 17;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    public Builder clearDatabaseMeta() {
      // Without a field builder, only an active case-17 payload is removed, and onChanged runs
      // only then. With one, the field builder is cleared even when another case is active.
      if (databaseMetaBuilder_ == null) {
        if (tableCase_ == 17) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 17) {
          tableCase_ = 0;
          table_ = null;
        }
        databaseMetaBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    public DatabaseMetaTableProto.Builder getDatabaseMetaBuilder() {
      // Makes case 17 active, creating an empty payload if another case was set. Edits through the
      // returned builder reach the built message through buildPartialOneofs.
      return internalGetDatabaseMetaFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    @java.lang.Override
    public DatabaseMetaTableProtoOrBuilder getDatabaseMetaOrBuilder() {
      // Returns the field builder's view when one exists, so reads see pending edits without
      // building.
      if ((tableCase_ == 17) && (databaseMetaBuilder_ != null)) {
        return databaseMetaBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 17) {
          return (DatabaseMetaTableProto) table_;
        }
        return DatabaseMetaTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DatabaseMetaTableProto database_meta = 17;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        DatabaseMetaTableProto, DatabaseMetaTableProto.Builder, DatabaseMetaTableProtoOrBuilder>
        internalGetDatabaseMetaFieldBuilder() {
      // The first call seeds a new SingleFieldBuilder with the current case-17 payload, or with
      // the default instance if another case was active. It then nulls table_ so the field builder
      // is the only owner.
      if (databaseMetaBuilder_ == null) {
        if (!(tableCase_ == 17)) {
          table_ = DatabaseMetaTableProto.getDefaultInstance();
        }
        // getParentForChildren routes the child's change notifications to this builder, and
        // isClean passes whether this builder has changed since it was last built.
        databaseMetaBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            DatabaseMetaTableProto, DatabaseMetaTableProto.Builder, DatabaseMetaTableProtoOrBuilder>(
                (DatabaseMetaTableProto) table_,
                getParentForChildren(),
                isClean());
        // Nulling the slot keeps getDatabaseMeta and buildPartialOneofs from reading an outdated
        // copy.
        table_ = null;
      }
      // Set on every call, not only the first, so getDatabaseMetaBuilder always switches the oneof
      // to 17.
      tableCase_ = 17;
      onChanged();
      return databaseMetaBuilder_;
    }

    /**
     * Created on first use for case 33. Until then the profiling_mode payload, if any, lives in
     * table_.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder> profilingModeBuilder_;
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     * @return Whether the profilingMode field is set.
     */
    @java.lang.Override
    public boolean hasProfilingMode() {
      // Stays true after getProfilingModeBuilder even when the returned builder is never touched.
      return tableCase_ == 33;
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     * @return The profilingMode.
     */
    @java.lang.Override
    public ProfilingModeTableProto getProfilingMode() {
      // Reads from the field builder when it exists, otherwise from table_; both paths return the
      // default instance when case 33 is not active.
      if (profilingModeBuilder_ == null) {
        if (tableCase_ == 33) {
          return (ProfilingModeTableProto) table_;
        }
        return ProfilingModeTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 33) {
          return profilingModeBuilder_.getMessage();
        }
        return ProfilingModeTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    public Builder setProfilingMode(ProfilingModeTableProto value) {
      // Rejects null on the builder-less path before touching table_, then switches the case to
      // 33.
      if (profilingModeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        profilingModeBuilder_.setMessage(value);
      }
      tableCase_ = 33;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    public Builder setProfilingMode(
        ProfilingModeTableProto.Builder builderForValue) {
      // The argument is built right away; its later edits have no effect here.
      if (profilingModeBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        profilingModeBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 33;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    public Builder mergeProfilingMode(ProfilingModeTableProto value) {
      // Merges into an existing non-default case-33 payload; any other state is simply replaced by
      // value.
      if (profilingModeBuilder_ == null) {
        if (tableCase_ == 33 &&
            table_ != ProfilingModeTableProto.getDefaultInstance()) {
          table_ = ProfilingModeTableProto.newBuilder((ProfilingModeTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 33) {
          profilingModeBuilder_.mergeFrom(value);
        } else {
          profilingModeBuilder_.setMessage(value);
        }
      }
      tableCase_ = 33;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    public Builder clearProfilingMode() {
      // Clearing a case that is not active changes nothing unless a field builder exists, in which
      // case that builder is still emptied.
      if (profilingModeBuilder_ == null) {
        if (tableCase_ == 33) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 33) {
          tableCase_ = 0;
          table_ = null;
        }
        profilingModeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    public ProfilingModeTableProto.Builder getProfilingModeBuilder() {
      // Side effect: the oneof switches to 33 even if another payload was set, and that payload is
      // dropped.
      return internalGetProfilingModeFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    @java.lang.Override
    public ProfilingModeTableProtoOrBuilder getProfilingModeOrBuilder() {
      // The live view is used only when case 33 is active and a field builder exists.
      if ((tableCase_ == 33) && (profilingModeBuilder_ != null)) {
        return profilingModeBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 33) {
          return (ProfilingModeTableProto) table_;
        }
        return ProfilingModeTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ProfilingModeTableProto profiling_mode = 33;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder>
        internalGetProfilingModeFieldBuilder() {
      // Seeds the new builder with the default instance when another case is active, because
      // table_ then holds a different type.
      if (profilingModeBuilder_ == null) {
        if (!(tableCase_ == 33)) {
          table_ = ProfilingModeTableProto.getDefaultInstance();
        }
        profilingModeBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ProfilingModeTableProto, ProfilingModeTableProto.Builder, ProfilingModeTableProtoOrBuilder>(
                (ProfilingModeTableProto) table_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the value, and table_ stays null until a plain setter stores
        // a message directly.
        table_ = null;
      }
      // Reasserted even when the builder already existed, which is what lets
      // getProfilingModeBuilder change the active case.
      tableCase_ = 33;
      onChanged();
      return profilingModeBuilder_;
    }

    /**
     * Owns the property payload (case 26) once created; until then table_ holds it.
     */
    private com.google.protobuf.SingleFieldBuilder<
        PropertyTableProto, PropertyTableProto.Builder, PropertyTableProtoOrBuilder> propertyBuilder_;
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     * @return Whether the property field is set.
     */
    @java.lang.Override
    public boolean hasProperty() {
      // Case comparison only; a property payload equal to its default still counts as present.
      return tableCase_ == 26;
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     * @return The property.
     */
    @java.lang.Override
    public PropertyTableProto getProperty() {
      // Both branches fall back to PropertyTableProto's default instance when another case is
      // active.
      if (propertyBuilder_ == null) {
        if (tableCase_ == 26) {
          return (PropertyTableProto) table_;
        }
        return PropertyTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 26) {
          return propertyBuilder_.getMessage();
        }
        return PropertyTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    public Builder setProperty(PropertyTableProto value) {
      // Null is rejected here only when no field builder exists; with one, the value goes to
      // setMessage.
      if (propertyBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        propertyBuilder_.setMessage(value);
      }
      // The case changes last, after the value is stored.
      tableCase_ = 26;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    public Builder setProperty(
        PropertyTableProto.Builder builderForValue) {
      // Snapshots the given builder with build(), so the stored payload is independent of it.
      if (propertyBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        propertyBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 26;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    public Builder mergeProperty(PropertyTableProto value) {
      // A default-instance payload under case 26 is replaced by value rather than merged, since
      // merging into an empty message would give the same result.
      if (propertyBuilder_ == null) {
        if (tableCase_ == 26 &&
            table_ != PropertyTableProto.getDefaultInstance()) {
          table_ = PropertyTableProto.newBuilder((PropertyTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 26) {
          propertyBuilder_.mergeFrom(value);
        } else {
          propertyBuilder_.setMessage(value);
        }
      }
      tableCase_ = 26;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    public Builder clearProperty() {
      // Removes the property payload only when it is the active case; other payloads stay intact.
      if (propertyBuilder_ == null) {
        if (tableCase_ == 26) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 26) {
          tableCase_ = 0;
          table_ = null;
        }
        propertyBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    public PropertyTableProto.Builder getPropertyBuilder() {
      // Switches the oneof to 26 and returns a mutable builder for the property payload.
      return internalGetPropertyFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    @java.lang.Override
    public PropertyTableProtoOrBuilder getPropertyOrBuilder() {
      // Prefers the field builder's live view while case 26 is active.
      if ((tableCase_ == 26) && (propertyBuilder_ != null)) {
        return propertyBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 26) {
          return (PropertyTableProto) table_;
        }
        return PropertyTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.PropertyTableProto property = 26;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        PropertyTableProto, PropertyTableProto.Builder, PropertyTableProtoOrBuilder>
        internalGetPropertyFieldBuilder() {
      // Creates the field builder on first use, taking over table_ when it already holds case 26.
      if (propertyBuilder_ == null) {
        if (!(tableCase_ == 26)) {
          table_ = PropertyTableProto.getDefaultInstance();
        }
        propertyBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            PropertyTableProto, PropertyTableProto.Builder, PropertyTableProtoOrBuilder>(
                (PropertyTableProto) table_,
                getParentForChildren(),
                isClean());
        // From here on the property payload is read only through propertyBuilder_.
        table_ = null;
      }
      tableCase_ = 26;
      onChanged();
      return propertyBuilder_;
    }

    /**
     * Owns the string payload (case 28) once getStringBuilder or parsing has created it.
     */
    private com.google.protobuf.SingleFieldBuilder<
        StringTableProto, StringTableProto.Builder, StringTableProtoOrBuilder> stringBuilder_;
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     * @return Whether the string field is set.
     */
    @java.lang.Override
    public boolean hasString() {
      // True only for case 28. The name reflects the oneof member string, not Java text.
      return tableCase_ == 28;
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     * @return The string.
     */
    @java.lang.Override
    public StringTableProto getString() {
      // Returns the field builder's message or table_, or the default StringTableProto when
      // another case is active.
      if (stringBuilder_ == null) {
        if (tableCase_ == 28) {
          return (StringTableProto) table_;
        }
        return StringTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 28) {
          return stringBuilder_.getMessage();
        }
        return StringTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    public Builder setString(StringTableProto value) {
      // Without a field builder the value is stored directly and onChanged is called; with one,
      // setMessage handles the update.
      if (stringBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        stringBuilder_.setMessage(value);
      }
      tableCase_ = 28;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    public Builder setString(
        StringTableProto.Builder builderForValue) {
      // The passed builder is built once here; edits made to it afterward are not seen.
      if (stringBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        stringBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 28;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    public Builder mergeString(StringTableProto value) {
      // Merges field by field into an existing non-default case-28 payload, otherwise stores value
      // as is.
      if (stringBuilder_ == null) {
        if (tableCase_ == 28 &&
            table_ != StringTableProto.getDefaultInstance()) {
          table_ = StringTableProto.newBuilder((StringTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        // With a field builder, a case other than 28 means its contents are stale, so they are
        // replaced rather than merged.
        if (tableCase_ == 28) {
          stringBuilder_.mergeFrom(value);
        } else {
          stringBuilder_.setMessage(value);
        }
      }
      tableCase_ = 28;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    public Builder clearString() {
      // The string payload is removed only if it is active; the field builder, when present, is
      // cleared in either case.
      if (stringBuilder_ == null) {
        if (tableCase_ == 28) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 28) {
          tableCase_ = 0;
          table_ = null;
        }
        stringBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    public StringTableProto.Builder getStringBuilder() {
      // Activates case 28, dropping any other payload, and returns its mutable builder.
      return internalGetStringFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    @java.lang.Override
    public StringTableProtoOrBuilder getStringOrBuilder() {
      // Falls back to the stored message or the default when no field builder exists.
      if ((tableCase_ == 28) && (stringBuilder_ != null)) {
        return stringBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 28) {
          return (StringTableProto) table_;
        }
        return StringTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.StringTableProto string = 28;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        StringTableProto, StringTableProto.Builder, StringTableProtoOrBuilder>
        internalGetStringFieldBuilder() {
      // Seeds from table_ only when it already holds a StringTableProto, that is, when the case is
      // 28.
      if (stringBuilder_ == null) {
        if (!(tableCase_ == 28)) {
          table_ = StringTableProto.getDefaultInstance();
        }
        stringBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            StringTableProto, StringTableProto.Builder, StringTableProtoOrBuilder>(
                (StringTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is emptied so buildPartialOneofs takes the payload from stringBuilder_.
        table_ = null;
      }
      // Setting the case here makes any call of internalGetStringFieldBuilder, including parsing
      // tag 226, select case 28.
      tableCase_ = 28;
      onChanged();
      return stringBuilder_;
    }

    /**
     * Owns the counter_definition payload (case 15) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        CounterDefinitionTableProto, CounterDefinitionTableProto.Builder, CounterDefinitionTableProtoOrBuilder> counterDefinitionBuilder_;
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     * @return Whether the counterDefinition field is set.
     */
    @java.lang.Override
    public boolean hasCounterDefinition() {
      // True only for case 15.
      return tableCase_ == 15;
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     * @return The counterDefinition.
     */
    @java.lang.Override
    public CounterDefinitionTableProto getCounterDefinition() {
      // Returns the default CounterDefinitionTableProto instead of null when case 15 is absent.
      if (counterDefinitionBuilder_ == null) {
        if (tableCase_ == 15) {
          return (CounterDefinitionTableProto) table_;
        }
        return CounterDefinitionTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 15) {
          return counterDefinitionBuilder_.getMessage();
        }
        return CounterDefinitionTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    public Builder setCounterDefinition(CounterDefinitionTableProto value) {
      // With no field builder, null raises NullPointerException before any state changes.
      if (counterDefinitionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        counterDefinitionBuilder_.setMessage(value);
      }
      tableCase_ = 15;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    public Builder setCounterDefinition(
        CounterDefinitionTableProto.Builder builderForValue) {
      // The argument builder is built immediately and not retained.
      if (counterDefinitionBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        counterDefinitionBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 15;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    public Builder mergeCounterDefinition(CounterDefinitionTableProto value) {
      // Merges only into a non-default case-15 payload. For example, with case 29 active, value
      // simply becomes the new case-15 payload.
      if (counterDefinitionBuilder_ == null) {
        if (tableCase_ == 15 &&
            table_ != CounterDefinitionTableProto.getDefaultInstance()) {
          table_ = CounterDefinitionTableProto.newBuilder((CounterDefinitionTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 15) {
          counterDefinitionBuilder_.mergeFrom(value);
        } else {
          counterDefinitionBuilder_.setMessage(value);
        }
      }
      tableCase_ = 15;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    public Builder clearCounterDefinition() {
      // A no-op for a builder-less case other than 15, and then no change is signalled.
      if (counterDefinitionBuilder_ == null) {
        if (tableCase_ == 15) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 15) {
          tableCase_ = 0;
          table_ = null;
        }
        counterDefinitionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    public CounterDefinitionTableProto.Builder getCounterDefinitionBuilder() {
      // Calling this activates case 15 even if only a read was intended; use
      // getCounterDefinitionOrBuilder to read without switching.
      return internalGetCounterDefinitionFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    @java.lang.Override
    public CounterDefinitionTableProtoOrBuilder getCounterDefinitionOrBuilder() {
      // Read path that leaves the active case unchanged.
      if ((tableCase_ == 15) && (counterDefinitionBuilder_ != null)) {
        return counterDefinitionBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 15) {
          return (CounterDefinitionTableProto) table_;
        }
        return CounterDefinitionTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CounterDefinitionTableProto counter_definition = 15;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        CounterDefinitionTableProto, CounterDefinitionTableProto.Builder, CounterDefinitionTableProtoOrBuilder>
        internalGetCounterDefinitionFieldBuilder() {
      // Seeds the field builder from table_ when case 15 is active, otherwise from the default
      // instance.
      if (counterDefinitionBuilder_ == null) {
        if (!(tableCase_ == 15)) {
          table_ = CounterDefinitionTableProto.getDefaultInstance();
        }
        counterDefinitionBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            CounterDefinitionTableProto, CounterDefinitionTableProto.Builder, CounterDefinitionTableProtoOrBuilder>(
                (CounterDefinitionTableProto) table_,
                getParentForChildren(),
                isClean());
        // After this, only counterDefinitionBuilder_ holds the payload.
        table_ = null;
      }
      tableCase_ = 15;
      onChanged();
      return counterDefinitionBuilder_;
    }

    /**
     * Owns the counter payload (case 29) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        CounterTableProto, CounterTableProto.Builder, CounterTableProtoOrBuilder> counterBuilder_;
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     * @return Whether the counter field is set.
     */
    @java.lang.Override
    public boolean hasCounter() {
      // True only for case 29, which excludes counter_definition (15) being set at the same time.
      return tableCase_ == 29;
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     * @return The counter.
     */
    @java.lang.Override
    public CounterTableProto getCounter() {
      // Reads through counterBuilder_ when it exists, so pending edits are visible.
      if (counterBuilder_ == null) {
        if (tableCase_ == 29) {
          return (CounterTableProto) table_;
        }
        return CounterTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 29) {
          return counterBuilder_.getMessage();
        }
        return CounterTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    public Builder setCounter(CounterTableProto value) {
      // The case switches to 29 only after the value has been stored.
      if (counterBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        counterBuilder_.setMessage(value);
      }
      tableCase_ = 29;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    public Builder setCounter(
        CounterTableProto.Builder builderForValue) {
      // Builds builderForValue now, so it can be reused by the caller afterward.
      if (counterBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        counterBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 29;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    public Builder mergeCounter(CounterTableProto value) {
      // Merging into an existing case-29 payload goes through a temporary builder because messages
      // are immutable.
      if (counterBuilder_ == null) {
        if (tableCase_ == 29 &&
            table_ != CounterTableProto.getDefaultInstance()) {
          table_ = CounterTableProto.newBuilder((CounterTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        // With a field builder, mergeFrom applies only while case 29 is active; otherwise
        // setMessage discards the builder's old contents.
        if (tableCase_ == 29) {
          counterBuilder_.mergeFrom(value);
        } else {
          counterBuilder_.setMessage(value);
        }
      }
      tableCase_ = 29;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    public Builder clearCounter() {
      // Clearing leaves other cases alone; counterBuilder_, if present, is emptied either way.
      if (counterBuilder_ == null) {
        if (tableCase_ == 29) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 29) {
          tableCase_ = 0;
          table_ = null;
        }
        counterBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    public CounterTableProto.Builder getCounterBuilder() {
      // Activates case 29 and returns the shared mutable builder; the same builder is returned on
      // later calls.
      return internalGetCounterFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    @java.lang.Override
    public CounterTableProtoOrBuilder getCounterOrBuilder() {
      // Returns a live view only when both case 29 is active and counterBuilder_ exists.
      if ((tableCase_ == 29) && (counterBuilder_ != null)) {
        return counterBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 29) {
          return (CounterTableProto) table_;
        }
        return CounterTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CounterTableProto counter = 29;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        CounterTableProto, CounterTableProto.Builder, CounterTableProtoOrBuilder>
        internalGetCounterFieldBuilder() {
      // Lazily creates the field builder the first time case 29 needs one.
      if (counterBuilder_ == null) {
        if (!(tableCase_ == 29)) {
          table_ = CounterTableProto.getDefaultInstance();
        }
        counterBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            CounterTableProto, CounterTableProto.Builder, CounterTableProtoOrBuilder>(
                (CounterTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is released so only counterBuilder_ holds the counter payload.
        table_ = null;
      }
      tableCase_ = 29;
      onChanged();
      return counterBuilder_;
    }

    /**
     * Owns the method payload (case 24) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        MethodTableProto, MethodTableProto.Builder, MethodTableProtoOrBuilder> methodBuilder_;
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     * @return Whether the method field is set.
     */
    @java.lang.Override
    public boolean hasMethod() {
      // True only for case 24.
      return tableCase_ == 24;
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     * @return The method.
     */
    @java.lang.Override
    public MethodTableProto getMethod() {
      // When case 24 is absent the default MethodTableProto is returned from either branch.
      if (methodBuilder_ == null) {
        if (tableCase_ == 24) {
          return (MethodTableProto) table_;
        }
        return MethodTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 24) {
          return methodBuilder_.getMessage();
        }
        return MethodTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    public Builder setMethod(MethodTableProto value) {
      // Null is checked only when no field builder exists.
      if (methodBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        methodBuilder_.setMessage(value);
      }
      tableCase_ = 24;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    public Builder setMethod(
        MethodTableProto.Builder builderForValue) {
      // Stores a built copy of builderForValue, not the builder itself.
      if (methodBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        methodBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 24;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    public Builder mergeMethod(MethodTableProto value) {
      // A case-24 payload that is the default instance is replaced by value rather than merged.
      if (methodBuilder_ == null) {
        if (tableCase_ == 24 &&
            table_ != MethodTableProto.getDefaultInstance()) {
          table_ = MethodTableProto.newBuilder((MethodTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        // In field-builder mode an inactive case 24 means the builder's contents are outdated,
        // hence setMessage instead of mergeFrom.
        if (tableCase_ == 24) {
          methodBuilder_.mergeFrom(value);
        } else {
          methodBuilder_.setMessage(value);
        }
      }
      tableCase_ = 24;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    public Builder clearMethod() {
      // Removes the payload only when case 24 is active.
      if (methodBuilder_ == null) {
        if (tableCase_ == 24) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 24) {
          tableCase_ = 0;
          table_ = null;
        }
        methodBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    public MethodTableProto.Builder getMethodBuilder() {
      // Switches the oneof to 24 and exposes its mutable builder.
      return internalGetMethodFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    @java.lang.Override
    public MethodTableProtoOrBuilder getMethodOrBuilder() {
      // Non-mutating read of the method payload.
      if ((tableCase_ == 24) && (methodBuilder_ != null)) {
        return methodBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 24) {
          return (MethodTableProto) table_;
        }
        return MethodTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MethodTableProto method = 24;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        MethodTableProto, MethodTableProto.Builder, MethodTableProtoOrBuilder>
        internalGetMethodFieldBuilder() {
      // Seeds from table_ only if it already holds a MethodTableProto under case 24.
      if (methodBuilder_ == null) {
        if (!(tableCase_ == 24)) {
          table_ = MethodTableProto.getDefaultInstance();
        }
        methodBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            MethodTableProto, MethodTableProto.Builder, MethodTableProtoOrBuilder>(
                (MethodTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is nulled so the payload has one owner.
        table_ = null;
      }
      tableCase_ = 24;
      onChanged();
      return methodBuilder_;
    }

    /**
     * Owns the call_counting payload (case 13) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        CallCountingTableProto, CallCountingTableProto.Builder, CallCountingTableProtoOrBuilder> callCountingBuilder_;
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     * @return Whether the callCounting field is set.
     */
    @java.lang.Override
    public boolean hasCallCounting() {
      // True only for case 13; call_count (11) is tracked separately.
      return tableCase_ == 13;
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     * @return The callCounting.
     */
    @java.lang.Override
    public CallCountingTableProto getCallCounting() {
      // Falls back to CallCountingTableProto's default instance when another case is active.
      if (callCountingBuilder_ == null) {
        if (tableCase_ == 13) {
          return (CallCountingTableProto) table_;
        }
        return CallCountingTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 13) {
          return callCountingBuilder_.getMessage();
        }
        return CallCountingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    public Builder setCallCounting(CallCountingTableProto value) {
      // Stores value and calls onChanged directly when no field builder exists.
      if (callCountingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        callCountingBuilder_.setMessage(value);
      }
      tableCase_ = 13;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    public Builder setCallCounting(
        CallCountingTableProto.Builder builderForValue) {
      // The given builder is built on the spot.
      if (callCountingBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        callCountingBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 13;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    public Builder mergeCallCounting(CallCountingTableProto value) {
      // Merges into an existing non-default case-13 payload, otherwise value replaces whatever
      // table_ held.
      if (callCountingBuilder_ == null) {
        if (tableCase_ == 13 &&
            table_ != CallCountingTableProto.getDefaultInstance()) {
          table_ = CallCountingTableProto.newBuilder((CallCountingTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 13) {
          callCountingBuilder_.mergeFrom(value);
        } else {
          callCountingBuilder_.setMessage(value);
        }
      }
      tableCase_ = 13;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    public Builder clearCallCounting() {
      // Case 13 is cleared only when active; callCountingBuilder_ is emptied whenever it exists.
      if (callCountingBuilder_ == null) {
        if (tableCase_ == 13) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 13) {
          tableCase_ = 0;
          table_ = null;
        }
        callCountingBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    public CallCountingTableProto.Builder getCallCountingBuilder() {
      // Returns the mutable builder for case 13, activating that case.
      return internalGetCallCountingFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    @java.lang.Override
    public CallCountingTableProtoOrBuilder getCallCountingOrBuilder() {
      // Live view only while case 13 is active and a field builder exists.
      if ((tableCase_ == 13) && (callCountingBuilder_ != null)) {
        return callCountingBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 13) {
          return (CallCountingTableProto) table_;
        }
        return CallCountingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCountingTableProto call_counting = 13;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        CallCountingTableProto, CallCountingTableProto.Builder, CallCountingTableProtoOrBuilder>
        internalGetCallCountingFieldBuilder() {
      // Creates the field builder once and reuses it on later calls.
      if (callCountingBuilder_ == null) {
        if (!(tableCase_ == 13)) {
          table_ = CallCountingTableProto.getDefaultInstance();
        }
        callCountingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            CallCountingTableProto, CallCountingTableProto.Builder, CallCountingTableProtoOrBuilder>(
                (CallCountingTableProto) table_,
                getParentForChildren(),
                isClean());
        // The payload now lives only in callCountingBuilder_.
        table_ = null;
      }
      tableCase_ = 13;
      onChanged();
      return callCountingBuilder_;
    }

    /**
     * Owns the class_and_method payload (case 35) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClassAndMethodTableProto, ClassAndMethodTableProto.Builder, ClassAndMethodTableProtoOrBuilder> classAndMethodBuilder_;
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     * @return Whether the classAndMethod field is set.
     */
    @java.lang.Override
    public boolean hasClassAndMethod() {
      // True only for case 35.
      return tableCase_ == 35;
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     * @return The classAndMethod.
     */
    @java.lang.Override
    public ClassAndMethodTableProto getClassAndMethod() {
      // Returns the default ClassAndMethodTableProto when case 35 is absent.
      if (classAndMethodBuilder_ == null) {
        if (tableCase_ == 35) {
          return (ClassAndMethodTableProto) table_;
        }
        return ClassAndMethodTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 35) {
          return classAndMethodBuilder_.getMessage();
        }
        return ClassAndMethodTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    public Builder setClassAndMethod(ClassAndMethodTableProto value) {
      // Rejects null on the direct-storage path; the case changes to 35 afterward.
      if (classAndMethodBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        classAndMethodBuilder_.setMessage(value);
      }
      tableCase_ = 35;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    public Builder setClassAndMethod(
        ClassAndMethodTableProto.Builder builderForValue) {
      // Takes a built copy of the argument builder.
      if (classAndMethodBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        classAndMethodBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 35;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    public Builder mergeClassAndMethod(ClassAndMethodTableProto value) {
      // Only an existing, non-default case-35 payload is merged into; otherwise value is stored
      // directly.
      if (classAndMethodBuilder_ == null) {
        if (tableCase_ == 35 &&
            table_ != ClassAndMethodTableProto.getDefaultInstance()) {
          table_ = ClassAndMethodTableProto.newBuilder((ClassAndMethodTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 35) {
          classAndMethodBuilder_.mergeFrom(value);
        } else {
          classAndMethodBuilder_.setMessage(value);
        }
      }
      tableCase_ = 35;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    public Builder clearClassAndMethod() {
      // Removes the class_and_method payload only when it is the active case.
      if (classAndMethodBuilder_ == null) {
        if (tableCase_ == 35) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 35) {
          tableCase_ = 0;
          table_ = null;
        }
        classAndMethodBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    public ClassAndMethodTableProto.Builder getClassAndMethodBuilder() {
      // Activates case 35 and returns its mutable builder.
      return internalGetClassAndMethodFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    @java.lang.Override
    public ClassAndMethodTableProtoOrBuilder getClassAndMethodOrBuilder() {
      // Reads without switching the active case.
      if ((tableCase_ == 35) && (classAndMethodBuilder_ != null)) {
        return classAndMethodBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 35) {
          return (ClassAndMethodTableProto) table_;
        }
        return ClassAndMethodTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ClassAndMethodTableProto class_and_method = 35;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ClassAndMethodTableProto, ClassAndMethodTableProto.Builder, ClassAndMethodTableProtoOrBuilder>
        internalGetClassAndMethodFieldBuilder() {
      // Seeds the new field builder from the current case-35 payload, or from the default when
      // another case is active.
      if (classAndMethodBuilder_ == null) {
        if (!(tableCase_ == 35)) {
          table_ = ClassAndMethodTableProto.getDefaultInstance();
        }
        classAndMethodBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ClassAndMethodTableProto, ClassAndMethodTableProto.Builder, ClassAndMethodTableProtoOrBuilder>(
                (ClassAndMethodTableProto) table_,
                getParentForChildren(),
                isClean());
        // Hands ownership of the payload to classAndMethodBuilder_.
        table_ = null;
      }
      tableCase_ = 35;
      onChanged();
      return classAndMethodBuilder_;
    }

    /**
     * Owns the object_counting payload (case 36) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ObjectCountingTableProto, ObjectCountingTableProto.Builder, ObjectCountingTableProtoOrBuilder> objectCountingBuilder_;
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     * @return Whether the objectCounting field is set.
     */
    @java.lang.Override
    public boolean hasObjectCounting() {
      // True only for case 36, the highest field number in the oneof.
      return tableCase_ == 36;
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     * @return The objectCounting.
     */
    @java.lang.Override
    public ObjectCountingTableProto getObjectCounting() {
      // Falls back to ObjectCountingTableProto's default instance.
      if (objectCountingBuilder_ == null) {
        if (tableCase_ == 36) {
          return (ObjectCountingTableProto) table_;
        }
        return ObjectCountingTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 36) {
          return objectCountingBuilder_.getMessage();
        }
        return ObjectCountingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    public Builder setObjectCounting(ObjectCountingTableProto value) {
      // Null is rejected when storing directly into table_.
      if (objectCountingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        objectCountingBuilder_.setMessage(value);
      }
      tableCase_ = 36;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    public Builder setObjectCounting(
        ObjectCountingTableProto.Builder builderForValue) {
      // Builds and stores a copy of builderForValue.
      if (objectCountingBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        objectCountingBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 36;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    public Builder mergeObjectCounting(ObjectCountingTableProto value) {
      // Merges into an existing non-default case-36 payload; otherwise replaces it.
      if (objectCountingBuilder_ == null) {
        if (tableCase_ == 36 &&
            table_ != ObjectCountingTableProto.getDefaultInstance()) {
          table_ = ObjectCountingTableProto.newBuilder((ObjectCountingTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 36) {
          objectCountingBuilder_.mergeFrom(value);
        } else {
          objectCountingBuilder_.setMessage(value);
        }
      }
      tableCase_ = 36;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    public Builder clearObjectCounting() {
      // Case 36 is cleared only if active; objectCountingBuilder_ is emptied whenever it exists.
      if (objectCountingBuilder_ == null) {
        if (tableCase_ == 36) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 36) {
          tableCase_ = 0;
          table_ = null;
        }
        objectCountingBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    public ObjectCountingTableProto.Builder getObjectCountingBuilder() {
      // Switching to case 36 drops whichever payload was active before.
      return internalGetObjectCountingFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    @java.lang.Override
    public ObjectCountingTableProtoOrBuilder getObjectCountingOrBuilder() {
      // Live builder view when available, otherwise the stored or default message.
      if ((tableCase_ == 36) && (objectCountingBuilder_ != null)) {
        return objectCountingBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 36) {
          return (ObjectCountingTableProto) table_;
        }
        return ObjectCountingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ObjectCountingTableProto object_counting = 36;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ObjectCountingTableProto, ObjectCountingTableProto.Builder, ObjectCountingTableProtoOrBuilder>
        internalGetObjectCountingFieldBuilder() {
      // Creates objectCountingBuilder_ on first use, seeded from table_ or the default instance.
      if (objectCountingBuilder_ == null) {
        if (!(tableCase_ == 36)) {
          table_ = ObjectCountingTableProto.getDefaultInstance();
        }
        objectCountingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ObjectCountingTableProto, ObjectCountingTableProto.Builder, ObjectCountingTableProtoOrBuilder>(
                (ObjectCountingTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ no longer holds the payload after this point.
        table_ = null;
      }
      tableCase_ = 36;
      onChanged();
      return objectCountingBuilder_;
    }

    /**
     * Owns the code_point payload (case 14) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        CodePointTableProto, CodePointTableProto.Builder, CodePointTableProtoOrBuilder> codePointBuilder_;
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     * @return Whether the codePoint field is set.
     */
    @java.lang.Override
    public boolean hasCodePoint() {
      // True only for case 14.
      return tableCase_ == 14;
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     * @return The codePoint.
     */
    @java.lang.Override
    public CodePointTableProto getCodePoint() {
      // Returns the default CodePointTableProto when case 14 is absent.
      if (codePointBuilder_ == null) {
        if (tableCase_ == 14) {
          return (CodePointTableProto) table_;
        }
        return CodePointTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 14) {
          return codePointBuilder_.getMessage();
        }
        return CodePointTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    public Builder setCodePoint(CodePointTableProto value) {
      // Null rejected on the builder-less path; the case becomes 14 last.
      if (codePointBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        codePointBuilder_.setMessage(value);
      }
      tableCase_ = 14;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    public Builder setCodePoint(
        CodePointTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (codePointBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        codePointBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 14;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    public Builder mergeCodePoint(CodePointTableProto value) {
      // A default case-14 payload is replaced by value rather than merged.
      if (codePointBuilder_ == null) {
        if (tableCase_ == 14 &&
            table_ != CodePointTableProto.getDefaultInstance()) {
          table_ = CodePointTableProto.newBuilder((CodePointTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 14) {
          codePointBuilder_.mergeFrom(value);
        } else {
          codePointBuilder_.setMessage(value);
        }
      }
      tableCase_ = 14;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    public Builder clearCodePoint() {
      // Clears the code_point payload only when active.
      if (codePointBuilder_ == null) {
        if (tableCase_ == 14) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 14) {
          tableCase_ = 0;
          table_ = null;
        }
        codePointBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    public CodePointTableProto.Builder getCodePointBuilder() {
      // Activates case 14 and returns the mutable builder.
      return internalGetCodePointFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    @java.lang.Override
    public CodePointTableProtoOrBuilder getCodePointOrBuilder() {
      // Read-only access that keeps the current case.
      if ((tableCase_ == 14) && (codePointBuilder_ != null)) {
        return codePointBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 14) {
          return (CodePointTableProto) table_;
        }
        return CodePointTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CodePointTableProto code_point = 14;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        CodePointTableProto, CodePointTableProto.Builder, CodePointTableProtoOrBuilder>
        internalGetCodePointFieldBuilder() {
      // Seeds from the current case-14 payload if present, otherwise the default instance.
      if (codePointBuilder_ == null) {
        if (!(tableCase_ == 14)) {
          table_ = CodePointTableProto.getDefaultInstance();
        }
        codePointBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            CodePointTableProto, CodePointTableProto.Builder, CodePointTableProtoOrBuilder>(
                (CodePointTableProto) table_,
                getParentForChildren(),
                isClean());
        // Ownership of the payload passes to codePointBuilder_.
        table_ = null;
      }
      tableCase_ = 14;
      onChanged();
      return codePointBuilder_;
    }

    /**
     * Owns the frame payload (case 21) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        FrameTableProto, FrameTableProto.Builder, FrameTableProtoOrBuilder> frameBuilder_;
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     * @return Whether the frame field is set.
     */
    @java.lang.Override
    public boolean hasFrame() {
      // True only for case 21.
      return tableCase_ == 21;
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     * @return The frame.
     */
    @java.lang.Override
    public FrameTableProto getFrame() {
      // Falls back to FrameTableProto's default instance when another case is active.
      if (frameBuilder_ == null) {
        if (tableCase_ == 21) {
          return (FrameTableProto) table_;
        }
        return FrameTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 21) {
          return frameBuilder_.getMessage();
        }
        return FrameTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    public Builder setFrame(FrameTableProto value) {
      // Stores value directly only when no field builder exists, and rejects null there.
      if (frameBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        frameBuilder_.setMessage(value);
      }
      tableCase_ = 21;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    public Builder setFrame(
        FrameTableProto.Builder builderForValue) {
      // The argument builder is built immediately.
      if (frameBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        frameBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 21;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    public Builder mergeFrame(FrameTableProto value) {
      // Merges into an existing non-default frame payload; otherwise value replaces it.
      if (frameBuilder_ == null) {
        if (tableCase_ == 21 &&
            table_ != FrameTableProto.getDefaultInstance()) {
          table_ = FrameTableProto.newBuilder((FrameTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 21) {
          frameBuilder_.mergeFrom(value);
        } else {
          frameBuilder_.setMessage(value);
        }
      }
      tableCase_ = 21;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    public Builder clearFrame() {
      // Removes the frame payload only when case 21 is active.
      if (frameBuilder_ == null) {
        if (tableCase_ == 21) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 21) {
          tableCase_ = 0;
          table_ = null;
        }
        frameBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    public FrameTableProto.Builder getFrameBuilder() {
      // Activates case 21 and returns its builder.
      return internalGetFrameFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    @java.lang.Override
    public FrameTableProtoOrBuilder getFrameOrBuilder() {
      // Live view when case 21 has a field builder, otherwise the stored message.
      if ((tableCase_ == 21) && (frameBuilder_ != null)) {
        return frameBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 21) {
          return (FrameTableProto) table_;
        }
        return FrameTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.FrameTableProto frame = 21;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        FrameTableProto, FrameTableProto.Builder, FrameTableProtoOrBuilder>
        internalGetFrameFieldBuilder() {
      // Creates frameBuilder_ lazily, seeded from table_ or the default instance.
      if (frameBuilder_ == null) {
        if (!(tableCase_ == 21)) {
          table_ = FrameTableProto.getDefaultInstance();
        }
        frameBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            FrameTableProto, FrameTableProto.Builder, FrameTableProtoOrBuilder>(
                (FrameTableProto) table_,
                getParentForChildren(),
                isClean());
        // Hands the payload to frameBuilder_.
        table_ = null;
      }
      tableCase_ = 21;
      onChanged();
      return frameBuilder_;
    }

    /**
     * Owns the thread payload (case 31) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadTableProto, ThreadTableProto.Builder, ThreadTableProtoOrBuilder> threadBuilder_;
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     * @return Whether the thread field is set.
     */
    @java.lang.Override
    public boolean hasThread() {
      // True only for case 31.
      return tableCase_ == 31;
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     * @return The thread.
     */
    @java.lang.Override
    public ThreadTableProto getThread() {
      // Returns the default ThreadTableProto when case 31 is absent.
      if (threadBuilder_ == null) {
        if (tableCase_ == 31) {
          return (ThreadTableProto) table_;
        }
        return ThreadTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 31) {
          return threadBuilder_.getMessage();
        }
        return ThreadTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    public Builder setThread(ThreadTableProto value) {
      // The null check applies only to the direct-storage branch.
      if (threadBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        threadBuilder_.setMessage(value);
      }
      tableCase_ = 31;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    public Builder setThread(
        ThreadTableProto.Builder builderForValue) {
      // Builds builderForValue and stores the result.
      if (threadBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        threadBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 31;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    public Builder mergeThread(ThreadTableProto value) {
      // Merges only into a non-default case-31 payload.
      if (threadBuilder_ == null) {
        if (tableCase_ == 31 &&
            table_ != ThreadTableProto.getDefaultInstance()) {
          table_ = ThreadTableProto.newBuilder((ThreadTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 31) {
          threadBuilder_.mergeFrom(value);
        } else {
          threadBuilder_.setMessage(value);
        }
      }
      tableCase_ = 31;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    public Builder clearThread() {
      // Clears the thread payload only if it is active.
      if (threadBuilder_ == null) {
        if (tableCase_ == 31) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 31) {
          tableCase_ = 0;
          table_ = null;
        }
        threadBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    public ThreadTableProto.Builder getThreadBuilder() {
      // Activates case 31, discarding any other payload, and returns the builder.
      return internalGetThreadFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    @java.lang.Override
    public ThreadTableProtoOrBuilder getThreadOrBuilder() {
      // Non-mutating read of the thread payload.
      if ((tableCase_ == 31) && (threadBuilder_ != null)) {
        return threadBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 31) {
          return (ThreadTableProto) table_;
        }
        return ThreadTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadTableProto thread = 31;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadTableProto, ThreadTableProto.Builder, ThreadTableProtoOrBuilder>
        internalGetThreadFieldBuilder() {
      // Creates threadBuilder_ on first use.
      if (threadBuilder_ == null) {
        if (!(tableCase_ == 31)) {
          table_ = ThreadTableProto.getDefaultInstance();
        }
        threadBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ThreadTableProto, ThreadTableProto.Builder, ThreadTableProtoOrBuilder>(
                (ThreadTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is released to the field builder.
        table_ = null;
      }
      tableCase_ = 31;
      onChanged();
      return threadBuilder_;
    }

    /**
     * Owns the deadlock payload (case 34) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        DeadlockTableProto, DeadlockTableProto.Builder, DeadlockTableProtoOrBuilder> deadlockBuilder_;
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     * @return Whether the deadlock field is set.
     */
    @java.lang.Override
    public boolean hasDeadlock() {
      // True only for case 34.
      return tableCase_ == 34;
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     * @return The deadlock.
     */
    @java.lang.Override
    public DeadlockTableProto getDeadlock() {
      // Falls back to DeadlockTableProto's default instance.
      if (deadlockBuilder_ == null) {
        if (tableCase_ == 34) {
          return (DeadlockTableProto) table_;
        }
        return DeadlockTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 34) {
          return deadlockBuilder_.getMessage();
        }
        return DeadlockTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    public Builder setDeadlock(DeadlockTableProto value) {
      // Null is rejected before table_ changes.
      if (deadlockBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        deadlockBuilder_.setMessage(value);
      }
      tableCase_ = 34;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    public Builder setDeadlock(
        DeadlockTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (deadlockBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        deadlockBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 34;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    public Builder mergeDeadlock(DeadlockTableProto value) {
      // Merges into an existing non-default case-34 payload, otherwise stores value.
      if (deadlockBuilder_ == null) {
        if (tableCase_ == 34 &&
            table_ != DeadlockTableProto.getDefaultInstance()) {
          table_ = DeadlockTableProto.newBuilder((DeadlockTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 34) {
          deadlockBuilder_.mergeFrom(value);
        } else {
          deadlockBuilder_.setMessage(value);
        }
      }
      tableCase_ = 34;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    public Builder clearDeadlock() {
      // Removes the deadlock payload only when active.
      if (deadlockBuilder_ == null) {
        if (tableCase_ == 34) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 34) {
          tableCase_ = 0;
          table_ = null;
        }
        deadlockBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    public DeadlockTableProto.Builder getDeadlockBuilder() {
      // Switches the oneof to 34 and returns the mutable builder.
      return internalGetDeadlockFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    @java.lang.Override
    public DeadlockTableProtoOrBuilder getDeadlockOrBuilder() {
      // Read path that keeps the current case.
      if ((tableCase_ == 34) && (deadlockBuilder_ != null)) {
        return deadlockBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 34) {
          return (DeadlockTableProto) table_;
        }
        return DeadlockTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.DeadlockTableProto deadlock = 34;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        DeadlockTableProto, DeadlockTableProto.Builder, DeadlockTableProtoOrBuilder>
        internalGetDeadlockFieldBuilder() {
      // Seeds deadlockBuilder_ from table_ when case 34 is active.
      if (deadlockBuilder_ == null) {
        if (!(tableCase_ == 34)) {
          table_ = DeadlockTableProto.getDefaultInstance();
        }
        deadlockBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            DeadlockTableProto, DeadlockTableProto.Builder, DeadlockTableProtoOrBuilder>(
                (DeadlockTableProto) table_,
                getParentForChildren(),
                isClean());
        // The field builder now owns the payload.
        table_ = null;
      }
      tableCase_ = 34;
      onChanged();
      return deadlockBuilder_;
    }

    /**
     * Owns the thread_profiling payload (case 32) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadProfilingTableProto, ThreadProfilingTableProto.Builder, ThreadProfilingTableProtoOrBuilder> threadProfilingBuilder_;
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     * @return Whether the threadProfiling field is set.
     */
    @java.lang.Override
    public boolean hasThreadProfiling() {
      // True only for case 32.
      return tableCase_ == 32;
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     * @return The threadProfiling.
     */
    @java.lang.Override
    public ThreadProfilingTableProto getThreadProfiling() {
      // Returns the default ThreadProfilingTableProto when case 32 is absent.
      if (threadProfilingBuilder_ == null) {
        if (tableCase_ == 32) {
          return (ThreadProfilingTableProto) table_;
        }
        return ThreadProfilingTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 32) {
          return threadProfilingBuilder_.getMessage();
        }
        return ThreadProfilingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    public Builder setThreadProfiling(ThreadProfilingTableProto value) {
      // Null rejected on the direct path; the case becomes 32 afterward.
      if (threadProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        threadProfilingBuilder_.setMessage(value);
      }
      tableCase_ = 32;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    public Builder setThreadProfiling(
        ThreadProfilingTableProto.Builder builderForValue) {
      // The given builder is built once and not kept.
      if (threadProfilingBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        threadProfilingBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 32;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    public Builder mergeThreadProfiling(ThreadProfilingTableProto value) {
      // Merges into a non-default case-32 payload, otherwise replaces it.
      if (threadProfilingBuilder_ == null) {
        if (tableCase_ == 32 &&
            table_ != ThreadProfilingTableProto.getDefaultInstance()) {
          table_ = ThreadProfilingTableProto.newBuilder((ThreadProfilingTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 32) {
          threadProfilingBuilder_.mergeFrom(value);
        } else {
          threadProfilingBuilder_.setMessage(value);
        }
      }
      tableCase_ = 32;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    public Builder clearThreadProfiling() {
      // Clears the thread_profiling payload only if active.
      if (threadProfilingBuilder_ == null) {
        if (tableCase_ == 32) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 32) {
          tableCase_ = 0;
          table_ = null;
        }
        threadProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    public ThreadProfilingTableProto.Builder getThreadProfilingBuilder() {
      // Activates case 32 and returns its builder.
      return internalGetThreadProfilingFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    @java.lang.Override
    public ThreadProfilingTableProtoOrBuilder getThreadProfilingOrBuilder() {
      // Live view when case 32 has a field builder.
      if ((tableCase_ == 32) && (threadProfilingBuilder_ != null)) {
        return threadProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 32) {
          return (ThreadProfilingTableProto) table_;
        }
        return ThreadProfilingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadProfilingTableProto thread_profiling = 32;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadProfilingTableProto, ThreadProfilingTableProto.Builder, ThreadProfilingTableProtoOrBuilder>
        internalGetThreadProfilingFieldBuilder() {
      // Creates threadProfilingBuilder_ lazily.
      if (threadProfilingBuilder_ == null) {
        if (!(tableCase_ == 32)) {
          table_ = ThreadProfilingTableProto.getDefaultInstance();
        }
        threadProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ThreadProfilingTableProto, ThreadProfilingTableProto.Builder, ThreadProfilingTableProtoOrBuilder>(
                (ThreadProfilingTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ no longer holds the payload.
        table_ = null;
      }
      tableCase_ = 32;
      onChanged();
      return threadProfilingBuilder_;
    }

    /**
     * Owns the thread_frame payload (case 30) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadFrameTableProto, ThreadFrameTableProto.Builder, ThreadFrameTableProtoOrBuilder> threadFrameBuilder_;
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     * @return Whether the threadFrame field is set.
     */
    @java.lang.Override
    public boolean hasThreadFrame() {
      // True only for case 30.
      return tableCase_ == 30;
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     * @return The threadFrame.
     */
    @java.lang.Override
    public ThreadFrameTableProto getThreadFrame() {
      // Falls back to ThreadFrameTableProto's default instance.
      if (threadFrameBuilder_ == null) {
        if (tableCase_ == 30) {
          return (ThreadFrameTableProto) table_;
        }
        return ThreadFrameTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 30) {
          return threadFrameBuilder_.getMessage();
        }
        return ThreadFrameTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    public Builder setThreadFrame(ThreadFrameTableProto value) {
      // Rejects null when storing directly.
      if (threadFrameBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        threadFrameBuilder_.setMessage(value);
      }
      tableCase_ = 30;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    public Builder setThreadFrame(
        ThreadFrameTableProto.Builder builderForValue) {
      // Stores a built copy of builderForValue.
      if (threadFrameBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        threadFrameBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 30;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    public Builder mergeThreadFrame(ThreadFrameTableProto value) {
      // Merges into an existing non-default case-30 payload.
      if (threadFrameBuilder_ == null) {
        if (tableCase_ == 30 &&
            table_ != ThreadFrameTableProto.getDefaultInstance()) {
          table_ = ThreadFrameTableProto.newBuilder((ThreadFrameTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 30) {
          threadFrameBuilder_.mergeFrom(value);
        } else {
          threadFrameBuilder_.setMessage(value);
        }
      }
      tableCase_ = 30;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    public Builder clearThreadFrame() {
      // Removes the thread_frame payload only if active.
      if (threadFrameBuilder_ == null) {
        if (tableCase_ == 30) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 30) {
          tableCase_ = 0;
          table_ = null;
        }
        threadFrameBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    public ThreadFrameTableProto.Builder getThreadFrameBuilder() {
      // Activates case 30 and returns the builder.
      return internalGetThreadFrameFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    @java.lang.Override
    public ThreadFrameTableProtoOrBuilder getThreadFrameOrBuilder() {
      // Read-only access to the thread_frame payload.
      if ((tableCase_ == 30) && (threadFrameBuilder_ != null)) {
        return threadFrameBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 30) {
          return (ThreadFrameTableProto) table_;
        }
        return ThreadFrameTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ThreadFrameTableProto thread_frame = 30;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ThreadFrameTableProto, ThreadFrameTableProto.Builder, ThreadFrameTableProtoOrBuilder>
        internalGetThreadFrameFieldBuilder() {
      // Creates threadFrameBuilder_ on first use.
      if (threadFrameBuilder_ == null) {
        if (!(tableCase_ == 30)) {
          table_ = ThreadFrameTableProto.getDefaultInstance();
        }
        threadFrameBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ThreadFrameTableProto, ThreadFrameTableProto.Builder, ThreadFrameTableProtoOrBuilder>(
                (ThreadFrameTableProto) table_,
                getParentForChildren(),
                isClean());
        // Ownership passes to the field builder.
        table_ = null;
      }
      tableCase_ = 30;
      onChanged();
      return threadFrameBuilder_;
    }

    /**
     * Owns the event_table payload (case 19), typed EventTablesTableProto, once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        EventTablesTableProto, EventTablesTableProto.Builder, EventTablesTableProtoOrBuilder> eventTableBuilder_;
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     * @return Whether the eventTable field is set.
     */
    @java.lang.Override
    public boolean hasEventTable() {
      // True only for case 19.
      return tableCase_ == 19;
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     * @return The eventTable.
     */
    @java.lang.Override
    public EventTablesTableProto getEventTable() {
      // Returns the default EventTablesTableProto when case 19 is absent.
      if (eventTableBuilder_ == null) {
        if (tableCase_ == 19) {
          return (EventTablesTableProto) table_;
        }
        return EventTablesTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 19) {
          return eventTableBuilder_.getMessage();
        }
        return EventTablesTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    public Builder setEventTable(EventTablesTableProto value) {
      // Null rejected on the builder-less path.
      if (eventTableBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        eventTableBuilder_.setMessage(value);
      }
      tableCase_ = 19;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    public Builder setEventTable(
        EventTablesTableProto.Builder builderForValue) {
      // The argument builder is built immediately.
      if (eventTableBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        eventTableBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 19;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    public Builder mergeEventTable(EventTablesTableProto value) {
      // Merges into a non-default case-19 payload; otherwise value replaces it.
      if (eventTableBuilder_ == null) {
        if (tableCase_ == 19 &&
            table_ != EventTablesTableProto.getDefaultInstance()) {
          table_ = EventTablesTableProto.newBuilder((EventTablesTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 19) {
          eventTableBuilder_.mergeFrom(value);
        } else {
          eventTableBuilder_.setMessage(value);
        }
      }
      tableCase_ = 19;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    public Builder clearEventTable() {
      // Clears the event_table payload only when active.
      if (eventTableBuilder_ == null) {
        if (tableCase_ == 19) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 19) {
          tableCase_ = 0;
          table_ = null;
        }
        eventTableBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    public EventTablesTableProto.Builder getEventTableBuilder() {
      // Activates case 19 and returns its builder.
      return internalGetEventTableFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    @java.lang.Override
    public EventTablesTableProtoOrBuilder getEventTableOrBuilder() {
      // Live view when available, otherwise the stored or default message.
      if ((tableCase_ == 19) && (eventTableBuilder_ != null)) {
        return eventTableBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 19) {
          return (EventTablesTableProto) table_;
        }
        return EventTablesTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.EventTablesTableProto event_table = 19;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        EventTablesTableProto, EventTablesTableProto.Builder, EventTablesTableProtoOrBuilder>
        internalGetEventTableFieldBuilder() {
      // Creates eventTableBuilder_ lazily.
      if (eventTableBuilder_ == null) {
        if (!(tableCase_ == 19)) {
          table_ = EventTablesTableProto.getDefaultInstance();
        }
        eventTableBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            EventTablesTableProto, EventTablesTableProto.Builder, EventTablesTableProtoOrBuilder>(
                (EventTablesTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is released to the field builder.
        table_ = null;
      }
      tableCase_ = 19;
      onChanged();
      return eventTableBuilder_;
    }

    /**
     * Owns the event_record payload (case 18), typed EventStorageTableProto, once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        EventStorageTableProto, EventStorageTableProto.Builder, EventStorageTableProtoOrBuilder> eventRecordBuilder_;
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     * @return Whether the eventRecord field is set.
     */
    @java.lang.Override
    public boolean hasEventRecord() {
      // True only for case 18.
      return tableCase_ == 18;
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     * @return The eventRecord.
     */
    @java.lang.Override
    public EventStorageTableProto getEventRecord() {
      // Falls back to EventStorageTableProto's default instance.
      if (eventRecordBuilder_ == null) {
        if (tableCase_ == 18) {
          return (EventStorageTableProto) table_;
        }
        return EventStorageTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 18) {
          return eventRecordBuilder_.getMessage();
        }
        return EventStorageTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    public Builder setEventRecord(EventStorageTableProto value) {
      // The null check covers direct storage only.
      if (eventRecordBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        eventRecordBuilder_.setMessage(value);
      }
      tableCase_ = 18;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    public Builder setEventRecord(
        EventStorageTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (eventRecordBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        eventRecordBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 18;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    public Builder mergeEventRecord(EventStorageTableProto value) {
      // Merges into an existing non-default case-18 payload.
      if (eventRecordBuilder_ == null) {
        if (tableCase_ == 18 &&
            table_ != EventStorageTableProto.getDefaultInstance()) {
          table_ = EventStorageTableProto.newBuilder((EventStorageTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 18) {
          eventRecordBuilder_.mergeFrom(value);
        } else {
          eventRecordBuilder_.setMessage(value);
        }
      }
      tableCase_ = 18;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    public Builder clearEventRecord() {
      // Removes the event_record payload only when active.
      if (eventRecordBuilder_ == null) {
        if (tableCase_ == 18) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 18) {
          tableCase_ = 0;
          table_ = null;
        }
        eventRecordBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    public EventStorageTableProto.Builder getEventRecordBuilder() {
      // Activates case 18 and returns its builder.
      return internalGetEventRecordFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    @java.lang.Override
    public EventStorageTableProtoOrBuilder getEventRecordOrBuilder() {
      // Read path that keeps the current case.
      if ((tableCase_ == 18) && (eventRecordBuilder_ != null)) {
        return eventRecordBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 18) {
          return (EventStorageTableProto) table_;
        }
        return EventStorageTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.EventStorageTableProto event_record = 18;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        EventStorageTableProto, EventStorageTableProto.Builder, EventStorageTableProtoOrBuilder>
        internalGetEventRecordFieldBuilder() {
      // Seeds eventRecordBuilder_ from table_ when case 18 is active.
      if (eventRecordBuilder_ == null) {
        if (!(tableCase_ == 18)) {
          table_ = EventStorageTableProto.getDefaultInstance();
        }
        eventRecordBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            EventStorageTableProto, EventStorageTableProto.Builder, EventStorageTableProtoOrBuilder>(
                (EventStorageTableProto) table_,
                getParentForChildren(),
                isClean());
        // The field builder owns the payload from here on.
        table_ = null;
      }
      tableCase_ = 18;
      onChanged();
      return eventRecordBuilder_;
    }

    /**
     * Owns the cpu_profiling payload (case 16) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        CpuProfilingTableProto, CpuProfilingTableProto.Builder, CpuProfilingTableProtoOrBuilder> cpuProfilingBuilder_;
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     * @return Whether the cpuProfiling field is set.
     */
    @java.lang.Override
    public boolean hasCpuProfiling() {
      // True only for case 16.
      return tableCase_ == 16;
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     * @return The cpuProfiling.
     */
    @java.lang.Override
    public CpuProfilingTableProto getCpuProfiling() {
      // Returns the default CpuProfilingTableProto when case 16 is absent.
      if (cpuProfilingBuilder_ == null) {
        if (tableCase_ == 16) {
          return (CpuProfilingTableProto) table_;
        }
        return CpuProfilingTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 16) {
          return cpuProfilingBuilder_.getMessage();
        }
        return CpuProfilingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    public Builder setCpuProfiling(CpuProfilingTableProto value) {
      // Rejects null before storing into table_.
      if (cpuProfilingBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        cpuProfilingBuilder_.setMessage(value);
      }
      tableCase_ = 16;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    public Builder setCpuProfiling(
        CpuProfilingTableProto.Builder builderForValue) {
      // Builds builderForValue and stores the result.
      if (cpuProfilingBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        cpuProfilingBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 16;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    public Builder mergeCpuProfiling(CpuProfilingTableProto value) {
      // Merges into a non-default case-16 payload, otherwise stores value.
      if (cpuProfilingBuilder_ == null) {
        if (tableCase_ == 16 &&
            table_ != CpuProfilingTableProto.getDefaultInstance()) {
          table_ = CpuProfilingTableProto.newBuilder((CpuProfilingTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 16) {
          cpuProfilingBuilder_.mergeFrom(value);
        } else {
          cpuProfilingBuilder_.setMessage(value);
        }
      }
      tableCase_ = 16;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    public Builder clearCpuProfiling() {
      // Clears the cpu_profiling payload only if active.
      if (cpuProfilingBuilder_ == null) {
        if (tableCase_ == 16) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 16) {
          tableCase_ = 0;
          table_ = null;
        }
        cpuProfilingBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    public CpuProfilingTableProto.Builder getCpuProfilingBuilder() {
      // Activates case 16 and returns its builder.
      return internalGetCpuProfilingFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    @java.lang.Override
    public CpuProfilingTableProtoOrBuilder getCpuProfilingOrBuilder() {
      // Non-mutating read.
      if ((tableCase_ == 16) && (cpuProfilingBuilder_ != null)) {
        return cpuProfilingBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 16) {
          return (CpuProfilingTableProto) table_;
        }
        return CpuProfilingTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CpuProfilingTableProto cpu_profiling = 16;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        CpuProfilingTableProto, CpuProfilingTableProto.Builder, CpuProfilingTableProtoOrBuilder>
        internalGetCpuProfilingFieldBuilder() {
      // Creates cpuProfilingBuilder_ lazily.
      if (cpuProfilingBuilder_ == null) {
        if (!(tableCase_ == 16)) {
          table_ = CpuProfilingTableProto.getDefaultInstance();
        }
        cpuProfilingBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            CpuProfilingTableProto, CpuProfilingTableProto.Builder, CpuProfilingTableProtoOrBuilder>(
                (CpuProfilingTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is handed over to the field builder.
        table_ = null;
      }
      tableCase_ = 16;
      onChanged();
      return cpuProfilingBuilder_;
    }

    /**
     * Owns the alloc_info payload (case 10) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        AllocInfoTableProto, AllocInfoTableProto.Builder, AllocInfoTableProtoOrBuilder> allocInfoBuilder_;
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     * @return Whether the allocInfo field is set.
     */
    @java.lang.Override
    public boolean hasAllocInfo() {
      // True only for case 10.
      return tableCase_ == 10;
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     * @return The allocInfo.
     */
    @java.lang.Override
    public AllocInfoTableProto getAllocInfo() {
      // Falls back to AllocInfoTableProto's default instance.
      if (allocInfoBuilder_ == null) {
        if (tableCase_ == 10) {
          return (AllocInfoTableProto) table_;
        }
        return AllocInfoTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 10) {
          return allocInfoBuilder_.getMessage();
        }
        return AllocInfoTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    public Builder setAllocInfo(AllocInfoTableProto value) {
      // Null rejected on the direct path.
      if (allocInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        allocInfoBuilder_.setMessage(value);
      }
      tableCase_ = 10;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    public Builder setAllocInfo(
        AllocInfoTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (allocInfoBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        allocInfoBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 10;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    public Builder mergeAllocInfo(AllocInfoTableProto value) {
      // Merges into an existing non-default case-10 payload.
      if (allocInfoBuilder_ == null) {
        if (tableCase_ == 10 &&
            table_ != AllocInfoTableProto.getDefaultInstance()) {
          table_ = AllocInfoTableProto.newBuilder((AllocInfoTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 10) {
          allocInfoBuilder_.mergeFrom(value);
        } else {
          allocInfoBuilder_.setMessage(value);
        }
      }
      tableCase_ = 10;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    public Builder clearAllocInfo() {
      // Removes the alloc_info payload only when active.
      if (allocInfoBuilder_ == null) {
        if (tableCase_ == 10) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 10) {
          tableCase_ = 0;
          table_ = null;
        }
        allocInfoBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    public AllocInfoTableProto.Builder getAllocInfoBuilder() {
      // Activates case 10 and returns its builder.
      return internalGetAllocInfoFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    @java.lang.Override
    public AllocInfoTableProtoOrBuilder getAllocInfoOrBuilder() {
      // Live view when case 10 has a field builder.
      if ((tableCase_ == 10) && (allocInfoBuilder_ != null)) {
        return allocInfoBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 10) {
          return (AllocInfoTableProto) table_;
        }
        return AllocInfoTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocInfoTableProto alloc_info = 10;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        AllocInfoTableProto, AllocInfoTableProto.Builder, AllocInfoTableProtoOrBuilder>
        internalGetAllocInfoFieldBuilder() {
      // Creates allocInfoBuilder_ on first use.
      if (allocInfoBuilder_ == null) {
        if (!(tableCase_ == 10)) {
          table_ = AllocInfoTableProto.getDefaultInstance();
        }
        allocInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            AllocInfoTableProto, AllocInfoTableProto.Builder, AllocInfoTableProtoOrBuilder>(
                (AllocInfoTableProto) table_,
                getParentForChildren(),
                isClean());
        // Ownership passes to allocInfoBuilder_.
        table_ = null;
      }
      tableCase_ = 10;
      onChanged();
      return allocInfoBuilder_;
    }

    /**
     * Owns the exception payload (case 20) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        ExceptionTableProto, ExceptionTableProto.Builder, ExceptionTableProtoOrBuilder> exceptionBuilder_;
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     * @return Whether the exception field is set.
     */
    @java.lang.Override
    public boolean hasException() {
      // True only for case 20.
      return tableCase_ == 20;
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     * @return The exception.
     */
    @java.lang.Override
    public ExceptionTableProto getException() {
      // Returns the default ExceptionTableProto when case 20 is absent.
      if (exceptionBuilder_ == null) {
        if (tableCase_ == 20) {
          return (ExceptionTableProto) table_;
        }
        return ExceptionTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 20) {
          return exceptionBuilder_.getMessage();
        }
        return ExceptionTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    public Builder setException(ExceptionTableProto value) {
      // Rejects null with NullPointerException on the builder-less path.
      if (exceptionBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        exceptionBuilder_.setMessage(value);
      }
      tableCase_ = 20;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    public Builder setException(
        ExceptionTableProto.Builder builderForValue) {
      // The argument builder is built immediately.
      if (exceptionBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        exceptionBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 20;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    public Builder mergeException(ExceptionTableProto value) {
      // Merges into a non-default case-20 payload; otherwise value replaces it.
      if (exceptionBuilder_ == null) {
        if (tableCase_ == 20 &&
            table_ != ExceptionTableProto.getDefaultInstance()) {
          table_ = ExceptionTableProto.newBuilder((ExceptionTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 20) {
          exceptionBuilder_.mergeFrom(value);
        } else {
          exceptionBuilder_.setMessage(value);
        }
      }
      tableCase_ = 20;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    public Builder clearException() {
      // Clears the exception payload only if active.
      if (exceptionBuilder_ == null) {
        if (tableCase_ == 20) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 20) {
          tableCase_ = 0;
          table_ = null;
        }
        exceptionBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    public ExceptionTableProto.Builder getExceptionBuilder() {
      // Activates case 20 and returns its builder.
      return internalGetExceptionFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    @java.lang.Override
    public ExceptionTableProtoOrBuilder getExceptionOrBuilder() {
      // Read-only access to the exception payload.
      if ((tableCase_ == 20) && (exceptionBuilder_ != null)) {
        return exceptionBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 20) {
          return (ExceptionTableProto) table_;
        }
        return ExceptionTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.ExceptionTableProto exception = 20;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        ExceptionTableProto, ExceptionTableProto.Builder, ExceptionTableProtoOrBuilder>
        internalGetExceptionFieldBuilder() {
      // Creates exceptionBuilder_ lazily.
      if (exceptionBuilder_ == null) {
        if (!(tableCase_ == 20)) {
          table_ = ExceptionTableProto.getDefaultInstance();
        }
        exceptionBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            ExceptionTableProto, ExceptionTableProto.Builder, ExceptionTableProtoOrBuilder>(
                (ExceptionTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is released to the field builder.
        table_ = null;
      }
      tableCase_ = 20;
      onChanged();
      return exceptionBuilder_;
    }

    /**
     * Owns the monitor payload (case 25) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        MonitorTableProto, MonitorTableProto.Builder, MonitorTableProtoOrBuilder> monitorBuilder_;
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     * @return Whether the monitor field is set.
     */
    @java.lang.Override
    public boolean hasMonitor() {
      // True only for case 25.
      return tableCase_ == 25;
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     * @return The monitor.
     */
    @java.lang.Override
    public MonitorTableProto getMonitor() {
      // Falls back to MonitorTableProto's default instance.
      if (monitorBuilder_ == null) {
        if (tableCase_ == 25) {
          return (MonitorTableProto) table_;
        }
        return MonitorTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 25) {
          return monitorBuilder_.getMessage();
        }
        return MonitorTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    public Builder setMonitor(MonitorTableProto value) {
      // Null rejected before table_ changes.
      if (monitorBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        monitorBuilder_.setMessage(value);
      }
      tableCase_ = 25;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    public Builder setMonitor(
        MonitorTableProto.Builder builderForValue) {
      // Stores a built copy of builderForValue.
      if (monitorBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        monitorBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 25;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    public Builder mergeMonitor(MonitorTableProto value) {
      // Merges into an existing non-default case-25 payload.
      if (monitorBuilder_ == null) {
        if (tableCase_ == 25 &&
            table_ != MonitorTableProto.getDefaultInstance()) {
          table_ = MonitorTableProto.newBuilder((MonitorTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 25) {
          monitorBuilder_.mergeFrom(value);
        } else {
          monitorBuilder_.setMessage(value);
        }
      }
      tableCase_ = 25;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    public Builder clearMonitor() {
      // Removes the monitor payload only when active.
      if (monitorBuilder_ == null) {
        if (tableCase_ == 25) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 25) {
          tableCase_ = 0;
          table_ = null;
        }
        monitorBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    public MonitorTableProto.Builder getMonitorBuilder() {
      // Activates case 25 and returns its builder.
      return internalGetMonitorFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    @java.lang.Override
    public MonitorTableProtoOrBuilder getMonitorOrBuilder() {
      // Live view when available.
      if ((tableCase_ == 25) && (monitorBuilder_ != null)) {
        return monitorBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 25) {
          return (MonitorTableProto) table_;
        }
        return MonitorTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.MonitorTableProto monitor = 25;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        MonitorTableProto, MonitorTableProto.Builder, MonitorTableProtoOrBuilder>
        internalGetMonitorFieldBuilder() {
      // Seeds monitorBuilder_ from table_ when case 25 is active.
      if (monitorBuilder_ == null) {
        if (!(tableCase_ == 25)) {
          table_ = MonitorTableProto.getDefaultInstance();
        }
        monitorBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            MonitorTableProto, MonitorTableProto.Builder, MonitorTableProtoOrBuilder>(
                (MonitorTableProto) table_,
                getParentForChildren(),
                isClean());
        // The field builder owns the payload from here on.
        table_ = null;
      }
      tableCase_ = 25;
      onChanged();
      return monitorBuilder_;
    }

    /**
     * Owns the generation payload (case 22) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        GenerationTableProto, GenerationTableProto.Builder, GenerationTableProtoOrBuilder> generationBuilder_;
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     * @return Whether the generation field is set.
     */
    @java.lang.Override
    public boolean hasGeneration() {
      // True only for case 22.
      return tableCase_ == 22;
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     * @return The generation.
     */
    @java.lang.Override
    public GenerationTableProto getGeneration() {
      // Returns the default GenerationTableProto when case 22 is absent.
      if (generationBuilder_ == null) {
        if (tableCase_ == 22) {
          return (GenerationTableProto) table_;
        }
        return GenerationTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 22) {
          return generationBuilder_.getMessage();
        }
        return GenerationTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    public Builder setGeneration(GenerationTableProto value) {
      // The null check covers direct storage only.
      if (generationBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        generationBuilder_.setMessage(value);
      }
      tableCase_ = 22;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    public Builder setGeneration(
        GenerationTableProto.Builder builderForValue) {
      // The argument builder is built once.
      if (generationBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        generationBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 22;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    public Builder mergeGeneration(GenerationTableProto value) {
      // Merges into a non-default case-22 payload.
      if (generationBuilder_ == null) {
        if (tableCase_ == 22 &&
            table_ != GenerationTableProto.getDefaultInstance()) {
          table_ = GenerationTableProto.newBuilder((GenerationTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 22) {
          generationBuilder_.mergeFrom(value);
        } else {
          generationBuilder_.setMessage(value);
        }
      }
      tableCase_ = 22;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    public Builder clearGeneration() {
      // Clears the generation payload only if active.
      if (generationBuilder_ == null) {
        if (tableCase_ == 22) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 22) {
          tableCase_ = 0;
          table_ = null;
        }
        generationBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    public GenerationTableProto.Builder getGenerationBuilder() {
      // Activates case 22 and returns its builder.
      return internalGetGenerationFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    @java.lang.Override
    public GenerationTableProtoOrBuilder getGenerationOrBuilder() {
      // Non-mutating read.
      if ((tableCase_ == 22) && (generationBuilder_ != null)) {
        return generationBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 22) {
          return (GenerationTableProto) table_;
        }
        return GenerationTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.GenerationTableProto generation = 22;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        GenerationTableProto, GenerationTableProto.Builder, GenerationTableProtoOrBuilder>
        internalGetGenerationFieldBuilder() {
      // Creates generationBuilder_ lazily.
      if (generationBuilder_ == null) {
        if (!(tableCase_ == 22)) {
          table_ = GenerationTableProto.getDefaultInstance();
        }
        generationBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            GenerationTableProto, GenerationTableProto.Builder, GenerationTableProtoOrBuilder>(
                (GenerationTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is handed over to the field builder.
        table_ = null;
      }
      tableCase_ = 22;
      onChanged();
      return generationBuilder_;
    }

    /**
     * Owns the instance_count payload (case 23) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        InstanceCountTableProto, InstanceCountTableProto.Builder, InstanceCountTableProtoOrBuilder> instanceCountBuilder_;
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     * @return Whether the instanceCount field is set.
     */
    @java.lang.Override
    public boolean hasInstanceCount() {
      // True only for case 23.
      return tableCase_ == 23;
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     * @return The instanceCount.
     */
    @java.lang.Override
    public InstanceCountTableProto getInstanceCount() {
      // Falls back to InstanceCountTableProto's default instance.
      if (instanceCountBuilder_ == null) {
        if (tableCase_ == 23) {
          return (InstanceCountTableProto) table_;
        }
        return InstanceCountTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 23) {
          return instanceCountBuilder_.getMessage();
        }
        return InstanceCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    public Builder setInstanceCount(InstanceCountTableProto value) {
      // Rejects null on the direct path.
      if (instanceCountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        instanceCountBuilder_.setMessage(value);
      }
      tableCase_ = 23;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    public Builder setInstanceCount(
        InstanceCountTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (instanceCountBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        instanceCountBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 23;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    public Builder mergeInstanceCount(InstanceCountTableProto value) {
      // Merges into an existing non-default case-23 payload.
      if (instanceCountBuilder_ == null) {
        if (tableCase_ == 23 &&
            table_ != InstanceCountTableProto.getDefaultInstance()) {
          table_ = InstanceCountTableProto.newBuilder((InstanceCountTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 23) {
          instanceCountBuilder_.mergeFrom(value);
        } else {
          instanceCountBuilder_.setMessage(value);
        }
      }
      tableCase_ = 23;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    public Builder clearInstanceCount() {
      // Removes the instance_count payload only when active.
      if (instanceCountBuilder_ == null) {
        if (tableCase_ == 23) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 23) {
          tableCase_ = 0;
          table_ = null;
        }
        instanceCountBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    public InstanceCountTableProto.Builder getInstanceCountBuilder() {
      // Activates case 23 and returns its builder.
      return internalGetInstanceCountFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    @java.lang.Override
    public InstanceCountTableProtoOrBuilder getInstanceCountOrBuilder() {
      // Live view when case 23 has a field builder.
      if ((tableCase_ == 23) && (instanceCountBuilder_ != null)) {
        return instanceCountBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 23) {
          return (InstanceCountTableProto) table_;
        }
        return InstanceCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.InstanceCountTableProto instance_count = 23;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        InstanceCountTableProto, InstanceCountTableProto.Builder, InstanceCountTableProtoOrBuilder>
        internalGetInstanceCountFieldBuilder() {
      // Creates instanceCountBuilder_ on first use.
      if (instanceCountBuilder_ == null) {
        if (!(tableCase_ == 23)) {
          table_ = InstanceCountTableProto.getDefaultInstance();
        }
        instanceCountBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            InstanceCountTableProto, InstanceCountTableProto.Builder, InstanceCountTableProtoOrBuilder>(
                (InstanceCountTableProto) table_,
                getParentForChildren(),
                isClean());
        // Ownership passes to the field builder.
        table_ = null;
      }
      tableCase_ = 23;
      onChanged();
      return instanceCountBuilder_;
    }

    /**
     * Owns the call_count payload (case 11) once created. The fully qualified type names name the
     * same class as the short form.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.CallCountTableProto, com.alvero.protocol.generated.CallCountTableProto.Builder, com.alvero.protocol.generated.CallCountTableProtoOrBuilder> callCountBuilder_;
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     * @return Whether the callCount field is set.
     */
    @java.lang.Override
    public boolean hasCallCount() {
      // True only for case 11.
      return tableCase_ == 11;
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     * @return The callCount.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.CallCountTableProto getCallCount() {
      // Returns the default CallCountTableProto when case 11 is absent.
      if (callCountBuilder_ == null) {
        if (tableCase_ == 11) {
          return (com.alvero.protocol.generated.CallCountTableProto) table_;
        }
        return com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 11) {
          return callCountBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    public Builder setCallCount(com.alvero.protocol.generated.CallCountTableProto value) {
      // Null rejected before storing.
      if (callCountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        callCountBuilder_.setMessage(value);
      }
      tableCase_ = 11;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    public Builder setCallCount(
        com.alvero.protocol.generated.CallCountTableProto.Builder builderForValue) {
      // The given builder is built immediately.
      if (callCountBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        callCountBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 11;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    public Builder mergeCallCount(com.alvero.protocol.generated.CallCountTableProto value) {
      // Merges into a non-default case-11 payload, otherwise stores value.
      if (callCountBuilder_ == null) {
        if (tableCase_ == 11 &&
            table_ != com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance()) {
          table_ = com.alvero.protocol.generated.CallCountTableProto.newBuilder((com.alvero.protocol.generated.CallCountTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 11) {
          callCountBuilder_.mergeFrom(value);
        } else {
          callCountBuilder_.setMessage(value);
        }
      }
      tableCase_ = 11;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    public Builder clearCallCount() {
      // Clears the call_count payload only if active.
      if (callCountBuilder_ == null) {
        if (tableCase_ == 11) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 11) {
          tableCase_ = 0;
          table_ = null;
        }
        callCountBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    public com.alvero.protocol.generated.CallCountTableProto.Builder getCallCountBuilder() {
      // Activates case 11 and returns its builder.
      return internalGetCallCountFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.CallCountTableProtoOrBuilder getCallCountOrBuilder() {
      // Read path that keeps the current case.
      if ((tableCase_ == 11) && (callCountBuilder_ != null)) {
        return callCountBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 11) {
          return (com.alvero.protocol.generated.CallCountTableProto) table_;
        }
        return com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.CallCountTableProto, com.alvero.protocol.generated.CallCountTableProto.Builder, com.alvero.protocol.generated.CallCountTableProtoOrBuilder> 
        internalGetCallCountFieldBuilder() {
      // Creates callCountBuilder_ lazily, seeded from table_ or the default instance.
      if (callCountBuilder_ == null) {
        if (!(tableCase_ == 11)) {
          table_ = com.alvero.protocol.generated.CallCountTableProto.getDefaultInstance();
        }
        callCountBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.CallCountTableProto, com.alvero.protocol.generated.CallCountTableProto.Builder, com.alvero.protocol.generated.CallCountTableProtoOrBuilder>(
                (com.alvero.protocol.generated.CallCountTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is released to callCountBuilder_.
        table_ = null;
      }
      tableCase_ = 11;
      onChanged();
      return callCountBuilder_;
    }

    /**
     * Owns the alloc_point payload (case 12) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AllocPointTableProto, com.alvero.protocol.generated.AllocPointTableProto.Builder, com.alvero.protocol.generated.AllocPointTableProtoOrBuilder> allocPointBuilder_;
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     * @return Whether the allocPoint field is set.
     */
    @java.lang.Override
    public boolean hasAllocPoint() {
      // True only for case 12.
      return tableCase_ == 12;
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     * @return The allocPoint.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AllocPointTableProto getAllocPoint() {
      // Falls back to AllocPointTableProto's default instance.
      if (allocPointBuilder_ == null) {
        if (tableCase_ == 12) {
          return (com.alvero.protocol.generated.AllocPointTableProto) table_;
        }
        return com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 12) {
          return allocPointBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    public Builder setAllocPoint(com.alvero.protocol.generated.AllocPointTableProto value) {
      // The null check covers the builder-less path.
      if (allocPointBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        allocPointBuilder_.setMessage(value);
      }
      tableCase_ = 12;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    public Builder setAllocPoint(
        com.alvero.protocol.generated.AllocPointTableProto.Builder builderForValue) {
      // Stores a built copy of builderForValue.
      if (allocPointBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        allocPointBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 12;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    public Builder mergeAllocPoint(com.alvero.protocol.generated.AllocPointTableProto value) {
      // Merges into an existing non-default case-12 payload.
      if (allocPointBuilder_ == null) {
        if (tableCase_ == 12 &&
            table_ != com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance()) {
          table_ = com.alvero.protocol.generated.AllocPointTableProto.newBuilder((com.alvero.protocol.generated.AllocPointTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 12) {
          allocPointBuilder_.mergeFrom(value);
        } else {
          allocPointBuilder_.setMessage(value);
        }
      }
      tableCase_ = 12;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    public Builder clearAllocPoint() {
      // Removes the alloc_point payload only when active.
      if (allocPointBuilder_ == null) {
        if (tableCase_ == 12) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 12) {
          tableCase_ = 0;
          table_ = null;
        }
        allocPointBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    public com.alvero.protocol.generated.AllocPointTableProto.Builder getAllocPointBuilder() {
      // Activates case 12 and returns its builder.
      return internalGetAllocPointFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AllocPointTableProtoOrBuilder getAllocPointOrBuilder() {
      // Live view when available.
      if ((tableCase_ == 12) && (allocPointBuilder_ != null)) {
        return allocPointBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 12) {
          return (com.alvero.protocol.generated.AllocPointTableProto) table_;
        }
        return com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AllocPointTableProto, com.alvero.protocol.generated.AllocPointTableProto.Builder, com.alvero.protocol.generated.AllocPointTableProtoOrBuilder> 
        internalGetAllocPointFieldBuilder() {
      // Creates allocPointBuilder_ on first use.
      if (allocPointBuilder_ == null) {
        if (!(tableCase_ == 12)) {
          table_ = com.alvero.protocol.generated.AllocPointTableProto.getDefaultInstance();
        }
        allocPointBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.AllocPointTableProto, com.alvero.protocol.generated.AllocPointTableProto.Builder, com.alvero.protocol.generated.AllocPointTableProtoOrBuilder>(
                (com.alvero.protocol.generated.AllocPointTableProto) table_,
                getParentForChildren(),
                isClean());
        // The field builder owns the payload from here on.
        table_ = null;
      }
      tableCase_ = 12;
      onChanged();
      return allocPointBuilder_;
    }

    /**
     * Owns the alloc_object_count payload (case 27) once created.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AllocObjectCountTableProto, com.alvero.protocol.generated.AllocObjectCountTableProto.Builder, com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder> allocObjectCountBuilder_;
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     * @return Whether the allocObjectCount field is set.
     */
    @java.lang.Override
    public boolean hasAllocObjectCount() {
      // True only for case 27.
      return tableCase_ == 27;
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     * @return The allocObjectCount.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AllocObjectCountTableProto getAllocObjectCount() {
      // Returns the default AllocObjectCountTableProto when case 27 is absent.
      if (allocObjectCountBuilder_ == null) {
        if (tableCase_ == 27) {
          return (com.alvero.protocol.generated.AllocObjectCountTableProto) table_;
        }
        return com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 27) {
          return allocObjectCountBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    public Builder setAllocObjectCount(com.alvero.protocol.generated.AllocObjectCountTableProto value) {
      // Rejects null on the direct path.
      if (allocObjectCountBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        allocObjectCountBuilder_.setMessage(value);
      }
      tableCase_ = 27;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    public Builder setAllocObjectCount(
        com.alvero.protocol.generated.AllocObjectCountTableProto.Builder builderForValue) {
      // The argument builder is built once.
      if (allocObjectCountBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        allocObjectCountBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 27;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    public Builder mergeAllocObjectCount(com.alvero.protocol.generated.AllocObjectCountTableProto value) {
      // Merges into a non-default case-27 payload; otherwise value replaces it.
      if (allocObjectCountBuilder_ == null) {
        if (tableCase_ == 27 &&
            table_ != com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance()) {
          table_ = com.alvero.protocol.generated.AllocObjectCountTableProto.newBuilder((com.alvero.protocol.generated.AllocObjectCountTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 27) {
          allocObjectCountBuilder_.mergeFrom(value);
        } else {
          allocObjectCountBuilder_.setMessage(value);
        }
      }
      tableCase_ = 27;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    public Builder clearAllocObjectCount() {
      // Clears the alloc_object_count payload only if active.
      if (allocObjectCountBuilder_ == null) {
        if (tableCase_ == 27) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 27) {
          tableCase_ = 0;
          table_ = null;
        }
        allocObjectCountBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    public com.alvero.protocol.generated.AllocObjectCountTableProto.Builder getAllocObjectCountBuilder() {
      // Activates case 27 and returns its builder.
      return internalGetAllocObjectCountFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder getAllocObjectCountOrBuilder() {
      // Non-mutating read.
      if ((tableCase_ == 27) && (allocObjectCountBuilder_ != null)) {
        return allocObjectCountBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 27) {
          return (com.alvero.protocol.generated.AllocObjectCountTableProto) table_;
        }
        return com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.AllocObjectCountTableProto, com.alvero.protocol.generated.AllocObjectCountTableProto.Builder, com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder> 
        internalGetAllocObjectCountFieldBuilder() {
      // Creates allocObjectCountBuilder_ lazily.
      if (allocObjectCountBuilder_ == null) {
        if (!(tableCase_ == 27)) {
          table_ = com.alvero.protocol.generated.AllocObjectCountTableProto.getDefaultInstance();
        }
        allocObjectCountBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.AllocObjectCountTableProto, com.alvero.protocol.generated.AllocObjectCountTableProto.Builder, com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder>(
                (com.alvero.protocol.generated.AllocObjectCountTableProto) table_,
                getParentForChildren(),
                isClean());
        // table_ is handed over to the field builder.
        table_ = null;
      }
      tableCase_ = 27;
      onChanged();
      return allocObjectCountBuilder_;
    }

    /**
     * Owns the snapshot payload (case 9); parsing tag 74 creates it through
     * internalGetSnapshotFieldBuilder.
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SnapshotTableProto, com.alvero.protocol.generated.SnapshotTableProto.Builder, com.alvero.protocol.generated.SnapshotTableProtoOrBuilder> snapshotBuilder_;
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     * @return Whether the snapshot field is set.
     */
    @java.lang.Override
    public boolean hasSnapshot() {
      // True only for case 9.
      return tableCase_ == 9;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     * @return The snapshot.
     */
    @java.lang.Override
    public com.alvero.protocol.generated.SnapshotTableProto getSnapshot() {
      // Falls back to SnapshotTableProto's default instance.
      if (snapshotBuilder_ == null) {
        if (tableCase_ == 9) {
          return (com.alvero.protocol.generated.SnapshotTableProto) table_;
        }
        return com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
      } else {
        if (tableCase_ == 9) {
          return snapshotBuilder_.getMessage();
        }
        return com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    public Builder setSnapshot(com.alvero.protocol.generated.SnapshotTableProto value) {
      // Null rejected before table_ changes.
      if (snapshotBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        table_ = value;
        onChanged();
      } else {
        snapshotBuilder_.setMessage(value);
      }
      tableCase_ = 9;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    public Builder setSnapshot(
        com.alvero.protocol.generated.SnapshotTableProto.Builder builderForValue) {
      // Stores a built copy of the argument builder.
      if (snapshotBuilder_ == null) {
        table_ = builderForValue.build();
        onChanged();
      } else {
        snapshotBuilder_.setMessage(builderForValue.build());
      }
      tableCase_ = 9;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    public Builder mergeSnapshot(com.alvero.protocol.generated.SnapshotTableProto value) {
      // Merges into an existing non-default case-9 payload.
      if (snapshotBuilder_ == null) {
        if (tableCase_ == 9 &&
            table_ != com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance()) {
          table_ = com.alvero.protocol.generated.SnapshotTableProto.newBuilder((com.alvero.protocol.generated.SnapshotTableProto) table_)
              .mergeFrom(value).buildPartial();
        } else {
          table_ = value;
        }
        onChanged();
      } else {
        if (tableCase_ == 9) {
          snapshotBuilder_.mergeFrom(value);
        } else {
          snapshotBuilder_.setMessage(value);
        }
      }
      tableCase_ = 9;
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    public Builder clearSnapshot() {
      // Removes the snapshot payload only when active.
      if (snapshotBuilder_ == null) {
        if (tableCase_ == 9) {
          tableCase_ = 0;
          table_ = null;
          onChanged();
        }
      } else {
        if (tableCase_ == 9) {
          tableCase_ = 0;
          table_ = null;
        }
        snapshotBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    public com.alvero.protocol.generated.SnapshotTableProto.Builder getSnapshotBuilder() {
      // Activates case 9 and returns its builder.
      return internalGetSnapshotFieldBuilder().getBuilder();
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    @java.lang.Override
    public com.alvero.protocol.generated.SnapshotTableProtoOrBuilder getSnapshotOrBuilder() {
      // Live view when case 9 has a field builder.
      if ((tableCase_ == 9) && (snapshotBuilder_ != null)) {
        return snapshotBuilder_.getMessageOrBuilder();
      } else {
        if (tableCase_ == 9) {
          return (com.alvero.protocol.generated.SnapshotTableProto) table_;
        }
        return com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
      }
    }
    /**
     * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.alvero.protocol.generated.SnapshotTableProto, com.alvero.protocol.generated.SnapshotTableProto.Builder, com.alvero.protocol.generated.SnapshotTableProtoOrBuilder> 
        internalGetSnapshotFieldBuilder() {
      // Seeds snapshotBuilder_ from table_ when case 9 is active, otherwise from the default
      // instance.
      if (snapshotBuilder_ == null) {
        if (!(tableCase_ == 9)) {
          table_ = com.alvero.protocol.generated.SnapshotTableProto.getDefaultInstance();
        }
        snapshotBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.alvero.protocol.generated.SnapshotTableProto, com.alvero.protocol.generated.SnapshotTableProto.Builder, com.alvero.protocol.generated.SnapshotTableProtoOrBuilder>(
                (com.alvero.protocol.generated.SnapshotTableProto) table_,
                getParentForChildren(),
                isClean());
        // Ownership passes to snapshotBuilder_.
        table_ = null;
      }
      // Reasserted on every call, which is how repeated snapshot fields on the wire stay on case
      // 9.
      tableCase_ = 9;
      onChanged();
      return snapshotBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.TableProto)
  }

  // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.TableProto)
  private static final TableProto DEFAULT_INSTANCE;
  static {
    // Checks that the protobuf runtime accepts this class before the default instance is created;
    // an incompatible runtime fails class initialization here.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
        com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
        4, 34, 1, "", "TableProto");
    // The shared empty message returned by getDefaultInstance and used by every accessor as the
    // fallback for an absent case.
    DEFAULT_INSTANCE = new TableProto();
  }

  public static TableProto getDefaultInstance() {
    // Always the same instance, so callers may compare to it by identity, as mergeFrom(TableProto)
    // does.
    return DEFAULT_INSTANCE;
  }

  /**
   * Single parser shared by all parseFrom forms. It builds through a fresh Builder, so the oneof
   * rules above apply to parsed input.
   */
  private static final com.google.protobuf.Parser<TableProto>
      PARSER = new com.google.protobuf.AbstractParser<TableProto>() {
    @java.lang.Override
    public TableProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Each parse gets its own Builder, so concurrent parses share no mutable state.
      Builder builder = newBuilder();
      try {
        // Reads until the input ends; a later payload tag replaces an earlier payload case.
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches whatever was read before the error, so callers can inspect a partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Converted into a protocol exception so callers handle one exception type; the partial
        // message is attached as well.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Plain I/O failures are wrapped the same way, again with the partial result attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check; for this type it makes no difference, since
      // isInitialized is always true.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<TableProto> parser() {
    // Exposes the same PARSER instance that getParserForType returns.
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<TableProto> getParserForType() {
    // Lets generic protobuf code parse this type without knowing the class.
    return PARSER;
  }

  @java.lang.Override
  public TableProto getDefaultInstanceForType() {
    // Matches the static getDefaultInstance, so generic code reaches the same shared empty
    // message.
    return DEFAULT_INSTANCE;
  }

}

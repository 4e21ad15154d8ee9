/*
 * Holds one snapshot of host and process facts (OS strings, pid, paths, JVM options, command-line
 * and environment lists, key/value JVM properties and collector names) as an immutable protobuf
 * message with a mutable Builder. Data enters either through Builder setters or through PARSER,
 * which runs Builder.mergeFrom over a CodedInputStream and then buildPartial. It leaves through
 * writeTo, whose byte count getSerializedSize predicts under the same skip rules. The Builder
 * keeps its own bit set of touched fields, and buildPartial copies those fields into a new message
 * while renumbering the five optional-field presence bits into the message's smaller bit set.
 * Strings are held as String or ByteString and converted lazily by getters, and lists passed from
 * Builder to message are frozen so later Builder writes copy them first.
 */
package com.alvero.protocol.generated;

/**
 * Collection of common JVM and machine properties, such as JVM options, java.* system properties, common
 * environment variables (PATH, etc.)
 *
 * Protobuf type {@code com.alvero.protocol.generated.PropertyTableProto}
 */
@SuppressWarnings("serial")
public final class PropertyTableProto extends com.google.protobuf.GeneratedMessage
        implements PropertyTableProtoOrBuilder {

    private static final long     serialVersionUID = 0L;

    // Use PropertyTableProto.newBuilder() to construct.
    private PropertyTableProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
        // Used by Builder.buildPartial: the superclass takes over the builder's unknown fields,
        // while every declared field keeps its default until buildPartialRepeatedFields and
        // buildPartial0 copy values in.
        super(builder);
    }

    /**
     * Only used for the shared default instance. Every string starts empty and every list starts
     * as the library's shared frozen empty list, so no getter on a message ever sees a null field.
     */
    private PropertyTableProto() {
        osName_ = "";
        osVersion_ = "";
        osArch_ = "";
        userHome_ = "";
        workingDirectory_ = "";
        ideProjectName_ = "";
        clrVersion_ = "";
        logFilePath_ = "";
        jvmBootClassPath_ = "";
        jvmOptions_ = "";
        commandLine_ = com.google.protobuf.LazyStringArrayList.emptyList();
        processEnvironment_ = com.google.protobuf.LazyStringArrayList.emptyList();
        jvmProperty_ = java.util.Collections.emptyList();
        agentFullName_ = "";
        garbageCollectorName_ = com.google.protobuf.LazyStringArrayList.emptyList();
    }

    /**
     * Static access to the descriptor held by Database; hashCode mixes its hash in first, so two
     * message types with the same contents still hash apart.
     */
    public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
        return Database.internal_static_com_alvero_protocol_PropertyTableProto_descriptor;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
        // Same descriptor as the static getDescriptor, reached through an instance for reflective
        // callers.
        return Database.internal_static_com_alvero_protocol_PropertyTableProto_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // ensureFieldAccessorsInitialized binds reflective accessors to this class and Builder on
        // first use and returns the same table on later calls.
        return Database.internal_static_com_alvero_protocol_PropertyTableProto_fieldAccessorTable
                .ensureFieldAccessorsInitialized(PropertyTableProto.class, Builder.class);
    }

    /**
     * Presence bits for the five optional fields only: 0x1 working_directory, 0x2 processor_count,
     * 0x4 log_file_path, 0x8 jvm_boot_class_path, 0x10 jvm_options. Other fields have no presence
     * and count as unset when they hold their default. Only Builder.buildPartial0 writes these
     * bits.
     */
    private int bitField0_;
    /**
     * The wire tag of a field is its number shifted left three bits, plus the wire type; os_name
     * is number 1 with length-delimited type 2, so its tag is 10, the first case label in
     * Builder.mergeFrom.
     */
    public static final int OS_NAME_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString. It is volatile so a form cached by one thread's
     * getter becomes visible to others; both forms carry the same text, so whichever write lands
     * last still gives the right answer.
     */
    @SuppressWarnings("serial")
    private volatile Object osName_ = "";

    /**
     * {@code string os_name = 1;}
     * @return The osName.
     */
    @Override
    public String getOsName() {
        // Returns a cached String directly; otherwise decodes the ByteString left by parsing-style
        // input once and stores the String so later calls skip decoding.
        Object ref = osName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            osName_ = s;
            return s;
        }
    }

    /**
     * {@code string os_name = 1;}
     * @return The bytes for osName.
     */
    @Override
    public com.google.protobuf.ByteString getOsNameBytes() {
        // Mirror of getOsName: a String is encoded to UTF-8 once and the ByteString replaces it in
        // the field, so the field flips between the two forms depending on which getter ran last.
        Object ref = osName_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            osName_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 2, so its tag is 2 << 3 | 2 = 18, matching the case label in Builder.mergeFrom.
     */
    public static final int OS_VERSION_FIELD_NUMBER = 2;
    @SuppressWarnings("serial")
    private volatile Object osVersion_ = "";

    /**
     * {@code string os_version = 2;}
     * @return The osVersion.
     */
    @Override
    public String getOsVersion() {
        // Same lazy String/ByteString swap as getOsName. The field is never null: the constructor,
        // parsing, mergeFrom and the null-checked setters all store non-null values.
        Object ref = osVersion_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            osVersion_ = s;
            return s;
        }
    }

    /**
     * {@code string os_version = 2;}
     * @return The bytes for osVersion.
     */
    @Override
    public com.google.protobuf.ByteString getOsVersionBytes() {
        // Encodes and caches just like getOsNameBytes; the cached ByteString is what writeString
        // later writes without re-encoding.
        Object ref = osVersion_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            osVersion_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 3, tag 26.
     */
    public static final int OS_ARCH_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object osArch_ = "";

    /**
     * {@code string os_arch = 3;}
     * @return The osArch.
     */
    @Override
    public String getOsArch() {
        // Decodes a ByteString once and caches the String for later reads.
        Object ref = osArch_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            osArch_ = s;
            return s;
        }
    }

    /**
     * {@code string os_arch = 3;}
     * @return The bytes for osArch.
     */
    @Override
    public com.google.protobuf.ByteString getOsArchBytes() {
        // Returns UTF-8 bytes, caching them in place of the String.
        Object ref = osArch_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            osArch_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 4, tag 34.
     */
    public static final int USER_HOME_FIELD_NUMBER = 4;
    @SuppressWarnings("serial")
    private volatile Object userHome_ = "";

    /**
     * {@code string user_home = 4;}
     * @return The userHome.
     */
    @Override
    public String getUserHome() {
        // Lazy decode with caching, as for the other singular strings.
        Object ref = userHome_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            userHome_ = s;
            return s;
        }
    }

    /**
     * {@code string user_home = 4;}
     * @return The bytes for userHome.
     */
    @Override
    public com.google.protobuf.ByteString getUserHomeBytes() {
        // Lazy encode with caching; the next getUserHome call decodes again and flips the field
        // back.
        Object ref = userHome_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            userHome_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Plain int32 with no presence: zero means unset, so writeTo omits a zero pid and mergeFrom
     * never copies a zero pid over an existing one.
     */
    public static final int PID_FIELD_NUMBER = 5;
    private int             pid_             = 0;

    /**
     * {@code int32 pid = 5;}
     * @return The pid.
     */
    @Override
    public int getPid() {
        // Returns the raw value; a pid of zero cannot be told apart from one never set.
        return pid_;
    }

    /**
     * Optional field: unlike os_name, an explicitly set empty working directory is still
     * serialized, because writeTo tests presence bit 0x1 rather than emptiness.
     */
    public static final int WORKING_DIRECTORY_FIELD_NUMBER = 6;
    @SuppressWarnings("serial")
    private volatile Object workingDirectory_ = "";

    /**
     * {@code optional string working_directory = 6;}
     * @return Whether the workingDirectory field is set.
     */
    @Override
    public boolean hasWorkingDirectory() {
        // Reads message bit 0x1, which buildPartial0 sets when the builder's bit 0x20 was on.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * {@code optional string working_directory = 6;}
     * @return The workingDirectory.
     */
    @Override
    public String getWorkingDirectory() {
        // Returns the default empty text when the field is absent; callers that must tell absent
        // from empty check hasWorkingDirectory first.
        Object ref = workingDirectory_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            workingDirectory_ = s;
            return s;
        }
    }

    /**
     * {@code optional string working_directory = 6;}
     * @return The bytes for workingDirectory.
     */
    @Override
    public com.google.protobuf.ByteString getWorkingDirectoryBytes() {
        // Encodes once and keeps the ByteString form for writeTo.
        Object ref = workingDirectory_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            workingDirectory_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * With presence tracking, a processor count set to 0 is written and compared, whereas a pid of
     * 0 is dropped.
     */
    public static final int PROCESSOR_COUNT_FIELD_NUMBER = 7;
    private int             processorCount_              = 0;

    /**
     * {@code optional int32 processor_count = 7;}
     * @return Whether the processorCount field is set.
     */
    @Override
    public boolean hasProcessorCount() {
        // Message bit 0x2, mapped from builder bit 0x40 in buildPartial0.
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * {@code optional int32 processor_count = 7;}
     * @return The processorCount.
     */
    @Override
    public int getProcessorCount() {
        // Returns 0 when absent; hasProcessorCount separates that from an explicit 0.
        return processorCount_;
    }

    /**
     * Field 8, tag 66; no presence, so an empty project name is treated as unset.
     */
    public static final int IDE_PROJECT_NAME_FIELD_NUMBER = 8;
    @SuppressWarnings("serial")
    private volatile Object ideProjectName_ = "";

    /**
     * <code>string ide_project_name = 8;</code>
     * @return The ideProjectName.
     */
    @Override
    public String getIdeProjectName() {
        // Lazy decode and cache of the stored ByteString.
        Object ref = ideProjectName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            ideProjectName_ = s;
            return s;
        }
    }

    /**
     * <code>string ide_project_name = 8;</code>
     * @return The bytes for ideProjectName.
     */
    @Override
    public com.google.protobuf.ByteString getIdeProjectNameBytes() {
        // Lazy encode and cache as UTF-8.
        Object ref = ideProjectName_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            ideProjectName_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 9, tag 74; empty means unset.
     */
    public static final int CLR_VERSION_FIELD_NUMBER = 9;
    @SuppressWarnings("serial")
    private volatile Object clrVersion_ = "";

    /**
     * <code>string clr_version = 9;</code>
     * @return The clrVersion.
     */
    @Override
    public String getClrVersion() {
        // Decodes once, then serves the cached String.
        Object ref = clrVersion_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            clrVersion_ = s;
            return s;
        }
    }

    /**
     * <code>string clr_version = 9;</code>
     * @return The bytes for clrVersion.
     */
    @Override
    public com.google.protobuf.ByteString getClrVersionBytes() {
        // Encodes once, then serves the cached bytes.
        Object ref = clrVersion_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            clrVersion_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Boolean without presence: false is the default and is never written, so a reader cannot tell
     * false from absent.
     */
    public static final int IS_DOTNET_CORE_FIELD_NUMBER = 10;
    private boolean         isDotnetCore_               = false;

    /**
     * <code>bool is_dotnet_core = 10;</code>
     * @return The isDotnetCore.
     */
    @Override
    public boolean getIsDotnetCore() {
        // Returns the stored flag; false also when the sender never set it.
        return isDotnetCore_;
    }

    /**
     * Declared here among the early fields but numbered 21, so writeTo emits it last, and its tag
     * 21 << 3 | 0 = 168 exceeds 127 and takes two varint bytes.
     */
    public static final int IS_ATTACH_FIELD_NUMBER = 21;
    private boolean         isAttach_              = false;

    /**
     * <code>bool is_attach = 21;</code>
     * @return The isAttach.
     */
    @Override
    public boolean getIsAttach() {
        // False both when unset and when explicitly false.
        return isAttach_;
    }

    /**
     * Field 11, tag 90; optional, so an explicitly empty path is kept.
     */
    public static final int LOG_FILE_PATH_FIELD_NUMBER = 11;
    @SuppressWarnings("serial")
    private volatile Object logFilePath_ = "";

    /**
     * <code>optional string log_file_path = 11;</code>
     * @return Whether the logFilePath field is set.
     */
    @Override
    public boolean hasLogFilePath() {
        // Message bit 0x4, mapped from builder bit 0x800.
        return ((bitField0_ & 0x00000004) != 0);
    }

    /**
     * <code>optional string log_file_path = 11;</code>
     * @return The logFilePath.
     */
    @Override
    public String getLogFilePath() {
        // Returns empty text when the path is absent.
        Object ref = logFilePath_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            logFilePath_ = s;
            return s;
        }
    }

    /**
     * <code>optional string log_file_path = 11;</code>
     * @return The bytes for logFilePath.
     */
    @Override
    public com.google.protobuf.ByteString getLogFilePathBytes() {
        // UTF-8 bytes of the path, cached after the first call.
        Object ref = logFilePath_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            logFilePath_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Unsigned 64-bit on the wire but held in a signed long, so values at or above 2^63 read back
     * negative in Java while keeping the same bits on the wire.
     */
    public static final int SYSTEM_PHYSICAL_MEMORY_FIELD_NUMBER = 12;
    private long            systemPhysicalMemory_               = 0L;

    /**
     * <code>uint64 system_physical_memory = 12;</code>
     * @return The systemPhysicalMemory.
     */
    @Override
    public long getSystemPhysicalMemory() {
        // Zero means unset and is never written.
        return systemPhysicalMemory_;
    }

    /**
     * Field 13, tag 104; the same signed-long storage applies to this unsigned value.
     */
    public static final int VM_START_TIME_MS_FIELD_NUMBER = 13;
    private long            vmStartTimeMs_                = 0L;

    /**
     * <code>uint64 vm_start_time_ms = 13;</code>
     * @return The vmStartTimeMs.
     */
    @Override
    public long getVmStartTimeMs() {
        // Returns 0 when the sender never set it.
        return vmStartTimeMs_;
    }

    /**
     * Field 14, tag 114; optional, presence bit 0x8, mapped from builder bit 0x4000.
     */
    public static final int JVM_BOOT_CLASS_PATH_FIELD_NUMBER = 14;
    @SuppressWarnings("serial")
    private volatile Object jvmBootClassPath_ = "";

    /**
     * <code>optional string jvm_boot_class_path = 14;</code>
     * @return Whether the jvmBootClassPath field is set.
     */
    @Override
    public boolean hasJvmBootClassPath() {
        // True only when a value was set, even an empty one.
        return ((bitField0_ & 0x00000008) != 0);
    }

    /**
     * <code>optional string jvm_boot_class_path = 14;</code>
     * @return The jvmBootClassPath.
     */
    @Override
    public String getJvmBootClassPath() {
        // Decodes and caches; returns empty text when absent.
        Object ref = jvmBootClassPath_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            jvmBootClassPath_ = s;
            return s;
        }
    }

    /**
     * <code>optional string jvm_boot_class_path = 14;</code>
     * @return The bytes for jvmBootClassPath.
     */
    @Override
    public com.google.protobuf.ByteString getJvmBootClassPathBytes() {
        // Encodes and caches as UTF-8.
        Object ref = jvmBootClassPath_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            jvmBootClassPath_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 15, tag 122; optional, presence bit 0x10, mapped from builder bit 0x8000.
     */
    public static final int JVM_OPTIONS_FIELD_NUMBER = 15;
    @SuppressWarnings("serial")
    private volatile Object jvmOptions_ = "";

    /**
     * <code>optional string jvm_options = 15;</code>
     * @return Whether the jvmOptions field is set.
     */
    @Override
    public boolean hasJvmOptions() {
        // Highest of the five message presence bits.
        return ((bitField0_ & 0x00000010) != 0);
    }

    /**
     * <code>optional string jvm_options = 15;</code>
     * @return The jvmOptions.
     */
    @Override
    public String getJvmOptions() {
        // Decodes and caches the option text.
        Object ref = jvmOptions_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            jvmOptions_ = s;
            return s;
        }
    }

    /**
     * <code>optional string jvm_options = 15;</code>
     * @return The bytes for jvmOptions.
     */
    @Override
    public com.google.protobuf.ByteString getJvmOptionsBytes() {
        // Encodes and caches the option text.
        Object ref = jvmOptions_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            jvmOptions_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Repeated strings in a LazyStringArrayList, which stores each element as String or
     * ByteString. A message only ever holds a frozen list: the shared empty one or one the builder
     * froze with makeImmutable.
     */
    public static final int COMMAND_LINE_FIELD_NUMBER = 16;
    @SuppressWarnings("serial")
    private com.google.protobuf.LazyStringArrayList commandLine_ = com.google.protobuf.LazyStringArrayList.emptyList();

    /**
     * <code>repeated string command_line = 16;</code>
     * @return A list containing the commandLine.
     */
    public com.google.protobuf.ProtocolStringList getCommandLineList() {
        // Returns the internal list without copying; it is frozen, so callers cannot change it
        // through this reference.
        return commandLine_;
    }

    /**
     * <code>repeated string command_line = 16;</code>
     * @return The count of commandLine.
     */
    @Override
    public int getCommandLineCount() {
        // Number of occurrences of field 16 read or added; zero for the shared empty list.
        return commandLine_.size();
    }

    /**
     * <code>repeated string command_line = 16;</code>
     * @param index The index of the element to return.
     * @return The commandLine at the given index.
     */
    @Override
    public String getCommandLine(int index) {
        // An index outside 0 to count minus one throws IndexOutOfBoundsException; a stored
        // ByteString element is decoded on access.
        return commandLine_.get(index);
    }

    /**
     * <code>repeated string command_line = 16;</code>
     * @param index The index of the value to return.
     * @return The bytes of the commandLine at the given index.
     */
    @Override
    public com.google.protobuf.ByteString getCommandLineBytes(int index) {
        // Returns the element's UTF-8 bytes, encoding a stored String on demand.
        return commandLine_.getByteString(index);
    }

    /**
     * Field 17, tag 138, which like field 16 needs two tag bytes per element.
     */
    public static final int PROCESS_ENVIRONMENT_FIELD_NUMBER = 17;
    @SuppressWarnings("serial")
    private com.google.protobuf.LazyStringArrayList processEnvironment_ = com.google.protobuf.LazyStringArrayList.emptyList();

    /**
     * <code>repeated string process_environment = 17;</code>
     * @return A list containing the processEnvironment.
     */
    public com.google.protobuf.ProtocolStringList getProcessEnvironmentList() {
        // Frozen list returned as is, with no copy.
        return processEnvironment_;
    }

    /**
     * <code>repeated string process_environment = 17;</code>
     * @return The count of processEnvironment.
     */
    @Override
    public int getProcessEnvironmentCount() {
        // Element count, zero when no environment entries were sent.
        return processEnvironment_.size();
    }

    /**
     * <code>repeated string process_environment = 17;</code>
     * @param index The index of the element to return.
     * @return The processEnvironment at the given index.
     */
    @Override
    public String getProcessEnvironment(int index) {
        // Index must lie in 0 to count minus one.
        return processEnvironment_.get(index);
    }

    /**
     * <code>repeated string process_environment = 17;</code>
     * @param index The index of the value to return.
     * @return The bytes of the processEnvironment at the given index.
     */
    @Override
    public com.google.protobuf.ByteString getProcessEnvironmentBytes(int index) {
        // UTF-8 bytes of one environment entry.
        return processEnvironment_.getByteString(index);
    }

    /**
     * Repeated nested messages; holds either the shared empty list or the unmodifiable list that
     * buildPartialRepeatedFields handed over.
     */
    public static final int JVM_PROPERTY_FIELD_NUMBER = 18;
    @SuppressWarnings("serial")
    private java.util.List<KeyValuePairProto> jvmProperty_ = java.util.Collections.emptyList();

    /**
     * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
     */
    @Override
    public java.util.List<KeyValuePairProto> getJvmPropertyList() {
        // Returns the held list itself; it is unmodifiable, so no copy is made.
        return jvmProperty_;
    }

    /**
     * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
     */
    @Override
    public java.util.List<? extends KeyValuePairProtoOrBuilder> getJvmPropertyOrBuilderList() {
        // Same list seen through the OrBuilder interface.
        return jvmProperty_;
    }

    /**
     * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
     */
    @Override
    public int getJvmPropertyCount() {
        // Count of nested key/value messages.
        return jvmProperty_.size();
    }

    /**
     * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
     */
    @Override
    public KeyValuePairProto getJvmProperty(int index) {
        // Index must lie in 0 to count minus one.
        return jvmProperty_.get(index);
    }

    /**
     * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
     */
    @Override
    public KeyValuePairProtoOrBuilder getJvmPropertyOrBuilder(int index) {
        // Same element as getJvmProperty, typed as the OrBuilder view.
        return jvmProperty_.get(index);
    }

    /**
     * Field 19, tag 154, two tag bytes; no presence, so empty means unset.
     */
    public static final int AGENT_FULL_NAME_FIELD_NUMBER = 19;
    @SuppressWarnings("serial")
    private volatile Object agentFullName_ = "";

    /**
     * <code>string agent_full_name = 19;</code>
     * @return The agentFullName.
     */
    @Override
    public String getAgentFullName() {
        // Decodes and caches the agent name.
        Object ref = agentFullName_;
        if (ref instanceof String) {
            return (String) ref;
        }
        else {
            String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
            agentFullName_ = s;
            return s;
        }
    }

    /**
     * <code>string agent_full_name = 19;</code>
     * @return The bytes for agentFullName.
     */
    @Override
    public com.google.protobuf.ByteString getAgentFullNameBytes() {
        // Encodes and caches the agent name.
        Object ref = agentFullName_;
        if (ref instanceof String) {
            com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
            agentFullName_ = b;
            return b;
        }
        else {
            return (com.google.protobuf.ByteString) ref;
        }
    }

    /**
     * Field 20, tag 162, two tag bytes per element.
     */
    public static final int GARBAGE_COLLECTOR_NAME_FIELD_NUMBER = 20;
    @SuppressWarnings("serial")
    private com.google.protobuf.LazyStringArrayList garbageCollectorName_ = com.google.protobuf.LazyStringArrayList.emptyList();

    /**
     * <code>repeated string garbage_collector_name = 20;</code>
     * @return A list containing the garbageCollectorName.
     */
    public com.google.protobuf.ProtocolStringList getGarbageCollectorNameList() {
        // Frozen list returned without copying.
        return garbageCollectorName_;
    }

    /**
     * <code>repeated string garbage_collector_name = 20;</code>
     * @return The count of garbageCollectorName.
     */
    public int getGarbageCollectorNameCount() {
        // Count of collector names.
        return garbageCollectorName_.size();
    }

    /**
     * <code>repeated string garbage_collector_name = 20;</code>
     * @param index The index of the element to return.
     * @return The garbageCollectorName at the given index.
     */
    public String getGarbageCollectorName(int index) {
        // Index must lie in 0 to count minus one.
        return garbageCollectorName_.get(index);
    }

    /**
     * <code>repeated string garbage_collector_name = 20;</code>
     * @param index The index of the value to return.
     * @return The bytes of the garbageCollectorName at the given index.
     */
    public com.google.protobuf.ByteString getGarbageCollectorNameBytes(int index) {
        // UTF-8 bytes of one collector name.
        return garbageCollectorName_.getByteString(index);
    }

    /**
     * Cache for isInitialized: -1 not yet computed, 1 true, 0 false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The method checks no fields, so the first call records 1 and every call returns true.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Emits fields in ascending field number. Implicit-presence fields are skipped at their
     * defaults (empty string, zero, false); optional fields follow their presence bits. Its output
     * length must equal getSerializedSize, which applies the same conditions.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osName_)) {
            // writeString takes the raw Object, so a cached ByteString is written as is and a
            // String is encoded to UTF-8 during the write.
            com.google.protobuf.GeneratedMessage.writeString(output, 1, osName_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osVersion_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 2, osVersion_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osArch_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 3, osArch_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(userHome_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 4, userHome_);
        }
        // A zero pid is skipped; any non-zero pid, negative included, is written.
        if (pid_ != 0) {
            output.writeInt32(5, pid_);
        }
        // Presence decides here, so a working directory explicitly set to empty still writes its
        // tag and a zero length.
        if (((bitField0_ & 0x00000001) != 0)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 6, workingDirectory_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            // Written even when the count is 0, as long as presence bit 0x2 is on.
            output.writeInt32(7, processorCount_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(ideProjectName_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 8, ideProjectName_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(clrVersion_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 9, clrVersion_);
        }
        // Only true is ever written for this flag.
        if (isDotnetCore_ != false) {
            output.writeBool(10, isDotnetCore_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 11, logFilePath_);
        }
        if (systemPhysicalMemory_ != 0L) {
            // writeUInt64 encodes the long's bits, so a negative Java value goes out as a large
            // unsigned number.
            output.writeUInt64(12, systemPhysicalMemory_);
        }
        if (vmStartTimeMs_ != 0L) {
            output.writeUInt64(13, vmStartTimeMs_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 14, jvmBootClassPath_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 15, jvmOptions_);
        }
        // Each element becomes its own tag-length-value record under tag 16; getRaw avoids
        // converting between String and ByteString.
        for (int i = 0; i < commandLine_.size(); i++) {
            com.google.protobuf.GeneratedMessage.writeString(output, 16, commandLine_.getRaw(i));
        }
        for (int i = 0; i < processEnvironment_.size(); i++) {
            com.google.protobuf.GeneratedMessage.writeString(output, 17, processEnvironment_.getRaw(i));
        }
        // Each KeyValuePairProto is written as a length-delimited nested message under tag 18.
        for (int i = 0; i < jvmProperty_.size(); i++) {
            output.writeMessage(18, jvmProperty_.get(i));
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(agentFullName_)) {
            com.google.protobuf.GeneratedMessage.writeString(output, 19, agentFullName_);
        }
        for (int i = 0; i < garbageCollectorName_.size(); i++) {
            com.google.protobuf.GeneratedMessage.writeString(output, 20, garbageCollectorName_.getRaw(i));
        }
        // Field 21 comes last because writeTo follows field-number order, not declaration order.
        if (isAttach_ != false) {
            output.writeBool(21, isAttach_);
        }
        // Unknown fields collected during parsing are written back, so fields this class does not
        // know survive a parse and re-serialize round trip.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1; once computed it is reused, which holds because a built
        // message does not change.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osName_)) {
            // computeStringSize counts tag, length varint and UTF-8 bytes; a three-letter ASCII
            // name gives 1 + 1 + 3 = 5.
            size += com.google.protobuf.GeneratedMessage.computeStringSize(1, osName_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osVersion_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(2, osVersion_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(osArch_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(3, osArch_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(userHome_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(4, userHome_);
        }
        if (pid_ != 0) {
            // computeInt32Size counts a negative pid as ten varint bytes plus the tag, since
            // negative int32 values are sign-extended to 64 bits on the wire.
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(5, pid_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            // Counted whenever presence bit 0x1 is on, even for empty text, matching writeTo.
            size += com.google.protobuf.GeneratedMessage.computeStringSize(6, workingDirectory_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(7, processorCount_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(ideProjectName_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(8, ideProjectName_);
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(clrVersion_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(9, clrVersion_);
        }
        if (isDotnetCore_ != false) {
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(10, isDotnetCore_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(11, logFilePath_);
        }
        if (systemPhysicalMemory_ != 0L) {
            size += com.google.protobuf.CodedOutputStream.computeUInt64Size(12, systemPhysicalMemory_);
        }
        if (vmStartTimeMs_ != 0L) {
            size += com.google.protobuf.CodedOutputStream.computeUInt64Size(13, vmStartTimeMs_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(14, jvmBootClassPath_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(15, jvmOptions_);
        }
        {
            // Sums only length prefixes and payloads; tags are added in a separate step.
            int dataSize = 0;
            for (int i = 0; i < commandLine_.size(); i++) {
                dataSize += computeStringSizeNoTag(commandLine_.getRaw(i));
            }
            size += dataSize;
            // Tag 16 << 3 | 2 = 130 needs two varint bytes, hence 2 per element. Elements "java"
            // and "-jar" give dataSize (1+4)+(1+4) = 10, plus 2*2 = 4, for 14 bytes.
            size += 2 * getCommandLineList().size();
        }
        {
            int dataSize = 0;
            for (int i = 0; i < processEnvironment_.size(); i++) {
                dataSize += computeStringSizeNoTag(processEnvironment_.getRaw(i));
            }
            size += dataSize;
            // Tag 138 for field 17 also takes two bytes per element.
            size += 2 * getProcessEnvironmentList().size();
        }
        for (int i = 0; i < jvmProperty_.size(); i++) {
            // computeMessageSize counts the two-byte tag, the nested length varint and the nested
            // message's own serialized size.
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(18, jvmProperty_.get(i));
        }
        if (!com.google.protobuf.GeneratedMessage.isStringEmpty(agentFullName_)) {
            size += com.google.protobuf.GeneratedMessage.computeStringSize(19, agentFullName_);
        }
        {
            int dataSize = 0;
            for (int i = 0; i < garbageCollectorName_.size(); i++) {
                dataSize += computeStringSizeNoTag(garbageCollectorName_.getRaw(i));
            }
            size += dataSize;
            // Tag 162 for field 20, two bytes per element.
            size += 2 * getGarbageCollectorNameList().size();
        }
        if (isAttach_ != false) {
            // Two tag bytes for 168 plus one byte for true, so 3.
            size += com.google.protobuf.CodedOutputStream.computeBoolSize(21, isAttach_);
        }
        // Unknown fields are counted so the cached size matches what writeTo emits.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity shortcut before any field comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PropertyTableProto)) {
            // Objects of other types go to the superclass comparison.
            return super.equals(obj);
        }
        PropertyTableProto other = (PropertyTableProto) obj;

        // Implicit-presence fields are compared by value only, so an unset os_name and an empty
        // one compare equal, just as writeTo sends neither. The getters used here may also swap a
        // cached ByteString for a String on both sides.
        if (!getOsName().equals(other.getOsName())) return false;
        if (!getOsVersion().equals(other.getOsVersion())) return false;
        if (!getOsArch().equals(other.getOsArch())) return false;
        if (!getUserHome().equals(other.getUserHome())) return false;
        if (getPid() != other.getPid()) return false;
        // Optional fields must agree on presence first, and values are compared only when present.
        if (hasWorkingDirectory() != other.hasWorkingDirectory()) return false;
        if (hasWorkingDirectory()) {
            if (!getWorkingDirectory().equals(other.getWorkingDirectory())) return false;
        }
        if (hasProcessorCount() != other.hasProcessorCount()) return false;
        if (hasProcessorCount()) {
            if (getProcessorCount() != other.getProcessorCount()) return false;
        }
        if (!getIdeProjectName().equals(other.getIdeProjectName())) return false;
        if (!getClrVersion().equals(other.getClrVersion())) return false;
        if (getIsDotnetCore() != other.getIsDotnetCore()) return false;
        if (getIsAttach() != other.getIsAttach()) return false;
        if (hasLogFilePath() != other.hasLogFilePath()) return false;
        if (hasLogFilePath()) {
            if (!getLogFilePath().equals(other.getLogFilePath())) return false;
        }
        if (getSystemPhysicalMemory() != other.getSystemPhysicalMemory()) return false;
        if (getVmStartTimeMs() != other.getVmStartTimeMs()) return false;
        if (hasJvmBootClassPath() != other.hasJvmBootClassPath()) return false;
        if (hasJvmBootClassPath()) {
            if (!getJvmBootClassPath().equals(other.getJvmBootClassPath())) return false;
        }
        if (hasJvmOptions() != other.hasJvmOptions()) return false;
        if (hasJvmOptions()) {
            if (!getJvmOptions().equals(other.getJvmOptions())) return false;
        }
        // List equality is element by element and order-sensitive, so the same command-line
        // entries in a different order make the messages unequal.
        if (!getCommandLineList().equals(other.getCommandLineList())) return false;
        if (!getProcessEnvironmentList().equals(other.getProcessEnvironmentList())) return false;
        if (!getJvmPropertyList().equals(other.getJvmPropertyList())) return false;
        if (!getAgentFullName().equals(other.getAgentFullName())) return false;
        if (!getGarbageCollectorNameList().equals(other.getGarbageCollectorNameList())) return false;
        // Unknown fields take part, so two messages with identical known fields but different
        // unknown data are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode stays 0 until the first computation, then the cached value is reused.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field mixes in its number and then its value, so equal values under different
        // fields hash differently. Optional fields contribute only when present and lists only
        // when non-empty, mirroring equals so equal messages always hash equally.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + OS_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getOsName().hashCode();
        hash = (37 * hash) + OS_VERSION_FIELD_NUMBER;
        hash = (53 * hash) + getOsVersion().hashCode();
        hash = (37 * hash) + OS_ARCH_FIELD_NUMBER;
        hash = (53 * hash) + getOsArch().hashCode();
        hash = (37 * hash) + USER_HOME_FIELD_NUMBER;
        hash = (53 * hash) + getUserHome().hashCode();
        hash = (37 * hash) + PID_FIELD_NUMBER;
        // The pid is added as its int value directly.
        hash = (53 * hash) + getPid();
        if (hasWorkingDirectory()) {
            hash = (37 * hash) + WORKING_DIRECTORY_FIELD_NUMBER;
            hash = (53 * hash) + getWorkingDirectory().hashCode();
        }
        if (hasProcessorCount()) {
            hash = (37 * hash) + PROCESSOR_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + getProcessorCount();
        }
        hash = (37 * hash) + IDE_PROJECT_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getIdeProjectName().hashCode();
        hash = (37 * hash) + CLR_VERSION_FIELD_NUMBER;
        hash = (53 * hash) + getClrVersion().hashCode();
        hash = (37 * hash) + IS_DOTNET_CORE_FIELD_NUMBER;
        // hashBoolean maps true and false to two fixed ints.
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(getIsDotnetCore());
        hash = (37 * hash) + IS_ATTACH_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashBoolean(getIsAttach());
        if (hasLogFilePath()) {
            hash = (37 * hash) + LOG_FILE_PATH_FIELD_NUMBER;
            hash = (53 * hash) + getLogFilePath().hashCode();
        }
        hash = (37 * hash) + SYSTEM_PHYSICAL_MEMORY_FIELD_NUMBER;
        // hashLong folds the 64 bits of the long into an int.
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(getSystemPhysicalMemory());
        hash = (37 * hash) + VM_START_TIME_MS_FIELD_NUMBER;
        hash = (53 * hash) + com.google.protobuf.Internal.hashLong(getVmStartTimeMs());
        if (hasJvmBootClassPath()) {
            hash = (37 * hash) + JVM_BOOT_CLASS_PATH_FIELD_NUMBER;
            hash = (53 * hash) + getJvmBootClassPath().hashCode();
        }
        if (hasJvmOptions()) {
            hash = (37 * hash) + JVM_OPTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getJvmOptions().hashCode();
        }
        if (getCommandLineCount() > 0) {
            hash = (37 * hash) + COMMAND_LINE_FIELD_NUMBER;
            // List.hashCode combines element hashes in order.
            hash = (53 * hash) + getCommandLineList().hashCode();
        }
        if (getProcessEnvironmentCount() > 0) {
            hash = (37 * hash) + PROCESS_ENVIRONMENT_FIELD_NUMBER;
            hash = (53 * hash) + getProcessEnvironmentList().hashCode();
        }
        if (getJvmPropertyCount() > 0) {
            hash = (37 * hash) + JVM_PROPERTY_FIELD_NUMBER;
            hash = (53 * hash) + getJvmPropertyList().hashCode();
        }
        hash = (37 * hash) + AGENT_FULL_NAME_FIELD_NUMBER;
        hash = (53 * hash) + getAgentFullName().hashCode();
        if (getGarbageCollectorNameCount() > 0) {
            hash = (37 * hash) + GARBAGE_COLLECTOR_NAME_FIELD_NUMBER;
            hash = (53 * hash) + getGarbageCollectorNameList().hashCode();
        }
        // Unknown fields are mixed in last, matching their part in equals.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Every parseFrom overload hands off to PARSER; byte-oriented forms throw
     * InvalidProtocolBufferException for malformed input.
     */
    public static PropertyTableProto parseFrom(java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static PropertyTableProto parseFrom(java.nio.ByteBuffer data,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // The registry is passed down to nested KeyValuePairProto parsing.
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PropertyTableProto parseFrom(com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        // Parses a ByteString holding exactly one encoded message.
        return PARSER.parseFrom(data);
    }

    public static PropertyTableProto parseFrom(com.google.protobuf.ByteString data,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PropertyTableProto parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        // Parses a whole byte array as one message.
        return PARSER.parseFrom(data);
    }

    public static PropertyTableProto parseFrom(byte[] data,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static PropertyTableProto parseFrom(java.io.InputStream input) throws java.io.IOException {
        // parseWithIOException unwraps the library's wrapper so an IOException from the stream
        // reaches the caller as the stream's own exception.
        return com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static PropertyTableProto parseFrom(java.io.InputStream input,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        // Same as the one-argument stream form, with a registry for nested parsing.
        return com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static PropertyTableProto parseDelimitedFrom(java.io.InputStream input) throws java.io.IOException {
        // Reads a varint length and then exactly that many bytes, so several messages can share
        // one stream; returns null when the stream is already at its end.
        return com.google.protobuf.GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static PropertyTableProto parseDelimitedFrom(java.io.InputStream input,
                                                        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        // Delimited read with a registry for nested parsing.
        return com.google.protobuf.GeneratedMessage.parseDelimitedWithIOException(
                PARSER,
                input,
                extensionRegistry);
    }

    public static PropertyTableProto parseFrom(com.google.protobuf.CodedInputStream input) throws java.io.IOException {
        // Reads from an existing CodedInputStream until its end or current limit.
        return com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static PropertyTableProto parseFrom(com.google.protobuf.CodedInputStream input,
                                               com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        // Coded-stream form with a registry.
        return com.google.protobuf.GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Same as the static newBuilder: an empty Builder.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder() takes the identity branch and returns a fresh empty Builder
        // without merging.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(PropertyTableProto prototype) {
        // Copies prototype's non-default fields into a fresh Builder through
        // mergeFrom(PropertyTableProto).
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge; any other message is copied field by field into the
        // new Builder.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        // Used when this message sits inside another builder; changes reach that parent through
        // onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Collection of common JVM and machine properties, such as JVM options, java.* system properties, common
     * environment variables (PATH, etc.)
     *
     * Protobuf type {@code com.alvero.protocol.generated.PropertyTableProto}
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<Builder>
            implements PropertyTableProtoOrBuilder {

        public static final com.google.protobuf.Descriptors.Descriptor getDescriptor() {
            // Same descriptor as the message class.
            return Database.internal_static_com_alvero_protocol_PropertyTableProto_descriptor;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            // Shares the accessor table with the message class.
            return Database.internal_static_com_alvero_protocol_PropertyTableProto_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(PropertyTableProto.class, Builder.class);
        }

        // Construct using com.alvero.protocol.generated.PropertyTableProto.newBuilder().
        private Builder() {

        }

        private Builder(BuilderParent parent) {
            // Records the parent so onChanged can mark it dirty.
            super(parent);
        }

        @Override
        public Builder clear() {
            // super.clear() drops unknown fields; the lines below reset every field and the whole
            // bit set to their defaults.
            super.clear();
            bitField0_ = 0;
            osName_ = "";
            osVersion_ = "";
            osArch_ = "";
            userHome_ = "";
            pid_ = 0;
            workingDirectory_ = "";
            processorCount_ = 0;
            ideProjectName_ = "";
            clrVersion_ = "";
            isDotnetCore_ = false;
            isAttach_ = false;
            logFilePath_ = "";
            systemPhysicalMemory_ = 0L;
            vmStartTimeMs_ = 0L;
            jvmBootClassPath_ = "";
            jvmOptions_ = "";
            commandLine_ = com.google.protobuf.LazyStringArrayList.emptyList();
            processEnvironment_ = com.google.protobuf.LazyStringArrayList.emptyList();
            // When a field builder owns jvm_property, the list stays null and the field builder is
            // emptied instead, so only one of the two ever holds the data.
            if (jvmPropertyBuilder_ == null) {
                jvmProperty_ = java.util.Collections.emptyList();
            }
            else {
                jvmProperty_ = null;
                jvmPropertyBuilder_.clear();
            }
            bitField0_ = (bitField0_ & ~0x00040000);
            agentFullName_ = "";
            garbageCollectorName_ = com.google.protobuf.LazyStringArrayList.emptyList();
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
            // Same descriptor as the message.
            return Database.internal_static_com_alvero_protocol_PropertyTableProto_descriptor;
        }

        @Override
        public PropertyTableProto getDefaultInstanceForType() {
            // The shared default instance of the message.
            return PropertyTableProto.getDefaultInstance();
        }

        @Override
        public PropertyTableProto build() {
            // build adds a check over buildPartial, and since isInitialized always returns true
            // here, build never throws UninitializedMessageException.
            PropertyTableProto result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public PropertyTableProto buildPartial() {
            // jvm_property is always transferred first; buildPartial0 runs only when some builder
            // bit is set, otherwise the new message keeps its constructor defaults.
            PropertyTableProto result = new PropertyTableProto(this);
            buildPartialRepeatedFields(result);
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // onBuilt marks this builder clean, so its next change notifies the parent again.
            onBuilt();
            return result;
        }

        private void buildPartialRepeatedFields(PropertyTableProto result) {
            // Without a field builder, bit 0x40000 means jvmProperty_ is a private ArrayList.
            // Wrapping it read-only and clearing the bit hands the same list to the message; the
            // next builder write then copies it in ensureJvmPropertyIsMutable, so the built
            // message never sees later edits.
            if (jvmPropertyBuilder_ == null) {
                if (((bitField0_ & 0x00040000) != 0)) {
                    jvmProperty_ = java.util.Collections.unmodifiableList(jvmProperty_);
                    bitField0_ = (bitField0_ & ~0x00040000);
                }
                result.jvmProperty_ = jvmProperty_;
            }
            else {
                // With a field builder, build() yields an immutable list of built messages.
                result.jvmProperty_ = jvmPropertyBuilder_.build();
            }
        }

        private void buildPartial0(PropertyTableProto result) {
            // Copies each field whose builder bit is set; untouched fields keep the message's
            // defaults. to_bitField0_ collects the message's presence bits, renumbered: builder
            // 0x20 becomes 0x1, 0x40 becomes 0x2, 0x800 becomes 0x4, 0x4000 becomes 0x8 and 0x8000
            // becomes 0x10.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // The raw object is copied, keeping whichever String or ByteString form the
                // builder holds.
                result.osName_ = osName_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.osVersion_ = osVersion_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.osArch_ = osArch_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.userHome_ = userHome_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.pid_ = pid_;
            }
            int to_bitField0_ = 0;
            // Example: setWorkingDirectory sets builder bit 0x20; this branch turns it into
            // message bit 0x1, which hasWorkingDirectory tests.
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.workingDirectory_ = workingDirectory_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.processorCount_ = processorCount_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.ideProjectName_ = ideProjectName_;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.clrVersion_ = clrVersion_;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.isDotnetCore_ = isDotnetCore_;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.isAttach_ = isAttach_;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.logFilePath_ = logFilePath_;
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00001000) != 0)) {
                result.systemPhysicalMemory_ = systemPhysicalMemory_;
            }
            if (((from_bitField0_ & 0x00002000) != 0)) {
                result.vmStartTimeMs_ = vmStartTimeMs_;
            }
            if (((from_bitField0_ & 0x00004000) != 0)) {
                result.jvmBootClassPath_ = jvmBootClassPath_;
                to_bitField0_ |= 0x00000008;
            }
            if (((from_bitField0_ & 0x00008000) != 0)) {
                result.jvmOptions_ = jvmOptions_;
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00010000) != 0)) {
                // makeImmutable freezes the list before sharing it; the builder's next add finds
                // it unmodifiable and copies it first.
                commandLine_.makeImmutable();
                result.commandLine_ = commandLine_;
            }
            if (((from_bitField0_ & 0x00020000) != 0)) {
                processEnvironment_.makeImmutable();
                result.processEnvironment_ = processEnvironment_;
            }
            if (((from_bitField0_ & 0x00080000) != 0)) {
                result.agentFullName_ = agentFullName_;
            }
            if (((from_bitField0_ & 0x00100000) != 0)) {
                garbageCollectorName_.makeImmutable();
                result.garbageCollectorName_ = garbageCollectorName_;
            }
            // result starts with no bits, so the OR installs exactly the collected presence bits.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof PropertyTableProto) {
                // A PropertyTableProto takes the typed merge below.
                return mergeFrom((PropertyTableProto) other);
            }
            else {
                // Other message types go through the superclass's reflective merge.
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(PropertyTableProto other) {
            // Merging the default instance changes nothing, and the identity check skips every
            // comparison.
            if (other == PropertyTableProto.getDefaultInstance()) return this;
            // Implicit-presence strings are copied only when non-empty, so a merge cannot blank a
            // field already set here. The raw object is copied, keeping other's String or
            // ByteString form.
            if (!other.getOsName().isEmpty()) {
                osName_ = other.osName_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            if (!other.getOsVersion().isEmpty()) {
                osVersion_ = other.osVersion_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            if (!other.getOsArch().isEmpty()) {
                osArch_ = other.osArch_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            if (!other.getUserHome().isEmpty()) {
                userHome_ = other.userHome_;
                bitField0_ |= 0x00000008;
                onChanged();
            }
            // Scalars go through their setters, which set the bit and call onChanged; a zero pid
            // in other leaves this builder's pid untouched.
            if (other.getPid() != 0) {
                setPid(other.getPid());
            }
            // Optional fields are copied whenever present, even when empty or zero, which is how
            // an explicit empty working directory survives a merge.
            if (other.hasWorkingDirectory()) {
                workingDirectory_ = other.workingDirectory_;
                bitField0_ |= 0x00000020;
                onChanged();
            }
            if (other.hasProcessorCount()) {
                setProcessorCount(other.getProcessorCount());
            }
            if (!other.getIdeProjectName().isEmpty()) {
                ideProjectName_ = other.ideProjectName_;
                bitField0_ |= 0x00000080;
                onChanged();
            }
            if (!other.getClrVersion().isEmpty()) {
                clrVersion_ = other.clrVersion_;
                bitField0_ |= 0x00000100;
                onChanged();
            }
            // Only true is copied; a false in other leaves a true here in place.
            if (other.getIsDotnetCore() != false) {
                setIsDotnetCore(other.getIsDotnetCore());
            }
            if (other.getIsAttach() != false) {
                setIsAttach(other.getIsAttach());
            }
            if (other.hasLogFilePath()) {
                logFilePath_ = other.logFilePath_;
                bitField0_ |= 0x00000800;
                onChanged();
            }
            // A zero memory size in other never overwrites a value here.
            if (other.getSystemPhysicalMemory() != 0L) {
                setSystemPhysicalMemory(other.getSystemPhysicalMemory());
            }
            if (other.getVmStartTimeMs() != 0L) {
                setVmStartTimeMs(other.getVmStartTimeMs());
            }
            if (other.hasJvmBootClassPath()) {
                jvmBootClassPath_ = other.jvmBootClassPath_;
                bitField0_ |= 0x00004000;
                onChanged();
            }
            if (other.hasJvmOptions()) {
                jvmOptions_ = other.jvmOptions_;
                bitField0_ |= 0x00008000;
                onChanged();
            }
            // Repeated strings append. If this list is empty, other's frozen list is adopted by
            // reference; the bit records that the field was touched, and the first later write
            // copies because isModifiable() is false.
            if (!other.commandLine_.isEmpty()) {
                if (commandLine_.isEmpty()) {
                    commandLine_ = other.commandLine_;
                    bitField0_ |= 0x00010000;
                }
                else {
                    ensureCommandLineIsMutable();
                    commandLine_.addAll(other.commandLine_);
                }
                onChanged();
            }
            if (!other.processEnvironment_.isEmpty()) {
                if (processEnvironment_.isEmpty()) {
                    processEnvironment_ = other.processEnvironment_;
                    bitField0_ |= 0x00020000;
                }
                else {
                    ensureProcessEnvironmentIsMutable();
                    processEnvironment_.addAll(other.processEnvironment_);
                }
                onChanged();
            }
            // Same adopt-or-append rule, but the ownership bit is cleared on adoption because the
            // adopted list belongs to other and must be copied before any edit.
            if (jvmPropertyBuilder_ == null) {
                if (!other.jvmProperty_.isEmpty()) {
                    if (jvmProperty_.isEmpty()) {
                        jvmProperty_ = other.jvmProperty_;
                        bitField0_ = (bitField0_ & ~0x00040000);
                    }
                    else {
                        ensureJvmPropertyIsMutable();
                        jvmProperty_.addAll(other.jvmProperty_);
                    }
                    onChanged();
                }
            }
            else {
                if (!other.jvmProperty_.isEmpty()) {
                    // An empty field builder is disposed of and replaced by other's list, and a
                    // new field builder is created only when the runtime's alwaysUseFieldBuilders
                    // flag asks for one. A non-empty field builder appends other's messages.
                    if (jvmPropertyBuilder_.isEmpty()) {
                        jvmPropertyBuilder_.dispose();
                        jvmPropertyBuilder_ = null;
                        jvmProperty_ = other.jvmProperty_;
                        bitField0_ = (bitField0_ & ~0x00040000);
                        jvmPropertyBuilder_ = com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders
                                ? internalGetJvmPropertyFieldBuilder() : null;
                    }
                    else {
                        jvmPropertyBuilder_.addAllMessages(other.jvmProperty_);
                    }
                }
            }
            if (!other.getAgentFullName().isEmpty()) {
                agentFullName_ = other.agentFullName_;
                bitField0_ |= 0x00080000;
                onChanged();
            }
            if (!other.garbageCollectorName_.isEmpty()) {
                if (garbageCollectorName_.isEmpty()) {
                    garbageCollectorName_ = other.garbageCollectorName_;
                    bitField0_ |= 0x00100000;
                }
                else {
                    ensureGarbageCollectorNameIsMutable();
                    garbageCollectorName_.addAll(other.garbageCollectorName_);
                }
                onChanged();
            }
            // Unknown fields are merged as well, and onChanged notifies the parent once more even
            // when no known field changed.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // The Builder checks no fields, matching the message's isInitialized.
            return true;
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.CodedInputStream input,
                                 com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected before any byte is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                // Reads tag after tag until readTag returns 0 at end of input or a limit, or an
                // end-group tag stops the loop. Each tag is field number << 3 | wire type: 40 = 5
                // << 3 | 0 for the varint pid, 130 = 16 << 3 | 2 for a command_line string.
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {
                            // readStringRequireUtf8 rejects invalid UTF-8 with
                            // InvalidProtocolBufferException. A singular field seen twice is
                            // overwritten, so the last occurrence wins.
                            osName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18: {
                            osVersion_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26: {
                            osArch_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34: {
                            userHome_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 34
                        case 40: {
                            // Bit 0x10 is set even for a zero pid read from the wire;
                            // buildPartial0 then copies zero, which equals the default.
                            pid_ = input.readInt32();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 50: {
                            // Reading field 6 sets its presence, so an empty value on the wire
                            // still counts as present.
                            workingDirectory_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 50
                        case 56: {
                            processorCount_ = input.readInt32();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 56
                        case 66: {
                            ideProjectName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 66
                        case 74: {
                            clrVersion_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 74
                        case 80: {
                            // A false read from the wire still sets bit 0x200, though writeTo will
                            // omit it again.
                            isDotnetCore_ = input.readBool();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 80
                        case 90: {
                            logFilePath_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 90
                        case 96: {
                            // readUInt64 returns the raw 64 bits as a long; large values come back
                            // negative.
                            systemPhysicalMemory_ = input.readUInt64();
                            bitField0_ |= 0x00001000;
                            break;
                        } // case 96
                        case 104: {
                            vmStartTimeMs_ = input.readUInt64();
                            bitField0_ |= 0x00002000;
                            break;
                        } // case 104
                        case 114: {
                            jvmBootClassPath_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00004000;
                            break;
                        } // case 114
                        case 122: {
                            jvmOptions_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00008000;
                            break;
                        } // case 122
                        case 130: {
                            // Each occurrence appends one element; ensureCommandLineIsMutable
                            // copies a frozen list first and sets bit 0x10000.
                            String s = input.readStringRequireUtf8();
                            ensureCommandLineIsMutable();
                            commandLine_.add(s);
                            break;
                        } // case 130
                        case 138: {
                            // Environment entries accumulate in wire order, one per occurrence of
                            // tag 138.
                            String s = input.readStringRequireUtf8();
                            ensureProcessEnvironmentIsMutable();
                            processEnvironment_.add(s);
                            break;
                        } // case 138
                        case 146: {
                            // Nested messages are parsed with KeyValuePairProto's parser and the
                            // same registry, then stored in whichever of the list or the field
                            // builder is active.
                            KeyValuePairProto m =
                                    input.readMessage(KeyValuePairProto.parser(), extensionRegistry);
                            if (jvmPropertyBuilder_ == null) {
                                ensureJvmPropertyIsMutable();
                                jvmProperty_.add(m);
                            }
                            else {
                                jvmPropertyBuilder_.addMessage(m);
                            }
                            break;
                        } // case 146
                        case 154: {
                            agentFullName_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00080000;
                            break;
                        } // case 154
                        case 162: {
                            // Collector names accumulate in wire order under tag 162.
                            String s = input.readStringRequireUtf8();
                            ensureGarbageCollectorNameIsMutable();
                            garbageCollectorName_.add(s);
                            break;
                        } // case 162
                        case 168: {
                            // is_attach arrives under tag 168 but is kept under builder bit 0x400,
                            // next to is_dotnet_core.
                            isAttach_ = input.readBool();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 168
                        default: {
                            // parseUnknownField keeps unrecognised fields for round-tripping,
                            // including a known field number sent with a different wire type,
                            // since the switch matches whole tags; it returns false only for an
                            // end-group tag.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            }
            catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // unwrapIOException rethrows the IOException that a stream failure was wrapped
                // around, or the exception itself when there is none.
                throw e.unwrapIOException();
            }
            finally {
                // Runs even on failure, so a parent builder learns of fields already read before
                // the error.
                onChanged();
            } // finally
            return this;
        }

        /**
         * One bit per field this builder has written, 0x1 through 0x100000 in field order, except
         * that is_attach uses 0x400. Bit 0x40000 means "jvm_property list is privately owned"
         * rather than presence. buildPartial0 reads them and the hasXxx methods read the optional
         * ones.
         */
        private int              bitField0_;

        /**
         * Builder string fields are plain, not volatile, and their lazy caching is unsynchronized.
         */
        private Object           osName_               = "";

        /**
         * {@code string os_name = 1;}
         * @return The osName.
         */
        public String getOsName() {
            // Same lazy conversion as the message getter, with the branches in the other order.
            Object ref = osName_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                osName_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * {@code string os_name = 1;}
         * @return The bytes for osName.
         */
        public com.google.protobuf.ByteString getOsNameBytes() {
            // Encodes and caches, as on the message.
            Object ref = osName_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                osName_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * {@code string os_name = 1;}
         * @param value The osName to set.
         * @return This builder for chaining.
         */
        public Builder setOsName(String value) {
            // Null is rejected, but empty text is accepted and still sets bit 0x1; buildPartial0
            // copies it, and writeTo then omits it.
            if (value == null) {
                throw new NullPointerException();
            }
            osName_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * {@code string os_name = 1;}
         * @return This builder for chaining.
         */
        public Builder clearOsName() {
            // Restores the default instance's value and drops bit 0x1, so buildPartial0 leaves the
            // message at its default.
            osName_ = getDefaultInstance().getOsName();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * {@code string os_name = 1;}
         * @param value The bytes for osName to set.
         * @return This builder for chaining.
         */
        public Builder setOsNameBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // checkByteStringIsUtf8 throws IllegalArgumentException for bytes that are not valid
            // UTF-8; valid bytes are stored as is and decoded later by getOsName.
            checkByteStringIsUtf8(value);
            osName_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x2.
         */
        private Object osVersion_ = "";

        /**
         * {@code string os_version = 2;}
         * @return The osVersion.
         */
        public String getOsVersion() {
            // Decodes a stored ByteString once.
            Object ref = osVersion_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                osVersion_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * {@code string os_version = 2;}
         * @return The bytes for osVersion.
         */
        public com.google.protobuf.ByteString getOsVersionBytes() {
            // Encodes a stored String once.
            Object ref = osVersion_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                osVersion_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * {@code string os_version = 2;}
         * @param value The osVersion to set.
         * @return This builder for chaining.
         */
        public Builder setOsVersion(String value) {
            // Null rejected; any other text, empty included, marks the field touched.
            if (value == null) {
                throw new NullPointerException();
            }
            osVersion_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * {@code string os_version = 2;}
         * @return This builder for chaining.
         */
        public Builder clearOsVersion() {
            // Resets to the default value and drops bit 0x2.
            osVersion_ = getDefaultInstance().getOsVersion();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        /**
         * {@code string os_version = 2;}
         * @param value The bytes for osVersion to set.
         * @return This builder for chaining.
         */
        public Builder setOsVersionBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws before the field or bit changes.
            checkByteStringIsUtf8(value);
            osVersion_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x4.
         */
        private Object osArch_ = "";

        /**
         * {@code string os_arch = 3;}
         * @return The osArch.
         */
        public String getOsArch() {
            // Lazy decode and cache.
            Object ref = osArch_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                osArch_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * {@code string os_arch = 3;}
         * @return The bytes for osArch.
         */
        public com.google.protobuf.ByteString getOsArchBytes() {
            // Lazy encode and cache.
            Object ref = osArch_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                osArch_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * {@code string os_arch = 3;}
         * @param value The osArch to set.
         * @return This builder for chaining.
         */
        public Builder setOsArch(String value) {
            // Null rejected, then the value stored and bit 0x4 set.
            if (value == null) {
                throw new NullPointerException();
            }
            osArch_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * {@code string os_arch = 3;}
         * @return This builder for chaining.
         */
        public Builder clearOsArch() {
            // Back to the default and bit 0x4 cleared.
            osArch_ = getDefaultInstance().getOsArch();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * {@code string os_arch = 3;}
         * @param value The bytes for osArch to set.
         * @return This builder for chaining.
         */
        public Builder setOsArchBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is checked before the bytes are stored.
            checkByteStringIsUtf8(value);
            osArch_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x8.
         */
        private Object userHome_ = "";

        /**
         * {@code string user_home = 4;}
         * @return The userHome.
         */
        public String getUserHome() {
            // Lazy decode and cache.
            Object ref = userHome_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                userHome_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * {@code string user_home = 4;}
         * @return The bytes for userHome.
         */
        public com.google.protobuf.ByteString getUserHomeBytes() {
            // Lazy encode and cache.
            Object ref = userHome_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                userHome_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * {@code string user_home = 4;}
         * @param value The userHome to set.
         * @return This builder for chaining.
         */
        public Builder setUserHome(String value) {
            // Null rejected; empty text allowed.
            if (value == null) {
                throw new NullPointerException();
            }
            userHome_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * {@code string user_home = 4;}
         * @return This builder for chaining.
         */
        public Builder clearUserHome() {
            // Default restored, bit 0x8 cleared.
            userHome_ = getDefaultInstance().getUserHome();
            bitField0_ = (bitField0_ & ~0x00000008);
            onChanged();
            return this;
        }

        /**
         * {@code string user_home = 4;}
         * @param value The bytes for userHome to set.
         * @return This builder for chaining.
         */
        public Builder setUserHomeBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes must be valid UTF-8.
            checkByteStringIsUtf8(value);
            userHome_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x10.
         */
        private int pid_;

        /**
         * {@code int32 pid = 5;}
         * @return The pid.
         */
        @Override
        public int getPid() {
            // Zero until set or parsed.
            return pid_;
        }

        /**
         * {@code int32 pid = 5;}
         * @param value The pid to set.
         * @return This builder for chaining.
         */
        public Builder setPid(int value) {

            // No range check: negative pids are accepted and later sized as ten-byte varints.
            pid_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * {@code int32 pid = 5;}
         * @return This builder for chaining.
         */
        public Builder clearPid() {
            // Clears the bit and zeroes the value, so the message keeps its default pid.
            bitField0_ = (bitField0_ & ~0x00000010);
            pid_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x20, which buildPartial0 maps to message presence bit 0x1.
         */
        private Object workingDirectory_ = "";

        /**
         * {@code optional string working_directory = 6;}
         * @return Whether the workingDirectory field is set.
         */
        public boolean hasWorkingDirectory() {
            // True after setWorkingDirectory or setWorkingDirectoryBytes, after parsing field 6,
            // or after a merge from a message that had it.
            return ((bitField0_ & 0x00000020) != 0);
        }

        /**
         * {@code optional string working_directory = 6;}
         * @return The workingDirectory.
         */
        public String getWorkingDirectory() {
            // Decodes a stored ByteString once.
            Object ref = workingDirectory_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                workingDirectory_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * {@code optional string working_directory = 6;}
         * @return The bytes for workingDirectory.
         */
        public com.google.protobuf.ByteString getWorkingDirectoryBytes() {
            // Encodes a stored String once.
            Object ref = workingDirectory_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                workingDirectory_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * {@code optional string working_directory = 6;}
         * @param value The workingDirectory to set.
         * @return This builder for chaining.
         */
        public Builder setWorkingDirectory(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Even empty text sets presence, so field 6 will be written with zero length.
            workingDirectory_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * {@code optional string working_directory = 6;}
         * @return This builder for chaining.
         */
        public Builder clearWorkingDirectory() {
            // Resets the value and drops presence, so the built message reports
            // hasWorkingDirectory false and writeTo omits field 6.
            workingDirectory_ = getDefaultInstance().getWorkingDirectory();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }

        /**
         * {@code optional string working_directory = 6;}
         * @param value The bytes for workingDirectory to set.
         * @return This builder for chaining.
         */
        public Builder setWorkingDirectoryBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            workingDirectory_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x40, mapped to message bit 0x2.
         */
        private int processorCount_;

        /**
         * {@code optional int32 processor_count = 7;}
         * @return Whether the processorCount field is set.
         */
        public boolean hasProcessorCount() {
            // True once set, even to 0.
            return ((bitField0_ & 0x00000040) != 0);
        }

        /**
         * {@code optional int32 processor_count = 7;}
         * @return The processorCount.
         */
        public int getProcessorCount() {
            // Returns 0 when unset; check hasProcessorCount to tell the cases apart.
            return processorCount_;
        }

        /**
         * {@code optional int32 processor_count = 7;}
         * @param value The processorCount to set.
         * @return This builder for chaining.
         */
        public Builder setProcessorCount(int value) {

            // A value of 0 still sets presence bit 0x40, so the built message writes
            // processor_count = 0.
            processorCount_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * {@code optional int32 processor_count = 7;}
         * @return This builder for chaining.
         */
        public Builder clearProcessorCount() {
            // Drops presence and zeroes the value, so field 7 is not written.
            bitField0_ = (bitField0_ & ~0x00000040);
            processorCount_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x80.
         */
        private Object ideProjectName_ = "";

        /**
         * <code>string ide_project_name = 8;</code>
         * @return The ideProjectName.
         */
        public String getIdeProjectName() {
            // Lazy decode and cache.
            Object ref = ideProjectName_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                ideProjectName_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>string ide_project_name = 8;</code>
         * @return The bytes for ideProjectName.
         */
        public com.google.protobuf.ByteString getIdeProjectNameBytes() {
            // Lazy encode and cache.
            Object ref = ideProjectName_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                ideProjectName_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>string ide_project_name = 8;</code>
         * @param value The ideProjectName to set.
         * @return This builder for chaining.
         */
        public Builder setIdeProjectName(String value) {
            // Null rejected; empty accepted but later omitted by writeTo.
            if (value == null) {
                throw new NullPointerException();
            }
            ideProjectName_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <code>string ide_project_name = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearIdeProjectName() {
            // Default restored, bit 0x80 cleared.
            ideProjectName_ = getDefaultInstance().getIdeProjectName();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }

        /**
         * <code>string ide_project_name = 8;</code>
         * @param value The bytes for ideProjectName to set.
         * @return This builder for chaining.
         */
        public Builder setIdeProjectNameBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            ideProjectName_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x100.
         */
        private Object clrVersion_ = "";

        /**
         * <code>string clr_version = 9;</code>
         * @return The clrVersion.
         */
        public String getClrVersion() {
            // Lazy decode and cache.
            Object ref = clrVersion_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                clrVersion_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>string clr_version = 9;</code>
         * @return The bytes for clrVersion.
         */
        public com.google.protobuf.ByteString getClrVersionBytes() {
            // Lazy encode and cache.
            Object ref = clrVersion_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                clrVersion_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>string clr_version = 9;</code>
         * @param value The clrVersion to set.
         * @return This builder for chaining.
         */
        public Builder setClrVersion(String value) {
            // Null rejected.
            if (value == null) {
                throw new NullPointerException();
            }
            clrVersion_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * <code>string clr_version = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearClrVersion() {
            // Default restored, bit 0x100 cleared.
            clrVersion_ = getDefaultInstance().getClrVersion();
            bitField0_ = (bitField0_ & ~0x00000100);
            onChanged();
            return this;
        }

        /**
         * <code>string clr_version = 9;</code>
         * @param value The bytes for clrVersion to set.
         * @return This builder for chaining.
         */
        public Builder setClrVersionBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            clrVersion_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x200.
         */
        private boolean isDotnetCore_;

        /**
         * <code>bool is_dotnet_core = 10;</code>
         * @return The isDotnetCore.
         */
        @Override
        public boolean getIsDotnetCore() {
            // False until set or parsed.
            return isDotnetCore_;
        }

        /**
         * <code>bool is_dotnet_core = 10;</code>
         * @param value The isDotnetCore to set.
         * @return This builder for chaining.
         */
        public Builder setIsDotnetCore(boolean value) {

            // setIsDotnetCore(false) still sets bit 0x200, so buildPartial0 copies false, and
            // writeTo still omits it.
            isDotnetCore_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <code>bool is_dotnet_core = 10;</code>
         * @return This builder for chaining.
         */
        public Builder clearIsDotnetCore() {
            // Clears the bit and the flag.
            bitField0_ = (bitField0_ & ~0x00000200);
            isDotnetCore_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x400, although the field number is 21.
         */
        private boolean isAttach_;

        /**
         * <code>bool is_attach = 21;</code>
         * @return The isAttach.
         */
        @Override
        public boolean getIsAttach() {
            // False until set or parsed.
            return isAttach_;
        }

        /**
         * <code>bool is_attach = 21;</code>
         * @param value The isAttach to set.
         * @return This builder for chaining.
         */
        public Builder setIsAttach(boolean value) {

            // Sets bit 0x400 for either value.
            isAttach_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        /**
         * <code>bool is_attach = 21;</code>
         * @return This builder for chaining.
         */
        public Builder clearIsAttach() {
            // Clears the bit and the flag.
            bitField0_ = (bitField0_ & ~0x00000400);
            isAttach_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x800, mapped to message presence bit 0x4.
         */
        private Object logFilePath_ = "";

        /**
         * <code>optional string log_file_path = 11;</code>
         * @return Whether the logFilePath field is set.
         */
        public boolean hasLogFilePath() {
            // True once set, even to empty text.
            return ((bitField0_ & 0x00000800) != 0);
        }

        /**
         * <code>optional string log_file_path = 11;</code>
         * @return The logFilePath.
         */
        public String getLogFilePath() {
            // Lazy decode and cache.
            Object ref = logFilePath_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                logFilePath_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string log_file_path = 11;</code>
         * @return The bytes for logFilePath.
         */
        public com.google.protobuf.ByteString getLogFilePathBytes() {
            // Lazy encode and cache.
            Object ref = logFilePath_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                logFilePath_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>optional string log_file_path = 11;</code>
         * @param value The logFilePath to set.
         * @return This builder for chaining.
         */
        public Builder setLogFilePath(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Empty text still sets presence, so field 11 is written with zero length.
            logFilePath_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * <code>optional string log_file_path = 11;</code>
         * @return This builder for chaining.
         */
        public Builder clearLogFilePath() {
            // Drops presence, so field 11 is omitted.
            logFilePath_ = getDefaultInstance().getLogFilePath();
            bitField0_ = (bitField0_ & ~0x00000800);
            onChanged();
            return this;
        }

        /**
         * <code>optional string log_file_path = 11;</code>
         * @param value The bytes for logFilePath to set.
         * @return This builder for chaining.
         */
        public Builder setLogFilePathBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            logFilePath_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x1000.
         */
        private long systemPhysicalMemory_;

        /**
         * <code>uint64 system_physical_memory = 12;</code>
         * @return The systemPhysicalMemory.
         */
        @Override
        public long getSystemPhysicalMemory() {
            // Raw long, possibly negative for large unsigned values.
            return systemPhysicalMemory_;
        }

        /**
         * <code>uint64 system_physical_memory = 12;</code>
         * @param value The systemPhysicalMemory to set.
         * @return This builder for chaining.
         */
        public Builder setSystemPhysicalMemory(long value) {

            // Any long is accepted; negative values stand for unsigned values at or above 2^63.
            systemPhysicalMemory_ = value;
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }

        /**
         * <code>uint64 system_physical_memory = 12;</code>
         * @return This builder for chaining.
         */
        public Builder clearSystemPhysicalMemory() {
            // Clears the bit and zeroes the value.
            bitField0_ = (bitField0_ & ~0x00001000);
            systemPhysicalMemory_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x2000.
         */
        private long vmStartTimeMs_;

        /**
         * <code>uint64 vm_start_time_ms = 13;</code>
         * @return The vmStartTimeMs.
         */
        @Override
        public long getVmStartTimeMs() {
            // Zero until set or parsed.
            return vmStartTimeMs_;
        }

        /**
         * <code>uint64 vm_start_time_ms = 13;</code>
         * @param value The vmStartTimeMs to set.
         * @return This builder for chaining.
         */
        public Builder setVmStartTimeMs(long value) {

            // Any long accepted; zero will not be written.
            vmStartTimeMs_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <code>uint64 vm_start_time_ms = 13;</code>
         * @return This builder for chaining.
         */
        public Builder clearVmStartTimeMs() {
            // Clears the bit and zeroes the value.
            bitField0_ = (bitField0_ & ~0x00002000);
            vmStartTimeMs_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x4000, mapped to message presence bit 0x8.
         */
        private Object jvmBootClassPath_ = "";

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @return Whether the jvmBootClassPath field is set.
         */
        public boolean hasJvmBootClassPath() {
            // True once set, even to empty text.
            return ((bitField0_ & 0x00004000) != 0);
        }

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @return The jvmBootClassPath.
         */
        public String getJvmBootClassPath() {
            // Lazy decode and cache.
            Object ref = jvmBootClassPath_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                jvmBootClassPath_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @return The bytes for jvmBootClassPath.
         */
        public com.google.protobuf.ByteString getJvmBootClassPathBytes() {
            // Lazy encode and cache.
            Object ref = jvmBootClassPath_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                jvmBootClassPath_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @param value The jvmBootClassPath to set.
         * @return This builder for chaining.
         */
        public Builder setJvmBootClassPath(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Empty text still marks presence.
            jvmBootClassPath_ = value;
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @return This builder for chaining.
         */
        public Builder clearJvmBootClassPath() {
            // Drops presence, so field 14 is omitted.
            jvmBootClassPath_ = getDefaultInstance().getJvmBootClassPath();
            bitField0_ = (bitField0_ & ~0x00004000);
            onChanged();
            return this;
        }

        /**
         * <code>optional string jvm_boot_class_path = 14;</code>
         * @param value The bytes for jvmBootClassPath to set.
         * @return This builder for chaining.
         */
        public Builder setJvmBootClassPathBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            jvmBootClassPath_ = value;
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }

        /**
         * Builder bit 0x8000, mapped to message presence bit 0x10.
         */
        private Object jvmOptions_ = "";

        /**
         * <code>optional string jvm_options = 15;</code>
         * @return Whether the jvmOptions field is set.
         */
        public boolean hasJvmOptions() {
            // True once set, even to empty text.
            return ((bitField0_ & 0x00008000) != 0);
        }

        /**
         * <code>optional string jvm_options = 15;</code>
         * @return The jvmOptions.
         */
        public String getJvmOptions() {
            // Lazy decode and cache.
            Object ref = jvmOptions_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                jvmOptions_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string jvm_options = 15;</code>
         * @return The bytes for jvmOptions.
         */
        public com.google.protobuf.ByteString getJvmOptionsBytes() {
            // Lazy encode and cache.
            Object ref = jvmOptions_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                jvmOptions_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>optional string jvm_options = 15;</code>
         * @param value The jvmOptions to set.
         * @return This builder for chaining.
         */
        public Builder setJvmOptions(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Empty text still marks presence.
            jvmOptions_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }

        /**
         * <code>optional string jvm_options = 15;</code>
         * @return This builder for chaining.
         */
        public Builder clearJvmOptions() {
            // Drops presence, so field 15 is omitted.
            jvmOptions_ = getDefaultInstance().getJvmOptions();
            bitField0_ = (bitField0_ & ~0x00008000);
            onChanged();
            return this;
        }

        /**
         * <code>optional string jvm_options = 15;</code>
         * @param value The bytes for jvmOptions to set.
         * @return This builder for chaining.
         */
        public Builder setJvmOptionsBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            jvmOptions_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared frozen empty list and is replaced by a private copy on the first
         * write.
         */
        private com.google.protobuf.LazyStringArrayList commandLine_ = com.google.protobuf.LazyStringArrayList.emptyList();

        /**
         * Copy-on-write: a frozen list (the shared empty one, one adopted in a merge, or one
         * already frozen by getCommandLineList or buildPartial0) is replaced by a modifiable copy
         * before any write. The bit is set either way, marking the field as touched.
         */
        private void ensureCommandLineIsMutable() {
            if (!commandLine_.isModifiable()) {
                commandLine_ = new com.google.protobuf.LazyStringArrayList(commandLine_);
            }
            bitField0_ |= 0x00010000;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @return A list containing the commandLine.
         */
        public com.google.protobuf.ProtocolStringList getCommandLineList() {
            // Freezes the live list before returning it, so the returned view stays fixed and the
            // next add copies the list first.
            commandLine_.makeImmutable();
            return commandLine_;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @return The count of commandLine.
         */
        public int getCommandLineCount() {
            // Reads the size without freezing the list.
            return commandLine_.size();
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param index The index of the element to return.
         * @return The commandLine at the given index.
         */
        public String getCommandLine(int index) {
            // Index must lie in 0 to count minus one.
            return commandLine_.get(index);
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param index The index of the value to return.
         * @return The bytes of the commandLine at the given index.
         */
        public com.google.protobuf.ByteString getCommandLineBytes(int index) {
            // UTF-8 bytes of one element.
            return commandLine_.getByteString(index);
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param index The index to set the value at.
         * @param value The commandLine to set.
         * @return This builder for chaining.
         */
        public Builder setCommandLine(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureCommandLineIsMutable();
            // set replaces an existing element and cannot extend the list; an index equal to the
            // count throws.
            commandLine_.set(index, value);
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param value The commandLine to add.
         * @return This builder for chaining.
         */
        public Builder addCommandLine(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureCommandLineIsMutable();
            // Appends after making sure the list is private.
            commandLine_.add(value);
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param values The commandLine to add.
         * @return This builder for chaining.
         */
        public Builder addAllCommandLine(Iterable<String> values) {
            ensureCommandLineIsMutable();
            // AbstractMessageLite.Builder.addAll rejects null elements with NullPointerException.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(values, commandLine_);
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @return This builder for chaining.
         */
        public Builder clearCommandLine() {
            // Falls back to the shared frozen empty list and clears bit 0x10000; a later add
            // copies it.
            commandLine_ = com.google.protobuf.LazyStringArrayList.emptyList();
            bitField0_ = (bitField0_ & ~0x00010000);;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string command_line = 16;</code>
         * @param value The bytes of the commandLine to add.
         * @return This builder for chaining.
         */
        public Builder addCommandLineBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 is checked before copy-on-write so an invalid value leaves the list untouched.
            checkByteStringIsUtf8(value);
            ensureCommandLineIsMutable();
            // The ByteString is stored as is and decoded on first get.
            commandLine_.add(value);
            bitField0_ |= 0x00010000;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared frozen empty list.
         */
        private com.google.protobuf.LazyStringArrayList processEnvironment_ = com.google.protobuf.LazyStringArrayList.emptyList();

        /**
         * Same copy-on-write rule as ensureCommandLineIsMutable, marking bit 0x20000.
         */
        private void ensureProcessEnvironmentIsMutable() {
            if (!processEnvironment_.isModifiable()) {
                processEnvironment_ = new com.google.protobuf.LazyStringArrayList(processEnvironment_);
            }
            bitField0_ |= 0x00020000;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @return A list containing the processEnvironment.
         */
        public com.google.protobuf.ProtocolStringList getProcessEnvironmentList() {
            // Freezes before returning, so the caller's view stays fixed while later adds copy.
            processEnvironment_.makeImmutable();
            return processEnvironment_;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @return The count of processEnvironment.
         */
        public int getProcessEnvironmentCount() {
            // Size without freezing.
            return processEnvironment_.size();
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param index The index of the element to return.
         * @return The processEnvironment at the given index.
         */
        public String getProcessEnvironment(int index) {
            // Index must lie in 0 to count minus one.
            return processEnvironment_.get(index);
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param index The index of the value to return.
         * @return The bytes of the processEnvironment at the given index.
         */
        public com.google.protobuf.ByteString getProcessEnvironmentBytes(int index) {
            // UTF-8 bytes of one entry.
            return processEnvironment_.getByteString(index);
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param index The index to set the value at.
         * @param value The processEnvironment to set.
         * @return This builder for chaining.
         */
        public Builder setProcessEnvironment(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureProcessEnvironmentIsMutable();
            // Replaces an existing entry; the index must already exist.
            processEnvironment_.set(index, value);
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param value The processEnvironment to add.
         * @return This builder for chaining.
         */
        public Builder addProcessEnvironment(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureProcessEnvironmentIsMutable();
            // Appends to the private copy.
            processEnvironment_.add(value);
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param values The processEnvironment to add.
         * @return This builder for chaining.
         */
        public Builder addAllProcessEnvironment(Iterable<String> values) {
            ensureProcessEnvironmentIsMutable();
            // Null elements are rejected with NullPointerException.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(values, processEnvironment_);
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @return This builder for chaining.
         */
        public Builder clearProcessEnvironment() {
            // Back to the shared empty list, bit 0x20000 cleared.
            processEnvironment_ = com.google.protobuf.LazyStringArrayList.emptyList();
            bitField0_ = (bitField0_ & ~0x00020000);;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string process_environment = 17;</code>
         * @param value The bytes of the processEnvironment to add.
         * @return This builder for chaining.
         */
        public Builder addProcessEnvironmentBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 checked before any copy is made.
            checkByteStringIsUtf8(value);
            ensureProcessEnvironmentIsMutable();
            // Stored as bytes and decoded on first get.
            processEnvironment_.add(value);
            bitField0_ |= 0x00020000;
            onChanged();
            return this;
        }

        /**
         * Holds the shared empty list or a list adopted from elsewhere (bit 0x40000 clear), or a
         * private ArrayList (bit set); it is null while jvmPropertyBuilder_ exists.
         */
        private java.util.List<KeyValuePairProto>                                       jvmProperty_        = java.util.Collections.emptyList();
        /**
         * Created lazily only when a caller asks for nested builders; from then on it owns the
         * elements.
         */
        private com.google.protobuf.RepeatedFieldBuilder<KeyValuePairProto, KeyValuePairProto.Builder, KeyValuePairProtoOrBuilder> jvmPropertyBuilder_;

        /**
         * Uses the ownership bit instead of isModifiable because this is a plain java.util List:
         * while the bit is clear, the current list is copied into a new ArrayList before any
         * write.
         */
        private void ensureJvmPropertyIsMutable() {
            if (!((bitField0_ & 0x00040000) != 0)) {
                jvmProperty_ = new java.util.ArrayList<KeyValuePairProto>(jvmProperty_);
                bitField0_ |= 0x00040000;
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public java.util.List<KeyValuePairProto> getJvmPropertyList() {
            if (jvmPropertyBuilder_ == null) {
                // Wrapped read-only so edits must go through the builder methods that keep the
                // ownership bit right.
                return java.util.Collections.unmodifiableList(jvmProperty_);
            }
            else {
                // The field builder builds its current messages into a list.
                return jvmPropertyBuilder_.getMessageList();
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public int getJvmPropertyCount() {
            if (jvmPropertyBuilder_ == null) {
                // Size of the plain list when no field builder exists.
                return jvmProperty_.size();
            }
            else {
                // Element count held by the field builder.
                return jvmPropertyBuilder_.getCount();
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public KeyValuePairProto getJvmProperty(int index) {
            if (jvmPropertyBuilder_ == null) {
                // Index must lie in 0 to count minus one.
                return jvmProperty_.get(index);
            }
            else {
                // Builds the element at index from the field builder.
                return jvmPropertyBuilder_.getMessage(index);
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder setJvmProperty(int index, KeyValuePairProto value) {
            // The null check here covers the list branch.
            if (jvmPropertyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureJvmPropertyIsMutable();
                jvmProperty_.set(index, value);
                // In the list branch the builder notifies its own parent; the field builder
                // reports changes through the parent it was given at creation.
                onChanged();
            }
            else {
                jvmPropertyBuilder_.setMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder setJvmProperty(int index, KeyValuePairProto.Builder builderForValue) {
            if (jvmPropertyBuilder_ == null) {
                ensureJvmPropertyIsMutable();
                // builderForValue is built at call time, so later edits to that builder do not
                // reach this list.
                jvmProperty_.set(index, builderForValue.build());
                onChanged();
            }
            else {
                jvmPropertyBuilder_.setMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder addJvmProperty(KeyValuePairProto value) {
            if (jvmPropertyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureJvmPropertyIsMutable();
                // Appends after ensuring the list is private.
                jvmProperty_.add(value);
                onChanged();
            }
            else {
                jvmPropertyBuilder_.addMessage(value);
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder addJvmProperty(int index, KeyValuePairProto value) {
            if (jvmPropertyBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureJvmPropertyIsMutable();
                // An index equal to the count appends at the end.
                jvmProperty_.add(index, value);
                onChanged();
            }
            else {
                jvmPropertyBuilder_.addMessage(index, value);
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder addJvmProperty(KeyValuePairProto.Builder builderForValue) {
            if (jvmPropertyBuilder_ == null) {
                ensureJvmPropertyIsMutable();
                // The element is built immediately and appended.
                jvmProperty_.add(builderForValue.build());
                onChanged();
            }
            else {
                jvmPropertyBuilder_.addMessage(builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder addJvmProperty(int index, KeyValuePairProto.Builder builderForValue) {
            if (jvmPropertyBuilder_ == null) {
                ensureJvmPropertyIsMutable();
                // Builds the element and inserts it at index.
                jvmProperty_.add(index, builderForValue.build());
                onChanged();
            }
            else {
                jvmPropertyBuilder_.addMessage(index, builderForValue.build());
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder addAllJvmProperty(Iterable<? extends KeyValuePairProto> values) {
            if (jvmPropertyBuilder_ == null) {
                ensureJvmPropertyIsMutable();
                // Appends every element of values to the private list.
                com.google.protobuf.AbstractMessageLite.Builder.addAll(values, jvmProperty_);
                onChanged();
            }
            else {
                jvmPropertyBuilder_.addAllMessages(values);
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder clearJvmProperty() {
            if (jvmPropertyBuilder_ == null) {
                // Back to the shared empty list with the ownership bit cleared, so the next write
                // copies it.
                jvmProperty_ = java.util.Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00040000);
                onChanged();
            }
            else {
                // Empties the field builder, which stays in use.
                jvmPropertyBuilder_.clear();
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public Builder removeJvmProperty(int index) {
            if (jvmPropertyBuilder_ == null) {
                ensureJvmPropertyIsMutable();
                // Removes by index from a private copy; later elements shift down.
                jvmProperty_.remove(index);
                onChanged();
            }
            else {
                jvmPropertyBuilder_.remove(index);
            }
            return this;
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public KeyValuePairProto.Builder getJvmPropertyBuilder(int index) {
            // Forces creation of the field builder, which then holds the elements for the rest of
            // this builder's life unless a merge into an empty field builder replaces it.
            return internalGetJvmPropertyFieldBuilder().getBuilder(index);
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public KeyValuePairProtoOrBuilder getJvmPropertyOrBuilder(int index) {
            if (jvmPropertyBuilder_ == null) {
                // Returns the stored message when no field builder exists.
                return jvmProperty_.get(index);
            }
            else {
                // Returns the live nested builder if one was created, otherwise the message.
                return jvmPropertyBuilder_.getMessageOrBuilder(index);
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public java.util.List<? extends KeyValuePairProtoOrBuilder> getJvmPropertyOrBuilderList() {
            if (jvmPropertyBuilder_ != null) {
                // Live view through the field builder, mixing builders and messages.
                return jvmPropertyBuilder_.getMessageOrBuilderList();
            }
            else {
                return java.util.Collections.unmodifiableList(jvmProperty_);
            }
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public KeyValuePairProto.Builder addJvmPropertyBuilder() {
            // Appends a builder seeded with the default KeyValuePairProto; its edits appear when
            // this builder is built.
            return internalGetJvmPropertyFieldBuilder().addBuilder(KeyValuePairProto.getDefaultInstance());
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public KeyValuePairProto.Builder addJvmPropertyBuilder(int index) {
            // Inserts a default-seeded nested builder at index.
            return internalGetJvmPropertyFieldBuilder().addBuilder(index,
                    KeyValuePairProto.getDefaultInstance());
        }

        /**
         * <code>repeated .com.alvero.protocol.KeyValuePairProto jvm_property = 18;</code>
         */
        public java.util.List<KeyValuePairProto.Builder> getJvmPropertyBuilderList() {
            // Returns the nested builders, creating the field builder if needed.
            return internalGetJvmPropertyFieldBuilder().getBuilderList();
        }

        private com.google.protobuf.RepeatedFieldBuilder<KeyValuePairProto, KeyValuePairProto.Builder, KeyValuePairProtoOrBuilder> internalGetJvmPropertyFieldBuilder() {
            if (jvmPropertyBuilder_ == null) {
                // Seeds the field builder with the current list and whether it is privately owned
                // (bit 0x40000), so it knows whether to copy before writing; the parent for
                // children and isClean let nested edits reach this builder's own parent.
                jvmPropertyBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<KeyValuePairProto, KeyValuePairProto.Builder, KeyValuePairProtoOrBuilder>(
                        jvmProperty_,
                        ((bitField0_ & 0x00040000) != 0),
                        getParentForChildren(),
                        isClean());
                // Nulls the list so every later access takes the field-builder branch.
                jvmProperty_ = null;
            }
            return jvmPropertyBuilder_;
        }

        /**
         * Builder bit 0x80000.
         */
        private Object agentFullName_ = "";

        /**
         * <code>string agent_full_name = 19;</code>
         * @return The agentFullName.
         */
        public String getAgentFullName() {
            // Lazy decode and cache.
            Object ref = agentFullName_;
            if (!(ref instanceof String)) {
                String s = ((com.google.protobuf.ByteString) ref).toStringUtf8();
                agentFullName_ = s;
                return s;
            }
            else {
                return (String) ref;
            }
        }

        /**
         * <code>string agent_full_name = 19;</code>
         * @return The bytes for agentFullName.
         */
        public com.google.protobuf.ByteString getAgentFullNameBytes() {
            // Lazy encode and cache.
            Object ref = agentFullName_;
            if (ref instanceof String) {
                com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
                agentFullName_ = b;
                return b;
            }
            else {
                return (com.google.protobuf.ByteString) ref;
            }
        }

        /**
         * <code>string agent_full_name = 19;</code>
         * @param value The agentFullName to set.
         * @return This builder for chaining.
         */
        public Builder setAgentFullName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Null rejected; empty accepted but omitted by writeTo.
            agentFullName_ = value;
            bitField0_ |= 0x00080000;
            onChanged();
            return this;
        }

        /**
         * <code>string agent_full_name = 19;</code>
         * @return This builder for chaining.
         */
        public Builder clearAgentFullName() {
            // Default restored, bit 0x80000 cleared.
            agentFullName_ = getDefaultInstance().getAgentFullName();
            bitField0_ = (bitField0_ & ~0x00080000);
            onChanged();
            return this;
        }

        /**
         * <code>string agent_full_name = 19;</code>
         * @param value The bytes for agentFullName to set.
         * @return This builder for chaining.
         */
        public Builder setAgentFullNameBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 check before storing.
            checkByteStringIsUtf8(value);
            agentFullName_ = value;
            bitField0_ |= 0x00080000;
            onChanged();
            return this;
        }

        /**
         * Starts as the shared frozen empty list.
         */
        private com.google.protobuf.LazyStringArrayList garbageCollectorName_ = com.google.protobuf.LazyStringArrayList.emptyList();

        /**
         * Copy-on-write as for the other string lists, marking bit 0x100000.
         */
        private void ensureGarbageCollectorNameIsMutable() {
            if (!garbageCollectorName_.isModifiable()) {
                garbageCollectorName_ = new com.google.protobuf.LazyStringArrayList(garbageCollectorName_);
            }
            bitField0_ |= 0x00100000;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @return A list containing the garbageCollectorName.
         */
        public com.google.protobuf.ProtocolStringList getGarbageCollectorNameList() {
            // Freezes before returning; the next add copies the list.
            garbageCollectorName_.makeImmutable();
            return garbageCollectorName_;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @return The count of garbageCollectorName.
         */
        public int getGarbageCollectorNameCount() {
            // Size without freezing.
            return garbageCollectorName_.size();
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param index The index of the element to return.
         * @return The garbageCollectorName at the given index.
         */
        public String getGarbageCollectorName(int index) {
            // Index must lie in 0 to count minus one.
            return garbageCollectorName_.get(index);
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param index The index of the value to return.
         * @return The bytes of the garbageCollectorName at the given index.
         */
        public com.google.protobuf.ByteString getGarbageCollectorNameBytes(int index) {
            // UTF-8 bytes of one collector name.
            return garbageCollectorName_.getByteString(index);
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param index The index to set the value at.
         * @param value The garbageCollectorName to set.
         * @return This builder for chaining.
         */
        public Builder setGarbageCollectorName(int index, String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureGarbageCollectorNameIsMutable();
            // Replaces an existing name; the index must already exist.
            garbageCollectorName_.set(index, value);
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param value The garbageCollectorName to add.
         * @return This builder for chaining.
         */
        public Builder addGarbageCollectorName(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureGarbageCollectorNameIsMutable();
            // Appends to the private copy.
            garbageCollectorName_.add(value);
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param values The garbageCollectorName to add.
         * @return This builder for chaining.
         */
        public Builder addAllGarbageCollectorName(Iterable<String> values) {
            ensureGarbageCollectorNameIsMutable();
            // Null elements are rejected with NullPointerException.
            com.google.protobuf.AbstractMessageLite.Builder.addAll(values, garbageCollectorName_);
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @return This builder for chaining.
         */
        public Builder clearGarbageCollectorName() {
            // Back to the shared empty list, bit 0x100000 cleared.
            garbageCollectorName_ = com.google.protobuf.LazyStringArrayList.emptyList();
            bitField0_ = (bitField0_ & ~0x00100000);;
            onChanged();
            return this;
        }

        /**
         * <code>repeated string garbage_collector_name = 20;</code>
         * @param value The bytes of the garbageCollectorName to add.
         * @return This builder for chaining.
         */
        public Builder addGarbageCollectorNameBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // UTF-8 checked before the list is copied.
            checkByteStringIsUtf8(value);
            ensureGarbageCollectorNameIsMutable();
            // Stored as bytes and decoded on first get.
            garbageCollectorName_.add(value);
            bitField0_ |= 0x00100000;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.PropertyTableProto)
    }

    // @@protoc_insertion_point(class_scope:com.alvero.protocol.generated.PropertyTableProto)
    private static final PropertyTableProto                     DEFAULT_INSTANCE;
    static {
        // Runs the runtime's version check before the default instance exists; if it throws, class
        // initialization fails and no instance is created.
        com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
                com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "", "PropertyTableProto");
        // The single shared default; newBuilder, toBuilder and mergeFrom compare against it by
        // identity.
        DEFAULT_INSTANCE = new PropertyTableProto();
    }

    public static PropertyTableProto getDefaultInstance() {
        // The same instance on every call.
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses by merging into a fresh Builder and then calling buildPartial. On any failure the
     * thrown InvalidProtocolBufferException carries the partly parsed message through
     * setUnfinishedMessage, so callers can see what was read before the error.
     */
    private static final com.google.protobuf.Parser<PropertyTableProto> PARSER = new com.google.protobuf.AbstractParser<PropertyTableProto>() {
                                                                                   @Override
                                                                                   public PropertyTableProto parsePartialFrom(com.google.protobuf.CodedInputStream input,
                                                                                                                              com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                                                                                           throws com.google.protobuf.InvalidProtocolBufferException {
                                                                                       Builder builder = newBuilder();
                                                                                       try {
                                                                                           builder.mergeFrom(input, extensionRegistry);
                                                                                       }
                                                                                       catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                                                                           // The fields read before the error are attached to
                                                                                           // the exception.
                                                                                           throw e.setUnfinishedMessage(builder.buildPartial());
                                                                                       }
                                                                                       catch (com.google.protobuf.UninitializedMessageException e) {
                                                                                           // Converted to the parser's declared exception type,
                                                                                           // with the partial message attached.
                                                                                           throw e.asInvalidProtocolBufferException()
                                                                                                   .setUnfinishedMessage(builder.buildPartial());
                                                                                       }
                                                                                       catch (java.io.IOException e) {
                                                                                           // Any other IOException is wrapped so callers only
                                                                                           // catch InvalidProtocolBufferException, still
                                                                                           // carrying the partial message.
                                                                                           throw new com.google.protobuf.InvalidProtocolBufferException(e)
                                                                                                   .setUnfinishedMessage(builder.buildPartial());
                                                                                       }
                                                                                       // buildPartial, not build, since this message checks
                                                                                       // nothing at build time.
                                                                                       return builder.buildPartial();
                                                                                   }
                                                                               };

    public static com.google.protobuf.Parser<PropertyTableProto> parser() {
        // The shared parser that every parseFrom overload uses.
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<PropertyTableProto> getParserForType() {
        // Same parser, reached through an instance.
        return PARSER;
    }

    @Override
    public PropertyTableProto getDefaultInstanceForType() {
        // The shared default instance, reached through an instance.
        return DEFAULT_INSTANCE;
    }

}

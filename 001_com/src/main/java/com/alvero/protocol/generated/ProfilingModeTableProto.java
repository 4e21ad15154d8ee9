package com.alvero.protocol.generated;

// @@protoc_insertion_point(message:com.alvero.protocol.generated.ProfilingModeTableProto)
public final class ProfilingModeTableProto extends
                                                                  com.google.protobuf.GeneratedMessage
                                                                  implements
                                                                  // @@protoc_insertion_point(message_implements:com.alvero.protocol.generated.ProfilingModeTableProto)
                                                                  ProfilingModeTableProtoOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Presence bits for the message fields only: 0x1 means cpu_options is set and 0x2 means
     * alloc_options is set. The enum fields have no presence bit and count as unset when their
     * value is 0.
     */
    private int bitField0_;

    static {
        // This fails at class load when the protobuf runtime is not compatible with the 4.34.1
        // generated code this class expects.
        com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
                com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC, /* major= */ 4,
                /* minor= */ 34, /* patch= */ 1,
                /* suffix= */ "",
                "ProfilingModeTableProto");
    }

    // Use ProfilingModeTableProto.newBuilder() to construct.
    private ProfilingModeTableProto(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
        super(builder);
    }

    /**
     * This constructor is used for the default instance and by the parser. Every enum starts at 0,
     * which getters and merge logic treat as unset.
     */
    private ProfilingModeTableProto() {
        allocMode_ = 0;
        cpuMode_ = 0;
        exceptionMode_ = 0;
        jfrMode_ = 0;
        monitorMode_ = 0;
        telemetryMode_ = 0;
        threadMode_ = 0;
    }

    public static final com.google.protobuf.Descriptors.Descriptor
    getDescriptor() {
        return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
        return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor;
    }

    @Override
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ProfilingModeTableProto.class, Builder.class);
    }

    public static final int CPU_MODE_FIELD_NUMBER = 1;
    private int                   cpuMode_ = 0;

    /**
     * <pre>
     * what profiling mode must be used for profiling CPU usage
     * </pre>
     *
     * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
     *
     * @return The enum numeric value on the wire for cpuMode.
     */
    @Override
    public int getCpuModeValue() {
        return cpuMode_;
    }

    /**
     * <pre>
     * what profiling mode must be used for profiling CPU usage
     * </pre>
     *
     * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
     *
     * @return The cpuMode.
     */
    @Override
    public CpuProfilingMode getCpuMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getCpuModeValue.
        CpuProfilingMode result = CpuProfilingMode.forNumber(cpuMode_);
        return result == null ? CpuProfilingMode.UNRECOGNIZED : result;
    }

    public static final int ALLOC_MODE_FIELD_NUMBER = 2;
    private int                   allocMode_ = 0;

    /**
     * <pre>
     * what profiling mode must be used for profiling memory allocations
     * </pre>
     *
     * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
     *
     * @return The enum numeric value on the wire for allocMode.
     */
    @Override
    public int getAllocModeValue() {
        return allocMode_;
    }

    /**
     * <pre>
     * what profiling mode must be used for profiling memory allocations
     * </pre>
     *
     * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
     *
     * @return The allocMode.
     */
    @Override
    public AllocationProfilingMode getAllocMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getAllocModeValue.
        AllocationProfilingMode result = AllocationProfilingMode.forNumber(allocMode_);
        return result == null ? AllocationProfilingMode.UNRECOGNIZED : result;
    }

    public static final int THREAD_MODE_FIELD_NUMBER = 3;
    private int                   threadMode_ = 0;

    /**
     * <pre>
     * what profiling mode must be used for collectiing thread telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
     *
     * @return The enum numeric value on the wire for threadMode.
     */
    @Override
    public int getThreadModeValue() {
        return threadMode_;
    }

    /**
     * <pre>
     * what profiling mode must be used for collectiing thread telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
     *
     * @return The threadMode.
     */
    @Override
    public ThreadProfilingMode getThreadMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getThreadModeValue.
        ThreadProfilingMode result = ThreadProfilingMode.forNumber(threadMode_);
        return result == null ? ThreadProfilingMode.UNRECOGNIZED : result;
    }

    public static final int EXCEPTION_MODE_FIELD_NUMBER = 4;
    private int                   exceptionMode_ = 0;

    /**
     * <pre>
     * specifies the mode of collecting exception telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
     *
     * @return The enum numeric value on the wire for exceptionMode.
     */
    @Override
    public int getExceptionModeValue() {
        return exceptionMode_;
    }

    /**
     * <pre>
     * specifies the mode of collecting exception telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
     *
     * @return The exceptionMode.
     */
    @Override
    public ExceptionProfilingMode getExceptionMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getExceptionModeValue.
        ExceptionProfilingMode result = ExceptionProfilingMode.forNumber(exceptionMode_);
        return result == null ? ExceptionProfilingMode.UNRECOGNIZED : result;
    }

    public static final int MONITOR_MODE_FIELD_NUMBER = 5;
    private int                   monitorMode_ = 0;

    /**
     * <pre>
     * specifies the mode of collecting monitor telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
     *
     * @return The enum numeric value on the wire for monitorMode.
     */
    @Override
    public int getMonitorModeValue() {
        return monitorMode_;
    }

    /**
     * <pre>
     * specifies the mode of collecting monitor telemetry
     * </pre>
     *
     * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
     *
     * @return The monitorMode.
     */
    @Override
    public MonitorProfilingMode getMonitorMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getMonitorModeValue.
        MonitorProfilingMode result = MonitorProfilingMode.forNumber(monitorMode_);
        return result == null ? MonitorProfilingMode.UNRECOGNIZED : result;
    }

    public static final int TELEMETRY_MODE_FIELD_NUMBER = 6;
    private int                   telemetryMode_ = 0;

    /**
     * <pre>
     * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
     * </pre>
     *
     * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
     *
     * @return The enum numeric value on the wire for telemetryMode.
     */
    @Override
    public int getTelemetryModeValue() {
        return telemetryMode_;
    }

    /**
     * <pre>
     * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
     * </pre>
     *
     * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
     *
     * @return The telemetryMode.
     */
    @Override
    public TelemetryMode getTelemetryMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getTelemetryModeValue.
        TelemetryMode result = TelemetryMode.forNumber(telemetryMode_);
        return result == null ? TelemetryMode.UNRECOGNIZED : result;
    }

    public static final int JFR_MODE_FIELD_NUMBER = 7;
    private int                   jfrMode_ = 0;

    /**
     * <pre>
     * specifies the mode of collecting JFR data
     * </pre>
     *
     * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
     *
     * @return The enum numeric value on the wire for jfrMode.
     */
    @Override
    public int getJfrModeValue() {
        return jfrMode_;
    }

    /**
     * <pre>
     * specifies the mode of collecting JFR data
     * </pre>
     *
     * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
     *
     * @return The jfrMode.
     */
    @Override
    public JfrMode getJfrMode() {
        // A number with no matching constant maps to UNRECOGNIZED instead of null. The raw number
        // stays available from getJfrModeValue.
        JfrMode result = JfrMode.forNumber(jfrMode_);
        return result == null ? JfrMode.UNRECOGNIZED : result;
    }

    public static final int CPU_OPTIONS_FIELD_NUMBER = 8;
    private CpuProfilingOptions   cpuOptions_;

    /**
     * <pre>
     * options for CPU profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
     * @return Whether the cpuOptions field is set.
     */
    @Override
    public boolean hasCpuOptions() {
        // This reads message bit 0x1, unlike the builder, which tracks cpu_options at 0x80.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <pre>
     * options for CPU profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
     * @return The cpuOptions.
     */
    @Override
    public CpuProfilingOptions getCpuOptions() {
        // An unset field reads as the shared default instance, never null. Use hasCpuOptions to
        // tell unset from empty.
        return cpuOptions_ == null ? CpuProfilingOptions.getDefaultInstance() : cpuOptions_;
    }

    /**
     * <pre>
     * options for CPU profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
     */
    @Override
    public CpuProfilingOptionsOrBuilder getCpuOptionsOrBuilder() {
        return cpuOptions_ == null ? CpuProfilingOptions.getDefaultInstance() : cpuOptions_;
    }

    public static final int ALLOC_OPTIONS_FIELD_NUMBER = 9;
    private AllocationProfilingOptions allocOptions_;

    /**
     * <pre>
     * options for memory allocation profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
     * @return Whether the allocOptions field is set.
     */
    @Override
    public boolean hasAllocOptions() {
        // This reads message bit 0x2, unlike the builder, which tracks alloc_options at 0x100.
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <pre>
     * options for memory allocation profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
     * @return The allocOptions.
     */
    @Override
    public AllocationProfilingOptions getAllocOptions() {
        // An unset field reads as the shared default instance, never null. Use hasAllocOptions to
        // tell unset from empty.
        return allocOptions_ == null ? AllocationProfilingOptions.getDefaultInstance()
                                     : allocOptions_;
    }

    /**
     * <pre>
     * options for memory allocation profiling
     * </pre>
     *
     * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
     */
    @Override
    public AllocationProfilingOptionsOrBuilder getAllocOptionsOrBuilder() {
        return allocOptions_ == null ? AllocationProfilingOptions.getDefaultInstance()
                                     : allocOptions_;
    }

    /**
     * The value -1 means not yet computed, 1 means initialized and 0 means not. With no required
     * fields the answer is always 1.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
    throws java.io.IOException {
        // An enum field equal to its OFF number is omitted from the output, so readers see it as
        // the default. This check must match the one in getSerializedSize.
        if (cpuMode_ != CpuProfilingMode.CPU_MODE_OFF.getNumber()) {
            output.writeEnum(1, cpuMode_);
        }
        if (allocMode_ != AllocationProfilingMode.ALLOC_MODE_OFF.getNumber()) {
            output.writeEnum(2, allocMode_);
        }
        if (threadMode_ != ThreadProfilingMode.THREAD_MODE_OFF.getNumber()) {
            output.writeEnum(3, threadMode_);
        }
        if (exceptionMode_ != ExceptionProfilingMode.EXCEPTION_MODE_OFF.getNumber()) {
            output.writeEnum(4, exceptionMode_);
        }
        if (monitorMode_ != MonitorProfilingMode.MONITOR_MODE_OFF.getNumber()) {
            output.writeEnum(5, monitorMode_);
        }
        if (telemetryMode_ != TelemetryMode.TELEMETRY_MODE_OFF.getNumber()) {
            output.writeEnum(6, telemetryMode_);
        }
        if (jfrMode_ != JfrMode.JFR_MODE_OFF.getNumber()) {
            output.writeEnum(7, jfrMode_);
        }
        // Nested options are written whenever their presence bit is set, even when they equal the
        // default instance.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(8, getCpuOptions());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            output.writeMessage(9, getAllocOptions());
        }
        // Unknown fields are written last, after the known fields in field-number order.
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // The value -1 means not yet computed. Caching is valid because a built message never
        // changes.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        // These conditions must mirror writeTo exactly, or the cached size and the written bytes
        // will disagree.
        if (cpuMode_ != CpuProfilingMode.CPU_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(1, cpuMode_);
        }
        if (allocMode_ != AllocationProfilingMode.ALLOC_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(2, allocMode_);
        }
        if (threadMode_ != ThreadProfilingMode.THREAD_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(3, threadMode_);
        }
        if (exceptionMode_ != ExceptionProfilingMode.EXCEPTION_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(4, exceptionMode_);
        }
        if (monitorMode_ != MonitorProfilingMode.MONITOR_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(5, monitorMode_);
        }
        if (telemetryMode_ != TelemetryMode.TELEMETRY_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(6, telemetryMode_);
        }
        if (jfrMode_ != JfrMode.JFR_MODE_OFF.getNumber()) {
            size += com.google.protobuf.CodedOutputStream
                    .computeEnumSize(7, jfrMode_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(8, getCpuOptions());
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeMessageSize(9, getAllocOptions());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any other type is handed to the generic reflective comparison instead of returning false
        // outright.
        if (!(obj instanceof ProfilingModeTableProto)) {
            return super.equals(obj);
        }
        ProfilingModeTableProto other = (ProfilingModeTableProto)obj;

        // Enums are compared by raw number, so two different unrecognized values are unequal even
        // though both getters return UNRECOGNIZED.
        if (allocMode_ != other.allocMode_) return false;
        if (cpuMode_ != other.cpuMode_) return false;
        if (exceptionMode_ != other.exceptionMode_) return false;
        if (jfrMode_ != other.jfrMode_) return false;
        if (monitorMode_ != other.monitorMode_) return false;
        if (telemetryMode_ != other.telemetryMode_) return false;
        if (threadMode_ != other.threadMode_) return false;
        // Presence must match as well as content. A set default instance is unequal to an unset
        // field.
        if (hasCpuOptions() != other.hasCpuOptions()) return false;
        if (hasCpuOptions()) {
            if (!getCpuOptions()
                    .equals(other.getCpuOptions())) return false;
        }
        if (hasAllocOptions() != other.hasAllocOptions()) return false;
        if (hasAllocOptions()) {
            if (!getAllocOptions()
                    .equals(other.getAllocOptions())) return false;
        }
        // Unknown fields take part in equality, so messages differing only in fields not known
        // here compare unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The value 0 means not yet computed. A hash that happens to equal 0 is therefore
        // recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Each field adds its number and then its value. For example, allocMode 2 turns h into 53
        // * (37 * h + 2) + 2. Enum raw values are hashed, so unrecognized numbers still
        // distinguish messages.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + ALLOC_MODE_FIELD_NUMBER;
        hash = (53 * hash) + allocMode_;
        hash = (37 * hash) + CPU_MODE_FIELD_NUMBER;
        hash = (53 * hash) + cpuMode_;
        hash = (37 * hash) + EXCEPTION_MODE_FIELD_NUMBER;
        hash = (53 * hash) + exceptionMode_;
        hash = (37 * hash) + JFR_MODE_FIELD_NUMBER;
        hash = (53 * hash) + jfrMode_;
        hash = (37 * hash) + MONITOR_MODE_FIELD_NUMBER;
        hash = (53 * hash) + monitorMode_;
        hash = (37 * hash) + TELEMETRY_MODE_FIELD_NUMBER;
        hash = (53 * hash) + telemetryMode_;
        hash = (37 * hash) + THREAD_MODE_FIELD_NUMBER;
        hash = (53 * hash) + threadMode_;
        // Options are hashed only when present, matching equals, which ignores absent options.
        if (hasCpuOptions()) {
            hash = (37 * hash) + CPU_OPTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getCpuOptions().hashCode();
        }
        if (hasAllocOptions()) {
            hash = (37 * hash) + ALLOC_OPTIONS_FIELD_NUMBER;
            hash = (53 * hash) + getAllocOptions().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static ProfilingModeTableProto parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ProfilingModeTableProto parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProfilingModeTableProto parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ProfilingModeTableProto parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProfilingModeTableProto parseFrom(byte[] data)
    throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ProfilingModeTableProto parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ProfilingModeTableProto parseFrom(java.io.InputStream input)
    throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static ProfilingModeTableProto parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static ProfilingModeTableProto parseDelimitedFrom(java.io.InputStream input)
    throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static ProfilingModeTableProto parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ProfilingModeTableProto parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static ProfilingModeTableProto parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(ProfilingModeTableProto prototype) {
        // Fields of the prototype override the defaults using mergeFrom's rules, so zero enum
        // values are not copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge, because a new Builder already holds the same zero
        // values.
        return this == DEFAULT_INSTANCE
               ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            com.google.protobuf.AbstractMessage.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code com.alvero.protocol.generated.ProfilingModeTableProto}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:com.alvero.protocol.generated.ProfilingModeTableProto)
            ProfilingModeTableProtoOrBuilder {
        public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
            return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor;
        }

        @Override
        protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ProfilingModeTableProto.class, Builder.class);
        }

        // Construct using ProfilingModeTableProto.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                com.google.protobuf.AbstractMessage.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * The flag forces field builders to be created eagerly. It is only relevant when the
         * library's global builder setting is on.
         */
        private void maybeForceBuilderInitialization() {
            if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                internalGetCpuOptionsFieldBuilder();
                internalGetAllocOptionsFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            bitField0_ = 0;
            cpuMode_ = 0;
            allocMode_ = 0;
            threadMode_ = 0;
            exceptionMode_ = 0;
            monitorMode_ = 0;
            telemetryMode_ = 0;
            jfrMode_ = 0;
            cpuOptions_ = null;
            // Nested builders are disposed as well as nulled, so they no longer notify this
            // builder. Otherwise a stale value could resurface through one of them.
            if (cpuOptionsBuilder_ != null) {
                cpuOptionsBuilder_.dispose();
                cpuOptionsBuilder_ = null;
            }
            allocOptions_ = null;
            if (allocOptionsBuilder_ != null) {
                allocOptionsBuilder_.dispose();
                allocOptionsBuilder_ = null;
            }
            return this;
        }

        @Override
        public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
            return Database.internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor;
        }

        @Override
        public ProfilingModeTableProto getDefaultInstanceForType() {
            return ProfilingModeTableProto.getDefaultInstance();
        }

        @Override
        public ProfilingModeTableProto build() {
            // This check can never fail here, because isInitialized always returns true for this
            // type.
            ProfilingModeTableProto result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ProfilingModeTableProto buildPartial() {
            ProfilingModeTableProto result = new ProfilingModeTableProto(this);
            // When no builder bit is set, every field keeps its constructor default, so the copy
            // step can be skipped.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * The builder keeps its own presence bits, laid out differently from the message's.
         * Builder bits: allocMode 0x1, cpuMode 0x2, exceptionMode 0x4, jfrMode 0x8, monitorMode
         * 0x10, telemetryMode 0x20, threadMode 0x40, cpuOptions 0x80, allocOptions 0x100. An enum
         * value is copied only when its builder bit is set. Otherwise the result keeps the 0 its
         * constructor assigned.
         */
        private void buildPartial0(ProfilingModeTableProto result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.cpuMode_ = cpuMode_;
            }
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.allocMode_ = allocMode_;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.threadMode_ = threadMode_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.exceptionMode_ = exceptionMode_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.monitorMode_ = monitorMode_;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.telemetryMode_ = telemetryMode_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.jfrMode_ = jfrMode_;
            }
            // The message keeps presence bits only for the two nested options, at 0x1 (cpuOptions)
            // and 0x2 (allocOptions). Builder bits 0x80 and 0x100 are moved down to them here. For
            // example, builder bits 0x182 become message bits 0x3 plus a copied cpuMode. Changing
            // either layout without the other breaks hasCpuOptions and hasAllocOptions.
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000080) != 0)) {
                // When a nested builder exists it holds the live value and cpuOptions_ has been
                // nulled, so the value must be built from the builder.
                result.cpuOptions_ = cpuOptionsBuilder_ == null
                                     ? cpuOptions_ : cpuOptionsBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.allocOptions_ = allocOptionsBuilder_ == null
                                       ? allocOptions_ : allocOptionsBuilder_.build();
                to_bitField0_ |= 0x00000002;
            }
            // This is OR-ed into the result's bits. That is correct because the result is freshly
            // constructed with no bits set.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(com.google.protobuf.Message other) {
            if (other instanceof ProfilingModeTableProto) {
                return mergeFrom((ProfilingModeTableProto)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ProfilingModeTableProto other) {
            // Merging the shared default instance changes nothing, so the field checks are
            // skipped.
            if (other == ProfilingModeTableProto.getDefaultInstance())
                     { return this; }
            // An enum value of 0 counts as unset and never overwrites a value already in this
            // builder. Any nonzero value, including an unrecognized one, replaces it.
            if (other.allocMode_ != 0) {
                setAllocModeValue(other.getAllocModeValue());
            }
            if (other.cpuMode_ != 0) {
                setCpuModeValue(other.getCpuModeValue());
            }
            if (other.exceptionMode_ != 0) {
                setExceptionModeValue(other.getExceptionModeValue());
            }
            if (other.jfrMode_ != 0) {
                setJfrModeValue(other.getJfrModeValue());
            }
            if (other.monitorMode_ != 0) {
                setMonitorModeValue(other.getMonitorModeValue());
            }
            if (other.telemetryMode_ != 0) {
                setTelemetryModeValue(other.getTelemetryModeValue());
            }
            if (other.threadMode_ != 0) {
                setThreadModeValue(other.getThreadModeValue());
            }
            // Nested options are merged, not replaced, when both sides have them set.
            if (other.hasCpuOptions()) {
                mergeCpuOptions(other.getCpuOptions());
            }
            if (other.hasAllocOptions()) {
                mergeAllocOptions(other.getAllocOptions());
            }
            // Unknown fields from the other message are kept, so re-serialization round-trips
            // them.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected up front instead of failing partway through parsing.
            if (extensionRegistry == null) {
            throw new NullPointerException();
          }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is (field number << 3) | wire type. Enums use wire type 0, so field
                    // 1 gives 8 and field 7 gives 56. Nested messages use wire type 2, so field 8
                    // gives 66 and field 9 gives 74.
                    int tag = input.readTag();
                    switch (tag) {
                        // A tag of 0 means end of input and stops the loop.
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // The raw number is stored even when no enum constant matches it. The
                            // *Value getters then return it, and writeTo sends it back unchanged.
                            cpuMode_ = input.readEnum();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 8
                        case 16: {
                            allocMode_ = input.readEnum();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 16
                        case 24: {
                            threadMode_ = input.readEnum();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 24
                        case 32: {
                            exceptionMode_ = input.readEnum();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 32
                        case 40: {
                            monitorMode_ = input.readEnum();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 48: {
                            telemetryMode_ = input.readEnum();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 48
                        case 56: {
                            jfrMode_ = input.readEnum();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 56
                        case 66: {
                            // Parsing goes into the nested builder, so a repeated field 8 merges
                            // into the earlier value instead of replacing it.
                            input.readMessage(
                                    internalGetCpuOptionsFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 66
                        case 74: {
                            input.readMessage(
                                    internalGetAllocOptionsFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 74
                        // Unrecognized tags are kept as unknown fields, so they survive a later
                        // writeTo. A false result means an end-group tag, which ends this message.
                        default: {
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                // The wrapped I/O cause is rethrown in place of the protobuf wrapper, so callers
                // see the original IOException.
                throw e.unwrapIOException();
            } finally {
                // This runs even when parsing fails, so listeners learn about fields already
                // merged before the failure.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Presence bits in builder layout, which differs from the message's. buildPartial0
         * translates them and lists the mapping.
         */
        private int bitField0_;

        private int cpuMode_ = 0;

        /**
         * <pre>
         * what profiling mode must be used for profiling CPU usage
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
         *
         * @return The enum numeric value on the wire for cpuMode.
         */
        @Override
        public int getCpuModeValue() {
            return cpuMode_;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling CPU usage
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
         *
         * @param value The enum numeric value on the wire for cpuMode to set.
         * @return This builder for chaining.
         */
        public Builder setCpuModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            cpuMode_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling CPU usage
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
         *
         * @return The cpuMode.
         */
        @Override
        public CpuProfilingMode getCpuMode() {
            CpuProfilingMode result = CpuProfilingMode.forNumber(cpuMode_);
            return result == null ? CpuProfilingMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling CPU usage
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
         *
         * @param value The cpuMode to set.
         * @return This builder for chaining.
         */
        public Builder setCpuMode(CpuProfilingMode value) {
            // UNRECOGNIZED has no valid number, so passing it fails inside getNumber rather than
            // storing a bogus value.
            if (value == null) { throw new NullPointerException(); }
            bitField0_ |= 0x00000002;
            cpuMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling CPU usage
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingMode cpu_mode = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCpuMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000002);
            cpuMode_ = 0;
            onChanged();
            return this;
        }

        private int allocMode_ = 0;

        /**
         * <pre>
         * what profiling mode must be used for profiling memory allocations
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
         *
         * @return The enum numeric value on the wire for allocMode.
         */
        @Override
        public int getAllocModeValue() {
            return allocMode_;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling memory allocations
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
         *
         * @param value The enum numeric value on the wire for allocMode to set.
         * @return This builder for chaining.
         */
        public Builder setAllocModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            allocMode_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling memory allocations
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
         *
         * @return The allocMode.
         */
        @Override
        public AllocationProfilingMode getAllocMode() {
            AllocationProfilingMode result = AllocationProfilingMode
                    .forNumber(allocMode_);
            return result == null
                   ? AllocationProfilingMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling memory allocations
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
         *
         * @param value The allocMode to set.
         * @return This builder for chaining.
         */
        public Builder setAllocMode(AllocationProfilingMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000001;
            allocMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for profiling memory allocations
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingMode alloc_mode = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAllocMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000001);
            allocMode_ = 0;
            onChanged();
            return this;
        }

        private int threadMode_ = 0;

        /**
         * <pre>
         * what profiling mode must be used for collectiing thread telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
         *
         * @return The enum numeric value on the wire for threadMode.
         */
        @Override
        public int getThreadModeValue() {
            return threadMode_;
        }

        /**
         * <pre>
         * what profiling mode must be used for collectiing thread telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
         *
         * @param value The enum numeric value on the wire for threadMode to set.
         * @return This builder for chaining.
         */
        public Builder setThreadModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            threadMode_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for collectiing thread telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
         *
         * @return The threadMode.
         */
        @Override
        public ThreadProfilingMode getThreadMode() {
            ThreadProfilingMode result = ThreadProfilingMode
                    .forNumber(threadMode_);
            return result == null
                   ? ThreadProfilingMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * what profiling mode must be used for collectiing thread telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
         *
         * @param value The threadMode to set.
         * @return This builder for chaining.
         */
        public Builder setThreadMode(ThreadProfilingMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000040;
            threadMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * what profiling mode must be used for collectiing thread telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ThreadProfilingMode thread_mode = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearThreadMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000040);
            threadMode_ = 0;
            onChanged();
            return this;
        }

        private int exceptionMode_ = 0;

        /**
         * <pre>
         * specifies the mode of collecting exception telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
         *
         * @return The enum numeric value on the wire for exceptionMode.
         */
        @Override
        public int getExceptionModeValue() {
            return exceptionMode_;
        }

        /**
         * <pre>
         * specifies the mode of collecting exception telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
         *
         * @param value The enum numeric value on the wire for exceptionMode to set.
         * @return This builder for chaining.
         */
        public Builder setExceptionModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            exceptionMode_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting exception telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
         *
         * @return The exceptionMode.
         */
        @Override
        public ExceptionProfilingMode getExceptionMode() {
            ExceptionProfilingMode result = ExceptionProfilingMode
                    .forNumber(exceptionMode_);
            return result == null
                   ? ExceptionProfilingMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * specifies the mode of collecting exception telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
         *
         * @param value The exceptionMode to set.
         * @return This builder for chaining.
         */
        public Builder setExceptionMode(ExceptionProfilingMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000004;
            exceptionMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting exception telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.ExceptionProfilingMode exception_mode = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearExceptionMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000004);
            exceptionMode_ = 0;
            onChanged();
            return this;
        }

        private int monitorMode_ = 0;

        /**
         * <pre>
         * specifies the mode of collecting monitor telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
         *
         * @return The enum numeric value on the wire for monitorMode.
         */
        @Override
        public int getMonitorModeValue() {
            return monitorMode_;
        }

        /**
         * <pre>
         * specifies the mode of collecting monitor telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
         *
         * @param value The enum numeric value on the wire for monitorMode to set.
         * @return This builder for chaining.
         */
        public Builder setMonitorModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            monitorMode_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting monitor telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
         *
         * @return The monitorMode.
         */
        @Override
        public MonitorProfilingMode getMonitorMode() {
            MonitorProfilingMode result = MonitorProfilingMode
                    .forNumber(monitorMode_);
            return result == null
                   ? MonitorProfilingMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * specifies the mode of collecting monitor telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
         *
         * @param value The monitorMode to set.
         * @return This builder for chaining.
         */
        public Builder setMonitorMode(MonitorProfilingMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000010;
            monitorMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting monitor telemetry
         * </pre>
         *
         * <code>.com.alvero.protocol.MonitorProfilingMode monitor_mode = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMonitorMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000010);
            monitorMode_ = 0;
            onChanged();
            return this;
        }

        private int telemetryMode_ = 0;

        /**
         * <pre>
         * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
         * </pre>
         *
         * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
         *
         * @return The enum numeric value on the wire for telemetryMode.
         */
        @Override
        public int getTelemetryModeValue() {
            return telemetryMode_;
        }

        /**
         * <pre>
         * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
         * </pre>
         *
         * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
         *
         * @param value The enum numeric value on the wire for telemetryMode to set.
         * @return This builder for chaining.
         */
        public Builder setTelemetryModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            telemetryMode_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
         * </pre>
         *
         * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
         *
         * @return The telemetryMode.
         */
        @Override
        public TelemetryMode getTelemetryMode() {
            TelemetryMode result = TelemetryMode.forNumber(telemetryMode_);
            return result == null ? TelemetryMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
         * </pre>
         *
         * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
         *
         * @param value The telemetryMode to set.
         * @return This builder for chaining.
         */
        public Builder setTelemetryMode(TelemetryMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000020;
            telemetryMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting telemetry that does not fall into thread, allocation, exception or monitor group
         * </pre>
         *
         * <code>.com.alvero.protocol.TelemetryMode telemetry_mode = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTelemetryMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000020);
            telemetryMode_ = 0;
            onChanged();
            return this;
        }

        private int jfrMode_ = 0;

        /**
         * <pre>
         * specifies the mode of collecting JFR data
         * </pre>
         *
         * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
         *
         * @return The enum numeric value on the wire for jfrMode.
         */
        @Override
        public int getJfrModeValue() {
            return jfrMode_;
        }

        /**
         * <pre>
         * specifies the mode of collecting JFR data
         * </pre>
         *
         * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
         *
         * @param value The enum numeric value on the wire for jfrMode to set.
         * @return This builder for chaining.
         */
        public Builder setJfrModeValue(int value) {
            // Any int is accepted without checking it against the enum. A number with no constant
            // later reads back as UNRECOGNIZED.
            jfrMode_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting JFR data
         * </pre>
         *
         * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
         *
         * @return The jfrMode.
         */
        @Override
        public JfrMode getJfrMode() {
            JfrMode result = JfrMode.forNumber(jfrMode_);
            return result == null ? JfrMode.UNRECOGNIZED : result;
        }

        /**
         * <pre>
         * specifies the mode of collecting JFR data
         * </pre>
         *
         * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
         *
         * @param value The jfrMode to set.
         * @return This builder for chaining.
         */
        public Builder setJfrMode(JfrMode value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            jfrMode_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <pre>
         * specifies the mode of collecting JFR data
         * </pre>
         *
         * <code>.com.alvero.protocol.JfrMode jfr_mode = 7;</code>
         * @return This builder for chaining.
         */
        public Builder clearJfrMode() {
            // Clearing resets the value to 0, which writeTo and mergeFrom treat as unset.
            bitField0_ = (bitField0_ & ~0x00000008);
            jfrMode_ = 0;
            onChanged();
            return this;
        }

        private CpuProfilingOptions cpuOptions_;
        private com.google.protobuf.SingleFieldBuilder<
                                            CpuProfilingOptions, CpuProfilingOptions.Builder,
                                            CpuProfilingOptionsOrBuilder>
                cpuOptionsBuilder_;

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         * @return Whether the cpuOptions field is set.
         */
        @Override
        public boolean hasCpuOptions() {
            return ((bitField0_ & 0x00000080) != 0);
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         * @return The cpuOptions.
         */
        @Override
        public CpuProfilingOptions getCpuOptions() {
            // With no nested builder, the plain field or the default instance is returned.
            // Otherwise the builder's current message is the live value.
            if (cpuOptionsBuilder_ == null) {
                return cpuOptions_ == null
                       ? CpuProfilingOptions.getDefaultInstance() : cpuOptions_;
            } else {
                return cpuOptionsBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        public Builder setCpuOptions(CpuProfilingOptions value) {
            // A null value is rejected only on this path. When a nested builder exists, the null
            // check is left to setMessage.
            if (cpuOptionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                cpuOptions_ = value;
            } else {
                cpuOptionsBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        public Builder setCpuOptions(
                CpuProfilingOptions.Builder builderForValue) {
            // The given builder is built right away, so later changes to it do not reach this
            // field.
            if (cpuOptionsBuilder_ == null) {
                cpuOptions_ = builderForValue.build();
            } else {
                cpuOptionsBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        public Builder mergeCpuOptions(CpuProfilingOptions value) {
            // When no nested builder exists yet and a non-default value is already set, the
            // incoming value is merged field by field through a new builder. Otherwise the
            // incoming value simply replaces the stored one.
            if (cpuOptionsBuilder_ == null) {
                if (((bitField0_ & 0x00000080) != 0)
                        && cpuOptions_ != null
                        && cpuOptions_ != CpuProfilingOptions
                                .getDefaultInstance()) {
                    getCpuOptionsBuilder().mergeFrom(value);
                } else {
                    cpuOptions_ = value;
                }
            } else {
                cpuOptionsBuilder_.mergeFrom(value);
            }
            // The presence bit is set here only when cpuOptions_ is non-null. Once a nested
            // builder exists, cpuOptions_ is null.
            if (cpuOptions_ != null) {
                bitField0_ |= 0x00000080;
                onChanged();
            }
            return this;
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        public Builder clearCpuOptions() {
            // The nested builder is disposed so it stops reporting changes to this builder.
            bitField0_ = (bitField0_ & ~0x00000080);
            cpuOptions_ = null;
            if (cpuOptionsBuilder_ != null) {
                cpuOptionsBuilder_.dispose();
                cpuOptionsBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        public CpuProfilingOptions.Builder getCpuOptionsBuilder() {
            // Asking for the builder marks the field present even when nothing is changed
            // afterwards. An untouched field is then still serialized, as an empty message.
            bitField0_ |= 0x00000080;
            onChanged();
            return internalGetCpuOptionsFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        @Override
        public CpuProfilingOptionsOrBuilder getCpuOptionsOrBuilder() {
            if (cpuOptionsBuilder_ != null) {
                return cpuOptionsBuilder_.getMessageOrBuilder();
            } else {
                return cpuOptions_ == null
                       ? CpuProfilingOptions.getDefaultInstance()
                       : cpuOptions_;
            }
        }

        /**
         * <pre>
         * options for CPU profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.CpuProfilingOptions cpu_options = 8;</code>
         */
        private com.google.protobuf.SingleFieldBuilder<
                                            CpuProfilingOptions, CpuProfilingOptions.Builder,
                                            CpuProfilingOptionsOrBuilder>
        internalGetCpuOptionsFieldBuilder() {
            // The builder is created lazily from the current value. After that it owns the value,
            // and cpuOptions_ is cleared so the two can never disagree.
            if (cpuOptionsBuilder_ == null) {
                cpuOptionsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                                                                                        CpuProfilingOptions, CpuProfilingOptions.Builder,
                                                                                        CpuProfilingOptionsOrBuilder>(
                        getCpuOptions(),
                        getParentForChildren(),
                        isClean());
                cpuOptions_ = null;
            }
            return cpuOptionsBuilder_;
        }

        private AllocationProfilingOptions allocOptions_;
        private com.google.protobuf.SingleFieldBuilder<
                                            AllocationProfilingOptions, AllocationProfilingOptions.Builder,
                                            AllocationProfilingOptionsOrBuilder>
                allocOptionsBuilder_;

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         * @return Whether the allocOptions field is set.
         */
        @Override
        public boolean hasAllocOptions() {
            return ((bitField0_ & 0x00000100) != 0);
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         * @return The allocOptions.
         */
        @Override
        public AllocationProfilingOptions getAllocOptions() {
            // With no nested builder, the plain field or the default instance is returned.
            // Otherwise the builder's current message is the live value.
            if (allocOptionsBuilder_ == null) {
                return allocOptions_ == null
                       ? AllocationProfilingOptions.getDefaultInstance() : allocOptions_;
            } else {
                return allocOptionsBuilder_.getMessage();
            }
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        public Builder setAllocOptions(AllocationProfilingOptions value) {
            if (allocOptionsBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                allocOptions_ = value;
            } else {
                allocOptionsBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        public Builder setAllocOptions(
                AllocationProfilingOptions.Builder builderForValue) {
            // The given builder is built right away, so later changes to it do not reach this
            // field.
            if (allocOptionsBuilder_ == null) {
                allocOptions_ = builderForValue.build();
            } else {
                allocOptionsBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        public Builder mergeAllocOptions(AllocationProfilingOptions value) {
            // This follows the same merge rule as mergeCpuOptions: a non-default existing value is
            // merged field by field, otherwise it is replaced.
            if (allocOptionsBuilder_ == null) {
                if (((bitField0_ & 0x00000100) != 0)
                        && allocOptions_ != null
                        && allocOptions_ != AllocationProfilingOptions
                                .getDefaultInstance()) {
                    getAllocOptionsBuilder().mergeFrom(value);
                } else {
                    allocOptions_ = value;
                }
            } else {
                allocOptionsBuilder_.mergeFrom(value);
            }
            // The presence bit is set here only when allocOptions_ is non-null. Once a nested
            // builder exists, allocOptions_ is null.
            if (allocOptions_ != null) {
                bitField0_ |= 0x00000100;
                onChanged();
            }
            return this;
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        public Builder clearAllocOptions() {
            // The nested builder is disposed so it stops reporting changes to this builder.
            bitField0_ = (bitField0_ & ~0x00000100);
            allocOptions_ = null;
            if (allocOptionsBuilder_ != null) {
                allocOptionsBuilder_.dispose();
                allocOptionsBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        public AllocationProfilingOptions.Builder getAllocOptionsBuilder() {
            // Asking for the builder marks the field present even when nothing is changed
            // afterwards. An untouched field is then still serialized, as an empty message.
            bitField0_ |= 0x00000100;
            onChanged();
            return internalGetAllocOptionsFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        @Override
        public AllocationProfilingOptionsOrBuilder getAllocOptionsOrBuilder() {
            if (allocOptionsBuilder_ != null) {
                return allocOptionsBuilder_.getMessageOrBuilder();
            } else {
                return allocOptions_ == null
                       ? AllocationProfilingOptions.getDefaultInstance()
                       : allocOptions_;
            }
        }

        /**
         * <pre>
         * options for memory allocation profiling
         * </pre>
         *
         * <code>.com.alvero.protocol.AllocationProfilingOptions alloc_options = 9;</code>
         */
        private com.google.protobuf.SingleFieldBuilder<
                                            AllocationProfilingOptions, AllocationProfilingOptions.Builder,
                                            AllocationProfilingOptionsOrBuilder>
        internalGetAllocOptionsFieldBuilder() {
            // The builder is created lazily from the current value. After that it owns the value,
            // and allocOptions_ is cleared so the two can never disagree.
            if (allocOptionsBuilder_ == null) {
                allocOptionsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                                                                                          AllocationProfilingOptions, AllocationProfilingOptions.Builder,
                                                                                          AllocationProfilingOptionsOrBuilder>(
                        getAllocOptions(),
                        getParentForChildren(),
                        isClean());
                allocOptions_ = null;
            }
            return allocOptionsBuilder_;
        }
    }

    // @@protoc_insertion_point(builder_scope:com.alvero.protocol.generated.ProfilingModeTableProto)
    private static final ProfilingModeTableProto DEFAULT_INSTANCE;

    static {
        // The shared empty instance is returned by getDefaultInstance and compared by identity in
        // mergeFrom and toBuilder.
        DEFAULT_INSTANCE = new ProfilingModeTableProto();
    }

    public static ProfilingModeTableProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.google.protobuf.Parser<ProfilingModeTableProto>
            PARSER = new com.google.protobuf.AbstractParser<ProfilingModeTableProto>() {
        @Override
        public ProfilingModeTableProto parsePartialFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            // Parsing always goes through a fresh builder. On any failure, the fields read so far
            // are attached to the exception as the unfinished message.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (com.google.protobuf.UninitializedMessageException e) {
                // This message has no required fields, so this path is defensive. It still
                // converts the error to the parse exception type callers expect.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (java.io.IOException e) {
                // A plain I/O failure is wrapped so every parse failure surfaces as
                // InvalidProtocolBufferException carrying the partial message.
                throw new com.google.protobuf.InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial is used because isInitialized is always true here, so build would add
            // nothing.
            return builder.buildPartial();
        }
    };

    public static com.google.protobuf.Parser<ProfilingModeTableProto> parser() {
        return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<ProfilingModeTableProto> getParserForType() {
        return PARSER;
    }

    @Override
    public ProfilingModeTableProto getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}

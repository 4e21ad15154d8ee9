/*
 * Builds the protobuf file descriptor for the agent request protocol, along with one message
 * descriptor and one reflection accessor table for each of its 71 message types. All of the work
 * happens during class initialization. The first static block checks the protobuf runtime version.
 * The second parses descriptorData against the Database file's descriptor, then reads each message
 * type back by its position and pairs it with a FieldAccessorTable built from the message's field
 * names. The package-private static fields are written once in that block and only read
 * afterwards, and getDescriptor is the public way in.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedFile;

/**
 * Holds static descriptor state only, on top of the library's GeneratedFile base. Nothing here
 * keeps per-instance data.
 */
public final class Agent extends GeneratedFile {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private Agent() {}

    /**
     * The body is empty, so a registry passed in comes back unchanged, and parsers using it gain
     * no extensions from this file.
     */
    public static void registerAllExtensions(
        ExtensionRegistryLite registry) {
    }

    /**
     * This overload accepts the full registry type that callers of the reflection API usually
     * hold, and forwards it to the lite overload.
     */
    public static void registerAllExtensions(
        ExtensionRegistry registry) {
      // The cast picks the ExtensionRegistryLite overload; without it the call would resolve to
      // this same method and recurse until the stack overflows.
      registerAllExtensions(
          (ExtensionRegistryLite) registry);
    }

    /**
     * The first call triggers class initialization, which runs both static blocks in textual
     * order, and later calls return the same instance. If the version check or the descriptor
     * build throws during that initialization, this call fails with ExceptionInInitializerError,
     * and later attempts in the same class loader fail with NoClassDefFoundError.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
            getDescriptor() {
        // By the time any caller outside the class can run this, the second static block has
        // already assigned descriptor, so the value is not null.
        return descriptor;
    }
    static {
        // This static block comes textually before the descriptor build, so the runtime is checked
        // before any descriptor bytes are parsed. The library throws when the protobuf runtime on
        // the classpath cannot serve code built for 4.34.1 in the public domain; for example, a
        // 4.33 runtime is older and is rejected. "Agent" only names this file in the error
        // message.
        com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
            com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
            /* major= */ 4,
            /* minor= */ 34,
            /* patch= */ 1,
            /* suffix= */ "",
            "Agent");
    }
    /**
     * The built file descriptor. It is assigned exactly once in the second static block, and every
     * per-message field below is derived from it.
     */
    private static final com.google.protobuf.Descriptors.FileDescriptor
        descriptor;
    /**
     * Message type at index 0, read back with getMessageType(0) once the file descriptor exists.
     * The declared pairs follow the file's own message order, and that order is what makes each
     * index line up.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor;
    /**
     * The accessor table pairs each field of a message with its accessor methods by name. Only
     * names are given at construction, and the library binds them to the concrete message and
     * builder classes later, when reflection is first used.
     */
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_AdvanceGenerationRequest_fieldAccessorTable;
    /**
     * Message type at index 1 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_CaptureSnapshotRequest_fieldAccessorTable;
    /**
     * Message type at index 2 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_CaptureSnapshotResponse_fieldAccessorTable;
    /**
     * Message type at index 3; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_fieldAccessorTable;
    /**
     * Message type at index 4; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetTelemetryRequest_fieldAccessorTable;
    /**
     * Message type at index 5; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetThreadProfilingRequest_fieldAccessorTable;
    /**
     * Message type at index 6; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetCpuProfilingRequest_fieldAccessorTable;
    /**
     * Message type at index 7 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ClearEventTablesRequest_fieldAccessorTable;
    /**
     * Message type at index 8; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_fieldAccessorTable;
    /**
     * Message type at index 9; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_fieldAccessorTable;
    /**
     * Message type at index 10, one of the four-field messages.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_EchoRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_EchoRequest_fieldAccessorTable;
    /**
     * Message type at index 11 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ErrorRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ErrorRequest_fieldAccessorTable;
    /**
     * Message type at index 12; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ForceGcRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ForceGcRequest_fieldAccessorTable;
    /**
     * Message type at index 13; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetAgentInfoRequest_fieldAccessorTable;
    /**
     * Message type at index 14, the message with the longest field list apart from the envelope.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetAgentInfoResponse_fieldAccessorTable;
    /**
     * Message type at index 15; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAllocationProfilingOptionsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetAllocationProfilingOptionsRequest_fieldAccessorTable;
    /**
     * Message type at index 16 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAllocationProfilingOptionsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetAllocationProfilingOptionsResponse_fieldAccessorTable;
    /**
     * Message type at index 17; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetCpuProfilingOptionsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetCpuProfilingOptionsRequest_fieldAccessorTable;
    /**
     * Message type at index 18 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetCpuProfilingOptionsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetCpuProfilingOptionsResponse_fieldAccessorTable;
    /**
     * Message type at index 19; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_fieldAccessorTable;
    /**
     * Message type at index 20; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetUsageRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetUsageRequest_fieldAccessorTable;
    /**
     * Message type at index 21 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetUsageResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetUsageResponse_fieldAccessorTable;
    /**
     * Message type at index 22; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_fieldAccessorTable;
    /**
     * Message type at index 23 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_fieldAccessorTable;
    /**
     * Message type at index 24; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_fieldAccessorTable;
    /**
     * Message type at index 25; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_fieldAccessorTable;
    /**
     * Message type at index 26 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_fieldAccessorTable;
    /**
     * Message type at index 27; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProbesRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetProbesRequest_fieldAccessorTable;
    /**
     * Message type at index 28 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProbesResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable;
    /**
     * Message type at index 29; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProgressRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetProgressRequest_fieldAccessorTable;
    /**
     * Message type at index 30 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProgressResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetProgressResponse_fieldAccessorTable;
    /**
     * Message type at index 31; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetStatusRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetStatusRequest_fieldAccessorTable;
    /**
     * Message type at index 32 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetStatusResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable;
    /**
     * Message type at index 33; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_fieldAccessorTable;
    /**
     * Message type at index 34 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_fieldAccessorTable;
    /**
     * Message type at index 35; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDownloadableSnapshotsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetDownloadableSnapshotsRequest_fieldAccessorTable;
    /**
     * Message type at index 36 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDownloadableSnapshotsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetDownloadableSnapshotsResponse_fieldAccessorTable;
    /**
     * Message type at index 37; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTriggersRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetTriggersRequest_fieldAccessorTable;
    /**
     * Message type at index 38 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTriggersResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetTriggersResponse_fieldAccessorTable;
    /**
     * Message type at index 39; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetVmInfoRequest_fieldAccessorTable;
    /**
     * Message type at index 40 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetVmInfoResponse_fieldAccessorTable;
    /**
     * Message type at index 41 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_MessageRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_MessageRequest_fieldAccessorTable;
    /**
     * Message type at index 42 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetProbesRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable;
    /**
     * Message type at index 43 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetTriggersRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetTriggersRequest_fieldAccessorTable;
    /**
     * Message type at index 44 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SleepRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SleepRequest_fieldAccessorTable;
    /**
     * Message type at index 45, the first of the mode-setting requests.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_fieldAccessorTable;
    /**
     * Message type at index 46 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable;
    /**
     * Message type at index 47 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_fieldAccessorTable;
    /**
     * Message type at index 48 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_fieldAccessorTable;
    /**
     * Message type at index 49 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_fieldAccessorTable;
    /**
     * Message type at index 50 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetTelemetryModeRequest_fieldAccessorTable;
    /**
     * Message type at index 51 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_DownloadSnapshotRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_DownloadSnapshotRequest_fieldAccessorTable;
    /**
     * Message type at index 52 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_DownloadSnapshotHeader_fieldAccessorTable;
    /**
     * Message type at index 53; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_TableQuery_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_TableQuery_fieldAccessorTable;
    /**
     * Message type at index 54 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_DatabaseQuery_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_DatabaseQuery_fieldAccessorTable;
    /**
     * Message type at index 55 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_QueryDatabaseRequest_fieldAccessorTable;
    /**
     * Message type at index 56 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_QueryCounterRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_QueryCounterRequest_fieldAccessorTable;
    /**
     * Message type at index 57 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_QueryCounterResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_QueryCounterResponse_fieldAccessorTable;
    /**
     * Message type at index 58; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_PingRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_PingRequest_fieldAccessorTable;
    /**
     * Message type at index 59 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_JfrConfig_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_JfrConfig_fieldAccessorTable;
    /**
     * Message type at index 60 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_JfrRecordingOptions_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_JfrRecordingOptions_fieldAccessorTable;
    /**
     * Message type at index 61; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJfrConfigsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetJfrConfigsRequest_fieldAccessorTable;
    /**
     * Message type at index 62 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJfrConfigsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetJfrConfigsResponse_fieldAccessorTable;
    /**
     * Message type at index 63; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJfrRecordingOptionsRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetJfrRecordingOptionsRequest_fieldAccessorTable;
    /**
     * Message type at index 64 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJfrRecordingOptionsResponse_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_GetJfrRecordingOptionsResponse_fieldAccessorTable;
    /**
     * Message type at index 65 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetJfrModeRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_SetJfrModeRequest_fieldAccessorTable;
    /**
     * Message type at index 66; this message declares no fields.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetJfrRequest_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ResetJfrRequest_fieldAccessorTable;
    /**
     * Message type at index 67 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ProtoProbeMode_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ProtoProbeMode_fieldAccessorTable;
    /**
     * Message type at index 68 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ProtoDownloadableSnapshot_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ProtoDownloadableSnapshot_fieldAccessorTable;
    /**
     * Message type at index 69 of the file descriptor.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ErrorEnvelope_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_ErrorEnvelope_fieldAccessorTable;
    /**
     * Message type at index 70, the last one. The file therefore holds 71 top-level messages, and
     * getMessageType accepts 0 through 70.
     */
    static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
    static final 
      com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable;

    static {
        // Holds a serialized descriptor split into adjacent string literals that the compiler
        // joins into one constant per array element. The library turns each character into one
        // byte, so the text is binary data, not prose. Names inside it are preceded by tag and
        // length bytes, so editing any piece by hand shifts those counts and can make the build on
        // the next statement throw.
        String[] descriptorData = {
            "\n\013agent.proto\022\023com.alvero.protocol\032\016datab"
                + "ase.proto\"/\n\030AdvanceGenerationRequest\022\023\n"
                + "\013description\030\001 \001(\t\"\246\001\n\026CaptureSnapshotRe"
                + "quest\022<\n\017snapshot_format\030\001 \001(\0162#.com.alvero"
                + ".protocol.SnapshotFormat\022\036\n\026preferre"
                + "d_snapshot_dir\030\002 \001(\t\022\032\n\022optional_file_na"
                + "me\030\003 \001(\t\022\022\n\nannotation\030\004 \001(\t\"5\n\027CaptureS"
                + "napshotResponse\022\032\n\022snapshot_file_path\030\001 "
                + "\001(\t\"!\n\037ResetAllocationProfilingRequest\"\027\n"
                + "\025ResetTelemetryRequest\"\035\n\033ResetThreadProf"
                + "ilingRequest\"\032\n\030ResetCpuProfilingRequest"
                + "\"-\n\027ClearEventTablesRequest\022\022\n\ntable_nam"
                + "e\030\001 \003(\t\" \n\036ResetExceptionProfilingReques"
                + "t\"\036\n\034ResetMonitorProfilingRequest\"j\n\013Ech"
                + "oRequest\022\017\n\007message\030\001 \001(\014\022\016\n\006repeat\030\004 \001("
                + "\005\022\036\n\026max_frame_payload_size\030\002 \001(\005\022\032\n\022ack"
                + "_frame_interval\030\003 \001(\005\"\037\n\014ErrorRequest\022\017\n"
                + "\007message\030\001 \001(\t\"\020\n\016ForceGcRequest\"\025\n\023GetA"
                + "gentInfoRequest\"\237\002\n\024GetAgentInfoResponse"
                + "\022\027\n\017agent_full_name\030\001 \001(\t\022\014\n\004guid\030\003 \001(\t\022"
                + "\020\n\010app_name\030\004 \001(\t\022\034\n\024snapshot_name_forma"
                + "t\030\005 \001(\t\022\017\n\007host_id\030\006 \001(\t\022\024\n\014snapshot_dir"
                + "\030\007 \001(\t\022\013\n\003pid\030\010 \001(\005\022\014\n\004user\030\t \001(\t\022\024\n\014comm"
                + "and_line\030\n \003(\t\022\020\n\010platform\030\013 \001(\t\022\027\n\017teleme"
                + "try_limit\030\014 \001(\005\022\031\n\021session_search_id\030\r \001"
                + "(\t\022\014\n\004host\030\016 \001(\tJ\004\b\002\020\003\"&\n$GetAllocationP"
                + "rofilingOptionsRequest\"i\n%GetAllocationP"
                + "rofilingOptionsResponse\022@\n\007options\030\001 \001(\0132"
                + "/.com.alvero.protocol.AllocationProfili"
                + "ngOptions\"\037\n\035GetCpuProfilingOptionsReque"
                + "st\"[\n\036GetCpuProfilingOptionsResponse\0229\n\007"
                + "options\030\001 \001(\0132(.com.alvero.protocol.Cpu"
                + "ProfilingOptions\"&\n$GatherClassInstanceS"
                + "tatisticsRequest\"\021\n\017GetUsageRequest\"-\n\020G"
                + "etUsageResponse\022\013\n\003cpu\030\001 \001(\002\022\014\n\004heap\030\002 \001"
                + "(\003\"\036\n\034GetDatabaseStatisticsRequest\"/\n\035Ge"
                + "tDatabaseStatisticsResponse\022\016\n\006result\030\001 \001"
                + "(\t\"!\n\037GetJvmDeadlockThreadDumpRequest\"\034\n"
                + "\032GetOomeDumperStatusRequest\"-\n\033GetOomeDum"
                + "perStatusResponse\022\016\n\006status\030\001 \001(\005\"\022\n\020Get"
                + "ProbesRequest\"F\n\021GetProbesResponse\0221\n\004mod"
                + "e\030\001 \003(\0132#.com.alvero.protocol.ProtoProb"
                + "eMode\"\024\n\022GetProgressRequest\"Y\n\023GetProgre"
                + "ssResponse\022\024\n\007message\030\001 \001(\tH\000\210\001\001\022\024\n\007perc"
                + "ent\030\002 \001(\005H\001\210\001\001B\n\n\010_messageB\n\n\010_percent\"\022\n"
                + "\020GetStatusRequest\"\237\001\n\021GetStatusResponse\022E"
                + "\n\017profiling_modes\030\010 \001(\0132,.com.alvero.pr"
                + "otocol.ProfilingModeTableProto\022\032\n\022has_in"
                + "ternal_error\030\006 \001(\b\022\'\n\037last_snapshot_capt"
                + "ured_on_event\030\t \001(\t\"\036\n\034GetTopEventTableN"
                + "amesRequest\"3\n\035GetTopEventTableNamesResp"
                + "onse\022\022\n\ntable_name\030\001 \003(\t\"!\n\037GetDownloada"
                + "bleSnapshotsRequest\"q\n GetDownloadableSn"
                + "apshotsResponse\022M\n\025downloadable_snapshot"
                + "\030\001 \003(\0132..com.alvero.protocol.ProtoDownl"
                + "oadableSnapshot\"\024\n\022GetTriggersRequest\"3\n"
                + "\023GetTriggersResponse\022\034\n\024triggers_descript"
                + "ion\030\001 \001(\t\"\022\n\020GetVmInfoRequest\"L\n\021GetVmInf"
                + "oResponse\022\023\n\013cpu_time_ns\030\001 \001(\003\022\017\n\007time_n"
                + "s\030\002 \001(\003\022\021\n\tcpu_count\030\003 \001(\005\"H\n\016MessageReq"
                + "uest\022\020\n\010category\030\001 \001(\t\022\024\n\014message_text\030\002"
                + " \001(\t\022\016\n\006detail\030\003 \001(\t\"E\n\020SetProbesRequest"
                + "\0221\n\004mode\030\001 \003(\0132#.com.alvero.protocol.Pro"
                + "toProbeMode\"B\n\022SetTriggersRequest\022\034\n\024trig"
                + "gers_description\030\001 \001(\t\022\016\n\006append\030\002 \001(\b\"?"
                + "\n\014SleepRequest\022\022\n\ntimeout_ms\030\001 \001(\005\022\033\n\023in"
                + "definite_progress\030\002 \001(\b\"\241\001\n!SetAllocatio"
                + "nProfilingModeRequest\022:\n\004mode\030\001 \001(\0162,.co"
                + "m.alvero.protocol.AllocationProfilingMo"
                + "de\022@\n\007options\030\002 \001(\0132/.com.alvero.proto"
                + "col.AllocationProfilingOptions\"\222\001\n\032SetCp"
                + "uProfilingModeRequest\0223\n\004mode\030\001 \001(\0162%.com"
                + ".alvero.protocol.CpuProfilingMode\0229\n\007op"
                + "tions\030\003 \001(\0132(.com.alvero.protocol.CpuPr"
                + "ofilingOptionsJ\004\b\002\020\003\"]\n SetExceptionProfi"
                + "lingModeRequest\0229\n\004mode\030\001 \001(\0162+.com.alvero"
                + ".protocol.ExceptionProfilingMode\"Y\n\036Se"
                + "tMonitor"
                + ""
                + "ProfilingModeRequest\0227\n\004"
                + "mode\030\001 \001(\0162).com.alvero.protocol.MonitorProfilingMode\042W\012\035SetThreadProfilingModeRequest\0226\012\004mode\030\001 \001(\0162(.com.alvero.protocol.ThreadP"
                + "rofilingMode\"K\n\027SetTelemetryModeRequest\0220"
                + "\n\004mode\030\001 \001(\0162\042.com.alvero.protocol.Telem"
                + "etryMode\"\212\001\n\027DownloadSnapshotRequest\022\025\n\r"
                + "snapshot_path\030\001 \001(\t\022C\n\020compression_type\030"
                + "\002 \001(\0162$.com.alvero.protocol.CompressionT"
                + "ypeH\000\210\001\001B\023\n\021_compression_type\"m\n\026Download"
                + "SnapshotHeader\022\023\n\013file_length\030\001 \001(\004\022>\n\020c"
                + "ompression_type\030\002 \001(\0162$.com.alvero.prot"
                + "ocol.CompressionType\"\014\n\nTableQuery\"T\n\rDa"
                + "tabaseQuery\0226\n\010property\030\001 \001(\0132\037.com.alvero"
                + ".protocol.TableQueryH\000\210\001\001B\013\n\t_propert"
                + "y\"k\n\024QueryDatabaseRequest\022\021\n\tmod_count\030\001 "
                + "\001(\005\0226\n\005query\030\002 \001(\0132\042.com.alvero.protoco"
                + "l.DatabaseQueryH\000\210\001\001B\010\n\006_query\"\213\001\n\023Query"
                + "CounterRequest\022\014\n\004guid\030\001 \001(\t\022\027\n\nmax_poin"
                + "ts\030\002 \001(\005H\000\210\001\001\022\023\n\006min_ts\030\003 \001(\003H\001\210\001\001\022\023\n\006m"
                + "ax_ts\030\004 \001(\003H\002\210\001\001B\r\n\013_max_pointsB\t\n\007_min"
                + "_tsB\t\n\007_max_ts\"\226\001\n\024QueryCounterResponse\022"
                + "E\n\ndefinition\030\001 \001(\01321.com.alvero.protoc"
                + "ol.CounterDefinitionRecordProto\0227\n\006recor"
                + "d\030\002 \003(\0132'.com.alvero.protocol.CounterRe"
                + "cordProto\"\r\n\013PingRequest\"=\n\tJfrConfig\022\014\n"
                + "\004name\030\001 \001(\t\022\r\n\005label\030\002 \001(\t\022\023\n\013descriptio"
                + "n\030\003 \001(\t\"c\n\023JfrRecordingOptions\022\030\n\013config_"
                + "name\030\001 \001(\tH\000\210\001\001\022\025\n\010max_size\030\002 \001(\003H\001\210\001\001B\016\n"
                + "\014_config_nameB\013\n\t_max_size\"\026\n\024GetJfrConfi"
                + "gsRequest\"G\n\025GetJfrConfigsResponse\022.\n\006co"
                + "nfig\030\001 \003(\0132\036.com.alvero.protocol.JfrCon"
                + "fig\"\037\n\035GetJfrRecordingOptionsRequest\"[\n\036"
                + "GetJfrRecordingOptionsResponse\0229\n\007option"
                + "s\030\001 \001(\0132(.com.alvero.protocol.JfrRecord"
                + "ingOptions\"z\n\021SetJfrModeRequest\022*\n\004mode\030"
                + "\001 \001(\0162\034.com.alvero.protocol.JfrMode\0229\n\007"
                + "options\030\002 \001(\0132(.com.alvero.protocol.Jfr"
                + "RecordingOptions\"\021\n\017ResetJfrRequest\"8\n\016P"
                + "rotoProbeMode\022\030\n\020probe_class_name\030\001 \001(\t\022"
                + "\014\n\004mode\030\002 \001(\005\"\316\001\n\031ProtoDownloadableSnapsh"
                + "ot\022\014\n\004path\030\001 \001(\t\022\016\n\006digest\030\002 \001(\005\022\021\n\tfile"
                + "_size\030\003 \001(\003\022\030\n\020last_modified_ms\030\004 \001(\003\0223\n"
                + "\006format\030\005 \001(\0162#.com.alvero.protocol.Sna"
                + "pshotFormat\0221\n\005cause\030\006 \001(\0162\042.com.alvero"
                + ".protocol.SnapshotCause\" \n\rErrorEnvelope"
                + "\022\017\n\007message\030\001 \001(\t\"\337\032\n\017RequestEnvelope\022K\n"
                + "\022advance_generation\030\001 \001(\0132-.com.alvero.p"
                + "rotocol.AdvanceGenerationRequestH\000\022G\n\020ca"
                + "pture_snapshot\0306 \001(\0132+.com.alvero.proto"
                + "col.CaptureSnapshotRequestH\000\022J\n\022clear_ev"
                + "ent_tables\030\006 \001(\0132,.com.alvero.protocol."
                + "ClearEventTablesRequestH\000\022I\n\021download_sn"
                + "apshot\030& \001(\0132,.com.alvero.protocol.Downl"
                + "oadSnapshotRequestH\000\0228\n\014echo_request\030+ \001("
                + "\0132 .com.alvero.protocol.EchoRequestH\000\022:"
                + "\n\rerror_request\030. \001(\0132!.com.alvero.proto"
                + "col.ErrorRequestH\000\0227\n\010force_gc\030\t \001(\0132#.co"
                + "m.alvero.protocol.ForceGcRequestH\000\022e\n g"
                + "ather_class_instance_statistics\030, \001(\01329.c"
                + "om.alvero.protocol.GatherClassInstanceS"
                + "tatisticsRequestH\000\022B\n\016get_agent_info\030\n \001("
                + "\0132(.com.alvero.protocol.GetAgentInfoReq"
                + "uestH\000\022e\n get_allocation_profiling_option"
                + "s\030\013 \001(\01329.com.alvero.protocol.GetAllocat"
                + "ionProfilingOptionsRequestH\000\022W\n\031get_cpu_"
                + "profiling_options\0307 \001(\01322.com.alvero.pr"
                + "otocol.GetCpuProfilingOptionsRequestH\000\022T"
                + "\n\027get_database_statistics\030\f \001(\01321.com.alvero"
                + ".protocol.GetDatabaseStatisticsReque"
                + "stH\000\022Z\n\032get_downloadable_snapshots\030\023 \001(\013"
                + "24.com.alvero.protocol.GetDownloadableS"
                + "napshotsRequestH\000\022D\n\017get_jfr_configs\0302 \001("
                + "\0132).com.alvero.protocol.GetJfrConfigsReq"
                + "uestH\000\022W\n\031get_jfr_recording_options\0303 \001("
                + "\01322.com.alvero.protocol.GetJfrRecordingO"
                + "ptionsRequestH\000\022\134\n\034get_jvm_deadlock_threa"
                + "d_dump\030\016 \001(\01324.com.alvero.protocol.GetJv"
                + "mDeadlockThreadDumpRequestH\000\022Q\n\026get_oome_"
                + "dumper_status\030\017 \001(\0132/.com.alvero.protoco"
                + "l.GetOomeDumperStatusRequestH\000\022;\n\nget_pr"
                + "obes\030\020 \001(\0132%.com.alvero.protocol.GetProb"
                + "esRequestH\000\022?\n\014get_progress\030) \001(\0132'.com.alver"
                + "o.protocol.GetProgressRequestH\000\022;\n\n"
                + "get_status\030\021 \001(\0132%.com.alvero.protocol.G"
                + "etStatusRequestH\000\022V\n\031get_top_event_table_"
                + "names\030\022 \001(\01321.com.alvero.protocol.GetTop"
                + "EventTableNamesRequestH\000\022?\n\014get_triggers\030"
                + "\024 \001(\0132'.com.alvero.protocol.GetTriggersR"
                + "equestH\000\0229\n\tget_usage\030- \001(\0132$.com.alvero"
                + ".protocol.GetUsageRequestH\000\022<\n\013get_vm_i"
                + "nfo\030\025 \001(\0132%.com.alvero.protocol.GetVmInf"
                + "oRequestH\000\0226\n\007message\030\026 \001(\0132#.com.alvero"
                + ".protocol.MessageRequestH\000\0220\n\004ping\030\027 \001("
                + "\0132 .com.alvero.protocol.PingRequestH\000\022A"
                + "\n\rquery_counter\0301 \001(\0132(.com.alvero.proto"
                + "col.QueryCounterRequestH\000\022C\n\016query_databa"
                + "se\030\' \001(\0132).com.alvero.protocol.QueryData"
                + "baseRequestH\000\022Z\n\032reset_allocation_profili"
                + "ng\030\003 \001(\01324.com.alvero.protocol.ResetAllo"
                + "cationProfilingRequestH\000\022L\n\023reset_cpu_pr"
                + "ofiling\030\005 \001(\0132-.com.alvero.protocol.Rese"
                + "tCpuProfilingRequestH\000\022X\n\031reset_exception"
                + "_profiling\030\007 \001(\01323.com.alvero.protocol.R"
                + "esetExceptionProfilingRequestH\000\0229\n\treset_"
                + "jfr\0304 \001(\0132$.com.alvero.protocol.ResetJfr"
                + "RequestH\000\022T\n\027reset_monitor_profiling\030\010 \001("
                + "\01321.com.alvero.protocol.ResetMonitorProf"
                + "ilingRequestH\000\022E\n\017reset_telemetry\030\004 \001(\0132*."
                + "com.alvero.protocol.ResetTelemetryReques"
                + "tH\000\022R\n\026reset_thread_profiling\0300 \001(\01320.com"
                + ".alvero.protocol.ResetThreadProfilingReq"
                + "uestH\000\022_\n\035set_allocation_profiling_mode\030"
                + "\033 \001(\01326.com.alvero.protocol.SetAllocatio"
                + "nProfilingModeRequestH\000\022Q\n\026set_cpu_profil"
                + "ing_mode\030\034 \001(\0132/.com.alvero.protocol.Set"
                + "CpuProfilingModeRequestH\000\022]\n\034set_exceptio"
                + "n_profiling_mode\030\035 \001(\01325.com.alvero.prot"
                + "ocol.SetExceptionProfilingModeRequestH\000\022>"
                + "\n\014set_jfr_mode\0305 \001(\0132&.com.alvero.protoc"
                + "ol.SetJfrModeRequestH\000\022Y\n\032set_monitor_pr"
                + "ofiling_mode\030\036 \001(\01323.com.alvero.protoco"
                + "l.SetMonitorProfilingModeRequestH\000\022;\n\nset_pro"
                + "bes\030\031 \001(\0132%.com.alvero.protocol.SetProbe"
                + "sRequestH\000\022J\n\022set_telemetry_mode\030/ \001(\0132,."
                + "com.alvero.protocol.SetTelemetryModeReq"
                + "uestH\000\022W\n\031set_thread_profiling_mode\030\037 \001("
                + "\01322.com.alvero.protocol.SetThreadProfili"
                + "ngModeRequestH\000\022?\n\014set_triggers\030\032 \001(\0132'.c"
                + "om.alvero.protocol.SetTriggersRequestH\000\022"
                + "2\n\005sleep\030* \001(\0132!.com.alvero.protocol.Sle"
                + "epRequestH\000B\t\n\007requestJ\004\b\002\020\003B&\n\035com.alvero"
                + ".protocol.generatedH\003P\001\210\001\001b\006proto3"
        };
        // Joins the pieces, converts them to bytes, parses them as a file descriptor message and
        // cross-links every type reference. The dependency array has to list the imported files in
        // the order the descriptor declares them; here that is the Database file alone. If the
        // bytes do not parse or a referenced type cannot be found, this throws and class
        // initialization fails.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor
          .internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[] {
              com.alvero.protocol.generated.Database.getDescriptor(),
        });
    // Must come after the build above, because getDescriptor returns the field that the build
    // assigns. An index past 70 would throw here and abort initialization.
    internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor =
      getDescriptor().getMessageType(0);
    // The table has one name for its single field, so Description binds to getDescription on the
    // message and setDescription on its builder once the library resolves the table.
    internal_static_com_alvero_protocol_AdvanceGenerationRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor,
        new String[] { "Description", });
    // The second top-level message; every later index rises by one in step with the declared field
    // pairs.
    internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor =
      getDescriptor().getMessageType(1);
    // The four names pair by position with the message's declared fields, so swapping two entries
    // would bind each field to the other field's accessors; for example, PreferredSnapshotDir maps
    // to getPreferredSnapshotDir.
    internal_static_com_alvero_protocol_CaptureSnapshotRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor,
        new String[] { "SnapshotFormat", "PreferredSnapshotDir", "OptionalFileName", "Annotation", });
    internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor =
      getDescriptor().getMessageType(2);
    // The table has a single name, so reflection over this message exposes one field, reached
    // through getSnapshotFilePath.
    internal_static_com_alvero_protocol_CaptureSnapshotResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor,
        new String[] { "SnapshotFilePath", });
    internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor =
      getDescriptor().getMessageType(3);
    // The empty array means reflection over this message finds no fields to get or set, though it
    // still has a table like every other message here.
    internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor =
      getDescriptor().getMessageType(4);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetTelemetryRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor =
      getDescriptor().getMessageType(5);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetThreadProfilingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor =
      getDescriptor().getMessageType(6);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetCpuProfilingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor =
      getDescriptor().getMessageType(7);
    // TableName is the one field-name entry, so this table resolves to the TableName accessors on
    // the message and builder.
    internal_static_com_alvero_protocol_ClearEventTablesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor,
        new String[] { "TableName", });
    internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor =
      getDescriptor().getMessageType(8);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor =
      getDescriptor().getMessageType(9);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_EchoRequest_descriptor =
      getDescriptor().getMessageType(10);
    // The four names pair with the declared fields by position, not by field number. Entry 0,
    // Message, goes with the first declared field and entry 3, AckFrameInterval, with the fourth,
    // so the array must follow declaration order.
    internal_static_com_alvero_protocol_EchoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_EchoRequest_descriptor,
        new String[] { "Message", "Repeat", "MaxFramePayloadSize", "AckFrameInterval", });
    internal_static_com_alvero_protocol_ErrorRequest_descriptor =
      getDescriptor().getMessageType(11);
    // Message also appears in other tables of this file; each table is resolved against its own
    // message class, so equal names do not clash.
    internal_static_com_alvero_protocol_ErrorRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ErrorRequest_descriptor,
        new String[] { "Message", });
    internal_static_com_alvero_protocol_ForceGcRequest_descriptor =
      getDescriptor().getMessageType(12);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ForceGcRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ForceGcRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor =
      getDescriptor().getMessageType(13);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetAgentInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor =
      getDescriptor().getMessageType(14);
    // The 13 names must match the declared field count one for one. CommandLine sits at array
    // position 8, so it binds to the ninth declared field, and Host, at position 12, binds to the
    // last. Dropping a name would shift every later binding by one.
    internal_static_com_alvero_protocol_GetAgentInfoResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor,
        new String[] { "AgentFullName", "Guid", "AppName", "SnapshotNameFormat", "HostId", "SnapshotDir", "Pid", "User", "CommandLine", "Platform", "TelemetryLimit", "SessionSearchId", "Host", });
    internal_static_com_alvero_protocol_GetAllocationProfilingOptionsRequest_descriptor =
      getDescriptor().getMessageType(15);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetAllocationProfilingOptionsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetAllocationProfilingOptionsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetAllocationProfilingOptionsResponse_descriptor =
      getDescriptor().getMessageType(16);
    // Options is the single entry, binding to getOptions and the builder's setOptions.
    internal_static_com_alvero_protocol_GetAllocationProfilingOptionsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetAllocationProfilingOptionsResponse_descriptor,
        new String[] { "Options", });
    internal_static_com_alvero_protocol_GetCpuProfilingOptionsRequest_descriptor =
      getDescriptor().getMessageType(17);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetCpuProfilingOptionsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetCpuProfilingOptionsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetCpuProfilingOptionsResponse_descriptor =
      getDescriptor().getMessageType(18);
    // Options is the single entry, with the same camel name as the previous response's table, but
    // resolved against this message's own classes.
    internal_static_com_alvero_protocol_GetCpuProfilingOptionsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetCpuProfilingOptionsResponse_descriptor,
        new String[] { "Options", });
    internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor =
      getDescriptor().getMessageType(19);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetUsageRequest_descriptor =
      getDescriptor().getMessageType(20);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetUsageRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetUsageRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetUsageResponse_descriptor =
      getDescriptor().getMessageType(21);
    // The two names pair with the first and second declared fields, giving getCpu and getHeap.
    internal_static_com_alvero_protocol_GetUsageResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetUsageResponse_descriptor,
        new String[] { "Cpu", "Heap", });
    internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor =
      getDescriptor().getMessageType(22);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor =
      getDescriptor().getMessageType(23);
    // Result is the single entry, reached through getResult.
    internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor,
        new String[] { "Result", });
    internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor =
      getDescriptor().getMessageType(24);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor =
      getDescriptor().getMessageType(25);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor =
      getDescriptor().getMessageType(26);
    // Status is the single entry, reached through getStatus.
    internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor,
        new String[] { "Status", });
    internal_static_com_alvero_protocol_GetProbesRequest_descriptor =
      getDescriptor().getMessageType(27);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetProbesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetProbesRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetProbesResponse_descriptor =
      getDescriptor().getMessageType(28);
    // Mode is the single entry, so reflection exposes one field, resolved to the Mode accessors of
    // this message.
    internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetProbesResponse_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_GetProgressRequest_descriptor =
      getDescriptor().getMessageType(29);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetProgressRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetProgressRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetProgressResponse_descriptor =
      getDescriptor().getMessageType(30);
    // The two names bind positionally to the message's two declared fields, through the Message
    // and Percent accessors.
    internal_static_com_alvero_protocol_GetProgressResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetProgressResponse_descriptor,
        new String[] { "Message", "Percent", });
    internal_static_com_alvero_protocol_GetStatusRequest_descriptor =
      getDescriptor().getMessageType(31);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetStatusRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetStatusRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetStatusResponse_descriptor =
      getDescriptor().getMessageType(32);
    // The three names bind in order to the three declared fields; ProfilingModes, at position 0,
    // goes with the first.
    internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetStatusResponse_descriptor,
        new String[] { "ProfilingModes", "HasInternalError", "LastSnapshotCapturedOnEvent", });
    internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor =
      getDescriptor().getMessageType(33);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor =
      getDescriptor().getMessageType(34);
    // TableName repeats a camel name from an earlier table, which is allowed because each table is
    // bound to a different message class.
    internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor,
        new String[] { "TableName", });
    internal_static_com_alvero_protocol_GetDownloadableSnapshotsRequest_descriptor =
      getDescriptor().getMessageType(35);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetDownloadableSnapshotsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetDownloadableSnapshotsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetDownloadableSnapshotsResponse_descriptor =
      getDescriptor().getMessageType(36);
    // DownloadableSnapshot is the single entry and binds to the accessors with that name.
    internal_static_com_alvero_protocol_GetDownloadableSnapshotsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetDownloadableSnapshotsResponse_descriptor,
        new String[] { "DownloadableSnapshot", });
    internal_static_com_alvero_protocol_GetTriggersRequest_descriptor =
      getDescriptor().getMessageType(37);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetTriggersRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetTriggersRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetTriggersResponse_descriptor =
      getDescriptor().getMessageType(38);
    // TriggersDescription is the single entry, binding to getTriggersDescription.
    internal_static_com_alvero_protocol_GetTriggersResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetTriggersResponse_descriptor,
        new String[] { "TriggersDescription", });
    internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor =
      getDescriptor().getMessageType(39);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetVmInfoRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor =
      getDescriptor().getMessageType(40);
    // The three names pair with three declared fields in order, so CpuTimeNs goes with the first
    // and CpuCount with the third.
    internal_static_com_alvero_protocol_GetVmInfoResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor,
        new String[] { "CpuTimeNs", "TimeNs", "CpuCount", });
    internal_static_com_alvero_protocol_MessageRequest_descriptor =
      getDescriptor().getMessageType(41);
    // The three names bind in declaration order to Category, MessageText and Detail accessors.
    internal_static_com_alvero_protocol_MessageRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_MessageRequest_descriptor,
        new String[] { "Category", "MessageText", "Detail", });
    internal_static_com_alvero_protocol_SetProbesRequest_descriptor =
      getDescriptor().getMessageType(42);
    // The single name Mode binds to this message's Mode accessors.
    internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetProbesRequest_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_SetTriggersRequest_descriptor =
      getDescriptor().getMessageType(43);
    // Two names: TriggersDescription at position 0 and Append at position 1, each paired with the
    // declared field at that position.
    internal_static_com_alvero_protocol_SetTriggersRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetTriggersRequest_descriptor,
        new String[] { "TriggersDescription", "Append", });
    internal_static_com_alvero_protocol_SleepRequest_descriptor =
      getDescriptor().getMessageType(44);
    // Two names pair in order with the two declared fields, through getTimeoutMs and
    // getIndefiniteProgress.
    internal_static_com_alvero_protocol_SleepRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SleepRequest_descriptor,
        new String[] { "TimeoutMs", "IndefiniteProgress", });
    internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor =
      getDescriptor().getMessageType(45);
    // Mode and Options pair with the first and second declared fields of this request.
    internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor,
        new String[] { "Mode", "Options", });
    internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor =
      getDescriptor().getMessageType(46);
    // Mode and Options pair positionally with this message's two declared fields, whatever their
    // field numbers are.
    internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor,
        new String[] { "Mode", "Options", });
    internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor =
      getDescriptor().getMessageType(47);
    // The single name Mode binds to this message's Mode accessors.
    internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor =
      getDescriptor().getMessageType(48);
    // The single name Mode binds to this message's Mode accessors.
    internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor =
      getDescriptor().getMessageType(49);
    // The single name Mode binds to this message's Mode accessors.
    internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor =
      getDescriptor().getMessageType(50);
    // The single name Mode binds to this message's Mode accessors.
    internal_static_com_alvero_protocol_SetTelemetryModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor,
        new String[] { "Mode", });
    internal_static_com_alvero_protocol_DownloadSnapshotRequest_descriptor =
      getDescriptor().getMessageType(51);
    // SnapshotPath and CompressionType bind in order to the two declared fields.
    internal_static_com_alvero_protocol_DownloadSnapshotRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_DownloadSnapshotRequest_descriptor,
        new String[] { "SnapshotPath", "CompressionType", });
    internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor =
      getDescriptor().getMessageType(52);
    // FileLength and CompressionType bind in order to the two declared fields; the second name
    // matches one in the previous table, but the bindings stay separate.
    internal_static_com_alvero_protocol_DownloadSnapshotHeader_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_DownloadSnapshotHeader_descriptor,
        new String[] { "FileLength", "CompressionType", });
    // Index 53 is read before 54 and 55, but the order of these reads does not matter: the whole
    // file was cross-linked in the build step, so every descriptor here is already complete.
    internal_static_com_alvero_protocol_TableQuery_descriptor =
      getDescriptor().getMessageType(53);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_TableQuery_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_TableQuery_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_DatabaseQuery_descriptor =
      getDescriptor().getMessageType(54);
    // Property is the single entry, binding to this message's Property accessors.
    internal_static_com_alvero_protocol_DatabaseQuery_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_DatabaseQuery_descriptor,
        new String[] { "Property", });
    internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor =
      getDescriptor().getMessageType(55);
    // ModCount and Query bind to the first and second declared fields.
    internal_static_com_alvero_protocol_QueryDatabaseRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor,
        new String[] { "ModCount", "Query", });
    internal_static_com_alvero_protocol_QueryCounterRequest_descriptor =
      getDescriptor().getMessageType(56);
    // Four names in declaration order; Guid, at position 0, goes with the first field and MaxTs,
    // at position 3, with the last.
    internal_static_com_alvero_protocol_QueryCounterRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_QueryCounterRequest_descriptor,
        new String[] { "Guid", "MaxPoints", "MinTs", "MaxTs", });
    internal_static_com_alvero_protocol_QueryCounterResponse_descriptor =
      getDescriptor().getMessageType(57);
    // Definition and Record bind in order to the two declared fields.
    internal_static_com_alvero_protocol_QueryCounterResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_QueryCounterResponse_descriptor,
        new String[] { "Definition", "Record", });
    internal_static_com_alvero_protocol_PingRequest_descriptor =
      getDescriptor().getMessageType(58);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_PingRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_PingRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_JfrConfig_descriptor =
      getDescriptor().getMessageType(59);
    // Name, Label and Description bind to the three declared fields in order.
    internal_static_com_alvero_protocol_JfrConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_JfrConfig_descriptor,
        new String[] { "Name", "Label", "Description", });
    internal_static_com_alvero_protocol_JfrRecordingOptions_descriptor =
      getDescriptor().getMessageType(60);
    // ConfigName and MaxSize bind to the two declared fields in order.
    internal_static_com_alvero_protocol_JfrRecordingOptions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_JfrRecordingOptions_descriptor,
        new String[] { "ConfigName", "MaxSize", });
    internal_static_com_alvero_protocol_GetJfrConfigsRequest_descriptor =
      getDescriptor().getMessageType(61);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetJfrConfigsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetJfrConfigsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetJfrConfigsResponse_descriptor =
      getDescriptor().getMessageType(62);
    // Config is the single entry, reached through the Config accessors.
    internal_static_com_alvero_protocol_GetJfrConfigsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetJfrConfigsResponse_descriptor,
        new String[] { "Config", });
    internal_static_com_alvero_protocol_GetJfrRecordingOptionsRequest_descriptor =
      getDescriptor().getMessageType(63);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_GetJfrRecordingOptionsRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetJfrRecordingOptionsRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_GetJfrRecordingOptionsResponse_descriptor =
      getDescriptor().getMessageType(64);
    // Options is the single entry, bound against this response's own classes.
    internal_static_com_alvero_protocol_GetJfrRecordingOptionsResponse_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_GetJfrRecordingOptionsResponse_descriptor,
        new String[] { "Options", });
    internal_static_com_alvero_protocol_SetJfrModeRequest_descriptor =
      getDescriptor().getMessageType(65);
    // Mode and Options pair with the first and second declared fields.
    internal_static_com_alvero_protocol_SetJfrModeRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SetJfrModeRequest_descriptor,
        new String[] { "Mode", "Options", });
    internal_static_com_alvero_protocol_ResetJfrRequest_descriptor =
      getDescriptor().getMessageType(66);
    // Empty names array: the table exposes no field accessors.
    internal_static_com_alvero_protocol_ResetJfrRequest_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResetJfrRequest_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ProtoProbeMode_descriptor =
      getDescriptor().getMessageType(67);
    // ProbeClassName and Mode bind in order to the two declared fields.
    internal_static_com_alvero_protocol_ProtoProbeMode_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ProtoProbeMode_descriptor,
        new String[] { "ProbeClassName", "Mode", });
    internal_static_com_alvero_protocol_ProtoDownloadableSnapshot_descriptor =
      getDescriptor().getMessageType(68);
    // The six names must equal the declared field count; Path, at position 0, binds to the first
    // field and Cause, at position 5, to the sixth.
    internal_static_com_alvero_protocol_ProtoDownloadableSnapshot_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ProtoDownloadableSnapshot_descriptor,
        new String[] { "Path", "Digest", "FileSize", "LastModifiedMs", "Format", "Cause", });
    internal_static_com_alvero_protocol_ErrorEnvelope_descriptor =
      getDescriptor().getMessageType(69);
    // Message is the single entry, reached through getMessage.
    internal_static_com_alvero_protocol_ErrorEnvelope_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ErrorEnvelope_descriptor,
        new String[] { "Message", });
    // Index 70 is the last valid position, matching the 71 declared descriptor fields.
    internal_static_com_alvero_protocol_RequestEnvelope_descriptor =
      getDescriptor().getMessageType(70);
    // Lists 45 field names in alphabetical order, then Request. Because names pair with fields by
    // position, the declared fields follow that same order. The library reads names beyond the
    // field count as oneof names, so Request yields accessors such as getRequestCase and
    // clearRequest. Adding a field means inserting its name at its declared position, ahead of
    // Request.
    internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_RequestEnvelope_descriptor,
        new String[] { "AdvanceGeneration", "CaptureSnapshot", "ClearEventTables", "DownloadSnapshot", "EchoRequest", "ErrorRequest", "ForceGc", "GatherClassInstanceStatistics", "GetAgentInfo", "GetAllocationProfilingOptions", "GetCpuProfilingOptions", "GetDatabaseStatistics", "GetDownloadableSnapshots", "GetJfrConfigs", "GetJfrRecordingOptions", "GetJvmDeadlockThreadDump", "GetOomeDumperStatus", "GetProbes", "GetProgress", "GetStatus", "GetTopEventTableNames", "GetTriggers", "GetUsage", "GetVmInfo", "Message", "Ping", "QueryCounter", "QueryDatabase", "ResetAllocationProfiling", "ResetCpuProfiling", "ResetExceptionProfiling", "ResetJfr", "ResetMonitorProfiling", "ResetTelemetry", "ResetThreadProfiling", "SetAllocationProfilingMode", "SetCpuProfilingMode", "SetExceptionProfilingMode", "SetJfrMode", "SetMonitorProfilingMode", "SetProbes", "SetTelemetryMode", "SetThreadProfilingMode", "SetTriggers", "Sleep", "Request", });
    // Resolves the feature settings of every descriptor in the file before initialization ends and
    // freezes them, so later reads from any thread find them already computed instead of filling
    // them in lazily.
    descriptor.resolveAllFeaturesImmutable();
    // Touching the Database descriptor once more, as the final step, makes sure that class has
    // finished its own static initialization before code that depends on this file runs.
    com.alvero.protocol.generated.Database.getDescriptor();
  }

    // @@protoc_insertion_point(outer_class_scope)
}

package com.alvero.protocol.generated;

public final class Protocol {

  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_AdvanceGenerationRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_CaptureSnapshotRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_CaptureSnapshotResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetTelemetryRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetThreadProfilingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetCpuProfilingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ClearEventTablesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_EchoRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_EchoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ErrorRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ErrorRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ForceGcRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ForceGcRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetAgentInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetAgentInfoResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAllocationProfilingSettingsRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetAllocationProfilingSettingsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetAllocationProfilingSettingsResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetAllocationProfilingSettingsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetCpuUsageRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetCpuUsageRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetCpuUsageResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetCpuUsageResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProbesRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetProbesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProbesResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProgressRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetProgressRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetProgressResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetProgressResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetStatusRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetStatusRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetStatusResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTransferableSnapshotsRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTransferableSnapshotsRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTransferableSnapshotsResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTransferableSnapshotsResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTriggersRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTriggersRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetTriggersResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetTriggersResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetVmInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetVmInfoResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_MessageRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_MessageRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetProbesRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetTriggersRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetTriggersRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SleepRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SleepRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_SetTelemetryModeRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_TransferSnapshotRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_TransferSnapshotRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_TableQuery_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_TableQuery_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_DatabaseQuery_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_DatabaseQuery_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_QueryDatabaseRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_PingRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_PingRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_AllocationProfilingSettings_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_AllocationProfilingSettings_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ProtoProbeMode_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ProtoProbeMode_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ProtoTransferableSnapshot_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ProtoTransferableSnapshot_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_ErrorEnvelope_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_ErrorEnvelope_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_RequestEnvelope_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_NotifyZoneUpdated_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_NotifyZoneUpdated_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetUiInfoRequest_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetUiInfoRequest_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_GetUiInfoResponse_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_GetUiInfoResponse_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
      internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor;
  static final
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_com_alvero_protocol_UiRequestEnvelope_fieldAccessorTable;

  private Protocol() {}

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistryLite registry) {}

  public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions((com.google.protobuf.ExtensionRegistryLite) registry);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }

  private static com.google.protobuf.Descriptors.FileDescriptor descriptor;

  static {
    String[] descriptorData = {
      "\n\016protocol.proto\022\023com.alvero.protocol\032\016"
          + "database.proto\"/\n\030AdvanceGenerationReque"
          + "st\022\023\n\013description\030\001 \001(\t\"\217\001\n\026CaptureSnaps"
          + "hotRequest\022\026\n\016snapshot_flags\030\001 \001(\003\022\036\n\026pr"
          + "eferred_snapshot_dir\030\002 \001(\t\022\032\n\022optional_fi"
          + "le_name\030\003 \001(\t\022!\n\031stop_allocation_profilin"
          + "g\030\004 \001(\b\"5\n\027CaptureSnapshotResponse\022\032\n\022sna"
          + "pshot_file_path\030\001 \001(\t\"!\n\037ResetAllocationP"
          + "rofilingRequest\"\027\n\025ResetTelemetryRequest\""
          + "\035\n\033ResetThreadProfilingRequest\"\032\n\030ResetCp"
          + "uProfilingRequest\"-\n\027ClearEventTablesRequ"
          + "est\022\022\n\ntable_name\030\001 \003(\t\" \n\036ResetExceptio"
          + "nProfilingRequest\"\036\n\034ResetMonitorProfilin"
          + "gRequest\"j\n\013EchoRequest\022\017\n\007message\030\001 \001(\f\022"
          + "\016\n\006repeat\030\004 \001(\005\022\036\n\026max_frame_payload_siz"
          + "e\030\002 \001(\005\022\032\n\022ack_frame_interval\030\003 \001(\005\"\037\n\014Er"
          + "rorRequest\022\017\n\007message\030\001 \001(\t\"\020\n\016ForceGcRe"
          + "quest\"\025\n\023GetAgentInfoRequest\"\315\002\n\024GetAgen"
          + "tInfoResponse\022\027\n\017agent_full_name\030\001 \001(\t\022\024"
          + "\n\014session_guid\030\003 \001(\t\022\020\n\010app_name\030\004 \001(\t\022\034"
          + "\n\024snapshot_name_format\030\005 \001(\t\022\017\n\007host_id\030\006"
          + " \001(\t\022\024\n\014snapshot_dir\030\007 \001(\t\022\013\n\003pid\030\010 \001(\005\022\f"
          + "\n\004user\030\t \001(\t\022\024\n\014command_line\030\n \003(\t\022\020\n\010pl"
          + "atform\030\013 \001(\t\022\027\n\017telemetry_limit\030\014 \001(\005\022\031\n\021"
          + "session_search_id\030\r \001(\t\022\f\n\004host\030\016 \001(\t\022\026\n"
          + "\tcpu_usage\030\017 \001(\002H\000\210\001\001B\014\n\n_cpu_usageJ\004\b\002\020"
          + "\003\"\'\n%GetAllocationProfilingSettingsReque"
          + "st\"l\n&GetAllocationProfilingSettingsRespo"
          + "nse\022B\n\010settings\030\001 \001(\01320.com.alvero.prot"
          + "ocol.AllocationProfilingSettings\"&\n$Gathe"
          + "rClassInstanceStatisticsRequest\"\024\n\022GetCp"
          + "uUsageRequest\"(\n\023GetCpuUsageResponse\022\021\n\t"
          + "cpu_usage\030\001 \001(\002\"\036\n\034GetDatabaseStatistics"
          + "Request\"/\n\035GetDatabaseStatisticsResponse\022"
          + "\016\n\006result\030\001 \001(\t\"!\n\037GetJvmDeadlockThreadD"
          + "umpRequest\"\034\n\032GetOomeDumperStatusRequest\""
          + "-\n\033GetOomeDumperStatusResponse\022\016\n\006status\030"
          + "\001 \001(\005\"\022\n\020GetProbesRequest\"F\n\021GetProbesRe"
          + "sponse\0221\n\004mode\030\001 \003(\0132#.com.alvero.protocol.ProtoProbeMode\"\024\n\022GetProgressRequest\"Y\n\023GetProgressResponse\022"
          + "\024\n\007message\030\001 \001(\tH\000\210\001\001\022\024\n\007percent\030\002 \001(\005H\001\210"
          + "\001\001B\n\n\010_messageB\n\n\010_percent\"\022\n\020GetStatusR"
          + "equest\"v\n\021GetStatusResponse\022E\n\017profiling"
          + "_modes\030\010 \001(\0132,.com.alvero.protocol.Profi"
          + "lingModeTableProto\022\032\n\022has_internal_error"
          + "\030\006 \001(\b\"\036\n\034GetTopEventTableNamesRequest\"3"
          + "\n\035GetTopEventTableNamesResponse\022\022\n\ntable_"
          + "name\030\001 \003(\t\"!\n\037GetTransferableSnapshotsReq"
          + "uest\"q\n GetTransferableSnapshotsResponse\022"
          + "M\n\025transferable_snapshot\030\001 \003(\0132..com.alvero.protocol."
          + "ProtoTransferableSnapshot\"\024\n\022GetTriggersRequest\"3\n\023GetTriggersResponse\022\034\n\024triggers_d"
          + "escription\030\001 \001(\t\"\022\n\020GetVmInfoRequest\"L\n\021GetVmInfoResponse\022\023\n"
          + "\013cpu_time_ns\030\001 \001(\003\022\017\n\007time_ns\030\002 \001(\003\022\021\n\tcp"
          + "u_count\030\003 \001(\005\"H\n\016MessageRequest\022\020\n\010categ"
          + "ory\030\001 \001(\t\022\024\n\014message_text\030\002 \001(\t\022\016\n\006detail"
          + "\030\003 \001(\t\"E\n\020SetProbesRequest\0221\n\004mode\030\001 \003(\013"
          + "2#.com.alvero.protocol.ProtoProbeMode\"B\n"
          + "\022SetTriggersRequest\022\034\n\024triggers_descripti"
          + "on\030\001 \001(\t\022\016\n\006append\030\002 \001(\b\"?\n\014SleepRequest"
          + "\022\022\n\ntimeout_ms\030\001 \001(\005\022\033\n\023indefinite_progr"
          + "ess\030\002 \001(\b\"\243\001\n!SetAllocationProfilingModeRequest\022:\n\004mode\030\001 \001(\016"
          + "2,.com.alvero.protocol.AllocationProfili"
          + "ngMode\022B\n\010settings\030\002 \001(\01320.com.alvero.p"
          + "rotocol.AllocationProfilingSettings\"u\n\032S"
          + "etCpuProfilingModeRequest\0223\n\004mode\030\001 \001(\0162"
          + "%.com.alvero.protocol.CpuProfilingMode\022\025"
          + "\n\010settings\030\002 \001(\tH\000\210\001\001B\013\n\t_settings\"]\n Se"
          + "tExceptionProfilingModeRequest\0229\n\004mode\030\001"
          + " \001(\0162+.com.alvero.protocol.ExceptionPro"
          + "filingMode\"Y\n\036SetMonitor"
          + ""
          + "Profilin"
          + "gModeRequest\0227\n\004mode\030\001 \001(\0162).com.alvero"
          + ".protocol.MonitorProfilingMode\042W\012\035SetThreadProfilingModeRequest\0226\012\004mode\030\001 \001(\0162(.com.alvero.protocol.ThreadProfilingMode\"K\n\027SetTelem"
          + "etryModeRequest\0220\n\004mode\030\001 \001(\0162\042.com.alvero"
          + ".protocol.TelemetryMode\"D\n\027TransferSnapshotRequest\022\025\n\r"
          + "snapshot_path\030\001 \001(\t\022\022\n\ncompressed\030\002 \001(\b\"\014"
          + "\n\nTableQuery\"T\n\rDatabaseQuery\0226\n\010propert"
          + "y\030\001 \001(\0132\037.com.alvero.protocol.TableQuery"
          + "H\000\210\001\001B\013\n\t_property\"k\n\024QueryDatabaseRequest\022\021\n\tmod_count\030\001 \001(\005\022"
          + "6\n\005query\030\002 \001(\0132\042.com.alvero.protocol.Da"
          + "tabaseQueryH\000\210\001\001B\010\n\u0006_query\"\r\n\013PingReque"
          + "st\"l\n\033AllocationProfilingSettings\022\023\n\013rec"
          + "ord_each\030\001 \001(\005\022\030\n\020size_limit_bytes\030\002 \001(\005"
          + "\022\036\n\026heap_sampling_interval\030\003 \001(\005\"8\n\016Prot"
          + "oProbeMode\022\030\n\020probe_class_name\030\001 \001(\t\022\014\n\004"
          + "mode\030\002 \001(\005\"\201\001\n\031ProtoTransferableSnapshot"
          + "\022\025\n\rsnapshot_path\030\001 \001(\t\022\027\n\017snapshot_diges"
          + "t\030\002 \001(\005\022\032\n\022snapshot_file_size\030\003 \001(\003\022\030\n\020la"
          + "st_modified_ms\030\004 \001(\003\" \n\rErrorEnvelope\022\017\n\007"
          + "message\030\001 \001(\t\"\254\027\n\017RequestEnvelope\022K\n\022adv"
          + "ance_generation\030\001 \001(\0132-.com.alvero.proto"
          + "col.AdvanceGenerationRequestH\000\022G\n\020capture"
          + "_snapshot\030\002 \001(\0132+.com.alvero.protocol.Ca"
          + "ptureSnapshotRequestH\000\022J\n\022clear_event_tab"
          + "les\030\006 \001(\0132,.com.alvero.protocol.ClearEve"
          + "ntTablesRequestH\000\0228\n\014echo_request\030+ \001(\0132 "
          + ".com.alvero.protocol.EchoRequestH\000\022:\n\rer"
          + "ror_request\030. \001(\0132!.com.alvero.protocol."
          + "ErrorRequestH\000\0227\n\010force_gc\030\t \001(\0132#.com.alver"
          + "o.protocol.ForceGcRequestH\000\022e\n gathe"
          + "r_class_instance_statistics\030, \001(\01329.com.alver"
          + "o.protocol.GatherClassInstanceStatis"
          + "ticsRequestH\000\022B\n\016get_agent_info\030\n \001(\0132(.c"
          + "om.alvero.protocol.GetAgentInfoRequestH\000"
          + "\022g\n!get_allocation_profiling_settings\030\013 \001"
          + "(\0132:.com.alvero.protocol.GetAllocationPr"
          + "ofilingSettingsRequestH\000\022@\n\rget_cpu_usage"
          + "\030- \001(\0132'.com.alvero.protocol.GetCpuUsage"
          + "RequestH\000\022T\n\027get_database_statistics\030\f \001("
          + "\01321.com.alvero.protocol.GetDatabaseStati"
          + "sticsRequestH\000\022\134\n\034get_jvm_deadlock_thread"
          + "_dump\030\016 \001(\01324.com.alvero.protocol.GetJvm"
          + "DeadlockThreadDumpRequestH\000\022Q\n\026get_oome_d"
          + "umper_status\030\017 \001(\0132/.com.alvero.protocol"
          + ".GetOomeDumperStatusRequestH\000\022;\n\nget_prob"
          + "es\030\020 \001(\0132%.com.alvero.protocol.GetProbes"
          + "RequestH\000\022?\n\014get_progress\030) \001(\0132'.com.alvero"
          + ".protocol.GetProgressRequestH\000\022;\n\nget"
          + "_status\030\021 \001(\0132%.com.alvero.protocol.GetS"
          + "tatusRequestH\000\022V\n\031get_top_event_table_nam"
          + "es\030\022 \001(\01321.com.alvero.protocol.GetTopEve"
          + "ntTableNamesRequestH\000\022Z\n\032get_transferable"
          + "_snapshots\030\023 \001(\01324.com.alvero.protocol."
          + "GetTransferableSnapshotsRequestH\000\022?\n\014get_"
          + "triggers\030\024 \001(\0132'.com.alvero.protocol.Get"
          + "TriggersRequestH\000\022<\n\013get_vm_info\030\025 \001(\0132%."
          + "com.alvero.protocol.GetVmInfoRequestH\000\0226"
          + "\n\007message\030\026 \001(\0132#.com.alvero.protocol.Me"
          + "ssageRequestH\000\0220\n\004ping\030\027 \001(\0132 .com.alvero"
          + ".protocol.PingRequestH\000\022C\n\016query_databas"
          + "e\030\' \001(\0132).com.alvero.protocol.QueryDataba"
          + "seRequestH\000\022Z\n\032reset_allocation_profiling"
          + "\030\003 \001(\01324.com.alvero.protocol.ResetAlloca"
          + "tionProfilingRequestH\000\022L\n\023reset_cpu_profi"
          + "ling\030\005 \001(\0132-.com.alvero.protocol.ResetCp"
          + "uProfilingRequestH\000\022X\n\031reset_exception_pr"
          + "ofiling\030\007 \001(\01323.com.alvero.protocol.Rese"
          + "tExceptionProfilingRequestH\000\022T\n\027reset_mon"
          + "itor_profiling\030\010 \001(\01321.com.alvero.protoc"
          + "ol.ResetMonitorProfilingRequestH\000\022E\n\017rese"
          + "t_telemetry\030\004 \001(\0132*.com.alvero.protocol."
          + "ResetTelemetryRequestH\000\022R\n\026reset_thread_p"
          + "rofiling\0300 \001(\01320.com.alvero.protocol.Res"
          + "etThreadProfilingRequestH\000\022_\n\035set_allocat"
          + "ion_profiling_mode\030\033 \001(\01326.com.alvero.pr"
          + "otocol.SetAllocationProfilingModeRequestH"
          + "\000\022Q\n\026set_cpu_profiling_mode\030\034 \001(\0132/.com.alver"
          + "o.protocol.SetCpuProfilingModeReques"
          + "tH\000\022]\n\034set_exception_profiling_mode\030\035 \001(\013"
          + "25.com.alvero.protocol.SetExceptionProfi"
          + "lingModeRequestH\000\022Y\n\032set_monitor_profilin"
          + "g_mode\030\036 \001(\01323.com.alvero.protocol.SetMon"
          + "itorProfilingModeRequestH\000\022;\n\nset_probes\030"
          + "\031 \001(\0132%.com.alvero.protocol.SetProbesReq"
          + "uestH\000\022J\n\022set_telemetry_mode\030/ \001(\0132,.com."
          + "alvero.protocol.SetTelemetryModeRequestH"
          + "\000\022W\n\031set_thread_profiling_mode\030\037 \001(\01322.co"
          + "m.alvero.protocol.SetThreadProfilingMode"
          + "RequestH\000\022?\n\014set_triggers\030\032 \001(\0132'.com.alvero"
          + ".protocol.SetTriggersRequestH\000\0222\n\005sl"
          + "eep\030* \001(\0132!.com.alvero.protocol.SleepReq"
          + "uestH\000\022I\n\021transfer_snapshot\030& \001(\0132,.com."
          + "alvero.protocol.TransferSnapshotRequestH"
          + "\000B\t\n\007request\"\023\n\021NotifyZoneUpdated\"\022\n\020GetU"
          + "iInfoRequest\"S\n\021GetUiInfoResponse\022\014\n\004guid"
          + "\030\001 \001(\t\022\014\n\004host\030\002 \001(\t\022\014\n\004user\030\003 \001(\t\022\024\n\014ui"
          + "_full_name\030\004 \001(\t\"\243\001\n\021UiRequestEnvelope\022<"
          + "\n\013get_ui_info\030\001 \001(\0132%.com.alvero.protocol"
          + ".GetUiInfoRequestH\000\022E\n\023notify_zone_update"
          + "d\030\002 \001(\0132&.com.alvero.protocol.NotifyZone"
          + "UpdatedH\000B\t\n\007requestB&\n\035com.alvero.proto"
          + "col.generatedH\003P\001\210\001\001b\006proto3"
    };
    descriptor =
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
            descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[] {
              com.alvero.protocol.generated.Database.getDescriptor(),
            });
    internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor =
        getDescriptor().getMessageTypes().get(0);
    internal_static_com_alvero_protocol_AdvanceGenerationRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_AdvanceGenerationRequest_descriptor,
            new String[] {
              "Description",
            });
    internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor =
        getDescriptor().getMessageTypes().get(1);
    internal_static_com_alvero_protocol_CaptureSnapshotRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_CaptureSnapshotRequest_descriptor,
            new String[] {
              "SnapshotFlags",
              "PreferredSnapshotDir",
              "OptionalFileName",
              "StopAllocationProfiling",
            });
    internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor =
        getDescriptor().getMessageTypes().get(2);
    internal_static_com_alvero_protocol_CaptureSnapshotResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_CaptureSnapshotResponse_descriptor,
            new String[] {
              "SnapshotFilePath",
            });
    internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor =
        getDescriptor().getMessageTypes().get(3);
    internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetAllocationProfilingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor =
        getDescriptor().getMessageTypes().get(4);
    internal_static_com_alvero_protocol_ResetTelemetryRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetTelemetryRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor =
        getDescriptor().getMessageTypes().get(5);
    internal_static_com_alvero_protocol_ResetThreadProfilingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetThreadProfilingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor =
        getDescriptor().getMessageTypes().get(6);
    internal_static_com_alvero_protocol_ResetCpuProfilingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetCpuProfilingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor =
        getDescriptor().getMessageTypes().get(7);
    internal_static_com_alvero_protocol_ClearEventTablesRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ClearEventTablesRequest_descriptor,
            new String[] {
              "TableName",
            });
    internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor =
        getDescriptor().getMessageTypes().get(8);
    internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetExceptionProfilingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor =
        getDescriptor().getMessageTypes().get(9);
    internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ResetMonitorProfilingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_EchoRequest_descriptor =
        getDescriptor().getMessageTypes().get(10);
    internal_static_com_alvero_protocol_EchoRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_EchoRequest_descriptor,
            new String[] {
              "Message", "Repeat", "MaxFramePayloadSize", "AckFrameInterval",
            });
    internal_static_com_alvero_protocol_ErrorRequest_descriptor =
        getDescriptor().getMessageTypes().get(11);
    internal_static_com_alvero_protocol_ErrorRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ErrorRequest_descriptor,
            new String[] {
              "Message",
            });
    internal_static_com_alvero_protocol_ForceGcRequest_descriptor =
        getDescriptor().getMessageTypes().get(12);
    internal_static_com_alvero_protocol_ForceGcRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ForceGcRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor =
        getDescriptor().getMessageTypes().get(13);
    internal_static_com_alvero_protocol_GetAgentInfoRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetAgentInfoRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor =
        getDescriptor().getMessageTypes().get(14);
    internal_static_com_alvero_protocol_GetAgentInfoResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetAgentInfoResponse_descriptor,
            new String[] {
              "AgentFullName",
              "SessionGuid",
              "AppName",
              "SnapshotNameFormat",
              "HostId",
              "SnapshotDir",
              "Pid",
              "User",
              "CommandLine",
              "Platform",
              "TelemetryLimit",
              "SessionSearchId",
              "Host",
              "CpuUsage",
            });
    internal_static_com_alvero_protocol_GetAllocationProfilingSettingsRequest_descriptor =
        getDescriptor().getMessageTypes().get(15);
    internal_static_com_alvero_protocol_GetAllocationProfilingSettingsRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetAllocationProfilingSettingsRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetAllocationProfilingSettingsResponse_descriptor =
        getDescriptor().getMessageTypes().get(16);
    internal_static_com_alvero_protocol_GetAllocationProfilingSettingsResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetAllocationProfilingSettingsResponse_descriptor,
            new String[] {
              "Settings",
            });
    internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor =
        getDescriptor().getMessageTypes().get(17);
    internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GatherClassInstanceStatisticsRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetCpuUsageRequest_descriptor =
        getDescriptor().getMessageTypes().get(18);
    internal_static_com_alvero_protocol_GetCpuUsageRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetCpuUsageRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetCpuUsageResponse_descriptor =
        getDescriptor().getMessageTypes().get(19);
    internal_static_com_alvero_protocol_GetCpuUsageResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetCpuUsageResponse_descriptor,
            new String[] {
              "CpuUsage",
            });
    internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor =
        getDescriptor().getMessageTypes().get(20);
    internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetDatabaseStatisticsRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor =
        getDescriptor().getMessageTypes().get(21);
    internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetDatabaseStatisticsResponse_descriptor,
            new String[] {
              "Result",
            });
    internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor =
        getDescriptor().getMessageTypes().get(22);
    internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetJvmDeadlockThreadDumpRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor =
        getDescriptor().getMessageTypes().get(23);
    internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetOomeDumperStatusRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor =
        getDescriptor().getMessageTypes().get(24);
    internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetOomeDumperStatusResponse_descriptor,
            new String[] {
              "Status",
            });
    internal_static_com_alvero_protocol_GetProbesRequest_descriptor =
        getDescriptor().getMessageTypes().get(25);
    internal_static_com_alvero_protocol_GetProbesRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetProbesRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetProbesResponse_descriptor =
        getDescriptor().getMessageTypes().get(26);
    internal_static_com_alvero_protocol_GetProbesResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetProbesResponse_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_GetProgressRequest_descriptor =
        getDescriptor().getMessageTypes().get(27);
    internal_static_com_alvero_protocol_GetProgressRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetProgressRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetProgressResponse_descriptor =
        getDescriptor().getMessageTypes().get(28);
    internal_static_com_alvero_protocol_GetProgressResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetProgressResponse_descriptor,
            new String[] {
              "Message", "Percent",
            });
    internal_static_com_alvero_protocol_GetStatusRequest_descriptor =
        getDescriptor().getMessageTypes().get(29);
    internal_static_com_alvero_protocol_GetStatusRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetStatusRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetStatusResponse_descriptor =
        getDescriptor().getMessageTypes().get(30);
    internal_static_com_alvero_protocol_GetStatusResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetStatusResponse_descriptor,
            new String[] {
              "ProfilingModes", "HasInternalError",
            });
    internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor =
        getDescriptor().getMessageTypes().get(31);
    internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTopEventTableNamesRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor =
        getDescriptor().getMessageTypes().get(32);
    internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTopEventTableNamesResponse_descriptor,
            new String[] {
              "TableName",
            });
    internal_static_com_alvero_protocol_GetTransferableSnapshotsRequest_descriptor =
        getDescriptor().getMessageTypes().get(33);
    internal_static_com_alvero_protocol_GetTransferableSnapshotsRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTransferableSnapshotsRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetTransferableSnapshotsResponse_descriptor =
        getDescriptor().getMessageTypes().get(34);
    internal_static_com_alvero_protocol_GetTransferableSnapshotsResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTransferableSnapshotsResponse_descriptor,
            new String[] {
              "TransferableSnapshot",
            });
    internal_static_com_alvero_protocol_GetTriggersRequest_descriptor =
        getDescriptor().getMessageTypes().get(35);
    internal_static_com_alvero_protocol_GetTriggersRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTriggersRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetTriggersResponse_descriptor =
        getDescriptor().getMessageTypes().get(36);
    internal_static_com_alvero_protocol_GetTriggersResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetTriggersResponse_descriptor,
            new String[] {
              "TriggersDescription",
            });
    internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor =
        getDescriptor().getMessageTypes().get(37);
    internal_static_com_alvero_protocol_GetVmInfoRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetVmInfoRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor =
        getDescriptor().getMessageTypes().get(38);
    internal_static_com_alvero_protocol_GetVmInfoResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetVmInfoResponse_descriptor,
            new String[] {
              "CpuTimeNs", "TimeNs", "CpuCount",
            });
    internal_static_com_alvero_protocol_MessageRequest_descriptor =
        getDescriptor().getMessageTypes().get(39);
    internal_static_com_alvero_protocol_MessageRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_MessageRequest_descriptor,
            new String[] {
              "Category", "MessageText", "Detail",
            });
    internal_static_com_alvero_protocol_SetProbesRequest_descriptor =
        getDescriptor().getMessageTypes().get(40);
    internal_static_com_alvero_protocol_SetProbesRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetProbesRequest_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_SetTriggersRequest_descriptor =
        getDescriptor().getMessageTypes().get(41);
    internal_static_com_alvero_protocol_SetTriggersRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetTriggersRequest_descriptor,
            new String[] {
              "TriggersDescription", "Append",
            });
    internal_static_com_alvero_protocol_SleepRequest_descriptor =
        getDescriptor().getMessageTypes().get(42);
    internal_static_com_alvero_protocol_SleepRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SleepRequest_descriptor,
            new String[] {
              "TimeoutMs", "IndefiniteProgress",
            });
    internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(43);
    internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetAllocationProfilingModeRequest_descriptor,
            new String[] {
              "Mode", "Settings",
            });
    internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(44);
    internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetCpuProfilingModeRequest_descriptor,
            new String[] {
              "Mode", "Settings",
            });
    internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(45);
    internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetExceptionProfilingModeRequest_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(46);
    internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetMonitorProfilingModeRequest_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(47);
    internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetThreadProfilingModeRequest_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor =
        getDescriptor().getMessageTypes().get(48);
    internal_static_com_alvero_protocol_SetTelemetryModeRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_SetTelemetryModeRequest_descriptor,
            new String[] {
              "Mode",
            });
    internal_static_com_alvero_protocol_TransferSnapshotRequest_descriptor =
        getDescriptor().getMessageTypes().get(49);
    internal_static_com_alvero_protocol_TransferSnapshotRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_TransferSnapshotRequest_descriptor,
            new String[] {
              "SnapshotPath", "Compressed",
            });
    internal_static_com_alvero_protocol_TableQuery_descriptor =
        getDescriptor().getMessageTypes().get(50);
    internal_static_com_alvero_protocol_TableQuery_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_TableQuery_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_DatabaseQuery_descriptor =
        getDescriptor().getMessageTypes().get(51);
    internal_static_com_alvero_protocol_DatabaseQuery_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_DatabaseQuery_descriptor,
            new String[] {
              "Property",
            });
    internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor =
        getDescriptor().getMessageTypes().get(52);
    internal_static_com_alvero_protocol_QueryDatabaseRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_QueryDatabaseRequest_descriptor,
            new String[] {
              "ModCount", "Query",
            });
    internal_static_com_alvero_protocol_PingRequest_descriptor =
        getDescriptor().getMessageTypes().get(53);
    internal_static_com_alvero_protocol_PingRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_PingRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_AllocationProfilingSettings_descriptor =
        getDescriptor().getMessageTypes().get(54);
    internal_static_com_alvero_protocol_AllocationProfilingSettings_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_AllocationProfilingSettings_descriptor,
            new String[] {
              "RecordEach", "SizeLimitBytes", "HeapSamplingInterval",
            });
    internal_static_com_alvero_protocol_ProtoProbeMode_descriptor =
        getDescriptor().getMessageTypes().get(55);
    internal_static_com_alvero_protocol_ProtoProbeMode_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ProtoProbeMode_descriptor,
            new String[] {
              "ProbeClassName", "Mode",
            });
    internal_static_com_alvero_protocol_ProtoTransferableSnapshot_descriptor =
        getDescriptor().getMessageTypes().get(56);
    internal_static_com_alvero_protocol_ProtoTransferableSnapshot_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ProtoTransferableSnapshot_descriptor,
            new String[] {
              "SnapshotPath", "SnapshotDigest", "SnapshotFileSize", "LastModifiedMs",
            });
    internal_static_com_alvero_protocol_ErrorEnvelope_descriptor =
        getDescriptor().getMessageTypes().get(57);
    internal_static_com_alvero_protocol_ErrorEnvelope_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_ErrorEnvelope_descriptor,
            new String[] {
              "Message",
            });
    internal_static_com_alvero_protocol_RequestEnvelope_descriptor =
        getDescriptor().getMessageTypes().get(58);
    internal_static_com_alvero_protocol_RequestEnvelope_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_RequestEnvelope_descriptor,
            new String[] {
              "AdvanceGeneration",
              "CaptureSnapshot",
              "ClearEventTables",
              "EchoRequest",
              "ErrorRequest",
              "ForceGc",
              "GatherClassInstanceStatistics",
              "GetAgentInfo",
              "GetAllocationProfilingSettings",
              "GetCpuUsage",
              "GetDatabaseStatistics",
              "GetJvmDeadlockThreadDump",
              "GetOomeDumperStatus",
              "GetProbes",
              "GetProgress",
              "GetStatus",
              "GetTopEventTableNames",
              "GetTransferableSnapshots",
              "GetTriggers",
              "GetVmInfo",
              "Message",
              "Ping",
              "QueryDatabase",
              "ResetAllocationProfiling",
              "ResetCpuProfiling",
              "ResetExceptionProfiling",
              "ResetMonitorProfiling",
              "ResetTelemetry",
              "ResetThreadProfiling",
              "SetAllocationProfilingMode",
              "SetCpuProfilingMode",
              "SetExceptionProfilingMode",
              "SetMonitorProfilingMode",
              "SetProbes",
              "SetTelemetryMode",
              "SetThreadProfilingMode",
              "SetTriggers",
              "Sleep",
              "TransferSnapshot",
              "Request",
            });
    internal_static_com_alvero_protocol_NotifyZoneUpdated_descriptor =
        getDescriptor().getMessageTypes().get(59);
    internal_static_com_alvero_protocol_NotifyZoneUpdated_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_NotifyZoneUpdated_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetUiInfoRequest_descriptor =
        getDescriptor().getMessageTypes().get(60);
    internal_static_com_alvero_protocol_GetUiInfoRequest_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetUiInfoRequest_descriptor,
            new String[] {});
    internal_static_com_alvero_protocol_GetUiInfoResponse_descriptor =
        getDescriptor().getMessageTypes().get(61);
    internal_static_com_alvero_protocol_GetUiInfoResponse_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_GetUiInfoResponse_descriptor,
            new String[] {
              "Guid", "Host", "User", "UiFullName",
            });
    internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor =
        getDescriptor().getMessageTypes().get(62);
    internal_static_com_alvero_protocol_UiRequestEnvelope_fieldAccessorTable =
        new com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_com_alvero_protocol_UiRequestEnvelope_descriptor,
            new String[] {
              "GetUiInfo", "NotifyZoneUpdated", "Request",
            });
    com.alvero.protocol.generated.Database.getDescriptor();
  }
}

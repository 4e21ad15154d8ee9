/*
 * Builds and publishes the protobuf schema for 53 message types in the com.alvero.protocol
 * package, and reaches it through getDescriptor() and the package-level static fields. The static
 * initializer first checks that the protobuf runtime accepts this generated code. It then parses
 * the serialized descriptor into a FileDescriptor linked to the Counters and GraphTablesProto
 * descriptors. Next it pulls out each message descriptor by index and wraps it in a
 * FieldAccessorTable keyed by camel-case field names. All of this state is written once while the
 * class initializes, so any first use of getDescriptor() or of a field here runs the whole block.
 * The extension-registration methods add nothing to the registry they are given.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedFile;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

public final class Database extends GeneratedFile {
  /**
   * Private and empty, so no instance is ever made; everything the class offers is static and is
   * set up by the static initializer.
   */
  private Database() {
  }

  /**
   * Leaves the registry unchanged whatever it already holds, because this class registers no
   * extension fields; callers can still pass every generated file's registry through the same
   * call.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * The full-registry form only forwards to the lite form, so both entry points register the same
   * set of extensions, which here is none.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast is required. ExtensionRegistry extends ExtensionRegistryLite, so without the cast
    // overload resolution would pick this same method and it would call itself until the stack
    // overflows.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Each message gets a descriptor field and an accessor-table field, declared in pairs. Both are
   * static final and package-private, so only code in this package reads them directly; code
   * elsewhere starts from getDescriptor(). The names join the package and the message name with
   * underscores in place of dots. Each pair is assigned exactly once in the static initializer, in
   * the same order as declared here.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_DatabaseStreamProto_descriptor;
  /**
   * An accessor table lets the reflection-based protobuf APIs get, set, clear and test fields by
   * descriptor. It does this by locating the generated getter and setter methods on the message
   * class and its builder from the names given to it.
   */
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_DatabaseStreamProto_fieldAccessorTable;
  /**
   * The TableProto pair holds the message with by far the widest accessor table in this class. Its
   * entry is built second, from index 1.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_TableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_TableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_DatabaseMetaTableProto_fieldAccessorTable;
  /**
   * The four option messages take indices 3 through 6, in declaration order, right before the
   * profiling-mode message at index 7.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_TracingOptions_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_TracingOptions_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_SamplingOptions_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_SamplingOptions_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CpuProfilingOptions_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_AllocationProfilingOptions_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_AllocationProfilingOptions_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ProfilingModeTableProto_fieldAccessorTable;
  /**
   * From here on most messages come in adjacent pairs: a ...TableProto followed by the
   * ...RecordProto of the same stem. The exceptions are ThreadStateProto, KeyValuePairProto and
   * PropertyTableProto, which have no partner.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CounterDefinitionTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CounterDefinitionTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CounterDefinitionRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CounterDefinitionRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CounterTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CounterTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CounterRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CounterRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadProfilingTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadProfilingTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadProfilingRecordProto_fieldAccessorTable;
  /**
   * ThreadStateProto stands alone between the thread-profiling pair and the string pair. Its
   * index, 14, comes from this position, not from any pairing.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadStateProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadStateProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_StringTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_StringTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_StringRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_StringRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_DeadlockTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_DeadlockTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_DeadlockRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_DeadlockRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_MethodTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MethodTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_MethodRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MethodRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadFrameTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadFrameTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ThreadFrameRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ThreadFrameRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_MonitorTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MonitorTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_MonitorRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MonitorRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CpuProfilingTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CpuProfilingTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CpuProfilingRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CpuProfilingRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_InstanceCountTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_InstanceCountTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_InstanceCountRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_InstanceCountRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_FrameTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_FrameTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_FrameRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_FrameRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_AllocInfoTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_AllocInfoTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_AllocInfoRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_AllocInfoRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_GenerationTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_GenerationTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_GenerationRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_GenerationRecordProto_fieldAccessorTable;
  /**
   * KeyValuePairProto takes index 37 and has no table or record partner. Its accessor table lists
   * just Key and Value.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_KeyValuePairProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_KeyValuePairProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_PropertyTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_PropertyTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ExceptionTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ExceptionTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ExceptionRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ExceptionRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CodePointTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CodePointTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CodePointRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CodePointRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CallCountingTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CallCountingTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_CallCountingRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CallCountingRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ClassAndMethodTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ClassAndMethodTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ClassAndMethodRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ObjectCountingTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ObjectCountingTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_ObjectCountingRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ObjectCountingRecordProto_fieldAccessorTable;
  /**
   * The event pairs are the last four messages, indices 49 to 52. Only EventTablesTableProto among
   * the table halves of these pairs names a field in its accessor table.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_EventTablesTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_EventTablesTableProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_EventTablesRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_EventTablesRecordProto_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_EventStorageTableProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_EventStorageTableProto_fieldAccessorTable;
  /**
   * The final pair, index 52. Adding a message to the schema after it only needs new fields and a
   * new getMessageType(53) call. Inserting one earlier shifts every later index.
   */
  static final Descriptors.Descriptor
    internal_static_com_alvero_protocol_EventStorageRecordProto_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_EventStorageRecordProto_fieldAccessorTable;

  /**
   * Returns the file descriptor built in the static initializer. Because this is a static method,
   * calling it first runs that initializer, so callers outside the class never see the field
   * unset. Inside the initializer, later steps can call it only because the field is assigned
   * before they run.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Holds the parsed schema with all its message types. Once assigned it never changes, and every
   * message descriptor below is read out of it by index.
   */
  private static final Descriptors.FileDescriptor
      descriptor;
  static {
    // Checks that the protobuf library found at run time can serve code generated for version
    // 4.34.1 in the public domain; if not, it throws and class initialization fails. It runs
    // first, so an incompatible runtime is reported before any descriptor data is parsed.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC, 4, 34, 1, "", "Database");
    // The serialized schema, written as string literals joined with + so its raw bytes can sit in
    // the class file as characters; the runtime turns the characters back into bytes before
    // parsing. It must stay exactly as generated, because the getMessageType indices and the
    // accessor name lists below depend on the order of declarations inside it.
    java.lang.String[] descriptorData = {
      "\n\016database.proto\022\023com.alvero.protocol\032\016c" +
      "ounters.proto\032\022graph_tables.proto\"U\n\023Dat" +
      "abaseStreamProto\022>\n\020compression_type\030\001 \001" +
      "(\0162$.com.alvero.protocol.CompressionType" +
      "\"\355\016\n\nTableProto\022\027\n\017clear_mod_count\030\001 \001(\005" +
      "\022D\n\rdatabase_meta\030\021 \001(\0132+.com.alvero.pro" +
      "tocol.DatabaseMetaTableProtoH\000\022F\n\016profil" +
      "ing_mode\030! \001(\0132,.com.alvero.protocol.Pro" +
      "filingModeTableProtoH\000\022;\n\010property\030\032 \001(\013" +
      "2\'.com.alvero.protocol.PropertyTableProt" +
      "oH\000\0227\n\006string\030\034 \001(\0132%.com.alvero.protoco" +
      "l.StringTableProtoH\000\022N\n\022counter_definiti" +
      "on\030\017 \001(\01320.com.alvero.protocol.CounterDe" +
      "finitionTableProtoH\000\0229\n\007counter\030\035 \001(\0132&." +
      "com.alvero.protocol.CounterTableProtoH\000\022" +
      "7\n\006method\030\030 \001(\0132%.com.alvero.protocol.Me" +
      "thodTableProtoH\000\022D\n\rcall_counting\030\r \001(\0132" +
      "+.com.alvero.protocol.CallCountingTableP" +
      "rotoH\000\022I\n\020class_and_method\030# \001(\0132-.com.a" +
      "lvero.protocol.ClassAndMethodTableProtoH" +
      "\000\022H\n\017object_counting\030$ \001(\0132-.com.alvero." +
      "protocol.ObjectCountingTableProtoH\000\022>\n\nc" +
      "ode_point\030\016 \001(\0132(.com.alvero.protocol.Co" +
      "dePointTableProtoH\000\0225\n\005frame\030\025 \001(\0132$.com" +
      ".alvero.protocol.FrameTableProtoH\000\0227\n\006th" +
      "read\030\037 \001(\0132%.com.alvero.protocol.ThreadT" +
      "ableProtoH\000\022;\n\010deadlock\030\" \001(\0132\'.com.alve" +
      "ro.protocol.DeadlockTableProtoH\000\022J\n\020thre" +
      "ad_profiling\030  \001(\0132..com.alvero.protocol" +
      ".ThreadProfilingTableProtoH\000\022B\n\014thread_f" +
      "rame\030\036 \001(\0132*.com.alvero.protocol.ThreadF" +
      "rameTableProtoH\000\022A\n\013event_table\030\023 \001(\0132*." +
      "com.alvero.protocol.EventTablesTableProt" +
      "oH\000\022C\n\014event_record\030\022 \001(\0132+.com.alvero.p" +
      "rotocol.EventStorageTableProtoH\000\022D\n\rcpu_" +
      "profiling\030\020 \001(\0132+.com.alvero.protocol.Cp" +
      "uProfilingTableProtoH\000\022>\n\nalloc_info\030\n \001" +
      "(\0132(.com.alvero.protocol.AllocInfoTableP" +
      "rotoH\000\022=\n\texception\030\024 \001(\0132(.com.alvero.p" +
      "rotocol.ExceptionTableProtoH\000\0229\n\007monitor" +
      "\030\031 \001(\0132&.com.alvero.protocol.MonitorTabl" +
      "eProtoH\000\022?\n\ngeneration\030\026 \001(\0132).com.alver" +
      "o.protocol.GenerationTableProtoH\000\022F\n\016ins" +
      "tance_count\030\027 \001(\0132,.com.alvero.protocol." +
      "InstanceCountTableProtoH\000\022>\n\ncall_count\030" +
      "\013 \001(\0132(.com.alvero.protocol.CallCountTab" +
      "leProtoH\000\022@\n\013alloc_point\030\014 \001(\0132).com.alv" +
      "ero.protocol.AllocPointTableProtoH\000\022M\n\022a" +
      "lloc_object_count\030\033 \001(\0132/.com.alvero.pro" +
      "tocol.AllocObjectCountTableProtoH\000\022;\n\010sn" +
      "apshot\030\t \001(\0132\'.com.alvero.protocol.Snaps" +
      "hotTableProtoH\000B\007\n\005table\">\n\026DatabaseMeta" +
      "TableProto\022\021\n\tmod_count\030\001 \001(\005\022\021\n\tuptime_" +
      "ns\030\034 \001(\004\"\276\002\n\016TracingOptions\022\026\n\twall_time" +
      "\030\001 \001(\010H\000\210\001\001\022\036\n\021with_line_numbers\030\006 \001(\010H\001" +
      "\210\001\001\022\025\n\010adaptive\030\002 \001(\010H\002\210\001\001\022,\n\037adaptive_m" +
      "ethod_count_threshold\030\003 \001(\003H\003\210\001\001\022.\n!adap" +
      "tive_method_time_threshold_ns\030\004 \001(\003H\004\210\001\001" +
      "B\014\n\n_wall_timeB\024\n\022_with_line_numbersB\013\n\t" +
      "_adaptiveB\"\n _adaptive_method_count_thre" +
      "sholdB$\n\"_adaptive_method_time_threshold" +
      "_nsJ\004\010\005\020\006\"\323\001\n\017SamplingOptions\022\026\n\twall_ti" +
      "me\030\001 \001(\010H\000\210\001\001\022\033\n\016async_sampling\030\002 \001(\010H\001\210" +
      "\001\001\022\037\n\022sampling_period_ns\030\003 \001(\003H\002\210\001\001\022\035\n\020c" +
      "pu_threshold_ns\030\004 \001(\003H\003\210\001\001B\014\n\n_wall_time" +
      "B\021\n\017_async_samplingB\025\n\023_sampling_period_" +
      "nsB\023\n\021_cpu_threshold_ns\"\306\001\n\023CpuProfiling" +
      "Options\022C\n\020sampling_options\030\001 \001(\0132$.com." +
      "alvero.protocol.SamplingOptionsH\000\210\001\001\022A\n\017" +
      "tracing_options\030\002 \001(\0132#.com.alvero.proto" +
      "col.TracingOptionsH\001\210\001\001B\023\n\021_sampling_opt" +
      "ionsB\022\n\020_tracing_options\"\241\001\n\032AllocationP" +
      "rofilingOptions\022\023\n\013record_each\030\001 \001(\005\022\030\n\020" +
      "size_limit_bytes\030\002 \001(\005\022\036\n\026heap_sampling_" +
      "interval\030\003 \001(\005\022\033\n\016interval_bytes\030\005 \001(\003H\000" +
      "\210\001\001B\021\n\017_interval_bytesJ\004\010\004\020\005\"\370\004\n\027Profili" +
      "ngModeTableProto\022@\n\nalloc_mode\030\002 \001(\0162,.c" +
      "om.alvero.protocol.AllocationProfilingMo" +
      "de\0227\n\010cpu_mode\030\001 \001(\0162%.com.alvero.protoc" +
      "ol.CpuProfilingMode\022C\n\016exception_mode\030\004 " +
      "\001(\0162+.com.alvero.protocol.ExceptionProfi" +
      "lingMode\022.\n\010jfr_mode\030\007 \001(\0162\034.com.alvero." +
      "protocol.JfrMode\022?\n\014monitor_mode\030\005 \001(\0162)" +
      ".com.alvero.protocol.MonitorProfilingMod" +
      "e\022:\n\016telemetry_mode\030\006 \001(\0162\".com.alvero.p" +
      "rotocol.TelemetryMode\022=\n\013thread_mode\030\003 \001" +
      "(\0162(.com.alvero.protocol.ThreadProfiling" +
      "Mode\022B\n\013cpu_options\030\010 \001(\0132(.com.alvero.p" +
      "rotocol.CpuProfilingOptionsH\000\210\001\001\022K\n\rallo" +
      "c_options\030\t \001(\0132/.com.alvero.protocol.Al" +
      "locationProfilingOptionsH\001\210\001\001B\016\n\014_cpu_op" +
      "tionsB\020\n\016_alloc_options\"\035\n\033CounterDefini" +
      "tionTableProto\"\365\002\n\034CounterDefinitionReco" +
      "rdProto\022\n\n\002id\030\001 \001(\005\022\014\n\004guid\030\002 \001(\t\022\014\n\004pat" +
      "h\030\003 \003(\t\022\013\n\003tag\030\010 \003(\t\022G\n\010absolute\030\004 \001(\01323" +
      ".com.alvero.protocol.AbsoluteCounterDefi" +
      "nitionProtoH\000\022E\n\013memory_pool\030\005 \001(\0132..com" +
      ".alvero.protocol.MemoryPoolDefinitionPro" +
      "toH\000\022?\n\004call\030\006 \001(\0132/.com.alvero.protocol" +
      ".CallCounterDefinitionProtoH\000\022G\n\010resourc" +
      "e\030\007 \001(\01323.com.alvero.protocol.ResourceCo" +
      "unterDefinitionProtoH\000B\006\n\004type\"d\n\021Counte" +
      "rTableProto\022\025\n\rdefinition_id\030\001 \001(\005\022\023\n\013st" +
      "art_index\030\002 \001(\005\022\021\n\tend_index\030\003 \001(\005\022\020\n\010ca" +
      "pacity\030\004 \001(\005\"\354\002\n\022CounterRecordProto\022\021\n\tu" +
      "ptime_ts\030\001 \001(\003\022\016\n\006abs_ts\030\002 \001(\003\022P\n\026absolu" +
      "te_value_counter\030\004 \001(\0132..com.alvero.prot" +
      "ocol.AbsoluteValueCounterProtoH\000\022J\n\023memo" +
      "ry_pool_counter\030\005 \001(\0132+.com.alvero.proto" +
      "col.MemoryPoolCounterProtoH\000\022=\n\014call_cou" +
      "nter\030\006 \001(\0132%.com.alvero.protocol.CallCou" +
      "nterProtoH\000\022E\n\020resource_counter\030\007 \001(\0132)." +
      "com.alvero.protocol.ResourceCounterProto" +
      "H\000B\t\n\007counterJ\004\010\003\020\004\"U\n\031ThreadProfilingTa" +
      "bleProto\022\023\n\013start_index\030\001 \001(\005\022\021\n\tend_ind" +
      "ex\030\002 \001(\005\022\020\n\010capacity\030\003 \001(\005\"\202\001\n\032ThreadPro" +
      "filingRecordProto\022\021\n\tuptime_ts\030\001 \001(\003\022\016\n\006" +
      "abs_ts\030\002 \001(\003\022;\n\014thread_state\030\003 \003(\0132%.com" +
      ".alvero.protocol.ThreadStateProtoJ\004\010\004\020\005\"" +
      "\\\n\020ThreadStateProto\022\016\n\006thread\030\001 \001(\005\022\r\n\005f" +
      "rame\030\002 \001(\005\022\r\n\005state\030\003 \001(\005\022\032\n\022thread_cpu_" +
      "time_ns\030\004 \001(\003\"\022\n\020StringTableProto\"\"\n\021Str" +
      "ingRecordProto\022\r\n\005value\030\001 \001(\t\"\022\n\020ThreadT" +
      "ableProto\"\240\001\n\021ThreadRecordProto\022\023\n\013threa" +
      "d_name\030\001 \001(\005\022\022\n\ngroup_name\030\002 \001(\005\022\017\n\007has_" +
      "tfi\030\003 \001(\010\022\016\n\006daemon\030\005 \001(\010\022\021\n\tnative_id\030\006" +
      " \001(\003\022\027\n\017start_uptime_ns\030\007 \001(\003\022\025\n\rend_upt" +
      "ime_ns\030\010 \001(\003\"\024\n\022DeadlockTableProto\"\275\001\n\023D" +
      "eadlockRecordProto\022\016\n\006thread\030\001 \001(\005\022\r\n\005fr" +
      "ame\030\002 \001(\005\022\031\n\021lock_owner_thread\030\003 \001(\005\022\030\n\020" +
      "lock_owner_frame\030\004 \001(\005\022\027\n\017lock_class_nam" +
      "e\030\005 \001(\005\022\037\n\027lock_identity_hash_code\030\006 \001(\005" +
      "\022\030\n\020lock_detected_ns\030\007 \001(\003\"\022\n\020MethodTabl" +
      "eProto\"\210\001\n\021MethodRecordProto\022\023\n\013method_n" +
      "ame\030\001 \001(\005\022\022\n\nparameters\030\002 \001(\005\022\022\n\nclass_n" +
      "ame\030\003 \001(\005\022\023\n\013return_type\030\004 \001(\005\022\023\n\013source" +
      "_name\030\005 \001(\005\022\014\n\004mask\030\006 \001(\005\")\n\025ThreadFrame" +
      "TableProto\022\020\n\010capacity\030\001 \001(\005\"7\n\026ThreadFr" +
      "ameRecordProto\022\016\n\006thread\030\001 \001(\005\022\r\n\005frame\030" +
      "\002 \001(\005\"Y\n\021MonitorTableProto\022\"\n\032monitor_pr" +
      "ofiling_start_ns\030\001 \001(\004\022 \n\030monitor_profil" +
      "ing_end_ns\030\002 \001(\004\"\213\001\n\022MonitorRecordProto\022" +
      "\025\n\rwaiter_thread\030\001 \001(\005\022\024\n\014waiter_frame\030\002" +
      " \001(\005\022\024\n\014owner_thread\030\003 \001(\005\022\022\n\nclass_name" +
      "\030\004 \001(\005\022\017\n\007time_ns\030\005 \001(\003\022\r\n\005count\030\006 \001(\003\"V" +
      "\n\026CpuProfilingTableProto\022\036\n\026cpu_profilin" +
      "g_start_ns\030\002 \001(\004\022\034\n\024cpu_profiling_end_ns" +
      "\030\003 \001(\004\"C\n\027CpuProfilingRecordProto\022\023\n\013cpu" +
      "_time_ns\030\001 \001(\003\022\023\n\013entry_count\030\002 \001(\003\"\031\n\027I" +
      "nstanceCountTableProto\"K\n\030InstanceCountR" +
      "ecordProto\022\022\n\nclass_name\030\001 \001(\005\022\r\n\005count\030" +
      "\002 \001(\005\022\014\n\004size\030\003 \001(\003\"\021\n\017FrameTableProto\"\300" +
      "\001\n\020FrameRecordProto\022\031\n\014parent_frame\030\001 \001(" +
      "\005H\000\210\001\001\022\036\n\021first_child_frame\030\002 \001(\005H\001\210\001\001\022\037" +
      "\n\022next_sibling_frame\030\003 \001(\005H\002\210\001\001\022\022\n\ncode_" +
      "point\030\004 \001(\005B\017\n\r_parent_frameB\024\n\022_first_c" +
      "hild_frameB\025\n\023_next_sibling_frame\"a\n\023All" +
      "ocInfoTableProto\022%\n\035allocation_profiling" +
      "_start_ns\030\002 \001(\004\022#\n\033allocation_profiling_" +
      "end_ns\030\003 \001(\004\"F\n\024AllocInfoRecordProto\022\024\n\014" +
      "object_count\030\001 \001(\003\022\014\n\004size\030\002 \001(\003J\004\010\003\020\004J\004" +
      "\010\004\020\005\"\026\n\024GenerationTableProto\"B\n\025Generati" +
      "onRecordProto\022\023\n\013description\030\001 \001(\t\022\024\n\014ti" +
      "mestamp_ms\030\002 \001(\003\"/\n\021KeyValuePairProto\022\013\n" +
      "\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t\"\242\005\n\022PropertyTa" +
      "bleProto\022\017\n\007os_name\030\001 \001(\t\022\022\n\nos_version\030" +
      "\002 \001(\t\022\017\n\007os_arch\030\003 \001(\t\022\021\n\tuser_home\030\004 \001(" +
      "\t\022\013\n\003pid\030\005 \001(\005\022\036\n\021working_directory\030\006 \001(" +
      "\tH\000\210\001\001\022\034\n\017processor_count\030\007 \001(\005H\001\210\001\001\022\030\n\020" +
      "ide_project_name\030\010 \001(\t\022\023\n\013clr_version\030\t " +
      "\001(\t\022\026\n\016is_dotnet_core\030\n \001(\010\022\021\n\tis_attach" +
      "\030\025 \001(\010\022\032\n\rlog_file_path\030\013 \001(\tH\002\210\001\001\022\036\n\026sy" +
      "stem_physical_memory\030\014 \001(\004\022\030\n\020vm_start_t" +
      "ime_ms\030\r \001(\004\022 \n\023jvm_boot_class_path\030\016 \001(" +
      "\tH\003\210\001\001\022\030\n\013jvm_options\030\017 \001(\tH\004\210\001\001\022\024\n\014comm" +
      "and_line\030\020 \003(\t\022\033\n\023process_environment\030\021 " +
      "\003(\t\022<\n\014jvm_property\030\022 \003(\0132&.com.alvero.p" +
      "rotocol.KeyValuePairProto\022\027\n\017agent_full_" +
      "name\030\023 \001(\t\022\036\n\026garbage_collector_name\030\024 \003" +
      "(\tB\024\n\022_working_directoryB\022\n\020_processor_c" +
      "ountB\020\n\016_log_file_pathB\026\n\024_jvm_boot_clas" +
      "s_pathB\016\n\014_jvm_options\"\025\n\023ExceptionTable" +
      "Proto\"h\n\024ExceptionRecordProto\022\016\n\006thread\030" +
      "\001 \001(\005\022\r\n\005frame\030\002 \001(\005\022\034\n\024exception_class_" +
      "name\030\004 \001(\005\022\r\n\005count\030\005 \001(\003J\004\010\003\020\004\"\025\n\023CodeP" +
      "ointTableProto\"A\n\024CodePointRecordProto\022\024" +
      "\n\014method_index\030\001 \001(\005\022\023\n\013line_number\030\002 \001(" +
      "\005\"\030\n\026CallCountingTableProto\"(\n\027CallCount" +
      "ingRecordProto\022\r\n\005count\030\001 \001(\003\"\032\n\030ClassAn" +
      "dMethodTableProto\"E\n\031ClassAndMethodRecor" +
      "dProto\022\022\n\nclass_name\030\001 \001(\005\022\024\n\014method_ind" +
      "ex\030\002 \001(\005\"\032\n\030ObjectCountingTableProto\"8\n\031" +
      "ObjectCountingRecordProto\022\r\n\005count\030\001 \001(\003" +
      "\022\014\n\004size\030\002 \001(\003\"0\n\025EventTablesTableProto\022" +
      "\027\n\017full_top_tables\030\001 \003(\005\"9\n\026EventTablesR" +
      "ecordProto\022\037\n\027event_table_description\030\001 " +
      "\001(\t\"\030\n\026EventStorageTableProto\"O\n\027EventSt" +
      "orageRecordProto\022\023\n\013event_table\030\001 \001(\005\022\020\n" +
      "\010event_id\030\002 \001(\005\022\r\n\005value\030\003 \003(\005*:\n\017Compre" +
      "ssionType\022\020\n\014UNCOMPRESSED\020\000\022\013\n\007DEFLATE\020\001" +
      "\022\010\n\004ZSTD\020\002*X\n\023ThreadProfilingMode\022\023\n\017THR" +
      "EAD_MODE_OFF\020\000\022\024\n\020THREAD_MODE_FULL\020\001\022\026\n\022" +
      "THREAD_MODE_STATES\020\002*A\n\024MonitorProfiling" +
      "Mode\022\024\n\020MONITOR_MODE_OFF\020\000\022\023\n\017MONITOR_MO" +
      "DE_ON\020\001*G\n\026ExceptionProfilingMode\022\026\n\022EXC" +
      "EPTION_MODE_OFF\020\000\022\025\n\021EXCEPTION_MODE_ON\020\001" +
      "*>\n\rTelemetryMode\022\026\n\022TELEMETRY_MODE_OFF\020" +
      "\000\022\025\n\021TELEMETRY_MODE_ON\020\001*\236\001\n\027AllocationP" +
      "rofilingMode\022\022\n\016ALLOC_MODE_OFF\020\000\022\022\n\016ALLO" +
      "C_MODE_BCI\020\001\022\035\n\031ALLOC_MODE_SAMPLED_STACK" +
      "S\020\002\022\034\n\030ALLOC_MODE_HEAP_SAMPLING\020\003\022\036\n\032ALL" +
      "OC_MODE_OBJECT_COUNTING\020\004*\264\001\n\020CpuProfili" +
      "ngMode\022\020\n\014CPU_MODE_OFF\020\000\022\025\n\021CPU_MODE_SAM" +
      "PLING\020\001\022\037\n\033CPU_MODE_ASYNC_SAMPLING_CPU\020\002" +
      "\022$\n CPU_MODE_ASYNC_SAMPLING_PERIODIC\020\003\022\024" +
      "\n\020CPU_MODE_TRACING\020\004\022\032\n\026CPU_MODE_CALL_CO" +
      "UNTING\020\005*,\n\007JfrMode\022\020\n\014JFR_MODE_OFF\020\000\022\017\n" +
      "\013JFR_MODE_ON\020\001*\201\001\n\016SnapshotFormat\022\037\n\033SNA" +
      "PSHOT_FORMAT_PERFORMANCE\020\000\022\032\n\026SNAPSHOT_F" +
      "ORMAT_MEMORY\020\001\022\031\n\025SNAPSHOT_FORMAT_HPROF\020" +
      "\002\022\027\n\023SNAPSHOT_FORMAT_JFR\020\003*y\n\rSnapshotCa" +
      "use\022\027\n\023SNAPSHOT_CAUSE_NONE\020\000\022\032\n\026SNAPSHOT" +
      "_CAUSE_TRIGGER\020\001\022\027\n\023SNAPSHOT_CAUSE_OOME\020" +
      "\002\022\032\n\026SNAPSHOT_CAUSE_ON_EXIT\020\003*\317\003\n\017Method" +
      "MaskProto\022\017\n\013METHOD_NONE\020\000\022\027\n\023METHOD_INT" +
      "ERNAL_BIT\020\001\022\027\n\023METHOD_NON_JAVA_BIT\020\002\022 \n\034" +
      "METHOD_INSTRUMENTED_BY_PROBE\020\020\022\027\n\023METHOD" +
      "_CALLBACK_BIT\020@\022(\n#METHOD_INSTRUMENTED_F" +
      "OR_TRACING_BIT\020\200\001\022,\n\'METHOD_EXCLUDED_BY_" +
      "ADAPTIVE_TRACING_BIT\020\200\004\0226\n1METHOD_EXCLUD" +
      "ED_BY_ADAPTIVE_TRACING_AS_CALLEE_BIT\020\200\010\022" +
      "\031\n\024METHOD_IS_NATIVE_BIT\020\200\020\022-\n(METHOD_NEV" +
      "ER_EXCLUDE_BY_ADAPTIVE_TRACING\020\200 \022/\n*MET" +
      "HOD_CLR_SHOULD_INLINE_RESULT_CALCULATED\020" +
      "\200@\022%\n\037METHOD_CLR_SHOULD_INLINE_RESULT\020\200\200" +
      "\001\"\004\010\004\020\004\"\006\010\200\002\020\200\002B&\n\035com.alvero.protocol.g" +
      "eneratedH\003P\001\210\001\001b\006proto3"
    };
    // Parses the data and links it to the two already-built descriptors it imports. Calling their
    // getDescriptor() methods here also forces the Counters and GraphTablesProto classes to
    // initialize first. Building fails with an exception if the supplied files do not satisfy the
    // imports recorded in the data. Once this assignment runs, getDescriptor() returns non-null
    // for the rest of the block.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.alvero.protocol.generated.Counters.getDescriptor(),
          com.alvero.protocol.generated.GraphTablesProto.getDescriptor(),
        });
    // getMessageType(0) returns the first top-level message declared in the data. The indices used
    // in this block run from 0 to 52 in declaration order, so every call must agree with that
    // order or a descriptor is bound to the wrong field.
    internal_static_com_alvero_protocol_DatabaseStreamProto_descriptor =
      getDescriptor().getMessageType(0);
    // Names are matched to the descriptor's fields by position, and each one is turned into method
    // names for reflection. For example, CompressionType leads to getCompressionType on the
    // message and setCompressionType on its builder. This lookup happens when the table is first
    // initialized for a message class, not in this constructor.
    internal_static_com_alvero_protocol_DatabaseStreamProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_DatabaseStreamProto_descriptor,
            new java.lang.String[] { "CompressionType", });
    // TableProto is the second top-level message, index 1. getMessageType counts only top-level
    // messages, so a type nested inside another message would never take a place in this sequence.
    internal_static_com_alvero_protocol_TableProto_descriptor =
      getDescriptor().getMessageType(1);
    // The table reads names for the descriptor's fields first, in declaration order, and names for
    // its oneofs after them. With 30 entries here, a new field's name has to go before any
    // trailing oneof names, not at the end, or every later binding shifts by one.
    internal_static_com_alvero_protocol_TableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_TableProto_descriptor,
            new java.lang.String[] { "ClearModCount", "DatabaseMeta", "ProfilingMode", "Property", "String", "CounterDefinition", "Counter", "Method", "CallCounting", "ClassAndMethod", "ObjectCounting", "CodePoint", "Frame", "Thread", "Deadlock", "ThreadProfiling", "ThreadFrame", "EventTable", "EventRecord", "CpuProfiling", "AllocInfo", "Exception", "Monitor", "Generation", "InstanceCount", "CallCount", "AllocPoint", "AllocObjectCount", "Snapshot", "Table", });
    // DatabaseMetaTableProto, index 2, the first of the ...TableProto messages in this sequence.
    internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor =
      getDescriptor().getMessageType(2);
    // ModCount and UptimeNs become method suffixes such as getModCount on the message and
    // setUptimeNs on the builder. A field renamed in the schema changes its name here and the
    // generated methods together.
    internal_static_com_alvero_protocol_DatabaseMetaTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_DatabaseMetaTableProto_descriptor,
            new java.lang.String[] { "ModCount", "UptimeNs", });
    // TracingOptions, index 3, the first of the four option messages.
    internal_static_com_alvero_protocol_TracingOptions_descriptor =
      getDescriptor().getMessageType(3);
    // For any field that tracks presence, the table also looks up a has-method from the same name,
    // such as hasWallTime. It derives that method name itself, so the list carries one entry per
    // field and nothing extra for presence.
    internal_static_com_alvero_protocol_TracingOptions_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_TracingOptions_descriptor,
            new java.lang.String[] { "WallTime", "WithLineNumbers", "Adaptive", "AdaptiveMethodCountThreshold", "AdaptiveMethodTimeThresholdNs", });
    // SamplingOptions, index 4.
    internal_static_com_alvero_protocol_SamplingOptions_descriptor =
      getDescriptor().getMessageType(4);
    // WallTime also appears in TracingOptions' list. Names only need to be unique within one
    // message, since each table resolves them against its own message and builder classes.
    internal_static_com_alvero_protocol_SamplingOptions_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_SamplingOptions_descriptor,
            new java.lang.String[] { "WallTime", "AsyncSampling", "SamplingPeriodNs", "CpuThresholdNs", });
    // CpuProfilingOptions, index 5.
    internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor =
      getDescriptor().getMessageType(5);
    // These two names also match the type names at indices 3 and 4. That overlap has no effect on
    // binding, because lookup is by method name on this message's own classes.
    internal_static_com_alvero_protocol_CpuProfilingOptions_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CpuProfilingOptions_descriptor,
            new java.lang.String[] { "SamplingOptions", "TracingOptions", });
    // AllocationProfilingOptions, index 6, the last option message before the mode table.
    internal_static_com_alvero_protocol_AllocationProfilingOptions_descriptor =
      getDescriptor().getMessageType(6);
    // Four names, bound in order: RecordEach to the first declared field, SizeLimitBytes to the
    // second, HeapSamplingInterval to the third and IntervalBytes to the fourth.
    internal_static_com_alvero_protocol_AllocationProfilingOptions_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_AllocationProfilingOptions_descriptor,
            new java.lang.String[] { "RecordEach", "SizeLimitBytes", "HeapSamplingInterval", "IntervalBytes", });
    // ProfilingModeTableProto, index 7.
    internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor =
      getDescriptor().getMessageType(7);
    // Nine names. By position, AllocMode binds to the first declared field and CpuMode to the
    // second, whatever their field numbers. Reordering this list alone, without the data, would
    // attach mode accessors to the wrong fields.
    internal_static_com_alvero_protocol_ProfilingModeTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ProfilingModeTableProto_descriptor,
            new java.lang.String[] { "AllocMode", "CpuMode", "ExceptionMode", "JfrMode", "MonitorMode", "TelemetryMode", "ThreadMode", "CpuOptions", "AllocOptions", });
    // CounterDefinitionTableProto, index 8.
    internal_static_com_alvero_protocol_CounterDefinitionTableProto_descriptor =
      getDescriptor().getMessageType(8);
    // An empty name list binds nothing. That only matches a message with no fields and no oneofs.
    // Giving this message a field without adding its name here would make accessor setup index
    // past the end of the array.
    internal_static_com_alvero_protocol_CounterDefinitionTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CounterDefinitionTableProto_descriptor,
            new java.lang.String[] { });
    // CounterDefinitionRecordProto, index 9.
    internal_static_com_alvero_protocol_CounterDefinitionRecordProto_descriptor =
      getDescriptor().getMessageType(9);
    // Nine names. Each name used for a repeated field also drives a list-style method lookup, for
    // example getPathList and getPathCount, again derived from the same single entry.
    internal_static_com_alvero_protocol_CounterDefinitionRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CounterDefinitionRecordProto_descriptor,
            new java.lang.String[] { "Id", "Guid", "Path", "Tag", "Absolute", "MemoryPool", "Call", "Resource", "Type", });
    // CounterTableProto, index 10.
    internal_static_com_alvero_protocol_CounterTableProto_descriptor =
      getDescriptor().getMessageType(10);
    // DefinitionId comes first, then the same StartIndex, EndIndex and Capacity names that
    // ThreadProfilingTableProto lists at index 12.
    internal_static_com_alvero_protocol_CounterTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CounterTableProto_descriptor,
            new java.lang.String[] { "DefinitionId", "StartIndex", "EndIndex", "Capacity", });
    // CounterRecordProto, index 11.
    internal_static_com_alvero_protocol_CounterRecordProto_descriptor =
      getDescriptor().getMessageType(11);
    // UptimeTs and AbsTs lead this list and also lead ThreadProfilingRecordProto's list at index
    // 13. The two accessor tables still resolve these names separately, each against its own
    // classes.
    internal_static_com_alvero_protocol_CounterRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CounterRecordProto_descriptor,
            new java.lang.String[] { "UptimeTs", "AbsTs", "AbsoluteValueCounter", "MemoryPoolCounter", "CallCounter", "ResourceCounter", "Counter", });
    // ThreadProfilingTableProto, index 12.
    internal_static_com_alvero_protocol_ThreadProfilingTableProto_descriptor =
      getDescriptor().getMessageType(12);
    // Three names, matching CounterTableProto's list without DefinitionId.
    internal_static_com_alvero_protocol_ThreadProfilingTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadProfilingTableProto_descriptor,
            new java.lang.String[] { "StartIndex", "EndIndex", "Capacity", });
    // ThreadProfilingRecordProto, index 13.
    internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor =
      getDescriptor().getMessageType(13);
    internal_static_com_alvero_protocol_ThreadProfilingRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadProfilingRecordProto_descriptor,
            new java.lang.String[] { "UptimeTs", "AbsTs", "ThreadState", });
    // ThreadStateProto, index 14. It comes between the thread-profiling record and the string
    // table.
    internal_static_com_alvero_protocol_ThreadStateProto_descriptor =
      getDescriptor().getMessageType(14);
    // Thread and Frame recur in DeadlockRecordProto, ThreadFrameRecordProto and
    // ExceptionRecordProto. Each occurrence is a separate field of its own message.
    internal_static_com_alvero_protocol_ThreadStateProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadStateProto_descriptor,
            new java.lang.String[] { "Thread", "Frame", "State", "ThreadCpuTimeNs", });
    // StringTableProto, index 15. Its accessor list below is empty, like that of most other
    // ...TableProto messages here.
    internal_static_com_alvero_protocol_StringTableProto_descriptor =
      getDescriptor().getMessageType(15);
    internal_static_com_alvero_protocol_StringTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_StringTableProto_descriptor,
            new java.lang.String[] { });
    // StringRecordProto, index 16.
    internal_static_com_alvero_protocol_StringRecordProto_descriptor =
      getDescriptor().getMessageType(16);
    // A single name, so exactly one field or oneof is bound. Value gives getValue on the message
    // and setValue on the builder.
    internal_static_com_alvero_protocol_StringRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_StringRecordProto_descriptor,
            new java.lang.String[] { "Value", });
    // ThreadTableProto, index 17.
    internal_static_com_alvero_protocol_ThreadTableProto_descriptor =
      getDescriptor().getMessageType(17);
    internal_static_com_alvero_protocol_ThreadTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadTableProto_descriptor,
            new java.lang.String[] { });
    // ThreadRecordProto, index 18.
    internal_static_com_alvero_protocol_ThreadRecordProto_descriptor =
      getDescriptor().getMessageType(18);
    // HasTfi is an ordinary field name. It produces getHasTfi and setHasTfi, not a presence check;
    // a presence method, if the field had one, would be hasHasTfi.
    internal_static_com_alvero_protocol_ThreadRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadRecordProto_descriptor,
            new java.lang.String[] { "ThreadName", "GroupName", "HasTfi", "Daemon", "NativeId", "StartUptimeNs", "EndUptimeNs", });
    // DeadlockTableProto, index 19.
    internal_static_com_alvero_protocol_DeadlockTableProto_descriptor =
      getDescriptor().getMessageType(19);
    internal_static_com_alvero_protocol_DeadlockTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_DeadlockTableProto_descriptor,
            new java.lang.String[] { });
    // DeadlockRecordProto, index 20.
    internal_static_com_alvero_protocol_DeadlockRecordProto_descriptor =
      getDescriptor().getMessageType(20);
    // Seven names, each ending up as a get/set suffix, such as getLockIdentityHashCode.
    internal_static_com_alvero_protocol_DeadlockRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_DeadlockRecordProto_descriptor,
            new java.lang.String[] { "Thread", "Frame", "LockOwnerThread", "LockOwnerFrame", "LockClassName", "LockIdentityHashCode", "LockDetectedNs", });
    // MethodTableProto, index 21.
    internal_static_com_alvero_protocol_MethodTableProto_descriptor =
      getDescriptor().getMessageType(21);
    internal_static_com_alvero_protocol_MethodTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_MethodTableProto_descriptor,
            new java.lang.String[] { });
    // MethodRecordProto, index 22.
    internal_static_com_alvero_protocol_MethodRecordProto_descriptor =
      getDescriptor().getMessageType(22);
    // Six names, bound in the order MethodName, Parameters, ClassName, ReturnType, SourceName,
    // Mask.
    internal_static_com_alvero_protocol_MethodRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_MethodRecordProto_descriptor,
            new java.lang.String[] { "MethodName", "Parameters", "ClassName", "ReturnType", "SourceName", "Mask", });
    // ThreadFrameTableProto, index 23.
    internal_static_com_alvero_protocol_ThreadFrameTableProto_descriptor =
      getDescriptor().getMessageType(23);
    // Unlike most table messages here, this one lists a field, Capacity, so its accessor table
    // does bind something.
    internal_static_com_alvero_protocol_ThreadFrameTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadFrameTableProto_descriptor,
            new java.lang.String[] { "Capacity", });
    // ThreadFrameRecordProto, index 24.
    internal_static_com_alvero_protocol_ThreadFrameRecordProto_descriptor =
      getDescriptor().getMessageType(24);
    internal_static_com_alvero_protocol_ThreadFrameRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ThreadFrameRecordProto_descriptor,
            new java.lang.String[] { "Thread", "Frame", });
    // MonitorTableProto, index 25.
    internal_static_com_alvero_protocol_MonitorTableProto_descriptor =
      getDescriptor().getMessageType(25);
    // Two names; MonitorProfilingStartNs binds to the first declared field.
    internal_static_com_alvero_protocol_MonitorTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_MonitorTableProto_descriptor,
            new java.lang.String[] { "MonitorProfilingStartNs", "MonitorProfilingEndNs", });
    // MonitorRecordProto, index 26.
    internal_static_com_alvero_protocol_MonitorRecordProto_descriptor =
      getDescriptor().getMessageType(26);
    internal_static_com_alvero_protocol_MonitorRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_MonitorRecordProto_descriptor,
            new java.lang.String[] { "WaiterThread", "WaiterFrame", "OwnerThread", "ClassName", "TimeNs", "Count", });
    // CpuProfilingTableProto, index 27.
    internal_static_com_alvero_protocol_CpuProfilingTableProto_descriptor =
      getDescriptor().getMessageType(27);
    // The two names follow the same start/end pattern as MonitorTableProto and
    // AllocInfoTableProto.
    internal_static_com_alvero_protocol_CpuProfilingTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CpuProfilingTableProto_descriptor,
            new java.lang.String[] { "CpuProfilingStartNs", "CpuProfilingEndNs", });
    // CpuProfilingRecordProto, index 28.
    internal_static_com_alvero_protocol_CpuProfilingRecordProto_descriptor =
      getDescriptor().getMessageType(28);
    internal_static_com_alvero_protocol_CpuProfilingRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CpuProfilingRecordProto_descriptor,
            new java.lang.String[] { "CpuTimeNs", "EntryCount", });
    // InstanceCountTableProto, index 29.
    internal_static_com_alvero_protocol_InstanceCountTableProto_descriptor =
      getDescriptor().getMessageType(29);
    internal_static_com_alvero_protocol_InstanceCountTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_InstanceCountTableProto_descriptor,
            new java.lang.String[] { });
    // InstanceCountRecordProto, index 30.
    internal_static_com_alvero_protocol_InstanceCountRecordProto_descriptor =
      getDescriptor().getMessageType(30);
    internal_static_com_alvero_protocol_InstanceCountRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_InstanceCountRecordProto_descriptor,
            new java.lang.String[] { "ClassName", "Count", "Size", });
    // FrameTableProto, index 31.
    internal_static_com_alvero_protocol_FrameTableProto_descriptor =
      getDescriptor().getMessageType(31);
    internal_static_com_alvero_protocol_FrameTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_FrameTableProto_descriptor,
            new java.lang.String[] { });
    // FrameRecordProto, index 32.
    internal_static_com_alvero_protocol_FrameRecordProto_descriptor =
      getDescriptor().getMessageType(32);
    // Four names, bound in order ParentFrame, FirstChildFrame, NextSiblingFrame, CodePoint.
    internal_static_com_alvero_protocol_FrameRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_FrameRecordProto_descriptor,
            new java.lang.String[] { "ParentFrame", "FirstChildFrame", "NextSiblingFrame", "CodePoint", });
    // AllocInfoTableProto, index 33.
    internal_static_com_alvero_protocol_AllocInfoTableProto_descriptor =
      getDescriptor().getMessageType(33);
    internal_static_com_alvero_protocol_AllocInfoTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_AllocInfoTableProto_descriptor,
            new java.lang.String[] { "AllocationProfilingStartNs", "AllocationProfilingEndNs", });
    // AllocInfoRecordProto, index 34.
    internal_static_com_alvero_protocol_AllocInfoRecordProto_descriptor =
      getDescriptor().getMessageType(34);
    internal_static_com_alvero_protocol_AllocInfoRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_AllocInfoRecordProto_descriptor,
            new java.lang.String[] { "ObjectCount", "Size", });
    // GenerationTableProto, index 35.
    internal_static_com_alvero_protocol_GenerationTableProto_descriptor =
      getDescriptor().getMessageType(35);
    internal_static_com_alvero_protocol_GenerationTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_GenerationTableProto_descriptor,
            new java.lang.String[] { });
    // GenerationRecordProto, index 36.
    internal_static_com_alvero_protocol_GenerationRecordProto_descriptor =
      getDescriptor().getMessageType(36);
    internal_static_com_alvero_protocol_GenerationRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_GenerationRecordProto_descriptor,
            new java.lang.String[] { "Description", "TimestampMs", });
    internal_static_com_alvero_protocol_KeyValuePairProto_descriptor =
      getDescriptor().getMessageType(37);
    internal_static_com_alvero_protocol_KeyValuePairProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_KeyValuePairProto_descriptor,
            new java.lang.String[] { "Key", "Value", });
    // PropertyTableProto, index 38, the only message between the key-value pair and the exception
    // pair.
    internal_static_com_alvero_protocol_PropertyTableProto_descriptor =
      getDescriptor().getMessageType(38);
    // Twenty-one names, the second-longest list in this class. Each one must line up by position
    // with a declared field of this message.
    internal_static_com_alvero_protocol_PropertyTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_PropertyTableProto_descriptor,
            new java.lang.String[] { "OsName", "OsVersion", "OsArch", "UserHome", "Pid", "WorkingDirectory", "ProcessorCount", "IdeProjectName", "ClrVersion", "IsDotnetCore", "IsAttach", "LogFilePath", "SystemPhysicalMemory", "VmStartTimeMs", "JvmBootClassPath", "JvmOptions", "CommandLine", "ProcessEnvironment", "JvmProperty", "AgentFullName", "GarbageCollectorName", });
    // ExceptionTableProto, index 39.
    internal_static_com_alvero_protocol_ExceptionTableProto_descriptor =
      getDescriptor().getMessageType(39);
    internal_static_com_alvero_protocol_ExceptionTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ExceptionTableProto_descriptor,
            new java.lang.String[] { });
    // ExceptionRecordProto, index 40.
    internal_static_com_alvero_protocol_ExceptionRecordProto_descriptor =
      getDescriptor().getMessageType(40);
    internal_static_com_alvero_protocol_ExceptionRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ExceptionRecordProto_descriptor,
            new java.lang.String[] { "Thread", "Frame", "ExceptionClassName", "Count", });
    // CodePointTableProto, index 41.
    internal_static_com_alvero_protocol_CodePointTableProto_descriptor =
      getDescriptor().getMessageType(41);
    internal_static_com_alvero_protocol_CodePointTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CodePointTableProto_descriptor,
            new java.lang.String[] { });
    // CodePointRecordProto, index 42.
    internal_static_com_alvero_protocol_CodePointRecordProto_descriptor =
      getDescriptor().getMessageType(42);
    // MethodIndex also appears in ClassAndMethodRecordProto at index 46. The two fields are
    // separate, each bound in its own message.
    internal_static_com_alvero_protocol_CodePointRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CodePointRecordProto_descriptor,
            new java.lang.String[] { "MethodIndex", "LineNumber", });
    // CallCountingTableProto, index 43.
    internal_static_com_alvero_protocol_CallCountingTableProto_descriptor =
      getDescriptor().getMessageType(43);
    internal_static_com_alvero_protocol_CallCountingTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CallCountingTableProto_descriptor,
            new java.lang.String[] { });
    // CallCountingRecordProto, index 44. Its single name, Count, is also used by several other
    // record messages.
    internal_static_com_alvero_protocol_CallCountingRecordProto_descriptor =
      getDescriptor().getMessageType(44);
    internal_static_com_alvero_protocol_CallCountingRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_CallCountingRecordProto_descriptor,
            new java.lang.String[] { "Count", });
    // ClassAndMethodTableProto, index 45.
    internal_static_com_alvero_protocol_ClassAndMethodTableProto_descriptor =
      getDescriptor().getMessageType(45);
    internal_static_com_alvero_protocol_ClassAndMethodTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ClassAndMethodTableProto_descriptor,
            new java.lang.String[] { });
    // ClassAndMethodRecordProto, index 46.
    internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor =
      getDescriptor().getMessageType(46);
    internal_static_com_alvero_protocol_ClassAndMethodRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ClassAndMethodRecordProto_descriptor,
            new java.lang.String[] { "ClassName", "MethodIndex", });
    // ObjectCountingTableProto, index 47.
    internal_static_com_alvero_protocol_ObjectCountingTableProto_descriptor =
      getDescriptor().getMessageType(47);
    internal_static_com_alvero_protocol_ObjectCountingTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ObjectCountingTableProto_descriptor,
            new java.lang.String[] { });
    // ObjectCountingRecordProto, index 48.
    internal_static_com_alvero_protocol_ObjectCountingRecordProto_descriptor =
      getDescriptor().getMessageType(48);
    internal_static_com_alvero_protocol_ObjectCountingRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_ObjectCountingRecordProto_descriptor,
            new java.lang.String[] { "Count", "Size", });
    // EventTablesTableProto, index 49.
    internal_static_com_alvero_protocol_EventTablesTableProto_descriptor =
      getDescriptor().getMessageType(49);
    internal_static_com_alvero_protocol_EventTablesTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_EventTablesTableProto_descriptor,
            new java.lang.String[] { "FullTopTables", });
    // EventTablesRecordProto, index 50.
    internal_static_com_alvero_protocol_EventTablesRecordProto_descriptor =
      getDescriptor().getMessageType(50);
    internal_static_com_alvero_protocol_EventTablesRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_EventTablesRecordProto_descriptor,
            new java.lang.String[] { "EventTableDescription", });
    // EventStorageTableProto, index 51.
    internal_static_com_alvero_protocol_EventStorageTableProto_descriptor =
      getDescriptor().getMessageType(51);
    internal_static_com_alvero_protocol_EventStorageTableProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_EventStorageTableProto_descriptor,
            new java.lang.String[] { });
    // EventStorageRecordProto, index 52, the highest index used. Any message appended to the data
    // later would start at 53.
    internal_static_com_alvero_protocol_EventStorageRecordProto_descriptor =
      getDescriptor().getMessageType(52);
    internal_static_com_alvero_protocol_EventStorageRecordProto_fieldAccessorTable =
        new GeneratedMessage.FieldAccessorTable(
            internal_static_com_alvero_protocol_EventStorageRecordProto_descriptor,
            new java.lang.String[] { "EventTable", "EventId", "Value", });
    // Resolves the feature settings of every descriptor in the file and fixes them so they can no
    // longer change. It runs after all message descriptors and accessor tables are assigned, as
    // the last step that works on this file's own descriptors.
    descriptor.resolveAllFeaturesImmutable();
    // Calling the dependency getters again makes sure both imported classes are fully initialized
    // before this class's initialization completes.
    com.alvero.protocol.generated.Counters.getDescriptor();
    com.alvero.protocol.generated.GraphTablesProto.getDescriptor();
  }
}

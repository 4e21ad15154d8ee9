package com.alvero.protocol.generated;

public final class Counters extends com.google.protobuf.GeneratedFile {
  /**
   * The constructor is private and every member is static, so the class works only as a holder and
   * is never instantiated.
   */
  private Counters() {}

  static {
    // This runs before the descriptor block below, so a runtime that rejects gencode version
    // 4.34.1 stops class initialization before any descriptor parsing happens.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "Counters");
  }
  /**
   * No extensions are declared here, so the lite overload has nothing to register. It exists so
   * that callers can register every generated file the same way.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * This returns the descriptor built in the second static block. After class initialization it is
   * non-null and shared by every caller.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * The field is assigned once, in the static initializer, and is final, so callers can never see
   * it replaced.
   */
  private static  final com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  /**
   * Each descriptor and accessor-table pair is package-private, so that message classes in this
   * package can reach them for reflection without exposing them publicly.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_MemoryPoolDefinitionProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MemoryPoolDefinitionProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_AbsoluteCounterDefinitionProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_AbsoluteCounterDefinitionProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_AbsoluteValueCounterProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_AbsoluteValueCounterProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_CallCounterDefinitionProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CallCounterDefinitionProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_Duration_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_Duration_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_CallCounterProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_CallCounterProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_MemoryPoolCounterProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_MemoryPoolCounterProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ResourceCounterDefinitionProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ResourceCounterDefinitionProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ResourceCounterProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ResourceCounterProto_fieldAccessorTable;

  static {
    // This is the serialized file descriptor held as escaped bytes and split into concatenated
    // literals. Its message order must match the indexes 0 through 8 used in the lookups below.
    String[] descriptorData = {
      "\n\016counters.proto\022\023com.alvero.protocol\"\206\001" +
      "\n\031MemoryPoolDefinitionProto\022\014\n\004name\030\001 \001(" +
      "\t\0226\n\004type\030\002 \001(\0162(.com.alvero.protocol.M" +
      "emoryPoolTypeProto\022\021\n\tinit_size\030\003 \001(\003\022\020\n" +
      "\010max_size\030\004 \001(\003\"\270\001\n\036AbsoluteCounterDefin" +
      "itionProto\022.\n\004unit\030\001 \001(\0162 .com.alvero.pr" +
      "otocol.CounterUnit\0224\n\013metric_type\030\002 \001(\0162\037" +
      ".com.alvero.protocol.MetricType\0220\n\tdata" +
      "_type\030\003 \001(\0162\035.com.alvero.protocol.DataT" +
      "ype\"R\n\031AbsoluteValueCounterProto\022\024\n\nlong" +
      "_value\030\001 \001(\003H\000\022\026\n\014double_value\030\002 \001(\001H\000B\007" +
      "\n\005value\"\034\n\032CallCounterDefinitionProto\"*\n" +
      "\010Duration\022\017\n\007seconds\030\001 \001(\003\022\r\n\005nanos\030\002 \001(" +
      "\005\"\217\001\n\020CallCounterProto\022\r\n\005count\030\001 \001(\003\022\027\n" +
      "\017max_duration_ns\030\002 \001(\003\0223\n\014sum_duration\030" +
      "\003 \001(\0132\035.com.alvero.protocol.Duration\022\036\n" +
      "\026max_call_detail_str_id\030\004 \001(\005\"9\n\026MemoryP" +
      "oolCounterProto\022\021\n\tcommitted\030\001 \001(\003\022\014\n\004us" +
      "ed\030\002 \001(\003\" \n\036ResourceCounterDefinitionPro" +
      "to\"\277\002\n\024ResourceCounterProto\022\022\n\nopen_coun" +
      "t\030\001 \001(\003\022\023\n\013close_count\030\002 \001(\003\022>\n\027closed_s" +
      "um_age_duration\030\003 \001(\0132\035.com.alvero.prot" +
      "ocol.Duration\022 \n\030recent_closed_max_age_n" +
      "s\030\004 \001(\003\022+\n#recent_closed_max_age_detail_" +
      "str_id\030\005 \001(\005\022 \n\030remain_opened_avg_age_ns" +
      "\030\006 \001(\003\022 \n\030remain_opened_max_age_ns\030\007 \001(\003" +
      "\022+\n#remain_opened_max_age_detail_str_id\030\010" +
      " \001(\005*-\n\023MemoryPoolTypeProto\022\010\n\004HEAP\020\000\022\014\n" +
      "\010NON_HEAP\020\001*>\n\nMetricType\022\025\n\021METRIC_TYPE" +
      "_GAUGE\020\000\022\031\n\025METRIC_TYPE_MONOTONIC\020\001*4\n\010D" +
      "ataType\022\022\n\016DATA_TYPE_LONG\020\000\022\024\n\020DATA_TYPE" +
      "_DOUBLE\020\001*l\n\013CounterUnit\022\027\n\023COUNTER_UNIT" +
      "_NUMBER\020\000\022\023\n\017COUNTER_UNIT_NS\020\001\022\025\n\021COUNTE" +
      "R_UNIT_BYTE\020\002\022\030\n\024COUNTER_UNIT_PERCENT\020\003B" +
      "&\n\035com.alvero.protocol.generatedH\003P\001\210\001\001" +
      "b\006proto3"
    };
    // The empty dependency array means the data is parsed on its own, with no other file
    // descriptor supplied to resolve type references against.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
        descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // getMessageType takes a message's position in declaration order. If these indexes drift from
    // the order in descriptorData, each table would be bound to the wrong message's descriptor.
    internal_static_com_alvero_protocol_MemoryPoolDefinitionProto_descriptor =
      getDescriptor().getMessageType(0);
    // The strings are camel-case forms of the message's fields, listed in field order. The
    // accessor table uses them to find the generated accessor methods for reflective get and set.
    internal_static_com_alvero_protocol_MemoryPoolDefinitionProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_MemoryPoolDefinitionProto_descriptor,
        new String[] { "Name", "Type", "InitSize", "MaxSize", });
    internal_static_com_alvero_protocol_AbsoluteCounterDefinitionProto_descriptor =
      getDescriptor().getMessageType(1);
    // There are three names here, one for each field of this message.
    internal_static_com_alvero_protocol_AbsoluteCounterDefinitionProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_AbsoluteCounterDefinitionProto_descriptor,
        new String[] { "Unit", "MetricType", "DataType", });
    internal_static_com_alvero_protocol_AbsoluteValueCounterProto_descriptor =
      getDescriptor().getMessageType(2);
    // The first two names are fields. The trailing "Value" names the oneof that holds them, since
    // the table lists field names first and oneof names after. Setting one of the two fields
    // therefore affects which value the oneof reports.
    internal_static_com_alvero_protocol_AbsoluteValueCounterProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_AbsoluteValueCounterProto_descriptor,
        new String[] { "LongValue", "DoubleValue", "Value", });
    internal_static_com_alvero_protocol_CallCounterDefinitionProto_descriptor =
      getDescriptor().getMessageType(3);
    // The empty name array means this message has no fields. A table is still built so that
    // reflective access works the same way as for the other messages.
    internal_static_com_alvero_protocol_CallCounterDefinitionProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_CallCounterDefinitionProto_descriptor,
        new String[] { });
    // Duration sits at index 4 and takes two names, Seconds then Nanos, matching its two fields.
    internal_static_com_alvero_protocol_Duration_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_com_alvero_protocol_Duration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_Duration_descriptor,
        new String[] { "Seconds", "Nanos", });
    internal_static_com_alvero_protocol_CallCounterProto_descriptor =
      getDescriptor().getMessageType(5);
    // There are four names here, and one of them, SumDuration, follows the same camel-case pattern
    // as the rest.
    internal_static_com_alvero_protocol_CallCounterProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_CallCounterProto_descriptor,
        new String[] { "Count", "MaxDurationNs", "SumDuration", "MaxCallDetailStrId", });
    internal_static_com_alvero_protocol_MemoryPoolCounterProto_descriptor =
      getDescriptor().getMessageType(6);
    // This table has two names, Committed and Used, in field order.
    internal_static_com_alvero_protocol_MemoryPoolCounterProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_MemoryPoolCounterProto_descriptor,
        new String[] { "Committed", "Used", });
    internal_static_com_alvero_protocol_ResourceCounterDefinitionProto_descriptor =
      getDescriptor().getMessageType(7);
    // Like the definition message at index 3, this one has no fields and gets an empty name array.
    internal_static_com_alvero_protocol_ResourceCounterDefinitionProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResourceCounterDefinitionProto_descriptor,
        new String[] { });
    internal_static_com_alvero_protocol_ResourceCounterProto_descriptor =
      getDescriptor().getMessageType(8);
    // Eight names are given for eight fields, in declaration order. Adding a field to the message
    // requires its name to be inserted here at the matching position.
    internal_static_com_alvero_protocol_ResourceCounterProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ResourceCounterProto_descriptor,
        new String[] { "OpenCount", "CloseCount", "ClosedSumAgeDuration", "RecentClosedMaxAgeNs", "RecentClosedMaxAgeDetailStrId", "RemainOpenedAvgAgeNs", "RemainOpenedMaxAgeNs", "RemainOpenedMaxAgeDetailStrId", });
    // This runs last, after every message lookup and table construction, to resolve and freeze the
    // file's features. The descriptor is then treated as fully built for all later use.
    descriptor.resolveAllFeaturesImmutable();
  }
}

/*
 * Builds and holds the schema description for the snapshot protocol, plus one descriptor and one
 * field accessor table for each of seven message types. All of this is set once in the static
 * initializers when the class loads. First the runtime version is checked. Then the serialized
 * file data is parsed against the Database descriptor. Then each message type is taken out by
 * index and paired with a table that maps its field names to reflective accessors. getDescriptor
 * is the public way in, and calling it triggers all of this setup. registerAllExtensions adds no
 * entries to either registry.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.GeneratedFile;

/**
 * Only a holder for static state; the private constructor keeps anyone from making instances.
 */
public final class Snapshot extends GeneratedFile {
  private Snapshot() {}
  static {
    // Runs before any descriptor is built, so an incompatible protobuf runtime fails class loading
    // with an exception instead of misreading the schema later.
    com.google.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.google.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 34,
      /* patch= */ 1,
      /* suffix= */ "",
      "Snapshot");
  }
  /**
   * Empty body, so a lite registry passed here receives no entries.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * The full registry overload casts and delegates to the lite one, so both behave identically.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Filled in by the static block below, like every descriptor and table field after it; the
   * fields are package-private, so only classes in this package can read them.
   */
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_YTagRecordProto_descriptor;
  /**
   * Pairs the descriptor above with the camel-cased field names; the reflective getters and
   * setters are found from those names when the table is first initialized.
   */
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_YTagRecordProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_DatabaseRecordProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_DatabaseRecordProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_SnapshotHeaderProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_SnapshotHeaderProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ClrModuleProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ClrModuleProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ClrAppDomainProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ClassInterfacesProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ClassInterfacesProto_fieldAccessorTable;
  static final com.google.protobuf.Descriptors.Descriptor
    internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_alvero_protocol_ConstantPoolRefsProto_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static block below; calling this static method forces that
   * block to run first if the class is not yet initialized.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static final com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Byte-exact serialized form of the file's schema, split across literals with each character
    // carrying one byte; any edit changes or breaks the parsed schema.
    String[] descriptorData = {
      "\n\016snapshot.proto\022\023com.alvero.protocol\032\016d" +
      "atabase.proto\"\303\003\n\017YTagRecordProto\022\036\n\026ext" +
      "ended_record_length\030\n \001(\003\022:\n\006header\030\001 \001(" +
      "\0132(.com.alvero.protocol.SnapshotHeaderP" +
      "rotoH\000\022<\n\010database\030\002 \001(\0132(.com.alvero.p" +
      "rotocol.DatabaseRecordProtoH\000\0229\n\nclr_mod" +
      "ule\030\003 \001(\0132#.com.alvero.protocol.ClrModu" +
      "leProtoH\000\022@\n\016clr_app_domain\030\004 \001(\0132&.com." +
      "alvero.protocol.ClrAppDomainProtoH\000\022E\n\020" +
      "class_interfaces\030\005 \001(\0132).com.alvero.pro" +
      "tocol.ClassInterfacesProtoH\000\022H\n\022constant" +
      "_pool_refs\030\006 \001(\0132*.com.alvero.protocol." +
      "ConstantPoolRefsProtoH\000B\010\n\006record\"\025\n\023Dat" +
      "abaseRecordProto\"\217\004\n\023SnapshotHeaderProto" +
      "\022;\n\004type\030\001 \001(\0162-.com.alvero.protocol.Sn" +
      "apshotHeaderProto.Type\022\030\n\020snapshot_versi" +
      "on\030\002 \001(\005\022\026\n\016snapshot_flags\030\003 \001(\003\022\025\n\010platform\030\004 \001(\tH\000\210\001\001\022\014\n\004guid\030" +
      "\005 \001(\t\022\031\n\021session_search_id\030\006 \001(\t\022\035\n\020crea" +
      "tion_time_ms\030\007 \001(\003H\001\210\001\001\022\026\n\016sizeof_pointe" +
      "r\030\010 \001(\005\022\021\n\toid_count\030\t \001(\005\022\020\n\010app_name\030\n" +
      " \001(\t\022\032\n\022created_by_version\030\013 \001(\t\022\032\n\ragent" +
      "_version\030\014 \001(\tH\002\210\001\001\022\027\n\nannotation\030\r \001(\t" +
      "H\003\210\001\001\0221\n\005cause\030\016 \001(\0162\042.com.alvero.proto" +
      "col.SnapshotCause\"&\n\004Type\022\r\n\tTYPE_JAVA\020\000" +
      "\022\017\n\013TYPE_DOTNET\020\001B\013\n\t_platformB\023\n\021_creat" +
      "ion_time_msB\020\n\016_agent_versionB\r\n\013_annota" +
      "tion\"J\n\016ClrModuleProto\022\021\n\tmodule_" +
      "id\030\001 \001(\003\022\023\n\013module_name\030\002 \001(\t\022\020\n\010class_i" +
      "d\030\003 \003(\003\"V\n\021ClrAppDomainProto\022\025\n\rapp_doma" +
      "in_id\030\001 \001(\003\022\027\n\017app_domain_name\030\002 \001(\t\022\021\n\t" +
      "module_id\030\003 \003(\003\">\n\024ClassInterfacesProto\022" +
      "\020\n\010class_id\030\001 \001(\003\022\024\n\014interface_id\030\002 \003(\003\"" +
      "6\n\025ConstantPoolRefsProto\022\020\n\010class_id\030\001 \001" +
      "(\003\022\013\n\003ref\030\002 \003(\003B&\n\035com.alvero.protocol." +
      "generatedH\003P\001\210\001\001b\006proto3"
    };
    // Links the parsed data to the types it imports from Database's descriptor. Evaluating that
    // array argument initializes Database before parsing.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          Database.getDescriptor(),
        });
    // Message indexes follow their order in the serialized data, starting at 0. A wrong index
    // pairs a table with the wrong message type.
    internal_static_com_alvero_protocol_YTagRecordProto_descriptor =
      getDescriptor().getMessageType(0);
    // Names are matched by spelling and by position. A misspelled name fails when the accessors
    // are first initialized, not here.
    internal_static_com_alvero_protocol_YTagRecordProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_YTagRecordProto_descriptor,
        new String[] { "ExtendedRecordLength", "Header", "Database", "ClrModule", "ClrAppDomain", "ClassInterfaces", "ConstantPoolRefs", "Record", });
    internal_static_com_alvero_protocol_DatabaseRecordProto_descriptor =
      getDescriptor().getMessageType(1);
    // The name list is empty, so this table resolves no field accessors.
    internal_static_com_alvero_protocol_DatabaseRecordProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_DatabaseRecordProto_descriptor,
        new String[] { });
    // Index 2 is the third message in the data. The fourteen names that follow must stay aligned
    // with that message's fields.
    internal_static_com_alvero_protocol_SnapshotHeaderProto_descriptor =
      getDescriptor().getMessageType(2);
    // The list follows declaration order, not field numbers.
    internal_static_com_alvero_protocol_SnapshotHeaderProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_SnapshotHeaderProto_descriptor,
        new String[] { "Type", "SnapshotVersion", "SnapshotFlags", "Platform", "Guid", "SessionSearchId", "CreationTimeMs", "SizeofPointer", "OidCount", "AppName", "CreatedByVersion", "AgentVersion", "Annotation", "Cause", });
    // Indexes 3 through 6 follow the same pattern for the remaining four message types, each
    // paired with its own list of names.
    internal_static_com_alvero_protocol_ClrModuleProto_descriptor =
      getDescriptor().getMessageType(3);
    internal_static_com_alvero_protocol_ClrModuleProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ClrModuleProto_descriptor,
        new String[] { "ModuleId", "ModuleName", "ClassId", });
    internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_com_alvero_protocol_ClrAppDomainProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ClrAppDomainProto_descriptor,
        new String[] { "AppDomainId", "AppDomainName", "ModuleId", });
    // ClassId appears in several tables. Each table looks it up only on its own message class, so
    // the names do not collide.
    internal_static_com_alvero_protocol_ClassInterfacesProto_descriptor =
      getDescriptor().getMessageType(5);
    internal_static_com_alvero_protocol_ClassInterfacesProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ClassInterfacesProto_descriptor,
        new String[] { "ClassId", "InterfaceId", });
    internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor =
      getDescriptor().getMessageType(6);
    internal_static_com_alvero_protocol_ConstantPoolRefsProto_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_com_alvero_protocol_ConstantPoolRefsProto_descriptor,
        new String[] { "ClassId", "Ref", });
    // Settles the feature settings of every descriptor in the file, after all the index lookups
    // above have finished.
    descriptor.resolveAllFeaturesImmutable();
    // The result is discarded. The call only makes sure Database has finished initializing by the
    // time this block completes.
    Database.getDescriptor();
  }
}

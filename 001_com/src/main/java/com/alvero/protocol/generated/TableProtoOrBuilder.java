/*
 * Declares the read-only view of a table message that both the message and its builder implement,
 * with one group of accessors for each kind of table it can carry. Each group has three methods:
 * hasX reports whether that table is set, getX returns it as a message, and getXOrBuilder returns
 * a view that may be either the built message or a live builder. Two further accessors come last:
 * getTableCase and getClearModCount.
 */
package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

public interface TableProtoOrBuilder extends
		// @@protoc_insertion_point(interface_extends:com.alvero.protocol.TableProto)
		MessageOrBuilder {

	/**
	 * hasDatabaseMeta tells an absent table apart from one that is present but empty.
	 * getDatabaseMeta alone cannot do that, because protobuf getters return the default instance
	 * for an unset message field, not null.
	 */
	boolean hasDatabaseMeta();
	DatabaseMetaTableProto getDatabaseMeta();
	/**
	 * The OrBuilder getters let callers read a table without first building it from a builder, so
	 * treat the returned object as read-only.
	 */
	DatabaseMetaTableProtoOrBuilder getDatabaseMetaOrBuilder();

	boolean hasProfilingMode();
	ProfilingModeTableProto getProfilingMode();
	ProfilingModeTableProtoOrBuilder getProfilingModeOrBuilder();

	boolean hasProperty();
	PropertyTableProto getProperty();
	PropertyTableProtoOrBuilder getPropertyOrBuilder();

	/**
	 * getString returns a StringTableProto, which carries only unknown fields, so its contents
	 * have to be read through the protobuf unknown-field API.
	 */
	boolean hasString();
	StringTableProto getString();
	StringTableProtoOrBuilder getStringOrBuilder();

	boolean hasCounterDefinition();
	CounterDefinitionTableProto getCounterDefinition();
	CounterDefinitionTableProtoOrBuilder getCounterDefinitionOrBuilder();

	boolean hasCounter();
	CounterTableProto getCounter();
	CounterTableProtoOrBuilder getCounterOrBuilder();

	boolean hasMethod();
	MethodTableProto getMethod();
	MethodTableProtoOrBuilder getMethodOrBuilder();

	boolean hasCallCounting();
	CallCountingTableProto getCallCounting();
	CallCountingTableProtoOrBuilder getCallCountingOrBuilder();

	boolean hasClassAndMethod();
	ClassAndMethodTableProto getClassAndMethod();
	ClassAndMethodTableProtoOrBuilder getClassAndMethodOrBuilder();

	boolean hasObjectCounting();
	ObjectCountingTableProto getObjectCounting();
	ObjectCountingTableProtoOrBuilder getObjectCountingOrBuilder();

	boolean hasCodePoint();
	CodePointTableProto getCodePoint();
	CodePointTableProtoOrBuilder getCodePointOrBuilder();

	boolean hasFrame();
	FrameTableProto getFrame();
	FrameTableProtoOrBuilder getFrameOrBuilder();

	boolean hasThread();
	ThreadTableProto getThread();
	ThreadTableProtoOrBuilder getThreadOrBuilder();

	boolean hasDeadlock();
	DeadlockTableProto getDeadlock();
	DeadlockTableProtoOrBuilder getDeadlockOrBuilder();

	boolean hasThreadProfiling();
	ThreadProfilingTableProto getThreadProfiling();
	ThreadProfilingTableProtoOrBuilder getThreadProfilingOrBuilder();

	boolean hasThreadFrame();
	ThreadFrameTableProto getThreadFrame();
	ThreadFrameTableProtoOrBuilder getThreadFrameOrBuilder();

	/**
	 * Accessor names do not always match their types: getEventTable returns EventTablesTableProto
	 * and getEventRecord returns EventStorageTableProto, so trace a field by its type.
	 */
	boolean hasEventTable();
	EventTablesTableProto getEventTable();
	EventTablesTableProtoOrBuilder getEventTableOrBuilder();

	boolean hasEventRecord();
	EventStorageTableProto getEventRecord();
	EventStorageTableProtoOrBuilder getEventRecordOrBuilder();

	boolean hasCpuProfiling();
	CpuProfilingTableProto getCpuProfiling();
	CpuProfilingTableProtoOrBuilder getCpuProfilingOrBuilder();

	boolean hasAllocInfo();
	AllocInfoTableProto getAllocInfo();
	AllocInfoTableProtoOrBuilder getAllocInfoOrBuilder();

	boolean hasException();
	ExceptionTableProto getException();
	ExceptionTableProtoOrBuilder getExceptionOrBuilder();

	boolean hasMonitor();
	MonitorTableProto getMonitor();
	MonitorTableProtoOrBuilder getMonitorOrBuilder();

	boolean hasGeneration();
	GenerationTableProto getGeneration();
	GenerationTableProtoOrBuilder getGenerationOrBuilder();

	/**
	 * The groups after this one use fully qualified types and record their field numbers; those
	 * numbers identify each table on the wire and must stay unchanged for stored data to parse.
	 */
	boolean hasInstanceCount();
	InstanceCountTableProto getInstanceCount();
	InstanceCountTableProtoOrBuilder getInstanceCountOrBuilder();
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   * @return Whether the callCount field is set.
   */
  boolean hasCallCount();
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   * @return The callCount.
   */
  com.alvero.protocol.generated.CallCountTableProto getCallCount();
  /**
   * <code>.com.alvero.protocol.CallCountTableProto call_count = 11;</code>
   */
  com.alvero.protocol.generated.CallCountTableProtoOrBuilder getCallCountOrBuilder();

  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   * @return Whether the allocPoint field is set.
   */
  boolean hasAllocPoint();
  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   * @return The allocPoint.
   */
  com.alvero.protocol.generated.AllocPointTableProto getAllocPoint();
  /**
   * <code>.com.alvero.protocol.AllocPointTableProto alloc_point = 12;</code>
   */
  com.alvero.protocol.generated.AllocPointTableProtoOrBuilder getAllocPointOrBuilder();

  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   * @return Whether the allocObjectCount field is set.
   */
  boolean hasAllocObjectCount();
  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   * @return The allocObjectCount.
   */
  com.alvero.protocol.generated.AllocObjectCountTableProto getAllocObjectCount();
  /**
   * <code>.com.alvero.protocol.AllocObjectCountTableProto alloc_object_count = 27;</code>
   */
  com.alvero.protocol.generated.AllocObjectCountTableProtoOrBuilder getAllocObjectCountOrBuilder();

  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   * @return Whether the snapshot field is set.
   */
  boolean hasSnapshot();
  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   * @return The snapshot.
   */
  com.alvero.protocol.generated.SnapshotTableProto getSnapshot();
  /**
   * <code>.com.alvero.protocol.SnapshotTableProto snapshot = 9;</code>
   */
  com.alvero.protocol.generated.SnapshotTableProtoOrBuilder getSnapshotOrBuilder();

	/**
	 * getClearModCount returns a plain int with no matching has method, so an unset value cannot
	 * be told apart from 0.
	 */
	int getClearModCount();

	/**
	 * getTableCase returns a TableProto.TableCase value. Check it, or the matching hasX method,
	 * before relying on a getter, because a getter on an unset table returns its default instance.
	 */
	TableProto.TableCase getTableCase();
}

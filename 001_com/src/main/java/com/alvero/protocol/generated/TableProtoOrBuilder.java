package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by TableProto and its Builder. The table fields below form one oneof: at
 * most one has* returns true at a time.
 */
public interface TableProtoOrBuilder extends
		// @@protoc_insertion_point(interface_extends:com.alvero.protocol.TableProto)
		MessageOrBuilder {

	boolean hasDatabaseMeta();
	/**
	 * Returns the default instance, never null, when another table case is set.
	 */
	DatabaseMetaTableProto getDatabaseMeta();
	/**
	 * Lets callers read a nested builder's current state without building it.
	 */
	DatabaseMetaTableProtoOrBuilder getDatabaseMetaOrBuilder();

	boolean hasProfilingMode();
	ProfilingModeTableProto getProfilingMode();
	ProfilingModeTableProtoOrBuilder getProfilingModeOrBuilder();

	boolean hasProperty();
	PropertyTableProto getProperty();
	PropertyTableProtoOrBuilder getPropertyOrBuilder();

	boolean hasString();
	/**
	 * Yields StringTableProto.getDefaultInstance() when the string case is not the active one.
	 */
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

	boolean hasInstanceCount();
	InstanceCountTableProto getInstanceCount();
	InstanceCountTableProtoOrBuilder getInstanceCountOrBuilder();

	/**
	 * A plain scalar outside the oneof, so it can be read whichever table case is set; 0 when
	 * absent.
	 */
	int getClearModCount();

	/**
	 * Names the active oneof member, or the not-set value when no table is present; switch on this
	 * instead of probing each has* method.
	 */
	TableProto.TableCase getTableCase();
}

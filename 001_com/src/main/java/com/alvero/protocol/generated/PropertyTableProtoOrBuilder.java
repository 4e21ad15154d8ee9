package com.alvero.protocol.generated;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

import java.util.List;

/**
 * Read-only view of the profiled process's properties, shared by the immutable message and its
 * builder. Each string field also has a Bytes accessor returning the raw encoded form. Only fields
 * with a has method track presence; for the others, an unset field cannot be told apart from its
 * default value.
 */
public interface PropertyTableProtoOrBuilder extends MessageOrBuilder {

    /**
     * @return The osName.
     */
    String getOsName();

    /**
     * @return The bytes for osName.
     */
    ByteString getOsNameBytes();

    /**
     * @return The osVersion.
     */
    String getOsVersion();

    /**
     * @return The bytes for osVersion.
     */
    ByteString getOsVersionBytes();

    /**
     * @return The osArch.
     */
    String getOsArch();

    /**
     * @return The bytes for osArch.
     */
    ByteString getOsArchBytes();

    /**
     * @return The userHome.
     */
    String getUserHome();

    /**
     * @return The bytes for userHome.
     */
    ByteString getUserHomeBytes();

    /**
     * @return The pid.
     */
    int getPid();

    /**
     * @return Whether the workingDirectory field is set.
     */
    boolean hasWorkingDirectory();

    /**
     * @return The workingDirectory.
     */
    String getWorkingDirectory();

    /**
     * @return The bytes for workingDirectory.
     */
    ByteString getWorkingDirectoryBytes();

    /**
     * @return Whether the processorCount field is set.
     */
    boolean hasProcessorCount();

    /**
     * @return The processorCount.
     */
    int getProcessorCount();

    /**
     * @return The ideProjectName.
     */
    String getIdeProjectName();

    /**
     * @return The bytes for ideProjectName.
     */
    ByteString getIdeProjectNameBytes();

    /**
     * @return The clrVersion.
     */
    String getClrVersion();

    /**
     * @return The bytes for clrVersion.
     */
    ByteString getClrVersionBytes();

    /**
     * @return The isDotnetCore.
     */
    boolean getIsDotnetCore();

    /**
     * @return The isAttach.
     */
    boolean getIsAttach();

    /**
     * @return Whether the logFilePath field is set.
     */
    boolean hasLogFilePath();

    /**
     * @return The logFilePath.
     */
    String getLogFilePath();

    /**
     * @return The bytes for logFilePath.
     */
    ByteString getLogFilePathBytes();

    /**
     * @return The systemPhysicalMemory.
     */
    long getSystemPhysicalMemory();

    /**
     * @return The vmStartTimeMs.
     */
    long getVmStartTimeMs();

    /**
     * @return Whether the jvmBootClassPath field is set.
     */
    boolean hasJvmBootClassPath();

    /**
     * @return The jvmBootClassPath.
     */
    String getJvmBootClassPath();

    /**
     * @return The bytes for jvmBootClassPath.
     */
    ByteString getJvmBootClassPathBytes();

    /**
     * @return Whether the jvmOptions field is set.
     */
    boolean hasJvmOptions();

    /**
     * @return The jvmOptions.
     */
    String getJvmOptions();

    /**
     * @return The bytes for jvmOptions.
     */
    ByteString getJvmOptionsBytes();

    /**
     * @return A list containing the commandLine.
     */
    List<String> getCommandLineList();

    /**
     * @return The count of commandLine.
     */
    int getCommandLineCount();

    /**
     * @param index The index of the element to return.
     * @return The commandLine at the given index.
     */
    String getCommandLine(int index);

    /**
     * @param index The index of the value to return.
     * @return The bytes of the commandLine at the given index.
     */
    ByteString getCommandLineBytes(int index);

    /**
     * @return A list containing the processEnvironment.
     */
    List<String> getProcessEnvironmentList();

    /**
     * @return The count of processEnvironment.
     */
    int getProcessEnvironmentCount();

    /**
     * @param index The index of the element to return.
     * @return The processEnvironment at the given index.
     */
    String getProcessEnvironment(int index);

    /**
     * @param index The index of the value to return.
     * @return The bytes of the processEnvironment at the given index.
     */
    ByteString getProcessEnvironmentBytes(int index);

    /**
     * Repeated jvmProperty entries, kept in wire order. The list may be empty but is a list value
     * rather than null.
     */
    List<KeyValuePairProto> getJvmPropertyList();

    /**
     * Index must be in the range 0 to getJvmPropertyCount() minus 1; an index outside that range
     * is not a valid element.
     */
    KeyValuePairProto getJvmProperty(int index);

    /**
     * Number of jvmProperty entries; zero when none were set.
     */
    int getJvmPropertyCount();

    /**
     * Same entries as getJvmPropertyList, typed as OrBuilder so a builder can return its nested
     * builders without building them.
     */
    List<? extends KeyValuePairProtoOrBuilder> getJvmPropertyOrBuilderList();

    /**
     * OrBuilder form of getJvmProperty, with the same index range.
     */
    KeyValuePairProtoOrBuilder getJvmPropertyOrBuilder(int index);

    /**
     * @return The agentFullName.
     */
    String getAgentFullName();

    /**
     * @return The bytes for agentFullName.
     */
    ByteString getAgentFullNameBytes();

    /**
     * @return A list containing the garbageCollectorName.
     */
    List<String> getGarbageCollectorNameList();

    /**
     * @return The count of garbageCollectorName.
     */
    int getGarbageCollectorNameCount();

    /**
     * @param index The index of the element to return.
     * @return The garbageCollectorName at the given index.
     */
    String getGarbageCollectorName(int index);

    /**
     * @param index The index of the value to return.
     * @return The bytes of the garbageCollectorName at the given index.
     */
    ByteString getGarbageCollectorNameBytes(int index);
}

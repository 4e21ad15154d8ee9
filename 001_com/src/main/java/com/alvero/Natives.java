package com.alvero;

import com.alvero.support.UnexpectedValueException;
import com.alvero.support.CpuArch;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.agentpath.CommandBuilder;

public final class Natives {
  public static final int STATE_ONE = 1;
  public static final int STATE_TWO = 2;
  public static final int STATE_THREE = 3;

  private static Boolean loaded;

  /** @see #is64Bit() */
  @Nullable2
  private static Boolean is64BitCache;

  static {
    // Loading in the static initializer means any first use of this class needs the library. A
    // failure surfaces as an ExceptionInInitializerError.
    loadLibrary();
  }

  public static void loadLibrary() {
    // loaded is null before the first attempt, then true or false. Loading is tried only once;
    // after a failure, later calls throw again with a null cause.
    if (loaded != null && loaded) {
      return;
    }
    Throwable t = null;
    if (loaded == null) {
      try {
        System.load(CommandBuilder.getAgentPath());
        loaded = true;
      } catch (Throwable e) {
        loaded = false;
        t = e;
      }
    }
    if (! loaded) {
      // The path tried is included in the message.
      String msg = "Cannot load " + CommandBuilder.getAgentPath() + "\n";
      msg += "If you are using the profiler API, make sure you add to the CLASSPATH " +
          "the acme.jar from entire Acme Inspector installation " +
          "(<profiler directory>/lib/acme.jar), but not a copy of acme.jar placed to arbitrary directory.\n";
      throw new RuntimeException(msg, t);
    }
  }
  
  /** Same as {@link #loadLibrary()}. */
  public static void a() {
    loadLibrary();
  }

  /** Same as {@link #loadLibrary()}. */
  public static void load() {
    loadLibrary();
  }

  /**
   * Static synchronized methods lock on Natives.class, so these calls are serialized with one
   * another.
   */
  @NotNull
  public static synchronized native String getHostId();

  @NotNull
  public static synchronized native String getHostName();

  public static synchronized native boolean matchHostId(final String str1, final boolean str2);

  @NotNull
  public static native String getEvalId();

  private static native boolean is64BitMachineImpl();

  public static boolean is64Bit() {
    // The cache is not synchronized, so concurrent first calls may each call the native method;
    // the last write wins.
    if ( is64BitCache == null ) {
      is64BitCache = is64BitMachineImpl();
    }
    return is64BitCache.booleanValue();
  }

  @NotNull
  public static native String validateStartupOptions(@NotNull String options);

  @NotNull
  private static native String getProcessCpuArchitectureImpl(int pid);

  @NotNull
  public static CpuArch getProcessCpuArch(int pid) {
    String s = getProcessCpuArchitectureImpl(pid);
    return CpuArch.fromName(s);
  }

  @Nullable2
  public static native String getProcessOwner(int pid);

  @NotNull
  public static CpuArch getArchitecture(int pid) {
    return getProcessCpuArch(pid);
  }

  @Nullable2
  public static String getAppNameByPid(int pid) {
    return getAppNameByCommandLine(pid);
  }

  public static native void createMutex();

  @Nullable2
  public static synchronized native int[] getPidsFromMarker();

  public static synchronized native int getPortFromMarker(int marker);

  @NotNull
  public static synchronized native String getIpAddressFromMarker(int marker);

  @NotNull
  public static synchronized native String getAppNameFromMarker(int marker);

  @NotNull
  public static synchronized native String getAppNameByCommandLine(int pid);
  
  @NotNull
  public static String getAppName(int pid) {
    // A name from the marker wins; an empty string means there is none, and the command line is
    // used instead.
    String fromMarker = getAppNameFromMarker(pid);
    if (!fromMarker.isEmpty()) {
      return fromMarker;
    }
    String byCmd = getAppNameByCommandLine(pid);
    return byCmd;
  }

  @NotNull
  public static synchronized native String getProcessPathByPid(int pid);
  
  @NotNull
  public static native String getCommandLineByPid(int pid);

  @NotNull
  public static native int[] getSpecialJavaPids();

  public static native boolean isLivePid(int pid);

  @NotNull
  public static native String getPlatformTempDir();

  public static native int getPid();

  public static native void f0m(
      long handle,
      @NotNull int[] childs,
      int childnum[],
      int results[]);

  public static native void f0o(
      long handle,
      @NotNull int[] childs,
      int maxdepth,
      int count,
      int results[],
      int states[]);

  public static native void f(
      long handle,
      int childnum[],
      int results[]);

  public static native void fStrong(
      long handle,
      int childnum[],
      int opts[],
      int queue[],
      int start,
      int end);

  public static native String getStorageStatisticsImpl(
      long handle);

  public static native long createStorage(int size);

  public static native void deleteStorage(long handle);

  public static native void setAllocatorImpl(
      long handle,
      int pos,
      int v1,
      int v2,
      long v3);

  public static native int getGenerationImpl(long handle, int pos);

  public static native void setGenerations(long handle, int[] idx, int[] gen, int maxidx);

  public static native int getRefCountImpl(long handle, int idx);

  public static native void setNewRefCount(long handle, int idx, int v1);

  public static native int getRefImpl(long handle, int idx, int v);

  public static native void setRefImpl(
      long handle,
      int idx,
      int v,
      int value);

  public static native void setRefs(
      long handle,
      int[] idx,
      int refs[],
      int values[],
      int maxidx);

  public static native long getPrimitiveDataPositionImpl(long handle, int pos);

  public static native void setPrimitiveDataPositions(long handle, int[] idxs, long[] values, int count);

  public static native long getOIDImpl(long handle, int pos);

  public static native void setOIDs(long handle, int[] idxs, long[] oids, int maxidx);

  public static native int getCrc32(long handle, int pos);

  public static native void setCrc32(long handle, int[] idxs, int crcs[], int maxidx);

  public static native int getAllocatorFrameImpl(long handle, int pos);

  public static native int getAllocatorThreadImpl(long handle, int pos);

  public static native long getAllocatorTimestampMs(long handle, int pos);

  public static native int getArrayLengthImpl(long handle, int pos);

  public static native void setArrayLengths(long handle, int[] idxs, int lens[], int maxidx);

  public static native int computeDominatorsImpl(
      @NotNull String yDump,
      @NotNull String yOut,
      @NotNull String errorLog,
      @NotNull String yCages,
      boolean debug,
      long handle,
      int childnum[],
      int queue[]);

  /**
   * The snapshot-model form: writes the dominator input of the heap behind handle (its roots and
   * reachable objects) to input, runs compute, and reads the tree back from tree (base: the kept copy).
   */
  public static native void computeDominatorsImpl(
      @NotNull String input,
      @NotNull String tree,
      @NotNull String base,
      @NotNull Runnable compute,
      long handle,
      int[] roots,
      int[] reachableWords);

  public static native int getDominatorImpl(long handle, int idx);

  /*
   * Validates pattern
   */
  public static native String validateMethodPattern(String methodPattern);

  /**
   * Reads a string value from the registry.
   */
  public static native String getWinRegStringValue(
      int regKey,
      String subkey,
      String valueName,
      boolean is64Bit);

  /**
   * Sets a string value in the registry.
   */
  public static native void setWinRegStringValue(
      String subkey,
      String valueName,
      String value,
      boolean is64Bit);

  /**
   * Creates a registry key.
   */
  public static native int createWinRegKey(String subkey, boolean is64Bit);

  public static native void setWinRegIntValue(String subkey, String valueName, int value, boolean is64Bit);

  @NotNull
  public static native String[] getWinRegSubKeys(String subkey, boolean is64Bit);

  public static native void deleteWinRegValue(String subkey, String valueName, boolean is64Bit);

  public static native void messageToLogFile(String message);

  public static native byte[] retransformClass(String className, byte[] bytes);

  public static native boolean isAdministrator();

  public static native boolean isWindowsArm();

  @Nullable2
  public static Integer runAsAdministrator(@NotNull String exe, @NotNull String params, boolean runHidden, boolean wait) {
    int[] result = runAsAdministratorImpl(exe, params, runHidden, wait);
    // A null result is passed on as null; any other result must hold exactly one element.
    if (result == null) {
      return null;
    } else if (result.length != 1) {
      throw new UnexpectedValueException(result.length);
    }
    return result[0];
  }

  @Nullable2
  public static Integer runProcess(@NotNull String exe, @NotNull String params, boolean runHidden, boolean wait) {
    return runAsAdministrator(exe, params, runHidden, wait);
  }

  @Nullable2
  private static native int[] runAsAdministratorImpl(@NotNull String exe, @NotNull String params, boolean runHidden, boolean wait);

  @NotNull
  public static native String getLogFilePath();
  
  public static native long getOtherProcessCpuTimeNs(int pid);
  
  public static native long getTimeNsForTracing();
  
  public static native long getSystemPhysicalMemorySize();
  
  @NotNull
  public static native String getPlatform();

  public static native int getProcessID(long hProcess);
  
  public static native int getXResolutionWindowsImpl();

  /**
   * The id returned here is the fieldId taken by the field value accessors below.
   */
  public static native long getFieldId(@NotNull Class<?> cls, @NotNull String name, @NotNull String descriptor, boolean isStatic);
  @Nullable2
  public static native Object getFieldObjectValue(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long fieldId);

  public static native void setFieldObjectValue(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long fieldId,
      @Nullable2 Object value);

  public static native long getFieldPrimValue(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long fieldId,
      int typeId);

  public static native void setFieldPrimValue(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long fieldId,
      int typeId,
      long value);

  /**
   * The id returned here is the methodId taken by the call methods below.
   */
  public static native long getMethodId(@NotNull Class<?> cls, @NotNull String methodName, @NotNull String methodSignature, boolean isStatic);

  public static native Object callObjectMethod(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long methodId,
      long methodId2,
      @NotNull Object[] args,
      @Nullable2 long[] argsInfo);

  public static native long callPrimOrVoidMethod(
      @Nullable2 Class<?> javaLangClass,
      @Nullable2 Object obj,
      long methodId,
      long methodId2,
      int retAndCallType,
      @NotNull Object[] args,
      @Nullable2 long[] argsInfo);

  public static native void sort(@NotNull long[] a);
  
  @Nullable2
  public static native String zstd(@NotNull String fileIn, @NotNull String fileOut, int compressionLevel);

  @Nullable2
  public static native String unzstd(@NotNull String fileIn, @NotNull String fileOut);

  public static native int add(int a, int b);

  /** Creates the native database of a loaded snapshot; 0 if it could not be created. */
  public static native long createDatabase();

  public static native void deleteDatabaseImpl(long handle);

  /** Runs the dominator computer in this process; returns its exit code, 0 on success. */
  public static native int dc(@NotNull String inputFile, @NotNull String treeFile, @NotNull String name, @NotNull String tempDir);

  public static native String dmapdcm(@NotNull byte[] data, boolean test);

  public static native int tryToken(@NotNull String token);

  public static native void satacdcm(@Nullable2 String owner);
}

/*
 * Stand-in of the profiler agent (a host program that is not part of this project): the profiling data of this JVM
 * that QueryDatabase sends after the telemetry, in the tables and records that the program's TableRecordDispatcher
 * reads and that its JFR loader (jfr/convert) builds from a recording: the JVM's properties; while CPU sampling (or
 * tracing, or call counting) is on, samples of the running threads' stacks (ThreadMXBean dumps every 20 ms; a runnable
 * thread runs when its CPU time grows, by as much as it grew since its previous sample) as strings, methods, code points,
 * a frame tree, threads, thread frames and their CPU time and sample counts (call counting: the methods' counts in the
 * samples); while CPU or thread profiling is on, the threads' states once a second; deadlocks once a second; while
 * exception or monitor profiling is on, the exceptions thrown and the monitor enters and waits; while allocation
 * recording is on, the allocations (a flight recording stream's events; an allocation sample counts one object and
 * its weight's bytes) by thread and site, in object counting mode by class and allocating method; the JVM's class
 * histogram as instance counts when asked. Each record carries the mod count of its last change: a query gets those
 * past its mod count.
 */
package com.alvero.agentstub;

import com.alvero.protocol.generated.AllocInfoRecordProto;
import com.alvero.protocol.generated.AllocInfoTableProto;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CallCountingTableProto;
import com.alvero.protocol.generated.ClassAndMethodRecordProto;
import com.alvero.protocol.generated.ClassAndMethodTableProto;
import com.alvero.protocol.generated.CodePointRecordProto;
import com.alvero.protocol.generated.CodePointTableProto;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingRecordProto;
import com.alvero.protocol.generated.CpuProfilingTableProto;
import com.alvero.protocol.generated.CallCountingRecordProto;
import com.alvero.protocol.generated.DeadlockRecordProto;
import com.alvero.protocol.generated.DeadlockTableProto;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.ExceptionRecordProto;
import com.alvero.protocol.generated.ExceptionTableProto;
import com.alvero.protocol.generated.FrameRecordProto;
import com.alvero.protocol.generated.FrameTableProto;
import com.alvero.protocol.generated.InstanceCountRecordProto;
import com.alvero.protocol.generated.InstanceCountTableProto;
import com.alvero.protocol.generated.KeyValuePairProto;
import com.alvero.protocol.generated.MethodMaskProto;
import com.alvero.protocol.generated.MethodRecordProto;
import com.alvero.protocol.generated.MethodTableProto;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.MonitorRecordProto;
import com.alvero.protocol.generated.MonitorTableProto;
import com.alvero.protocol.generated.ObjectCountingRecordProto;
import com.alvero.protocol.generated.ObjectCountingTableProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.protocol.generated.RequestEnvelope;
import com.alvero.protocol.generated.StringRecordProto;
import com.alvero.protocol.generated.StringTableProto;
import com.alvero.protocol.generated.TableProto;
import com.alvero.protocol.generated.ThreadFrameRecordProto;
import com.alvero.protocol.generated.ThreadFrameTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadProfilingTableProto;
import com.alvero.protocol.generated.ThreadRecordProto;
import com.alvero.protocol.generated.ThreadTableProto;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.sun.management.OperatingSystemMXBean;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedFrame;
import jdk.jfr.consumer.RecordedThread;
import jdk.jfr.consumer.RecordingStream;

import java.io.IOException;
import java.lang.constant.ClassDesc;
import java.lang.constant.MethodTypeDesc;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;

final class Profiler {
  private static final long PERIOD_MS = 20;
  private static final int STATES = 3600;
  private static final int OWN_METHOD = 1;
  /** JVMTI thread state bits, as the program's ThreadState reads them. */
  private static final int ALIVE = 1, RUNNABLE = 4, TIMED = 0x20, SLEEPING = 0x40, WAITING = 0x80, IN_WAIT = 0x100,
      PARKED = 0x200, BLOCKED = 0x400;
  private final AtomicInteger clock;
  private final ThreadMXBean threads = ManagementFactory.getThreadMXBean();
  private final Map<TableProto.TableCase, Table> tables = new HashMap<>();
  private final Map<Object, Integer> ids = new HashMap<>();
  /** Frame tree nodes: parent, first child, next sibling, code point, last child, method. */
  private final List<int[]> frames = new ArrayList<>();
  private final Map<Long, long[]> cpu = new HashMap<>();
  private final Map<Integer, Long> calls = new HashMap<>();
  private final Map<List<Integer>, long[]> exceptions = new HashMap<>();
  private final Map<List<Integer>, long[]> monitors = new HashMap<>();
  private final Map<Integer, long[]> allocations = new HashMap<>();
  private final Map<List<Integer>, long[]> counted = new HashMap<>();
  /** The threads that ran when allocation recording started, until their first sample. */
  private final Set<Long> unsampled = new HashSet<>();
  private final Set<Integer> live = new HashSet<>();
  private final Map<Long, Long> cpuTimes = new HashMap<>();
  private final PropertyTableProto properties;
  private volatile ProfilingModeTableProto modes = ProfilingModeTableProto.getDefaultInstance();
  private long cpuStartNs, cpuEndNs, monitorStartNs, monitorEndNs, allocStartNs, allocEndNs, allocCount, allocSize;
  private int statesStart, statesEnd;
  private RecordingStream events;

  Profiler(AtomicInteger clock) {
    this.clock = clock;
    string("");
    frames.add(new int[]{-1, -1, -1, 0, -1, 0});
    table(TableProto.TableCase.FRAME).put(0, frame(0));
    method("own", "<<own>>", "()V", null, 0);
    properties = properties();
    Thread sampler = new Thread(this::sample, "profiler agent sampler");
    sampler.setDaemon(true);
    sampler.start();
  }

  /** The records of one table by key, each with the mod count of its last change; clears counts its resets. */
  private final class Table {
    final TreeMap<Integer, Object[]> records = new TreeMap<>();
    int clears;

    void put(int key, MessageLite record) {
      records.put(key, new Object[]{record, clock.incrementAndGet()});
    }

    void clear() {
      records.clear();
      clears++;
      clock.incrementAndGet();
    }

    void write(CodedOutputStream out, TableProto.Builder header, int since) throws IOException {
      Telemetry.table(out, header.setClearModCount(clears).build());
      for (Map.Entry<Integer, Object[]> record : records.entrySet()) {
        if ((int) record.getValue()[1] > since) Telemetry.record(out, record.getKey(), (MessageLite) record.getValue()[0]);
      }
      out.writeInt32NoTag(-1);
    }
  }

  private Table table(TableProto.TableCase kind) {
    return tables.computeIfAbsent(kind, k -> new Table());
  }

  /** The id of a key of one table (ids of a table are given from first, in turn); a new key gets its record. */
  private int id(TableProto.TableCase kind, Object key, int first, java.util.function.IntFunction<MessageLite> record) {
    Integer id = ids.get(List.of(kind, key));
    if (id == null) {
      id = first + table(kind).records.size();
      ids.put(List.of(kind, key), id);
      table(kind).put(id, record.apply(id));
    }
    return id;
  }

  private int string(String value) {
    return id(TableProto.TableCase.STRING, value, 0, id -> StringRecordProto.newBuilder().setValue(value).build());
  }

  private int method(String cls, String name, String descriptor, String source, int mask) {
    return id(TableProto.TableCase.METHOD, List.of(cls, name, descriptor), 1, id -> MethodRecordProto.newBuilder()
        .setClassName(string(cls)).setMethodName(string(name)).setParameters(string(descriptor))
        .setReturnType(string(returnType(descriptor))).setSourceName(string(source == null ? "" : source)).setMask(mask).build());
  }

  private static String returnType(String descriptor) {
    if (descriptor.isEmpty()) return "";
    ClassDesc type = MethodTypeDesc.ofDescriptor(descriptor).returnType();
    return type.isPrimitive() || type.isArray() || type.packageName().isEmpty() ? type.displayName()
        : type.packageName() + "." + type.displayName();
  }

  /** A method and line as the frame tree refers to them: the method's id alone without a line, else a code point. */
  private int codePoint(int method, int line) {
    if (line <= 0) return method;
    return id(TableProto.TableCase.CODE_POINT, List.of(method, line), 0,
        id -> CodePointRecordProto.newBuilder().setMethodIndex(method).setLineNumber(line).build()) | Integer.MIN_VALUE;
  }

  private FrameRecordProto frame(int index) {
    int[] node = frames.get(index);
    FrameRecordProto.Builder record = FrameRecordProto.newBuilder().setCodePoint(node[3]);
    if (node[0] != -1) record.setParentFrame(node[0]);
    if (node[1] != -1) record.setFirstChildFrame(node[1]);
    if (node[2] != -1) record.setNextSiblingFrame(node[2]);
    return record.build();
  }

  private int child(int parent, int method, int line) {
    int codePoint = codePoint(method, line);
    Integer known = ids.get(List.of(TableProto.TableCase.FRAME, parent, codePoint));
    if (known != null) return known;
    int index = frames.size();
    frames.add(new int[]{parent, -1, -1, codePoint, -1, method});
    int[] node = frames.get(parent);
    int before = node[4];
    if (before == -1) node[1] = index; else frames.get(before)[2] = index;
    node[4] = index;
    ids.put(List.of(TableProto.TableCase.FRAME, parent, codePoint), index);
    Table table = table(TableProto.TableCase.FRAME);
    table.put(before == -1 ? parent : before, frame(before == -1 ? parent : before));
    table.put(index, frame(index));
    return index;
  }

  /** A stack as the JFR loader's StackTraceEncoder builds it: from the root, each node with its caller's line, and the
   *  leaf's line under it; gives the leaf's frame, 0 for an empty stack. Frames: class, method, descriptor, line, source, mask. */
  private int stack(List<Object[]> stack) {
    int frame = 0;
    int line = 0;
    for (int i = stack.size() - 1; i >= 0; i--) {
      Object[] f = stack.get(i);
      frame = child(frame, method((String) f[0], (String) f[1], (String) f[2], (String) f[4], (int) f[5]), line);
      line = (int) f[3];
    }
    return frame == 0 || line <= 0 ? frame : child(frame, OWN_METHOD, line);
  }

  private static List<Object[]> frames(StackTraceElement[] trace) {
    List<Object[]> stack = new ArrayList<>();
    for (StackTraceElement e : trace) {
      stack.add(new Object[]{e.getClassName(), e.getMethodName(), "", e.getLineNumber(), e.getFileName(),
          e.isNativeMethod() ? MethodMaskProto.METHOD_IS_NATIVE_BIT_VALUE : 0});
    }
    return stack;
  }

  /** A recorded stack without the recorder's frames and, for an exception, its constructors. */
  private static List<Object[]> frames(RecordedEvent event, boolean throwSite) {
    List<Object[]> stack = new ArrayList<>();
    if (event.getStackTrace() == null) return stack;
    for (RecordedFrame f : event.getStackTrace().getFrames()) {
      String cls = f.getMethod().getType().getName();
      if (stack.isEmpty() && (cls.startsWith("jdk.jfr.") || cls.startsWith("jdk.internal.event.")
          || throwSite && f.getMethod().getName().equals("<init>"))) continue;
      stack.add(new Object[]{cls, f.getMethod().getName(), f.getMethod().getDescriptor(), Math.max(f.getLineNumber(), 0), null,
          f.isJavaFrame() ? 0 : MethodMaskProto.METHOD_IS_NATIVE_BIT_VALUE});
    }
    return stack;
  }

  private int thread(long id, String name, boolean daemon) {
    return id(TableProto.TableCase.THREAD, id, 1, index -> ThreadRecordProto.newBuilder().setThreadName(string(name))
        .setGroupName(string("")).setHasTfi(true).setDaemon(daemon).setNativeId(id).setStartUptimeNs(uptimeNs()).build());
  }

  private int thread(RecordedThread thread) {
    return thread == null ? 0 : thread(thread.getJavaThreadId(), String.valueOf(thread.getJavaName()), false);
  }

  private int threadFrame(int thread, int frame) {
    return id(TableProto.TableCase.THREAD_FRAME, List.of(thread, frame), 1,
        id -> ThreadFrameRecordProto.newBuilder().setThread(thread).setFrame(frame).build());
  }

  private static long uptimeNs() {
    return ManagementFactory.getRuntimeMXBean().getUptime() * 1_000_000L;
  }

  /** The agent's own threads are not the application's. */
  private static boolean own(String name) {
    return name == null || name.startsWith("yjp-agent") || name.startsWith("profiler agent") || name.startsWith("JFR ");
  }

  /** The sampler thread: running stacks each period while CPU profiling is on; thread states (while CPU or thread
   *  profiling is on) and deadlocks each second. */
  private void sample() {
    for (long tick = 0; ; tick++) {
      try {
        Thread.sleep(PERIOD_MS);
        ProfilingModeTableProto m = modes;
        boolean cpuOn = m.getCpuMode() != CpuProfilingMode.CPU_MODE_OFF;
        boolean second = tick % (1000 / PERIOD_MS) == 0;
        boolean states = second && (cpuOn || m.getThreadMode() != ThreadProfilingMode.THREAD_MODE_OFF);
        if (!cpuOn && !second) continue;
        ThreadInfo[] dump = cpuOn || states ? threads.dumpAllThreads(false, false) : null;
        synchronized (this) {
          if (cpuOn) samples(dump, m.getCpuMode() == CpuProfilingMode.CPU_MODE_CALL_COUNTING);
          if (states) states(dump);
          if (second) deadlocks();
        }
      } catch (InterruptedException e) {
        return;
      } catch (RuntimeException e) {
        // a thread that ended while it was read: the next period samples again
      }
    }
  }

  private void samples(ThreadInfo[] dump, boolean callCounting) {
    for (ThreadInfo info : dump) {
      if (info.getThreadState() != Thread.State.RUNNABLE || own(info.getThreadName()) || info.getStackTrace().length == 0) continue;
      // a runnable thread that waits in native code (its CPU time stands still) is not running
      long now = threads.getThreadCpuTime(info.getThreadId());
      Long before = cpuTimes.put(info.getThreadId(), now);
      if (before == null || before == now) continue;
      int thread = thread(info.getThreadId(), info.getThreadName(), info.isDaemon());
      Set<Integer> methods = new HashSet<>();
      // CPU time and samples of a node are its own and its callees' (as the program's QueryEngine reads them)
      for (int frame = stack(frames(info.getStackTrace())); frame > 0; frame = frames.get(frame)[0]) {
        int method = frames.get(frame)[5];
        if (callCounting) {
          if (method != OWN_METHOD && methods.add(method)) {
            long count = calls.merge(method, 1L, Long::sum);
            table(TableProto.TableCase.CALL_COUNTING).put(method, CallCountingRecordProto.newBuilder().setCount(count).build());
          }
          continue;
        }
        int index = threadFrame(thread, frame);
        long[] total = cpu.computeIfAbsent((long) index, k -> new long[2]);
        total[0] += now - before;
        total[1]++;
        table(TableProto.TableCase.CPU_PROFILING).put(index, CpuProfilingRecordProto.newBuilder().setCpuTimeNs(total[0])
            .setEntryCount(total[1]).build());
      }
    }
  }

  private void states(ThreadInfo[] dump) {
    ThreadProfilingRecordProto.Builder record = ThreadProfilingRecordProto.newBuilder()
        .setUptimeTs(ManagementFactory.getRuntimeMXBean().getUptime()).setAbsTs(System.currentTimeMillis());
    Set<Integer> seen = new HashSet<>();
    for (ThreadInfo info : dump) {
      if (own(info.getThreadName())) continue;
      int thread = thread(info.getThreadId(), info.getThreadName(), info.isDaemon());
      seen.add(thread);
      long cpuNs = threads.getThreadCpuTime(info.getThreadId());
      record.addThreadStateBuilder().setThread(thread).setFrame(stack(frames(info.getStackTrace())))
          .setState(state(info)).setThreadCpuTimeNs(Math.max(cpuNs, 0));
    }
    // threads gone since the last states get their end
    for (int thread : live) {
      if (seen.contains(thread)) continue;
      Table table = table(TableProto.TableCase.THREAD);
      table.put(thread, ((ThreadRecordProto) table.records.get(thread)[0]).toBuilder().setEndUptimeNs(uptimeNs()).build());
    }
    live.clear();
    live.addAll(seen);
    table(TableProto.TableCase.THREAD_PROFILING).put(statesEnd++, record.build());
    if (statesEnd - statesStart > STATES) table(TableProto.TableCase.THREAD_PROFILING).records.remove(statesStart++);
  }

  /** The JVM's deadlocked threads, each with its lock and the lock's owner. */
  private void deadlocks() {
    long[] deadlocked = threads.findDeadlockedThreads();
    if (deadlocked == null) return;
    for (ThreadInfo info : threads.getThreadInfo(deadlocked, Integer.MAX_VALUE)) {
      ThreadInfo owner = info == null ? null : threads.getThreadInfo(info.getLockOwnerId(), Integer.MAX_VALUE);
      if (owner == null) continue;
      LockInfo lock = info.getLockInfo();
      int thread = thread(info.getThreadId(), info.getThreadName(), info.isDaemon());
      Table table = table(TableProto.TableCase.DEADLOCK);
      if (table.records.containsKey(thread)) continue;
      table.put(thread, DeadlockRecordProto.newBuilder().setThread(thread).setFrame(stack(frames(info.getStackTrace())))
          .setLockOwnerThread(thread(owner.getThreadId(), owner.getThreadName(), owner.isDaemon()))
          .setLockOwnerFrame(stack(frames(owner.getStackTrace()))).setLockClassName(string(lock.getClassName()))
          .setLockIdentityHashCode(lock.getIdentityHashCode()).setLockDetectedNs(uptimeNs()).build());
    }
  }

  /** A thread's state in JVMTI's bits: sleeping, parked and waiting on a monitor are told by the method it is in. */
  private static int state(ThreadInfo info) {
    StackTraceElement[] trace = info.getStackTrace();
    String top = trace.length == 0 ? "" : trace[0].getClassName() + "." + trace[0].getMethodName();
    int waitKind = top.startsWith("java.lang.Thread.sleep") ? SLEEPING : top.endsWith(".park") ? PARKED
        : top.startsWith("java.lang.Object.wait") ? IN_WAIT : 0;
    return switch (info.getThreadState()) {
      case NEW -> 0;
      case RUNNABLE -> ALIVE | RUNNABLE;
      case BLOCKED -> ALIVE | BLOCKED;
      case WAITING -> ALIVE | WAITING | waitKind;
      case TIMED_WAITING -> ALIVE | WAITING | TIMED | waitKind;
      case TERMINATED -> 2;
    };
  }

  /** The flight recording stream's exception and monitor events, counted per class, thread and stack. */
  private synchronized void event(RecordedEvent event) {
    ProfilingModeTableProto m = modes;
    if (event.getThread() == null || own(event.getThread().getJavaName())) return;
    if (event.getEventType().getName().equals("jdk.JavaExceptionThrow")) {
      if (m.getExceptionMode() == ExceptionProfilingMode.EXCEPTION_MODE_OFF) return;
      String cls = event.getClass("thrownClass") == null ? "<Unknown class>" : event.getClass("thrownClass").getName();
      List<Integer> key = List.of(string(cls), thread(event.getThread()), stack(frames(event, true)));
      long[] count = exceptions.computeIfAbsent(key, k -> new long[]{exceptions.size(), 0});
      count[1]++;
      table(TableProto.TableCase.EXCEPTION).put((int) count[0], ExceptionRecordProto.newBuilder().setExceptionClassName(key.get(0))
          .setThread(key.get(1)).setFrame(key.get(2)).setCount(count[1]).build());
      return;
    }
    if (event.getEventType().getName().equals("jdk.ObjectAllocationSample")) {
      if (m.getAllocMode() != AllocationProfilingMode.ALLOC_MODE_OFF) allocation(event, m.getAllocMode());
      return;
    }
    if (m.getMonitorMode() == MonitorProfilingMode.MONITOR_MODE_OFF || event.getClass("monitorClass") == null) return;
    int thread = thread(event.getThread());
    RecordedThread previous = event.getEventType().getName().equals("jdk.JavaMonitorEnter") ? event.getThread("previousOwner") : null;
    List<Integer> key = List.of(thread, previous == null ? thread : thread(previous), string(event.getClass("monitorClass").getName()),
        stack(frames(event, false)));
    long[] total = monitors.computeIfAbsent(key, k -> new long[]{monitors.size(), 0, 0});
    total[1] += event.getDuration().toNanos();
    total[2]++;
    table(TableProto.TableCase.MONITOR).put((int) total[0], MonitorRecordProto.newBuilder().setWaiterThread(key.get(0))
        .setOwnerThread(key.get(1)).setClassName(key.get(2)).setWaiterFrame(key.get(3)).setTimeNs(total[1]).setCount(total[2]).build());
  }

  /** An allocation sample: one object of its class and its weight's bytes, at its thread and site (the stack and the
   *  class's constructor below it, as the JFR loader's AllocationHandler keeps them), in object counting mode at its
   *  class and allocating method. */
  private void allocation(RecordedEvent event, AllocationProfilingMode mode) {
    List<Object[]> stack = frames(event, false);
    // a thread's first sample weighs all it allocated since its previous one, before recording started if it ran then
    if (unsampled.remove(event.getThread().getJavaThreadId()) || event.getClass("objectClass") == null || stack.isEmpty()) return;
    String cls = javaName(event.getClass("objectClass").getName());
    long weight = event.getLong("weight");
    allocCount++;
    allocSize += weight;
    if (mode == AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING) {
      Object[] leaf = stack.get(0);
      List<Integer> key = List.of(string(cls), method((String) leaf[0], (String) leaf[1], (String) leaf[2], null, (int) leaf[5]));
      long[] total = counted.computeIfAbsent(key, k -> new long[]{counted.size(), 0, 0});
      total[1]++;
      total[2] += weight;
      table(TableProto.TableCase.CLASS_AND_METHOD).put((int) total[0], ClassAndMethodRecordProto.newBuilder()
          .setClassName(key.get(0)).setMethodIndex(key.get(1)).build());
      table(TableProto.TableCase.OBJECT_COUNTING).put((int) total[0], ObjectCountingRecordProto.newBuilder().setCount(total[1])
          .setSize(total[2]).build());
      return;
    }
    int index = threadFrame(thread(event.getThread()), child(stack(stack), method(cls, "<<init>>", "()V", null, 0), 0));
    long[] total = allocations.computeIfAbsent(index, k -> new long[2]);
    total[0]++;
    total[1] += weight;
    table(TableProto.TableCase.ALLOC_INFO).put(index, AllocInfoRecordProto.newBuilder().setObjectCount(total[0]).setSize(total[1]).build());
  }

  /** A class name as the program shows it: an array's ("[B", "[Ljava.lang.String;") as byte[], java.lang.String[]. */
  private static String javaName(String name) {
    int dimensions = name.lastIndexOf('[') + 1;
    if (dimensions == 0) return name;
    String element = name.charAt(dimensions) == 'L' ? name.substring(dimensions + 1, name.length() - 1)
        : ClassDesc.ofDescriptor(name.substring(dimensions)).displayName();
    return element + "[]".repeat(dimensions);
  }

  /** The objects and bytes of the allocations recorded since allocation recording started or was reset. */
  synchronized long[] allocationTotals() {
    return new long[]{allocCount, allocSize};
  }

  /** The JVM's class histogram (its live objects by class, after a full GC, as GC.class_histogram) as instance counts. */
  void instanceCounts() throws Exception {
    String histogram = (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
        "gcClassHistogram", new Object[]{new String[0]}, new String[]{String[].class.getName()});
    Matcher row = Pattern.compile("(?m)^\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)").matcher(histogram);
    synchronized (this) {
      Table table = table(TableProto.TableCase.INSTANCE_COUNT);
      table.clear();
      while (row.find()) {
        int name = string(javaName(row.group(3)));
        table.put(name, InstanceCountRecordProto.newBuilder().setClassName(name).setCount((int) Long.parseLong(row.group(1)))
            .setSize(Long.parseLong(row.group(2))).build());
      }
    }
  }

  /** The profiling modes changed: the spans of CPU, monitor and allocation profiling, and the recorded events, follow them. */
  synchronized void setModes(ProfilingModeTableProto m) {
    boolean cpuOn = m.getCpuMode() != CpuProfilingMode.CPU_MODE_OFF;
    if (cpuOn != (modes.getCpuMode() != CpuProfilingMode.CPU_MODE_OFF)) {
      if (cpuOn) cpuStartNs = uptimeNs(); else cpuEndNs = uptimeNs();
      if (cpuOn) cpuEndNs = 0;
      cpuTimes.clear();
    }
    boolean monitorOn = m.getMonitorMode() != MonitorProfilingMode.MONITOR_MODE_OFF;
    if (monitorOn != (modes.getMonitorMode() != MonitorProfilingMode.MONITOR_MODE_OFF)) {
      if (monitorOn) monitorStartNs = uptimeNs(); else monitorEndNs = uptimeNs();
      if (monitorOn) monitorEndNs = 0;
    }
    boolean allocOn = m.getAllocMode() != AllocationProfilingMode.ALLOC_MODE_OFF;
    if (allocOn != (modes.getAllocMode() != AllocationProfilingMode.ALLOC_MODE_OFF)) {
      if (allocOn) allocStartNs = uptimeNs(); else allocEndNs = uptimeNs();
      if (allocOn) allocEndNs = 0;
      unsampled.clear();
      if (allocOn) for (long id : threads.getAllThreadIds()) unsampled.add(id);
    }
    modes = m;
    boolean exceptionsOn = m.getExceptionMode() != ExceptionProfilingMode.EXCEPTION_MODE_OFF;
    if (events == null && (exceptionsOn || monitorOn || allocOn)) {
      events = new RecordingStream();
      Consumer<RecordedEvent> handler = this::event;
      for (String name : new String[]{"jdk.JavaExceptionThrow", "jdk.JavaMonitorEnter", "jdk.JavaMonitorWait", "jdk.ObjectAllocationSample"}) {
        events.onEvent(name, handler);
      }
      events.setMaxAge(Duration.ofSeconds(10));
      events.startAsync();
    }
    if (events == null) return;
    if (exceptionsOn) events.enable("jdk.JavaExceptionThrow").withStackTrace(); else events.disable("jdk.JavaExceptionThrow");
    if (allocOn) events.enable("jdk.ObjectAllocationSample").withStackTrace(); else events.disable("jdk.ObjectAllocationSample");
    for (String name : new String[]{"jdk.JavaMonitorEnter", "jdk.JavaMonitorWait"}) {
      if (monitorOn) events.enable(name).withThreshold(Duration.ZERO).withStackTrace(); else events.disable(name);
    }
  }

  /** A reset request drops the data of its kind. */
  synchronized void reset(RequestEnvelope.RequestCase request) {
    switch (request) {
      case RESET_CPU_PROFILING -> {
        cpu.clear();
        calls.clear();
        table(TableProto.TableCase.CPU_PROFILING).clear();
        table(TableProto.TableCase.CALL_COUNTING).clear();
        if (cpuEndNs == 0) cpuStartNs = uptimeNs();
      }
      case RESET_EXCEPTION_PROFILING -> {
        exceptions.clear();
        table(TableProto.TableCase.EXCEPTION).clear();
      }
      case RESET_MONITOR_PROFILING -> {
        monitors.clear();
        table(TableProto.TableCase.MONITOR).clear();
        if (monitorEndNs == 0) monitorStartNs = uptimeNs();
      }
      case RESET_ALLOCATION_PROFILING -> {
        allocations.clear();
        counted.clear();
        allocCount = 0;
        allocSize = 0;
        table(TableProto.TableCase.ALLOC_INFO).clear();
        table(TableProto.TableCase.CLASS_AND_METHOD).clear();
        table(TableProto.TableCase.OBJECT_COUNTING).clear();
        if (allocEndNs == 0) allocStartNs = uptimeNs();
      }
      case RESET_THREAD_PROFILING -> {
        table(TableProto.TableCase.THREAD_PROFILING).records.clear();
        statesStart = statesEnd;
        table(TableProto.TableCase.DEADLOCK).clear();
        clock.incrementAndGet();
      }
      default -> { }
    }
  }

  /** The JVM's properties, as the program's PropertyTable reads them (its Summary and the CPU graph's scale). */
  private static PropertyTableProto properties() {
    OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    PropertyTableProto.Builder p = PropertyTableProto.newBuilder()
        .setOsName(System.getProperty("os.name")).setOsVersion(System.getProperty("os.version"))
        .setOsArch(System.getProperty("os.arch")).setUserHome(System.getProperty("user.home"))
        .setPid((int) ProcessHandle.current().pid()).setWorkingDirectory(System.getProperty("user.dir"))
        .setProcessorCount(Runtime.getRuntime().availableProcessors()).setSystemPhysicalMemory(os.getTotalMemorySize())
        .setVmStartTimeMs(ManagementFactory.getRuntimeMXBean().getStartTime())
        .setJvmOptions(String.join("\n", ManagementFactory.getRuntimeMXBean().getInputArguments()))
        .setAgentFullName("AlveRo Java Profiler agent (stand-in), Java " + System.getProperty("java.version"));
    ProcessHandle.current().info().command().ifPresent(p::addCommandLine);
    ProcessHandle.current().info().arguments().ifPresent(arguments -> p.addAllCommandLine(List.of(arguments)));
    System.getenv().forEach((key, value) -> p.addProcessEnvironment(key + "=" + value));
    System.getProperties().forEach((key, value) -> p.addJvmProperty(KeyValuePairProto.newBuilder().setKey(String.valueOf(key))
        .setValue(String.valueOf(value))));
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) p.addGarbageCollectorName(gc.getName());
    return p.build();
  }

  /** The tables after the telemetry's, with the records changed past the query's mod count. */
  synchronized void write(CodedOutputStream out, int since) throws IOException {
    Telemetry.table(out, TableProto.newBuilder().setProperty(properties).build());
    out.writeInt32NoTag(-1);
    table(TableProto.TableCase.STRING).write(out, TableProto.newBuilder().setString(StringTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.METHOD).write(out, TableProto.newBuilder().setMethod(MethodTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.CODE_POINT).write(out, TableProto.newBuilder().setCodePoint(CodePointTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.FRAME).write(out, TableProto.newBuilder().setFrame(FrameTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.THREAD).write(out, TableProto.newBuilder().setThread(ThreadTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.THREAD_FRAME).write(out, TableProto.newBuilder().setThreadFrame(ThreadFrameTableProto.newBuilder()
        .setCapacity(1 << 20)), since);
    table(TableProto.TableCase.CPU_PROFILING).write(out, TableProto.newBuilder().setCpuProfiling(CpuProfilingTableProto.newBuilder()
        .setCpuProfilingStartNs(cpuStartNs).setCpuProfilingEndNs(cpuEndNs)), since);
    table(TableProto.TableCase.CALL_COUNTING).write(out, TableProto.newBuilder().setCallCounting(CallCountingTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.THREAD_PROFILING).write(out, TableProto.newBuilder().setThreadProfiling(ThreadProfilingTableProto.newBuilder()
        .setStartIndex(statesStart).setEndIndex(statesEnd).setCapacity(STATES)), since);
    table(TableProto.TableCase.DEADLOCK).write(out, TableProto.newBuilder().setDeadlock(DeadlockTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.EXCEPTION).write(out, TableProto.newBuilder().setException(ExceptionTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.MONITOR).write(out, TableProto.newBuilder().setMonitor(MonitorTableProto.newBuilder()
        .setMonitorProfilingStartNs(monitorStartNs).setMonitorProfilingEndNs(monitorEndNs)), since);
    table(TableProto.TableCase.ALLOC_INFO).write(out, TableProto.newBuilder().setAllocInfo(AllocInfoTableProto.newBuilder()
        .setAllocationProfilingStartNs(allocStartNs).setAllocationProfilingEndNs(allocEndNs)), since);
    table(TableProto.TableCase.CLASS_AND_METHOD).write(out, TableProto.newBuilder().setClassAndMethod(ClassAndMethodTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.OBJECT_COUNTING).write(out, TableProto.newBuilder().setObjectCounting(ObjectCountingTableProto.getDefaultInstance()), since);
    table(TableProto.TableCase.INSTANCE_COUNT).write(out, TableProto.newBuilder().setInstanceCount(InstanceCountTableProto.getDefaultInstance()), since);
  }
}

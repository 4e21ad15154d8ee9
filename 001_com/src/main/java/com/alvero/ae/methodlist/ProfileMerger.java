/*
 * Merges two profiling snapshots into a new Database whose frame ids match the left snapshot's and
 * whose right frames are grafted onto matching paths. mergeSnapshots copies the left frames, code
 * points and method records unchanged, then maps each right frame onto a child of its mapped
 * parent, recording that mapping in the caller's out map. Profiling modes survive only where both
 * sides agree, per the merge*Mode helpers. In call-counting mode both sides' per-method tables go
 * into a CallDelta in the caller's holder. Frame marks are carried over only when both inputs have
 * them.
 */
package com.alvero.ae.methodlist;

import collections.primitive.AbstractTranslatableIdMap;
import app.hash.IntLongMap;
import app.hash.LongIntMap;
import app.hash.ObjectIntMap;

import com.alvero.ui.FilterManager;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.CallCountingTable;
import com.alvero.snapshot.CodePointTable;
import com.alvero.snapshot.CpuProfilingModes;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.MethodTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadFrameKeys;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.util.Holder;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;

public final class ProfileMerger {
  @NotNull
  public static Database mergeSnapshots(
      @NotNull FilterManager context,
      @NotNull Database leftSnapshot,
      @NotNull Database rightSnapshot,
      @NotNull AbstractTranslatableIdMap out,
      @NotNull Holder<CallDelta> deltaKeepingObject)
  {
    // The result is built with the left snapshot's reporter, so the left side supplies the context
    // for the new database.
    ProfilingSession leftSession = leftSnapshot.getState();
    ProfilingSession rightSession = rightSnapshot.getState();

    Database result = new Database(context, leftSnapshot.getReporter());
    ProfilingSession resultSession = result.getState();

    FrameTable calls = resultSession.getFrames();
    CodePointTable strings = resultSession.getCodePoints();

    // A single synthetic thread with id 1 stands for all threads, because frames from both inputs
    // share one tree.
    final ThreadInfo allThreads = new ThreadInfo(
        1,
        "<All threads>",
        "",
        true,
        0,
        false,
        0, 0);
    resultSession.getThreads().put(allThreads.id, allThreads);

    final CpuProfilingMode leftCpuMode = leftSession.getCpuMode();
    final CpuProfilingMode rightCpuMode = rightSession.getCpuMode();
    final CpuProfilingMode outCpuMode = mergeCpuMode(leftCpuMode, rightCpuMode);

    final AllocationProfilingMode leftAllocationProfilingMode = leftSession.getAllocationMode();
    final AllocationProfilingMode rightAllocationProfilingMode = rightSession.getAllocationMode();
    final AllocationProfilingMode outAllocationProfilingMode =
        mergeAllocationMode(leftAllocationProfilingMode, rightAllocationProfilingMode);

    final ExceptionProfilingMode leftExceptionProfilingMode = leftSession.getExceptionMode();
    final ExceptionProfilingMode rightExceptionProfilingMode = rightSession.getExceptionMode();
    final ExceptionProfilingMode outExceptionProfilingMode =
        mergeExceptionMode(leftExceptionProfilingMode, rightExceptionProfilingMode);

    final MonitorProfilingMode leftMonitorProfilingMode = leftSession.getMonitorMode();
    final MonitorProfilingMode rightMonitorProfilingMode = rightSession.getMonitorMode();
    final MonitorProfilingMode outMonitorProfilingMode =
        mergeMonitorMode(leftMonitorProfilingMode, rightMonitorProfilingMode);

    resultSession.getProfilingModeTable().set(ProfilingModeTableProto.newBuilder()
        .setCpuMode(outCpuMode)
        .setAllocMode(outAllocationProfilingMode)
        .setExceptionMode(outExceptionProfilingMode)
        .setMonitorMode(outMonitorProfilingMode)
        .build());

    final PooledMarker leftMarked = leftSession.getCallTreeTimes().markedFrames;
    final PooledMarker rightMarked = rightSession.getCallTreeTimes().markedFrames;
    // Marks are merged only when both sides have a marker; otherwise the result still gets an
    // empty marker below.
    final boolean copyAncestorsMarking = leftMarked != null && rightMarked != null;
    // The pooled marker is sized to hold every left frame plus every right frame plus one.
    // Try-with-resources returns it to the pool once its bits are copied into the result.
    try (PooledMarker outMarked = PooledMarker.acquire(
        leftSnapshot.getContext(), leftSession.getSize() + rightSession.getSize() + 1))
    {
      // 1.1) Copy left snapshot
      leftSession.getFrames().forEach((leftFrame, leftFrameNode) -> {
        // Left frames keep their ids, so left frame N is frame N in the result and needs no
        // mapping.
        calls.fillRecord(leftFrame, leftFrameNode.copy());
      });
      leftSession.getCodePoints().forEach(strings::add);
      if (copyAncestorsMarking) {
        leftSession.getAncestors().forEach((ancestor, path) -> {
          // The high half of each packed ancestor path is read as a frame id. The frame is marked
          // when the left marker has it set.
          final int frame = ThreadFrameKeys.unpackHigh(path);
          if (leftMarked.isSet(frame)) {
            outMarked.mark(frame);
          }
        });
      }

      // 2.1) Build call counting tables of both snapshots
      if (outCpuMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        CallCountingTable leftCallCountingTable = buildCallTree(leftSession);
        CallCountingTable rightCallCountingTable = buildCallTree(rightSession);

        // The delta is published before the right table's ids are remapped, so step 2.2 can fill
        // it in through the holder.
        deltaKeepingObject.set(new CallDelta(leftCallCountingTable, rightCallCountingTable));

        leftCallCountingTable.forEach((id, count) -> {
              // Each left method id is recorded with the value 1, not its count; the counts
              // themselves stay in the CallDelta.
              resultSession.getCallCounts().put(id, 1);
            }
        );
      }

      // 1.2) Set method info for methods of snapshots, except right-only methods
      final ObjectIntMap<MethodInfo> outNodeNum = new ObjectIntMap<>();
      leftSession.getMethods().forEach((leftMethodNodeId, info) -> {
        // Left methods are resolved with keepId, so each keeps its own id. The check makes the
        // merge fail if a MethodInfo was already cached under a different id.
        int outMethodNodeId = resolveNodeId(resultSession, outNodeNum, info, true);
        Preconditions2.requireEqual(outMethodNodeId, leftMethodNodeId);
      });

      // 2.2) Add counts from right snapshot by method nodes
      if (outCpuMode == CpuProfilingMode.CPU_MODE_CALL_COUNTING) {
        CallDelta delta = deltaKeepingObject.get();
        delta.getRightTable().forEach((rightMethodNodeId, count) -> {
              MethodInfo rightInfo = rightSession.getMethodInfo(rightMethodNodeId);
              // A right method equal to a left MethodInfo reuses the left id; otherwise it gets
              // the next free id in the result table.
              int outMethodNodeId = resolveNodeId(resultSession, outNodeNum, rightInfo, false);
              resultSession.getCallCounts().put(outMethodNodeId, 1);
              // Links the result id to the right id, so the right table's counts can be found
              // under result ids.
              delta.mapNode(outMethodNodeId, rightMethodNodeId);
            }
        );
      }

      // 1.3) Put right snapshot into our state, appending it at end of our table
      final LongIntMap strToStrIndex = new LongIntMap();
      // The index is taken once, after all left code points are present, and is passed to each
      // getOrAdd below.
      strings.saveIndex(strToStrIndex);

      final int rightSnapshotSize = rightSession.getSize();
      final FrameTable rightCalls = rightSession.getFrames();
      // Each parent must have a lower index than its child, because the loop reads
      // out.get(rightParent) before that child is mapped.
      for (int rightFrame = 1 /*skip 0*/; rightFrame < rightSnapshotSize; rightFrame++) {
        final int rightParent = rightCalls.getParent(rightFrame);
        final MethodInfo info = rightSession.getFrameMethod(rightFrame);
        final int outMethodNodeId = resolveNodeId(resultSession, outNodeNum, info, false);
        // findOrAddChild reuses an existing child when the parent already has one for the same
        // code point, so matching right paths fold into left frames.
        out.put(
            rightFrame, calls.findOrAddChild(out.get(rightParent), strings.getOrAdd(
            strToStrIndex, outMethodNodeId, rightSession.getFramePath(rightFrame))));
      }

      // 2.3) Add marks from right snapshot
      if (copyAncestorsMarking) {
        rightSession.getAncestors().forEach((rightAncestor, path) -> {
          final int frame = ThreadFrameKeys.unpackHigh(path);
          // Right frame ids are translated through out, because right frames were renumbered in
          // step 1.3.
          int outFrame = out.get(frame);
          if (rightMarked.isSet(frame)) {
            outMarked.mark(outFrame);
          }
        });
      }

      // 1.4) Make here all necessary index updates after copying right too
      resultSession.updateIndexes();
      CallTreeTimes resultCTT = resultSession.getCallTreeTimes();
      resultCTT.markedFrames = resultSession.createMarker();
      BitIterator it = outMarked.bitIterator();
      while (it.hasNext()) {
        // Bits move from the temporary pooled marker into a marker owned by the result session,
        // which outlives the try block.
        resultCTT.markedFrames.mark(it.next());
      }
    }

    return result;
  }

  @NotNull
  private static CpuProfilingMode mergeCpuMode(
      @NotNull CpuProfilingMode left,
      @NotNull CpuProfilingMode right)
  {
    // Example: if one side is instrumenting and the other is not, and one of them is call
    // counting, neither shared rule holds and CPU data is dropped as OFF.
    if (left == right) return left;
    if (CpuProfilingModes.isInstrumenting(left) && CpuProfilingModes.isInstrumenting(right)) {
      return CpuProfilingMode.CPU_MODE_CALL_COUNTING;
    }
    if (CpuProfilingModes.isNotCallCounting(left) && CpuProfilingModes.isNotCallCounting(right)) {
      return CpuProfilingMode.CPU_MODE_SAMPLING;
    }
    return CpuProfilingMode.CPU_MODE_OFF;
  }

  @NotNull
  private static AllocationProfilingMode mergeAllocationMode(
      @NotNull AllocationProfilingMode left,
      @NotNull AllocationProfilingMode right)
  {
    // Any mismatch turns allocation recording off, because the two sides cannot be compared.
    if (left == right) return left;
    return AllocationProfilingMode.ALLOC_MODE_OFF;
  }

  @NotNull
  private static ExceptionProfilingMode mergeExceptionMode(
      @NotNull ExceptionProfilingMode left,
      @NotNull ExceptionProfilingMode right)
  {
    if (left == right) return left;
    return ExceptionProfilingMode.EXCEPTION_MODE_OFF;
  }

  @NotNull
  private static MonitorProfilingMode mergeMonitorMode(
      @NotNull MonitorProfilingMode left,
      @NotNull MonitorProfilingMode right)
  {
    if (left == right) return left;
    return MonitorProfilingMode.MONITOR_MODE_OFF;
  }

  // Returns the result's method node id for the method, adding its record on first use
  private static int resolveNodeId(
      @NotNull ProfilingSession outSession,
      @NotNull ObjectIntMap<MethodInfo> nodeNums,
      @NotNull MethodInfo info,
      boolean keepId)
  {
    // A result of zero or below counts as a miss, so a method whose id is 0 is never served from
    // the cache.
    int methodNodeId = nodeNums.get(info);
    if (methodNodeId > 0) {
      return methodNodeId;
    }

    MethodTable methods = outSession.getMethods();
    methodNodeId = keepId
        ? info.getId()
        : methods.nextId();
    // Names, signature, owner and return type are interned into the result's string pool. The
    // source name may be absent, so it goes through the nullable lookup.
    methods.put(methodNodeId, new MethodRecord(
        outSession.internString(info.getName()),
        outSession.internString(info.getSignature().getText()),
        outSession.internString(info.getOwner().getQualifiedName()),
        outSession.internString(info.getReturnType().getQualifiedName()),
        outSession.getNullableStringId(info.getSourceName()),
        0));
    nodeNums.put(info, methodNodeId);

    return methodNodeId;
  }

  @NotNull
  private static CallCountingTable buildCallTree(@NotNull ProfilingSession session) {
    // A session without any non-zero call count gets a table built from per-frame times instead of
    // its own counts.
    if (!session.getCallCounts().hasNonZeroValue()) {
      final IntLongMap nodeIdToHitCount = new IntLongMap();
      final CallTreeTimes ctt = session.getCallTreeTimes();
      final int rightSnapshotSize = session.getSize();
      for (int frame = 1 /* skip 0 */; frame < rightSnapshotSize; frame++) {
        MethodInfo node = session.getFrameMethod(frame);
        final long nanos = ctt.getTime(frame);
        // Times are summed per method id: two frames of method 7 taking 3 and 5 give the entry 7 →
        // 8.
        nodeIdToHitCount.add(node.getId(), nanos);
      }
      final CallCountingTable callCountingTable = new CallCountingTable(nodeIdToHitCount.size());
      nodeIdToHitCount.forEachEntry((id, nanos) -> {
            callCountingTable.put(id, nanos);
            return true;
          }
      );
      return callCountingTable;
    } else {
      // The session's own table is returned as is, so the CallDelta refers to the snapshot's live
      // counts.
      final CallCountingTable callCountingTable = session.getCallCounts();
      return callCountingTable;
    }
  }

}

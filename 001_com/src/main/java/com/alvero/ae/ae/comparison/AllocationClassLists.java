/*
 * Builds two class tables of allocated objects, each a ClassTablePanel with rate, count and
 * shallow-size columns whose loader lambda calls a collector on each load. A collector walks
 * profile data, groups allocations by class into ObjectRow entries, and pushes the allocation
 * duration, total count and total size into the three column layouts through LongConsumer sinks
 * before returning the rows in a ClassQuery. The live list reads the object-counting table and can
 * narrow to the method under the cursor. The filtered list reads either the marked objects of a
 * heap part or the recorded allocation info, narrowed by thread and mark.
 */
package com.alvero.ae.ae.comparison;

import com.alvero.actions.MenuFactory;
import com.alvero.actions.ExpandNodeAction.ExpandMode;
import com.alvero.config.ClassName;
import com.alvero.config.ObfuscationMapper;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.AllocationTotals;
import com.alvero.snapshot.ClassAndMethodTable;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.MethodTable;
import com.alvero.snapshot.PackedIds;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.StringTable;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.allocation.AllocationMode;
import com.alvero.allocation.AllocationRateMetric;
import com.alvero.allocation.AllocationMarker;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ObjectCountMetric;
import com.alvero.allocation.SizeMetric;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.marker.PooledMarker;
import com.alvero.support.MutableLong;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Binding;
import com.alvero.ui.ContextResult;
import com.alvero.ui.Describable;
import com.alvero.ui.MessageItem;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;

import java.util.HashMap;
import java.util.List;
import java.util.function.LongConsumer;

public final class AllocationClassLists {
  @NotNull
  public static ClassTablePanel createAllocationClassList(@NotNull ServiceComponent resources) {
    // Each call makes fresh column layouts, and the same three objects serve as the loader's sinks
    // and as the columns' layouts, so the totals a load computes reach that panel's headers.
    MinClampedColumn minColumn = new MinClampedColumn();
    CountColumn countColumn = new CountColumn();
    ShallowSizeColumn shallowColumn = new ShallowSizeColumn();

    // The allocation-rate column is the active one here, and the allocation mode is fixed to
    // ALVERO.
    return new ClassTablePanel(resources, binding -> collectLive(binding, countColumn::setCount, shallowColumn::setShallowSize, minColumn::setMinValue),
        List.of(
            TreeColumn.<ObjectRow>descending(AllocationRateMetric.rateName(AllocationMode.ALVERO)).setHeader(AllocationRateMetric.rateDescription(AllocationMode.ALVERO)).setComparator(new SizeComparator()).setLayout(minColumn).setActive(true),
            TreeColumn.<ObjectRow>descending(ObjectCountMetric.kindName(AllocationMode.ALVERO)).setHeader(ObjectCountMetric.kindDescription(AllocationMode.ALVERO)).setComparator(new SizeComparator()).setLayout(countColumn),
            TreeColumn.<ObjectRow>descending(SizeMetric.sizeName()).setHeader(SizeMetric.sizeDescription(AllocationMode.ALVERO)).setComparator(new ShallowSizeComparator()).setLayout(shallowColumn)
        ),
        "allocations-class-list", "Allocated objects by class", MenuFactory.buildFileToolsMenu(resources), null)
        .addBinding(new MessageItem(ActionResources.allocClass, "Allocation class"));
  }

  /**
   * Folds every counting-table entry that has a nonzero count and a nonzero class-and-method id
   * into a map keyed by remapped class name. When the binding has a cursor method, only entries
   * whose method index matches it are kept. Counts add into minValue and sizes into maxValue.
   * Example: entries (A, 3, 48) and (A, 2, 32) give one row A with minValue 5 and maxValue 80, and
   * totals of 5 and 80.
   */
  @NotNull
  private static ClassQuery collectLive(
      @NotNull Binding binding,
      @NotNull LongConsumer countSink,
      @NotNull LongConsumer sizeSink,
      @NotNull LongConsumer minSink) {
    ProfilingSession session = binding.getModel();
    ProfileData context = session.getContext();
    StringTable strings = context.getStrings();
    // Null when no method is selected, which turns the method check below off.
    MethodInfo selection = binding.getCursor();

    MutableLong totalCount = new MutableLong();
    MutableLong totalSize = new MutableLong();
    HashMap<ClassName, ObjectRow> byClass = new HashMap<>();

    ObfuscationMapper mapper = context.getEnvironment();
    ClassAndMethodTable annotations = context.getClassAndMethodTable();
    MethodTable methods = context.getMethodTable();

    context.getObjectCountingTable().forEach((node, value) -> {
      long count = value.myCount;
      long size = value.mySize;
      // A zero-count entry adds neither a row nor anything to the totals.
      if (count == 0) {
        return;
      }
      // The id packs two halves: the low half indexes the string table for the class name and the
      // high half indexes the method table. Zero drops the entry.
      long annotationId = annotations.getClassAndMethod(node);
      if (annotationId == 0) {
        return;
      }
      ClassName name = ClassName.remap(mapper, strings.getStringOrUnknown(PackedIds.low(annotationId)));
      if (selection != null) {
        MethodInfo method = methods.getMethod(PackedIds.high(annotationId));
        if (selection.getIndex() != method.getIndex()) {
          return;
        }
      }

      // A class seen for the first time gets an all-zero row, so later entries of that class add
      // into the same row.
      ObjectRow objectRow = byClass.computeIfAbsent(name, key -> new ObjectRow(key, 0, 0, 0, 0, 0));
      objectRow.minValue += count;
      objectRow.maxValue += size;

      totalCount.addValue(count);
      totalSize.addValue(size);
    });

    // The sinks run after the walk so they receive the final totals; the rate column receives the
    // allocation duration in seconds rather than a count.
    minSink.accept(context.getAllocationDurationSec());
    countSink.accept(totalCount.getValue());
    sizeSink.accept(totalSize.getValue());

    return new ClassQuery()
        .setSnapshot(session)
        .setClassList(byClass.values());
  }

  /**
   * Same three columns as the live list, but the labels follow the session's allocation mode and
   * the count column is active, sorted descending. Only when the database has a heap part does the
   * panel get the extended menu and a context provider for existing objects.
   */
  @NotNull
  public static ClassTablePanel createFilteredAllocationClassList(
      @NotNull ServiceComponent resources,
      @NotNull Database data,
      @Nullable MemPartMarker marker) {
    MinClampedColumn minColumn = new MinClampedColumn();
    CountColumn countColumn = new CountColumn();
    ShallowSizeColumn shallowColumn = new ShallowSizeColumn();

    ActionGroup menu = data.hasMemPart()
        ? MenuFactory.buildMenuWithExtras(resources, ExpandMode.NO_EXPAND_FOR_A_LIST)
        : MenuFactory.buildFileToolsMenu(resources);

    AllocationMode allocationMode = AllocationMode.fromSession(data);

    return new ClassTablePanel(resources, binding -> collectFiltered(binding, marker, countColumn::setCount, shallowColumn::setShallowSize, minColumn::setMinValue),
        List.of(
            TreeColumn.<ObjectRow>descending(AllocationRateMetric.rateName(allocationMode)).setHeader(AllocationRateMetric.rateDescription(allocationMode)).setComparator(new SizeComparator()).setLayout(minColumn),
            TreeColumn.<ObjectRow>descending(ObjectCountMetric.kindName(allocationMode)).setHeader(ObjectCountMetric.kindDescription(allocationMode)).setComparator(new SizeComparator()).setLayout(countColumn).setActive(true).setSortOrder(SortOrder.DESC),
            TreeColumn.<ObjectRow>descending(SizeMetric.sizeName()).setHeader(SizeMetric.sizeDescription(allocationMode)).setComparator(new ShallowSizeComparator()).setLayout(shallowColumn)
        ),
        "allocations-class-list", "Allocated objects by class",
        menu, data.hasMemPart() ? AllocationClassLists::existingObjectsRoot : null)
        .addBinding(new MessageItem(ActionResources.allocClass, "Allocation class"));
  }

  /**
   * With a marker, each marked heap object counts once with its shallow size. It is kept only if
   * its thread id is nonzero, its allocation site is in the binding's mark when there is one, and
   * its thread matches the binding's thread when there is one. Without a marker, each
   * allocation-info node with a nonzero class id passes the same mark (by class) and thread
   * checks, and contributes refId as its count and mySize as its size.
   */
  @NotNull
  private static ClassQuery collectFiltered(
      @NotNull Binding binding,
      @Nullable MemPartMarker marker,
      @NotNull LongConsumer countSink,
      @NotNull LongConsumer sizeSink,
      @NotNull LongConsumer minSink) {
    ProfilingSession session = binding.getModel();
    ProfileData profileData = session.getContext();
    FrameTable methodIndex = profileData.getFrameTable();
    // Thread and mark come from the binding; a null value means that filter is not applied.
    ThreadInfo thread = binding.getElement();
    PooledMarker mark = binding.getMark();

    MutableLong totalCount = new MutableLong();
    MutableLong totalSize = new MutableLong();
    HashMap<ClassName, ObjectRow> byClass = new HashMap<>();

    // Shared merge step for both sources: adds count and size into the class's row and into the
    // running totals.
    ObjectVisitor visitor = (className, count, size) -> {
      ObjectRow objectRow = byClass.computeIfAbsent(className, key -> new ObjectRow(className, 0, 0, 0, 0, 0));
      objectRow.minValue += count;
      objectRow.maxValue += size;

      totalCount.addValue(count);
      totalSize.addValue(size);
    };

    if (marker != null) {
      Heap memPart = marker.getMemPart();
      BitIterator markedObjects = marker.iterateMarked();
      while (markedObjects.advance()) {
        int id = markedObjects.current();
        int threadId = memPart.getThreadId(id);
        // Thread id 0 is skipped unconditionally, so such objects never appear, even when no
        // thread filter is set.
        if (threadId == 0) {
          continue;
        }
        if (mark != null && !mark.containsSite(memPart.getAllocationSite(id))) {
          continue;
        }
        if (thread != null && thread.id != threadId) {
          continue;
        }

        visitor.visit(memPart.getClassOf(id).getClassDescriptor().getClassName(), 1, memPart.getShallowSize(id));
      }
    } else {
      profileData.getAllocInfo().forEach((node, value) -> {
        int allocatedClassId = profileData.getAllocatedClassId(node);
        if (allocatedClassId == 0) {
          return;
        }
        if (mark != null && !mark.containsClass(allocatedClassId)) {
          return;
        }
        if (thread != null && thread.id != profileData.getAllocationThreadId(node)) {
          return;
        }
        // A class id that allocClassOf cannot resolve yields null, and the node is dropped without
        // touching the totals.
        ClassName className = AllocationTotals.allocClassOf(methodIndex, allocatedClassId);
        if (className != null) {
          visitor.visit(className, value.refId, value.mySize);
        }
      });
    }

    minSink.accept(profileData.getAllocationDurationSec());
    countSink.accept(totalCount.getValue());
    sizeSink.accept(totalSize.getValue());

    return new ClassQuery()
        .setSnapshot(session)
        .setClassList(byClass.values());
  }

  /**
   * Builds the context action for a clicked class row; without a class there is no action. The
   * action keeps the class, thread and mark it was built with, and applying it marks the matching
   * nodes of the target marker's heap part in that same marker.
   */
  @Nullable
  private static ContextResult existingObjectsRoot(
      @Nullable ClassName className,
      @Nullable ThreadInfo thread,
      @Nullable PooledMarker mark) {
    if (className == null) {
      return null;
    }
    return new ContextResult() {
      @Override
      public String getTitle() {
        return "Existing objects";
      }

      @Override
      public String getDescription() {
        return "Existing objects";
      }

      @Override
      public void applyTo(@NotNull MemPartMarker m) {
        AllocationMarker.markMatchingNodes(m.getMemPart(), className, thread, mark, m);
      }
    };
  }

  /**
   * Lets both branches of the filtered collector merge rows through one shared step.
   */
  @FunctionalInterface
  private interface ObjectVisitor {
    void visit(@NotNull ClassName className, long count, long size);
  }
}

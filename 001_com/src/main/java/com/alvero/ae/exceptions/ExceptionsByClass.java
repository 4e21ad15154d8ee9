/*
 * Builds class-level tables of exception throw counts, one for a single snapshot and one comparing
 * two. collectClassStatistics scans the exception table, skips samples by frame, marker and
 * thread, and sums counts per class into ObjectRow.minValue. It also reports the grand total
 * through the query's minSize. The single-snapshot panel copies that total into its count column
 * layout through a state listener. The diff panel runs the statistics on each snapshot and builds
 * rows holding the old count, the new count and their difference.
 */
package com.alvero.ae.exceptions;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.ThreadAssertions;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.marker.PooledMarker;
import com.alvero.support.MutableLong;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Binding;
import com.alvero.ui.MessageItem;
import com.alvero.ui.Saver;
import com.alvero.ui.SimpleRenderer;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.ae.comparison.CountColumn;
import com.alvero.ae.ae.comparison.ObjectCountComparator;
import com.alvero.ae.ae.comparison.ShallowSizeComparator;
import com.alvero.ae.ae.comparison.SizeComparator;
import com.alvero.selection.ClassQuery;
import com.alvero.selection.ClassTablePanel;
import com.alvero.ae.tree.TreeColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.ToLongFunction;

public final class ExceptionsByClass {
  
  @NotNull
  public static ClassTablePanel createExceptionClassList(@NotNull ServiceComponent injector) {
    // Shared by the column and the state listener: after each query the listener stores the
    // query's total, e.g. 12 when 12 exceptions were counted.
    final CountColumn countLayout = new CountColumn();
    final ClassTablePanel classTablePanel = new ClassTablePanel(
        injector,
        ExceptionsByClass::collectClassStatistics,
        List.of(
            TreeColumn.<ObjectRow>descending(ExceptionCountColumn.getCountName()).setHeader(ExceptionCountColumn.getCountDescription()).setComparator(new SizeComparator()).setLayout(countLayout).setActive(true)),
        "exceptions-class-list",
        "Exceptions by class",
        MenuFactory.buildFileToolsMenu(injector),
        null)
        .setStateListener(query -> countLayout.setCount(query.getMinSize()))
        .addBinding(new MessageItem(ActionResources.exceptionClass, "Exception class"));
    
    return classTablePanel;
  }
  
  /**
   * Sums sample counts per exception class. The results are limited to the bound thread and to
   * marked frames when these are non-null. Must run off the event thread.
   */
  private static @Asserted @NotNull ClassQuery collectClassStatistics(@NotNull Binding binding) {
    ThreadAssertions.assertNotOnEventThread();
    final ProfilingSession snapshot = binding.getModel();
    final ProfileData profileData = snapshot.getContext();
    final ThreadInfo thread = binding.getElement();
    final PooledMarker marker = binding.getMark();
    final MutableLong totalCount = new MutableLong();
    final HashMap<ClassName, ObjectRow> classMap = new HashMap<>();
    profileData.getExceptionTable().forEach((index, sample) -> {
      final int frameId = sample.frameId;
      // Frame id 0 is skipped, as in ExceptionSnapshotFilter.
      if (frameId == 0) {
        return;
      }
      // Only the throwing frame is tested against the marker; ancestors are not consulted.
      if (marker != null && !marker.contains(frameId)) {
        return;
      }
      // A null thread keeps samples from every thread.
      if (thread != null && thread.id != sample.threadId) {
        return;
      }
      final long count = sample.count;
      // Example: samples of one class with counts 2 and 5 leave that row's minValue at 7, and add
      // 7 to the total, which ends in minSize.
      classMap.computeIfAbsent(sample.classRef, key -> new ObjectRow(key, 0, 0, 0, 0, 0)).minValue += count;
      totalCount.addValue(count);
    });
    
    final ClassQuery query = new ClassQuery()
        .setSnapshot(snapshot)
        .setClassList(classMap.values())
        .setMinSize(totalCount.getValue())
        .setClassMap(classMap);
    
    return query;
  }
  
  @NotNull
  public static ClassTablePanel createClassDiffList(
      @NotNull ServiceComponent injector, @NotNull ProfilingSession firstSnapshot, @NotNull ProfilingSession secondSnapshot) {
    // The provider ignores its binding and always compares the two sessions captured here.
    final ClassTablePanel classTablePanel = new ClassTablePanel(
        injector,
        binding -> buildDiffResult(firstSnapshot, secondSnapshot),
        List.<TreeColumn<ObjectRow>>of(
            TreeColumn.<ObjectRow>descending("Count Diff.").setHeader("Exception throw count difference").setComparator(new ObjectCountComparator()).setLayout(createCountColumn(true, row -> row.totalBytes)).setActive(true),
            TreeColumn.<ObjectRow>descending("Old Count").setHeader(ExceptionCountColumn.getCountDescription()).setComparator(new SizeComparator()).setLayout(createCountColumn(false, row -> row.minValue)),
            TreeColumn.<ObjectRow>descending("New Count").setHeader(ExceptionCountColumn.getCountDescription()).setComparator(new ShallowSizeComparator()).setLayout(createCountColumn(false, row -> row.maxValue))),
        "exceptions-class-list",
        "Exceptions by class",
        MenuFactory.buildFileToolsMenu(injector),
        null);
    
    // Starts the first computation; buildDiffResult calls collectClassStatistics, which asserts it
    // is not on the event thread.
    classTablePanel.refreshAsync((Saver) null);
    return classTablePanel;
  }
  
  @NotNull
  private static ClassQuery buildDiffResult(@NotNull ProfilingSession firstSnapshot, @NotNull ProfilingSession secondSnapshot) {
    // collectClassStatistics asserts it is off the event thread, so this must run off it too.
    final HashMap<ClassName, ObjectRow> first = collectClassStatistics(new Binding(firstSnapshot)).getClassMap();
    final HashMap<ClassName, ObjectRow> second = collectClassStatistics(new Binding(secondSnapshot)).getClassMap();
    // The union of class names gives a row to classes seen in only one snapshot; the missing side
    // reads minValue 0 from the placeholder row dp.
    final HashSet<ClassName> className = new HashSet<>();
    className.addAll(first.keySet());
    className.addAll(second.keySet());
    final ArrayList<ObjectRow> list = new ArrayList<>(className.size());
    final ObjectRow dp = new ObjectRow("unused", 0, 0, 0, 0, 0);
    for (ClassName s : className) {
      final long firstCount = first.getOrDefault(s, dp).minValue;
      final long secondCount = second.getOrDefault(s, dp).minValue;
      // Columns read the old count from minValue, the new one from maxValue and the difference
      // from totalBytes; 4 throws before and 10 after give 10 − 4 = 6, and a vanished class gives
      // a negative value.
      list.add(new ObjectRow(s, firstCount, secondCount, 0, secondCount - firstCount, 0));
    }
    final ClassQuery diff = new ClassQuery().setSnapshot(secondSnapshot).setClassList(list);
    return diff;
  }
  
  @NotNull
  private static SimpleRenderer createCountColumn(boolean diff, @NotNull ToLongFunction<ObjectRow> valueGetter) {
    // render casts every value to ObjectRow, so a value of another type throws ClassCastException;
    // diff is passed through to SimpleRenderer.
    return new SimpleRenderer(diff) {
      protected void renderRow(@NotNull ObjectRow value) {
        appendLong(valueGetter.applyAsLong(value));
      }
      @Override
      protected void render(@NotNull Object value) {
        renderRow((ObjectRow) value);
      }
    };
  }
  
}

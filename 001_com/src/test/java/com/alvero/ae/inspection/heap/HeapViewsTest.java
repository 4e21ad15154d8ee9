package com.alvero.ae.inspection.heap;

import com.alvero.JobProcess;
import com.alvero.ae.ae.comparison.ClassGrouping;
import com.alvero.ae.ae.comparison.GenerationsPanel;
import com.alvero.ae.ae.comparison.MergedPaths;
import com.alvero.ae.ae.comparison.MergedPathsPanel;
import com.alvero.ae.ae.comparison.ReachabilityPanel;
import com.alvero.ae.inspect.ObjectRow;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.retention.graph.RetainedObjectsPanel;
import com.alvero.ae.tabs.MergedPathsTab;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.treetable.Palette;
import com.alvero.allocation.ClassName;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.protocol.generated.GenerationRecordProto;
import com.alvero.roots.view.ClassDominatorsView;
import com.alvero.snapshot.Database;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ValueBar;
import com.alvero.ui.context.MenuKeys;
import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The heap views and inspections on a heap dump of this JVM, which holds the objects each one should find: the
 * class table's selected row as the lower tabs read it, duplicate and zero-length arrays, collection overhead,
 * distance to GC roots, thread-local values, streams held by objects pending finalization and the class hierarchy
 * of a class loader.
 */
class HeapViewsTest {
  static {
    JobProcess.isolateHome();
  }

  static final class Widget { }

  static final class Link {
    Link next;
  }

  static final Widget[] WIDGETS = new Widget[40];
  static final int[][] EQUAL_ARRAYS = new int[100][];
  static final Widget[][] EMPTY_ARRAYS = new Widget[30][];
  static final List<Map<String, String>> MAPS = new ArrayList<>();
  static final Link CHAIN = new Link();
  static final ThreadLocal<Widget> LOCAL = new ThreadLocal<>();
  static final URLClassLoader LOADER = new URLClassLoader(new URL[0]) { };
  static final CountDownLatch FINALIZING = new CountDownLatch(1);
  static final CountDownLatch DUMPED = new CountDownLatch(1);

  /** Holds the finalizer thread until the heap is dumped, so that objects dropped after it stay pending finalization. */
  static final class FinalizerGate {
    @Override
    @SuppressWarnings("removal")
    protected void finalize() throws InterruptedException {
      FINALIZING.countDown();
      DUMPED.await();
    }
  }

  /** An object pending finalization in the dump, and the stream it holds. */
  static final class StreamOwner {
    final FileInputStream in;

    StreamOwner(FileInputStream in) {
      this.in = in;
    }

    @Override
    @SuppressWarnings("removal")
    protected void finalize() throws IOException {
      in.close();
    }
  }

  static ServiceComponent component;
  static Database database;
  static Heap heap;

  @BeforeAll
  static void dumpAndLoad() throws Exception {
    Arrays.setAll(WIDGETS, i -> new Widget());
    for (int i = 0; i < EQUAL_ARRAYS.length; i++) {
      EQUAL_ARRAYS[i] = new int[1000];
      Arrays.fill(EQUAL_ARRAYS[i], 7);
    }
    Arrays.setAll(EMPTY_ARRAYS, i -> new Widget[0]);
    for (int i = 0; i < 50; i++) {
      Map<String, String> map = new HashMap<>(1024);
      map.put("a" + i, "x");
      map.put("b" + i, "y");
      MAPS.add(map);
    }
    Link link = CHAIN;
    for (int i = 0; i < 30; i++) link = link.next = new Link();
    LOCAL.set(new Widget());
    new FinalizerGate();
    while (!FINALIZING.await(10, TimeUnit.MILLISECONDS)) System.gc();
    new StreamOwner(new FileInputStream("pom.xml"));
    new StreamOwner(new FileInputStream("pom.xml")).in.close();
    File dump = Files.createTempDirectory(new File("target").toPath(), "heap").resolve("self.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    DUMPED.countDown();

    component = ServiceComponent.create(UiMode.HEADLESS);
    MainFrameManager.instance = component.getEq();
    ActionDispatcher.instance = component.getUsageStatistics();
    database = new Database(component.getFilterManager(), dump, component.getLicenseManager().getActivatedLicense());
    heap = database.getMemPart();
  }

  @AfterAll
  static void shutdown() {
    component.shutdown();
  }

  static String nameOf(int object) {
    return heap.classOf(object).getDescriptor();
  }

  static int[] objectsOf(Inspection.InspectionResult group) {
    try (MemPartMarker marker = heap.createMarker()) {
      group.toNode().applyTo(marker);
      return marker.toArray();
    }
  }

  /** Selecting a row of the class table gives the lower tabs (and the Memory menu) the objects of that class. */
  @Test
  void classRowSelectsItsObjects() throws Exception {
    List<Integer> widgets = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      ClassGrouping panel = new ClassGrouping(component, database, heap.getMarker(), false) {
        @Override
        protected boolean hasReferences() {
          return false;
        }
      };
      ActionGroup<ObjectRow> table = panel.init().getTable();
      for (int row = 0; row < table.getRowCount(); row++) {
        if (table.getRowValue(row).key instanceof ClassName name && name.getName().getFullName().equals(Widget.class.getName())) {
          table.selectRow(row);
        }
      }
      ActionContext context = new ActionContext(table);
      assertTrue(new MergedPathsTab(component, heap).isApplicable(context));
      MemPartMarker selected = heap.createMarker();
      context.require(MenuKeys.filter).applyTo(selected);
      for (BitIterator it = selected.iterator(); it.advance(); ) {
        if (!heap.isClassObject(it.current())) widgets.add(it.current());
      }
    });
    assertEquals(WIDGETS.length + 1, widgets.size());
    assertTrue(widgets.stream().allMatch(object -> nameOf(object).equals(Widget.class.getName())));
  }

  /** Duplicate arrays, as ClassMatchInspection runs the finder on the arrays: the 100 equal int[1000] are one group, so named. */
  @Test
  void equalArraysAreDuplicates() {
    MemPartMarker arrays = heap.createMarker();
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (heap.isArray(it.current())) arrays.mark(it.current());
    }
    Inspection.InspectionResult equal = Arrays.stream(new DuplicateFinder(component, arrays, 2, 0, 1, false, false).getGroups())
        .filter(group -> objectsOf(group).length >= EQUAL_ARRAYS.length && group.getLabel().getText().contains("int[1000]"))
        .findFirst().orElseThrow();
    assertEquals("int[1000] = {all elements = 7}", equal.getLabel().getText().trim());
  }

  /** Duplicate objects, with its default of up to 10 passes: equal widgets are one group, class objects none. */
  @Test
  void equalObjectsAreDuplicates() {
    List<int[]> groups = Arrays.stream(new DuplicateFinder(component, heap.allObjects(), 2, 0, 10, false, false)
        .getGroups()).map(HeapViewsTest::objectsOf).toList();
    assertTrue(groups.stream().anyMatch(group -> group.length == WIDGETS.length + 1 && nameOf(group[0]).equals(Widget.class.getName())));
    assertTrue(groups.stream().noneMatch(group -> heap.isClassObject(group[0])));
  }

  /** Zero length arrays: only arrays without elements, grouped by type; waste is every copy but one. */
  @Test
  void zeroLengthArraysAreTheEmptyOnes() {
    Inspection.InspectionResult[] groups = new ZeroLengthArrayFinder(heap.allObjects(), 0, component.getIcons()).getGroups();
    for (Inspection.InspectionResult group : groups) {
      for (int array : objectsOf(group)) assertEquals(0, heap.getArrayLength(array), nameOf(array));
    }
    Inspection.InspectionResult widgetArrays = Arrays.stream(groups)
        .filter(group -> group.className.getFullName().equals(Widget.class.getName() + "[]")).findFirst().orElseThrow();
    int[] objects = objectsOf(widgetArrays);
    assertEquals(EMPTY_ARRAYS.length, objects.length);
    assertEquals(heap.getShallowSize(objects[0]) * (EMPTY_ARRAYS.length - 1), widgetArrays.getTotalSize());
  }

  /** Collections with biggest storage overhead: each HashMap(1024) holding 2 entries keeps over 4 KB. */
  @Test
  void bigTablesWithFewEntriesHaveOverhead() {
    OverheadScanner scanner = new OverheadScanner(heap.allObjects(), 100, 1024, component.getIcons());
    Inspection.InspectionResult maps = Arrays.stream(scanner.getGroups())
        .filter(group -> group.className.getFullName().equals("java.util.HashMap")).findFirst().orElseThrow();
    long big = 0;
    for (int map : objectsOf(maps)) {
      if (scanner.statsByIndex.get(map).totalBytes > 4096) big++;
    }
    assertTrue(big >= MAPS.size(), big + " maps");
  }

  /** Objects with biggest distance to GC root, among the links: the walk starts at the roots, so the chain goes deep. */
  @Test
  void chainIsFarFromTheRoots() {
    MemPartMarker links = heap.createMarker();
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (nameOf(it.current()).equals(Link.class.getName())) links.mark(it.current());
    }
    long deepest = 0;
    for (Inspection.InspectionResult group : new DistanceGroups(links, 50, 1000, component.getIcons()).getResults()) {
      deepest = Math.max(deepest, group.getTotalSize());
    }
    assertTrue(deepest > 30, "deepest link at " + deepest);
  }

  /** Dominators – Biggest objects, on the links: the head dominates the rest of the chain, so it expands to all of them. */
  @Test
  void dominatorsOfTheChainExpand() throws Exception {
    MemPartMarker links = heap.createMarker();
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (nameOf(it.current()).equals(Link.class.getName())) links.mark(it.current());
    }
    int[] rows = new int[1];
    EventQueue.invokeAndWait(() -> {
      ActionGroup<HeapItem> tree = new RetainedObjectsPanel(component, heap, links).getTreeModel();
      tree.expandAll();
      rows[0] = tree.getRowCount();
    });
    assertEquals(links.toArray().length, rows[0]);
  }

  /** Thread local variables: a group is labelled with the ThreadLocal's class. */
  @Test
  void threadLocalGroupNamesTheThreadLocalClass() {
    List<String> labels = Arrays.stream(new ThreadLocalGroupFinder(heap.allObjects(), false, component.getIcons()).getResults())
        .map(group -> group.className.getFullName()).toList();
    assertTrue(labels.contains("java.lang.ThreadLocal"), labels.toString());
  }

  /** Not closed resources: of the two streams that objects pending finalization hold, the open one is reported. */
  @Test
  void openStreamPendingFinalizationIsNotClosed() {
    Inspection.InspectionResult streams = Arrays.stream(new FinalizerResourceScan(heap.allObjects(), component.getIcons()).getResults())
        .filter(group -> group.className.getFullName().equals(FileInputStream.class.getName())).findFirst().orElseThrow();
    int[] objects = objectsOf(streams);
    assertEquals(1, objects.length);
    assertEquals(ReachabilityLevel.FINALIZER, heap.getReachability(objects[0]));
  }

  /** Modules/domains of the whole heap: the class reachability group is built with the heap. */
  @Test
  void wholeHeapHasClassReachabilityGroup() {
    assertTrue(heap.allObjects().isFull());
    assertNotNull(heap.createModuleGroup(heap.allObjects()));
  }

  /** Class hierarchy: a URLClassLoader subclass sits under URLClassLoader and its superclasses. */
  @Test
  void loaderClassHierarchyListsItsSuperclasses() throws Exception {
    List<String> names = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      int classId = heap.lookupClassId(LOADER.getClass().getName());
      ActionGroup<ClassDominatorsView.ClassRef> tree = new ClassDominatorsView(component, heap, classId,
          heap.getMarker(), new Palette("Class hierarchy"), null, "").getTreeModel();
      tree.expandAll();
      for (int row = 0; row < tree.getRowCount(); row++) names.add(tree.getRowValue(row).getName());
    });
    assertEquals(List.of("java.lang.Object", "java.lang.ClassLoader", "java.security.SecureClassLoader",
        "java.net.URLClassLoader", LOADER.getClass().getName()), names);
  }

  /** Class hierarchy, Instances of the selected class: of the selected objects (widgets and the loader), only the loader. */
  @Test
  void hierarchyInstancesMarkOnlyTheClassInstances() throws Exception {
    MemPartMarker selection = heap.createMarker();
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (nameOf(it.current()).equals(Widget.class.getName())) selection.mark(it.current());
    }
    int loader = heap.lookupClassId(LOADER.getClass().getName());
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (heap.classIdOf(it.current()) == loader) selection.mark(it.current());
    }
    MemPartMarker marked = heap.createMarker();
    EventQueue.invokeAndWait(() -> new ActionContext(new ClassDominatorsView(component, heap, loader, selection,
        new Palette("Class hierarchy"), null, "").getTreeModel()).require(MenuKeys.filter).applyTo(marked));
    assertEquals(1, marked.getCardinality());
    assertEquals(loader, heap.classIdOf(marked.getFirst()));
  }

  // Generations view (GenerationsPanel): its own load of the dump, so the generation recorded here stays out of the other cases.

  /** Generations: objects are grouped by the generation the heap gives them; one generation recorded holds them all. */
  @Test
  void generationRowsGroupObjectsByGeneration() throws Exception {
    Heap generational = new Database(component.getFilterManager(), database.requireFile(),
        component.getLicenseManager().getActivatedLicense()).getMemPart();
    generational.getProfile().getGenerations().setRecord(1, GenerationRecordProto.newBuilder().setDescription("first").build());
    List<ObjectRow> rows = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      ActionGroup<ObjectRow> table = new GenerationsPanel(component, generational, generational.getMarker()).getTable();
      for (int row = 0; row < table.getRowCount(); row++) rows.add(table.getRowValue(row));
    });
    assertEquals(1, rows.size());
    assertEquals(1, rows.get(0).key);
    assertEquals(generational.getMarker().getCardinality(), rows.get(0).minValue);
  }

  // Merged paths (MergedPathsPanel) on the chain of links.

  /** Merged paths: the Dominators column shows a group's dominator count; links held by a Link each have their own (the link before). */
  @Test
  @SuppressWarnings("unchecked")
  void mergedPathsShowTheDominatorCount() throws Exception {
    MemPartMarker links = heap.createMarker();
    for (BitIterator it = heap.allObjects().iterator(); it.advance(); ) {
      if (nameOf(it.current()).equals(Link.class.getName())) links.mark(it.current());
    }
    List<Long> counts = new ArrayList<>();
    List<Long> shown = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      List<Component> components = new ArrayList<>(List.of(new MergedPathsPanel(component, heap, links)));
      ActionGroup<ObjectRow> table = null;
      for (int i = 0; table == null; i++) {
        if (components.get(i) instanceof ActionGroup<?> found) table = (ActionGroup<ObjectRow>) found;
        else if (components.get(i) instanceof Container container) components.addAll(List.of(container.getComponents()));
      }
      table.expandAll();
      ValueBar<ObjectRow> dominators = (ValueBar<ObjectRow>) table.getColumnDefList().stream()
          .filter(column -> column.name.equals("Dominators")).findFirst().orElseThrow().getLayout();
      for (int row = 0; row < table.getRowCount(); row++) {
        ObjectRow value = table.getRowValue(row);
        if (value.key instanceof MergedPaths.PathGroup group && !group.isClassNode()
            && group.getOwnerClass().getFullName().equals(Link.class.getName())) {
          counts.add(value.minValue);
          dominators.setData(value);
          shown.add(dominators.isValueSet() ? dominators.getValue() : null);
        }
      }
    });
    assertTrue(counts.size() > 10, counts.toString());
    assertEquals(counts, shown);
  }

  // Objects columns: sorting by the number of objects (the class table, the reachability scopes).

  /** Sorting by Objects orders the rows by their object count, both ways, in the class table and in the reachability scopes. */
  @Test
  void objectsColumnSortsByObjectCount() throws Exception {
    List<List<Long>> shown = new ArrayList<>();
    EventQueue.invokeAndWait(() -> {
      ActionGroup<ObjectRow> classes = new ClassGrouping(component, database, heap.getMarker(), false) {
        @Override
        protected boolean hasReferences() {
          return false;
        }
      }.init().getTable();
      for (ActionGroup<ObjectRow> table : List.of(classes, new ReachabilityPanel(component, heap, heap.getMarker()).getTable())) {
        int objects = table.getColumnDefList().stream().filter(column -> column.name.equals("Objects")).findFirst().orElseThrow().getIndex();
        for (SortOrder order : List.of(SortOrder.ASC, SortOrder.DESC)) {
          table.sortBy(objects, order);
          List<Long> counts = new ArrayList<>();
          for (int row = 0; row < table.getRowCount(); row++) counts.add(table.getRowValue(row).minValue);
          shown.add(counts);
        }
      }
    });
    for (int i = 0; i < shown.size(); i++) {
      List<Long> sorted = new ArrayList<>(shown.get(i));
      sorted.sort(i % 2 == 0 ? Comparator.naturalOrder() : Comparator.reverseOrder());
      assertTrue(sorted.size() > 1, sorted.toString());
      assertEquals(sorted, shown.get(i));
    }
  }

  // Non-serializable attributes in HTTP session (HttpSessionSerializationInspection).

  /** HTTP session inspection: its Name column labels only sessions as "[HTTP Session]"; a widget, reachable, is no session. */
  @Test
  @SuppressWarnings("unchecked")
  void httpSessionNameColumnLabelsNoPlainObjectAsSession() throws Exception {
    int widget = -1;
    for (BitIterator it = heap.allObjects().iterator(); widget < 0 && it.advance(); ) {
      if (nameOf(it.current()).equals(Widget.class.getName())) widget = it.current();
    }
    assertTrue(heap.getReachableMarker().isMarked(widget));
    FieldRef row = new FieldRef(widget, -1);
    String[] text = new String[1];
    EventQueue.invokeAndWait(() -> {
      InspectionPanel2 panel = new InspectionPanel2(component, database, heap.getMarker(), false);
      HttpSessionSerializationInspection inspection = new HttpSessionSerializationInspection(component, database, heap.getMarker(), panel);
      ElementBuilder<? super HeapItem> name = (ElementBuilder<? super HeapItem>) ((Inspection.InspectionResultView) inspection.resultView).tree
          .getColumnDefList().stream().filter(column -> column.name.equals("Name")).findFirst().orElseThrow().getLayout();
      com.alvero.ae.tree.ActionContext<HeapItem> cell = new com.alvero.ae.tree.ActionContext<>();
      cell.set(row, false, 0, null);
      name.build(cell);
      text[0] = name.getText();
    });
    assertTrue(!text[0].contains("[HTTP Session]") && text[0].contains("Widget"), text[0]);
  }
}

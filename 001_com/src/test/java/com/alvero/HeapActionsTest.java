package com.alvero;

import com.alvero.actions.FindPathsAction;
import com.alvero.ae.inspection.heap.FindingsProvider;
import com.alvero.ae.inspection.heap.Inspection;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.threaddump.ThreadsPanel;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.InstanceSelector;
import com.alvero.allocation.PathFinder;
import com.alvero.allocation.ReachabilityLevel;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.ArrayUtil;
import app.hash.LongIntMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Memory actions on a heap dump that this JVM makes (loaded as the export mode loads it): Instances by Class,
 * Paths from GC Roots, Contained Objects and the Duplicate Strings inspection; and the Threads view of the dump.
 */
class HeapActionsTest {
  static {
    JobProcess.isolateHome();
  }

  static final class Item { }

  static final class Holder {
    Item[] items = new Item[501];
  }

  static Holder holder;
  static final Map<String, String> map = new HashMap<>();
  static final List<String> copies = new ArrayList<>();

  @TempDir
  static Path dir;
  static ServiceComponent component;
  static Database database;
  static Heap heap;

  @BeforeAll
  static void dump() throws Exception {
    holder = new Holder();
    for (int i = 0; i < holder.items.length; i += 2) holder.items[i] = new Item();
    for (int i = 0; i < 1000; i++) map.put("key" + i, "value" + i);
    for (int i = 0; i < 317; i++) copies.add("heap-actions-" + copies.size() / 1000 + "-copy");
    File dump = dir.resolve("actions.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    component = ServiceComponent.create(UiMode.HEADLESS);
    MainFrameManager.instance = component.getEq();
    ActionDispatcher.instance = component.getUsageStatistics();
    database = new Database(component.getFilterManager(), dump, component.getLicenseManager().getActivatedLicense());
    heap = database.requireMemPart();
  }

  @AfterAll
  static void shutdown() {
    component.shutdown();
  }

  static int only(String className) {
    MemPartMarker instances = InstanceSelector.selectInstances(heap.getMemPartMarker(), false, heap.findClass(className));
    assertEquals(1, instances.getCardinality(), className);
    return instances.getFirst();
  }

  /** The class lookup lists the class with its count; the action keeps the instances of the checked levels. */
  @Test
  void instancesByClass() {
    int itemClass = heap.findClass(Item.class.getName());
    assertEquals(251, heap.getRetainedSizeCalculator().getCount(itemClass, true, ReachabilityLevel.STRONG));
    int item = InstanceSelector.selectInstances(heap.getMemPartMarker(), true, itemClass).getFirst();
    assertTrue(ArrayUtil.contains(new ReachabilityLevel[] {ReachabilityLevel.STRONG}, heap.getClassIdAt(item)));
  }

  /** From the GC roots to the holder's array: through the static field holder, then Holder.items. */
  @Test
  void pathsFromGcRoots() {
    int array = only(Item.class.getName() + "[]");
    FindPathsAction.IndexedObjectSource target = new FindPathsAction.IndexedObjectSource(array, heap);
    assertEquals(Item.class.getName() + "[]", target.getName());
    ArrayList<FieldRef> paths = new ArrayList<>();
    PathFinder.findPaths(new FindPathsAction.GcRootsSource().evaluate(heap), target.evaluate(heap), null, heap, 1, paths);
    assertEquals(1, paths.size());
    FieldRef items = paths.get(0).getRootReference();
    assertEquals(only(Holder.class.getName()), items.getReferrerIndex());
    assertEquals(heap.findClass(HeapActionsTest.class.getName()), items.getRootReference().getReferrerIndex());
  }

  /** An array's contained objects are its non-empty slots, the last one too. */
  @Test
  void containedObjects() throws Exception {
    Class<?> elements = Class.forName("com.alvero.actions.ContainedObjectsAction$ContainerElements");
    Method collect = Class.forName("com.alvero.actions.ContainedObjectsAction")
        .getDeclaredMethod("collectElements", Heap.class, MemPartMarker.class, int.class, elements);
    collect.setAccessible(true);
    MemPartMarker marker = heap.newMarker();
    int array = only(Item.class.getName() + "[]");
    collect.invoke(null, heap, marker, array, elements.getEnumConstants()[0]);
    assertEquals(251, marker.getCardinality());
    assertTrue(marker.isMarked(heap.getRef(array, holder.items.length)));
  }

  /** The duplicate strings are grouped by their text, with the number of copies. */
  @Test
  void duplicateStrings() throws Exception {
    Constructor<?> finder = Class.forName("com.alvero.ae.inspection.heap.DuplicateStringFinder")
        .getDeclaredConstructor(MemPartMarker.class, int.class, int.class);
    finder.setAccessible(true);
    Inspection.InspectionResult all = ((FindingsProvider) finder.newInstance(heap.getMemPartMarker(), 2, 1024)).getResults()[0];
    int copiesFound = 0;
    for (int i = 0; i < all.getChildCount(); i++) {
      if (((Inspection.InspectionResult) all.getChild(i)).getCount() == copies.size()) copiesFound++;
    }
    assertEquals(1, copiesFound);
  }

  /** The Threads view finds the dump's thread objects by their ids (a class object is not read as a thread). */
  @Test
  void threadsView() throws Exception {
    Method threadIds = ThreadsPanel.class.getDeclaredMethod("buildThreadIdMap");
    threadIds.setAccessible(true);
    LongIntMap threads = (LongIntMap) threadIds.invoke(ThreadsPanel.create(component, database));
    assertEquals(heap.findClass(Thread.class.getName()), heap.getClassId(threads.get(Thread.currentThread().threadId())));
  }

  /**
   * A portable heap dump as the PHD loaders read it (4-byte ids, each record 8 bytes after the one before): a loader
   * object, java/lang/Object, java/lang/String, its array class, the eight primitive array classes, java/lang/Class,
   * java/lang/ClassLoader, a string and a String[] holding it. An object array record names its element class, the
   * loaders look its array class up.
   */
  static File stringArrayPhd() throws IOException {
    File file = dir.resolve("strings.phd").toFile();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeUTF("portable heap dump");
      out.writeInt(6);
      out.writeInt(0);
      out.write(new byte[] {1, 4});
      out.writeUTF("test");
      out.write(new byte[] {2, 2});
      out.write(new byte[] {4, (byte) 0x80}); // address 8: the loader, an Object without references
      out.writeInt(2);
      out.writeInt(16);
      out.writeInt(0);
      String[] classes = {"java/lang/Object", "java/lang/String", "[Ljava/lang/String;", "[B", "[C", "[D", "[F", "[I", "[J", "[S", "[Z", "java/lang/Class", "java/lang/ClassLoader"};
      for (int i = 0; i < classes.length; i++) { // addresses 16, 24, ...
        out.write(new byte[] {6, (byte) 0xA0});
        out.writeInt(2);
        out.writeInt(16);
        out.writeInt(i == 0 ? 0 : 16);
        out.writeUTF(classes[i]);
        out.writeInt(1);
        out.writeInt(-(2 * i + 2)); // the loader at 8
      }
      out.write(new byte[] {4, (byte) 0x80}); // address 120: the string
      out.writeInt(2);
      out.writeInt(24);
      out.writeInt(0);
      out.write(new byte[] {8, (byte) 0x80}); // address 128: the String[1], element class java/lang/String
      out.writeInt(2);
      out.writeInt(24);
      out.writeInt(1);
      out.writeByte(-2);
      out.writeInt(1);
      out.writeInt(1);
      out.writeByte(3);
    }
    return file;
  }

  /** A PHD dump with a String[] opens with the array as an instance of java.lang.String[] that holds the string. */
  @Test
  void phdObjectArray() throws Exception {
    Heap phd = new Database(component.getFilterManager(), stringArrayPhd(), component.getLicenseManager().getActivatedLicense()).requireMemPart();
    MemPartMarker arrays = InstanceSelector.selectInstances(phd.getMemPartMarker(), false, phd.findClass("java.lang.String[]"));
    assertEquals(1, arrays.getCardinality());
    assertEquals("java.lang.String", phd.classOf(phd.getRef(arrays.getFirst(), 1)).getDescriptor());
  }
}

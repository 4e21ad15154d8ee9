package com.alvero;

import com.alvero.ae.popup.MainFrameManager;
import com.alvero.ae.treetable.ExportTask;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.statistics.ActionDispatcher;
import jdk.jfr.Configuration;
import jdk.jfr.Recording;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * -export snapshot_file target_directory. The inputs are a JFR recording and a heap dump that this JVM makes; the
 * heap is loaded into the native heap storage of the agent library's stand-in.
 */
class ExportModeTest {
  static {
    JobProcess.isolateHome();
    // The program's own format switches (ExportFlags): every view as text and CSV.
    System.setProperty("export.txt", "true");
    System.setProperty("export.csv", "true");
  }

  static File record(Path dir) throws Exception {
    File jfr = dir.resolve("app.jfr").toFile();
    // JFR's "profile" settings sample more often than "default", which gives record() more CPU
    // samples.
    try (Recording recording = new Recording(Configuration.getConfiguration("profile"))) {
      recording.start();
      long sum = 0;
      // Spins for 1.5 s (1_500_000_000 ns) on this thread, so execution samples catch record() on
      // the stack.
      for (long end = System.nanoTime() + 1_500_000_000L; System.nanoTime() < end; ) {
        sum += Long.toString(sum).hashCode();
      }
      recording.stop();
      recording.dump(jfr.toPath());
    }
    return jfr;
  }

  /**
   * Widget and Holder exist so their rows can be found by class name in Objects-by-class.csv.
   */
  static final class Widget { }

  static final class Holder {
    int count;
    Widget[] widgets;
  }

  static void export(String snapshot, Path out) throws Exception {
    ServiceComponent component = ServiceComponent.create(UiMode.HEADLESS);
    // The export code reaches these services through static fields, so they are set from the new
    // component first.
    MainFrameManager.instance = component.getEq();
    ActionDispatcher.instance = component.getUsageStatistics();
    try {
      new ExportTask(component, snapshot, out.toString()).export();
    } finally {
      // Shut down in finally, also when the export throws.
      component.shutdown();
    }
  }

  /** Through Main: the mode runs only behind the EULA and the licence; without a licence it exports nothing. */
  @Test
  void exportStartsBehindEulaAndLicence(@TempDir Path home, @TempDir Path out) throws Exception {
    File jfr = record(home);
    JobProcess noEula = JobProcess.run(home, "-export", jfr.getPath(), out.toString());
    assertNotEquals(0, noEula.exitCode, noEula.toString());
    assertTrue(noEula.output.contains("EULA is not accepted"), noEula.toString());

    // With the EULA accepted, the licence check is what fails next.
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    JobProcess noLicence = JobProcess.run(home, "-export", jfr.getPath(), out.toString());
    assertNotEquals(0, noLicence.exitCode, noLicence.toString());
    assertTrue(noLicence.output.contains("NoLicenseException"), noLicence.toString());
    // Nothing is written to the output folder before the licence check.
    assertEquals(0, out.toFile().list().length);
  }

  /**
   * Behind the checks: what ProfilerLauncher.exportSnapshot runs after start(), on the headless graph that the
   * program's own Dagger component builds.
   */
  @Test
  void exportWritesTheViews(@TempDir Path dir, @TempDir Path out) throws Exception {
    export(record(dir).getPath(), out);
    assertTrue(Files.size(out.resolve("Summary.txt")) > 0, String.join(",", out.toFile().list()));
    assertTrue(out.toFile().list((d, name) -> name.endsWith(".csv")).length > 0, String.join(",", out.toFile().list()));
    // The recording's CPU samples are in record(); the views are exported unfiltered, so its frame is listed.
    assertTrue(Files.readString(out.resolve("Method-list-CPU.csv")).contains("ExportModeTest.record("));
    assertTrue(Files.readString(out.resolve("Call-tree-all-threads.csv")).contains("ExportModeTest.record("));
  }

  static String[] row(Path out, String className) throws Exception {
    // The space after the class name keeps a longer name, such as WidgetX, from matching.
    return Files.readAllLines(out.resolve("Objects-by-class.csv")).stream()
        .filter(line -> line.startsWith("\"com.alvero.ExportModeTest$" + className + " ")).findFirst().orElseThrow()
        .replace("\"", "").split(",");
  }

  /** A heap dump: the objects view counts the instances of a class, and a holder retains the objects it refers to. */
  @Test
  void exportWritesTheHeapViews(@TempDir Path dir, @TempDir Path out) throws Exception {
    Holder holder = new Holder();
    holder.widgets = new Widget[1234];
    for (int i = 0; i < holder.widgets.length; i++) holder.widgets[i] = new Widget();
    File dump = dir.resolve("self.hprof").toFile();
    // With live=true only reachable objects are dumped. Setting holder.count after the dump keeps
    // holder reachable through it.
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    holder.count = holder.widgets.length;
    export(dump.getPath(), out);
    // Columns: class and loader, objects, shallow size, retained size.
    String[] widgets = row(out, "Widget");
    // Columns are counted from the end because the class-and-loader field may itself split on
    // commas; length - 3 is the objects column.
    assertEquals(holder.count, Integer.parseInt(widgets[widgets.length - 3]), String.join(",", widgets));
    String[] holderRow = row(out, "Holder");
    // The threshold is 16 bytes per widget, 19744 for 1234, so it passes only when the widgets
    // count in the holder's retained size.
    assertTrue(Long.parseLong(holderRow[holderRow.length - 1]) > 16L * holder.count, String.join(",", holderRow));
  }
}

package com.alvero;

import com.alvero.actions.ExportViewAction;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.TextTableWriter;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ScriptSource;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.ui.FilterManager;
import com.alvero.ui.MethodMatcher;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ae.chart.SampleView;
import com.alvero.ae.render.ElementView;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.ImageExporter;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.ag.log.StackWalkerCallerFinder;
import com.alvero.allocation.TempFiles;
import com.alvero.graph.SnapshotFiles;
import com.alvero.injection.AppComponent;
import com.alvero.injection.Bootstrap2;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.runtime.OomeDumper;
import com.alvero.support.EventDispatch;
import com.alvero.support.Platform;
import com.alvero.support.UiIniFile;
import com.alvero.ui.ActionManager;
import com.alvero.ui.MonitoredEventQueue;
import com.alvero.ui.ProfileModelPanel;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TabPanel;
import com.alvero.ui.TabPanel2;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.render.RenderPanel;
import com.alvero.ui.style.RenderSettings;
import com.alvero.websocket.AsyncUtil;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import jdk.jfr.Configuration;
import jdk.jfr.Recording;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordingFile;
import org.example.Workload;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * A JFR recording opened in a tab of the main window on an X display (Xvfb): the probe starts the program as
 * AppLauncher does and goes on behind the licence check (the test begins there), opens the recording as
 * OpenSnapshotAction does after its activation check, then shows every view of the snapshot tab - no exception,
 * error dialog or ERROR log line comes up (the ERROR lines of a start on a fresh settings folder are
 * printed, not counted).
 */
class SnapshotTabTest {
  /** The stand-in agent library has no natives for listing the local JVMs; the start page's list logs that. */
  private static final List<String> STAND_IN_GAPS =
      List.of("Natives.getCommandLineByPid", "Natives.getAppNameFromMarker", "Natives.getHostId");

  @TempDir
  static Path home;
  private static String probeOutput;

  /** One run of the probe for the tests below: the program's start, the recording opened in a tab, its views and checks. */
  private static synchronized String probe() throws Exception {
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    if (probeOutput == null) {
      assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
      try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
        JobProcess run = JobProcess.runMain(home, xvfb.display(), Probe.class.getName(), "", home.toString());
        probeOutput = run.toString();
        probeOutput.lines().filter(line -> line.matches("(tab|view|problem|probe|check|export): .*")).forEach(System.out::println);
      }
    }
    return probeOutput;
  }

  @Test
  void snapshotOpensInATabAndEveryViewShows() throws Exception {
    String out = probe();
    assertTrue(out.startsWith("exit 0:"), out);
    assertTrue(out.contains("\ntab: SessionPanel\n"), out);
    for (String view : List.of("CPU", "CPU / Call tree \u2013 All threads", "CPU / Hot spots / Callee list",
        "CPU / Method list", "Threads / Thread states", "Allocations / Class", "Monitors / Owner thread",
        "Exceptions", "Telemetry", "Events", "Summary")) {
      assertTrue(out.contains("\nview: " + view + "\n"), view + " not shown:\n" + out);
    }
    assertTrue(out.contains("\nprobe: done\n"), out);
    List<String> problems = out.lines().filter(line -> line.startsWith("problem: "))
        .filter(line -> !(line.startsWith("problem: log ERROR") && STAND_IN_GAPS.stream().anyMatch(line::contains)))
        .toList();
    assertEquals(List.of(), problems, out);
  }

  @Test
  void flameGraphAndChartExportToPng() throws Exception {
    String out = probe();
    for (String view : List.of("ElementView", "SampleView")) {
      assertTrue(out.contains("\nexport: " + view + " png ("), view + " not exported:\n" + out);
    }
  }

  @Test
  void openDialogGivesTheRecordingTheCpuSnapshotIcon() throws Exception {
    assertCheck("file icon");
  }

  @Test
  void exceptionViewsListTheThrownExceptions() throws Exception {
    assertCheck("exceptions");
  }

  @Test
  void cpuMenuMethodActionsTakeTheSelectedMethodAndCallTreeListsEachChildOnce() throws Exception {
    assertCheck("cpu method actions");
  }

  @Test
  void viewMenuSelectsTheOpenView() throws Exception {
    assertCheck("view menu");
  }

  @Test
  void copyAllPutsTheRowsOnTheClipboard() throws Exception {
    assertCheck("copy all");
  }

  @Test
  void viewOnScreenFollowsAFilterChange() throws Exception {
    assertCheck("filter change");
  }

  @Test
  void threadStatesHoldTheSleepingAndTheBlockedThread() throws Exception {
    assertCheck("thread states");
  }

  @Test
  void eventTypesAreListedOnceWithTheirCountsAndTheirTableExports() throws Exception {
    assertCheck("events");
  }

  private static void assertCheck(String name) throws Exception {
    String out = probe();
    assertTrue(out.contains("\ncheck: " + name + ": ok\n"), out);
  }

  /**
   * Child-JVM main (args: a folder for the recording). Prints "tab:" once the snapshot tab is there, "view:" for
   * each view shown (top-level tab / entry of its view list / tab of the entry's detail panes), and "problem:" for
   * each uncaught exception, showing error dialog, failed paint, page laid over its view list, or ERROR line the
   * program logs from the open on; "export:" for the flame graph and a chart that a click focuses and Export to...
   * writes as a PNG image; then "probe: done" and exit 0.
   */
  static final class Probe {
    private static final Set<Window> dialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<Class<?>> exported = new HashSet<>();
    private static ServiceComponent component;

    public static void main(String[] args) throws Exception {
      Thread.setDefaultUncaughtExceptionHandler((thread, e) -> problem("uncaught in " + thread.getName(), e));
      Thread watchdog = new Thread(() -> {
        try {
          Thread.sleep(100_000);
        } catch (InterruptedException e) {
          return;
        }
        System.out.println("probe: timed out");
        Thread.getAllStackTraces().forEach((thread, stack) -> System.out.println(thread + " " + List.of(stack)));
        System.out.flush();
        Runtime.getRuntime().halt(2);
      }, "probe-watchdog");
      watchdog.setDaemon(true);
      watchdog.start();
      File jfr = record(new File(args[0], "probe.jfr"));

      component = startBehindLicenceCheck();

      // The start's own log lines (a fresh settings folder) are not the job's: only later ERROR lines count.
      Map<Path, Integer> logMark = new HashMap<>();
      errorLines(logMark).forEach(line -> System.out.println("probe: the start logged " + line));

      // OpenSnapshotAction.openSnapshot, past its activation check, loads a plain file with loadSnapshot.
      Method load = OpenSnapshotAction.class.getDeclaredMethod("loadSnapshot", ServiceComponent.class, File.class,
          Runnable.class);
      load.setAccessible(true);
      CountDownLatch loaded = new CountDownLatch(1);
      onEdt("open", () -> load.invoke(null, component, jfr, (Runnable) loaded::countDown));
      System.out.println("probe: loaded " + loaded.await(20, TimeUnit.SECONDS));
      SessionPanel session = null;
      for (long end = System.nanoTime() + 5_000_000_000L; session == null && System.nanoTime() < end; ) {
        Thread.sleep(100);
        session = onEdt("find tab", () -> {
          TabPanel2 tabs = component.getMainFrame().getNavigator();
          for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i) instanceof SessionPanel panel && panel.isShowing()) return panel;
          }
          return null;
        });
      }
      if (session != null) {
        System.out.println("tab: SessionPanel");
        walk(session.getTabs());
        checks(component, session, jfr);
      }
      Thread.sleep(1000);
      settle(null);
      errorLines(logMark).forEach(line -> System.out.println("problem: log " + line));
      System.out.println("probe: done");
      System.out.flush();
      Runtime.getRuntime().halt(0);
    }

    /**
     * Main, ProfilerLauncher.main and AppLauncher.start as they run for a plain UI start, and on behind the licence
     * check (the tests begin there) with what start() does after it, the UI control server among it.
     */
    static ServiceComponent startBehindLicenceCheck() throws Exception {
      UiIniFile.ensureCreated();
      Bootstrap2.initialize();
      MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
      Logger2.getInstance().setCallerFinder(new StackWalkerCallerFinder());
      Natives.createMutex();
      OomeDumper.enable();
      new RenderSettings(Platform.getInstance()).applyRenderProperties();
      EventDispatch.runOnEdtOrNow(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().push(new MonitoredEventQueue()));
      RxJavaPlugins.setErrorHandler(SwingUtils2::showError);
      ServiceComponent component = ServiceComponent.createWithArgs(UiMode.UI, new String[0]);
      Bootstrap2.initialize();
      AsyncUtil.installLogger();
      ProfilerThreadGroup.getInstance().setUncaughtHandler((thread, e) -> SwingUtils2.showError(e));
      AppComponent ui = component.getAppComponent();
      ui.getRouter().initScale();
      ui.getSaver().startAutoSave();
      ProfileModelPanel.instance = component.getMainWindow();
      boolean eula = component.getEulaManager().requestEula().get();
      ActionManager.install(component.getRegistry());
      EventQueue.invokeLater(() -> component.getMainWindow().getFrame().setVisible(true));
      System.out.println("probe: eula " + eula);
      // Here AppLauncher.start waits for the licence check; the probe goes on behind it with what start() does next.
      EventQueue.invokeAndWait(() -> component.getIdeNavigator().verifyConfig());
      component.getUiControlServer();
      TaskExecutor.executeOnce(TempFiles::cleanupOrphanedTempFiles);
      return component;
    }

    /** The ERROR lines of the program's logs (a file per process) past the line counts in mark, which move on. */
    private static List<String> errorLines(Map<Path, Integer> mark) throws IOException {
      List<String> errors = new ArrayList<>();
      try (Stream<Path> logs = Files.list(SnapshotPaths.SETTINGS_DIR.toPath().resolve("log"))) {
        for (Path log : logs.toList()) {
          List<String> lines = Files.readAllLines(log);
          lines.subList(mark.getOrDefault(log, 0), lines.size()).stream().filter(line -> line.startsWith("ERROR"))
              .forEach(errors::add);
          mark.put(log, lines.size());
        }
      }
      return errors;
    }

    /** A recording of Workload (CPU samples, a blocked and a sleeping thread, thrown exceptions) and of allocations. */
    private static File record(File jfr) throws Exception {
      try (Recording recording = new Recording(Configuration.getConfiguration("profile"))) {
        // CPU load samples for the telemetry charts (the profile settings take one a second).
        recording.enable("jdk.CPULoad").withPeriod(java.time.Duration.ofMillis(100));
        recording.start();
        Workload.run(2000);
        recording.stop();
        recording.dump(jfr.toPath());
      }
      return jfr;
    }

    /** Each job's check on the views of the open snapshot: prints "check: NAME: ok", or what it found. */
    private static void checks(ServiceComponent component, SessionPanel session, File jfr) throws Exception {
      JTabbedPane views = session.getTabs();
      JMenuBar menus = component.getMainWindow().getFrame().getJMenuBar();
      List<RecordedEvent> recorded = RecordingFile.readAllEvents(jfr.toPath());
      // The open dialog's icon of the recording: a CPU snapshot's, not a memory snapshot's.
      check("file icon", () -> SnapshotFiles.forFile(jfr).getIcon(component.getIconSet()) == component.getIconSet().cpuTabIcon ? null : "memory snapshot icon");
      check("exceptions", () -> {
        long thrown = recorded.stream().filter(e -> e.getEventType().getName().equals("jdk.JavaExceptionThrow")
            && e.getClass("thrownClass").getName().equals(IllegalStateException.class.getName())).count();
        Component classes = page(views, "Exceptions", "Class");
        ActionGroup<Object> table = table(classes, null);
        String rows = rows(table);
        if (!rows.matches("(?s).*java\\.lang\\.IllegalStateException\\s*\\|\\s*" + thrown + "\\b.*")) return rows;
        // The lower Back traces tab of the selected class starts at the throwing method with the count, not at its line
        // frame (own.<<own>>()).
        Object thrownClass = find(table, "java.lang.IllegalStateException");
        onEdt("select class", () -> {
          table.selectValue(thrownClass);
          JTabbedPane details = first(JTabbedPane.class, classes);
          details.setSelectedIndex(details.indexOfTab("Back traces"));
          return null;
        });
        String traces = "no back traces";
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(250)) {
          ActionGroup<Object> backTraces = onEdt("back traces", () -> table(classes, "Back traces"));
          traces = backTraces == null ? traces : rows(backTraces);
          // the first tree row: the root, with its count
          String root = traces.lines().filter(line -> line.matches("\\|\\s*\\+---[^-].*")).findFirst().orElse("");
          if (root.matches("\\|\\s*\\+---org\\.example\\.Workload\\.lambda\\$run\\$\\d+\\(\\)[^|]*\\|\\s*" + thrown + "\\b.*")) return null;
        }
        return traces;
      });
      check("events", () -> {
        // CPU samples: a type the recording always holds.
        List<RecordedEvent> samples = recorded.stream().filter(e -> e.getEventType().getName().equals("jdk.ExecutionSample")).toList();
        String type = samples.get(0).getEventType().getLabel();
        ActionGroup<Object> types = table(page(views, "Events", null), "Event types");
        List<String> texts = onEdt("event types", () -> {
          types.expandAll();
          return shownRows(types).stream().map(row -> (types.getRowModel().getVisibleChildren(row).length == 0 ? "leaf " : "")
              + cell(types, row)).toList();
        });
        List<String> leaves = texts.stream().filter(text -> text.startsWith("leaf ")).map(text -> text.substring(5)).toList();
        String root = "All events (" + leaves.stream().mapToLong(leaf -> Long.parseLong(leaf.replaceAll(".*\\((\\d+)\\)", "$1"))).sum() + ")";
        if (!texts.get(0).equals(root) || !leaves.contains(type + " (" + samples.size() + ")")
            || leaves.stream().map(leaf -> leaf.replaceAll(" \\(\\d+\\)", "")).distinct().count() != leaves.size()) {
          return root + " " + rows(types);
        }
        Object leaf = find(types, type + " (");
        onEdt("events", () -> {
          types.selectValue(leaf);
          return null;
        });
        settle(null);
        ActionGroup<Object> events = table(page(views, "Events", null), type);
        onEdt("select event", () -> {
          events.selectValue(events.getRowModel().getRoots()[0]);
          return events.requestFocusInWindow();
        });
        settle(null);
        if (!menuItem(menus, "File", "Export to...").isEnabled()) return "Export to... disabled";
        // What Export to... writes to the file chosen for CSV.
        File csv = new File(jfr.getParentFile(), "events.csv");
        onEdt("export", () -> {
          ExportViewAction.exportComponent(events, ExportFormat.CSV, csv, component.getResourceOpener());
          return null;
        });
        List<String> lines = Files.readAllLines(csv.toPath());
        return lines.size() == samples.size() + 1 && lines.get(1).startsWith("\"" + type + "\"") ? null : lines.toString();
      });
      check("thread states", () -> {
        ProfilingSession state = session.getInfo().getState();
        ThreadProfilingTable table = state.getContext().getThreadProfilingTable();
        Set<String> sleeper = new HashSet<>(), blocked = new HashSet<>();
        for (int i = 0; i < table.size(); i++) {
          for (ThreadStateProto thread : table.getSample(i).getThreadStateList()) {
            String name = state.getThreadTable().getRecord(thread.getThread()).getName();
            sleeper.add(name);
            if (ThreadState.fromJvmState(thread.getState()) == ThreadState.BLOCKED) blocked.add(name);
          }
        }
        return sleeper.contains("probe-sleeper") && blocked.contains("probe-blocked") ? null : sleeper + " blocked " + blocked;
      });
      check("cpu method actions", () -> {
        ActionGroup<Object> calls = table(page(views, "CPU", "Call tree \u2013 All threads"), null);
        onEdt("expand", () -> {
          calls.expandAll();
          return null;
        });
        String tree = rows(calls);
        if (tree.split("Workload\\.c\\(\\)").length != 2 || !tree.contains("Workload.b()")) return tree;
        ActionGroup<Object> methods = table(page(views, "CPU", "Method list"), null);
        Object c = find(methods, "org.example.Workload.c()");
        onEdt("select c", () -> {
          methods.selectValue(c);
          return methods.requestFocusInWindow();
        });
        settle(null);
        List<String> disabled = new ArrayList<>();
        for (String item : List.of("Method Merged Callees", "Method Back Traces", "Method by Name...", "Exclude Method",
            "Focus on Method")) {
          if (!menuItem(menus, "CPU", item).isEnabled()) disabled.add(item);
        }
        return disabled.isEmpty() ? null : "disabled " + disabled;
      });
      check("copy all", () -> {
        ActionGroup<Object> methods = table(page(views, "CPU", "Method list"), null);
        onEdt("focus", methods::requestFocusInWindow);
        settle(null);
        JMenuItem copyAll = menuItem(menus, "File", "Copy All");
        onEdt("copy all", () -> {
          copyAll.doClick();
          return null;
        });
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        return copied.contains("org.example.Workload.c()") && copied.contains("org.example.Workload.b()") ? null : copied;
      });
      check("view menu", () -> {
        int tabs = onEdt("tabs", views::getTabCount);
        for (String view : List.of("CPU", "Threads", "Allocations", "Monitors", "Exceptions", "Telemetry", "Events",
            "Summary")) {
          JMenuItem item = menuItem(menus, "View", view);
          onEdt(view, () -> {
            item.doClick();
            return null;
          });
          settle(null);
          String shown = onEdt(view, () -> views.getTitleAt(views.getSelectedIndex()) + " of " + views.getTabCount());
          if (!shown.equals(view + " of " + tabs)) return view + ": " + shown;
        }
        return null;
      });
      check("filter change", () -> {
        ActionGroup<Object> calls = table(page(views, "CPU", "Call tree \u2013 All threads"), null);
        onEdt("expand", () -> {
          calls.expandAll();
          return null;
        });
        if (!rows(calls).contains("Workload.b()")) return rows(calls);
        FilterManager filters = component.getFilterManager();
        List<ScriptSource> rules = new ArrayList<>(List.of(filters.getFilterSet().getRules()));
        rules.add(new ScriptSource("Workload", "org.example.*", true));
        // What the Filters dialog's OK does with a changed filter list.
        onEdt("filters", () -> {
          filters.setFilterSet(new MethodMatcher(rules, filters.getFilterSet().collapse));
          filters.notifyListeners();
          return null;
        });
        String tree = "";
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(250)) {
          onEdt("expand", () -> {
            calls.expandAll();
            return null;
          });
          tree = rows(calls);
          if (!tree.contains("Workload.b()")) return null;
        }
        return tree;
      });
    }

    /** Runs a check and prints its result: ok when it returns null, else what it returned. */
    private static void check(String name, Callable<String> check) {
      String found;
      try {
        found = check.call();
      } catch (Throwable e) {
        problem("check " + name, e);
        found = e.toString();
      }
      System.out.println("check: " + name + ": " + (found == null ? "ok" : found.replace('\n', '/')));
    }

    /** Selects the top-level view and the entry of its view list (when given), and returns the page shown. */
    private static Component page(JTabbedPane views, String view, String entry) throws Exception {
      Component page = onEdt(view, () -> {
        for (int i = 0; i < views.getTabCount(); i++) {
          if (!views.getTitleAt(i).equals(view)) continue;
          views.setSelectedIndex(i);
          TabPanel list = first(TabPanel.class, views.getComponentAt(i));
          if (entry == null) return views.getComponentAt(i);
          for (int j = 0; j < list.getTabModel().getNavigator().getButtons().size(); j++) {
            if (text(list.getTabModel().getNavigator().getButtons().get(j)).equals(entry)) list.selectIndex(j);
          }
          return list.getButtonCache();
        }
        return null;
      });
      settle(null);
      return page;
    }

    /** The first tree table shown under the component, or the first with that palette (export name). */
    @SuppressWarnings("unchecked")
    private static ActionGroup<Object> table(Component component, String palette) {
      if (component instanceof ActionGroup<?> table && table.isShowing()
          && (palette == null || table.getPalette().title.equals(palette))) {
        return (ActionGroup<Object>) table;
      }
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          ActionGroup<Object> found = table(child, palette);
          if (found != null) return found;
        }
      }
      return null;
    }

    /** The rows of a tree table as the program's text export writes them. */
    private static String rows(ActionGroup<Object> table) throws Exception {
      return onEdt("rows", () -> {
        StringWriter out = new StringWriter();
        new TextTableWriter<>(table).writeTo(out);
        return out.toString();
      });
    }

    /** The shown rows in order, the children of an expanded one after it. */
    private static List<Object> shownRows(ActionGroup<Object> table) {
      List<Object> rows = new ArrayList<>(List.of(table.getRowModel().getRoots()));
      for (int i = 0; i < rows.size(); i++) {
        if (table.isExpanded(rows.get(i))) rows.addAll(i + 1, List.of(table.getRowModel().getVisibleChildren(rows.get(i))));
      }
      return rows;
    }

    private static String cell(ActionGroup<Object> table, Object row) {
      return ExportDialogs.cellToText(row, table.getColumnDef(0), ExportFormat.TXT);
    }

    /** The shown row whose first cell starts with text. */
    private static Object find(ActionGroup<Object> table, String text) throws Exception {
      return onEdt("find " + text,
          () -> shownRows(table).stream().filter(row -> cell(table, row).startsWith(text)).findFirst().orElseThrow());
    }

    /** Selects the menu as a click does (its items are built for the focused view) and returns the item. */
    private static JMenuItem menuItem(JMenuBar menus, String menu, String item) throws Exception {
      return onEdt(menu + " / " + item, () -> {
        for (int i = 0; i < menus.getMenuCount(); i++) {
          if (!menus.getMenu(i).getText().equals(menu)) continue;
          menus.getMenu(i).setSelected(false);
          menus.getMenu(i).setSelected(true);
          for (Component entry : menus.getMenu(i).getMenuComponents()) {
            if (entry instanceof JMenuItem menuItem && menuItem.getText().equals(item)) return menuItem;
          }
        }
        throw new AssertionError("no menu item " + menu + " / " + item);
      });
    }

    /** Each top-level view, each entry of its view list (TabPanel), and each tab of the detail panes it shows. */
    private static void walk(JTabbedPane views) throws Exception {
      Set<Component> visited = new HashSet<>();
      int count = onEdt("views", views::getTabCount);
      for (int i = 0; i < count; i++) {
        int index = i;
        String view = onEdt("select view " + i, () -> {
          views.setSelectedIndex(index);
          return views.getTitleAt(index);
        });
        settle(view);
        TabPanel list = onEdt(view, () -> first(TabPanel.class, views.getComponentAt(index)));
        int entries = list == null ? 0 : onEdt(view, () -> list.getTabModel().getNavigator().getButtons().size());
        for (int j = 0; j < entries; j++) {
          int entry = j;
          String name = view + " / " + onEdt(view + " entry " + j, () -> {
            list.selectIndex(entry);
            return text(list.getTabModel().getNavigator().getButtons().get(entry));
          });
          settle(name);
          for (Class<? extends JComponent> type : List.of(ElementView.class, SampleView.class)) {
            exportImage(type, list.getButtonCache(), name, name.endsWith("Telemetry") ? 8 : 1);
          }
          onEdt(name, () -> {
            if (list.getButtonCache().getWidth() <= 0 || list.getButtonCache().getHeight() <= 0
                || list.getButtonCache().getBounds().intersects(list.getTabBar().getBounds())) {
              System.out.println("problem: layout of " + name + ": page " + list.getButtonCache().getBounds()
                  + ", view list " + list.getTabBar().getBounds());
            }
            return null;
          });
          List<JTabbedPane> details = new ArrayList<>();
          onEdt(name, () -> collectDetails(list.getButtonCache(), details, visited));
          for (JTabbedPane pane : details) {
            int tabs = onEdt(name, pane::getTabCount);
            for (int k = 0; k < tabs; k++) {
              int tab = k;
              settle(name + " / " + onEdt(name + " detail " + k, () -> {
                pane.setSelectedIndex(tab);
                return pane.getTitleAt(tab);
              }));
            }
          }
        }
      }
    }

    /**
     * Once per type: clicks the first showing view of the type on the page (looked for up to tries times, as charts
     * come up once their data is read), then Export to... (enabled on the focused view) writes it as PNG as the action
     * does; prints "export: Type png" when the file holds an image.
     */
    private static void exportImage(Class<? extends JComponent> type, Component page, String name, int tries)
        throws Exception {
      JComponent found = null;
      for (int i = 0; i < tries && found == null && !exported.contains(type); i++) {
        if (i > 0) Thread.sleep(250);
        found = onEdt("find " + type, () -> showing(type, page));
      }
      if (found == null) return;
      JComponent view = found;
      exported.add(type);
      Point center = onEdt("locate", () -> {
        // On the left (a prompt may cover the right): the flame graph's nodes stand at its bottom, a chart's
        // navigator shows at its bottom.
        Point point = new Point(view.getWidth() / 4, view instanceof RenderPanel ? view.getHeight() - 5 : view.getHeight() / 2);
        SwingUtilities.convertPointToScreen(point, view);
        return point;
      });
      Robot robot = new Robot();
      robot.mouseMove(center.x, center.y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      settle(null);
      File png = File.createTempFile("export", ".png");
      String result = onEdt("export " + type, () -> {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        ExportViewAction export = new ExportViewAction(component.getIconSet(), component.getRegistry(),
            component.getEq(), component.getResourceOpener());
        if (!(focused instanceof JComponent owner)) return "nothing focused: " + focused;
        export.prepare(new ActionContext(owner));
        if (!export.isEnabled()) return "Export to... disabled on " + focused;
        if (view instanceof RenderPanel<?> render) {
          ImageExporter.exportPng(render, png);
        } else {
          ExportViewAction.exportComponent(view, ExportFormat.IMAGE, png, component.getResourceOpener());
        }
        java.awt.image.BufferedImage image = ImageIO.read(png);
        return image != null && image.getWidth() > 0 && image.getHeight() > 0 ? "png" : "no image";
      });
      System.out.println("export: " + type.getSimpleName() + " " + result + " (" + name + ")");
    }

    /** The showing tab panes under a view page, outermost only, each once. */
    private static Void collectDetails(Component component, List<JTabbedPane> out, Set<Component> visited) {
      if (component instanceof JTabbedPane pane && pane.isShowing()) {
        if (visited.add(pane)) out.add(pane);
      } else if (component instanceof Container container) {
        for (Component child : container.getComponents()) collectDetails(child, out, visited);
      }
      return null;
    }

    /**
     * After a short wait, paints the main window at once on the event thread, then reports each error dialog
     * that has come up (and closes it). Prints the view, when given.
     */
    private static void settle(String view) throws Exception {
      Thread.sleep(250);
      onEdt("paint " + view, () -> {
        for (Window window : Window.getWindows()) {
          if (window.isShowing() && !(window instanceof Dialog) && window instanceof RootPaneContainer frame) {
            JComponent root = frame.getRootPane();
            root.paintImmediately(0, 0, root.getWidth(), root.getHeight());
          }
        }
        return null;
      });
      onEdt("dialogs", () -> {
        for (Window window : Window.getWindows()) {
          if (window instanceof Dialog dialog && dialog.isShowing() && dialogs.add(dialog)) {
            System.out.println("problem: dialog " + dialog.getTitle() + " | " + text(dialog));
            dialog.dispose();
          }
        }
        return null;
      });
      if (view != null) System.out.println("view: " + view);
    }

    /** Runs action on the event thread; what it throws is reported as a problem (and null returned). */
    @SuppressWarnings("unchecked")
    static <T> T onEdt(String where, Callable<T> action) throws InterruptedException {
      Object[] result = new Object[1];
      Throwable[] error = new Throwable[1];
      try {
        EventQueue.invokeAndWait(() -> {
          try {
            result[0] = action.call();
          } catch (Throwable e) {
            error[0] = e instanceof InvocationTargetException invocation ? invocation.getCause() : e;
          }
        });
      } catch (InvocationTargetException e) {
        error[0] = e.getCause();
      }
      if (error[0] != null) problem(where, error[0]);
      return (T) result[0];
    }

    static <T extends Component> T first(Class<T> type, Component component) {
      if (type.isInstance(component)) return type.cast(component);
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          T found = first(type, child);
          if (found != null) return found;
        }
      }
      return null;
    }

    private static <T extends Component> T showing(Class<T> type, Component component) {
      if (type.isInstance(component) && component.isShowing()) return type.cast(component);
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          T found = showing(type, child);
          if (found != null) return found;
        }
      }
      return null;
    }

    private static String text(Component component) {
      List<String> texts = new ArrayList<>();
      collectText(component, texts);
      return String.join(" ", texts).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
    }

    private static void collectText(Component component, List<String> texts) {
      if (component instanceof JLabel label && label.getText() != null) texts.add(label.getText());
      if (component instanceof AbstractButton button && button.getText() != null) texts.add(button.getText());
      if (component instanceof JTextComponent area) texts.add(area.getText());
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) collectText(child, texts);
      }
    }

    private static void problem(String where, Throwable e) {
      System.out.println("problem: " + where + ": " + e);
      e.printStackTrace(System.out);
      System.out.flush();
    }
  }
}

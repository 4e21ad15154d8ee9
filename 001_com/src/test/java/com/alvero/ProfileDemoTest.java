package com.alvero;

import com.alvero.ae.action.ToolButton;
import com.alvero.ae.methodlist.CallEntry;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.results.CallTreeView;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TreeTraverser;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.agent.session.AgentSession;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ObjectSize;
import com.alvero.snapshot.ProfileData;
import com.alvero.snapshot.ThreadFrameKeys;
import com.alvero.ui.CpuProfilingView;
import com.alvero.ui.TabPanel2;
import com.alvero.ui.WelcomePanel;
import com.alvero.ui.capture.ProfilingPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Profile demo on the Welcome page, behind the licence check, with the stand-in of the profiler agent: the demo's live
 * session tab opens and its telemetry gets the demo's heap and threads; the session toolbar's CPU profiling button
 * stops and starts CPU profiling (whose live call tree then gets the demo's busy method, with a CPU time that grows, and
 * gives it back after a search that matched nothing across a refresh is dismissed), the live allocation tree gets objects
 * allocated in that method (the demo records allocations) and Force GC collects, as the agent's status and telemetry show;
 * Capture snapshot writes a snapshot that opens in a tab; the File menu's Compare Snapshot with... offers, from each tab,
 * only the other open snapshots.
 */
class ProfileDemoTest {
  @Test
  void demoSessionTabWithTelemetryToolbarAndSnapshot(@TempDir Path home) throws Exception {
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      JobProcess run = JobProcess.runMain(home, xvfb.display(), Probe.class.getName(), "");
      List<String> steps = run.output.lines().filter(line -> line.startsWith("step: ")).toList();
      assertEquals(List.of("step: live tab", "step: heap and threads", "step: cpu off", "step: cpu sampling",
          "step: cpu tree", "step: tree search", "step: alloc tree", "step: gc", "step: snapshot tab",
          "step: compare [<Open and select snapshot to compare>]", "step: compare [<Snapshot to compare with should be opened>]"), steps, run.toString());
    }
  }

  /** Child-JVM main: prints "step: ..." for each part of the job that it saw happen, then exits. */
  static final class Probe {
    public static void main(String[] args) throws Exception {
      System.setProperty("javax.net.ssl.trustStore", new File("target/agent/agent.p12").getAbsolutePath());
      System.setProperty("javax.net.ssl.trustStorePassword", "yjpagent");
      ServiceComponent component = SnapshotTabTest.Probe.startBehindLicenceCheck();
      AgentSession[] demo = new AgentSession[1];
      try {
        // the Welcome page's "Profile demo" entry
        Method startDemo = WelcomePanel.class.getDeclaredMethod("startDemo");
        startDemo.setAccessible(true);
        SnapshotTabTest.Probe.onEdt("profile demo", () -> startDemo.invoke(welcome()));
        SessionPanel live = await(() -> SnapshotTabTest.Probe.onEdt("find tab", () -> {
          TabPanel2 tabs = component.getMainFrame().getNavigator();
          for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i) instanceof SessionPanel panel && panel.getLiveModel() != null) return panel;
          }
          return null;
        }));
        demo[0] = live.getInfo().getLiveController();
        System.out.println("step: live tab");
        if (await(() -> samples(live, "alvero.memory.heap.total") > 1 && samples(live, "alvero.threads.live.total.count") > 1)) {
          System.out.println("step: heap and threads");
        }
        ProfilingPanel toolbar = SnapshotTabTest.Probe.onEdt("toolbar", () -> SnapshotTabTest.Probe.first(ProfilingPanel.class, live));
        click(toolbar, "CpuProfilingAction");
        if (await(() -> !demo[0].fetchStatus().isCpuProfiling())) System.out.println("step: cpu off");
        click(toolbar, "CpuProfilingAction");
        if (await(() -> demo[0].fetchStatus().getCpuProfilingMode() == CpuProfilingMode.CPU_MODE_SAMPLING)) {
          System.out.println("step: cpu sampling");
        }
        Long work = await(() -> workTimeNs(live) > 0 ? workTimeNs(live) : null);
        if (work != null && await(() -> workTimeNs(live) > work)) System.out.println("step: cpu tree");
        if (searchAcrossRefresh(live)) System.out.println("step: tree search");
        if (await(() -> workAllocations(live) > 0)) System.out.println("step: alloc tree");
        long collections = lastValue(live, "alvero.gc.total.count");
        click(toolbar, "ForceGcAction");
        if (await(() -> lastValue(live, "alvero.gc.total.count") > collections)) System.out.println("step: gc");
        click(toolbar, "CaptureSnapshotAction");
        File snapshots = SnapshotPaths.SETTINGS_DIR.getParentFile().toPath().resolve("Snapshots").toFile();
        File snapshot = await(() -> {
          File[] files = snapshots.listFiles((dir, name) -> name.endsWith(".snapshot"));
          return files != null && files.length > 0 ? files[0] : null;
        });
        // OpenSnapshotAction.openSnapshot, past its activation check, loads a plain file with loadSnapshot
        Method load = OpenSnapshotAction.class.getDeclaredMethod("loadSnapshot", ServiceComponent.class, File.class,
            Runnable.class);
        load.setAccessible(true);
        SnapshotTabTest.Probe.onEdt("open", () -> load.invoke(null, component, snapshot, (Runnable) () -> { }));
        SessionPanel opened = await(() -> SnapshotTabTest.Probe.onEdt("find tab", () -> {
          TabPanel2 tabs = component.getMainFrame().getNavigator();
          for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTab(i) instanceof SessionPanel panel && panel.getLiveModel() == null && panel.isShowing()) return panel;
          }
          return null;
        }));
        if (opened != null) {
          System.out.println("step: snapshot tab");
          // File / Compare Snapshot with... from each tab: the other open snapshots, none from a live tab
          for (SessionPanel tab : List.of(live, opened)) System.out.println("step: compare " + compareTargets(component, tab));
        }
      } finally {
        if (demo[0] != null) ProcessHandle.of(demo[0].getAgentInfo().getPid()).ifPresent(ProcessHandle::destroy);
        System.out.flush();
        Runtime.getRuntime().halt(0);
      }
    }

    /** The entries of File / Compare Snapshot with... as the File menu builds them with the tab selected. */
    private static List<String> compareTargets(ServiceComponent component, SessionPanel tab) throws InterruptedException {
      SnapshotTabTest.Probe.onEdt("select tab", () -> {
        component.getMainFrame().getNavigator().select(tab);
        return null;
      });
      Thread.sleep(500);
      return SnapshotTabTest.Probe.onEdt("file menu", () -> {
        JMenu file = component.getMainWindow().getFrame().getJMenuBar().getMenu(0);
        file.setSelected(false);
        file.setSelected(true);
        for (Component entry : file.getMenuComponents()) {
          if (entry instanceof JMenu compare && compare.getText().startsWith("Compare Snapshot with")) {
            compare.setSelected(true);
            return Stream.of(compare.getMenuComponents()).map(item -> ((JMenuItem) item).getText()).toList();
          }
        }
        return null;
      });
    }

    private static WelcomePanel welcome() {
      for (Frame frame : Frame.getFrames()) {
        WelcomePanel panel = SnapshotTabTest.Probe.first(WelcomePanel.class, frame);
        if (panel != null) return panel;
      }
      return null;
    }

    /** Clicks (presses and releases) the session toolbar's button of the action of that class. */
    private static void click(ProfilingPanel toolbar, String action) throws InterruptedException {
      SnapshotTabTest.Probe.onEdt(action, () -> {
        ToolButton button = find(toolbar, action);
        if (button == null) throw new AssertionError("no button of " + action);
        for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
          button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(),
              id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        }
        return null;
      });
    }

    private static ToolButton find(Component component, String action) {
      if (component instanceof ToolButton button && button.getAction() != null
          && button.getAction().getClass().getSimpleName().equals(action)) return button;
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          ToolButton found = find(child, action);
          if (found != null) return found;
        }
      }
      return null;
    }

    /**
     * Call tree – All threads: its search opened with a text that matches nothing, left open until the live tree refreshes,
     * then dismissed (as Escape does); then DemoApp.work is in the tree again, with a time that grows.
     */
    private static boolean searchAcrossRefresh(SessionPanel live) throws Exception {
      ActionGroup<CallEntry> tree = await(() -> SnapshotTabTest.Probe.onEdt("call tree", () -> {
        CpuProfilingView cpu = SnapshotTabTest.Probe.first(CpuProfilingView.class, live);
        cpu.selectIndex(1);
        CallTreeView view = SnapshotTabTest.Probe.first(CallTreeView.class, cpu);
        CallTreePanel panel = view == null ? null : SnapshotTabTest.Probe.first(CallTreePanel.class, view);
        return panel == null || panel.isEmpty() ? null : panel.getTreeModel();
      }));
      if (tree == null) return false;
      SnapshotTabTest.Probe.onEdt("search", () -> {
        tree.getSearch().setText("qxz");
        return null;
      });
      Thread.sleep(tree.getSearch().getDelay() + 500);
      Object before = SnapshotTabTest.Probe.onEdt("rows", () -> tree.getDataModel().getAllChildren(null)[0]);
      // a refresh gives the tree new nodes
      if (await(() -> SnapshotTabTest.Probe.onEdt("refresh", () -> tree.getDataModel().getAllChildren(null)[0] != before ? before : null)) == null) return false;
      SnapshotTabTest.Probe.onEdt("dismiss", () -> {
        tree.getSearch().dismiss();
        return null;
      });
      Long time = await(() -> SnapshotTabTest.Probe.onEdt("tree time", () -> workTime(live, tree)));
      return time != null && await(() -> {
        Long later = SnapshotTabTest.Probe.onEdt("tree time", () -> workTime(live, tree));
        return later != null && later > time ? later : null;
      }) != null;
    }

    /** The time (first column) of DemoApp.work's node among the tree's visible nodes, or null when none is. */
    private static Long workTime(SessionPanel session, ActionGroup<CallEntry> tree) throws ReflectiveOperationException {
      ProfileData data = session.getInfo().getProfilingSession().getContext();
      Field values = CallEntry.class.getDeclaredField("values");
      values.setAccessible(true);
      Long[] found = {null};
      new TreeTraverser<CallEntry>(tree.getDataModel()) {
        @Override
        protected boolean acceptElement(CallEntry entry) {
          MethodInfo method = entry.data instanceof CallFrame frame && frame.getIndex() > 0 ? data.getFrameTable().getMethod(frame.getIndex()) : null;
          if (method != null && method.getFullName().startsWith("DemoApp : work(")) {
            try {
              found[0] = ((long[]) values.get(entry))[0];
            } catch (IllegalAccessException e) {
              throw new IllegalStateException(e);
            }
          }
          return found[0] == null;
        }
      }.traverse();
      return found[0];
    }

    /** The samples of the session's telemetry counter of that name. */
    private static int samples(SessionPanel session, String counter) {
      ProfileData data = session.getInfo().getProfilingSession().getContext();
      for (var entry : data.getCounterDefinitionTable()) {
        CounterDefinitionRecordProto definition = entry.value();
        if (definition != null && definition.getGuid().equals(counter)) return data.getOrCreateNode(definition.getId()).size();
      }
      return 0;
    }

    /** The CPU time of DemoApp.work in the session's live CPU tree: of its nodes (thread frames) in the tree's records. */
    private static long workTimeNs(SessionPanel session) {
      ProfileData data = session.getInfo().getProfilingSession().getContext();
      long[] total = {0};
      data.getThreadFrameTable().forEachValue((row, threadFrame) -> {
        MethodInfo method = data.getFrameTable().getMethod(ThreadFrameKeys.unpackHigh(threadFrame));
        if (method != null && method.getFullName().startsWith("DemoApp : work(")) total[0] += data.getCpuProfile().getCpuTimeNs(row);
      });
      return total[0];
    }

    /** The objects that the session's live allocation records count in DemoApp.work: at sites (frames) under it. */
    private static long workAllocations(SessionPanel session) {
      ProfileData data = session.getInfo().getProfilingSession().getContext();
      long[] total = {0};
      data.getThreadFrameTable().forEachValue((row, threadFrame) -> {
        ObjectSize objects = data.getAllocInfo().get(row);
        for (int frame = ThreadFrameKeys.unpackHigh(threadFrame); objects != null && frame > 0; frame = data.getFrameTable().parentFrame(frame)) {
          MethodInfo method = data.getFrameTable().getMethod(frame);
          if (method != null && method.getFullName().startsWith("DemoApp : work(")) {
            total[0] += objects.refId;
            return;
          }
        }
      });
      return total[0];
    }

    private static long lastValue(SessionPanel session, String counter) {
      ProfileData data = session.getInfo().getProfilingSession().getContext();
      for (var entry : data.getCounterDefinitionTable()) {
        CounterDefinitionRecordProto definition = entry.value();
        if (definition != null && definition.getGuid().equals(counter)) {
          var table = data.getOrCreateNode(definition.getId());
          return table.size() == 0 ? -1 : table.getSample(table.size() - 1).getAbsoluteValueCounter().getLongValue();
        }
      }
      return -1;
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
      return await(() -> condition.getAsBoolean() ? Boolean.TRUE : null) != null;
    }

    private static <T> T await(java.util.concurrent.Callable<T> value) throws InterruptedException {
      for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; Thread.sleep(200)) {
        try {
          T result = value.call();
          if (result != null) return result;
        } catch (Exception notYet) {
          // the session is still coming up
        }
      }
      return null;
    }
  }
}

package com.alvero;

import com.alvero.probes.youmonitor.EventWriter;
import com.alvero.probes.youmonitor.JUnitTests$ExecutionListenerAdapter_executionFinished_Probe;
import com.alvero.probes.youmonitor.JUnitTests$ExecutionListenerAdapter_executionStarted_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_mojoEnded_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_mojoStarted_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_projectEnded_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_projectStarted_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_sessionEnded_Probe;
import com.alvero.probes.youmonitor.Maven$ExecutionListener_sessionStarted_Probe;
import com.alvero.runtime.CallbackProxyImpl;
import com.alvero.ui.ClosableTabPane;
import com.alvero.youmonitor.injection.AppLauncher;
import com.alvero.youmonitor.sharing.RepositoryMetaStore;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;
import org.junit.platform.engine.TestDescriptor;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.UniqueId;
import org.junit.platform.engine.support.descriptor.AbstractTestDescriptor;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The build monitor started by its own start, youmonitor.injection.AppLauncher.main, on an X display (Xvfb): each
 * job is driven in a child JVM by Probe, which clicks the program's own links, buttons and menus.
 */
class MonitorStartTest {
  @Test
  void mainWindowWithMenusAndWelcomePageThenTheEulaGate(@TempDir Path home) throws Exception {
    String out = run(home, false, "window");
    assertTrue(out.contains("window: com.alvero.ae.popup.PopupHost | Sample Application 2026.3.171 -  | menus: File, Settings,"
        + " Help | showing: WelcomePanel"), out);
    assertTrue(out.contains("probe: shows the licence agreement"), out);
    assertTrue(out.contains("probe: main is WAITING in com.alvero.support.Utils.getOrThrow < com.alvero.youmonitor.injection"
        + ".AppLauncher.start < com.alvero.youmonitor.injection.AppComponent.start < com.alvero.youmonitor.injection.AppLauncher.main"), out);
  }

  @Test
  void setupDialogWritesTheInstructionsAndTheCiEntryOpensItsPage(@TempDir Path home) throws Exception {
    String out = run(home, true, "setup");
    String log = log(home);
    Matcher page = Pattern.compile("desktop: failed to open file (\\S+youmonitor_instructions_\\S+\\.html)").matcher(log);
    assertTrue(page.find(), out + log);
    String html = Files.readString(Path.of(page.group(1)));
    Path repository = home.resolve(".yjp/repositories");
    assertTrue(html.contains("export MAVEN_OPTS=\"$MAVEN_OPTS -agentlib:youmonitor=repository=" + repository), html);
    assertTrue(html.contains("# change 'mvn' to 'mvnw' if you are using maven wrapper\nmvn \"$@\""), html);
    assertTrue(out.contains("probe: listed myproject"), out);
    assertTrue(log.contains("desktop: failed to browse https://"), log);
    assertTrue(log.contains("/docs/youmonitor/2021.12/help/setup_monitoring"), log);
  }

  @Test
  void localRepositoryOfBuildLogsOpens(@TempDir Path home) throws Exception {
    Path repository = home.resolve("calc");
    writeRepository(repository, "calc", "com.example.CalculatorTest", 3);
    Path csv = home.resolve("events.csv");
    String out = run(home, true, "repository", repository.toString(), csv.toString());
    // The dashboard: the repository's builds and the last one's summary.
    assertTrue(out.contains("\ntext: There are 3 monitored builds from "), out);
    assertTrue(out.contains("\ntext: Build summary\ntext: #3\ntext: Failed\n"), out);
    assertTrue(out.contains("\ntext: 1 out of 3\n"), out);
    // The build's events, exported to CSV from the events view.
    String events = Files.readString(csv);
    assertTrue(events.contains(",\"[Failed] [Session] goals=[test] /work/calc/pom.xml\""), events);
    assertTrue(events.contains(",\"[Failed] [Project] \"\"calc\"\" com.example:calc:1.0 /work/calc/pom.xml\""), events);
    assertTrue(events.contains(",\"[Failed] CalculatorTest.divides() com.example\""), events);
    assertTrue(events.contains(",\"CalculatorTest.adds() com.example\""), events);
  }

  @Test
  void demoRepositoryOpens(@TempDir Path home) throws Exception {
    String out = run(home, true, "demo");
    assertTrue(out.contains("\ntext: Repository\ntext: Demo\ntext: There are 4 monitored builds from "), out);
    assertTrue(out.contains("\ntext: Build summary\ntext: #4\ntext: Failed\n"), out);
  }

  @Test
  void menuItemsOfTheDemoRepository(@TempDir Path home) throws Exception {
    String out = run(home, true, "menus");
    // Next, next, previous: the second section; the sections of a build cannot be closed.
    assertTrue(out.contains("\nprobe: section Maven, close tab false\n"), out);
    for (String step : List.of("build closed", "proxy settings", "about", "repository closed", "exit asked")) {
      assertTrue(out.contains("\nprobe: " + step + "\n"), step + " not done:\n" + out);
    }
    assertFalse(out.contains("probe: still running"), out);
    String log = log(home);
    assertTrue(log.contains("ThemeManager: Found theme=DARK"), log);
    assertTrue(log.contains("desktop: failed to browse https://www.product.example/docs/java-profiler/"), log);
  }

  /** The repository's meta file and logs of builds of a Maven project, each with three tests (the last build's third fails), written by the probes. */
  static void writeRepository(Path repository, String project, String testClass, int builds) throws Exception {
    RepositoryMetaStore.writeRepositoryMeta(repository.toFile(), new RepositoryInfo(RepositoryMetaStore.createRandomString(), project));
    for (int build = 1; build <= builds; build++) {
      CallbackProxyImpl.ENV.put("YOUMONITOR_REPOSITORY", repository.toString());
      EventWriter.ensureSessionStarted();
      ExecutionEventLogger maven = new ExecutionEventLogger(project, null);
      ExecutionEventLogger result = new ExecutionEventLogger(project, build == builds ? new IllegalStateException("There are test failures") : null);
      Maven$ExecutionListener_sessionStarted_Probe.onEnter(maven, maven);
      Maven$ExecutionListener_projectStarted_Probe.onEnter(maven, maven);
      Maven$ExecutionListener_mojoStarted_Probe.onEnter(maven, maven);
      for (String name : List.of("adds", "subtracts", "divides")) {
        TestDescriptor test = new AbstractTestDescriptor(UniqueId.forEngine("junit-jupiter").append("method", name + "()"),
            name + "()", MethodSource.from(testClass, name)) {
          @Override
          public Type getType() {
            return Type.TEST;
          }
        };
        JUnitTests$ExecutionListenerAdapter_executionStarted_Probe.onEnter(test);
        Thread.sleep(350);
        JUnitTests$ExecutionListenerAdapter_executionFinished_Probe.onEnter(test, build == builds && name.equals("divides")
            ? TestExecutionResult.failed(new AssertionError("expected: <2> but was: <0>")) : TestExecutionResult.successful());
      }
      Maven$ExecutionListener_mojoEnded_Probe.onEnter(maven, result);
      Maven$ExecutionListener_projectEnded_Probe.onEnter(maven, result);
      Maven$ExecutionListener_sessionEnded_Probe.onEnter(maven, result);
      EventWriter.endSession();
    }
  }

  /** Maven's execution event, session, project and test mojo, as far as the probes read them. */
  public static final class ExecutionEventLogger {
    private final String project;
    private final Exception exception;

    ExecutionEventLogger(String project, Exception exception) {
      this.project = project;
      this.exception = exception;
    }

    public Object getSession() { return this; }
    public Object getRequest() { return this; }
    public List<String> getGoals() { return List.of("test"); }
    public String getBaseDirectory() { return "/work/" + project; }
    public File getPom() { return new File(getBaseDirectory(), "pom.xml"); }
    public Object getProject() { return this; }
    public String getName() { return project; }
    public File getFile() { return getPom(); }
    public String getGroupId() { return "com.example"; }
    public String getArtifactId() { return project; }
    public String getVersion() { return "1.0"; }
    public Object getMojoExecution() { return this; }
    public Object getMojoDescriptor() { return this; }
    public Object getPluginDescriptor() { return this; }
    public String getId() { return "org.apache.maven.plugins:maven-surefire-plugin:3.5.2"; }
    public String getExecutionId() { return "default-test"; }
    public String getFullGoalName() { return "surefire:test"; }
    public String getLifecyclePhase() { return "test"; }
    public Exception getException() { return exception; }
    public Object getResult() { return this; }
    public boolean hasExceptions() { return exception != null; }
  }

  private static String run(Path home, boolean acceptEula, String... job) throws Exception {
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    if (acceptEula) {
      assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    }
    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      JobProcess run = JobProcess.runMain(home, xvfb.display(), Probe.class.getName(), "", job);
      assertEquals(0, run.exitCode, run.toString());
      return run.output;
    }
  }

  private static String log(Path home) throws IOException {
    try (Stream<Path> logs = Files.list(home.resolve(".yjp/log"))) {
      return logs.map(file -> {
        try {
          return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }).collect(Collectors.joining());
    }
  }

  /** Child-JVM main (args: the job): starts the monitor with AppLauncher.main, runs the job, prints what it sees. */
  static final class Probe {
    private static Robot robot;

    public static void main(String[] args) throws Exception {
      Thread main = new Thread(() -> AppLauncher.main(new String[0]), "main");
      main.start();
      Thread.sleep(500);
      robot = new Robot();
      switch (args[0]) {
        case "window" -> {
          waitFor("Acme Profiler 2026.3 - Software License Agreement");
          // The frame is queued after the agreement is asked for, so it may show a moment later.
          waitFor("showing: WelcomePanel");
          System.out.println("probe: shows the licence agreement");
          System.out.println("probe: main is " + main.getState() + " in " + Stream.of(main.getStackTrace())
              .filter(frame -> frame.getClassName().startsWith("com.alvero."))
              .map(frame -> frame.getClassName() + "." + frame.getMethodName()).collect(Collectors.joining(" < ")));
        }
        case "repository" -> {
          waitFor("showing: WelcomePanel");
          click("Open repository...");
          waitFor("Open Repository");
          click("Local");
          click("Next >");
          onEdt(() -> find(JTextComponent.class, field -> field.getText().isEmpty()).setText(args[1]));
          click("Finish");
          waitFor("Build summary");
          printTexts();
          click("Open");
          waitFor("Build events");
          click("Build events");
          click("File");
          click("Export to...");
          waitFor("Export to");
          JTextComponent name = onEdt(() -> find(JTextComponent.class, field -> "Event log".equals(field.getText())));
          onEdt(() -> name.setText(args[2]));
          clickAt(name);
          robot.keyPress(KeyEvent.VK_ENTER);
          robot.keyRelease(KeyEvent.VK_ENTER);
          waitFor("The view has been exported to " + args[2]);
          printTexts();
        }
        case "demo" -> {
          waitFor("showing: WelcomePanel");
          click("Open demo repository");
          waitFor("Build summary");
          printTexts();
        }
        case "menus" -> {
          waitFor("showing: WelcomePanel");
          click("Open demo repository");
          waitFor("Build summary");
          click("Open");
          waitFor("Build events");
          click("Build events");
          clickAt(onEdt(() -> find(JTable.class, table -> true)));
          menu("File", "Select Next Tab");
          menu("File", "Select Next Tab");
          menu("File", "Select Previous Tab");
          System.out.println("probe: section " + onEdt(() -> {
            ClosableTabPane sections = find(ClosableTabPane.class, pane -> true);
            return sections.getTitleAt(sections.getSelectedIndex()) + ", close tab " + sections.isTabClosable(0);
          }));
          menu("File", "Close Build");
          waitFor("There are 4 monitored builds", "probe: build closed");
          menu("Settings", "Dark");
          menu("Settings", "Proxy...");
          waitFor("Configure Proxy", "probe: proxy settings");
          click("Cancel");
          menu("Help", "Acme Java Profiler Help");
          menu("Help", "About Acmesoft Java Profiler");
          waitFor("About Acmesoft Java Profiler", "probe: about");
          click("OK");
          menu("File", "Close Repository");
          waitFor("Open demo repository", "probe: repository closed");
          menu("File", "Exit...");
          waitFor("Do you really want to exit Acme Analyzer?", "probe: exit asked");
          click("Exit");
          Thread.sleep(10_000);
          System.out.println("probe: still running");
        }
        case "setup" -> {
          waitFor("showing: WelcomePanel");
          click("Monitor builds in IDE or command line...");
          waitFor("Monitor Builds in IDE or Command Line");
          click("Command line");
          click("Next >");
          onEdt(() -> find(JTextComponent.class, field -> field.getText().isEmpty()).setText("myproject"));
          click("Open Instructions");
          Thread.sleep(2000);
          System.out.println("probe: listed " + onEdt(() -> find(JLabel.class, label -> "myproject".equals(label.getText())).getText()));
          click("Monitor builds on continuous integration server");
          Thread.sleep(1000);
        }
        default -> throw new IllegalArgumentException(args[0]);
      }
      System.out.flush();
      Runtime.getRuntime().halt(0);
    }

    static void menu(String menu, String item) throws Exception {
      click(menu);
      click(item);
    }

    static void waitFor(String text, String done) throws Exception {
      waitFor(text);
      System.out.println(done);
    }

    /** Prints the showing windows until one's line contains text, or a showing component has it (60 s at most). */
    static void waitFor(String text) throws Exception {
      List<String> lines = List.of();
      for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
        Thread.sleep(300);
        // The text is looked for first, so the windows printed are those showing once it is there.
        boolean shown = onEdt(() -> shows(text));
        lines = onEdt(() -> Stream.of(Window.getWindows()).filter(Window::isShowing).map(Probe::describe).toList());
        if (shown || lines.stream().anyMatch(line -> line.contains(text))) {
          lines.forEach(System.out::println);
          return;
        }
      }
      throw new AssertionError("not shown: " + text + " in " + lines);
    }

    static boolean shows(String text) {
      try {
        find(Component.class, it -> textOf(it) != null && textOf(it).contains(text));
        return true;
      } catch (AssertionError e) {
        return false;
      }
    }

    /** A label's, button's or text field's text, as one line without HTML tags. */
    static String textOf(Component c) {
      String text = c instanceof JLabel label ? label.getText() : c instanceof AbstractButton button ? button.getText()
          : c instanceof JTextComponent field ? field.getText() : null;
      return text == null ? null : text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** Prints the texts of the showing labels, buttons and text fields ("text: ..."). */
    static void printTexts() throws Exception {
      List<Component> all = new ArrayList<>();
      onEdt(() -> Stream.of(Window.getWindows()).forEach(window -> collect(window, all)));
      all.stream().map(Probe::textOf).filter(text -> text != null && !text.isBlank()).map(text -> "text: " + text)
          .forEach(System.out::println);
    }

    /** Clicks, with the mouse, the showing label or button that has this text. */
    static void click(String text) throws Exception {
      clickAt(onEdt(() -> find(Component.class, it -> text.equals(textOf(it)))));
    }

    static void clickAt(Component c) throws Exception {
      Point at = onEdt(() -> {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
      });
      robot.mouseMove(at.x, at.y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(700);
    }

    static <T extends Component> T find(Class<T> type, java.util.function.Predicate<T> test) {
      List<Component> found = new ArrayList<>();
      for (Window window : Window.getWindows()) {
        collect(window, found);
      }
      return found.stream().filter(type::isInstance).map(type::cast).filter(test).reduce((a, b) -> b)
          .orElseThrow(() -> new AssertionError("no such " + type.getSimpleName()));
    }

    private static void collect(Component component, List<Component> found) {
      if (!component.isShowing()) return;
      found.add(component);
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) collect(child, found);
      }
    }

    interface EdtCall<T> {
      T call() throws Exception;
    }

    static <T> T onEdt(EdtCall<T> call) throws Exception {
      AtomicReference<T> result = new AtomicReference<>();
      AtomicReference<Exception> error = new AtomicReference<>();
      EventQueue.invokeAndWait(() -> {
        try {
          result.set(call.call());
        } catch (Exception e) {
          error.set(e);
        }
      });
      if (error.get() != null) throw error.get();
      return result.get();
    }

    static void onEdt(Runnable run) throws Exception {
      EventQueue.invokeAndWait(run);
    }

    private static String describe(Window window) {
      String title =
          window instanceof Frame frame ? frame.getTitle() : window instanceof Dialog dialog ? dialog.getTitle() : "";
      JMenuBar bar = window instanceof JFrame frame ? frame.getJMenuBar() : null;
      String menus = bar == null ? "" : IntStream.range(0, bar.getMenuCount()).mapToObj(bar::getMenu)
          .filter(Objects::nonNull).map(JMenu::getText).collect(Collectors.joining(", "));
      Set<String> welcome = new TreeSet<>();
      List<Component> all = new ArrayList<>();
      collect(window, all);
      all.stream().map(c -> c.getClass().getSimpleName()).filter(name -> name.startsWith("Welcome")).forEach(welcome::add);
      return (window.getOwner() != null || window instanceof Dialog ? "dialog: " : "window: ") + window.getClass().getName()
          + " | " + title + " | menus: " + menus + " | showing: " + String.join(", ", welcome);
    }
  }
}

package com.alvero;

import com.alvero.youmonitor.injection.AppLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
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
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

  private static String run(Path home, boolean acceptEula, String job) throws Exception {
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
          System.out.println("probe: shows the licence agreement");
          System.out.println("probe: main is " + main.getState() + " in " + Stream.of(main.getStackTrace())
              .filter(frame -> frame.getClassName().startsWith("com.alvero."))
              .map(frame -> frame.getClassName() + "." + frame.getMethodName()).collect(Collectors.joining(" < ")));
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

    /** Prints the showing windows until one's line contains text (60 s at most). */
    static void waitFor(String text) throws Exception {
      List<String> lines = List.of();
      for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
        Thread.sleep(300);
        lines = onEdt(() -> Stream.of(Window.getWindows()).filter(Window::isShowing).map(Probe::describe).toList());
        if (lines.stream().anyMatch(line -> line.contains(text)) || onEdt(() -> shows(text))) {
          lines.forEach(System.out::println);
          return;
        }
      }
      throw new AssertionError("not shown: " + text + " in " + lines);
    }

    static boolean shows(String text) {
      try {
        find(Component.class, it -> text.equals(textOf(it)));
        return true;
      } catch (AssertionError e) {
        return false;
      }
    }

    static String textOf(Component c) {
      return c instanceof JLabel label ? label.getText() : c instanceof AbstractButton button ? button.getText() : null;
    }

    /** Clicks, with the mouse, the showing label or button that has this text. */
    static void click(String text) throws Exception {
      Point at = onEdt(() -> {
        Component c = find(Component.class, it -> text.equals(textOf(it)));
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

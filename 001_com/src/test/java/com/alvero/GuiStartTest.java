package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Main with no command on an X display (Xvfb), after -accept-eula: the main window opens with its menus and the
 * Welcome page, then the licence check stops the start - with no licence the activation is opened (an error dialog
 * in its place with the stand-in agent library) and the start never gets past the check.
 */
class GuiStartTest {
  @Test
  void mainWindowOpensThenLicenceCheckStopsTheStart(@TempDir Path home) throws Exception {
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);

    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      JobProcess run = JobProcess.runMain(home, xvfb.display(), Probe.class.getName(), "");

      String out = run.toString();
      assertEquals(0, run.exitCode, out);
      assertTrue(out.contains("window: com.alvero.ui.MainFrame | Sample Application 2026.3.171"), out);
      assertTrue(out.contains("| menus: File, Profile, View, Memory, CPU, Settings, Tools, Help |"), out);
      assertTrue(out.contains("| showing: WelcomeContainer, WelcomePanel"), out);
      // The licence check: with no licence the activation was opened (a dialog shows in its place), the start is
      // still held in AppLauncher.start and Main.main never returned.
      assertTrue(out.contains("\ndialog: "), out);
      assertTrue(out.contains("probe: main is WAITING in com.alvero.support.Utils.getOrThrow"
          + " < com.alvero.injection.AppLauncher.start <"), out);
      assertFalse(out.contains("probe: main returned"), out);
      String log;
      try (Stream<Path> logs = Files.list(home.resolve(".yjp/log"))) {
        log = logs.map(file -> {
          try {
            return Files.readString(file, StandardCharsets.UTF_8);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        }).collect(Collectors.joining());
      }
      assertTrue(log.contains("com.alvero.license.LicenseRefresher.openActivation"), log);
    }
  }

  /**
   * Child-JVM main: calls Main.main(args) as the launcher does; every half second prints each newly seen visible
   * window ("window:"/"dialog:" class | title | menus | showing Welcome* components). Once a dialog shows, or
   * after 60 s, it prints where the main thread is and halts with 0; an exit of the program ends it before that.
   */
  static final class Probe {
    public static void main(String[] args) throws Exception {
      Thread main = Thread.currentThread();
      Thread poller = new Thread(() -> {
        Set<String> seen = new LinkedHashSet<>();
        long deadline = System.nanoTime() + 60_000_000_000L;
        try {
          while (System.nanoTime() < deadline && !seen.stream().anyMatch(line -> line.startsWith("dialog: "))) {
            Thread.sleep(500);
            List<String> lines = new ArrayList<>();
            EventQueue.invokeAndWait(() -> Stream.of(Window.getWindows()).filter(Window::isShowing)
                .forEach(window -> lines.add(describe(window))));
            lines.stream().filter(seen::add).forEach(System.out::println);
          }
        } catch (Exception e) {
          e.printStackTrace(System.out);
        }
        System.out.println("probe: main is " + main.getState() + " in " + Stream.of(main.getStackTrace())
            .filter(frame -> frame.getClassName().startsWith("com.alvero."))
            .map(frame -> frame.getClassName() + "." + frame.getMethodName()).collect(Collectors.joining(" < ")));
        System.out.flush();
        Runtime.getRuntime().halt(0);
      }, "gui-start-probe");
      poller.setDaemon(true);
      poller.start();
      Main.main(args);
      System.out.println("probe: main returned");
    }

    private static String describe(Window window) {
      String title =
          window instanceof Frame frame ? frame.getTitle() : window instanceof Dialog dialog ? dialog.getTitle() : "";
      JMenuBar bar = window instanceof JFrame frame ? frame.getJMenuBar() : null;
      String menus = bar == null ? "" : IntStream.range(0, bar.getMenuCount()).mapToObj(bar::getMenu)
          .filter(Objects::nonNull).map(JMenu::getText).collect(Collectors.joining(", "));
      Set<String> welcome = new TreeSet<>();
      collectWelcome(window, welcome);
      return (window instanceof Dialog ? "dialog: " : "window: ") + window.getClass().getName() + " | " + title
          + " | menus: " + menus + " | showing: " + String.join(", ", welcome);
    }

    private static void collectWelcome(Component component, Set<String> names) {
      if (component.isShowing() && component.getClass().getSimpleName().startsWith("Welcome")) {
        names.add(component.getClass().getSimpleName());
      }
      if (component instanceof Container container) {
        for (Component child : container.getComponents()) {
          collectWelcome(child, names);
        }
      }
    }
  }
}

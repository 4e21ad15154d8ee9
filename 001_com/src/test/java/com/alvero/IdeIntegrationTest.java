package com.alvero;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.support.TempFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JTextField;

import static com.alvero.GuiStartTest.Probe.await;
import static com.alvero.GuiStartTest.Probe.click;
import static com.alvero.GuiStartTest.Probe.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The IDE integration of a UI started behind the licence check (as SnapshotTabTest's probe starts it), on an X display
 * (Xvfb): the wizard (Profile from within the IDE) shows the chosen IDE's page, the NetBeans install writes into the
 * IDE's installation and the user folder that its netbeans.conf names, and a second start with the session search id
 * that an IDE plug-in passes hands the session and its file to the running UI. Each UI keeps its marker files in a
 * folder of the test, not in /tmp, where other UIs of this machine are found.
 */
class IdeIntegrationTest {
  @Test
  void wizardShowsTheChosenIdesPage(@TempDir Path home) throws Exception {
    String out = runUi(home, "IntelliJ IDEA").toString();
    assertTrue(out.contains("probe: page: IntelliJ IDEA is configured to use the non-standard plugins directory:\n"),
        out);
  }

  @Test
  void netBeansInstallWritesIntoTheInstallationAndTheUserFolder(@TempDir Path home) throws Exception {
    // The jar comes from the build, so this test fails when it has not been built.
    File built = CommandBuilder.resolveInstallationFile("lib/netbeans-plugin/com-alvero-plugin-netbeans.jar");
    assertTrue(built.isFile(), "the build puts 005's jar where the NetBeans install looks for it: " + built);
    // The NetBeans module and its config file are not in these sources: made-up ones beside the built jar.
    Path plugins = Files.createDirectories(home.resolve("installation/lib/netbeans-plugin"));
    // The built jar and a minimal module descriptor are placed where the install copies from.
    Files.copy(built.toPath(), plugins.resolve(built.getName()));
    Files.writeString(plugins.resolve("com-alvero-plugin-netbeans.xml"), "<module/>\n");
    Path moduleJar = plugins.resolve("alvero-for-netbeans.jar");
    try (JarOutputStream module = new JarOutputStream(Files.newOutputStream(moduleJar))) {
      module.putNextEntry(new JarEntry("manifest-template.mf"));
      module.write("Manifest-Version: 1.0\nOpenIDE-Module: com.alvero.plugin.netbeans\n\n".getBytes(UTF_8));
    }
    // A made-up NetBeans with what NetBeansInstaller checks for; its user folder is under the user's home.
    Path netbeans = home.resolve("netbeans");
    for (String dir : new String[] {"bin", "ide", "platform/core", "etc", "enterprise"}) {
      Files.createDirectories(netbeans.resolve(dir));
    }
    Files.writeString(netbeans.resolve("bin/netbeans"), "");
    Files.writeString(netbeans.resolve("platform/core/core.jar"), "currentVersion=Apache NetBeans Platform Dev\n");
    // The user folder is ${HOME}/.netbeans/22. The child's user.home is the test folder (see
    // useFolder), so the assertions below look under home.
    Files.writeString(netbeans.resolve("etc/netbeans.conf"), "netbeans_default_userdir=\"${HOME}/.netbeans/22\"\n");

    // These arguments become Wizard's args[1..3]: the IDE tile, the profiler installation and the
    // IDE folder.
    String out = runUi(home, "NetBeans", home.resolve("installation").toString(), netbeans.toString()).toString();
    assertTrue(out.contains("probe: page: NetBeans installation directory:\n"), out);
    assertTrue(out.contains("probe: NetBeans plugin has been installed to:"), out);
    assertTrue(Files.isRegularFile(home.resolve(".netbeans/22/modules/alvero-for-netbeans.jar")), out);
    assertTrue(Files.isRegularFile(home.resolve(".netbeans/22/config/Modules/com-alvero-plugin-netbeans.xml")), out);
    // Files.mismatch returns -1 only when both files have identical content, so the built jar must
    // also be copied into the IDE's enterprise/ant/nblib.
    assertEquals(-1, Files.mismatch(built.toPath(), netbeans.resolve("enterprise/ant/nblib/" + built.getName())), out);
  }

  @Test
  void sessionSearchIdIsTakenByTheRunningUi(@TempDir Path home) throws Exception {
    // Without Xvfb the test is skipped rather than failed.
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    // The licence agreement is accepted once in this home, which every later start here shares.
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      // runMain blocks until its child ends, so the first UI runs on another thread. The supplier
      // cannot throw checked exceptions, so they are wrapped.
      CompletableFuture<JobProcess> ui = CompletableFuture.supplyAsync(() -> {
        try {
          return JobProcess.runMain(home, xvfb.display(), RunningUi.class.getName(), "", home.toString());
        } catch (IOException | InterruptedException e) {
          throw new IllegalStateException(e);
        }
      });
      // Waits up to 60 s for the first UI's marker file in home. It stops early if that UI has
      // already ended, so its own output explains the failure.
      for (long end = System.nanoTime() + 60_000_000_000L; markers(home).length == 0 && !ui.isDone(); ) {
        assertTrue(System.nanoTime() < end, "the UI made no marker");
        Thread.sleep(250);
      }
      // The second start uses the same folder, so it looks for running UIs among the same markers
      // and should hand on the session and file instead of opening its own UI.
      JobProcess second = JobProcess.runMain(home, xvfb.display(), InTempFolder.class.getName(), "", home.toString(),
          "-session_search_id=IDE-SESSION-1", "-open", home.resolve("app.jfr").toString());
      // Blocks until the first UI prints and halts.
      String out = ui.get().toString();
      assertEquals(0, second.exitCode, second + "\n" + out);
      // The file reaches the snapshot opening, whose own licence check refuses it.
      assertTrue(out.contains("probe: the running UI shows: Profiler is not activated\n"), out);
      assertFalse(second.output.contains("No running instances were found"), second.toString());
    }
  }

  private static File[] markers(Path home) {
    // listFiles returns null when the folder cannot be listed; that case becomes an empty array.
    File[] found = home.toFile().listFiles(file -> file.getName().startsWith(TempFiles.UI_FILE_PREFIX));
    return found == null ? new File[0] : found;
  }

  /** Starts the UI on a display in a child JVM and runs Wizard in it: the run's output. */
  private static JobProcess runUi(Path home, String... wizardArgs) throws Exception {
    assumeTrue(JobProcess.Xvfb.onPath(), "no Xvfb on the PATH");
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    try (JobProcess.Xvfb xvfb = JobProcess.Xvfb.start()) {
      // home goes first, so Wizard sees the folder at args[0] and the wizard arguments from
      // args[1] on.
      String[] args = new String[wizardArgs.length + 1];
      args[0] = home.toString();
      System.arraycopy(wizardArgs, 0, args, 1, wizardArgs.length);
      // Returns only after the child has ended, so the display stays up for the whole run before
      // try-with-resources stops Xvfb.
      return JobProcess.runMain(home, xvfb.display(), Wizard.class.getName(), "", args);
    }
  }

  /** Points TempFiles' folder (the UI markers) at dir; the user's home is dir as well. */
  static void useFolder(String dir) throws ReflectiveOperationException {
    // user.home is also set, so paths the program derives from the user's home land in the test
    // folder.
    System.setProperty("user.home", dir);
    // cacheDir is a private static field, reached by name.
    Field cacheDir = TempFiles.class.getDeclaredField("cacheDir");
    cacheDir.setAccessible(true);
    cacheDir.set(null, new File(dir));
  }

  /** Child-JVM main: Main.main(args after the first) with its temporary files in args[0]. */
  static final class InTempFolder {
    public static void main(String[] args) throws Exception {
      useFolder(args[0]);
      // Drops the folder argument and passes the rest to Main unchanged.
      Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
  }

  /** Child-JVM main (args: the folder): a running UI that prints what it shows once another start hands it on. */
  static final class RunningUi {
    public static void main(String[] args) throws Exception {
      useFolder(args[0]);
      SnapshotTabTest.Probe.startBehindLicenceCheck();
      try {
        System.out.println("probe: the running UI shows: " + text(await("Profiler is not activated")));
      } catch (Throwable e) {
        System.out.println("probe: failed: " + e);
      }
      System.out.flush();
      // halt ends the child even while UI threads still run, and without shutdown hooks. Output is
      // flushed first because halt does not flush it.
      Runtime.getRuntime().halt(0);
    }
  }

  /**
   * Child-JVM main (args: the folder, the IDE tile, and for an install the installation of the profiler and the IDE's
   * folder): opens the wizard from the Welcome page, picks the tile, goes Next and prints the page's first line; with
   * an IDE folder it installs there and prints the result message.
   */
  static final class Wizard {
    public static void main(String[] args) throws Exception {
      useFolder(args[0]);
      // The installation directory property is set only for an install run.
      if (args.length > 2) {
        System.setProperty(CommandBuilder.installationDirProperty, args[2]);
      }
      SnapshotTabTest.Probe.startBehindLicenceCheck();
      try {
        click(await("Profile from within the IDE..."));
        // As root, the wizard first advises running it as the IDE's user.
        Component tile = await(c -> text(c).equals(args[1]) || text(c).equals("Continue"), "the IDE tiles");
        if (text(tile).equals("Continue")) {
          click(tile);
          tile = await(args[1]);
        }
        // The matched component may be a label inside the tile. Its ancestors are walked up to the
        // first one with a mouse listener, the clickable tile. If none has one, getParent ends at
        // null and the NPE is caught below.
        while (tile.getMouseListeners().length == 0) {
          tile = tile.getParent();
        }
        click(tile);
        click(await("Next >"));
        // The page's first line starts with the IDE name but is not the bare tile label.
        Component page = await(c -> text(c).startsWith(args[1]) && !text(c).equals(args[1]), "the page");
        System.out.println("probe: page: " + text(page));
        if (args.length > 3) {
          JTextField path = (JTextField) await(c -> c instanceof JTextField field && field.isEditable(), "the path");
          // Swing components are changed on the event dispatch thread.
          EventQueue.invokeAndWait(() -> path.setText(args[3]));
          click(await("Install Plugin"));
          click(await("Continue"));
          Component done = await(c -> text(c).startsWith(args[1] + " plugin has been installed to:"), "the result");
          // Newlines are flattened so the whole message sits on one probe line, which the test
          // matches.
          System.out.println("probe: " + text(done).replace('\n', ' '));
        }
      } catch (Throwable e) {
        System.out.println("probe: failed: " + e);
        e.printStackTrace(System.out);
      }
      System.out.flush();
      Runtime.getRuntime().halt(0);
    }
  }
}

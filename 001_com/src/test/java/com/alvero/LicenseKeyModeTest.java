package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main -license-key=: the entered text is stored as it was typed, for the licence holder to check later. The
 * text here is no key: it only shows where the option writes, and that a licensed mode refuses it.
 */
class LicenseKeyModeTest {
  @Test
  void licenseKeyIsStoredInTheSettingsFolder(@TempDir Path home) throws Exception {
    JobProcess run = JobProcess.run(home, "-license-key=entered-text");
    assertEquals(0, run.exitCode, run.toString());
    assertTrue(run.output.contains("License key has been entered."), run.toString());
    // trim drops the line end after the stored text.
    assertEquals("#key=entered-text", Files.readString(home.resolve(".yjp/am.txt")).trim());
  }

  /**
   * A made-up key, then -export: the licence check refuses it with the program's own message. A key without its own
   * licence server is activated at the product site (yk.site), pointed here at a closed port of this machine.
   */
  @Test
  void licensedModeRefusesAMadeUpKey(@TempDir Path home) throws Exception {
    // The agreement is accepted first, in the same home, so the export run gets as far as the
    // licence check.
    assertEquals(0, JobProcess.run(home, "-accept-eula").exitCode);
    assertEquals(0, JobProcess.run(home, "-license-key=MADEUP").exitCode);
    int closedPort;
    // Binding port 0 picks a free port. Closing the socket leaves nothing of this test listening
    // there, so connections to it are refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    JobProcess run = JobProcess.runMain(home, null, OnSite.class.getName(), "", "http://127.0.0.1:" + closedPort,
        "-export", home.resolve("app.jfr").toString(), home.resolve("out").toString());
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("LicenseServerException: Cannot connect to the license server"), run.toString());
    // The child gets yk.agent.path from runMain, so the run must fail on the licence and not on
    // loading the native library.
    assertFalse(run.output.contains("UnsatisfiedLinkError"), run.toString());
  }

  /** Child-JVM main: Main.main with the product site (yk.site) at args[0]. */
  static final class OnSite {
    public static void main(String[] args) {
      // Set before Main.main runs.
      System.setProperty("yk.site", args[0]);
      Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
  }
}

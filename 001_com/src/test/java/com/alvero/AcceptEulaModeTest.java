package com.alvero;

import com.alvero.eula.UnacceptedEulaGate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Main -accept-eula: the marker that the headless EULA gate reads is written, and the process ends with 0. */
class AcceptEulaModeTest {
  static {
    // The static block runs once when the class loads, before any test method.
    JobProcess.isolateHome();
  }

  @Test
  void acceptEulaWritesTheMarkerTheGateReads(@TempDir Path home) throws Exception {
    // The gate reads the same .yjp folder under this home that the child process writes.
    Path settings = home.resolve(".yjp");
    // Before: the headless gate (what -export and -extract-performance-snapshot start behind) refuses.
    assertThrows(RuntimeException.class, () -> new UnacceptedEulaGate(settings.toFile()).requestEula());

    JobProcess run = JobProcess.run(home, "-accept-eula");
    assertEquals(0, run.exitCode, run.toString());
    assertTrue(run.output.contains("EULA has been accepted."), run.toString());
    // The marker name is fixed; the gate below has to find exactly this file.
    assertTrue(settings.resolve(".agreement-accepted-1.9").toFile().isFile(), run.toString());

    // A fresh gate, so the answer comes from the file on disk and not from the first gate's state.
    assertTrue(new UnacceptedEulaGate(settings.toFile()).requestEula().get());
  }
}

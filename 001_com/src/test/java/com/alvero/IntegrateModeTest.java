package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Main -integrate: the console server integration wizard lists the servers and leaves on 0. */
class IntegrateModeTest {
  @Test
  void integrateListsServersAndExitsOnZero(@TempDir Path home) throws Exception {
    JobProcess run = JobProcess.runWithInput(home, "0\n", "-integrate");
    assertEquals(0, run.exitCode, run.toString());
    assertTrue(run.output.contains("Choose server to integrate with:"), run.toString());
    assertTrue(run.output.contains("1) GlassFish"), run.toString());
    assertTrue(run.output.contains("Exited"), run.toString());
  }
}

package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Main -integrate: the console server integration wizard lists the servers and leaves on 0 or at the end of input. */
class IntegrateModeTest {
  @Test
  void integrateListsServersAndExitsOnZero(@TempDir Path home) throws Exception {
    // "0" is the choice that leaves the wizard.
    JobProcess run = JobProcess.runWithInput(home, "0\n", "-integrate");
    assertEquals(0, run.exitCode, run.toString());
    assertTrue(run.output.contains("Choose server to integrate with:"), run.toString());
    assertTrue(run.output.contains("1) GlassFish"), run.toString());
    assertTrue(run.output.contains("Exited"), run.toString());
  }

  /** Input that ends at a line prompt (the server's file) ends the wizard with a message and status 1. */
  @Test
  void integrateEndsWhereInputEndsAtAFilePrompt(@TempDir Path home) throws Exception {
    // The first server; the second "1" answers the JVM architecture prompt where there is one, else it is a file
    // that does not exist. Either way the input ends at the file prompt.
    JobProcess run = JobProcess.runWithInput(home, "1\n1\n", "-integrate");
    // Running out of input at a prompt ends with status 1, not 0.
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("Exited: end of input"), run.toString());
  }

  /** GlassFish: a self-closing profiler element is replaced alone; a later config's profiler block stays. */
  @Test
  void integrateGlassFishKeepsTheOtherConfigs(@TempDir Path home) throws Exception {
    Path domain = home.resolve("domain.xml");
    Files.writeString(domain, "<domain><configs>\n"
        + "<config name=\"server-config\"><java-config><profiler name=\"old\" enabled=\"false\"/><jvm-options>-Xmx512m</jvm-options></java-config></config>\n"
        + "<config name=\"default-config\"><java-config><profiler name=\"p2\" enabled=\"true\"></profiler></java-config></config>\n"
        + "</configs></domain>\n");
    // GlassFish, the architecture (or a file that does not exist), the file, then the seven startup options.
    JobProcess run = JobProcess.runWithInput(home, "1\n1\n" + domain + "\n1\n1\n1\n1\n\n\n1\n", "-integrate");
    assertEquals(0, run.exitCode, run.toString());
    String result = Files.readString(home.resolve("domain_yjp.xml"));
    // The later config's paired profiler element is kept unchanged.
    assertTrue(result.contains("<config name=\"default-config\"><java-config><profiler name=\"p2\""), result);
    // The self-closing profiler element of the first config is replaced.
    assertTrue(!result.contains("name=\"old\""), result);
  }
}

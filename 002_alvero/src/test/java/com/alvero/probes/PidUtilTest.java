package com.alvero.probes;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PidUtilTest {
  @Test
  void pidOfAStartedProcess() throws Exception {
    // Starts "java -version" from the running JDK, so a real child process exists on any platform.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-version").start();
    try {
      assertEquals(process.pid(), PidUtil.getPid(process));
    }
    finally {
      // Destroyed and waited for, so no child outlives the test.
      process.destroy();
      process.waitFor();
    }
  }
}

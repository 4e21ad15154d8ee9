package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main -license-key=: the entered text is stored as it was typed, for the licence holder to check later. The
 * text here is no key: it only shows where the option writes.
 */
class LicenseKeyModeTest {
  @Test
  void licenseKeyIsStoredInTheSettingsFolder(@TempDir Path home) throws Exception {
    JobProcess run = JobProcess.run(home, "-license-key=entered-text");
    assertEquals(0, run.exitCode, run.toString());
    assertTrue(run.output.contains("License key has been entered."), run.toString());
    assertEquals("#key=entered-text", Files.readString(home.resolve(".yjp/am.txt")).trim());
  }
}

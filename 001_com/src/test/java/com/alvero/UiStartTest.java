package com.alvero;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Main with no command: the UI start. Without a display it must stop with the console message and status 1
 * before anything of the UI is built; the ui.ini settings file is made first either way.
 */
class UiStartTest {
  @Test
  void uiStartWithoutDisplayStopsWithMessage(@TempDir Path home) throws Exception {
    // The settings file is checked after the failed start too, so it has to be written before the
    // display check stops the run with status 1.
    JobProcess run = JobProcess.run(home);
    assertEquals(1, run.exitCode, run.toString());
    assertTrue(run.output.contains("Cannot start Acme Inspector UI: display is not available"), run.toString());
    assertTrue(home.resolve(".yjp/ui.ini").toFile().isFile(), run.toString());
  }
}

package com.alvero;

import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.snapshot.SnapshotInfo;
import com.sun.management.HotSpotDiagnosticMXBean;
import jdk.jfr.Configuration;
import jdk.jfr.Recording;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * -extract-performance-snapshot, behind the EULA and licence checks that ProfilerLauncher.extractSnapshot runs
 * first: the mode opens the file with SnapshotInfo and asks PerformanceSnapshotExtractor whether it can be
 * extracted. A memory snapshot to extract from is written only by the profiler agent (not part of this
 * project), so the test gives the two inputs this JVM can write for real and checks the mode's refusals.
 */
class ExtractPerformanceSnapshotModeTest {
  static {
    // The static block runs once when the class loads, before the test.
    JobProcess.isolateHome();
  }

  @Test
  void onlyProfilerMemorySnapshotsAreExtracted(@TempDir Path dir) throws Exception {
    File hprof = dir.resolve("self.hprof").toFile();
    // A plain HotSpot heap dump, which the check refuses as HPROF.
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
    assertEquals("Cannot extract performance snapshot from HPROF file",
        PerformanceSnapshotExtractor.checkExtractable(SnapshotInfo.open(hprof)));

    File jfr = dir.resolve("self.jfr").toFile();
    // A recording stopped at once is enough: the check goes by the kind of file, not by its
    // contents.
    try (Recording recording = new Recording(Configuration.getConfiguration("default"))) {
      recording.start();
      recording.stop();
      recording.dump(jfr.toPath());
    }
    assertEquals("It is already a performance snapshot - nothing to do",
        PerformanceSnapshotExtractor.checkExtractable(SnapshotInfo.open(jfr)));
  }
}

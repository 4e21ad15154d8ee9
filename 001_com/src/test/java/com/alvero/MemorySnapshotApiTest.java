package com.alvero;

import com.alvero.api.DaggerApiApp;
import com.alvero.api.MemorySnapshot;
import com.alvero.api.SnapshotImpl;
import com.alvero.config.DeobfuscatorType;
import com.alvero.config.MappingSource;
import com.alvero.eula.EulaMarkers;
import com.alvero.injection.AppConfigModule;
import com.alvero.injection.UiMode;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.WarningList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The memory snapshot API (com.alvero.api.MemorySnapshot) on a heap dump of this JVM. */
class MemorySnapshotApiTest {
  static {
    JobProcess.isolateHome();
  }

  static final class Widget {
    long value;
  }

  @Test
  void countsTheObjectsOfAClassBehindTheLicence(@TempDir Path dir) throws Exception {
    Widget[] widgets = new Widget[321];
    for (int i = 0; i < widgets.length; i++) widgets[i] = new Widget();
    File dump = dir.resolve("self.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);

    // The API starts behind the EULA and the licence: with the EULA accepted and no licence, it refuses.
    SnapshotPaths.YJP_DIR.mkdirs();
    EulaMarkers.setAccepted(SnapshotPaths.YJP_DIR, true);
    RuntimeException refused = assertThrows(RuntimeException.class, () -> new MemorySnapshot(dump));
    assertTrue(String.valueOf(refused.getCause()).contains("NoLicenseException"), String.valueOf(refused));

    // Behind the check: the snapshot that SnapshotImpl opens with the API's own component.
    var app = DaggerApiApp.builder().confModule(new AppConfigModule(UiMode.HEADLESS)).build();
    SnapshotImpl snapshot = new SnapshotImpl(new Database(app.getFilterManager(), dump, new WarningList(), null,
        new LoadOptions(new MappingSource(DeobfuscatorType.NONE, null)), null));
    // The class attribute is a regular expression.
    String widgetFilter = "<objects class=\"com\\.alvero\\.MemorySnapshotApiTest\\$Widget\"/>";
    assertEquals(widgets.length, snapshot.getObjectCount(widgetFilter));
    assertEquals(widgets.length * 24L, snapshot.getShallowSize(widgetFilter));
    snapshot.dispose();
  }
}

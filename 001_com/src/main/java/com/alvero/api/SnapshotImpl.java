/*
 * Loads a memory snapshot file into a Database, or wraps one already loaded, and answers filter
 * queries over its heap. The first file-based construction builds a headless app component, starts
 * it and caches it in a static field that every later instance shares. Each query parses its
 * filter and evaluates it on the heap to get a marker of object ids, then reads that marker.
 */
package com.alvero.api;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.Heap;
import com.alvero.filter.XmlQuery;
import com.alvero.config.DeobfuscatorType;
import com.alvero.config.MappingSource;
import com.alvero.injection.AppConfigModule;
import com.alvero.injection.Bootstrap2;
import com.alvero.injection.UiMode;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.LoadOptions;
import com.alvero.snapshot.WarningList;
import com.alvero.support.CpuArch;
import com.alvero.util2.Logging;
import com.alvero.support.SystemProperties;

import java.io.File;

public final class SnapshotImpl {
  @Nullable2 private static ApiApp ourApp;

  private final @NotNull Database myDb;

  private @NotNull ApiApp getApp() {
    // Returns the cached component, so logging setup and app start run only on the first
    // file-based construction.
    if (ourApp != null) return ourApp;
    Logging.configure();
    // The property defaults to true, so Bootstrap2.initialize() runs unless the property is set to
    // false.
    if (SystemProperties.getBoolean("yk.api.own.logger", true)) {
      Bootstrap2.initialize();
    }
    final var app = DaggerApiApp.builder()
      .confModule(new AppConfigModule(UiMode.HEADLESS))
      .build();
    // The component is started before it is cached, so a start that throws leaves ourApp null and
    // the next call tries again.
    new ApiStarter(app).start();
    ourApp = app;
    return app;
  }

  public SnapshotImpl(final File memorySnapshotFile, final @NotNull ObfuscatorType obfuscatorType, final File obfuscationMappingFile) {
    // Checked first, so a JVM that is not 64-bit gets no mapping or app setup at all.
    if (!CpuArch.detect().is64Bit()) throw new RuntimeException("MemorySnapshot API is supported on 64-bit Java only");
    // The switch expression must cover every enum constant, and each constant maps one to one onto
    // the internal type.
    final var deobfuscatorType = switch (obfuscatorType) {
      case NONE -> DeobfuscatorType.NONE;
      case PROGUARD -> DeobfuscatorType.PROGUARD;
      case ZELIX_KLASSMASTER -> DeobfuscatorType.ZKM;
      case ALLATORI -> DeobfuscatorType.ALLATORI;
      case RETRO_GUARD -> DeobfuscatorType.RETRO_GUARD;
      case YGUARD -> DeobfuscatorType.YGUARD;
      case MCP -> DeobfuscatorType.MCP;
    };
    final @NotNull MappingSource mappingSource = new MappingSource(deobfuscatorType, obfuscationMappingFile);
    final @NotNull LoadOptions loadOptions = new LoadOptions(mappingSource);

    final var app = getApp();
    final var filterManager = app.getFilterManager();
    final var licenseManager = app.getLicenseManager();
    myDb = new Database(filterManager, memorySnapshotFile, new WarningList(), null, loadOptions, licenseManager.getActivatedLicense());
  }

  /**
   * Wraps a Database that was loaded elsewhere and skips both the 64-bit check and app startup.
   */
  public SnapshotImpl(final @NotNull Database db) {
    myDb = db;
  }

  public int getObjectCount(String filterStr) {
    final XmlQuery emptyDataFilter = new XmlQuery("noname", filterStr, true);
    emptyDataFilter.parse();

    final Heap memPart2 = getMemPart();
    MemPartMarker marker = emptyDataFilter.evaluate(memPart2);
    return marker.getCardinality();
  }

  public long getShallowSize(String filterStr) {
    final XmlQuery emptyDataFilter = new XmlQuery("noname", filterStr, true);
    emptyDataFilter.parse();

    long totalSize = 0;

    final Heap memPart2 = getMemPart();
    MemPartMarker marker = emptyDataFilter.evaluate(memPart2);
    BitIterator iter = marker.iterator();
    // Adds the size of each matched id into a long total, so a filter with no match returns 0.
    while (iter.advance()) {
      int objectId = iter.current();
      totalSize += memPart2.getObjectSize(objectId);
    }

    return totalSize;
  }

  private Heap getMemPart() {
    try {
      final Heap memPart2 = myDb.getMemPart();
      // A missing heap and any error from the database are rethrown unchanged through sneakyThrow.
      // Callers get the original exception, not a wrapped one, even though no throws clause is
      // declared.
      if (memPart2 == null) {
        throw new Exception("Snapshot does not contain memory heap information");
      }
      return memPart2;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public void dispose() {
    myDb.dispose();
  }

  // Rethrows any throwable unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

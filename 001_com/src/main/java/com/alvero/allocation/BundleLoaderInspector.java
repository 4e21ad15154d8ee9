package com.alvero.allocation;

import app.hash.IntCollection;
import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.ObjectIntMap;
import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.ag.log.LogFormat;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.codec.value.VersionValue;
import com.alvero.heapdump.phd.HeapReader;
import com.alvero.marker.BitIterator;
import com.alvero.g.d.collections.CollectionAdapter;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.EntryProvider;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Scans a heap snapshot for Felix and Equinox OSGi objects and builds maps between bundles, their
 * class loaders, paths, names and versions, then sorts unassociated loaders into leaked and
 * GC-pending sets.
 */
public class BundleLoaderInspector {

  /**
   * Keyed by Equinox loader ids and by bundle ids alike; the path pass after the scan tells them
   * apart by class.
   */
  public final IntObjectMap<String> bundlePaths;
  /**
   * Names and versions are keyed by loader id for Equinox loaders and by bundle id for Felix
   * bundles and matched Equinox bundles.
   */
  public final IntObjectMap<String> bundleNames;
  public final IntObjectMap<String> bundleVersions;
  public final AbstractTranslatableIdMap loaderToBundle;
  public final AbstractTranslatableIdMap bundleToLoader;
  /**
   * Filled only at the end of the constructor; each loader outside associatedLoaders goes into one
   * of these two sets.
   */
  public final IntCollection leakedLoaders;
  public final IntCollection gcPendingLoaders;

  /**
   * All work happens here, in three steps: one scan of every object, the Equinox path matching,
   * then the leak split. The matching needs bundleByPath and associatedLoaders complete, so it
   * cannot move into the scan.
   */
  public BundleLoaderInspector(@NotNull Heap heap) {
    bundlePaths = new IntObjectMap<String>();
    bundleNames = new IntObjectMap<String>();
    bundleVersions = new IntObjectMap<String>();
    loaderToBundle = new AbstractTranslatableIdMap();
    bundleToLoader = new AbstractTranslatableIdMap();
    leakedLoaders = new IntCollection();
    gcPendingLoaders = new IntCollection();

    // Every Felix and Equinox class loader seen in the heap; the leak check runs over this set
    // once the scan is done.
    final IntList loaders = new IntList();
    // Loaders that a live bundle revision or module wiring still refers to; a loader not in this
    // set counts as orphaned.
    final IntCollection associatedLoaders = new IntCollection();

    // Equinox bundle path to bundle id, filled during the scan and read only after it, so the
    // object iteration order does not matter.
    final ObjectIntMap<String> bundleByPath = new ObjectIntMap<String>();

    final Reporter felixReporter = new Reporter("felix");
    final Reporter equinoxReporter = new Reporter("equinox");

    // A single pass over every object; the handler is chosen by the exact class descriptor, so
    // subclasses of these classes are not matched.
    BitIterator objectIdsIt = heap.getObjectIds().iterator();
    while (objectIdsIt.advance()) {
      int objectId = objectIdsIt.current();
      String className = heap.classOf(objectId).getDescriptor();

      if (className.equals(KnownClasses.FelixClassNames.BUNDLE_CLASS_LOADER_CLASS)) {
        //BundleClassLoader

        mapLoaderToBundle(felixReporter, heap, loaders, objectId);

      } else if (className.equals(KnownClasses.FelixClassNames.FELIX_CLASS)) {
        //Felix

        collectFelixBundles(felixReporter, heap, associatedLoaders, objectId);

      } else if (className.equals(KnownClasses.EquinoxClassNames.EQUINOX_CLASS_LOADER_CLASS)) {

        //EquinoxClassLoader

        collectLoaderInfo(equinoxReporter, heap, loaders, objectId);

      } else if (className.equals(KnownClasses.EquinoxClassNames.EQUINOX_BUNDLE_CLASS)) {

        //EquinoxBundle

        collectBundlePath(equinoxReporter, heap, bundleByPath, objectId);

      } else if (className.equals(KnownClasses.EquinoxClassNames.MODULE_DATABASE_CLASS)) {

        //ModuleDatabase

        collectModuleWirings(equinoxReporter, heap, associatedLoaders, objectId);
      } else {
        // Objects of any other class are passed over.
        Utils.noOp();
      }

    }

    // associate Equinox class loaders with the bundles that have the same path
    if(!bundleByPath.isEmpty()) {
      // This pass needs the full scan done first, because loader paths and bundle paths may arrive
      // in either order.
      bundlePaths.forEachEntry( (loaderId, path) -> {
        // bundlePaths holds bundle ids as well as loader ids, so only entries whose key is an
        // Equinox loader go on.
        boolean is = "org.eclipse.osgi.internal.loader.EquinoxClassLoader".equals(BundleLoaderInspector.classNameOf(heap, loaderId));
        if (is) {
          int loader = loaderId;
          // 0 means no Equinox bundle has this path.
          int bundle = bundleByPath.get(path);
          if (bundle != 0) {

            equinoxReporter.info("bundle " + bundle + " is associated with loader " + loader);

            // Name and version are copied from the loader to the bundle, and the bundle-to-loader
            // link is made, only when a module wiring still points at the loader; the
            // loader-to-bundle link is made either way.
            if (associatedLoaders.contains(loader)) {
              // Name and version are read from the entries that collectLoaderInfo keyed by the
              // loader id.
              bundleNames.put(bundle, bundleNames.get(loader));
              bundleVersions.put(bundle, bundleVersions.get(loader));
              bundleToLoader.put(bundle, loader);
            }

            loaderToBundle.put(loader, bundle);
          }
        }
        return true;
      });
    }

    // A loader outside associatedLoaders that is still strongly reachable is held by something
    // other than its bundle and is reported as leaked; any weaker reachability means the GC can
    // still collect it.
    loaders.forEach(loaderId -> {
      if (!associatedLoaders.contains(loaderId)) {

        ReachabilityLevel level = heap.getReachability(loaderId);
        if (level == ReachabilityLevel.STRONG) {
          logInfo("leaked loader: " + loaderId);
          leakedLoaders.add(loaderId);
        } else {
          logInfo("GC-pending loader: " + loaderId);
          gcPendingLoaders.add(loaderId);
        }
      }

      return true;
    });

    logInfo("total loaders: " + loaders.size());
    logInfo("loader-to-bundle map: " + loaderToBundle.size());
    logInfo("GC-pending loaders: " + gcPendingLoaders.size());
    logInfo("leaked loaders: " + leakedLoaders.size());
    logInfo("total bundles and loaders mapped to path: " + bundlePaths.size() + " (system bundle may be included)");
    logInfo("total bundles and loaders mapped to name: " + bundleNames.size());
    logInfo("total bundles and loaders mapped to version: " + bundleVersions.size());
  }

  /**
   * Felix chain is loader.m_wiring.m_revision.m_bundle; a break at any link is logged and the
   * loader is left unmapped, though it stays in the loader set.
   */
  private void mapLoaderToBundle(@NotNull Reporter reporter, @NotNull Heap heap, @NotNull IntList loaders, int loaderId) {
    reporter.info("loader: " + loaderId);
    // Added before any field is read, so a loader with a broken chain is still leak-checked.
    loaders.add(loaderId);

    // --- Field: m_wiring
    int wiringId = requireField(reporter, heap, loaderId, "m_wiring");
    if (wiringId != 0) {

      // --- Field: m_revision
      int revisionId = requireField(reporter, heap, wiringId, "m_revision");
      if (revisionId != 0) {

        // --- Field m_bundle: org.apache.felix.framework.BundleImpl
        int bundleId = requireFieldOfType(reporter, heap, revisionId, "m_bundle", KnownClasses.FelixClassNames.BUNDLE_IMPL_CLASS);
        if (bundleId != 0) {
          // loader -> bundle
          reporter.info("loader bundle: " + bundleId);
          // Only loaderToBundle is filled here; bundleToLoader for Felix comes from
          // collectRevisionMetadata.
          loaderToBundle.put(loaderId, bundleId);
          return;
        }
      }
    }


    // Reached on any broken link; requireField has already logged which field was null.
    reporter.error("loader refers to no bundle: " + loaderId);
  }

  /**
   * Equinox chain: loader.generation gives the path through content.path, and generation.revision
   * gives symbolicName and version. A missing path does not stop the name and version lookup.
   */
  private void collectLoaderInfo(@NotNull Reporter reporter, @NotNull Heap heap, @NotNull IntList loaders, int equinoxClassLoaderId) {
    reporter.info("loader: " + equinoxClassLoaderId);
    loaders.add(equinoxClassLoaderId);

    // --- Field: generation
    int classpathEntryId = requireField(reporter, heap, equinoxClassLoaderId, "generation");
    if (classpathEntryId == 0) {
      return;
    }

    // --- Field: content: java.io.File
    int fileId = requireFieldOfType(reporter, heap, classpathEntryId, "content", File.class.getName());
    if (fileId != 0) {
      String path = Strings.normalize(HeapReader.readStringField(heap, fileId, "path", null, true));
      if (path != null) {
        reporter.info("loader path: " + path);
        bundlePaths.put(equinoxClassLoaderId, path);
      }
    }

    // -- Field: revision
    int loaderId = requireField(reporter, heap, classpathEntryId, "revision");
    if (loaderId != 0) {
      // --- Field symbolicName
      String bundleName = Strings.normalize(HeapReader.readStringField(heap, loaderId, "symbolicName", null, true));
      if (bundleName!= null) {
        reporter.info("loader name: " + bundleName);
        bundleNames.put(equinoxClassLoaderId, bundleName);
      }

      // A version object of any class other than org.osgi.framework.Version is logged and skipped.
      int versionId = requireFieldOfType(reporter, heap, loaderId, "version", KnownClasses.VERSION_CLASS);
      if (versionId != 0) {
        final String version = readVersion(reporter, heap, versionId);

        if (version != null) {
          reporter.info("loader version: " + version);
          bundleVersions.put(equinoxClassLoaderId, version);
        }
      }
    }

  }

  /**
   * Records the bundle location, without the "reference:file:" prefix, so that the path can be
   * matched to the loader path in the constructor.
   */
  private void collectBundlePath(@NotNull Reporter reporter, @NotNull Heap heap, @NotNull ObjectIntMap<String> bundleByPath, int bundleId) {
    reporter.info("bundle: " + bundleId);

    // --- Field: module
    int hostId = requireField(reporter, heap, bundleId, "module");
    if (hostId == 0) {
      return;
    }

    // --- Field: location
    String rawPath = HeapReader.readStringField(heap, hostId, "location", null, true);
    String path = Strings.normalize(rawPath);

    // Without a location neither bundlePaths nor bundleByPath gets an entry, so this bundle cannot
    // be matched to a loader.
    if (path == null) {
      reporter.error("location is absent");
      return;
    }

    path = stripFilePrefix(path);
    reporter.info("bundle " + bundleId + " path: " + path);

    // Kept under the bundle id, in the same map as the loader paths.
    bundlePaths.put(bundleId, path);

    // A non-zero return means another bundle already held this path; the new bundle replaces it in
    // the map and only an error is logged.
    if (bundleByPath.put(path, bundleId) != 0) {
      reporter.error("multiple bundles for path " + path);
    }
  }

  private void collectFelixBundles(@NotNull Reporter reporter, @NotNull Heap heap, @NotNull IntCollection associatedLoaders, int felixId) {
    reporter.info("felix: " + felixId);

    // Field: m_installedBundles
    int bundlesId = requireField(reporter, heap, felixId, "m_installedBundles");
    if (bundlesId == 0) {
      return;
    }

    // first element of the installed bundles array
    int firstBundleId = heap.getArrayElement(bundlesId, 1);
    if (firstBundleId == 0) {
      reporter.error("m_installedBundles[0] is null");
      return;
    }

    // The map layout is taken from the element's class, and only a keyed layout can be walked as
    // name-to-bundle entries.
    CollectionAdapter collection = heap.classOf(firstBundleId).getLayout();
    if (!(collection instanceof EntryProvider)) {
      reporter.error("m_installedBundles: unexpected helper: " + collection);
      return;
    }

    EntryProvider helper = (EntryProvider) collection;
    EntryCursor entryCursor = helper.entries(heap, firstBundleId);

    while (entryCursor.advance()) {
      int bundleNameId = entryCursor.key();
      int bundleObjectId = entryCursor.value();

      String keyName = BundleLoaderInspector.classNameOf(heap, bundleNameId);
      // Only String keys are used, because the key text becomes the bundle path.
      if (!keyName.equals(String.class.getName())) {
        reporter.error("bundle map: unexpected key: " + keyName);
        continue;
      }

      String bundleClassName = BundleLoaderInspector.classNameOf(heap, bundleObjectId);

      // The framework object itself sits in the bundle map; it gets a path but no revision
      // metadata.
      boolean isFelix = bundleClassName.equals(KnownClasses.FelixClassNames.FELIX_CLASS);

      if (!(isFelix || bundleClassName.equals(KnownClasses.FelixClassNames.BUNDLE_IMPL_CLASS))) {
        reporter.error("bundle map: unexpected value " + bundleClassName);
        continue;
      }

      String path = heap.getStringValue(bundleNameId, true);
      // A key whose text cannot be read is still recorded, under the literal "<null>".
      if (path == null) {
        path = "<null>";
      }

      path = BundleLoaderInspector.stripFilePrefix(path);

      bundlePaths.put(bundleObjectId, path);
      reporter.info("bundle " + bundleObjectId + " path: " + path);


      // The framework object gets a path only; its revisions are not read and no loader is
      // associated for it here.
      if (!isFelix) {
        collectRevisionMetadata(reporter, heap, bundleObjectId, associatedLoaders);
      }

    }

  }

  /**
   * Reads name, version and class loader from the bundle's first revision and marks that loader as
   * associated.
   */
  private void collectRevisionMetadata(@NotNull Reporter reporter, @NotNull Heap heap, int bundleId, @NotNull IntCollection associatedLoaders) {
    // --- Field: m_revisions
    int revisionsId = requireField(reporter, heap, bundleId, "m_revisions");
    if (revisionsId == 0) {
      return;
    }

    CollectionAdapter helper = heap.classOf(revisionsId).getLayout();
    if (helper == null) {
      reporter.error("m_revisions: no collection helper");
      return;
    }

    IntCursor entryCursor = helper.elements(heap, revisionsId);

    // only the first revision is read

    if (entryCursor.advance()) {
      // The cursor index is used as the revision object id.
      int revisionId = entryCursor.index();

      String name = Strings.normalize(HeapReader.readStringField(heap, revisionId, "m_symbolicName", null, true));
      if (name != null) {
        bundleNames.put(bundleId, name);
        reporter.info("bundle " + bundleId + " name: " + name);
      }

      // --- Field: m_version
      int versionObjId = requireField(reporter, heap, revisionId, "m_version");
      if (versionObjId != 0) {

        String versionText = readVersion(reporter, heap, versionObjId);

        if (versionText != null) {
          bundleVersions.put(bundleId, versionText);
          reporter.info("bundle " + bundleId + " version: " + versionText);
        }
      }

      // -- Field: m_wiring
      int wiringId = requireField(reporter, heap, revisionId, "m_wiring");
      if (wiringId != 0) {

        // --- Field m_classLoader:
        int loaderId = requireFieldOfType(reporter, heap, wiringId, "m_classLoader",
            KnownClasses.FelixClassNames.BUNDLE_CLASS_LOADER_CLASS);

        if (loaderId != 0) {

          reporter.info("bundle " + bundleId + " loader: " + loaderId);
          // The only place where a Felix loader joins associatedLoaders; it and bundleToLoader are
          // filled together.
          associatedLoaders.add(loaderId);
          bundleToLoader.put(bundleId, loaderId);
        }
      }

    }
  }

  /**
   * Walks ModuleDatabase.wirings as far as loader.holder.value; only a BundleLoader whose class
   * loader has been created gives an associated EquinoxClassLoader. The system bundle loader is
   * skipped without an error.
   */
  private void collectModuleWirings(@NotNull Reporter reporter, @NotNull Heap heap, @NotNull IntCollection associatedLoaders, int mdbId) {
    reporter.info("module database: " + mdbId);

    // --- Field: wirings: java.util.HashMap
    int wiringsId = requireFieldOfType(reporter, heap, mdbId, "wirings", HashMap.class.getName());
    // The value must be exactly java.util.HashMap; a subclass such as LinkedHashMap is logged as a
    // mismatch and the database is skipped.
    if (wiringsId == 0) {
      return;
    }

    CollectionAdapter helper = heap.classOf(wiringsId).getLayout();
    if (!(helper instanceof EntryProvider)) {
      reporter.error("wirings: unexpected helper: " + helper);
      return;
    }

    EntryProvider prov = (EntryProvider) helper;
    EntryCursor entryCursor = prov.entries(heap, wiringsId);

    while (entryCursor.advance()) {
      // Only the values are read; the keys are ignored.
      int wiringId = entryCursor.value();

      // --- Field: loader: org.eclipse.osgi.internal.container.AtomicLazyInitializer
      int initId = requireFieldOfType(reporter, heap, wiringId, "loader",
          "org.eclipse.osgi.internal.container.AtomicLazyInitializer");
      if (initId == 0) {
        continue;
      }

      // --- Field: holder: java.util.concurrent.atomic.AtomicReference
      int refId = requireFieldOfType(reporter, heap, initId, "holder",
          "java.util.concurrent.atomic.AtomicReference");
      if (refId == 0) {
        continue;
      }

      // --- Field: value
      int valueId = requireField(reporter, heap, refId, "value");

      if (valueId == 0) {
        continue;
      }

      String valueClassName = classNameOf(heap, valueId);
      if (valueClassName.equals("org.eclipse.osgi.internal.loader.SystemBundleLoader")) {
        continue;
      }

      // Any other loader class is logged and skipped, so its class loader is not associated.
      if (!valueClassName.equals("org.eclipse.osgi.internal.loader.BundleLoader")) {
        reporter.error("unexpected loader value: " + valueClassName);
        continue;
      }

      // Checked with readField first, so a loader that was never created is skipped quietly and
      // requireFieldOfType does not log it as null.
      if (readField(reporter, heap, valueId, "classLoaderCreated") == 0) {
        continue;
      }

      // --- Field: classLoaderCreated: org.eclipse.osgi.internal.loader.EquinoxClassLoader
      int classLoaderId = requireFieldOfType(reporter, heap, valueId, "classLoaderCreated",
        KnownClasses.EquinoxClassNames.EQUINOX_CLASS_LOADER_CLASS);

      if (classLoaderId == 0) {
        continue;
      }

      reporter.info("class loader has association: " + classLoaderId);
      associatedLoaders.add(classLoaderId);
    }

  }

  private
  @Nullable2
  String readVersion(@NotNull Reporter reporter, @NotNull Heap heap, int versionObjId) {
    // The version text comes from the VersionValue formatter of the object's class; any other
    // formatter, or none, gives null.
    ValueFormatter layout = heap.classOf(versionObjId).getArrayLayout();
    if (!(layout instanceof VersionValue)) {
      reporter.error("unexpected presentation for version object: " + layout);
      return null;
    }


    VersionValue versionValue = (VersionValue) layout;
    return versionValue.getVersionString(heap, versionObjId);
  }

  @NotNull
  private static String classNameOf(final @NotNull Heap heap, final int objectId) {
    // Id 0 is a null reference; the text "null" keeps string comparisons by callers free of null
    // checks.
    if (objectId == 0)
      return "null";

    String descriptor = heap.classOf(objectId).getDescriptor();
    // Throws rather than returning null, so callers may compare the result directly.
    if (descriptor == null)
      throw new IllegalStateException("Method must not return null");

    return descriptor;
  }

  private static void logInfo(@NotNull String message) {
    Logger2.info("osgi: " + message);
  }

  private static void logError(@NotNull String message) {
    Logger2.warn("osgi: " + message);
  }

  @NotNull
  public static String stripFilePrefix(@NotNull String path) {
    final String prefix = "reference:file:";

    // For example, "reference:file:plugins/a.jar" becomes "plugins/a.jar".
    String result = Strings.removePrefix(path, prefix);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Like readField, but a null value is also logged. The caller still has to check for 0.
   */
  private int requireField(@NotNull Reporter reporter, @NotNull Heap heap, int objectId, @NotNull String fieldName) {
    int id = readField(reporter, heap, objectId, fieldName);
    if (id == 0) {
      // A failed read, already logged by readField, is logged again here as null.
      reporter.error("field " + Strings.quote(fieldName) + " is null");
    }
    return id;
  }

  /**
   * Any lookup failure is logged with its stack trace and turned into 0, so one malformed object
   * cannot stop the scan.
   */
  private int readField(@NotNull Reporter reporter, @NotNull Heap heap, int objectId, @NotNull String fieldName) {
    try {
      return HeapReader.findInheritedField(heap, objectId, fieldName);
    } catch (Exception e) {
      reporter.error("cannot get field " + Strings.quote(fieldName) + ": " + LogFormat.stackTraceOf(e));
    }

    return 0;
  }

  /**
   * Returns 0 both for a null field and for a value of the wrong class, so callers treat a type
   * mismatch as absent.
   */
  private int requireFieldOfType(@NotNull Reporter reporter, @NotNull Heap heap, int objectId, @NotNull String fieldName, @NotNull String expectedType) {
    int id = requireField(reporter, heap, objectId, fieldName);
    if (id == 0) {
      return 0;
    }

    String actualType = heap.classOf(id).getDescriptor();
    // Compared by exact descriptor, so a subclass of the expected type counts as a mismatch.
    if (!actualType.equals(expectedType)) {
      reporter.error("field " + Strings.quote(fieldName) + " value's class is " + actualType + ", expected " + expectedType);
      return 0;
    }

    return id;
  }

  /**
   * Tags messages with the framework name; errors go out at warning level.
   */
  private static final class Reporter {
    @NotNull
    private final String prefix;

    Reporter(@NotNull String prefix) {
      this.prefix = prefix;
    }

    void info(@NotNull String message) {
      // For example, info("loader: 42") on the felix reporter logs "osgi: [felix] loader: 42".
      logInfo("[" + prefix + "] " + message);
    }

    void error(@NotNull String message) {
      logError("[" + prefix + "] " + message);
    }
  }

  /**
   * Matched against exact class descriptors, so subclasses of these classes do not match.
   */
  public static final class KnownClasses {

    public static final String VERSION_CLASS = "org.osgi.framework.Version";

    public static final class FelixClassNames {
      public static final String FELIX_CLASS = "org.apache.felix.framework.Felix";
      public static final String BUNDLE_CLASS_LOADER_CLASS = "org.apache.felix.framework.BundleWiringImpl$BundleClassLoader";
      public static final String BUNDLE_IMPL_CLASS = "org.apache.felix.framework.BundleImpl";
      public static final String BUNDLE_ARCHIVE_CLASS = "org.apache.felix.framework.cache.BundleArchive";
    }

    public static final class EquinoxClassNames {
      public static final String EQUINOX_CLASS_LOADER_CLASS = "org.eclipse.osgi.internal.loader.EquinoxClassLoader";
      public static final String EQUINOX_BUNDLE_CLASS = "org.eclipse.osgi.internal.framework.EquinoxBundle";
      public static final String MODULE_DATABASE_CLASS = "org.eclipse.osgi.container.ModuleDatabase";


    }

  }

}

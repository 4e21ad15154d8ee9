/*
 * Builds, from one pass over a heap snapshot's reachable objects, maps that tie OSGi class loaders
 * to their bundles for Felix and Equinox. It also records each bundle's or loader's path, symbolic
 * name and version. The constructor sends every reachable object, by exact class name, to a reader
 * that follows framework fields. Readers fill the public maps plus three local collections: the
 * loaders seen, the loaders some bundle or wiring claims, and Equinox bundles keyed by path. After
 * the pass it joins Equinox loaders to bundles by shared path, then sorts unclaimed loaders into
 * leaked or GC-pending by reachability.
 */
package com.alvero.alloc;

import com.alvero.allocation.ReachabilityLevel;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Exceptions;
import com.alvero.util2.log.Log;
import com.alvero.core.snapshot.BitMarkerIterator;
import app.hash.IntMap;
import app.hash.IntIntMap;
import app.hash.ObjectIndexMap;
import app.hash.IntBuffer;
import app.hash.IntBitSet;
import com.alvero.g.d.collections.ArrayElements;
import com.alvero.g.d.collections.ArrayCursor;
import com.alvero.g.d.collections.EntryCursor;
import com.alvero.g.d.collections.FlaggedEntryAccess;
import com.alvero.dump.lookup.HeapValueReader;
import com.alvero.alloc.types.VersionAttr;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OsgiLoaderIndex {
  /**
   * Keyed by object id; holds paths for Felix bundles, Equinox bundles and Equinox loaders alike,
   * so the join in the constructor filters entries by the node's class.
   */
  public final IntMap<String> pathById = new IntMap();
  public final IntMap<String> nameById = new IntMap();
  public final IntMap<String> versionById = new IntMap();
  /**
   * Loader id to bundle id: Felix entries come straight from the loader's wiring, Equinox entries
   * from the path join.
   */
  public final IntIntMap bundleByLoader = new IntIntMap();
  /**
   * Bundle id to loader id, filled only when the bundle's side confirms the link (a Felix bundle's
   * first revision, or an Equinox loader found in a module database wiring).
   */
  public final IntIntMap loaderByBundle = new IntIntMap();
  /**
   * Loaders that no bundle or wiring claims and that are still strongly reachable.
   */
  public final IntBitSet leakedLoaders = new IntBitSet();
  /**
   * Loaders that no bundle or wiring claims and whose reachability is anything other than STRONG.
   */
  public final IntBitSet gcPendingLoaders = new IntBitSet();

  public OsgiLoaderIndex(@NotNull HeapSnapshot heap)
  {
    // Every Felix or Equinox class loader met in the pass, in visit order; the final
    // classification walks this buffer.
    IntBuffer loaders = new IntBuffer();
    // Loaders claimed by a bundle or wiring; only loaders outside this set are classified as
    // leaked or GC-pending.
    IntBitSet associated = new IntBitSet();
    // Equinox bundle path to bundle id; a later bundle with the same path replaces the earlier one
    // after an error is logged.
    ObjectIndexMap<String> bundlePaths = new ObjectIndexMap();


    PrefixedLogger felixLogger = new PrefixedLogger("felix");
    PrefixedLogger equinoxLogger = new PrefixedLogger("equinox");

    // Objects come in whatever order the iterator yields, so a loader may be visited before the
    // bundle or module database that claims it; that is why joining and classification wait until
    // the loop ends.
    BitMarkerIterator iterator = heap.getReachableSet().iterator();
    while (iterator.next()) {
      int node = iterator.current();

      String className = heap.getClassInfoOf(node).getName();
      if (className.equals("org.apache.felix.framework.BundleWiringImpl$BundleClassLoader")) {
        readFelixLoader(felixLogger, heap, loaders, node);
      } else if (className.equals("org.apache.felix.framework.Felix")) {
        readFelixBundles(felixLogger, heap, associated, node);
      } else if (className.equals("org.eclipse.osgi.internal.loader.EquinoxClassLoader")) {
        readEquinoxLoader(equinoxLogger, heap, loaders, node);

      } else if (className.equals("org.eclipse.osgi.internal.framework.EquinoxBundle")) {
        readEquinoxBundle(equinoxLogger, heap, bundlePaths, node);


      }
      else if (className.equals("org.eclipse.osgi.container.ModuleDatabase")) {
        readModuleWirings(equinoxLogger, heap, associated, node);
      }
      else {
        MathUtils.checkpoint();
      }

    }


    // Equinox loaders and bundles sharing a path belong together
    if (!bundlePaths.isEmpty()) {
      // For an Equinox loader at path P, the bundle stored under P in bundlePaths is taken as its
      // bundle; e.g. loader 500 and bundle 700 both at "plugins/a.jar" give bundleByLoader 500 to
      // 700.
      this.pathById.forEachEntry((int node, final String path) -> {
        if ("org.eclipse.osgi.internal.loader.EquinoxClassLoader".equals(classNameOf(heap, node))) {
          int loaderId = node;
          // A result of 0 is treated as no bundle for this path.
          int bundleId = bundlePaths.get(path);
          if (bundleId != 0) {
            equinoxLogger.info("bundle " + bundleId + " is associated with loader " + loaderId);
            // Name and version were read only on the loader side, so they are copied onto the
            // bundle id, and only once a module database wiring has confirmed the loader.
            if (associated.contains(loaderId)) {
              nameById.put(bundleId, OsgiLoaderIndex.this.nameById.get(loaderId));
              versionById.put(bundleId, OsgiLoaderIndex.this.versionById.get(loaderId));
              loaderByBundle.put(bundleId, loaderId);
            }
            bundleByLoader.put(loaderId, bundleId);
          }
        }
        return true;
      });
    }

    // Each recorded loader not claimed by any bundle or wiring lands in exactly one of the two
    // sets, chosen by its reachability level.
    loaders.forEach((int loader) -> {
      if (associated.contains(loader)) {
        return true;
      }


      if (heap.getReachability(loader) == ReachabilityLevel.STRONG) {
        OsgiLoaderIndex.logInfo("leaked loader: " + loader);
        leakedLoaders.add(loader);
      } else {
        OsgiLoaderIndex.logInfo("GC-pending loader: " + loader);
        gcPendingLoaders.add(loader);
      }
      return true;
    });



    logInfo("total loaders: " + loaders.size());
    logInfo("loader-to-bundle map: " + this.bundleByLoader.size());
    logInfo("GC-pending loaders: " + this.gcPendingLoaders.size());
    logInfo("leaked loaders: " + this.leakedLoaders.size());

    logInfo("total bundles and loaders mapped to path: " + this.pathById.size() + " (system bundle may be included)");
    logInfo("total bundles and loaders mapped to name: " + this.nameById.size());
    logInfo("total bundles and loaders mapped to version: " + this.versionById.size());
  }


  /**
   * Follows loader, m_wiring, m_revision, m_bundle to a Felix BundleImpl; any missing link ends in
   * the single error below, but the loader stays recorded in loaders either way.
   */
  private void readFelixLoader(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, @NotNull IntBuffer loaders, int loader)
  {
    logger.info("loader: " + loader);
    loaders.add(loader);

    int wiring = readField(logger, heap, loader, "m_wiring");
    if (wiring != 0) {
      int revision = readField(logger, heap, wiring, "m_revision");
      if (revision != 0) {
        int bundle = readTypedField(logger, heap, revision, "m_bundle", "org.apache.felix.framework.BundleImpl");
        if (bundle != 0) {
          logger.info("loader bundle: " + bundle);
          this.bundleByLoader.put(loader, bundle);
          return;
        }
      }
    }
    logger.error("loader refers to no bundle: " + loader);
  }

  /**
   * Follows loader to generation, then reads the path of its File content and, from the revision,
   * the symbolic name and Version; each piece is stored on its own, so a loader may get a path but
   * no name, or the reverse.
   */
  private void readEquinoxLoader(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, @NotNull IntBuffer loaders, int loader)
  {
    logger.info("loader: " + loader);
    loaders.add(loader);
    int generation = readField(logger, heap, loader, "generation");
    if (generation != 0) {
      int content = readTypedField(logger, heap, generation, "content", File.class.getName());
      if (content != 0) {
        String path = StringUtils.normalize(HeapValueReader.readStringField(heap, content, "path", null, true));
        logger.info("loader path: " + path);
        this.pathById.put(loader, path);
      }


      int revision = readField(logger, heap, generation, "revision");
      if (revision != 0) {
        String name = StringUtils.normalize(HeapValueReader.readStringField(heap, revision, "symbolicName", null, true));
        logger.info("loader name: " + name);
        this.nameById.put(loader, name);

        int versionObj = readTypedField(logger, heap, revision, "version", "org.osgi.framework.Version");
        if (versionObj != 0) {
          String version = readVersion(logger, heap, versionObj);
          if (version != null) {
            logger.info("loader version: " + version);
            this.versionById.put(loader, version);
          }
        }
      }
    }
  }






  /**
   * Reads the bundle's module location, strips it with toBundlePath, and records the result both
   * in pathById and in bundlePaths for the later path join.
   */
  private void readEquinoxBundle(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, @NotNull ObjectIndexMap<String> bundlePaths, int bundle)
  {
    logger.info("bundle: " + bundle);
    int module = readField(logger, heap, bundle, "module");
    if (module == 0) {
      return;
    }

    String location = StringUtils.normalize(HeapValueReader.readStringField(heap, module, "location", null, true));
    if (location == null) {
      logger.error("location is absent");
      return;
    }
    String path = toBundlePath(location);
    logger.info("bundle " + bundle + " path: " + path);

    this.pathById.put(bundle, path);

    // A non-zero previous value means another bundle already had this path; the new bundle still
    // replaces it.
    if (bundlePaths.put(path, bundle) != 0) {
      logger.error("multiple bundles for path " + path);
    }
  }

  /**
   * Walks the framework's installed-bundles table and records a path for each entry whose key is a
   * String and whose value is a BundleImpl or the Felix object itself. It then reads revisions for
   * each non-system bundle.
   */
  private void readFelixBundles(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, @NotNull IntBitSet associated, int felix)
  {
    logger.info("felix: " + felix);


    int m_installedBundles = readField(logger, heap, felix, "m_installedBundles");
    if (m_installedBundles == 0) {
      return;
    }
    // The reference at index 1 of the field's object is taken as the map whose entries are
    // iterated; its class must expose a FlaggedEntryAccess helper.
    int firstMapEntry = heap.getRef(m_installedBundles, 1);
    if (firstMapEntry == 0) {
      logger.error("m_installedBundles[0] is null");
      return;
    }
    ArrayElements helper = heap.getClassInfoOf(firstMapEntry).getCollectionHelper();
    if (!(helper instanceof FlaggedEntryAccess)) {
      logger.error("m_installedBundles: unexpected helper: " + helper);
      return;
    }

    EntryCursor iterator = ((FlaggedEntryAccess)helper).entries(heap, firstMapEntry);
    while (iterator.next()) {
      int key = iterator.getKey();
      int value = iterator.getValue();

      String keyClassName = classNameOf(heap, key);
      if (!keyClassName.equals(String.class.getName())) {
        logger.error("bundle map: unexpected key: " + keyClassName);
      }
      else {
        String valueClassName = classNameOf(heap, value);
        boolean isSystem = valueClassName.equals("org.apache.felix.framework.Felix");
        if ((!isSystem) && (!valueClassName.equals("org.apache.felix.framework.BundleImpl"))) {
          logger.error("bundle map: unexpected value " + valueClassName);
        }
        else {
          // The map key is the location string; a null read becomes "<null>" so a path is still
          // recorded.
          String s = heap.readString(key, true);
          String path = toBundlePath(s != null ? s : "<null>");
          this.pathById.put(value, path);
          logger.info("bundle " + value + " path: " + path);

          // The Felix object stands for the system bundle; it gets a path but no revisions or
          // loader are read for it.
          if (!isSystem)
          {
            readFelixRevisions(logger, heap, value, associated);
          }
        }
      } }
  }




  /**
   * Only the first element of m_revisions is read; from it come the bundle's name, its version
   * and, via m_wiring.m_classLoader, the loader this bundle claims.
   */
  private void readFelixRevisions(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, int bundle, @NotNull IntBitSet associated)
  {
    int m_revisions = readField(logger, heap, bundle, "m_revisions");
    if (m_revisions == 0) {
      return;
    }
    ArrayElements helper = heap.getClassInfoOf(m_revisions).getCollectionHelper();
    if (helper == null) {
      logger.error("m_revisions: no collection helper");
      return;
    }

    ArrayCursor iterator = helper.iterate(heap, m_revisions);
    if (iterator.next())
    {
      int revision = iterator.current();

      String name = StringUtils.normalize(HeapValueReader.readStringField(heap, revision, "m_symbolicName", null, true));
      this.nameById.put(bundle, name);
      logger.info("bundle " + bundle + " name: " + name);


      int versionObj = readField(logger, heap, revision, "m_version");
      if (versionObj != 0) {
        String version = readVersion(logger, heap, versionObj);
        if (version != null) {
          this.versionById.put(bundle, version);
          logger.info("bundle " + bundle + " version: " + version);
        }
      }

      int m_wiring = readField(logger, heap, revision, "m_wiring");
      if (m_wiring != 0) {
        int m_classLoader = readTypedField(logger, heap, m_wiring, "m_classLoader", "org.apache.felix.framework.BundleWiringImpl$BundleClassLoader");
        if (m_classLoader != 0) {
          logger.info("bundle " + bundle + " loader: " + m_classLoader);
          // Marking the loader associated keeps it out of the leaked and GC-pending sets.
          associated.add(m_classLoader);
          this.loaderByBundle.put(bundle, m_classLoader);
        }
      }
    }
  }


  /**
   * Walks the module database's wirings HashMap and, for each wiring whose lazily initialized
   * BundleLoader has created its EquinoxClassLoader, marks that class loader associated.
   */
  private void readModuleWirings(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, @NotNull IntBitSet associated, int moduleDb)
  {
    logger.info("module database: " + moduleDb);
    int wirings = readTypedField(logger, heap, moduleDb, "wirings", HashMap.class.getName());
    if (wirings == 0) {
      return;
    }
    ArrayElements helper = heap.getClassInfoOf(wirings).getCollectionHelper();
    if (!(helper instanceof FlaggedEntryAccess)) {
      logger.error("wirings: unexpected helper: " + helper);
      return;
    }

    EntryCursor iterator = ((FlaggedEntryAccess)helper).entries(heap, wirings);
    while (iterator.next()) {
      int wiring = iterator.getValue();


      // Chain: wiring.loader (AtomicLazyInitializer), then holder (AtomicReference), then value,
      // which is expected to be a BundleLoader or the SystemBundleLoader.
      int loaderObj = readTypedField(logger, heap, wiring, "loader", "org.eclipse.osgi.internal.container.AtomicLazyInitializer");
      if (loaderObj != 0)
      {



        int holder = readTypedField(logger, heap, loaderObj, "holder", "java.util.concurrent.atomic.AtomicReference");
        if (holder != 0)
        {



          int loader = readField(logger, heap, holder, "value");
          if (loader != 0)
          {




            String loaderClassName = classNameOf(heap, loader);
            // The system bundle's loader is skipped without any log.
            if (!loaderClassName.equals("org.eclipse.osgi.internal.loader.SystemBundleLoader"))
            {
              if (!loaderClassName.equals("org.eclipse.osgi.internal.loader.BundleLoader"))
              {

                // tryReadField comes first so a BundleLoader that has not yet created its class
                // loader is skipped without an error; readTypedField then checks the class.
                logger.error("unexpected loader value: " + loaderClassName); } else { if (tryReadField(logger, heap, loader, "classLoaderCreated") == 0) {
                  continue;
                }
                int classLoaderCreated = readTypedField(logger, heap, loader, "classLoaderCreated", "org.eclipse.osgi.internal.loader.EquinoxClassLoader");
                if (classLoaderCreated != 0) {
                  logger.info("class loader has association: " + classLoaderCreated);
                  associated.add(classLoaderCreated);

                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Formats a version object through its class's presentation, which must be a VersionAttr; any
   * other presentation gives null after an error.
   */
  @Nullable
  private String readVersion(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, int versionObj)
  {
    ValueDecoder helper = heap.getClassInfoOf(versionObj).getPresentation();
    if (!(helper instanceof VersionAttr)) {
      logger.error("unexpected presentation for version object: " + helper);
      return null;
    }
    return ((VersionAttr)helper).readVersionString(heap, versionObj);
  }


  /**
   * Returns the text "null" for id 0 so callers can compare and log class names without a null
   * check.
   */
  @NotNull
  private static String classNameOf(@NotNull HeapSnapshot heap, int node)
  {
    if (node == 0) {
      return "null";
    }
    String n = heap.getClassInfoOf(node).getName();
    if (n == null) {
      throw new IllegalStateException("Method must not return null");
    }return n;
  }

  private static void logInfo(@NotNull String message)
  {
    Log.info("osgi: " + message);
  }

  private static void logError(@NotNull String message)
  {
    Log.error("osgi: " + message);
  }

  /**
   * Strips the "reference:file:" prefix that bundle locations carry, e.g.
   * "reference:file:plugins/a.jar" becomes "plugins/a.jar", so bundle paths can match the File
   * paths read from Equinox loaders.
   */
  @NotNull
  public static String toBundlePath(@NotNull String s)
  {
    String s1 = StringUtils.removePrefix(s, "reference:file:");
    if (s1 == null) {
      throw new IllegalStateException("Method must not return null");
    }return s1;
  }

  /**
   * Like tryReadField, but a 0 result, whether from a null field or a failed read, is also logged
   * as an error.
   */
  private int readField(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, int node, @NotNull String fieldName)
  {
    int result = tryReadField(logger, heap, node, fieldName);
    if (result == 0) {
      logger.error("field " + StringUtils.quote(fieldName) + " is null");
    }return result;
  }

  /**
   * Any exception from the reader is logged and turned into 0, so callers treat a failed read the
   * same as a null field.
   */
  private int tryReadField(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, int node, @NotNull String fieldName)
  {
    try
    {
      return HeapValueReader.readFieldOffset(heap, node, fieldName);
    } catch (Exception e) {
      logger.error("cannot get field " + StringUtils.quote(fieldName) + ": " + Exceptions.describe(e));

    }
    return 0;
  }

  /**
   * Requires the value's class name to equal expectedClassName exactly, so a subclass is rejected;
   * a mismatch is logged and yields 0.
   */
  private int readTypedField(@NotNull PrefixedLogger logger, @NotNull HeapSnapshot heap, int node, @NotNull String fieldName, @NotNull String expectedClassName)
  {
    int value = readField(logger, heap, node, fieldName);
    if (value == 0) {
      return 0;
    }
    String className = heap.getClassInfoOf(value).getName();
    if (!className.equals(expectedClassName)) {
      logger.error("field " + StringUtils.quote(fieldName) + " value's class is " + className + ", expected " + expectedClassName);
      return 0;
    }
    return value;
  }

  /**
   * Groups, by framework, the exact class names the index matches against.
   */
  public static final class BundleClassNames {
    public static final String versionClassName = "org.osgi.framework.Version";

    public static final class EquinoxClassNames {
      public static final String equinoxBundleName = "org.eclipse.osgi.internal.framework.EquinoxBundle";
      public static final String equinoxClassLoaderName = "org.eclipse.osgi.internal.loader.EquinoxClassLoader";
      public static final String moduleDatabaseName = "org.eclipse.osgi.container.ModuleDatabase";
    }

    public static final class FelixClassNames {
      public static final String felixFrameworkName = "org.apache.felix.framework.Felix";

      public static final String felixClassLoaderName = "org.apache.felix.framework.BundleWiringImpl$BundleClassLoader";
      public static final String felixBundleName = "org.apache.felix.framework.BundleImpl";
      public static final String archiveClassName = "org.apache.felix.framework.cache.BundleArchive";
    }
  }

  /**
   * Adds a framework tag to messages, so info("loader: 42") on the felix logger is logged as
   * "osgi: [felix] loader: 42".
   */
  private static final class PrefixedLogger
  {
    @NotNull
    private final String prefix;

    PrefixedLogger(@NotNull String prefix)
    {
      this.prefix = prefix;
    }

    void info(@NotNull String message) {
      OsgiLoaderIndex.logInfo("[" + this.prefix + "] " + message);
    }

    void error(@NotNull String message) {
      OsgiLoaderIndex.logError("[" + this.prefix + "] " + message);
    }
  }
}

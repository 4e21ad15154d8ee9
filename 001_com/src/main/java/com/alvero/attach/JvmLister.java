/*
 * Collects the JVMs running on this machine as a pid-to-ProcessInfo2 map for JvmListing. An
 * enumerator loaded in its own class loader, set up once at class initialisation, runs on a daemon
 * thread pool under a timeout. Its results are then extended with pids found in the
 * .com_ibm_tools_attach directory on Linux and macOS and with the special Java pids from Natives.
 * An earlier source wins for a pid, the current process is removed last, and problems are logged
 * and added as user-facing messages to the optional errors list.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.support.SystemProperties;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;
import com.alvero.support.FileUtils;
import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class JvmLister extends JvmListing {

  /**
   * Timeout in milliseconds for one enumerator run, read once from yk.jvm.enumeration.timeout.ms
   * with a default of 10000.
   */
  public static final int enumerationTimeoutMs = SystemProperties.getIntProperty("yk.jvm.enumeration.timeout.ms", 10000);
  /**
   * The only class ImplClassLoader defines itself; all other names go through normal delegation.
   */
  private static final String implClassName = "com.alvero.attach.JvmEnumeratorImpl";

  public interface Enumerator {
    @NotNull
    HashMap<Integer, ProcessInfo2> enumerateJvms();
  }

  static final int ownPid = Natives.getPid();

  /**
   * Null when the enumerator class could not be loaded or built; enumerate then goes straight to
   * the other sources.
   */
  private static final @Nullable2 Enumerator impl;

  static {
    // Catching Throwable, including the RuntimeException for an unsupported OpenJ9 platform, keeps
    // class initialisation from failing here.
    Enumerator i;
    try {
      ClassLoader cl = new ImplClassLoader();
      Class<?> implC = Class.forName(implClassName, true, cl);
      Constructor<?> ctor = implC.getConstructor();
      ctor.setAccessible(true);
      i = (Enumerator) ctor.newInstance();
    } catch (Throwable e) {
      i = null;
    }
    impl = i;
  }

  /**
   * Daemon threads, so a hung enumeration does not keep the JVM from exiting.
   */
  public static final ExecutorService executor = Executors.newCachedThreadPool((task) -> {
    Thread t = new Thread("YJP-JvmEnumPool") {
      @Override
      public void run() {
        task.run();
      }
    };
    t.setDaemon(true);
    return t;
  });

  public static boolean isAvailable() {
    return impl != null;
  }

  /**
   * The result always excludes ownPid, and each pid keeps the entry from the first source that
   * reported it.
   */
  @Override
  protected @NotNull HashMap<Integer, ProcessInfo2> enumerate(@Nullable2 ArrayList<String> errors) {
    HashMap<Integer, ProcessInfo2> pid2Process = new HashMap<>();
    if (impl != null) {
      // Runs off the calling thread so the wait can be bounded by enumerationTimeoutMs; a timeout
      // sets timedOut and leaves the map empty for the other sources to fill.
      Future<?> future = executor.submit(() -> impl.enumerateJvms());
      try {
        @SuppressWarnings("unchecked")
        HashMap<Integer, ProcessInfo2> map = (HashMap<Integer, ProcessInfo2>) future.get(enumerationTimeoutMs, TimeUnit.MILLISECONDS);
        pid2Process.putAll(map);
      } catch (TimeoutException e) {
        Logger2.warn("JVM enumeration timeout expired: " + enumerationTimeoutMs);
        timedOut = true;
        if (errors != null) {
          errors.add("Timeout expired while enumerating running JVMs. Cleanup the temporary directory if it contains too many files.");
        }
      } catch (Throwable t2) {
        Logger2.error("JVM enumeration failed with exception", t2);
        if (errors != null) {
          errors.add("JVM enumeration failed with exception: " + t2);
        }
      }
    }

    if (ProfilerConfig.isMacOs || ProfilerConfig.isLinux) {
      // Each entry of .com_ibm_tools_attach, under java.io.tmpdir on Linux or /tmp on macOS, whose
      // name parses as an int is taken as a pid not yet listed.
      File tmpDir = ProfilerConfig.isLinux ? new File(SystemProperties.JAVA_IO_TMPDIR.value()) : new File("/tmp");
      File dotComIbmTools = new File(tmpDir, ".com_ibm_tools_attach");
      File[] pidFiles = FileUtils.listFiles(dotComIbmTools);
      for (File pidFile : pidFiles) {
        Integer pid = Strings.parseIntOrNull(pidFile.getName());
        if (pid != null) {
          if (!pid2Process.containsKey(pid)) {
            // The name comes from the first displayName= line of the entry's attachInfo file; an
            // IOException while reading it leaves the name empty.
            String displayName = "";
            try {
              final String DISPLAY_NAME = "displayName=";
              for (String infoLine : FileUtils.readLines(new File(pidFile, "attachInfo"))) {
                if (infoLine.startsWith(DISPLAY_NAME)) {
                  displayName = Strings.removePrefix(infoLine, DISPLAY_NAME);
                  break;
                }
              }
            } catch (IOException e) {
              // safe to ignore
            }
            pid2Process.put(pid, new ProcessInfo2(pid, new ProcessInfo(pid, displayName)));
          }
        }
      }
    }

    // A special pid is added only if it is not already listed and its command line is non-empty.
    for (int pid : Natives.getSpecialJavaPids()) {
      if (pid2Process.containsKey(pid)) {
        continue;
      }
      ProcessInfo2 pi = new ProcessInfo2(pid, new ProcessInfo(pid, ""));
      if (pi.app.commandLine.isEmpty()) {
        continue;
      }
      pid2Process.put(pid, pi);
    }

    // Removed last, so no source can list the current process.
    pid2Process.remove(ownPid);
    if (pid2Process == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pid2Process;
  }

  /**
   * Defines the enumerator class itself from bytes found through its parent, so that class's other
   * references resolve through the parent URLClassLoader holding the attach jar; every other name
   * is delegated normally.
   */
  static final class ImplClassLoader extends ClassLoader {

    public ImplClassLoader() {
      super(createParentLoader());
    }

    /**
     * Picks the per-OS OpenJ9 jar when this JVM's vendor mentions OpenJ9, and lib/attach.jar
     * otherwise; a missing jar gives a loader with no URLs that only delegates to this class's
     * loader.
     */
    private static ClassLoader createParentLoader() {
      String relPath;
      if (SystemProperties.JAVA_VM_VENDOR.valueOrDefault("").contains("OpenJ9")) {
        if (ProfilerConfig.isWindows) {
          relPath = "lib/attach-windows-openj9.jar";
        } else if (ProfilerConfig.isLinux) {
          relPath = "lib/attach-linux-openj9.jar";
        } else if (ProfilerConfig.isMacOs) {
          relPath = "lib/attach-macos-openj9.jar";
        } else {
          throw new RuntimeException("OpenJ9 JVM is not supported on " + ProfilerConfig.platformId);
        }
      } else {
        relPath = "lib/attach.jar";
      }
      File attachJar = CommandBuilder.resolveInstallationFile(relPath);
      ArrayList<URL> urls = new ArrayList<>();
      if (attachJar.isFile()) {
        try {
          urls.add(attachJar.toURI().toURL());
        } catch (MalformedURLException e) {
          throw new RuntimeException(e);
        }
      }
      return new URLClassLoader(urls.toArray(new URL[0]), ImplClassLoader.class.getClassLoader());
    }

    @Override
    protected synchronized Class<?> loadClass(@NotNull String name, boolean resolve) throws ClassNotFoundException {
      if (name == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      try {
        Class<?> c = findLoadedClass(name);
        if (c == null) {
          c = findClass(name);
        }
        if (resolve) {
          resolveClass(c);
        }
        return c;
      } catch (ClassNotFoundException e) {
        return super.loadClass(name, resolve);
      }
    }

    @Override
    protected Class<?> findClass(@NotNull String name) throws ClassNotFoundException {
      if (name == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (!name.equals(implClassName)) {
        throw new ClassNotFoundException(name);
      }
      byte[] clBytes;
      String clPath = name.replace('.', '/') + ".class";
      // getResourceAsStream searches the parent chain, so the bytes may come from the attach jar
      // or from this class's own loader.
      try (InputStream is = getResourceAsStream(clPath)) {
        if (is == null) {
          throw new ClassNotFoundException(name);
        }
        clBytes = FileUtils.readBytes(is);
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      }
      return defineClass(name, clBytes, 0, clBytes.length);
    }
  }
}

/*
 * Creates uniquely numbered snapshot files, gathers class-file bytes and checks Java type names.
 * createSnapshotFile repeats tryCreateSnapshotFileAtomically until it returns a file. Each attempt
 * expands the format into a base name, scans the directory for the highest sequence number in use,
 * and claims the next name with File.createNewFile, which never overwrites. USE_PARENTHESES, fixed
 * when the class loads, sets the numbering style both when names are built and when they are
 * parsed back.
 */
package com.alvero.runtime;

import com.alvero.b_2;
import com.alvero.util.bm;
import com.alvero.util.cg;
import com.alvero.util.y;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class Agent {

  /**
   * Each flag is a distinct power of two, so capabilities combine into one long mask and are
   * tested with AND.
   */
  public static final long CAPABILITY_ATTACHED_AGENT = 1 << 10;
  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE = 1 << 14;
  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE_IBM = 1 << 16;
  public static final long CAPABILITY_EXCEPTION_EVENTS_NOT_AVAILABLE_BY_OPTION = 1 << 17;
  public static final long CAPABILITY_HEAP_SAMPLING = 1 << 18;
  public static final long CAPABILITY_ASYNC_SAMPLING = 1 << 19;

  public static final String MIRROR_HPROF = ".mirror.hprof";

  /**
   * True gives names like base(2).ext and false gives base-2.ext. It is set once, so every name
   * built and parsed here uses one style.
   */
  private static final boolean USE_PARENTHESES;

  static {
    USE_PARENTHESES = b_2.s;
  }

  public static final String[] SNAPSHOT_NAME_MACROS = {"{date}", "{datetime}", "{pid}"};

  public static final String DEFAULT_SNAPSHOT_NAME_FORMAT = "{sessionname}" + "-" + "{date}";

  /**
   * A new SimpleDateFormat is made per call because it is not thread-safe. Locale.US keeps the
   * output independent of the default locale.
   */
  private static String getDateForSnapshotFileName() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
  }

  private static String getDateTimeForSnapshotFileName() {
    return new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(new Date());
  }

  /**
   * Date and date-time are computed on every call even if the format lacks them. {sessionname} is
   * substituted here even though it is not listed in SNAPSHOT_NAME_MACROS.
   */
  private static String expandSnapshotNameMacros(String format, String sessionName, int pid) {
    if (format == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (sessionName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    format = cg.d(format, Agent.DEFAULT_SNAPSHOT_NAME_FORMAT);
    return y.j(
        cg.a(
            format,
            "{sessionname}", y.j(sessionName),
            "{date}", getDateForSnapshotFileName(),
            "{datetime}", getDateTimeForSnapshotFileName(),
            "{pid}", Integer.toString(pid)
        )
    );
  }

  /**
   * Sequence 0 gives the plain name, and other numbers go before the extension: base "s",
   * ".snapshot" and 3 give "s(3).snapshot" or "s-3.snapshot".
   */
  private static String getFileName(String baseName, int sequenceNumber, String extension) {
    if (sequenceNumber == 0) {
      final String fileName = baseName + extension;
      if (fileName != null) {
        return fileName;
      }
    }
    if (USE_PARENTHESES) {
      final String fileName = baseName + "(" + sequenceNumber + ")" + extension;
      if (fileName != null) {
        return fileName;
      }
    } else {
      final String fileName = baseName + "-" + sequenceNumber + extension;
      if (fileName != null) {
        return fileName;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns null when the name it chose is already taken, so the caller scans again. Directory and
   * I/O problems throw bm instead.
   */
  private static File tryCreateSnapshotFileAtomically(String format, File directory,
                                                      String sessionName, int pid,
                                                      String extension) {
    if (format == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (directory == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (sessionName == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (extension == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    if (!directory.isDirectory()) {
      throw new bm("Bad directory: " + y.a(directory) +
                       "\n\nPlease check 'Settings | Snapshot Directory...'");
    }
    if (!directory.canWrite()) {
      throw new bm("No write access to the directory: " + y.a(directory) +
                       "\n\nPlease check 'Settings | Snapshot Directory...'");
    }
    final String baseName = expandSnapshotNameMacros(format, sessionName, pid);
    // A null listing sends control to the probing loop below instead of the scan.
    final File[] files = directory.listFiles();
    File f;
    if (files == null) {
      // directory listing unavailable: probe sequence numbers one by one
      for (int i = 0; true; i++) {
        // Starts at 0 and ends only when createNewFile succeeds, skipping numbers whose path plus
        // MIRROR_HPROF exists, so this branch never returns null.
        f = new File(directory, getFileName(baseName, i, extension));
        try {
          if (new File(f.getPath() + MIRROR_HPROF).exists()) {
            continue;
          }
          if (f.createNewFile()) {
            break;
          }
        } catch (IOException e) {
          throw new bm("Snapshot file could not be created: " + f, e);
        }
      }
    } else {
      // find the highest sequence number already in use
      int maxFileNumber = -1;
      // These mirror getFileName so numbered names parse back: with parentheses, prefix "s(" and
      // suffix ").snapshot" turn the name "s(4).snapshot" into "4".
      final String prefix = USE_PARENTHESES ? baseName + "(" : baseName + "-";
      final String suffix = USE_PARENTHESES ? ")" + extension : extension;
      final String plainName = getFileName(baseName, 0, extension);
      for (File file : files) {
        final String name = cg.j(file.getName(), MIRROR_HPROF);
        if (name.equals(plainName)) {
          maxFileNumber = Math.max(maxFileNumber, 0);
        } else if (name.startsWith(prefix) && name.endsWith(suffix)) {
          final String numberStr = name.substring(prefix.length(), name.length() - suffix.length());
          final int number = cg.e(numberStr, -1);
          maxFileNumber = Math.max(number, maxFileNumber);
        }
      }
      // With nothing matched, the maximum stays -1, which gives sequence 0 and the plain name. If
      // the plain name and number 2 were matched, the maximum is 2 and number 3 is tried.
      f = new File(directory, getFileName(baseName, maxFileNumber + 1, extension));
      try {
        // Another process may have taken the name since the listing. Returning null makes the
        // caller list again rather than guess the next number.
        if (new File(f.getPath() + MIRROR_HPROF).exists()) {
          return null;
        }
        if (!f.createNewFile()) {
          return null;
        }
      } catch (IOException e) {
        throw new bm("Snapshot file could not be created: " + f, e);
      }
    }
    return f;
  }

  public static File createSnapshotFile(String format, File directory,
                                        String sessionName, int pid,
                                        String extension) {
    if (format == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (directory == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (sessionName == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (extension == null) throw new IllegalArgumentException("Parameter 5 must not be null");
    File file;
    do {
      file = tryCreateSnapshotFileAtomically(format, directory, sessionName, pid, extension);
    } while (file == null);
    if (file == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return file;
  }

  /**
   * Each class adds its own bytes, then those of all nested declared classes depth-first, then one
   * null separator: A holding B holding C gives [A, B, C, null].
   */
  public static byte[][] getBytecode(Class[] classes) {
    if (classes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    ArrayList<byte[]> result = new ArrayList<byte[]>();
    for (Class clazz : classes) {
      addBytecode(result, new Class[]{clazz});
      result.add(null);
    }
    final byte[][] result2 = result.toArray(new byte[0][]);
    if (result2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result2;
  }

  private static void addBytecode(ArrayList<byte[]> result, Class[] classes) {
    if (result == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (classes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    for (Class clazz : classes) {
      final byte[] bytes = getClassBytes(clazz);
      result.add(bytes);
      addBytecode(result, clazz.getDeclaredClasses());
    }
  }

  /**
   * The leading '/' makes the resource path absolute rather than package-relative, so "p.A$B" maps
   * to "/p/A$B.class". Any exception, including one on close, is wrapped in RuntimeException.
   */
  private static byte[] getClassBytes(Class clazz) {
    if (clazz == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final byte[] bytes;
    try {
      try (InputStream in = clazz.getResourceAsStream('/' + clazz.getName().replace('.', '/') + ".class")) {
        bytes = y.a(in);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (bytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bytes;
  }

  /**
   * Returns null for an empty name or one that passes the cg.r check; otherwise it returns an
   * error message, with the quoted name when denoteClass is set. A null name throws
   * NullPointerException from isEmpty.
   */
  public static String validateJavaTypeOrEmpty(String name, boolean denoteClass) {
    if (name.isEmpty()) {
      return null;
    }
    if (cg.r(name)) {
      return null;
    }
    return "Invalid class or interface name" + (denoteClass ? (" '" + name + "'") : "");
  }

}

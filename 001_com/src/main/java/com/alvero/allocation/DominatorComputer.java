/*
 * Works out the immediate dominators of a heap graph by calling a native routine, and turns a
 * failing result code into an exception with a readable message. The constructor fixes three paths
 * up front: the input path, the path the native code writes while working, and the default result
 * path beside the input file. computeDominators runs the native routine once. When comparison is
 * switched on, it runs the other algorithm into a second file and requires both outputs to match.
 * Its finally block deletes temporary files whether the run succeeds or throws.
 */
package com.alvero.allocation;

import com.alvero.Natives;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.support.AgentBinaries;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.SystemProperties;
import com.alvero.support.WrappingException;

import java.io.File;
import java.io.IOException;

public class DominatorComputer {

  /**
   * When set, the input path sits beside the input file and cleanupTempFiles leaves it in place.
   * Otherwise a temporary file is used and later deleted.
   */
  private static final boolean KEEP_INPUT = SystemProperties.getBoolean("yk.dom.keep_input", false);

  /**
   * When set, each computation runs both algorithms and throws if their result files differ.
   */
  private static final boolean COMPARE_ALGORITHMS = SystemProperties.getBoolean("yk.dom.compare", false);

  /**
   * True only for the exact value "low_mem". The default and every other value select the other
   * algorithm.
   */
  private static final boolean LOW_MEMORY = SystemProperties.getString("yk.dom", "snca").equals("low_mem");

  private static final String INPUT_SUFFIX = ".dc_input";

  private static final String IDOM_SUFFIX = ".idom";

  private final @NotNull File inputFile;
  private final @NotNull String inputPath;
  private final @NotNull String idomPath;
  private final @NotNull String defaultIdomPath;

  public DominatorComputer(@NotNull File inputFile) {
    this.inputFile = inputFile;

    String inputPathBase = inputFile.getAbsolutePath();
    // createTempPath creates the empty file on disk at this point, not just a name.
    inputPath = KEEP_INPUT ? inputPathBase + INPUT_SUFFIX : createTempPath(INPUT_SUFFIX);
    defaultIdomPath = inputPathBase + IDOM_SUFFIX;

    File defaultIdomFile = new File(defaultIdomPath).getAbsoluteFile();
    // The result is written beside the input only if that directory is writable. Otherwise it goes
    // to a temporary file, which cleanupTempFiles treats as disposable because it differs from
    // defaultIdomPath.
    idomPath = FileUtils.isWritable(defaultIdomFile.getParentFile()) ? defaultIdomPath : createTempPath(IDOM_SUFFIX);
  }

  @NotNull
  public static File idomFileFor(@NotNull File inputFile) {
    return new File(inputFile.getAbsolutePath() + IDOM_SUFFIX);
  }

  public void compute(long heapVersion, @NotNull int[] headers, @NotNull int[] secondaryStorage) { computeDominators(heapVersion, headers, secondaryStorage); }

  public void computeDominators(long heapVersion, @NotNull int[] headers, @NotNull int[] secondaryStorage) {
    try {
      runDominators(idomPath, defaultIdomPath, LOW_MEMORY, heapVersion, headers, secondaryStorage);

      if (!COMPARE_ALGORITHMS) return;

      Logger2.info("running different dominator algorithms...");
      String idomPath2 = idomPath + "_alt";
      // The second run passes the alternative path as both the working and the target path, so it
      // cannot overwrite the primary result. It also uses the opposite memory mode, so the other
      // algorithm runs.
      runDominators(idomPath2, idomPath2, !LOW_MEMORY, heapVersion, headers, secondaryStorage);

      try {
        Logger2.info("comparing dominator algorithm results...");
        // A mismatch throws before the delete below, so the alternative file stays on disk and its
        // path appears in the message next to the input and primary paths.
        if (!FileUtils.filesEqual(idomPath, idomPath2)) throw new RuntimeException("dominators differ:\n" + inputPath + "\n" + idomPath + "\n" + idomPath2);
        Logger2.info("comparing dominator algorithm results: done");
      } catch (IOException e) {
        throw new WrappingException(e);
      }

      FileUtils.delete(new File(idomPath2));
    } finally {
      cleanupTempFiles();
    }
  }

  /**
   * Each call gets a fresh temporary directory for the native code. A failure to create it is
   * logged and rethrown as SnapshotException before any native work starts. A result code of 0
   * returns normally, and any other code ends in DominatorException.
   */
  private void runDominators(@NotNull String workingIdomPath, @NotNull String targetIdomPath, boolean lowMemory, long heapVersion, @NotNull int[] headers, @NotNull int[] secondaryStorage) {
    String tempDirPath;
    try {
      tempDirPath = FileUtils.createTempDirectory(TempFiles.tempDir());
    } catch (IOException e) {
      String message = "Cannot compute dominators: problem with temporary directory";
      Logger2.error(message, e);
      throw new SnapshotException(message, e);
    }

    int resultCode = Natives.computeDominatorsImpl(inputPath, workingIdomPath, targetIdomPath, tempDirPath, lowMemory, heapVersion, headers, secondaryStorage);

    if (resultCode == 0) return;

    String message;
    if (resultCode == 100) {
      // Code 100 is reported as lack of memory. The suggested amount is four times the input file
      // size, so a 2 GB input asks for 8 GB.
      message =
        "Cannot compute dominators due to insufficient memory.\n\n" +
          "You need more physical RAM and may also need to increase\n" +
          "the size of virtual memory (swap file). It is recommended\n" +
          "to have at least " + TimeLabels.formatSize(inputFile.length() * 4) + " of available memory.\n\n";
      String disclaimer =
        "In any case, do not increase the \"-Xmx\" setting, as this will\n" +
          "make the problem even worse.\n\n" +
          "If this does not help, please contact support@profiler.example\n" +
          "and provide the log file " + Natives.getLogFilePath();
      // In low-memory mode the hint about enabling that mode is left out, because it is already in
      // use.
      if (lowMemory) {
        message += disclaimer;
      } else {
        message += "Additionally, you can edit the " + AgentBinaries.JVM_OPTIONS_FILE_NAME + " file\n" +
                   "and uncomment the \"-Dyk.dom=low_mem\" line to enable\n" +
                   "an alternative, less memory-intensive algorithm.\n\n" +
                   disclaimer;
      }
    } else {
      message =
        "Cannot compute dominators.\n\n" +
          "Please contact support@profiler.example and provide the log\n" +
          "file " + Natives.getLogFilePath();
    }

    throw new DominatorException(message);
  }

  /**
   * The input file is deleted unless it is being kept. The result file is deleted only when it
   * went to a temporary location instead of the default path.
   */
  private void cleanupTempFiles() {
    if (!KEEP_INPUT) {
      FileUtils.delete(new File(inputPath));
    }
    if (!idomPath.equals(defaultIdomPath)) {
      FileUtils.delete(new File(idomPath));
    }
  }

  @NotNull
  public static String createTempPath(@NotNull String suffix) {
    String result;

    try {
      result = File.createTempFile("ydomc_", suffix, TempFiles.tempDir()).getAbsolutePath();
    } catch (IOException e) {
      throw new SnapshotException("Cannot create temporary file", e);
    }

    return result;
  }

  /**
   * Thrown when the native computation returns a non-zero code. Its message carries user guidance.
   */
  public static class DominatorException extends SnapshotException {
    public DominatorException(@NotNull String reason) {
      super(reason);
    }
  }
}

/*
 * Runs an external command through ProcessBuilder, configured first by the fluent setters and then
 * started by execute or startAsync. Starting happens on a separate daemon thread with a 30-second
 * limit per attempt, retried up to the attempt count. An optional watchdog thread destroys a
 * process that outlives the timeout and records it in killedProcesses. An asynchronous task writes
 * any stdin text, reads stdout and stderr on two ReaderThreads with the shared outputReader, waits
 * for exit by blocking or polling, and returns a ProcessResult.
 */
package com.alvero.support;

import com.alvero.ProfilerConfig;
import com.alvero.support.env.EnvironmentCheck;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * A helper class that wraps external process calling via {@link ProcessBuilder}.
 * A nice replacement for {@link Runtime#exec }
 *
 * <h3>Example:</h3>
 * <p><code>
 * ProcessResult result = new ToolProcess("cmd", "/c", "echo 1=1").collectOutput(true).execute();
 * </code>
 */
public final class ToolProcess {
  /**
   * When true, the exit code is found by polling exitValue instead of blocking in waitFor, and the
   * readers are given only about a second to finish.
   */
  private static final boolean useProcessPolling = ProfilerConfig.IS_IBM_OR_J9 || EnvironmentCheck.isSlowEnvironment();
  private static final int CREATE_TIMEOUT_SECONDS = 30;

  private final @NotNull ProcessBuilder processBuilder;
  private @Nullable2 String encoding;
  /**
   * By default the output is read and thrown away, so both result arrays stay empty.
   */
  private @NotNull OutputReader outputReader = this::drainStream;
  private @Nullable2 Consumer<String> outputListener;
  private @Nullable2 String stdinText;
  private long timeoutSeconds;
  /**
   * Marks processes the watchdog destroyed, so collectResult can append a notice; weak keys let
   * finished processes be collected.
   */
  private final @NotNull WeakHashMap<Process, Boolean> killedProcesses = new WeakHashMap<>();
  private int attempts;

  public static final class ProcessResult {
    public final @NotNull String[] stdoutLines;
    public final @NotNull String[] stderrLines;
    public final @Nullable2 String errorMessage;
    public final int exitCode;

    public ProcessResult(@NotNull String[] stdoutLines, @NotNull String stderrLines[], @Nullable2 String errorMessage, int exitCode) {
      this.stdoutLines = stdoutLines;
      this.stderrLines = stderrLines;
      this.errorMessage = errorMessage;
      this.exitCode = exitCode;
    }

    public @NotNull String describe() {
      StringBuilder result = new StringBuilder();
      result.append("  exit code: ").append(exitCode).append('\n');
      if (errorMessage != null) result.append("  error: ").append(errorMessage).append('\n');
      if (stdoutLines.length != 0) {
        result.append("  stdout:\n");
        result.append(Strings.formatItems("   |", stdoutLines, "\n", true));
      }
      if (stderrLines.length != 0) {
        result.append("  stderr:\n");
        result.append(Strings.formatItems("   |", stderrLines, "\n", true));
      }
      return result.toString();
    }

    public @NotNull String allOutput() {
      return Strings.concatAll(stdoutLines) + Strings.concatAll(stderrLines);
    }

    public @NotNull String getOutput() {
      return Strings.concatAll(stdoutLines);
    }

    public @NotNull String getErrorOutput() {
      return Strings.concatAll(stderrLines);
    }
  }

  public static @NotNull ProcessResult killProcess(int pid) {
    // On Windows TaskKill runs through cmd with the console encoding for its output; elsewhere
    // kill -9 is used. Failures come back as a result, not an exception.
    ToolProcess tool = ProfilerConfig.isWindows
                       ? new ToolProcess("cmd", "/c", "TaskKill /f /pid " + pid).setEncoding(consoleEncoding())
                       : new ToolProcess("kill", "-9", Integer.toString(pid));
    return tool.executeOrError();
  }

  /**
   * The wrapper for a process builder; parameters have the same meaning as for {@link ProcessBuilder}.
   */
  public ToolProcess(@NotNull String... args) {
    processBuilder = new ProcessBuilder(args);
    // Three start attempts in a slow environment, otherwise one, each limited to
    // CREATE_TIMEOUT_SECONDS.
    setAttempts(EnvironmentCheck.isSlowEnvironment() ? 3 : 1); // retry if it will take too long
  }

  public ToolProcess(@NotNull List<String> args) {
    this(args.toArray(new String[0]));
  }

  public ToolProcess collectOutput(boolean enabled) {
    outputReader = enabled ? this::readLines : this::drainStream;
    return this;
  }

  public ToolProcess setOutputListener(@NotNull Consumer<String> outputListener) {
    // A listener forces line reading. Both readers share this outputReader, so the listener gets
    // stdout and stderr lines, each on its own reader thread.
    this.outputReader = this::readLines;
    this.outputListener = outputListener;
    return this;
  }

  public ToolProcess setEncoding(@Nullable2 String encoding) {
    this.encoding = encoding;
    return this;
  }

  public ToolProcess setWorkingDirectory(@NotNull File directory) { return setDirectory(directory); }

  public ToolProcess setEnv(@NotNull String key, @NotNull String value) { return putEnvironment(key, value); }
  public ToolProcess setEnvironment(@NotNull String key, @NotNull String value) { return putEnvironment(key, value); }

  public ToolProcess setDirectory(@NotNull File directory) {
    processBuilder.directory(directory);
    return this;
  }

  public ToolProcess putEnvironment(@NotNull String key, @NotNull String value) {
    processBuilder.environment().put(key, value);
    return this;
  }

  public ToolProcess setStdinText(@NotNull String text) {
    stdinText = text;
    return this;
  }

  public @NotNull ProcessResult execute() {
    // Collecting is always switched on here, overriding collectOutput(false); a listener set
    // earlier is still called, since readLines calls it.
    collectOutput(true);
    try {
      // A start failure is thrown directly from startAsync as a SnapshotException; only failures
      // inside the asynchronous task arrive here as ExecutionException.
      return executeAsync().get();
    } catch (ExecutionException e) {
      throw new SnapshotException("Cannot execute command:\n" + Strings.formatItems("  ", processBuilder.command(), "\n", true) + "\nCause: " + e, e);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Runs the command to its end and returns its output, as {@link #execute()}. */
  public @NotNull ProcessResult runAndWait() {
    return execute();
  }

  /** Starts the command without waiting for it; its output is read and dropped in the background. */
  public void start() {
    executeAsync();
  }

  /** Gives the command the text on its standard input; {@link #waitFor()} then runs it to its end. */
  public @NotNull ToolProcess start(@NotNull String stdinText) { return setStdinText(stdinText); }

  /** Runs the command to its end and returns its output, as {@link #execute()}. */
  public @NotNull ProcessResult waitFor() { return execute(); }

  /** start() that also hands the started process to processHolder. */
  public void start(@Nullable2 TimerHolder<Process> processHolder) { startAsync(processHolder); }

  public @NotNull ProcessResult executeOrError() {
    try {
      return execute();
    }
    catch (Exception e) {
      // Any failure becomes a result with empty output, the exception text as errorMessage and
      // exit code -1.
      return new ProcessResult(ArrayUtil.EMPTY_STRINGS, ArrayUtil.EMPTY_STRINGS, e.toString(), -1);
    }
  }

  public @NotNull CompletableFuture<ProcessResult> executeAsync() {
    return startAsync(null);
  }

  public @NotNull CompletableFuture<ProcessResult> startAsync(@Nullable2 TimerHolder<Process> processHolder) {
    // This call can throw before any future exists, so the holder is set only for a started
    // process.
    final Process process = startProcess();
    if (processHolder != null) processHolder.set(process);
    // A timeout of zero or below, the default, starts no watchdog.
    if (timeoutSeconds > 0) {
      Thread processWatchdog = new Thread(() -> {
        try {
          // Returns early once the process ends; an interrupt just moves on to the liveness check.
          process.waitFor(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        if (!process.isAlive()) return;
        // The mark is stored before destroy so that it is already present when collectResult
        // checks it after the exit.
        killedProcesses.put(process, true);
        process.destroy();

        try {
          // A five-second grace after the normal destroy, then a forced kill if the process is
          // still alive.
          process.waitFor(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        if (process.isAlive())
          process.destroyForcibly();
      }, "YJP-Watchdog-" + processName(process));
      // Daemon, so a waiting watchdog never keeps the JVM alive.
      processWatchdog.setDaemon(true);
      processWatchdog.start();
    }

    return CompletableFuture.supplyAsync(() -> {
      if (stdinText != null) {
        // Autoflush makes println send the text and a line separator at once; the text is written
        // on its own thread while the output is read, and the stream is closed afterwards.
        final String text = stdinText;
        Thread writer = new Thread(() -> {
          try (PrintWriter in = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), Strings.defaultCharset), true)) {
            in.println(text);
          }
        }, "YJP-StdinWriter-" + processName(process));
        writer.setDaemon(true);
        writer.start();
      }
      // Runs on the common pool thread; the stdin writer runs alongside, so a command that fills
      // its output before reading input cannot deadlock against the writer.
      return collectResult(process);
    });
  }

  public void setAttempts(int attempts) {
    // Zero or negative counts are rejected, because startProcess needs at least one attempt.
    if (attempts <= 0)
      throw new UnexpectedValueException(attempts);
    this.attempts = attempts;
  }

  private @NotNull Process startProcess() {
    try {
      // The counter counts down only on timeouts; with attempts 3, the third timeout takes it from
      // 1 to 0 and rethrows it, after at most about 90 seconds.
      for (int i = attempts;;) {
        try {
          return startProcessTask().get(CREATE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
          if (--i <= 0) {
            throw e;
          }
        }
      }
    } catch (ExecutionException e) {
      // The cause is unwrapped from the ExecutionException, so the message shows the error thrown
      // by ProcessBuilder.start itself.
      Throwable cause = e.getCause();
      throw new SnapshotException("Cannot execute command:\n" + Strings.formatItems("  ", processBuilder.command(), "\n", true) + "\nCause: " + cause, cause);
    } catch (TimeoutException e2) {
      // Reached only after every attempt has timed out; the message gives the attempt count and
      // the command.
      throw new SnapshotException("Cannot execute command; attempts=" + attempts + "; command=\n" + Strings.formatItems("  ", processBuilder.command(), "\n", true) + "\nCreate process timeout." );
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  private @NotNull Future<Process> startProcessTask() {
    // ProcessBuilder.start runs on its own daemon thread so that a hung start can be abandoned by
    // the timed get; an abandoned thread keeps running.
    FutureTask<Process> createProcess = new FutureTask<>(processBuilder::start);
    Thread threadCreateProcess = new Thread(createProcess);
    threadCreateProcess.setDaemon(true);
    threadCreateProcess.start();
    return createProcess;
  }

  private @NotNull String processName(Process process) {
    return process.toString();
  }

  private @NotNull ProcessResult collectResult(@NotNull Process process) {
    final ReaderThread reader1 = new ReaderThread(process.getInputStream(), "YJP-ReaderThread-stdout");
    final ReaderThread reader2 = new ReaderThread(process.getErrorStream(), "YJP-ReaderThread-stderr");

    // Both streams are read at once, so neither pipe fills up and blocks the process while the
    // other is being read.
    reader1.start();
    reader2.start();

    // Stays 0 if the blocking wait is interrupted.
    int exitCode = 0;

    if (useProcessPolling) {
      while (true) {
        try {
          // exitValue throws while the process is still running; the loop catches that, sleeps,
          // and tries again until it returns.
          exitCode = process.exitValue();
          break;
        } catch (Exception e) {
          Utils.sleep(500);
        }
      }
    } else {
      try {
        exitCode = process.waitFor();
      } catch (InterruptedException ignored) {
      }
    }
    // The readers are awaited before their lines are copied into the result, so the arrays hold
    // what they have read so far.
    reader1.awaitCompletion();
    reader2.awaitCompletion();
    if (Boolean.TRUE.equals(killedProcesses.get(process))) {
      // The notice goes after any stderr output, behind a blank line, so describe and
      // getErrorOutput show that the process was killed.
      reader2.lines.add("");
      reader2.lines.add("*** ProcessHelper killed the process by timeout ***");
    }
    return new ProcessResult(ArrayUtil.toStringArray(reader1.lines),ArrayUtil.toStringArray(reader2.lines), null, exitCode);
  }

  public void setTimeout(long seconds) {
    timeoutSeconds = seconds;
  }

  public static @Nullable2 String consoleEncoding() {
    try {
      // Console.encoding is looked up and called by reflection; any failure, such as a missing
      // method or denied access, yields null, which leaves the encoding unset.
      Method m = Console.class.getDeclaredMethod("encoding");
      m.setAccessible(true);
      return (String)m.invoke(null);
    } catch (Throwable t) {
      return null;
    }
  }

  private void drainStream(@NotNull InputStream in, @NotNull List<String> lines) throws IOException {
    // Reading to end of stream keeps the process from blocking on a full pipe; the lines list is
    // left untouched.
    try (BufferedInputStream processInput = new BufferedInputStream(in)) {
      //noinspection StatementWithEmptyBody
      while (processInput.read() != -1) {}
    }
  }

  private void readLines(@NotNull InputStream in, @NotNull List<String> lines) throws IOException {
    final String encoding = Strings.encodingOrDefault(this.encoding, Strings.defaultCharset.name());
    try (BufferedReader processInput = new BufferedReader(new InputStreamReader(in, encoding))) {
      String line;
      // Each line is stored and then passed to the listener, if any, on this reader's thread.
      while ((line = processInput.readLine()) != null) {
        lines.add(line);
        if (outputListener != null) outputListener.accept(line);
      }
    }
  }

  private final class ReaderThread extends Thread {
    private final @Nullable2 InputStream in;
    private final @NotNull ArrayList<String> lines =new ArrayList<String>();

    public ReaderThread(@Nullable2 InputStream in, @NotNull String name) {
      super(name);
      this.in = in;
      setDaemon(true);
    }

    @Override
    public void run() {
      // A reader with no stream ends at once and contributes no lines.
      if (in == null) {
        return;
      }
      try {
        outputReader.read(in, lines);
      } catch (IOException ignored) {
      }
    }

    void awaitCompletion() {
      try {
        // In polling mode the reader gets up to one second and is then interrupted; lines read by
        // then are kept.
        if (useProcessPolling) {
          // Give it a second or so
          join(1000);
          interrupt();
        } else {
          // Blocks until the stream reaches its end, which normally follows the process exit.
          join();
        }
      } catch (Exception e) {
        //Ignore
      }
    }
  }

  /**
   * Implemented by drainStream and readLines; a single choice per ToolProcess serves both the
   * stdout and stderr readers.
   */
  private interface OutputReader {
    void read(@NotNull InputStream in, @NotNull List<String> lines) throws IOException;
  }
}

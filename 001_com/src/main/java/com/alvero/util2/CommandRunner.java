package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util2.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs an external command: {@link #run} waits for it and gives its exit code and raw output,
 * {@link #start} launches it and leaves it running.
 */
public final class CommandRunner {
  private final @NotNull ProcessBuilder processBuilder;
  private @Nullable String input;
  private boolean quiet;

  /**
   * The command and each argument are separate elements; no shell splits or expands them.
   */
  public CommandRunner(@NotNull String... command) {
    processBuilder = new ProcessBuilder(command);
  }

  /** Text written to the command's standard input (UTF-8), which is then closed. */
  public @NotNull CommandRunner withInput(@NotNull String input) {
    this.input = input;
    return this;
  }

  public void setEnv(@NotNull String key, @NotNull String value) {
    // Adds to the environment this process passes on to the command.
    processBuilder.environment().put(key, value);
  }

  /** A quiet runner does not log a command that fails. */
  public @NotNull CommandRunner setQuiet(boolean quiet) {
    this.quiet = quiet;
    return this;
  }

  /** Runs the command to its end; output holds standard output, errorOutput standard error. */
  public @NotNull ProcessResult run() {
    return execute(false);
  }

  /** Runs the command to its end with standard error merged into output. */
  public @NotNull ProcessResult runAndCollect() {
    return execute(true);
  }

  /** Launches the command without waiting for it; its output is discarded. */
  public void start() throws IOException {
    // Discarded output cannot fill a pipe, so the command never blocks on writing it.
    processBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD)
      .redirectError(ProcessBuilder.Redirect.DISCARD)
      .start();
  }

  private @NotNull ProcessResult execute(boolean mergeErrors) {
    // Set on every run, because one builder serves both run and runAndCollect.
    processBuilder.redirectErrorStream(mergeErrors);
    ProcessResult result;
    try {
      Process process = processBuilder.start();
      // Standard output and standard error are read on their own threads, so that no pipe fills and stalls the command.
      ByteArrayOutputStream errors = new ByteArrayOutputStream();
      Thread errorReader = new Thread(() -> copy(process.getErrorStream(), errors), "CommandRunner-stderr");
      // Daemon threads, so a reader on a pipe that a child keeps open cannot keep the JVM alive.
      errorReader.setDaemon(true);
      errorReader.start();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Thread outputReader = new Thread(() -> copy(process.getInputStream(), output), "CommandRunner-stdout");
      outputReader.setDaemon(true);
      outputReader.start();
      // Stdin is closed even with no input, which tells the command its input has ended.
      try (OutputStream stdin = process.getOutputStream()) {
        if (input != null) {
          stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
      }
      catch (IOException e) {
        // The command may end without reading its input.
        Log.info("Cannot write command input: " + e.getMessage());
      }
      // Waits for the exit first; the joins then wait until both streams are fully read.
      int exitCode = process.waitFor();
      // After the joins both buffers are complete and visible to this thread for toByteArray.
      outputReader.join();
      errorReader.join();
      result = new ProcessResult(exitCode, output.toByteArray(), errors.toByteArray(), null);
    }
    catch (IOException e) {
      // Only starting the command throws here; -1 marks that it never ran, and errorMessage says
      // why.
      result = new ProcessResult(-1, new byte[0], new byte[0], e.toString());
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag so that callers still see the interruption.
      Thread.currentThread().interrupt();
      result = new ProcessResult(-1, new byte[0], new byte[0], e.toString());
    }
    // A -1 from a failed start or an interrupt is logged here too, unless quiet.
    if (result.exitCode != 0 && !quiet) {
      Log.warn("Command failed: " + processBuilder.command() + "\n" + result.describe());
    }
    return result;
  }

  private static void copy(@NotNull InputStream in, @NotNull ByteArrayOutputStream out) {
    // The stream is closed whether the copy ends normally or fails.
    try (in) {
      in.transferTo(out);
    }
    catch (IOException e) {
      Log.info("Cannot read command output: " + e.getMessage());
    }
  }

  public static final class ProcessResult {
    public final int exitCode;
    public final byte @NotNull [] output;
    public final byte @NotNull [] errorOutput;
    /** Why the command could not run, or null when it ran. */
    public final @Nullable String errorMessage;

    public ProcessResult(int exitCode, byte @NotNull [] output, byte @NotNull [] errorOutput, @Nullable String errorMessage) {
      this.exitCode = exitCode;
      this.output = output;
      this.errorOutput = errorOutput;
      this.errorMessage = errorMessage;
    }

    public @NotNull String describe() {
      StringBuilder result = new StringBuilder();
      result.append("  exit code: ").append(exitCode).append('\n');
      if (errorMessage != null) result.append("  error: ").append(errorMessage).append('\n');
      // Both outputs are decoded as UTF-8, whatever encoding the command writes.
      if (output.length != 0) result.append("  output:\n").append(new String(output, StandardCharsets.UTF_8)).append('\n');
      if (errorOutput.length != 0) result.append("  stderr:\n").append(new String(errorOutput, StandardCharsets.UTF_8)).append('\n');
      return result.toString();
    }
  }
}

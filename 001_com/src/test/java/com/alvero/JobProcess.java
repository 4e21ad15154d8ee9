package com.alvero;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Runs the program's own entry point, com.alvero.Main, in a child JVM with the test classpath, so that its
 * System.exit ends the child and not the test. ALVERO_HOME points the settings folder (.yjp) at a test folder.
 */
public final class JobProcess {
  final int exitCode;
  final String output;

  private JobProcess(int exitCode, String output) {
    this.exitCode = exitCode;
    this.output = output;
  }

  private static String ourAgentLibrary;

  /**
   * The stand-in of the profiler agent's native library (stubs/agent/natives.c at the project root), built once
   * with gcc into target/agent. Natives loads it from -Dyk.agent.path; every start logs through it.
   */
  static synchronized String agentLibrary() throws IOException, InterruptedException {
    if (ourAgentLibrary == null) {
      File source = new File("../stubs/agent/natives.c").getAbsoluteFile();
      File library = new File("target/agent/libyjpagent.so").getAbsoluteFile();
      library.getParentFile().mkdirs();
      String javaHome = System.getProperty("java.home");
      Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
          "-I" + javaHome + "/include/linux", "-o", library.getPath(), source.getPath()).inheritIO().start();
      if (gcc.waitFor() != 0) {
        throw new AssertionError("gcc failed on " + source);
      }
      ourAgentLibrary = library.getPath();
    }
    return ourAgentLibrary;
  }

  /**
   * For tests that run the program's classes in the test JVM: the settings folder (.yjp) goes under
   * target/job-home, not the user's home, and Natives loads the stand-in. Call it before any class of the
   * program is used (a static block of the test class).
   */
  public static void isolateHome() {
    File home = new File("target/job-home").getAbsoluteFile();
    home.mkdirs();
    System.setProperty("user.home", home.getPath());
    try {
      System.setProperty("yk.agent.path", agentLibrary());
    } catch (IOException | InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  static JobProcess runWithInput(Path home, String stdin, String... args) throws IOException, InterruptedException {
    return runMain(home, null, "com.alvero.Main", stdin, args);
  }

  /**
   * Runs mainClass (Main, or a test wrapper that calls Main.main) headless, or with a display (a DISPLAY value, e.g.
   * ":91" of an Xvfb) when one is given.
   */
  static JobProcess runMain(Path home, String display, String mainClass, String stdin, String... args)
      throws IOException, InterruptedException {
    return runMain(home, display, Map.of(), mainClass, stdin, args);
  }

  /** As runMain, with the child's environment variables env set too. */
  static JobProcess runMain(Path home, String display, Map<String, String> env, String mainClass, String stdin,
      String... args) throws IOException, InterruptedException {
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    if (display == null) {
      command.add("-Djava.awt.headless=true");
    }
    command.add("-Dyk.agent.path=" + agentLibrary());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(mainClass);
    command.addAll(List.of(args));
    File log = File.createTempFile("job", ".out", home.toFile());
    ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log);
    builder.environment().put("ALVERO_HOME", home.toString());
    builder.environment().putAll(env);
    if (display != null) {
      builder.environment().put("DISPLAY", display);
    }
    Process process = builder.start();
    try (OutputStream in = process.getOutputStream()) {
      in.write(stdin.getBytes(StandardCharsets.UTF_8));
    }
    if (!process.waitFor(4, TimeUnit.MINUTES)) {
      process.destroyForcibly();
      throw new AssertionError("timed out: " + command);
    }
    String out = Files.readString(log.toPath(), StandardCharsets.UTF_8);
    Files.delete(log.toPath());
    return new JobProcess(process.exitValue(), out);
  }

  /** An X server for runMain's display: Xvfb on a free display number; close() stops it. */
  record Xvfb(Process process, String display) implements AutoCloseable {
    static boolean onPath() {
      return Stream.of(System.getenv("PATH").split(File.pathSeparator))
          .anyMatch(dir -> new File(dir, "Xvfb").canExecute());
    }

    static Xvfb start() throws IOException, InterruptedException {
      // -displayfd: Xvfb takes a free display number and writes it to stdout once it accepts connections.
      Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
          .redirectError(ProcessBuilder.Redirect.DISCARD).start();
      String display =
          new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.UTF_8)).readLine();
      if (display == null) {
        xvfb.destroy();
        xvfb.waitFor();
        throw new AssertionError("Xvfb did not start");
      }
      return new Xvfb(xvfb, ":" + display.trim());
    }

    @Override
    public void close() {
      process.destroy();
      process.onExit().join();
    }
  }

  static JobProcess run(Path home, String... args) throws IOException, InterruptedException {
    return runWithInput(home, "", args);
  }

  @Override
  public String toString() {
    return "exit " + exitCode + ":\n" + output;
  }
}

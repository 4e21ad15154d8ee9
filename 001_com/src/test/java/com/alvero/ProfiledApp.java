package com.alvero;

import com.alvero.agentpath.CommandBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The demo application (samples/demo/classes) in a child JVM with the stand-in of the profiler agent
 * (-agentpath:target/agent/libyjpagent.so=port=P,..., or attached), listening on a free loopback port; close() ends it. Its
 * snapshots go to the home folder given.
 */
public final class ProfiledApp implements AutoCloseable {
  public final Process process;
  public final int port;

  private ProfiledApp(Process process, int port) {
    this.process = process;
    this.port = port;
  }

  /** Starts the demo with the agent's options (may be empty) and waits until the agent listens. */
  public static ProfiledApp start(Path home, String options) throws IOException, InterruptedException {
    return launch(home, options, false);
  }

  /**
   * Starts the demo without the agent, then loads the agent into it as AttachHelper does (its attacher process,
   * com.alvero.Attach PID library options), and waits until the agent listens.
   */
  public static ProfiledApp attach(Path home, String options) throws IOException, InterruptedException {
    return launch(home, options, true);
  }

  private static ProfiledApp launch(Path home, String options, boolean attach) throws IOException, InterruptedException {
    int port;
    // Port 0 lets the system pick a free loopback port. The socket is closed before the child
    // starts, so the agent can bind that port itself.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    String java = new File(System.getProperty("java.home"), "bin/java").getPath();
    // For port 41234 and options "a=1" this gives "port=41234,a=1"; empty options give
    // "port=41234".
    String agentOptions = "port=" + port + (options.isEmpty() ? "" : "," + options);
    List<String> command = new ArrayList<>(List.of(java, "-Duser.home=" + home));
    // Only the plain start puts the agent on the command line; with attach the attacher loads it
    // with the same options.
    if (!attach) command.add("-agentpath:" + JobProcess.agentLibrary() + "=" + agentOptions);
    command.addAll(List.of("-cp", CommandBuilder.resolveInstallationFile("samples/demo/classes").getPath(), "DemoApp"));
    Process process = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(File.createTempFile("demo", ".out", home.toFile())).start();
    if (attach) {
      Process attacher = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.alvero.Attach",
          String.valueOf(process.pid()), JobProcess.agentLibrary(), agentOptions).redirectErrorStream(true)
          .redirectOutput(File.createTempFile("attach", ".out", home.toFile())).start();
      if (attacher.waitFor() != 0) {
        // The demo is killed so that no child JVM outlives a failed attach.
        process.destroyForcibly();
        throw new AssertionError("the attacher failed: exit " + attacher.exitValue());
      }
    }
    // Connects every 100 ms for up to 30 s, and stops early if the child exits. The first accepted
    // connection proves the agent listens.
    for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && process.isAlive(); Thread.sleep(100)) {
      try (Socket ignored = new Socket(InetAddress.getLoopbackAddress(), port)) {
        return new ProfiledApp(process, port);
      } catch (IOException notYet) {
        // the agent is still starting
      }
    }
    process.destroyForcibly();
    throw new AssertionError("the agent did not listen on port " + port);
  }

  @Override
  public void close() {
    process.destroy();
    // Waits for the exit, so close returns only after the child has ended.
    process.onExit().join();
  }
}

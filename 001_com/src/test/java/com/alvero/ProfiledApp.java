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
 * (-agentpath:target/agent/libyjpagent.so=port=P,...), listening on a free loopback port; close() ends it. Its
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
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Duser.home=" + home, "-agentpath:" + JobProcess.agentLibrary() + "=port=" + port + (options.isEmpty() ? "" : "," + options),
        "-cp", CommandBuilder.resolveInstallationFile("samples/demo/classes").getPath(), "DemoApp"));
    Process process = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(File.createTempFile("demo", ".out", home.toFile())).start();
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
    process.onExit().join();
  }
}

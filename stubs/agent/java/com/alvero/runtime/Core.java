/*
 * Stand-in of the profiler agent (a host program that is not part of this project): the Java side's entry point, which
 * the stand-in's native library (stubs/agent/natives.c) puts on the profiled JVM's system class path (yjpagent.jar)
 * and calls when the agent loads. It loads the agent's server (com.alvero.agentstub.AgentServer) with the classes that
 * yjpagent.classpath, next to the library, names (the program's own classes, netty, protobuf, gson), starts it, keeps
 * its address where SelfProfilingUtil and AgentLocator look for it, and has the library write this JVM's agent marker.
 */
package com.alvero.runtime;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Core {
  /** The address the agent listens on, once it does. */
  public static volatile InetSocketAddress ourAgentAddress;

  private Core() {
  }

  /** Registered by the native library: writes this JVM's agent marker. */
  private static native void writeMarker(int port, String ipAddress, String appName);

  /** Called by the native library with the agent's options and the library's folder. */
  public static void start(String options, String agentFolder) throws Exception {
    File classPath = new File(agentFolder, "yjpagent.classpath");
    List<URL> urls = new ArrayList<>();
    for (String entry : Files.readString(classPath.toPath(), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
      if (!entry.isEmpty()) urls.add(new File(entry).toURI().toURL());
    }
    ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), Core.class.getClassLoader());
    Class<?> server = Class.forName("com.alvero.agentstub.AgentServer", true, loader);
    String[] started = (String[]) server.getMethod("start", String.class, File.class).invoke(null, options, new File(agentFolder));
    // host, port, application name
    int port = Integer.parseInt(started[1]);
    ourAgentAddress = new InetSocketAddress(started[0], port);
    writeMarker(port, started[0], started[2]);
  }
}

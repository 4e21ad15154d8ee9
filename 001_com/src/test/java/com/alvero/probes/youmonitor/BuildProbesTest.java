package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxyImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.platform.engine.TestDescriptor;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.UniqueId;
import org.junit.platform.engine.support.descriptor.AbstractTestDescriptor;
import org.junit.platform.engine.support.descriptor.MethodSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The build monitor's probes called as the agent's woven code calls them, each in a session of its own
 * whose event log (repository/logs/session.id.log) is read back.
 */
class BuildProbesTest {
  @TempDir
  Path repository;

  private String logId;

  private void startSession() {
    CallbackProxyImpl.ENV.put("YOUMONITOR_REPOSITORY", repository.toString());
    EventWriter.ensureSessionStarted();
    logId = EventWriter.getInstance().getLogId();
  }

  private String endSession() throws Exception {
    EventWriter.endSession();
    String log = Files.readString(repository.resolve("logs").resolve(logId + ".log"), StandardCharsets.UTF_8);
    assertTrue(log.startsWith("{\"p\":"), log);
    assertTrue(log.contains("\"run\":{\"logVersion\":20170609,"), log);
    return log;
  }

  /** Maven's execution event and the objects that it leads to, as far as the probes read them. */
  public static final class ExecutionEventLogger {
    private final Exception exception;

    ExecutionEventLogger(Exception exception) {
      this.exception = exception;
    }

    public Object getSession() { return this; }
    public Object getRequest() { return this; }
    public List<String> getGoals() { return List.of("clean", "install"); }
    public String getBaseDirectory() { return "/work/app"; }
    public File getPom() { return new File("/work/app/pom.xml"); }
    public Object getProject() { return this; }
    public String getName() { return "app"; }
    public File getFile() { return getPom(); }
    public String getGroupId() { return "com.example"; }
    public String getArtifactId() { return "app"; }
    public String getVersion() { return "1.0"; }
    public Object getMojoExecution() { return this; }
    public Object getMojoDescriptor() { return this; }
    public Object getPluginDescriptor() { return this; }
    public String getId() { return "org.apache.maven.plugins:maven-compiler-plugin:3.13.0"; }
    public String getExecutionId() { return "default-compile"; }
    public String getFullGoalName() { return "compiler:compile"; }
    public String getLifecyclePhase() { return "compile"; }
    public Exception getException() { return exception; }
    public Object getResult() { return this; }
    public boolean hasExceptions() { return exception != null; }
  }

  @Test
  void mavenExecutionEventsAreLogged() throws Exception {
    startSession();
    ExecutionEventLogger logger = new ExecutionEventLogger(null);
    ExecutionEventLogger failure = new ExecutionEventLogger(new IllegalStateException("compilation failed"));
    Maven$ExecutionListener_sessionStarted_Probe.onEnter(logger, logger);
    Maven$ExecutionListener_projectStarted_Probe.onEnter(logger, logger);
    Maven$ExecutionListener_mojoStarted_Probe.onEnter(logger, logger);
    // Only Maven's own ExecutionEventLogger is followed.
    Maven$ExecutionListener_mojoStarted_Probe.onEnter(new Object(), logger);
    Maven$ExecutionListener_mojoEnded_Probe.onEnter(logger, failure);
    Maven$ExecutionListener_projectEnded_Probe.onEnter(logger, failure);
    Maven$ExecutionListener_sessionEnded_Probe.onEnter(logger, failure);
    String log = endSession();

    assertTrue(log.contains("\"mavenSession\":{\"goals\":\"clean, install\",\"dir\":\"/work/app\",\"path\":\"/work/app/pom.xml\"}}"), log);
    assertTrue(log.contains("\"mavenProject\":{\"name\":\"app\",\"path\":\"/work/app/pom.xml\",\"group\":\"com.example\",\"artifact\":\"app\",\"ver\":\"1.0\"}}"), log);
    assertTrue(log.contains("\"mavenMojo\":{\"id\":\"default-compile\",\"goal\":\"compiler:compile\","
                            + "\"plugin\":\"org.apache.maven.plugins:maven-compiler-plugin:3.13.0\",\"phase\":\"compile\"}}"), log);
    assertTrue(log.contains("\"mavenMojo\":{},\"error\":{\"message\":\"compilation failed\",\"exception\":{\"class\":\"java.lang.IllegalStateException\""), log);
    assertTrue(log.contains("\"mavenSession\":{},\"error\":{\"message\":\"Build failed\"}}"), log);
  }

  private static TestDescriptor testMethod(String name) {
    UniqueId id = UniqueId.forEngine("junit-jupiter").append("method", name + "()");
    return new AbstractTestDescriptor(id, name + "()", MethodSource.from("app.CalculatorTest", name)) {
      @Override
      public Type getType() {
        return Type.TEST;
      }
    };
  }

  @Test
  void junitPlatformTestsAreLogged() throws Exception {
    startSession();
    TestDescriptor adds = testMethod("adds");
    JUnitTests$ExecutionListenerAdapter_executionStarted_Probe.onEnter(adds);
    JUnitTests$ExecutionListenerAdapter_executionFinished_Probe.onEnter(adds, TestExecutionResult.failed(new AssertionError("expected 3")));
    JUnitTests$ExecutionListenerAdapter_executionSkipped_Probe.onEnter(testMethod("divides"), "disabled");
    String log = endSession();

    assertTrue(log.contains("\"junitTest\":{\"class\":\"app.CalculatorTest\",\"method\":\"adds\"}}"), log);
    assertTrue(log.contains("\"junitTest\":{},\"error\":{\"message\":\"FAILED\",\"exception\":{\"class\":\"java.lang.AssertionError\",\"message\":\"expected 3\""), log);
    assertTrue(log.contains("\"junitTest\":{\"class\":\"app.CalculatorTest\",\"method\":\"divides\"}}"), log);
    assertTrue(log.contains("\"junitTest\":{\"ignored\":\"disabled\"}}"), log);
  }

  @Test
  void childProcessesAndThreadsAreLogged() throws Exception {
    startSession();
    ProcessBuilder builder = new ProcessBuilder("sh", "-c", "exit 3");
    Map<String, String> environment = builder.environment();
    Object started = Processes$ProcessImpl_start_Probe.onEnter(environment);
    // The child joins this session.
    assertEquals(EventWriter.getSessionId(), environment.get("YOUMONITOR_SESSION_ID"));
    Process process = builder.start();
    Processes$ProcessImpl_start_Probe.onExit(new String[]{"sh", "-c", "exit 3"}, started, process);
    Processes$ProcessImpl_waitFor_Probe.onReturn(process, process.waitFor());
    // A second report of the same exit is not logged again.
    Processes$UnixProcess_waitForProcessExit_Probe.onReturn(3, process);
    Thread thread = new Thread(() -> { }, "worker-1");
    Threads$Thread_start_Probe.onEnter(thread);
    String log = endSession();

    String cause = environment.get("YOUMONITOR_CAUSE");
    assertTrue(log.contains("\"processStart\":{\"pid\":" + process.pid() + ",\"cmd\":[\"sh\",\"-c\",\"exit 3\"]},\"id\":\""
                            + cause.substring(logId.length()) + "\"}"), log);
    assertEquals(2, log.split("\"processExit\":\\{\"pid\":" + process.pid() + ",\"exitCode\":3}").length, log);
    assertTrue(log.contains("\"threadStart\":{\"id\":" + thread.getId() + ",\"name\":\"worker-1\"}"), log);
  }
}

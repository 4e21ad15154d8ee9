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
    // The agent reads this entry back through d_get_env. It must be set before the session starts
    // so the log lands in this temp folder.
    CallbackProxyImpl.ENV.put("YOUMONITOR_REPOSITORY", repository.toString());
    EventWriter.ensureSessionStarted();
    // The id is kept now because the log file is named after it and is read once the session has
    // ended.
    logId = EventWriter.getInstance().getLogId();
  }

  private String endSession() throws Exception {
    EventWriter.endSession();
    // The log is read only after endSession so it holds every event of the session.
    String log = Files.readString(repository.resolve("logs").resolve(logId + ".log"), StandardCharsets.UTF_8);
    assertTrue(log.startsWith("{\"p\":"), log);
    assertTrue(log.contains("\"run\":{\"logVersion\":20170609,"), log);
    return log;
  }

  /** Maven's execution event and the objects that it leads to, as far as the probes read them. */
  public static final class ExecutionEventLogger {
    private final Exception exception;

    /**
     * A null exception means a successful step, so hasExceptions is false.
     */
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
    // The end events get the failing instance. The mojo end carries the exception's message and
    // class, while the session end carries a fixed "Build failed".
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
    // The method source gives the class app.CalculatorTest and the method name that the log
    // records.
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
    // A skipped test logs its class and method, then an end with the skip reason as "ignored".
    JUnitTests$ExecutionListenerAdapter_executionSkipped_Probe.onEnter(testMethod("divides"), "disabled");
    String log = endSession();

    assertTrue(log.contains("\"junitTest\":{\"class\":\"app.CalculatorTest\",\"method\":\"adds\"}}"), log);
    assertTrue(log.contains("\"junitTest\":{},\"error\":{\"message\":\"FAILED\",\"exception\":{\"class\":\"java.lang.AssertionError\",\"message\":\"expected 3\""), log);
    assertTrue(log.contains("\"junitTest\":{\"class\":\"app.CalculatorTest\",\"method\":\"divides\"}}"), log);
    assertTrue(log.contains("\"junitTest\":{\"ignored\":\"disabled\"}}"), log);
  }

  /** Gradle's launcher, build result, task, task state and exec runner, as far as the probes read them. */
  public static final class GradleObjects {
    public Object getGradle() { return this; }
    public Object getRootProject() { return this; }
    public String getName() { return "app"; }
    public File getRootDir() { return new File("/work/app"); }
    public File getBuildFile() { return new File("/work/app/build.gradle"); }
    public Throwable getFailure() { return null; }
    public String getPath() { return ":app:compileJava"; }
    public Boolean getSkipped() { return true; }
    public String getSkipMessage() { return "UP-TO-DATE"; }
  }

  @Test
  void gradleBuildsTasksAndExecsAreLogged() throws Exception {
    startSession();
    GradleObjects gradle = new GradleObjects();
    Gradle$DefaultGradleLauncher_run_Probe.onEnter();
    // A nested build is part of the outer one.
    Gradle$DefaultGradleLauncher_executeTasks_Probe.onEnter();
    Gradle$Executor_execute_Probe.onEnter(gradle);
    Gradle$Executor_execute_Probe.onExit(gradle);
    Object runner = new Object();
    Gradle$ExecHandleRunner_init_Probe.onEnter(runner);
    // The value from onEnter is handed back to onExit, as woven code does.
    boolean started = Gradle$ExecHandleRunner_run_Probe.onEnter(runner);
    Gradle$ExecHandleRunner_run_Probe.onExit(started, null);
    Gradle$DefaultGradleLauncher_finishBuild_Probe.onExit(gradle, gradle, null);
    Gradle$DefaultGradleLauncher_run_Probe.onExit(gradle, gradle, null);
    String log = endSession();

    // The nested build opens no event of its own.
    assertEquals(3, log.split("\"gradleBuild\":").length, log);
    assertTrue(log.contains("\"gradleTask\":{\"path\":\":app:compileJava\"}}"), log);
    assertTrue(log.contains("\"gradleTask\":{\"skipped\":true,\"skipMessage\":\"UP-TO-DATE\"}}"), log);
    // The run of an exec handle is caused by the point where it was created.
    String id = log.split("\"ExecHandleRunner\":true},\"id\":\"")[1].split("\"")[0];
    assertTrue(log.contains("\"ExecHandleRunner\":true},\"cause\":\"" + id + "\"}"), log);
    assertTrue(log.contains("\"gradleBuild\":{\"rootProject\":\"app\",\"rootDir\":\"/work/app\",\"buildFile\":\"/work/app/build.gradle\"}}"), log);
  }

  /** A TestNG test result and its method, suite and test runner, as far as the probes read them. */
  public static final class TestNGObjects {
    /**
     * The probe reads this field by name. Pointing at this object gives the test the name "unit".
     */
    private final Integer status;
    final Object m_xmlTest = this;

    TestNGObjects(Integer status) {
      this.status = status;
    }

    public Integer getStatus() { return status; }
    public Object getMethod() { return this; }
    public Class<?> getRealClass() { return BuildProbesTest.class; }
    public String getMethodName() { return "divides"; }
    public Throwable getThrowable() { return null; }
    public String getName() { return "unit"; }
  }

  @Test
  void testngSuitesAndTestsAreLogged() throws Exception {
    startSession();
    TestNGObjects suite = new TestNGObjects(null);
    // true opens the suite (and at 563 the test), and false at 566 and 567 closes it.
    TestNG$SuiteRunner_invokeListeners_Probe.onEnter(suite, true);
    TestNG$TestRunner_fireEvent_Probe.onEnter(suite, true);
    // STATUS_STARTED opens a method event, and STATUS_FAILURE closes it with an error.
    TestNG$Invoker_runTestListeners_Probe.onEnter(new TestNGObjects(TestNG.STATUS_STARTED));
    TestNG$Invoker_runTestListeners_Probe.onEnter(new TestNGObjects(TestNG.STATUS_FAILURE));
    TestNG$TestRunner_fireEvent_Probe.onEnter(suite, false);
    TestNG$SuiteRunner_invokeListeners_Probe.onEnter(suite, false);
    String log = endSession();

    assertTrue(log.contains("\"testngSuite\":{\"name\":\"unit\"}}"), log);
    assertTrue(log.contains("\"testngTest\":{\"name\":\"unit\"}}"), log);
    assertTrue(log.contains("\"testngMethod\":{\"class\":\"" + BuildProbesTest.class.getName() + "\",\"method\":\"divides\"}}"), log);
    // A failure without a throwable is still marked as one.
    assertTrue(log.contains("\"testngMethod\":{\"status\":\"STATUS_FAILURE\"},\"error\":{\"message\":\"Test failed\"}}"), log);
    assertTrue(log.contains("\"testngSuite\":{}}"), log);
  }

  @Test
  void childProcessesAndThreadsAreLogged() throws Exception {
    startSession();
    // "exit 3" gives a known exit code. It needs sh, so the test runs only where a Unix shell
    // exists.
    ProcessBuilder builder = new ProcessBuilder("sh", "-c", "exit 3");
    Map<String, String> environment = builder.environment();
    // onEnter gets the child's environment before start so it can add session id and cause. Its
    // result goes to onExit.
    Object started = Processes$ProcessImpl_start_Probe.onEnter(environment);
    // The child joins this session.
    assertEquals(EventWriter.getSessionId(), environment.get("YOUMONITOR_SESSION_ID"));
    Process process = builder.start();
    Processes$ProcessImpl_start_Probe.onExit(new String[]{"sh", "-c", "exit 3"}, started, process);
    Processes$ProcessImpl_waitFor_Probe.onReturn(process, process.waitFor());
    // A second report of the same exit is not logged again.
    Processes$UnixProcess_waitForProcessExit_Probe.onReturn(3, process);
    // The thread is never started. Only the probe is called, so id and name come from the Thread
    // object itself.
    Thread thread = new Thread(() -> { }, "worker-1");
    Threads$Thread_start_Probe.onEnter(thread);
    String log = endSession();

    String cause = environment.get("YOUMONITOR_CAUSE");
    // The cause is the log id followed by the event id of the process start, so dropping
    // logId.length() characters leaves that event id.
    assertTrue(log.contains("\"processStart\":{\"pid\":" + process.pid() + ",\"cmd\":[\"sh\",\"-c\",\"exit 3\"]},\"id\":\""
                            + cause.substring(logId.length()) + "\"}"), log);
    // Two pieces mean exactly one exit event, though both waitFor and waitForProcessExit reported
    // it.
    assertEquals(2, log.split("\"processExit\":\\{\"pid\":" + process.pid() + ",\"exitCode\":3}").length, log);
    assertTrue(log.contains("\"threadStart\":{\"id\":" + thread.getId() + ",\"name\":\"worker-1\"}"), log);
  }
}

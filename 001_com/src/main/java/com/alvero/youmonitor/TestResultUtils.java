/*
 * Static helpers over build event trees. One orders a list of events by a tree walk, another finds
 * the build container that encloses an event, and another picks a display name for each event
 * type. The rest total task durations per project and tally test outcomes into caller-supplied
 * counters. Events are read through EventTreeWalker, EventIterator and parent links, and no state
 * is kept between calls.
 */
package com.alvero.youmonitor;

import app.hash.ObjectIntMap;

import com.alvero.allocation.TypeNames;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.LongCounter;
import com.alvero.support.PortHolder;
import com.alvero.support.Saver;
import com.alvero.support.Utils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.EventIterator;
import com.alvero.youmonitor.eventdata.EventTreeWalker;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.eventlogui.MavenProjectRecord;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.ant.AntBuildEvent;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.testng.TestMethodBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestResultUtils {

  /**
   * Numbers every event in the order the walker visits it, then sorts the list by that number from
   * high to low. With a visit order of A=0, B=1, C=2, the result is [C,B,A].
   */
  public static void sortByReverseVisitOrder(@NotNull final List<? extends Event> events) {
    final ObjectIntMap<Event> visitOrder = new ObjectIntMap<>();
    new EventTreeWalker() {
      // Starts at zero, so the first visited event gets index 0.
      int nextIndex;

      @Override
      @NotNull
      protected WalkAction visit(@NotNull final Event event) {
        visitOrder.put(event, nextIndex++);
        return WalkAction.CONTINUE;
      }
    }.walkEvents(events);

    events.sort((o1, o2) -> Utils.compare(visitOrder.get(o2), visitOrder.get(o1)));
  }

  @Nullable
  public static Event resolveContainer(@NotNull final Event event) {
    if (event instanceof AntTask) {
      AntTask jUnitSuite = (AntTask) event;
      return findEnclosingContainer(jUnitSuite);
    }
    if (event instanceof AntTarget) {
      AntTarget jUnitTest = (AntTarget) event;
      return findEnclosingContainer(jUnitTest);
    }
    if (event instanceof MavenExecutionRecord) {
      MavenExecutionRecord phase = (MavenExecutionRecord) event;
      return phase.findProject();
    }
    return null;
  }

  @Nullable
  private static Event findEnclosingContainer(@NotNull final Event event) {
    // Starts at the immediate parent and returns the nearest ancestor that is a
    // MavenProjectRecord, GradleBuild or AntBuildEvent. Returns null when the root is passed
    // without a match.
    for (Event parent = event.parent; parent != null; parent = parent.parent) {
      if ((parent instanceof MavenProjectRecord) || (parent instanceof GradleBuild)) {
        return parent;
      }
      else if (parent instanceof AntBuildEvent) {
        return parent;
      }
    }
    return null;
  }

  /**
   * Each known event type supplies its own name. Every other type falls back to getName(). A null
   * name makes it throw, so callers always get a non-null string.
   */
  @NotNull
  @SuppressWarnings("ConstantConditions")
  public static String getDisplayName(@NotNull final Event event) {
    // The first matching instanceof branch wins, so the order of these checks decides which name a
    // type gets.
    if (event instanceof AntBuildEvent) {
      AntBuildEvent group = (AntBuildEvent) event;
      String displayName = group.getName();
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof AntTarget) {
      AntTarget jUnitTest = (AntTarget) event;
      String displayName = jUnitTest.targetName;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof AntTask) {
      AntTask jUnitSuite = (AntTask) event;
      String displayName = jUnitSuite.taskName;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof MavenProjectRecord) {
      MavenProjectRecord project = (MavenProjectRecord) event;
      String displayName = project.name;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof JUnitTest) {
      JUnitTest jUnitTest = (JUnitTest) event;
      // Joins the result of TypeNames.simpleName for the class with the method name, separated by
      // a dot.
      String displayName = TypeNames.simpleName(jUnitTest.className) + "." + jUnitTest.methodName;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof TestMethodBase) {
      TestMethodBase jUnitTest = (TestMethodBase) event;
      String displayName = TypeNames.simpleName(jUnitTest.className) + "." + jUnitTest.methodName;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof GradleTask) {
      GradleTask gradleTask = (GradleTask) event;
      // For example, project path ":app" and task "compile" give ":app:compile".
      String displayName = gradleTask.getProjectPath() + ":" + gradleTask.taskName;
      if (displayName != null) {
        return displayName;
      }
    } else if (event instanceof MavenExecutionRecord) {
      MavenExecutionRecord phase = (MavenExecutionRecord) event;
      String displayName = phase.phase;
      // An empty phase is shown as "<No phase>" instead of a blank name.
      if (displayName.isEmpty()) {
        displayName = "<No phase>";
      }
      if (displayName != null) {
        return displayName;
      }
    } else {
      String displayName = event.getName();
      if (displayName != null) {
        return displayName;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static List<? extends Saver<String, Long>> sumDurationsByName(BuildInfo buildInfo) {
    Map<String, LongCounter> sums = new HashMap<>();
    for (GradleTask task : new EventIterator<>(buildInfo, GradleTask.class)) {
      sums.computeIfAbsent(task.getProjectName(), name -> new LongCounter()).add(task.getDuration());
    }

    List<Saver<String, Long>> pairs = new ArrayList<>();
    for (Map.Entry<String, LongCounter> entry : sums.entrySet()) {
      pairs.add(new Saver<>(entry.getKey(), entry.getValue().get()));
    }
    pairs.sort((o1, o2) -> -Utils.compareLong(o1.getSecond(), o2.getSecond()));

    if (pairs == null) throw new IllegalStateException("Method must not return null");
    return pairs;
  }

  public static <T extends Event & HasStatus> void countByStatus(
    @NotNull BuildInfo buildInfo,
    @NotNull Class<T> testClass,
    @NotNull PortHolder totalTestCount,
    @NotNull PortHolder successTestCount,
    @NotNull PortHolder failedTestCount,
    @NotNull PortHolder skippedTestCount
  ) {
    // Each event of testClass adds one to the total and one to exactly one status counter, and a
    // status outside the three known ones throws. The counters are only incremented and never
    // reset, so repeated calls add to earlier counts.
    for (T test : new EventIterator<>(buildInfo, testClass)) {
      totalTestCount.increment();
      TestStatus status = test.getStatus();
      if (status == TestStatus.PASSED) {
        successTestCount.increment();
      } else if (status == TestStatus.FAILED) {
        failedTestCount.increment();
      } else if (status == TestStatus.SKIPPED) {
        skippedTestCount.increment();
      } else throw new RuntimeException("Unknown status=" + status);
    }
  }
}

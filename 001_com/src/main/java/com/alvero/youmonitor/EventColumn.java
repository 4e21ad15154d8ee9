/*
 * Turns one event into a row of icons, tags and names written through the inherited
 * ElementBuilder, with one printer per concrete event class. The constructor fills the printers
 * map; printEvent may first write a [Failed] or [Not finished] tag, then looks up the printer by
 * the event's exact runtime class and passes it the event and a parent object. Test methods share
 * printTestEntry and printEntry, and the process events share printProcessEntry. Some output
 * depends on the parent: inside a class group the class name is dropped, and under a Maven phase
 * an execution names its project instead of its phase. printEventStatus and printFooter each write
 * one icon.
 */
package com.alvero.youmonitor;

import com.alvero.allocation.TypeNames;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.TextStyle;
import com.alvero.youmonitor.ant.AntBuildEvent;
import com.alvero.youmonitor.ant.AntTarget;
import com.alvero.youmonitor.ant.AntTask;
import com.alvero.youmonitor.bamboo.BambooBuild;
import com.alvero.youmonitor.bamboo.BambooJob;
import com.alvero.youmonitor.bamboo.BambooStage;
import com.alvero.youmonitor.events.EmptyEvent;
import com.alvero.youmonitor.events.ProcessEntry;
import com.alvero.youmonitor.events.ProcessStartEvent;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.ThreadStartEvent;
import com.alvero.youmonitor.eventlogui.MavenExecutionRecord;
import com.alvero.youmonitor.eventlogui.MavenFork;
import com.alvero.youmonitor.eventlogui.MavenForkedProject;
import com.alvero.youmonitor.eventlogui.MavenPhase;
import com.alvero.youmonitor.eventlogui.MavenProjectRecord;
import com.alvero.youmonitor.eventlogui.MavenSession;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.gradle.GradleTask;
import com.alvero.youmonitor.jenkins.JenkinsBuild;
import com.alvero.youmonitor.junit.ClassGroup;
import com.alvero.youmonitor.junit.JUnitAfterMethod;
import com.alvero.youmonitor.junit.JUnitBeforeMethod;
import com.alvero.youmonitor.junit.JUnitSuite;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.panels.ColumnSpec;
import com.alvero.youmonitor.teamcity.TeamCityBuild;
import com.alvero.youmonitor.testng.ClassMethodGroup;
import com.alvero.youmonitor.testng.ConfigMethod;
import com.alvero.youmonitor.testng.TestMethod;
import com.alvero.youmonitor.testng.TestNgTest;
import com.alvero.youmonitor.testng.TestSuite;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.Icon;

/**
 * Every printer writes into the builder in call order, so the order of the add and configure calls
 * below is the order the pieces appear in the row; most icons and tags are followed by a small
 * configure gap to keep them apart from the next piece.
 */
public abstract class EventColumn<T> extends ElementBuilder<T> {
  protected final @NotNull ColumnSpec columnSpec;
  /**
   * Taken once from columnSpec and used only for the status and footer icons; the per-type icons
   * are read straight from columnSpec's own fields.
   */
  protected final @NotNull IconSet icons;

  public EventColumn(final @NotNull ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
    icons = columnSpec.getRepository();

    // The printers map is declared further down, but Java runs field initializers before the
    // constructor body, so the map already exists here. Lookup is by exact class, so each concrete
    // event class that can be printed needs its own entry; a subclass of a registered class is not
    // found.
    registerPrinter(AntBuildEvent.class, this::printAntBuild);
    registerPrinter(AntTarget.class, this::printCommit);
    registerPrinter(AntTask.class, this::printArguments);
    registerPrinter(BambooBuild.class, this::printBuild);
    registerPrinter(BambooJob.class, this::printBambooJob);
    registerPrinter(BambooStage.class, this::printBambooStage);
    registerPrinter(EmptyEvent.class, this::printBlockEvent);
    registerPrinter(GradleBuild.class, this::printGradleBuild);
    registerPrinter(GradleTask.class, this::printGradleTask);
    registerPrinter(JenkinsBuild.class, this::printJenkinsBuild);
    registerPrinter(JUnitAfterMethod.class, this::printJUnitAfterMethod);
    registerPrinter(JUnitBeforeMethod.class, this::printItem);
    registerPrinter(JUnitTest.class, this::printGroup);
    registerPrinter(JUnitSuite.class, this::printSession);
    registerPrinter(MavenForkedProject.class, this::printMavenForkedProject);
    registerPrinter(MavenFork.class, this::printMavenFork);
    registerPrinter(MavenExecutionRecord.class, this::printMavenExecution);
    registerPrinter(MavenProjectRecord.class, this::printMavenProject);
    registerPrinter(MavenSession.class, this::printMavenSession);
    registerPrinter(ProcessEntry.class, this::printProcessEntry);
    // ProcessStartEvent and RunEvent go to printProcessEntry through their own methods, so both
    // are ProcessEntry types; they still need separate entries because lookup never walks up to
    // ProcessEntry.
    registerPrinter(ProcessStartEvent.class, this::printProcessStartEvent);
    registerPrinter(RunEvent.class, this::printRunEvent);
    registerPrinter(TeamCityBuild.class, this::printTeamCityBuild);
    registerPrinter(ConfigMethod.class, this::printConfigMethod);
    registerPrinter(TestSuite.class, this::printTestSuite);
    registerPrinter(TestNgTest.class, this::printTestNgTest);
    registerPrinter(TestMethod.class, this::printTestMethod);
    // Registered so that lookup succeeds. Printing a ThreadStartEvent or EmptyEvent (neither is
    // kept among a build's events) still throws UnsupportedOperationException.
    registerPrinter(ThreadStartEvent.class, this::printUnsupportedRecord);
  }

  /**
   * Wraps the typed printer in an adapter that casts the event to E. The unchecked cast holds
   * because printEvent only calls an adapter for an event whose getClass() equals its key. The
   * previous value from put must be null, so registering the same class twice trips the check
   * instead of silently replacing a printer.
   */
  private <E extends Event> void registerPrinter(
      final @NotNull Class<E> type, final @NotNull BiConsumer<E, Object> printer
  ) {
    Preconditions2.requireNull(printers.put(type, (event, parent) -> printer.accept((E) event, parent)));
  }

  /** The gap of {@link #configure(DpiScale)} under the names the renderers use (addGap comes from TextSink). */
  protected final void applyStyle(final @NotNull DpiScale gap) { configure(gap); }

  /**
   * Same configure call as applyStyle under another name, so either can be used by renderers.
   */
  protected final void applyScale(final @NotNull DpiScale gap) { configure(gap); }

  /** A group's name, written like the names of events. */
  protected final void addTitle(final @NotNull String title) { addString(title); }

  /**
   * Writes the optional status tag, then hands the whole row to the printer registered for the
   * event's class; the leftAligned flag only controls the tag, not the printer output.
   */
  protected void printEvent(final @NotNull Event event, @Nullable2 Object parent, boolean leftAligned) {
    // A failure takes precedence over notFinished, so a failed event that also did not finish
    // shows only [Failed]; an event with neither flag gets no tag and no extra gap.
    if (leftAligned) {
      if (event.failure != null) {
        addText("[Failed]", TextStyle.disabledTab);
        configure(DpiScale.SMALL);
      } else if (event.notFinished) {
        addText("[Not finished]", TextStyle.disabledTab);
        configure(DpiScale.SMALL);
      }
    }
    // getClass() is the runtime class, so for a ProcessStartEvent this is ProcessStartEvent and
    // never ProcessEntry.
    final Class<? extends Event> type = event.getClass();
    final BiConsumer<Event, Object> printer = printers.get(type);
    // A class with no registered printer ends in UnexpectedValueException rather than an empty
    // row, so adding a new event class means adding a registration in the constructor.
    if (printer == null) {
      throw new UnexpectedValueException(type);
    }
    // The parent is passed on untouched; printTestEntry and printMavenExecution inspect its type
    // to decide what to print, the other printers ignore it.
    printer.accept(event, parent);
  }

  /**
   * Writes exactly one icon followed by a small gap. Failure or notFinished selects the failed
   * icon; otherwise cached or ignored selects the cached icon, and anything else the empty icon.
   * For example an event with cached set and a failure still gets the failed icon, because the
   * failure test comes first.
   */
  protected void printEventStatus(final @NotNull Event event) {
    if (event.failure == null && !event.notFinished) {
      if (event.cached || event.ignored) {
        addIcon(icons.callDiagCachedIcon);
        configure(DpiScale.SMALL);
      } else {
        addIcon(icons.callDiagEmptyIcon);
        configure(DpiScale.SMALL);
      }
    } else {
      addIcon(icons.callDiagFailedIcon);
      configure(DpiScale.SMALL);
    }
  }

  /**
   * Writes the footer icon and a small gap; it takes no event, so the row it ends is up to the
   * caller.
   */
  protected void printFooter() {
    addIcon(icons.callDiagFooterIcon);
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  // ProcessEntry

  private void printProcessEntry(final @NotNull ProcessEntry entry, @Nullable2 Object parent) {
    // Also used for ProcessStartEvent and RunEvent, which is why its parameter is the shared
    // ProcessEntry type.
    addIcon(columnSpec.processIcon);
    configure(DpiScale.SMALL);
    // The first argument uses the plain style and every later one the focused style, each followed
    // by a space, including the last. For commandLineArgs of length three, one plain and two
    // focused pieces are written; an empty array leaves only the icon and gap.
    for (int i = 0; i < entry.commandLineArgs.length; ++i) {
      addText(entry.commandLineArgs[i], i == 0 ? TextStyle.plainTab : TextStyle.focusedTab);
      addString(" ");
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // EmptyEvent

  private void printBlockEvent(final @NotNull EmptyEvent record, @Nullable2 Object parent) {
    // Registered so lookup finds EmptyEvent, but any attempt to print one fails here.
    throw new UnsupportedOperationException();
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // ThreadStartEvent

  private void printUnsupportedRecord(final @NotNull ThreadStartEvent record, @Nullable2 Object parent) {
    throw new UnsupportedOperationException();
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // Ant

  private final @NotNull HashMap<Class<? extends Event>, BiConsumer<Event, Object>> printers =
      new HashMap<>();

  /**
   * An Ant build row is its icon followed by the build file text as given.
   */
  private void printAntBuild(final @NotNull AntBuildEvent task, @Nullable2 Object parent) {
    addIcon(columnSpec.antBuildIcon);
    configure(DpiScale.SMALL);

    addString(task.buildFile);
  }

  /**
   * An Ant target row is its icon followed by the target name.
   */
  private void printCommit(final @NotNull AntTarget task, @Nullable2 Object parent) {
    addIcon(columnSpec.antTargetIcon);
    configure(DpiScale.SMALL);

    addString(task.targetName);
  }

  /**
   * An Ant task row is the task name, then its text if any, then each attribute as name='value',
   * all but the name in the focused style.
   */
  private void printArguments(final @NotNull AntTask task, @Nullable2 Object parent) {
    addIcon(columnSpec.antTaskIcon);
    configure(DpiScale.SMALL);

    addString(task.taskName);
    // The text is optional; when null neither the gap nor the quoted text is written, so tasks
    // without text show just the name and attributes.
    if (task.text != null) {
      configure(DpiScale.SMALL);
      addText(Strings.quote(task.text), TextStyle.focusedTab);
    }

    // Pairs appear in the iteration order of the map returned by getAttributeValues. An attribute
    // dir with value out becomes the focused pieces " ", "dir", "='", "out" and "'", read as
    // dir='out'; an empty map writes nothing after the name.
    final Map<String, String> values = task.getAttributeValues();
    if (!values.isEmpty()) {
      for (final Map.Entry<String, String> entry : values.entrySet()) {
        addText(" ", TextStyle.focusedTab);
        addText(entry.getKey(), TextStyle.focusedTab);
        addText("='", TextStyle.focusedTab);
        addText(entry.getValue(), TextStyle.focusedTab);
        addText("'", TextStyle.focusedTab);
      }
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // BambooBuild

  public void printBuild(final @NotNull BambooBuild build, @Nullable2 Object parent) {
    // Writes the build number after a hash sign, so number 42 reads as Build #42, followed by a
    // trailing gap.
    addIcon(columnSpec.bambooBuildIcon);
    configure(DpiScale.SMALL);

    addString("Build #" + build.number);
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // BambooJob

  public void printBambooJob(final @NotNull BambooJob job, @Nullable2 Object parent) {
    // A Bamboo job row is its icon and job name, with a trailing gap like the other Bamboo rows.
    addIcon(columnSpec.bambooJobIcon);
    configure(DpiScale.SMALL);

    addString(job.jobName);
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // BambooStage

  public void printBambooStage(final @NotNull BambooStage stage, @Nullable2 Object parent) {
    // A Bamboo stage row is its icon and stage name, ending in a gap.
    addIcon(columnSpec.bambooStageIcon);
    configure(DpiScale.SMALL);

    addString(stage.stageName);
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // GradleBuild

  private void printGradleBuild(final @NotNull GradleBuild build, @Nullable2 Object parent) {
    // The [Build] tag in the selected style marks the root row of a Gradle build, followed by the
    // root project text.
    addIcon(columnSpec.gradleBuildIcon);
    configure(DpiScale.SMALL);

    addText("[Build]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    addString(build.rootProject);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // GradleTask

  private void printGradleTask(final @NotNull GradleTask task, @Nullable2 Object parent) {
    addIcon(columnSpec.gradleTaskIcon);
    configure(DpiScale.SMALL);

    // The task is named as project path, a colon, then task name; a path of :core with task name
    // test gives :core:test.
    addString(task.getProjectPath() + ":" + task.taskName);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // JenkinsBuild

  private void printJenkinsBuild(final @NotNull JenkinsBuild build, @Nullable2 Object parent) {
    addIcon(columnSpec.jenkinsBuildIcon);
    configure(DpiScale.SMALL);

    // The label comes from the build's getLabel and is prefixed with Build and a space, then a
    // trailing gap.
    addString("Build " + build.getLabel());
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // JUnitBeforeMethod

  private void printItem(final @NotNull JUnitBeforeMethod item, @Nullable2 Object parent) {
    // Passing the parent on lets printTestEntry drop the class name when the method sits inside a
    // class group.
    printTestEntry(item, parent, columnSpec.junitBeforeIcon);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // JUnitAfterMethod

  private void printJUnitAfterMethod(
      final @NotNull JUnitAfterMethod group, @Nullable2 Object parent
  ) {
    // Same layout as the other JUnit method rows, told apart only by the after-method icon.
    printTestEntry(group, parent, columnSpec.junitAfterIcon);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // JUnitTest

  private void printGroup(final @NotNull JUnitTest group, @Nullable2 Object parent) {
    // A JUnit test uses the shared test-entry layout with its own icon.
    printTestEntry(group, parent, columnSpec.junitTestIcon);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // JUnitSuite

  private void printSession(final JUnitSuite session, @Nullable2 Object parent) {
    // A JUnit suite row is the [Suite] tag, the simple class name, then the package and the quoted
    // suite name when each is non-empty.
    addIcon(columnSpec.junitSuiteIcon);
    configure(DpiScale.SMALL);

    addText("[Suite]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    addString(TypeNames.simpleName(session.className));
    final String packageName = TypeNames.packageName(session.className);
    // An empty package name, as for a class without a package, writes neither the gap nor the
    // package piece.
    if (!packageName.isEmpty()) {
      configure(DpiScale.SMALL);
      addText(packageName, TextStyle.focusedTab);
    }
    // An empty suiteName is skipped with its gap, so the row ends after the class name or package.
    if (!session.suiteName.isEmpty()) {
      configure(DpiScale.SMALL);
      addString(Strings.quote(session.suiteName));
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // MavenForkedProject

  private void printMavenForkedProject(final @NotNull MavenForkedProject forkedProject, @Nullable2 Object parent) {
    // A fixed label; nothing from the forked project itself is shown besides its icon.
    addIcon(columnSpec.mavenForkedProjectIcon);
    configure(DpiScale.SMALL);

    addString("Maven forked project");
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // MavenFork

  private void printMavenFork(final @NotNull MavenFork mavenFork, @Nullable2 Object parent) {
    // Also a fixed label, shown after the fork icon.
    addIcon(columnSpec.mavenForkIcon);
    configure(DpiScale.SMALL);

    addString("Maven fork");
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // MavenExecutionRecord

  private void printMavenExecution(final @NotNull MavenExecutionRecord mavenPlugin, @Nullable2 Object parent) {
    // Writes goal, the execution id in parentheses and the plugin id in the focused style, each
    // followed by a gap, then one closing piece chosen by the parent.
    addIcon(columnSpec.mavenPluginIcon);
    configure(DpiScale.SMALL);

    addString(mavenPlugin.goal);
    configure(DpiScale.SMALL);
    addString("(" + mavenPlugin.executionId + ")");
    configure(DpiScale.SMALL);
    addText(mavenPlugin.pluginId, TextStyle.focusedTab);
    configure(DpiScale.SMALL);
    // Under a MavenPhase parent the phase is not written; the project found by findProject is
    // appended with a left arrow and its quoted name instead, and nothing is added when
    // findProject returns null.
    if (parent instanceof MavenPhase) {
      final MavenProjectRecord project = mavenPlugin.findProject();
      if (project != null) {
        addString(" \u2190 \"" + project.name + "\"");
      }
    } else {
      // Elsewhere the phase is written in square brackets after a space, and an empty phase shows
      // <No phase> instead.
      addText((mavenPlugin.phase.isEmpty() ? "<No phase>" : " [" + mavenPlugin.phase + "]"), TextStyle.focusedTab);
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // MavenProjectRecord

  private void printMavenProject(final @NotNull MavenProjectRecord mavenProject, @Nullable2 Object parent) {
    // A project row is the [Project] tag, the quoted name, the coordinates in the focused style
    // and the path, each separated by a small gap.
    addIcon(columnSpec.mavenProjectIcon);
    configure(DpiScale.SMALL);

    addText("[Project]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    addString(Strings.quote(mavenProject.name));
    configure(DpiScale.SMALL);
    addText(mavenProject.coordinates, TextStyle.focusedTab);
    configure(DpiScale.SMALL);
    addString(mavenProject.path);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // MavenSession

  private void printMavenSession(final @NotNull MavenSession session, @Nullable2 Object parent) {
    // A session row is the [Session] tag, the goals and the path.
    addIcon(columnSpec.mavenSessionIcon);
    configure(DpiScale.SMALL);

    addText("[Session]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    // The goals are joined into the text by string concatenation, so whatever string form
    // session.goals has appears inside the brackets.
    addString("goals=[" + session.goals + "]");
    configure(DpiScale.SMALL);
    addString(session.path);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // TeamCityBuild

  private void printTeamCityBuild(final @NotNull TeamCityBuild build, @Nullable2 Object parent) {
    // Writes Build, a space and the build number, then a trailing gap.
    addIcon(columnSpec.teamcityBuildIcon);
    configure(DpiScale.SMALL);

    addString("Build " + build.buildNumber);
    configure(DpiScale.SMALL);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // TestNgTest

  private void printTestNgTest(final @NotNull TestNgTest test, @Nullable2 Object parent) {
    // A TestNG test row is the [Test] tag and the quoted test name.
    addIcon(columnSpec.testngTestIcon);
    configure(DpiScale.SMALL);

    addText("[Test]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    addString(Strings.quote(test.testName));
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // TestSuite

  private void printTestSuite(final @NotNull TestSuite suite, @Nullable2 Object parent) {
    // A TestNG suite row always starts with the [Suite] tag; what follows depends on hasPackage.
    addIcon(columnSpec.testngSuiteIcon);
    configure(DpiScale.SMALL);

    addText("[Suite]", TextStyle.selectedTab);
    configure(DpiScale.SMALL);
    // With hasPackage set, the short name is shown and the group name follows in the focused style
    // only when non-empty.
    if (suite.hasPackage) {
      addString(suite.shortName);
      if (!suite.groupName.isEmpty()) {
        configure(DpiScale.SMALL);
        addText(suite.groupName, TextStyle.focusedTab);
      }
    } else {
      // Without a package, the suite name is written between two literal double-quote pieces.
      addString("\"");
      addString(suite.suiteName);
      addString("\"");
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // TestMethod

  private void printTestMethod(final @NotNull TestMethod method, @Nullable2 Object parent) {
    // TestNG test methods share the test-entry layout, so they also lose the class name inside a
    // class method group.
    printTestEntry(method, parent, columnSpec.testngTestMethodIcon);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // ConfigMethod

  private void printConfigMethod(final @NotNull ConfigMethod configMethod, @Nullable2 Object parent) {
    // Configuration methods use the same test-entry layout with the configuration icon.
    printTestEntry(configMethod, parent, columnSpec.testngConfigurationIcon);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // Test entries

  private void printTestEntry(
      final @NotNull Labeled method,
      @Nullable2 Object parent,
      final @NotNull Icon icon
  ) {
    // Only events that implement HasStatus carry a status; for others it stays null, so printEntry
    // writes no status tag.
    final TestStatus status;
    if (method instanceof HasStatus) {
      status = ((HasStatus) method).getStatus();
    } else {
      status = null;
    }

    // inside a class group the class name is omitted
    if (parent instanceof ClassGroup || parent instanceof ClassMethodGroup) {
      // A null label drops both the simple class name and its package, leaving the annotation, the
      // method name and its parentheses.
      printEntry(method.getAnnotation(), null, method.getMethodName(), status, icon);
    } else {
      // Outside a class group the full class name is passed, and printEntry splits it into simple
      // name and package.
      printEntry(method.getAnnotation(), method.getClassName(), method.getMethodName(), status, icon);
    }
  }

  /**
   * Every argument but the icon may be null, and each null piece is skipped with its gap. With
   * label org.example.FooTest, id testBar and no status or annotation, it writes the icon, a gap,
   * then the simple name, a dot, testBar and () , then a gap and the package in the focused style,
   * as split by TypeNames.
   */
  protected void printEntry(
      @Nullable2 final String annotation,
      @Nullable2 final String label,
      @Nullable2 final String id,
      @Nullable2 final TestStatus status,
      final @NotNull Icon icon
  ) {
    // Only SKIPPED adds a tag, written before the icon with the status's name in brackets; any
    // other status, or null, writes nothing here.
    if (status == TestStatus.SKIPPED) {
      addText("[" + status.getName() + "]", TextStyle.selectedTab);
      configure(DpiScale.SMALL);
    }
    addIcon(icon);
    configure(DpiScale.SMALL);
    if (annotation != null) {
      addText(annotation, TextStyle.selectedTab);
      configure(DpiScale.SMALL);
    }
    if (label != null) {
      addString(TypeNames.simpleName(label));
    }
    // The dot is written only when both parts exist, so a label without an id shows the bare class
    // name and an id without a label shows just the method with ().
    if (label != null && id != null) {
      addString(".");
    }
    if (id != null) {
      addString(id);
      addString("()");
    }
    // The package comes last, after the method, and only when the label has a non-empty package.
    if (label != null) {
      final String packageName = TypeNames.packageName(label);
      if (!packageName.isEmpty()) {
        configure(DpiScale.SMALL);
        addText(packageName, TextStyle.focusedTab);
      }
    }
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // ProcessStartEvent

  private void printProcessStartEvent(final @NotNull ProcessStartEvent event, @Nullable2 Object parent) {
    // A ProcessStartEvent row looks exactly like a ProcessEntry row; only its registration
    // differs.
    printProcessEntry(event, parent);
  }

  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  //----------------------------------------------------------------------------------------------//
  // RunEvent

  private void printRunEvent(final @NotNull RunEvent event, @Nullable2 Object parent) {
    // RunEvent rows are likewise printed through the ProcessEntry layout.
    printProcessEntry(event, parent);
  }
}

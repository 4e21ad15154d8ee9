/*
 * Loads the application's icons once through an IconLoader and exposes them as public final
 * fields, grouped by build tool. Most tool icons come from one base image: the base is loaded and
 * wrapped in a NamedIcon with a label, and the related icons wrap that same base with their own
 * labels. Some icons, among them Bamboo, Jenkins, TeamCity, the favourites and the local
 * repository, are stored as the loader returns them, with no label. The IconSet passed in is only
 * stored and handed back by getContext.
 */
package com.alvero.youmonitor.build;

import com.alvero.ui.icon.IconLoader;
import com.alvero.ui.icon.NamedIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class YouMonitorIcons {

  /**
   * Kept only for getContext; the constructor does nothing else with it.
   */
  private final @NotNull com.alvero.ui.IconSet context;

  //---- Self >>>

  public final @NotNull Icon demoRepositoryIcon;
  public final @NotNull Icon processIcon;
  public final @NotNull Icon classIcon;

  //---- Ant >>>

  public final @NotNull Icon antBuildIcon;

  //---- Bamboo >>>

  public final @NotNull Icon bambooIcon;
  public final @NotNull Icon bambooBuildIcon;
  public final @NotNull Icon bambooStageIcon;
  public final @NotNull Icon bambooJobIcon;

  //---- Gradle >>>

  public final @NotNull Icon gradleIcon;
  public final @NotNull Icon gradleTaskIcon;
  public final @NotNull Icon gradleBuildIcon;

  //---- JUnit >>>

  public final @NotNull Icon junitIcon;

  public final @NotNull Icon junitSuiteIcon;
  public final @NotNull Icon junitBeforeIcon;
  public final @NotNull Icon junitAfterIcon;
  public final @NotNull Icon junitTestIcon;

  //---- Ant >>>

  public final @NotNull Icon antTargetIcon;

  public final @NotNull Icon antTaskIcon;

  //---- Maven >>>

  public final @NotNull Icon mavenIcon;
  public final @NotNull Icon mavenPluginIcon;
  public final @NotNull Icon mavenProjectIcon;
  public final @NotNull Icon mavenSessionIcon;

  //---- TestNG >>>

  public final @NotNull Icon testngIcon;

  public final @NotNull Icon testngConfigurationIcon;
  public final @NotNull Icon testngTestMethodIcon;
  public final @NotNull Icon testngSuiteIcon;
  public final @NotNull Icon testngTestIcon;

  //---- Jenkins >>>

  public final @NotNull Icon jenkinsIcon;
  public final @NotNull Icon jenkinsBuildIcon;

  //----  Maven >>>

  public final @NotNull Icon mavenForkedProjectIcon;
  public final @NotNull Icon mavenForkIcon;

  //---- TeamCity >>>

  public final @NotNull Icon teamcityIcon;
  public final @NotNull Icon teamcityBuildIcon;

  public final @NotNull Icon favoriteOnIcon;
  public final @NotNull Icon favoriteOffIcon;
  public final @NotNull Icon localRepositoryIcon;

  public final @NotNull Icon configureTrendsIcon;

  /**
   * Every final field must be assigned exactly once here, and each base icon is assigned before
   * the derived icons that wrap it. Moving a derived assignment above its base would not compile,
   * because a blank final cannot be read before it is assigned.
   */
  public YouMonitorIcons(final @NotNull IconLoader loader, final @NotNull com.alvero.ui.IconSet context) {
    //---- arguments ----
    if (loader == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (context == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.context = context;
    //---- body ----
    demoRepositoryIcon = loader.getIcon("/icons/youmonitor/demo_repository.png");
    processIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/process.png"), "Process");
    classIcon = new NamedIcon(loader.getIcon("/icons/object-explorer/class.png"), "Class");
    //---- Ant >>>
    antBuildIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/ant_build.png"), "Ant build");
    //---- Bamboo >>>
    bambooIcon = loader.getIcon("/icons/youmonitor/bamboo.png");
    // The three Bamboo icons share bambooIcon, which itself carries no label, and differ only in
    // their labels.
    bambooBuildIcon = new NamedIcon(bambooIcon, "Bamboo build");
    bambooStageIcon = new NamedIcon(bambooIcon, "Bamboo stage");
    bambooJobIcon = new NamedIcon(bambooIcon, "Bamboo job");
    //---- Gradle >>>
    gradleIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/gradle.png"), "Gradle");
    gradleTaskIcon = new NamedIcon(gradleIcon, "Gradle task");
    gradleBuildIcon = new NamedIcon(gradleIcon, "Gradle build");
    //---- JUnit >>>
    junitIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/junit.png"), "JUnit");
    // Each JUnit icon wraps junitIcon, which is already a NamedIcon, so the labelled base is
    // wrapped again with a more specific label.
    junitSuiteIcon = new NamedIcon(junitIcon, "JUnit suite");
    junitBeforeIcon = new NamedIcon(junitIcon, "JUnit @Before");
    junitAfterIcon = new NamedIcon(junitIcon, "JUnit @After");
    junitTestIcon = new NamedIcon(junitIcon, "JUnit test");
    //---- Ant >>>
    antTargetIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/ant_target.png"), "Ant target");
    // The Ant task icon loads its own image rather than wrapping the Ant target icon.
    antTaskIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/ant.png"), "Ant task");
    //---- Maven >>>
    mavenIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/maven.png"), "Maven");
    mavenPluginIcon = new NamedIcon(mavenIcon, "Maven plugin");
    mavenProjectIcon = new NamedIcon(mavenIcon, "Maven project");
    mavenSessionIcon = new NamedIcon(mavenIcon, "Maven session");
    //---- TestNG >>>
    testngIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/testng.png"), "TestNG");
    testngConfigurationIcon = new NamedIcon(testngIcon, "TestNG configuration");
    testngTestMethodIcon = new NamedIcon(testngIcon, "TestNG test method");
    testngSuiteIcon = new NamedIcon(testngIcon, "TestNG suite");
    testngTestIcon = new NamedIcon(testngIcon, "TestNG test");
    //---- Jenkins >>>
    jenkinsIcon = loader.getIcon("/icons/youmonitor/jenkins.png");
    // Loads the Jenkins path a second time instead of wrapping jenkinsIcon, so the build icon is a
    // separate NamedIcon around whatever the loader returns for that path.
    jenkinsBuildIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/jenkins.png"), "Jenkins build");
    //---- Maven >>>
    mavenForkedProjectIcon = new NamedIcon(mavenIcon, "Maven forked project");
    // The fork icons reuse mavenIcon from the Maven block above, so they must stay after it.
    mavenForkIcon = new NamedIcon(mavenIcon, "Maven fork");
    //---- TeamCity >>>
    teamcityIcon = loader.getIcon("/icons/youmonitor/teamcity.png");
    // Same pattern as Jenkins: the build icon wraps a second load of the TeamCity path and adds a
    // label.
    teamcityBuildIcon = new NamedIcon(loader.getIcon("/icons/youmonitor/teamcity.png"), "TeamCity build");

    // The remaining icons are used as loaded, with no label.
    favoriteOnIcon = loader.getIcon("/icons/youmonitor/favorite_on.png");
    favoriteOffIcon = loader.getIcon("/icons/youmonitor/favorite_off.png");
    localRepositoryIcon = loader.getIcon("/icons/youmonitor/local_repository.png");

    configureTrendsIcon = loader.getIcon("/icons/youmonitor/configure_trends.png");
  }

  /**
   * Returns the IconSet given to the constructor.
   */
  public final @NotNull com.alvero.ui.IconSet getContext() {
    final com.alvero.ui.IconSet context = this.context;
    assert context != null;
    return context;
  }
}

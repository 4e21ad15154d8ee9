/*
 * Builds once, from a Gateway icon loader, every icon the monitor's panels and columns display,
 * and keeps an IconSet alongside them. The constructor does all the work: each public final field
 * is filled from one image path, and most are wrapped in a LabeledIcon carrying a readable name
 * such as "Gradle task". Families share one loaded image, so the Gradle, JUnit, Maven and TestNG
 * variants each wrap their family's base icon rather than loading the file again. After
 * construction nothing is reassigned, so callers just read the fields.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ae.ai.svgicons.Gateway;
import com.alvero.ae.ai.svgicons.LabeledIcon;

import javax.swing.Icon;

public class ColumnSpec {
  /**
   * The constructor does not load any icon through this; it is kept only to be handed back by
   * getRepository and getIconSet.
   */
  @NotNull
  private final IconSet repository;

  @NotNull
  public final Icon demoRepositoryIcon;
  @NotNull
  public final Icon processIcon;
  @NotNull
  public final Icon classIcon;
  @NotNull
  public final Icon antBuildIcon;
  @NotNull
  public final Icon bambooIcon;
  @NotNull
  public final Icon bambooBuildIcon;
  @NotNull
  public final Icon bambooStageIcon;
  @NotNull
  public final Icon bambooJobIcon;
  @NotNull
  public final Icon gradleIcon;
  @NotNull
  public final Icon gradleTaskIcon;
  @NotNull
  public final Icon gradleBuildIcon;
  @NotNull
  public final Icon junitIcon;
  @NotNull
  public final Icon junitSuiteIcon;
  @NotNull
  public final Icon junitBeforeIcon;
  @NotNull
  public final Icon junitAfterIcon;
  @NotNull
  public final Icon junitTestIcon;
  @NotNull
  public final Icon antTargetIcon;
  @NotNull
  public final Icon antTaskIcon;
  @NotNull
  public final Icon mavenIcon;
  @NotNull
  public final Icon mavenPluginIcon;
  @NotNull
  public final Icon mavenProjectIcon;
  @NotNull
  public final Icon mavenSessionIcon;
  @NotNull
  public final Icon testngIcon;
  @NotNull
  public final Icon testngConfigurationIcon;
  @NotNull
  public final Icon testngTestMethodIcon;
  @NotNull
  public final Icon testngSuiteIcon;
  @NotNull
  public final Icon testngTestIcon;
  @NotNull
  public final Icon jenkinsIcon;
  @NotNull
  public final Icon jenkinsBuildIcon;
  @NotNull
  public final Icon mavenForkedProjectIcon;
  @NotNull
  public final Icon mavenForkIcon;
  @NotNull
  public final Icon teamcityIcon;
  @NotNull
  public final Icon teamcityBuildIcon;
  @NotNull
  public final Icon favoriteOnIcon;
  @NotNull
  public final Icon favoriteOffIcon;
  @NotNull
  public final Icon localRepositoryIcon;
  @NotNull
  public final Icon configureTrendsIcon;

  public ColumnSpec(@NotNull final Gateway icons, @NotNull final IconSet repository) {
    this.repository = repository;
    // Plain icons such as this one, bambooIcon, jenkinsIcon, teamcityIcon and the favorite, local
    // repository and configure trends icons are stored as loaded, with no LabeledIcon wrapper.
    this.demoRepositoryIcon = icons.getIcon("/icons/youmonitor/demo_repository.png");
    this.processIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/process.png"), "Process");
    // The only SVG lookup here, requested at a fixed size of 16 through getIconOfSize; every other
    // field uses getIcon on a PNG path.
    this.classIcon = new LabeledIcon(icons.getIconOfSize("/icons/object-explorer/class.svg", 16), "Class");
    this.antBuildIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/ant_build.png"), "Ant build");
    this.bambooIcon = icons.getIcon("/icons/youmonitor/bamboo.png");
    // The three Bamboo variants wrap the unlabeled bambooIcon, so each carries only its own label.
    this.bambooBuildIcon = new LabeledIcon(this.bambooIcon, "Bamboo build");
    this.bambooStageIcon = new LabeledIcon(this.bambooIcon, "Bamboo stage");
    this.bambooJobIcon = new LabeledIcon(this.bambooIcon, "Bamboo job");
    this.gradleIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/gradle.png"), "Gradle");
    // Gradle task and build wrap gradleIcon, which is itself already a LabeledIcon named Gradle,
    // so these are labeled icons nested inside another; the JUnit, Maven and TestNG variants below
    // follow the same pattern.
    this.gradleTaskIcon = new LabeledIcon(this.gradleIcon, "Gradle task");
    this.gradleBuildIcon = new LabeledIcon(this.gradleIcon, "Gradle build");
    this.junitIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/junit.png"), "JUnit");
    this.junitSuiteIcon = new LabeledIcon(this.junitIcon, "JUnit suite");
    this.junitBeforeIcon = new LabeledIcon(this.junitIcon, "JUnit @Before");
    this.junitAfterIcon = new LabeledIcon(this.junitIcon, "JUnit @After");
    this.junitTestIcon = new LabeledIcon(this.junitIcon, "JUnit test");
    this.antTargetIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/ant_target.png"), "Ant target");
    this.antTaskIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/ant.png"), "Ant task");
    this.mavenIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/maven.png"), "Maven");
    this.mavenPluginIcon = new LabeledIcon(this.mavenIcon, "Maven plugin");
    this.mavenProjectIcon = new LabeledIcon(this.mavenIcon, "Maven project");
    this.mavenSessionIcon = new LabeledIcon(this.mavenIcon, "Maven session");
    this.testngIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/testng.png"), "TestNG");
    this.testngConfigurationIcon = new LabeledIcon(this.testngIcon, "TestNG configuration");
    this.testngTestMethodIcon = new LabeledIcon(this.testngIcon, "TestNG test method");
    this.testngSuiteIcon = new LabeledIcon(this.testngIcon, "TestNG suite");
    this.testngTestIcon = new LabeledIcon(this.testngIcon, "TestNG test");
    this.jenkinsIcon = icons.getIcon("/icons/youmonitor/jenkins.png");
    // Unlike the family variants, the build icon loads jenkins.png a second time instead of
    // wrapping jenkinsIcon; teamcityBuildIcon does the same with teamcity.png.
    this.jenkinsBuildIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/jenkins.png"), "Jenkins build");
    // The two fork-related Maven icons are set apart from the other Maven variants but, like them,
    // wrap mavenIcon.
    this.mavenForkedProjectIcon = new LabeledIcon(this.mavenIcon, "Maven forked project");
    this.mavenForkIcon = new LabeledIcon(this.mavenIcon, "Maven fork");
    this.teamcityIcon = icons.getIcon("/icons/youmonitor/teamcity.png");
    this.teamcityBuildIcon = new LabeledIcon(icons.getIcon("/icons/youmonitor/teamcity.png"), "TeamCity build");
    this.favoriteOnIcon = icons.getIcon("/icons/youmonitor/favorite_on.png");
    this.favoriteOffIcon = icons.getIcon("/icons/youmonitor/favorite_off.png");
    this.localRepositoryIcon = icons.getIcon("/icons/youmonitor/local_repository.png");
    this.configureTrendsIcon = icons.getIcon("/icons/youmonitor/configure_trends.png");
  }


  /**
   * getRepository and getIconSet return the same IconSet passed to the constructor, so either name
   * may be used.
   */
  @NotNull
  public final IconSet getRepository() {
    return this.repository;
  }

  @NotNull
  public final IconSet getIconSet() {
    return this.repository;
  }
}

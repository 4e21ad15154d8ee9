/*
 * Reads launch settings from the command-line array. A command is recognised only as the first
 * argument, options are "name=value" entries that fall back to an environment variable, and
 * "-open" takes the argument after it as a file.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.PathUtil;
import com.alvero.support.Strings;

import java.util.Locale;

public final class LaunchArguments {
  @NotNull
  public static final String ACCEPT_EULA_OPTION = "-accept-eula";
  
  @NotNull
  public static final String SNAPSHOT2HPROF_OPTION = "-snapshot2hprof";
  
  @NotNull
  public static final String EXPORT_OPTION = "-export";
  
  @NotNull
  public static final String EXTRACT_PERFORMANCE_SNAPSHOT_OPTION = "-extract-performance-snapshot";
  
  @NotNull
  public static final String INTEGRATE_OPTION = "-integrate";
  
  @NotNull
  public static final String LICENSE_KEY_OPTION = "-license-key";
  
  @NotNull
  public static final String REUSE_OPTION = "-reuse";
  
  @NotNull
  private final String[] args;
  
  public LaunchArguments(@NotNull String[] args) {
    this.args = args;
  }
  
  /**
   * True when the first argument names one of five commands; "-reuse" is checked by isReuse but
   * does not count here.
   */
  public boolean hasCommand() {
    return (isAttach() || isSnapshot2Hprof() || isExport() || isExtractPerformanceSnapshot() || isIntegrate());
  }
  
  /**
   * Example: "-ideport=6000" gives 6000; -1 is the default handed to parseIntOrDefault.
   */
  public int getIdePort() {
    return Strings.parseIntOrDefault(getOption("-ideport"), -1);
  }
  
  @NotNull
  public String getSessionSearchId() {
    return getOption("-session_search_id");
  }
  
  @Nullable
  public String getSnapshotDir() {
    String path = PathUtil.normalize(getOption("-snapshotdir"));
    return Strings.normalizeDir(path);
  }
  
  @Nullable
  public String getOpenFile() {
    // Stops one short of the end so args[idx + 1] stays in range. A trailing "-open" with no value
    // yields null, and the first "-open" wins.
    for (int idx = 0; idx < this.args.length - 1; idx++) {
      String str = this.args[idx];
      if ("-open".equals(str))
        return this.args[idx + 1]; 
    } 
    return null;
  }
  
  // Looks for "name=value" among the arguments, then falls back to the Y_UI_<NAME> environment variable.
  @NotNull
  private String getOption(@NotNull String optionName) {
    // The prefix includes "=", so "-ideport" alone or "-ideportx=1" does not match, while
    // "-ideport=" matches with an empty value. The first match wins over later ones and over the
    // environment.
    String prefix = optionName + "=";
    for (String arg : this.args) {
      if (arg.startsWith(prefix)) {
        return arg.substring(prefix.length());
      } 
    } 
    // Example: "-ideport" becomes Y_UI__IDEPORT, because the leading '-' also turns into '_'. An
    // unset variable gives an empty string.
    return Strings.nullToEmpty(System.getenv("Y_UI_" + optionName.replace('-', '_').toUpperCase(Locale.ROOT)));
  }
  
  private boolean isFirstArgument(@NotNull String optionName) {
    // Only args[0] is compared, so an empty array gives false for every command.
    return (this.args.length > 0 && optionName.equals(this.args[0]));
  }
  
  public boolean isAttach() {
    return isFirstArgument("-attach");
  }
  
  public boolean isSnapshot2Hprof() {
    return isFirstArgument("-snapshot2hprof");
  }
  
  public boolean isExport() {
    return isFirstArgument("-export");
  }
  
  public boolean isExtractPerformanceSnapshot() {
    return isFirstArgument("-extract-performance-snapshot");
  }
  
  public boolean isIntegrate() {
    return isFirstArgument("-integrate");
  }
  
  public boolean isReuse() {
    return isFirstArgument("-reuse");
  }
}

/*
 * Describes a process by its command line and a display name, serialized as cmd and name. The PID
 * constructor derives both: with no command line it asks native code by PID. Otherwise it prefers
 * a name from a native marker and, failing that, guesses one from the command line.
 */
package com.alvero.attach;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alvero.Natives;
import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;

import java.io.File;

public final class ProcessInfo {
  @Expose @SerializedName("cmd")
  @NotNull
  public final String commandLine;
  @Expose @SerializedName("name")
  @NotNull
  public final String appName;

  public ProcessInfo(@NotNull String commandLine, @NotNull String appName) {
    this.commandLine = commandLine;
    this.appName = appName;
  }

  public ProcessInfo(int pid, @NotNull String commandLine) {
    if (commandLine.isEmpty()) {
      this.commandLine = Natives.getCommandLineByPid(pid);
      appName = Natives.getAppNameByPid(pid);
    } else {
      this.commandLine = commandLine;
      String fromMarker = Natives.getAppNameFromMarker(pid);
      if (!fromMarker.isEmpty()) {
        appName = fromMarker;
      } else {
        String cmd = this.commandLine;
        String res;
        // Known server launch classes map to fixed names before any parsing.
        if (cmd.contains("com.sun.enterprise.glassfish.bootstrap.ASMain")) {
          res = "GlassFish";
        } else if (cmd.contains("org.apache.catalina.startup.Bootstrap")) {
          res = "Tomcat";
        } else if (cmd.contains("org.eclipse.jetty.start.Main")) {
          res = "Jetty";
        } else {
          res = cmd;
          {
            // AppMainV2 is stripped first because AppMain is its prefix: for "...AppMainV2
            // com.x.Main" the reverse order would leave "V2 com.x.Main".
            String marker = "com.intellij.rt.execution.application.AppMainV2";
            res = Strings.substringAfter(res, marker).trim();
          }
          {
            String marker = "com.intellij.rt.execution.application.AppMain";
            res = Strings.substringAfter(res, marker).trim();
          }

          boolean spaceAsDelimiter = true;

          // Cutting just after a .jar or .exe match, and keeping the cut only if that prefix is an
          // existing file, keeps paths with spaces whole: "/opt/my app/tool.jar -x" becomes
          // "/opt/my app/tool.jar", and later "tool".
          for (String extension : new String[] {".jar", ".exe"}) {
            int index = res.toLowerCase().indexOf(extension);
            if (index != -1) {
              String tmp = res.substring(0, index + extension.length());
              if (new File(tmp).isFile()) {
                spaceAsDelimiter = false;
                res = tmp;
              }
            }
          }

          // With no file match the first token is used, so "com.x.Main arg" gives "com.x.Main".
          if (spaceAsDelimiter) {
            res = Strings.substringBefore(res, ' ');
          }

          res = Strings.trimSuffix(res, ".app/Contents/MacOS/JavaAppLauncher");
          res = Strings.substringAfterLastAny(res, "/\\");

          if (res.endsWith(".jar")) {
            res = Strings.trimSuffix(res, ".jar");
          } else if (!res.endsWith(".exe")) {
            // Keeps the last dotted segment: for a main class "a.b.Main" this gives its simple name "Main".
            res = Strings.afterLast(res, '.');
          }
        }

        appName = res;
      }
    }
  }
}

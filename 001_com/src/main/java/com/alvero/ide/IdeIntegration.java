/*
 * Lets profiler views open a class, method or field in an external IDE through a plugin that
 * listens on a loopback port. Each public open method first checks for a saved IDE config, asking
 * the user to run the integration wizard if there is none. It then hands off to a background task
 * that finds a responding plugin port, sends the project name and JVM version, and sends the open
 * request. The outcome is shown as a notification posted on the event queue. Every request uses
 * its own short-lived socket through exchange, which turns any failure into
 * IdeConnectionException. All notifications share one group key, so each new one replaces the
 * last.
 */
package com.alvero.ide;

import com.alvero.clr.ClrNatives;
import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.install.InstallLocations;
import com.alvero.model.FieldInfo;
import com.alvero.client.ProtocolIO;
import com.alvero.app.Session;
import com.alvero.session.SessionOptions;
import com.alvero.snapshot.ClassNames;
import com.alvero.snapshot.ClassSet;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ParameterListParser;
import com.alvero.snapshot.naming.NameConverter;
import com.alvero.ui.HyperlinkHandler;
import com.alvero.ak.notification.Notification;
import com.alvero.toast.Severity;
import com.alvero.util.AppFiles;
import com.alvero.util2.ArrayUtils;
import com.alvero.util.BooleanResult;
import com.alvero.util.ConfigKey;
import com.alvero.util.Dialogs;
import com.alvero.util.Environment;
import com.alvero.support.FileUtils;
import com.alvero.util.Hosts;
import com.alvero.util.IdeConnectionException;
import com.alvero.util.LocationKey;
import com.alvero.util.NumberParser;
import com.alvero.util.concurrent.BackgroundExecutor;
import com.alvero.util2.log.Log;
import lombok.SneakyThrows;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Consumer;

public final class IdeIntegration {

  private static final @NotNull String INTEGRATE_LABEL = "Integrate with IDE";

  /** Key identifying the notifications shown by this class, so they can be dismissed */
  private static final @NotNull Object lock = new Object();

  private final @NotNull Session session;
  /**
   * This is the plugin port from the session options. connectToIde treats -1 as not set and then
   * scans the port files instead.
   */
  private final int ideId;

  public IdeIntegration(@NotNull Session session, @NotNull SessionOptions settings) {
    this.session = session;
    this.ideId = settings.getIdePort();
  }

  /**
   * When not on Windows and the configured user name is "root", a warning dialog comes first. The
   * wizard opens only after the user picks Continue. Any existing notification is dismissed so
   * that a stale error or update notice does not stay next to the wizard.
   */
  public void startIntegration() {
    if (!Environment.getInstance().isWindows() && "root".equals(ConfigKey.USER_NAME.value())) {
      int i = Dialogs.ask("Caution: You are running the profiler under \"root\" account.\n\n" +
          "Integration with IDE must be performed from the user\n" +
          "under which you usually run your IDE.\n\n" +
          "It is strongly recommended that you choose 'Cancel', then exit\n" +
          "the profiler, re-start the profiler under your regular user account\n" +
          "and invoke the integration wizard.\n",
          "Acme Perf Studio 2025.9-b193", new String[]{"Continue{C}", "Cancel"}, 1);
      // Cancel is index 1, and -1 is handled the same way, so the method returns without
      // dismissing anything or opening the wizard.
      if (i == 1 || i == -1) {
        return;
      }
    }

    dismissNotification();

    IntegrationWizard dialog = new IntegrationWizard(session);
    dialog.show("Profile from within the IDE");
  }

  @SneakyThrows
  private int connectToIde() {
    if (ideId != -1) {
      try {
        return verifyPlugin(ideId);
      } catch (Exception ignore) {
      }
    }

    File[] files = AppFiles.listByPrefix(".ynp_ide");
    // Sorting is ascending by lastModified, so the oldest port file is tried first.
    Arrays.sort(files, Comparator.comparingLong(File::lastModified));

    for (File file : files) {
      // The port is whatever follows the 8-character prefix; for example, a file named
      // ".ynp_ide6337" gives "6337".
      String port = file.getName().substring(".ynp_ide".length());
      int portInt;
      try {
        portInt = Integer.parseInt(port);
      } catch (NumberFormatException e) {
        // A non-numeric suffix is skipped, and that file is not deleted.
        continue;
      }
      try {
        return verifyPlugin(portInt);
      } catch (Exception e) {
        // file found but ide is not responding, ignore and remove
        FileUtils.delete(file);
      }
    }
    // No candidate answered. This exception carries no message, so callers log it and show the
    // detection-failure notice rather than its text.
    throw new Exception();
  }

  /**
   * Handshake: send packet type 30000 and expect 30001 back. Any failure propagates from exchange
   * as IdeConnectionException. On success the port is returned unchanged so that connectToIde can
   * return it directly.
   */
  private static int verifyPlugin(int port) {
    exchange(
        (in, out) -> {
          ProtocolIO.writeHeader(out, 30000);
          ProtocolIO.flush(out);

          ProtocolIO.checkPacketType(in, 30001, "Communication with the plugin failed.\n" +
              "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
              "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
        },
        port);
    return port;
  }

  /**
   * Returns true only when the config file exists and loads. Otherwise it offers the wizard, but
   * it returns false even if the wizard is started, so the caller drops the current request.
   */
  private boolean ensureIntegrated() {
    boolean ideConfigFound = IdeConfig.CONFIG_FILE.isFile();
    if (ideConfigFound && IdeConfig.load() != null) {
      return true;
    }

    if (ideConfigFound) {
      // This is logged only when the file exists but does not load; an absent file just leads to
      // the dialog.
      Log.info("cannot parse IDE config");
    }
    String title = "Error - Acme Perf Studio 2025.9-b193";
    String message = "For source code navigation you need to integrate profiler with IDE.";
    if (Dialogs.askWithOwner(message, title, new String[]{INTEGRATE_LABEL + "...", "Cancel"}, 0, session.getUi().frame, null, true) == 0) {
      startIntegration();
    }
    return false;
  }

  public void openMethod(@NotNull ClassSet classSet, @NotNull final MethodInfo methodInfo, final int line) {
    if (!ensureIntegrated()) {
      return;
    }
    String methodSignature = methodInfo.getSignature().asText();
    final List<String> params = new ArrayList<>();
    // The parser calls onParameter once per parameter, and params keeps the order in which they
    // are reported from the signature text.
    new ParameterListParser() {
      @Override
      public void onParameter(String s) {
        params.add(s);
      }
    }.parse(methodSignature);

    String[] paramTypes = ArrayUtils.toStringArray(params);
    String methodName = methodInfo.getName();
    String className = methodInfo.getDeclaringClass().getQualifiedName();
    // A method request sends a null field name, the method's return type and the given line.
    openIde(classSet, className, null, methodName, paramTypes, methodInfo.getReturnType(), line, "IDE cannot open method " + methodName + " of class " + className);
  }

  /**
   * When the source index knows a line (greater than 0), the request goes through openClassAt with
   * the source form of the name. That method performs its own ensureIntegrated check, so only the
   * else branch checks here.
   */
  public void openClass(@NotNull ClassSet classSet, @NotNull String className) {
    className = NameConverter.normalize(className);
    int line = classSet.sourceIndex.findLine(className);
    if (line > 0) {
      openClassAt(classSet, ClassNames.toSourceName(className), line);
    } else {
      if (!ensureIntegrated()) {
        return;
      }

      openIde(classSet, className, null, null, ArrayUtils.EMPTY_STRING_ARRAY, null, 0, "IDE cannot open class " + className);
    }
  }

  /**
   * This set has a single entry, "Int32". isSupportedType is an exact, case-sensitive string
   * lookup, so any other spelling of that name returns false.
   */
  private static final HashSet<String> supportedTypes = new HashSet<>();
  static {
    supportedTypes.add("Int32");
  }

  public static boolean isSupportedType(@NotNull String fqClassName) {
    return supportedTypes.contains(fqClassName);
  }

  /**
   * Follows the same flow as openIde, but sends the class-and-line request (33000) instead of the
   * member request.
   */
  public void openClassAt(@NotNull final ClassSet classSet, @NotNull final String className, final int line) {
    Checks.expect(false);
    // The line must be non-negative.
    Checks.expectNonNegative(line);
    if (!ensureIntegrated()) {
      return;
    }
    // Both values are read from classSet on the calling thread, so the background task captures
    // only strings.
    final String projectName = projectNameOf(classSet);
    final String jvmVersion = jvmVersionOf(classSet);

    // Socket work runs off the calling thread. Results reach the UI through notify, which posts
    // back to the event queue.
    BackgroundExecutor.execute(() -> {
      final int port;
      try {
        port = connectToIde();
      } catch (Exception e) {
        Log.warn(e);
        showDetectionFailure();
        return;
      }

      // The project name and JVM version are sent before the open request. sendCommand swallows
      // its own failures, so a problem here does not stop the open request.
      setIdeProjectName(projectName, port);
      setJvmVersion(jvmVersion, port);
      final boolean success;
      try {
        success = requestOpenClass(port, className, line);
      } catch (Exception e) {
        showError(e.getMessage());
        return;
      }
      if (success) {
        showSuccess();
      } else {
        // A reply other than 1 from the plugin ends here with a message naming the class and line.
        showError("IDE cannot open class " + className + " at line " + line);
      }
    });
  }

  public void openField(@NotNull ClassSet classSet, @NotNull final FieldInfo fieldInfo) {
    // The declaring class's qualified name is used as the class to open.
    openField(classSet, fieldInfo.getDeclaringClass().getQualifiedName(), fieldInfo.getName());
  }

  public void openField(@NotNull ClassSet classSet, @NotNull String className, @NotNull String fieldName) {
    if (!ensureIntegrated()) {
      return;
    }
    openIde(classSet, className, fieldName, null, ArrayUtils.EMPTY_STRING_ARRAY, null, 0, "IDE cannot open field " + fieldName + " of class " + className);
  }

  /**
   * Sends one member request (31002) on a background thread. The field or method name, the
   * parameter types, the return type and the line are passed through as given. The caller's
   * failMessage is shown when the plugin replies with anything other than 1.
   */
  private void openIde(
      @NotNull final ClassSet classSet,
      @NotNull final String className,
      @Nullable final String fieldName,
      @Nullable final String methodName,
      @NotNull final String[] paramTypes,
      @Nullable final String methodReturnType,
      final int line,
      @NotNull  final String failMessage
      )
  {
    final String projectName = projectNameOf(classSet);
    final String jvmVersion = jvmVersionOf(classSet);

    BackgroundExecutor.execute(() -> {
      final int port;
      try {
        port = connectToIde();
      } catch (Exception e) {
        Log.warn(e);
        showDetectionFailure();
        return;
      }
      // The project name and JVM version go first, as in openClassAt, and their failures are
      // ignored.
      setIdeProjectName(projectName, port);
      setJvmVersion(jvmVersion, port);
      final boolean success;
      try {
        success = requestOpenMember(port, className, fieldName, methodName, paramTypes, methodReturnType, line);
      } catch (Exception e) {
        showError(e.getMessage());
        return;
      }
      if (success) {
        showSuccess();
      } else {
        showError(failMessage);
      }
    });
  }

  private static @NotNull String projectNameOf(@NotNull ClassSet classSet) {
    return classSet.getProperties().getTable().getIdeProjectName();
  }

  private static void setIdeProjectName(@NotNull String projectName, int port) {
    // With a project name "app", the command text is "set_ide_project_name app".
    sendCommand(port, "set_ide_project_name " + projectName);
  }

  private static void setJvmVersion(@NotNull String jvmVersion, int port) {
    sendCommand(port, "set_jvm_version_number " + jvmVersion);
  }

  private static @NotNull String jvmVersionOf(@NotNull ClassSet classSet) {
    // The JVM_VERSION property of the snapshot is converted with NumberParser.toVersion before it
    // is sent.
    return NumberParser.toVersion(classSet.getProperties().get(ConfigKey.JVM_VERSION));
  }

  /**
   * Sends packet 34000 with one command string, expects 34001, and reads back a nullable string,
   * which is logged next to the quoted command. Every exception, including connection failure, is
   * swallowed, so these commands are best effort.
   */
  private static void sendCommand(int port, @NotNull final String cmd) {
    try {
      exchange(
          (in, out) -> {
            ProtocolIO.writeHeader(out, 34000);
            ProtocolIO.writeString(out, cmd);
            ProtocolIO.flush(out);

            ProtocolIO.checkPacketType(in, 34001, "Communication with the plugin failed.\n" +
                "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
                "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
            String result = ProtocolIO.readNullableString(in);
            Log.info(NumberParser.quote(cmd) + " -> " + result);
          },
          port);
    } catch (Exception e) {
    }
  }

  /**
   * Wire layout: class, field, method and return type (the last three nullable), then the line,
   * then the parameter count followed by each parameter type. The reply must have type 31001 and
   * carry an int, where 1 means opened and any other value gives false.
   */
  private static boolean requestOpenMember(int port,
                                          @NotNull String cls,
                                          @Nullable String field,
                                          @Nullable String method,
                                          @NotNull String[] paramTypes,
                                          @Nullable String methodReturnType,
                                          int line
  ) {
    // A lambda cannot assign a captured local, so the reply comes out through this holder. It is
    // read only after exchange has returned.
    final BooleanResult result = new BooleanResult();
    exchange(
        (in, out) -> {
          ProtocolIO.writeHeader(out, 31002);
          ProtocolIO.writeString(out, cls);
          ProtocolIO.writeNullableString(out, field);
          ProtocolIO.writeNullableString(out, method);
          ProtocolIO.writeNullableString(out, methodReturnType);
          ProtocolIO.writeInt(out, line);
          // The count is written before the strings so that the reader knows how many parameter
          // types follow.
          ProtocolIO.writeInt(out, paramTypes.length);
          for (String paramType : paramTypes) {
            ProtocolIO.writeString(out, paramType);
          }
          ProtocolIO.flush(out);
          ProtocolIO.checkPacketType(in, 31001, "Communication with the plugin failed.\n" +
              "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
              "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed." );
          final int response = ProtocolIO.readInt(in);
          result.set(response == 1);
        },
        port);
    return result.get();
  }

  /**
   * Sends the class and line as packet 33000 and expects 33001 followed by an int; only the value
   * 1 gives true.
   */
  private static boolean requestOpenClass(int port, @NotNull String cls, int line) {
    final BooleanResult result = new BooleanResult();

    exchange(
        (in, out) -> {
          ProtocolIO.writeHeader(out, 33000);
          ProtocolIO.writeString(out, cls);
          ProtocolIO.writeInt(out, line);
          ProtocolIO.flush(out);

          ProtocolIO.checkPacketType(in, 33001, "Communication with the plugin failed.\n" +
              "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
              "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed." );
          final int response = ProtocolIO.readInt(in);

          result.set(response == 1);
        },
        port);
    return result.get();
  }

  /**
   * One request and reply over an already open connection. exchange owns the socket and closes it
   * after perform returns or throws.
   */
  private interface StreamAction {
    void perform(DataInputStream in, DataOutputStream out) ;
  }

  /**
   * Each call opens a new loopback connection to the port and runs the action. All three resources
   * close through try-with-resources. Any Throwable, including ones from the action itself, is
   * rethrown as IdeConnectionException.
   */
  private static void exchange(@NotNull StreamAction action, int port) {
    try (
        Socket socket = new Socket(Hosts.loopback(), port);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    )
    {
      // The read timeout is set before the action runs. A plugin that never replies then makes
      // reads fail after 5000 ms instead of blocking the background thread.
      socket.setSoTimeout(5000);
      action.perform(in, out);
    } catch (Throwable t) {
      throw toConnectionException(t);
    }
  }

  /**
   * The order of checks matters. UnknownHostException is an IOException, so it is tested first. An
   * existing IdeConnectionException is returned as is, keeping its message. Refused or reset
   * connections get a specific message. Everything else gets the generic message, with the
   * original as cause.
   */
  private static @NotNull IdeConnectionException toConnectionException(@NotNull Throwable t) {
    if (t instanceof UnknownHostException) {
      return new IdeConnectionException("Cannot connect to host");
    }
    if (t instanceof IdeConnectionException) {
      return (IdeConnectionException)t;
    }
    if (t instanceof IOException) {
      String message = t.getMessage();
      if (message != null && (message.startsWith("Connection refused") || message.startsWith("Connection reset"))) {
        return new IdeConnectionException("There's no plugin listening on given port");
      }
    }
    return new IdeConnectionException("" +
        "There's no IDE running with profiler plugin installed \n" +
        "or the profiler plugin is incompatible with current version of profiler",
        t);
  }

  /**
   * Runs on a background thread. With no loadable config, an update notice is shown only if some
   * config file exists; with no file at all, nothing happens. Otherwise the saved IDE is matched
   * by display name and plugin build, and the config is rewritten with the current install
   * locations.
   */
  public void refreshConfig() {
    BackgroundExecutor.execute(() -> {
      IdeConfig existing = IdeConfig.load();
      if (existing == null) {
        if (Arrays.stream(IdeConfig.CONFIG_FILES).anyMatch(File::exists)) { // but config is not found or invalid
          showUpdateNotice();
        }
        return;
      }

      IdeKind existingIde = null;
      for (IdeKind ide : IdeKind.values()) {
        if (ide.displayName.equals(existing.ideName)) {
          existingIde = ide;
          break;
        }
      }
      // For example, a saved "Rider" entry with build "20201015" matches RIDER, while the same
      // name with "20180410" does not and leads to the update notice.
      boolean existingIdeSupported = existingIde != null && existingIde.pluginBuild.equals(existing.pluginBuild);

      if (!existingIdeSupported) {
        showUpdateNotice();
        return;
      }

      try {
        configFor(existingIde).save();
      } catch (Exception e) {
        // A save failure is only logged, and the existing file is left as it was.
        Log.error("Cannot write configuration to " + IdeConfig.CONFIG_FILE, e);
      }
    });
  }

  /**
   * Builds a config from every install location key and its value, plus the IDE's display name and
   * plugin build, the absolute home directory path and the profiler GUID from ClrNatives.
   */
  static @NotNull IdeConfig configFor(@NotNull IdeKind ide)  {
    // TreeMap orders the entries by the keys' natural order, independent of the order in which
    // keys() returns them.
    final TreeMap<LocationKey, String> m = new TreeMap<>();
    for (LocationKey key : InstallLocations.keys()) {
      m.put(key, InstallLocations.get(key));
    }
    return new IdeConfig(m, ide.displayName, ide.pluginBuild, InstallLocations.homeDir().getAbsolutePath(), ClrNatives.getProfilerGuid());
  }

  /**
   * Posts to the event queue. It dismisses the current notification, then tags the new one with
   * lock for both group keys so that dismissNotification can remove it. The caller's customizer
   * runs last, before the notification is shown.
   */
  private void notify(@NotNull Severity level, @NotNull Consumer<Notification> customizer) {
    EventQueue.invokeLater(() -> {
      dismissNotification();
      Notification notification = new Notification(level);
      notification.setGroupKeys(lock, lock);
      customizer.accept(notification);
      session.getNotifications().show(notification);
    });
  }

  private void showUpdateNotice() {
    notify(Severity.WARNING, notification -> {
      notification.setHtml("<b>IDE integration needs an update.</b>\n" +
          "Please re-run <a href='action://integrate'>IDE integration wizard</a>.");
      notification.setLinkHandler(new IntegrateLinkHandler());
    });
  }

  private void showDetectionFailure() {
    notify(Severity.DANGER, notification -> {
      notification.setHtml("<b>Cannot detect running IDE with up-to-date profiler plugin installed</b>.\n" +
          "\nPlease make sure you have integrated profiler with your IDE,\n" +
          "and the IDE is running.\n" +
          "\n" +
          "<a href='action://integrate'>Integrate with IDE...</a>.");
      notification.setLinkHandler(new IntegrateLinkHandler());
    });
  }

  /**
   * Any action link dismisses the notification; only the "integrate" action, used by both the
   * update notice and the detection-failure notice, then starts the wizard.
   */
  private class IntegrateLinkHandler extends HyperlinkHandler {
    @Override
    public void onActionLink(@NotNull String action) {
      dismissNotification();
      if ("integrate".equals(action)) {
        startIntegration();
      }
    }
  }

  private void showError(@NotNull String message) {
    notify(Severity.DANGER, notification -> notification.setHtml(message));
  }

  private void showSuccess() {
    notify(Severity.SUCCESS, notification -> {
      // Only the success notice sets a timeout; the error and warning notices set none.
      notification.setTimeout(5000);
      notification.setHtml("<b>The declaration has been opened</b>.\nPlease switch to the IDE window.");
    });
  }

  public void dismissNotification() {
    // Removes whichever notification currently carries the shared lock key.
    session.getNotifications().dismiss(lock);
  }
}

/*
 * Opens classes, methods and fields from a profiling session in an IDE by talking to an IDE plugin
 * over loopback TCP. Each public open call first checks for a parsable integration config
 * (offering the install wizard if there is none). It then runs a background task that finds the
 * plugin's port, sends the project name and JVM version, sends the open request, and reports the
 * outcome as a toast. Every exchange opens a fresh socket with a 5000 ms read timeout, and any
 * failure becomes a SnapshotException. All toasts share one key, so each new notice replaces the
 * previous one. verifyConfig checks the saved config against the plugin versions listed in
 * IdeType.
 */
package com.alvero.installer;

import com.alvero.agent.session.PacketIo;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.allocation.TypeNames;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.FieldRef;
import com.alvero.injection.LaunchArguments;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ClassLoadingTracker;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.graph.SignatureParser;
import com.alvero.support.AddressUtils;
import com.alvero.support.ArrayUtil;
import com.alvero.support.CpuArch;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.MutableFlag;
import com.alvero.support.Platform;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.TempFiles;
import com.alvero.ui.LinkListener;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;
import com.alvero.protocol.generated.PropertyTableProto;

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
import java.util.TreeMap;
import java.util.function.Consumer;

public final class IdeIntegration {
  private static final @NotNull String integrateLabel = "Integrate with IDE";
  /**
   * Tags every toast this class posts, so dismissNotice can remove whichever one is showing and at
   * most one notice from here is visible at a time.
   */
  private static final @NotNull Object noticeKey = new Object();

  private final @NotNull ServiceComponent profilerUi;

  private final int savedPort; // port given at launch, or -1

  public IdeIntegration(@NotNull ServiceComponent profilerUi, @NotNull LaunchArguments launchArguments) {
    this.profilerUi = profilerUi;
    // findPort tries this port first and falls back to scanning the marker files when it is -1 or
    // its handshake fails.
    savedPort = launchArguments.getIdePort();
  }

  public void showInstallWizard() { profileFromIde(); }

  public void profileFromIde() {
    Platform currentPlatform = Platform.getCurrent();
    // Only non-Windows root users are warned; anyone else goes straight to the wizard.
    if (!currentPlatform.isWindows() && "root".equals(SystemProperties.USER_NAME.value())) {
      String messageBuilder = "Caution: You are running the profiler under \"root\" account.\n\nIntegration with IDE must be performed from the user\nunder which you usually run your IDE.\n\nIt is strongly recommended that you choose 'Cancel', then exit\nthe profiler, re-start the profiler under your regular user account\nand invoke the integration wizard.\n";
      int reply = Dialogs.showQuestionDialog(messageBuilder, "Northwind Tracer 2026.3.171", new String[] { "Continue{C}", "Cancel" }, 1);
      // Reply 1 is the Cancel button (also the default). -1 is handled the same way, so only an
      // explicit Continue reaches the wizard.
      if (reply == 1 || reply == -1) {
        return;
      }
    }
    // Clears any update or detection notice, since those link back to this same wizard.
    dismissNotice();
    new InstallPluginPage(profilerUi).show("Profile from within the IDE");
  }

  /**
   * Returns the first port whose plugin answers the handshake; a failure on the launch port is
   * swallowed. Marker files are sorted by modification time ascending, so the oldest is tried
   * first. A file named ".yjp_ide6080" yields port 6080. Names with a non-numeric suffix are
   * skipped and kept, while files whose port fails the handshake are deleted. If nothing answers,
   * a bare Exception is thrown, which callers log before showing the detection-failed notice.
   */
  private int findPort() throws Exception {
    try {
      int port = savedPort;
      if (port != -1) {
        return handshake(port);
      }
    }
    catch (Exception ex) {
      // ignore and try all
    }
  
    File[] ide_files = TempFiles.listFilesWithPrefix(".yjp_ide");
    Arrays.sort(ide_files, Comparator.comparingLong(File::lastModified));

    for (File f : ide_files) {
      String name = f.getName();
      int port;
      try {
        port = Integer.parseInt(name.substring(".yjp_ide".length()));
      }
      catch (NumberFormatException e) {
        continue;
      }

      try {
        return handshake(port);
      }
      catch (Exception e) {
        FileUtils.delete(f);
      }
    }
    throw new Exception();
  }

  /**
   * Sends packet 30000 and requires 30001 back. It returns the port unchanged so findPort can
   * return the call directly; a wrong reply or a connection problem propagates as the
   * SnapshotException from communicate.
   */
  private static int handshake(int port) {
    communicate(
        (in, out) -> {
          PacketIo.writePacketType(out, 30000);
          PacketIo.flush(out);
          PacketIo.expectPacketType(in, 30001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
        },
        port);
    return port;
  }

  /**
   * True only when the config file exists and parses; an unparsable file is logged and treated as
   * missing. Otherwise a dialog is shown, and choosing the first button starts the wizard. The
   * result is still false in that case, so the current navigation is abandoned and the user must
   * retry after integrating.
   */
  private boolean ensureIntegrated() {
    if (IdeConfigFile.CONFIG_FILE.isFile()) {
      if (IdeConfigFile.load() != null) {
        return true;
      }
      Logger2.info("cannot parse IDE config");
    }
    int option = Dialogs.showDialog("For source code navigation you need to integrate profiler with IDE.", "Error - Northwind Tracer 2026.3.171", new String[] { "Integrate with IDE...", "Cancel" }, 0, profilerUi.getMainWindow().getFrame(), null, true);
    if (option == 0) {
      profileFromIde();
    }
    return false;
  }

  /** {@link #openMethod} under the name of the thread views' source navigator. */
  public void navigate(@NotNull final ProfilingSession profilingSession, @NotNull final MethodInfo methodInfo, final int lineNumber) {
    openMethod(profilingSession, methodInfo, lineNumber);
  }

  public void openMethod(@NotNull final ProfilingSession profilingSession, @NotNull final MethodInfo methodInfo, final int lineNumber) {
    if (!ensureIntegrated()) {
      return;
    }

    // The JVM signature is split by SignatureParser's callback, which adds each parameter type to
    // the list in declaration order. This gives the plugin the overload to pick.
    final String jvmMethodSig = methodInfo.getSignature().asString();
    ArrayList<String> paramTypesList = new ArrayList<>();
    SignatureParser sp = new SignatureParser() {
      @Override
      public void onParameterType(String paramType) {
        paramTypesList.add(paramType);
      }
    };
    sp.splitParameterTypes(jvmMethodSig);

    String[] paramTypes = ArrayUtil.toStringArray(paramTypesList);
    String methodName = methodInfo.getDisplayName();
    String className = methodInfo.getOwner().getQualifiedName();

    openInIde(profilingSession, className, null, methodName, paramTypes, methodInfo.getSourceName(), lineNumber,
              "IDE cannot open method " + methodName + " of class " + className);
  }

  /** {@link #openClass} under the name the event tables' "Open in IDE" link calls (a class-name column's value). */
  public void navigate(@NotNull final ProfilingSession profilingSession, @NotNull String className) {
    openClass(profilingSession, className);
  }

  public void openClass(@NotNull final ProfilingSession profilingSession, @NotNull String className) {
    String baseName = TypeNames.stripArrayBrackets(className);
    int traceClassId = profilingSession.recorder.findClassId(baseName);
    if (traceClassId > 0) {
      openClassAtLine(profilingSession, ClassLoadingTracker.stripLambdaSuffix(baseName), traceClassId);
      return;
    }
    if (!ensureIntegrated()) {
      return;
    }
    openInIde(profilingSession, baseName, null, null, ArrayUtil.EMPTY_STRINGS, null, 0, "IDE cannot open class " + baseName);
  }

  /**
   * The eight Java primitive type names, read only by isPrimitiveType; "void" is not among them,
   * so it reports false.
   */
  private static final HashSet<String> primitiveTypeNames = new HashSet<>();

  static {
    primitiveTypeNames.add("boolean");
    primitiveTypeNames.add("byte");
    primitiveTypeNames.add("char");
    primitiveTypeNames.add("double");
    primitiveTypeNames.add("float");
    primitiveTypeNames.add("int");
    primitiveTypeNames.add("long");
    primitiveTypeNames.add("short");
  }

  public static boolean isPrimitiveType(@NotNull String typeName) {
    return primitiveTypeNames.contains(typeName);
  }

  /**
   * lineNumber must be non-negative, and this is checked before the integration dialog can appear.
   * The rest mirrors openInIde but sends the shorter at-line request (packet 33000).
   */
  public void openClassAtLine(@NotNull final ProfilingSession profilingSession, final @NotNull String className, final int lineNumber) {
    Preconditions2.requireTrue(true);
    Preconditions2.requireNonNegative(lineNumber);

    if (!ensureIntegrated()) {
      return;
    }

    // Session properties are read here on the calling thread, and only the resulting strings are
    // captured by the background task.
    final String projectName = getProjectName(profilingSession);
    final String jdkVersionNumber = getJvmVersion(profilingSession);
    TaskExecutor.executeOnce(
        () -> {
          int port;
          try {
            port = findPort();
          }
          catch (Exception e) {
            Logger2.error(e);
            showDetectionFailed();
            return;
          }
          // Both setup commands are best effort, because sendCommand swallows its errors; only the
          // open request below can produce an error notice.
          sendProjectName(projectName, port);
          sendJvmVersion(jdkVersionNumber, port);
          boolean found;
          try {
            found = requestOpenAtLine(port, className, lineNumber);
          }
          catch (Exception e) {
            showError(e.getMessage());
            return;
          }
          if (found) {
            showSuccess();
          }
          else {
            showError("IDE cannot open class " + className + " at line " + lineNumber);
          }
        });
  }

  public void openMember(@NotNull ProfilingSession profilingSession, @NotNull FieldRef fieldRef) {
    openField(profilingSession, fieldRef.getOwner().getQualifiedName(), fieldRef.getName());
  }

  public void openField(@NotNull final ProfilingSession profilingSession, @NotNull String className, @NotNull String fieldName) {
    if (!ensureIntegrated()) {
      return;
    }
    openInIde(profilingSession, className, fieldName, null, ArrayUtil.EMPTY_STRINGS, null, 0, "IDE cannot open field " + fieldName + " of class " + className);
  }

  private void openInIde(
      @NotNull final ProfilingSession profilingSession,
      final @NotNull String className,
      final @Nullable2 String fieldName,
      final @Nullable2 String methodName,
      final @NotNull String[] paramTypes,
      final @Nullable2 String source,
      final int line,
      final @NotNull String errorText) {
    final String projectName = getProjectName(profilingSession);
    final String jdkVersionNumber = getJvmVersion(profilingSession);
    // Port detection failure gives the detection notice, a failed request shows its exception
    // message, and a reply of "not found" shows errorText.
    TaskExecutor.executeOnce(
        () -> {
          int port;
          try {
            port = findPort();
          }
          catch (Exception e) {
            Logger2.error(e);
            showDetectionFailed();
            return;
          }
          sendProjectName(projectName, port);
          sendJvmVersion(jdkVersionNumber, port);
          boolean found;
          try {
            found = requestOpenDeclaration(port, className, fieldName, methodName, paramTypes, source, line);
          }
          catch (Exception e) {
            showError(e.getMessage());
            return;
          }
          if (found) {
            showSuccess();
          }
          else {
            showError(errorText);
          }
        });
  }

  /**
   * The IDE project name comes from the session's property table and is forwarded to the plugin as
   * a text command before each open request.
   */
  private static @NotNull String getProjectName(@NotNull ProfilingSession profilingSession) {
    PropertyTableProto propertyTableProto = profilingSession.getProperties().getProperties();
    return propertyTableProto.getIdeProjectName();
  }

  private static void sendProjectName(@NotNull String projectName, int port) {
    sendCommand(port, "set_ide_project_name " + projectName);
  }

  private static void sendJvmVersion(@NotNull String jdkVersionNumber, int port) {
    sendCommand(port, "set_jvm_version_number " + jdkVersionNumber);
  }

  /**
   * A missing VM version property becomes an empty value, so the command below is always built
   * from a string.
   */
  private static @NotNull String getJvmVersion(@NotNull ProfilingSession profilingSession) {
    return Strings.orEmpty(profilingSession.getProperties().getProperty(SystemProperties.JAVA_VM_VERSION));
  }

  /**
   * Sends packet 34000 carrying the command text, requires 34001 back, then reads a nullable reply
   * string that is only logged. Every failure is swallowed, so these settings can never stop an
   * open request.
   */
  private static void sendCommand(int port, @NotNull final String command) {
    try {
      communicate(
          (in, out) -> {
            PacketIo.writePacketType(out, 34000);
            PacketIo.writeString(out, command);

            PacketIo.flush(out);

            PacketIo.expectPacketType(in, 34001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
            String message = PacketIo.readNullableString(in);
            Logger2.info(Strings.forLog(command) + " -> " + message);
          },
          port);
    }
    catch (Exception e) {
      // ignore
    }
  }

  /**
   * Request layout: type 31002, class name, nullable field, method and source names, the line, the
   * parameter count, then each parameter type. The reply must be type 31001 followed by an int,
   * where 1 means opened. MutableFlag carries the answer out of the lambda. Because communicate
   * throws on any transport or protocol error, false here always means the plugin replied but
   * could not open the declaration.
   */
  private static boolean requestOpenDeclaration(
      int port,
      final @NotNull String className,
      final @Nullable2 String fieldName,
      final @Nullable2 String methodName,
      final @NotNull String[] paramTypes,
      final @Nullable2 String source,
      final int line) {
    final MutableFlag result = new MutableFlag();
    communicate(
        (in, out) -> {
          PacketIo.writePacketType(out, 31002);
          PacketIo.writeString(out, className);
          PacketIo.writeNullableString(out, fieldName);
          PacketIo.writeNullableString(out, methodName);
          PacketIo.writeNullableString(out, source);
          PacketIo.writeInt(out, line);
          PacketIo.writeInt(out, paramTypes.length);
          for (String pt : paramTypes) {
            PacketIo.writeString(out, pt);
          }

          PacketIo.flush(out);

          PacketIo.expectPacketType(in, 31001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");

          result.setValue(PacketIo.readInt(in) == 1);
        },
        port);
    return result.getValue();
  }

  /**
   * Request 33000 carries only the class name and line; reply 33001 is followed by an int, where 1
   * means opened.
   */
  private static boolean requestOpenAtLine(int port, final @NotNull String className, final int lineNumber) {
    final MutableFlag result = new MutableFlag();
    communicate(
        (in, out) -> {
          PacketIo.writePacketType(out, 33000);
          PacketIo.writeString(out, className);
          PacketIo.writeInt(out, lineNumber);

          PacketIo.flush(out);

          PacketIo.expectPacketType(in, 33001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");

          result.setValue(PacketIo.readInt(in) == 1);
        },
        port);
    return result.getValue();
  }

  /**
   * One request/reply exchange on an already connected socket; whatever it throws is converted by
   * communicate.
   */
  private interface StreamAction {
    void perform(@NotNull DataInputStream in, @NotNull DataOutputStream out) throws Exception;
  }

  /**
   * Opens a new loopback connection per exchange, and try-with-resources closes the streams and
   * the socket afterwards. The streams are buffered, so each action must flush before reading;
   * otherwise the request stays unsent and the read waits out the 5000 ms timeout. The timeout is
   * set after connecting, so it bounds reads, not the connect. Every Throwable, Errors included,
   * leaves as a SnapshotException.
   */
  private static void communicate(final @NotNull StreamAction action, final int port) {
    try (Socket socket = new Socket(AddressUtils.getLoopbackHostAddress(), port);
         DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
         DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
      socket.setSoTimeout(5000);
      action.perform(in, out);
    }
    catch (Throwable e) {
      throw wrapError(e);
    }
  }

  /**
   * Turns transport failures into user-facing messages, because callers show getMessage() directly
   * in the error toast. An existing SnapshotException is returned as is. An IOException whose
   * message starts with "Connection refused" or "Connection reset" means no plugin is on the port.
   * Anything else gets the generic message with the original kept as cause.
   */
  private static @NotNull SnapshotException wrapError(@NotNull Throwable t) {
    if (t instanceof UnknownHostException) {
      return new SnapshotException("Cannot connect to host");
    }
    else if (t instanceof SnapshotException) {
      return (SnapshotException)t;
    }
    else if (t instanceof IOException) {
      String _message = t.getMessage();
      if (_message != null && (_message.startsWith("Connection refused") || _message.startsWith("Connection reset"))) {
        return new SnapshotException("There's no plugin listening on given port");
      }
    }

    return new SnapshotException(
        "There's no IDE running with profiler plugin installed \nor the profiler plugin is incompatible with current version of profiler",
        t);
  }

  /**
   * Runs in the background. With no parsable config, an update notice appears only if a legacy
   * config file exists; otherwise nothing happens. A config naming a known IDE (matched on
   * displayName) with the same plugin version is rewritten with current agent paths and install
   * directory, and a write failure is only logged. An unknown IDE or an older plugin version
   * triggers the update notice.
   */
  public void verifyConfig() {
    TaskExecutor.executeOnce(
        () -> {
          IdeConfigFile config = IdeConfigFile.load();
          if (config == null) {
            if (Arrays.stream(IdeConfigFile.LEGACY_CONFIG_FILES).anyMatch(File::exists)) {
              showUpdateNeeded();
            }
            return;
          }
          IdeType type = null;
          for (IdeType t : IdeType.values()) {
            if (t.displayName.equals(config.pluginIde)) {
              type = t;
              break;
            }
          }
          boolean ok = type != null && type.pluginVersion.equals(config.pluginVersion);
          if (ok) {
            try {
              createConfig(type).save();
            }
            catch (Exception e) {
              Logger2.error("Cannot write configuration to " + IdeConfigFile.CONFIG_FILE, e);
            }
          }
          else {
            showUpdateNeeded();
          }
        });
  }

  /**
   * Holds one cached agent path per supported CPU architecture, kept in key order by the TreeMap,
   * plus the IDE name, plugin version and absolute installation directory.
   */
  static @NotNull IdeConfigFile createConfig(@NotNull IdeType ideType) {
    TreeMap<CpuArch, String> agentPaths = new TreeMap<>();
    for (CpuArch arch : CommandBuilder.getSupportedArchitectures()) {
      agentPaths.put(arch, CommandBuilder.getCachedAgentPath(arch));
    }
    return new IdeConfigFile(
        agentPaths,
        ideType.displayName,
        ideType.pluginVersion,
        CommandBuilder.getInstallationDirectory().getAbsolutePath(),
        null);
  }

  /**
   * Called from background tasks, so all toast work is moved to the event thread. Dismissing first
   * and then tagging with noticeKey keeps a single notice from this class on screen. The caller's
   * consumer fills in the message and options before posting.
   */
  private void postNotice(@NotNull Severity severity, @NotNull Consumer<ToastModel> modelize) {
    EventQueue.invokeLater(
        () -> {
          dismissNotice();
          ToastModel model = new ToastModel(severity);
          model.putValue(noticeKey, noticeKey);
          modelize.accept(model);
          profilerUi.getDispatcher().post(model);
        });
  }

  private void showUpdateNeeded() {
    postNotice(
        Severity.WARNING,
        model -> {
          model.setHtmlMessage("<b>IDE integration needs an update.</b>\nPlease re-run <a href='action://integrate'>IDE integration wizard</a>.");
          // The listener dismisses the notice, and for the "integrate" link it also reopens the
          // wizard.
          model.setCloseButton(new NoticeLinkListener());
        });
  }

  private void showDetectionFailed() {
    postNotice(
        Severity.DANGER,
        model -> {
          model.setHtmlMessage("<b>Cannot detect running IDE with up-to-date profiler plugin installed</b>.\n\nPlease make sure you have integrated profiler with your IDE,\nand the IDE is running.\n\n<a href='action://integrate'>Integrate with IDE...</a>.");
          model.setCloseButton(new NoticeLinkListener());
        });
  }

  private void showError(@NotNull final String message) {
    postNotice(Severity.DANGER, model -> model.setHtmlMessage(message));
  }

  private void showSuccess() {
    postNotice(
        Severity.SUCCESS,
        model -> {
          // Unlike the error and warning notices, success closes itself after this duration.
          model.setDuration(5000);
          model.setHtmlMessage("<b>The declaration has been opened</b>.\nPlease switch to the IDE window.");
        });
  }

  public void dismissNotice() {
    profilerUi.getDispatcher().dismiss(noticeKey);
  }

  /**
   * Handles links in the notices: any action dismisses the current notice, and only the
   * "integrate" href restarts the wizard via profileFromIde.
   */
  private class NoticeLinkListener extends LinkListener {
    @Override
    public void onAction(@NotNull String href) {
      dismissNotice();
      if ("integrate".equals(href)) {
        profileFromIde();
      }
    }
  }
}

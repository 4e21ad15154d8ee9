/*
 * Base for controllers that drive a remote host over an SSH/SFTP session; create returns the
 * SshController subclass for any settings. The constructor resolves the controller endpoint,
 * builds a ConnectionSpec from it plus the credentials, and creates an SftpSession over that spec,
 * while close tears down the session and then the endpoint. Subclasses implement prepare,
 * getAttachInfo, launch and release, and can use runCommand to run a command with input lines and
 * collect its exit code, stdout and stderr. CommandResult and CommandCall carry that output, and a
 * parsed value, into diagnostic text.
 */
package com.alvero.remote;

import com.alvero.attach.VmInfoResult;
import com.alvero.connection.AttachResult;
import com.alvero.remote2.Credentials;
import com.alvero.remote2.Endpoint;
import com.alvero.remote2.SshEndpoint;
import com.alvero.sftp.ConnectionSpec;
import com.alvero.sftp.SftpSession;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.VersionHolder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteController implements Closeable {
  @NotNull
  final ControllerSession settings;
  @NotNull
  final SftpSession session;
  @NotNull
  final ConnectionSpec node;
  /**
   * Starts null and is package-private, so only same-package code such as subclasses can set it;
   * callers of getPlatform must allow for null.
   */
  @Nullable
  OsType platform;

  protected RemoteController(@NotNull ControllerSession settings) {
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.settings = settings;
    SshEndpoint ep = this.settings.getEndPoint();
    // resolve() runs before getEndpoint() so node is built from the resolved endpoint; the
    // session's current spec is built separately from the host name and single port.
    ep.resolve();
    Endpoint hostSpec = ep.getEndpoint();
    Credentials authParams = this.settings.getAuthParams();
    this.node = new ConnectionSpec(hostSpec, authParams);
    this.session = new SftpSession(this.node);
    this.session.setCurrentSpec(new ConnectionSpec(new Endpoint(ep.getHostName(), ep.getSinglePort()), authParams));
  }

  @NotNull
  public static RemoteController create(@NotNull ControllerSession settings) {
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new SshController(settings);
  }

  @Override
  public final void close() {
    // The session closes first, then the endpoint it was built on.
    session.close();
    settings.getEndPoint().close();
  }

  public abstract void prepare();

  @NotNull
  public abstract VmInfoResult getAttachInfo();

  @NotNull
  public abstract AttachResult launch(int pid, @Nullable String options);

  public abstract void release();

  @NotNull
  public final SftpSession getSession() {
    SftpSession session = this.session;
    if (session == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return session;
  }

  @NotNull
  public final ConnectionSpec getNode() {
    ConnectionSpec node = this.node;
    if (node == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return node;
  }

  @Nullable
  public final OsType getPlatform() {
    return platform;
  }

  @NotNull
  final CommandResult runCommand(@NotNull String command, String... inputLines) {
    if (command == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
    // The callback receives the process input stream and both output streams; each line is written
    // as bytes with no separator added, so callers include their own line endings.
    int exitValue = getSession().execCommand(command, (inputStream, outputStream1, errorStream) -> {
      try {
        String[] lines = inputLines;
        int count = lines.length;

        for (int k = 0; k < count; ++k) {
          String line = lines[k];
          inputStream.write(StringUtils.toBytes(line));
          inputStream.flush();
        }
        // Closing the input signals its end to the command; with no inputLines it is closed at
        // once.
        inputStream.close();

        // stdout is copied to its end before stderr is read.
        FileUtils.copy(outputStream1, outBuffer);
        FileUtils.copy(errorStream, errBuffer);
      } catch (Throwable e) {
        Throwable error = e;
        // Any failure, checked or not, is rethrown unchanged through sneakyThrow, so the lambda
        // needs no throws clause.
        throw sneakyThrow(error);
      }
    });
    // Decoding happens only after execCommand returns, when both buffers are complete.
    String stdOutputText = StringUtils.fromBytes(outBuffer.toByteArray());
    String errOutputText = StringUtils.fromBytes(errBuffer.toByteArray());
    return new CommandResult(exitValue, stdOutputText, errOutputText);
  }

  @NotNull
  final String getUserHome() {
    // Taken from VersionHolder, not queried over the remote session.
    String userHome = VersionHolder.getVersion().getUserHome();
    if (userHome == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return userHome;
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    // The unchecked cast to T lets a checked exception pass the compiler; this never returns, and
    // the RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T) t;
  }

  /**
   * Records one command, the request text and its CommandResult, plus a value set later; toString
   * renders all of it for error messages.
   */
  static class CommandCall<T> {
    @NotNull
    private final String command;
    @NotNull
    private final String request;
    @NotNull
    final CommandResult output;
    @Nullable
    T value;

    public CommandCall(@NotNull String command, @NotNull String request, @NotNull CommandResult output) {
      if (command == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (request == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (output == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      this.command = command;
      this.request = request;
      this.output = output;
    }

    public void setValue(@NotNull T value) {
      if (value == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      this.value = value;
    }

    @Override
    public String toString() {
      String commandText = command;
      return "\n  cmd: " + commandText + "\n  request: " + request + "\n" + output.format();
    }

    @NotNull
    public T getValue() {
      if (value == null) {
        // An unset value is passed to Checks.fail() before the null check below.
        Checks.fail();
      }
      T value = (T) this.value;
      if (value == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return value;
      }
    }
  }

  /**
   * Holds the exit code and decoded output of one runCommand call; fields are final.
   */
  static class CommandResult {
    final int exitCode;
    @NotNull
    final String stdout;
    @NotNull
    final String stderr;

    public CommandResult(int exitCode, @NotNull String stdout, @NotNull String stderr) {
      if (stdout == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      if (stderr == null) {
        throw new IllegalArgumentException("Parameter 3 must not be null");
      }
      this.exitCode = exitCode;
      this.stdout = stdout;
      this.stderr = stderr;
    }

    @NotNull
    public String format() {
      // Example: exit 1, stdout "ok", stderr "" gives "  exit code: 1\n  stdout:\n" followed by
      // "ok" run through StringUtils.prefixLines with "   |"; an empty stream adds no section.
      StringBuilder sb = (new StringBuilder()).append("  exit code: ").append(exitCode).append('\n');
      if (!stdout.isEmpty()) {
        sb.append("  stdout:\n").append(StringUtils.prefixLines("   |", stdout));
      }

      if (!stderr.isEmpty()) {
        sb.append("  stderr:\n").append(StringUtils.prefixLines("   |", stderr));
      }

      String formatted = sb.toString();
      if (formatted == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return formatted;
    }

    @NotNull
    public String getCombinedOutput() {
      // Always joins with one newline, so two empty streams give "\n".
      String combined = stdout + "\n" + stderr;
      if (combined == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return combined;
    }
  }
}

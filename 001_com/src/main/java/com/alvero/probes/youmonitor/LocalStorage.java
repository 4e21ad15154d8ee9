/*
 * Appends events as text to a new file under repositoryPath/logs, named from the session id and a
 * freshly generated storage id. write is synchronized, so the shared writer and the nesting depth
 * change as one step per event. Start events raise the depth and end events lower it, which drives
 * the optional indentation. Output is buffered and flushed only after certain event types or on
 * close.
 */
package com.alvero.probes.youmonitor;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("CallToNativeMethodWhileLocked")
class LocalStorage implements Storage {
  private final @NotNull AtomicInteger myLogEventCounter;
  private final @NotNull OutputStreamWriter myOutput;
  private int myLevel;
  private final @NotNull String mySessionId;
  private final @NotNull String myLogId;

  /**
   * Read once when the class loads; when false, indent writes nothing and myLevel only counts.
   */
  private static final boolean ourLogWithIndent = SystemProperties.getBoolean("yk.log.indent", false);

  @SneakyThrows
  public LocalStorage(final @NotNull String repositoryPath, final @Nullable2 String sessionId) {
    //noinspection ConstantConditions
    if (repositoryPath == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.myLogEventCounter = new AtomicInteger(0);
    final File logsDir = new File(repositoryPath, "logs");
    FileUtils.ensureDirectory(logsDir);
    // generate log id
    mySessionId = Strings.isEmpty(sessionId) ? UidGenerator.generateRandomString() : sessionId;
    String storageId;
    File file;
    // Draws new storage ids until the file name is unused, so two logs of one session do not share
    // a file.
    for (; ; ) {
      storageId = UidGenerator.generateRandomString();
      file = new File(logsDir, mySessionId + "." + storageId + ".log");
      if (!file.exists())
        break;
    }
    myLogId = mySessionId + "." + storageId;
    Logger2.info("Log file: " + file);
    try {
      // Any failure opening the file is rethrown as an Exception carrying the path; @SneakyThrows
      // lets it leave the constructor without being declared.
      myOutput = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file, true)),
                                        Strings.CHARSET);
    } catch (Throwable e) {
      throw new Exception("error: cannot create run log file: " + file.getPath(), e);
    }
  }

  void closeOutputStream() {
    try {
      myOutput.close();
    } catch (Throwable t) {
      Logger2.error("Cannot close log file", t);
    }
  }

  @SneakyThrows
  private void indent(final @NotNull OutputStreamWriter out) {
    //noinspection ConstantConditions
    if (out == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!ourLogWithIndent)
      return;
    for (int i = 0; i < myLevel; i++) {
      out.write("  ");
    }
  }

  @Override
  @SneakyThrows
  public synchronized void write(final @NotNull EventWriterBase.Event event) {
    //noinspection ConstantConditions
    if (event == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    switch (event.tag) {
    case "e":
      // The level drops before indenting so an end line lines up with its start line; a level
      // below zero writes no indent.
      myLevel--;
      indent(myOutput);
      myOutput.write(event.builder.toString());
      break;
    case "s":
      indent(myOutput);
      myOutput.write(event.builder.toString());
      myLevel++;
      break;
    default:
      indent(myOutput);
      myOutput.write(event.builder.toString());
      break;
    }
    // Events of other types stay in the buffer until one of these types arrives or the stream is
    // closed.
    if (event.type.equals("") ||
      event.type.equals("jvmExit") ||
      event.type.equals("processStart") ||
      event.type.equals("run")) {
      myOutput.flush();
    }
  }

  @Override
  public @NotNull String getSessionId() {
    return mySessionId;
  }

  @Override
  public @NotNull String getLogId() {
    return myLogId;
  }

  @Override
  public @NotNull String getEventId() {
    // The counter starts at 1, so the ids of log L run L$1, L$2 and so on; AtomicInteger keeps
    // them distinct across threads without taking the lock.
    return myLogId + "$" + myLogEventCounter.incrementAndGet();
  }
}

/*
 * Keeps events in memory as one string, using the same session, log and event id scheme as the
 * file storage. It can later save that text as <logId>.log under a repository's logs directory.
 * write and getOutputString share the object's lock, so a snapshot never holds half an event.
 */
package com.alvero.probes.youmonitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import lombok.SneakyThrows;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class StringStorage implements Storage {

  private final @NotNull AtomicInteger myLogEventCounter;
  private final @NotNull StringBuilder myOutput;
  private final @NotNull String mySessionId;
  private final @NotNull String myLogId;

  public StringStorage(final @Nullable2 String sessionId) {
    this.myLogEventCounter = new AtomicInteger(0);
    mySessionId = Strings.isEmpty(sessionId) ? UidGenerator.generateRandomString() : sessionId;
    final String storageId = UidGenerator.generateRandomString();
    myLogId = mySessionId + "." + storageId;
    myOutput = new StringBuilder();
  }

  @SneakyThrows
  public void writeToRepository(final @NotNull File repoDir) {
    //noinspection ConstantConditions
    if (repoDir == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    final File logsDir = new File(repoDir, "logs");
    FileUtils.ensureDirectory(logsDir);
    // The file is written from a snapshot, so events written after this call are not included.
    FileUtils.writeFile(new File(logsDir, myLogId + ".log"), getOutputString());
  }

  public synchronized @NotNull String getOutputString() {
    final String outputString = myOutput.toString();
    return outputString;
  }

  @Override
  public synchronized void write(final @NotNull EventWriterBase.Event event) {
    //noinspection ConstantConditions
    if (event == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // No indentation or level tracking here; the text is kept exactly as built.
    myOutput.append(event.builder.toString());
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
    return myLogId + "$" + myLogEventCounter.incrementAndGet();
  }
}

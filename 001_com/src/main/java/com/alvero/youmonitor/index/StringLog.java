/*
 * A LogSource whose content is an in-memory string. Each openStream call returns a new
 * ByteArrayInputStream over StringUtils.toBytes(content), so the content can be read any number of
 * times, independently.
 */
package com.alvero.youmonitor.index;

import com.alvero.support.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class StringLog implements LogSource {
  @NotNull
  private final String id;
  @NotNull
  private final String content;

  public StringLog(@NotNull final String id, @NotNull String content) {
    this.id = id;
    this.content = content;
  }

  @Override
  @NotNull
  public final String getId() {
    final String id = this.id;
    if (id == null) throw new IllegalStateException();
    return id;
  }

  @Override
  @NotNull
  public final InputStream openStream() {
    return new ByteArrayInputStream(StringUtils.toBytes(content));
  }

  @NotNull
  @Override
  public String toString() {
    return "StringLog@" + Integer.toHexString(hashCode()) + "{myLogId=" + id + '}';
  }
}

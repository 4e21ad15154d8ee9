package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;

import java.io.InputStream;

/**
 * represents log with events
 */
public interface LogSource {

  /**
   * log name
   */
  @NotNull
  String getName();

  /**
   * open log stream
   */
  @NotNull
  InputStream openStream();
}

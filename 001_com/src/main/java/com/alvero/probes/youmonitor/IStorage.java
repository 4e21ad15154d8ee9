/*
 * Event store that supplies session, log and event ids, where the session id may be null, and
 * writes events, possibly throwing IOException.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public interface IStorage {

    @Nullable String getSessionId();

    String getLogId();

    String getEventId();

    void write(EventWriterBase.Event event) throws IOException;

}

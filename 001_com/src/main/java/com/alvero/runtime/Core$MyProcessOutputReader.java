/*
 * Daemon thread that copies each line of a stream into Core's log file with a "[UI] " prefix until
 * end of stream; an IOException ends it quietly. The reader uses the platform default charset, and
 * as a daemon the thread does not keep the JVM alive.
 */
package com.alvero.runtime;

import com.alvero.util.Asserts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class MyProcessOutputReader extends Thread {
    private final BufferedReader myReader;

    public MyProcessOutputReader(InputStream inputStream, String name) {
        super(name);
        Asserts.notNull(inputStream);
        myReader = new BufferedReader(new InputStreamReader(inputStream));
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = myReader.readLine()) != null) {
                Core.messageToLogFile("[UI] " + line);
            }
        } catch (IOException e) {
            // ok
        }
    }
}

/*
 * Sets up logging once: getAndSet lets only the first caller through, and later calls return at
 * once. The native log handler is always added, the stderr handler only with verbose logging, and
 * then LogSetup.configure runs.
 */
package com.alvero.injection;

import com.alvero.support.SystemProperties;
import com.alvero.util.log.LogSetup;
import com.alvero.ag.log.Logger2;
import com.alvero.ag.log.NativeLogHandler;
import com.alvero.ag.log.StderrLogHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public class Bootstrap2 {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initialize() {
        if (initialized.getAndSet(true)) {
            return;
        }
        Logger2 logger = Logger2.getInstance();
        logger.addHandler(new NativeLogHandler());
        if (SystemProperties.isVerboseLogging()) {
            logger.addHandler(new StderrLogHandler());
        }
        LogSetup.configure();
    }
}

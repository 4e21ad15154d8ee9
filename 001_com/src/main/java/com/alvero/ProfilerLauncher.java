/*
 * Startup entry point for the profiler UI process and its headless command-line modes. main first
 * configures logging, records heap limits and arguments, and sets a default HTTP user agent; it
 * may then apply a pending update and exit for a restart. Next it creates the process mutex and
 * enables the out-of-memory dumper for every mode. It then dispatches by LaunchArguments to
 * snapshot extraction, HPROF conversion, export or the Swing UI. Headless modes report their
 * result as a process exit code, either through Main.exit or through ExitCode events on a headless
 * ServiceComponent.
 */
package com.alvero;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ExitCode;
import com.alvero.injection.LaunchArguments;
import com.alvero.injection.ServiceComponent;
import com.alvero.injection.UiMode;
import com.alvero.license.ActivatedLicense;
import com.alvero.runtime.OomeDumper;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.allocation.PerformanceSnapshotExtractor;
import com.alvero.allocation.StorageFormat;
import com.alvero.dump.lookup.HprofConverter;
import com.alvero.support.CpuArch;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.support.http.UserAgentBuilder;
import com.alvero.ag.log.Logger2;
import com.alvero.ag.log.StackWalkerCallerFinder;
import com.alvero.ui.MonitoredEventQueue;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.treetable.ExportTask;
import com.alvero.ui.style.RenderSettings;
import com.alvero.ae.popup.MainFrameManager;
import com.alvero.update.UpdateInstaller;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.awt.Toolkit;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

public final class ProfilerLauncher {
    public static void main(@NotNull String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // If the stack-walking caller finder cannot be installed, the failure is only logged and
        // startup continues without it.
        try {
            StackWalkerCallerFinder callerFinder = new StackWalkerCallerFinder();
            Logger2.getInstance().setCallerFinder(callerFinder);
        } catch (Exception e) {
            Logger2.error(e);
        }

        Logger2.info("Starting...");
        Logger2.info("heap=" + maxMemoryOf(MemoryType.HEAP));
        Logger2.info("non-heap=" + maxMemoryOf(MemoryType.NON_HEAP));
        Logger2.info("Number of args=" + args.length);
        for (String arg : args) {
            Logger2.info("arg=" + arg);
        }

        // Only fills in http.agent when it is unset, so a value given on the command line wins.
        if (SystemProperties.get("http.agent") == null) {
            String userAgent = new UserAgentBuilder()
                    .withProduct("Acme Java Profiler UI")
                    .withVersion(ProductConstants.VERSION_SHORT)
                    .build().format();
            System.setProperty("http.agent", userAgent);
            Logger2.info("http.agent=" + userAgent);
        }

        LaunchArguments arguments = new LaunchArguments(args);
        // Short-circuit: the pending update is attempted only for plain UI starts, never when a
        // command is given; when it returns true, the process exits with the restart code.
        if (!arguments.hasCommand() && UpdateInstaller.runPendingUpdate()) {
            Main.exit(ExitCode.RESTART.getCode());
            return;
        }
        // Runs before the mode is chosen, so the headless commands and the UI both get the mutex
        // and the out-of-memory dumper.
        Natives.createMutex();
        OomeDumper.enable();
        Logger2.info("oomeDumperStatus: " + OomeDumper.getStatus());

        if (arguments.isExtractPerformanceSnapshot()) {
            // In the headless branches the boolean result is not used; only the UI branch below
            // returns on false.
            require64Bit(true);
            extractSnapshot(args);
        } else if (arguments.isSnapshot2Hprof()) {
            require64Bit(true);
            Main.exit(convertToHprof(args));
        } else if (arguments.isExport()) {
            require64Bit(true);
            Main.exit(exportSnapshot(args));
        } else {
            if (!require64Bit(false)) {
                return;
            }
            (new RenderSettings(Platform.getInstance())).applyRenderProperties();
            EventDispatch.runOnEdtOrNow(() -> {
                Logger2.info("Set queue; edt=" + Thread.currentThread());
                // Replaces the system event queue with a MonitoredEventQueue for all later AWT
                // events.
                Toolkit.getDefaultToolkit().getSystemEventQueue()
                    .push(new MonitoredEventQueue());
            });
            // RxJava errors that reach no subscriber go to SwingUtils2.showError instead of
            // RxJava's default handling.
            RxJavaPlugins.setErrorHandler(SwingUtils2::showError);

            try {
                ServiceComponent.createWithArgs(UiMode.UI, args).start();
            } catch (Throwable t) {
                // Startup failures are logged and then rethrown, so main ends with an exception.
                Logger2.error(t);
                throw new RuntimeException(t);
            }
        }
    }

    private static void extractSnapshot(@NotNull String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The headless component is started before the argument check, so even a usage error is
        // reported through handleEvent with an exit code.
        ServiceComponent serviceComponent = ServiceComponent.create(UiMode.HEADLESS).start();
        if (args.length != 2) {
            System.out.println("Invalid command line\nUsage: " + args[0] + " memory_snapshot_file");
            serviceComponent.handleEvent(ExitCode.INVALID_COMMAND_LINE);
            return;
        }

        File snapshotFile = new File(args[1]);
        System.out.println("Extracting performance snapshot from " + snapshotFile);

        // Flushed so that the message appears before the possibly long open and extraction.
        System.out.flush();

        try {
            SnapshotInfo snapshotInfo = SnapshotInfo.open(snapshotFile);
            // null means the snapshot can be extracted; any other value is the message to print.
            String errorIfNotSuitable = PerformanceSnapshotExtractor.checkExtractable(snapshotInfo);
            if (errorIfNotSuitable != null) {
                System.out.println(errorIfNotSuitable);
                serviceComponent.handleEvent(ExitCode.ERROR);
                return;
            }

            ActivatedLicense license =
                serviceComponent.getLicenseManager().getActivatedLicense();
            File outFile = PerformanceSnapshotExtractor.writePerformanceSnapshot(
                PerformanceSnapshotExtractor.loadSnapshot(
                    serviceComponent.getFilterManager(),
                    snapshotFile,
                    license
                )
            );
            System.out.println("Snapshot extracted: " + FileUtils.toDisplayPath(outFile));
        } catch (Exception e) {
            // The ERROR event is sent before rethrowing; OK is reached only when no step returned
            // early or threw.
            serviceComponent.handleEvent(ExitCode.ERROR);
            throw new RuntimeException(e);
        }
        serviceComponent.handleEvent(ExitCode.OK);
    }

    /**
     * Returns the exit code for Main.exit: -12 for a wrong argument count, -1 for a missing or
     * unconvertible input, and 0 on success; other errors are rethrown unchecked.
     */
    private static int convertToHprof(@NotNull String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (args.length != 3) {
            System.out.println("Invalid command line\nUsage: " + args[0] + " memory_snapshot_file target_hprof_file");
            return -12;
        }

        File snapshotFile = new File(args[1]);
        File hprofFile = new File(args[2]);
        System.out.println("Converting " + snapshotFile + " to " + hprofFile + "...");

        if (!snapshotFile.exists()) {
            System.out.println("Error: the input file does not exist: " + snapshotFile);
            return -1;
        }

        try {
            SnapshotInfo info = SnapshotInfo.open(snapshotFile);
            // Vanilla HPROF input and snapshots without object ids are refused, because only a
            // memory snapshot can be converted.
            if (info.storageFormat == StorageFormat.HPROF_VANILLA) {
                System.out.println("Cannot convert " + snapshotFile + ": already a HPROF file");
                return -1;
            }
            if (!info.hasOids()) {
                System.out.println("Cannot convert " + snapshotFile + ": not a memory snapshot");
                return -1;
            }
            // The conversion runs in the constructor; the object itself is not kept.
            new HprofConverter(snapshotFile, hprofFile);
            System.out.println("HPROF file created: " + hprofFile);
            return 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns -12 for a wrong argument count, -13 when the export throws, and 0 on success; the
     * headless component is shut down on both paths.
     */
    private static int exportSnapshot(@NotNull String[] args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (args.length != 3) {
            System.out.println("Invalid command line\nUsage: " + args[0] + " snapshot_file target_directory");
            return -12;
        }
        String snapshotFile = args[1];
        String targetDir = args[2];
        System.out.println("Exporting " + snapshotFile + " to " + targetDir + " ...");

        ServiceComponent serviceComponent = ServiceComponent.create(UiMode.HEADLESS).start();
        // Set before ExportTask runs, so code that reads these static instances during the export
        // sees this headless component's objects.
        MainFrameManager.instance = serviceComponent.getEq();
        ActionDispatcher.instance = serviceComponent.getUsageStatistics();
        try {
            new ExportTask(serviceComponent, snapshotFile, targetDir).export();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return -13;
        } finally {
            serviceComponent.shutdown();
        }

        return 0;
    }

    /**
     * Returns true on a 64-bit JVM; otherwise it logs, reports a startup error in headless or UI
     * form, and returns false.
     */
    private static boolean require64Bit(boolean atHeadless) {
        if (CpuArch.detect().is64Bit()) {
            return true;
        }

        Logger2.error("not a 64-bit JVM");
        Main.reportStartupError(atHeadless, "Cannot start: this command must run on a 64-bit Java");
        return false;
    }

    private static long maxMemoryOf(@NotNull MemoryType type) {
        if (type == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        long ret = 0;
        // Sums the max of every memory pool of the given type; a pool with an undefined max
        // reports -1 and counts as 0. For example, pools of 100 MB, -1 and 50 MB give 150 MB.
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() != type) continue;
            ret += Math.max(pool.getUsage().getMax(), 0);
        }
        return ret;
    }
}

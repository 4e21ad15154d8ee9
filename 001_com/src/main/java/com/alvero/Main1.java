/*
 * Starts the analyzer: it sets up logging and the HTTP user agent, parses the arguments, may apply
 * a scheduled update and restart, and then either runs one console command or launches the UI. The
 * console commands (extract a performance snapshot, convert a snapshot to HPROF, export a
 * snapshot) require a 64-bit JVM. Their results reach Main.exit either as returned codes or
 * through a headless AppComponent2's dispatch. The UI path applies render settings and installs
 * SafeEventQueue before AppComponent2 starts in UI mode.
 */
package com.alvero;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.style.RenderSettings;
import com.alvero.ui.SafeEventQueue;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.export.SnapshotExporter;
import com.alvero.update.UpdateInstaller;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;
import com.alvero.util2.DevMode;
import com.alvero.util2.AssertionChecker;
import com.alvero.support.CpuArch;
import com.alvero.util2.http.UserAgentBuilder;
import com.alvero.util2.logging.UiLogHandler;
import com.alvero.util2.log.Log;
import com.alvero.support.FileUtils;
import com.alvero.injection.ExitCode;
import com.alvero.di.RunMode;
import com.alvero.di.AppComponent2;
import com.alvero.di.CommandLineArgs;
import com.alvero.dump.lookup.HprofConverter;
import com.alvero.alloc.HeapFormat;
import com.alvero.alloc.PerformanceSnapshotConverter;
import com.alvero.graph.SnapshotFiles;
import com.alvero.license.License;
import com.alvero.oome.OomeDumper;

import java.awt.Toolkit;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class Main1 {
    public static void main(final @NotNull String[] args) {
        //noinspection CallToInitializerWrapper
        try {
            // A failure to register the UI log handler is only logged, so startup goes on with
            // whatever handlers Log already has.
            Log.getInstance().addHandler(new UiLogHandler());
        } catch (Exception e) {
            Log.exception(e);
        }
        Log.trace("Starting...");
        Log.trace("Number of args=" + args.length);
        for (String arg : args) {
            Log.trace("arg=" + arg);
        }

        if (DevMode.isEnabled()) {
            AssertionChecker.requireAssertions();
        }

        // An http.agent value supplied by the caller is kept; only when none is set is one built
        // from product name, version and system info.
        if (SystemProperties.get("http.agent") == null) {
            String agentName = new UserAgentBuilder()
                    .product("Acme Analyzer UI")
                    .version("2024.9.159")
                    .addSystemInfo().build();
            System.setProperty("http.agent", agentName);
            Log.trace("http.agent=" + agentName);
        }

        final CommandLineArgs cmdLineArgs = new CommandLineArgs(args);

        // Scheduled updates are applied only for a plain launch without a command; if one is
        // applied, the process exits with the RESTART code and does nothing else.
        if (!cmdLineArgs.hasCommand() && UpdateInstaller.applyScheduledUpdate()) {
            Main.exit(ExitCode.RESTART.getCode());
            return;
        }

        Natives.createMutex();

        OomeDumper.enable();

        Log.trace("oomeDumperStatus: " + OomeDumper.getStatus());

        // The command checks are exclusive and run in this order, so only the first matching
        // command runs.
        if (cmdLineArgs.isExtractPerformanceSnapshot()) {
            require64BitJvm(true);
            extractSnapshot(args);
        } else if (cmdLineArgs.isSnapshot2Hprof()) {
            require64BitJvm(true);
            Main.exit(convertSnapshotToHprof(args));
        } else if (cmdLineArgs.isExport()) {
            require64BitJvm(true);
            Main.exit(exportSnapshot(args));
        } else {
            // In UI mode a failed 64-bit check returns from main before any rendering or
            // event-queue setup.
            if (!require64BitJvm(false)) {
                return;
            }

            new RenderSettings(Platform.current()).apply();

            // SafeEventQueue is pushed before the component starts, so UI events from startup on
            // pass through it.
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(new SafeEventQueue());
            try {
                // Any startup failure is logged first and then rethrown unchecked, so it also
                // reaches the default handling of main.
                AppComponent2.createWithArgs(RunMode.UI, args).start();
            } catch (Throwable e) {
                Log.exception(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The headless component is started before the arguments are checked, so even the usage error
     * ends through dispatch with INVALID_COMMAND_LINE. Exactly two arguments are expected: the
     * command word in args[0] and the memory snapshot path in args[1].
     */
    private static void extractSnapshot(final @NotNull String[] args) {
        final AppComponent2 appComponent = AppComponent2.create(RunMode.HEADLESS).start();

        if (args.length != 2) {
            System.out.println("Invalid command line" +
                    "\n" +
                    "Usage: " + args[0] + " memory_snapshot_file"
            );
            appComponent.dispatch(ExitCode.INVALID_COMMAND_LINE);
            return;
        }

        File memoryFileName = new File(args[1]);

        System.out.println("Extracting performance snapshot from " + memoryFileName);
        System.out.flush();

        try {
            // A non-null message means the snapshot cannot be converted; it is printed and the run
            // ends with ERROR before a license is read or anything is loaded.
            final String msg = PerformanceSnapshotConverter.checkConvertible(SnapshotFiles.open(memoryFileName));
            if (msg != null) {
                System.out.println(msg);
                appComponent.dispatch(ExitCode.ERROR);
                return;
            }

            final License license = appComponent.getLicenseManager().getLicense();
            // The snapshot is loaded with the component's filter manager and current license, and
            // saveWithHeader returns the file it wrote.
            final File psFile = PerformanceSnapshotConverter.saveWithHeader(
                    PerformanceSnapshotConverter.loadSnapshot(appComponent.getFilterManager(), memoryFileName, license));

            System.out.println("Snapshot extracted: " + FileUtils.getPresentablePath(psFile));
        } catch (Exception e) {
            // ERROR is dispatched before the exception is rethrown, so the failure is reported
            // even though OK at the end is never reached.
            appComponent.dispatch(ExitCode.ERROR);
            throw new RuntimeException(e);
        }
        appComponent.dispatch(ExitCode.OK);
    }

    /**
     * Returns the exit code for Main.exit: -12 for a wrong argument count (three are needed, e.g.
     * "cmd in.snapshot out.hprof"), -1 when the input cannot be converted, and 0 on success. Other
     * failures are rethrown unchecked.
     */
    private static int convertSnapshotToHprof(final @NotNull String[] args) {
        if (args.length != 3) {
            System.out.println("Invalid command line" +
                    "\n" +
                    "Usage: " + args[0] + " memory_snapshot_file target_hprof_file"
            );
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
            SnapshotFiles sf = SnapshotFiles.open(snapshotFile);
            // The format checks run only after the existence check: a file already in vanilla
            // HPROF format, or one that isJvmDumped rejects, gives -1 without touching the target.
            if (sf.format == HeapFormat.HPROF_VANILLA) {
                System.out.println("Cannot convert " + snapshotFile + ": already a HPROF file");
                return -1;
            }

            if (!sf.isJvmDumped()) {
                System.out.println("Cannot convert " + snapshotFile + ": not a memory snapshot");
                return -1;
            }

            // Construction performs the conversion; the converter object itself is not kept.
            new HprofConverter(snapshotFile, hprofFile);
            System.out.println("HPROF file created: " + hprofFile);

            return 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the command word, a snapshot path and a target directory; returns -12 on a wrong
     * count, 0 when exportAll completes, and -13 after printing the stack trace of any exception.
     */
    private static int exportSnapshot(final @NotNull String[] args) {
        if (args.length != 3) {
            System.out.println("Invalid command line" +
                    "\n" +
                    "Usage: " + args[0] + " snapshot_file target_directory"
            );
            return -12;
        }

        String snapshotFile = args[1];
        String directoryToExportTo = args[2];

        System.out.println("Exporting " + snapshotFile + " to " + directoryToExportTo + " ...");

        AppComponent2 ac = AppComponent2.create(RunMode.HEADLESS).start();
        // These shared static fields are filled from the new headless component before
        // SnapshotExporter is built, so code that reads them during export sees this component.
        ColumnSpec.instance = ac.getEventManager();
        UsageStatistics.instance = ac.getAgentManager();

        try {
            final SnapshotExporter exporter = new SnapshotExporter(ac, snapshotFile, directoryToExportTo);
            exporter.exportAll();
            return 0;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return -13;
        } finally {
            // The headless component is shut down on every exit from the try, including the -13
            // failure path.
            ac.shutdown();
        }
    }

    /**
     * Returns true on a 64-bit JVM. Otherwise it logs, asks Main.exitWithMessage to report, and
     * returns false; console is true for the command-line modes and false for the UI launch.
     */
    private static boolean require64BitJvm(final boolean console) {
        if (CpuArch.current().is64Bit()) {
            return true;
        }
        Log.error("not a 64-bit JVM");
        Main.exitWithMessage(console, "Cannot start: this command must run on a 64-bit Java");
        return false;
    }
}

/*
 * Keeps the set of stack rules for threads that should not be reported as frozen, persisted as
 * JSON in the data directory. On construction the set is read from the file or, when the file is
 * absent, filled with built-in rules and written out. The SaveManager it registers with can call
 * save to write it again. recordStack and removeStack edit the set and emit on the changes stream
 * only when it really changed. findIgnoredStack renders a full stack as text and returns a rule
 * that matches it.
 */
package com.alvero.ae.glob;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.Saveable;
import com.alvero.injection.SaveManager;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.support.JsonConfig;
import com.alvero.support.SystemProperties;
import com.alvero.support.json.JsonHelper;
import com.alvero.ag.log.Logger2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FrozenThreadIgnoreList implements Saveable {
    /**
     * Maximum number of innermost frames kept in a recorded rule, read once from a system property
     * and defaulting to 8. findIgnoredStack does not apply this limit and renders the whole stack.
     */
    private static final int stackDepthLimit = SystemProperties.getIntProperty(
            "yk.frozen.thread.ignore.list.stack.depth.limit",
            8
    );

    /**
     * A concurrent set, so the finder's parallel lookups can run while actions add or remove rules
     * from other threads.
     */
    @NotNull
    private final Set<GlobMatcher> ignoredStacks;
    @NotNull
    private final File dataDir;
    /**
     * Emits an empty Optional as a bare change signal. A PublishSubject does not replay, so only
     * current subscribers see a change, and loading in the constructor emits nothing.
     */
    @NotNull
    private final PublishSubject<Optional<Void>> changes;

    public FrozenThreadIgnoreList(
            @NotNull File dataDir,
            @NotNull SaveManager saver
    ) {
        this.ignoredStacks = ConcurrentHashMap.newKeySet();
        this.changes = PublishSubject.create();
        this.dataDir = dataDir;
        loadOrInitDefaults();
        saver.register(this);
    }

    @NotNull
    public Observable<Optional<Void>> getChanges() {
        return changes;
    }

    @NotNull
    private File ignoreFile() {
        return new File(dataDir, "frozen-thread-ignore-20241212.json");
    }

    /**
     * Builds a rule from the event's stack, innermost frame first, following parentFrame until a
     * non-positive id or stackDepthLimit frames. A 20-frame stack yields 8 patterns with the
     * default limit. Lambda ids are replaced by a wildcard, so the rule is not tied to one
     * generated lambda class name.
     */
    void recordStack(@NotNull ProfilingSession profiler, int eventId) {
        FrameTable stackTable = profiler.getStackTable();
        List<String> frames = new ArrayList<>();
        for (int stackId = profiler.getEventStart(eventId), depth = 0;
             stackId > 0 && depth < stackDepthLimit;
             stackId = stackTable.parentFrame(stackId), depth++
        ) {
            String functionName = profiler.requireMethod(stackId).getFunctionName();
            functionName = stripLambdaIds(functionName);
            frames.add(functionName);
        }
        // Fires only when the set reports a new element, so recording an equal rule twice notifies
        // once.
        if (ignoredStacks.add(new GlobMatcher(frames))) {
            changes.onNext(Optional.empty());
        }
    }

    /**
     * Replaces each "$$Lambda$" followed by digits, dots, x or hex letters with "$$Lambda$*", for
     * example "Foo$$Lambda$12.0x1a2b : run()" becomes "Foo$$Lambda$* : run()". The dollars in the
     * replacement are escaped because replaceAll treats a bare $ as a group reference.
     */
    @NotNull
    static String stripLambdaIds(@NotNull String functionName) {
        String lambdaIdPattern2 = "\\$\\$Lambda\\$";
        return functionName.replaceAll("(\\$\\$Lambda\\$(\\d|\\.|x|[A-F]|[a-f])+)", "\\$\\$Lambda\\$*");
    }

    /**
     * Renders the event's whole stack, innermost first, as one function name per line, each ending
     * in a newline and with no lambda stripping. Returns the first rule whose matches accepts that
     * text, or null. The set has no fixed order, so when several rules match, which one is
     * returned is not defined.
     */
    @Nullable
    GlobMatcher findIgnoredStack(@NotNull ProfilingSession profiler, int eventId) {
        FrameTable stackTable = profiler.getStackTable();
        StringBuilder sb = new StringBuilder();
        int stackId = profiler.getEventStart(eventId);
        while (stackId > 0) {
            String functionName = profiler.requireMethod(stackId).getFunctionName();
            sb.append(functionName);
            sb.append('\n');
            stackId = stackTable.parentFrame(stackId);
        }
        String stackTrace = sb.toString();
        for (GlobMatcher ignoredStack : ignoredStacks) {
            if (ignoredStack.matches(stackTrace)) {
                return ignoredStack;
            }
        }
        return null;
    }

    /**
     * Relies on GlobMatcher equality. A signature not in the set leaves it unchanged and emits
     * nothing.
     */
    void removeStack(@NotNull GlobMatcher signature) {
        if (ignoredStacks.remove(signature)) {
            changes.onNext(Optional.empty());
        }
    }

    /**
     * Writes each rule's pattern list as one inner JSON array, giving an array of string arrays in
     * no particular order. This is the shape loadOrInitDefaults reads back.
     */
    @Override
    public void save() {
        List<String>[] patterns = this.ignoredStacks.stream()
                .map(GlobMatcher::getPatterns)
                .toArray(List[]::new);
        String rendered = JsonHelper.createBuilder().create().toJson(patterns);
        FileIo.tryWriteFile(ignoreFile(), rendered);
    }

    private void loadOrInitDefaults() {
        File file = ignoreFile();
        // An existing file, even one holding an empty array, replaces the built-in rules entirely.
        if (file.exists()) {
            try {
                JsonArray stackRules = JsonParser.parseString(FileUtils.readText(file)).getAsJsonArray();
                for (int i = 0, n = stackRules.size(); i < n; i++) {
                    // Each element must itself be an array of strings. An IOException is only
                    // logged, and the built-in rules are not added in that case.
                    JsonArray rule = stackRules.get(i).getAsJsonArray();
                    String[] signature = JsonConfig.COMPACT_GSON.fromJson(rule, String[].class);
                    addStackRule(signature);
                }
            } catch (IOException e) {
                Logger2.error(e);
            }
        } else {
            // Built-in rules in "class : method(params)" form with * wildcards. Each call makes
            // one rule.
            addStackRule("* : readByte(*)");
            addStackRule("* : readBytes(*)");
            addStackRule("* : readConsoleInput(*)");
            addStackRule("* : readPacket(*)");
            addStackRule("* : socketConnect(*)");
            addStackRule("* : socketRead0(*)");
            addStackRule("* : socketWrite0(*)");
            addStackRule("* : writeBytes(*)");
            addStackRule("*Socket* : accept(*)");
            addStackRule("*Socket* : connect(*)");
            addStackRule("*Socket* : receive(*)");
            addStackRule("*Socket* : socketAccept(*)");
            addStackRule("com.arjuna.ats.internal.* : run()");
            addStackRule("com.caucho.network.listen.JniSelectManager : selectNative(*)");
            addStackRule("com.caucho.vfs.JniSocketImpl : readNative(*)");
            addStackRule("com.ibm.lang.management.internal.MemoryNotificationThread : *(*)");
            addStackRule("com.ibm.lang.management.MemoryNotificationThread : processNotificationLoop(*)");
            addStackRule("com.ibm.tools.attach.javaSE.FileLock : lockFile*(*)");
            addStackRule("com.ibm.tools.attach.javaSE.IPC : waitSemaphore(*)");
            addStackRule("com.ibm.tools.attach.target.IPC : waitSemaphore(*)");
            addStackRule("com.sun.glass.ui.gtk.GtkApplication : _runLoop(*)");
            addStackRule("com.sun.glass.ui.win.WinApplication : _runLoop(*)");
            addStackRule("com.sun.java.accessibility.AccessBridge : *(*)");
            addStackRule("com.sun.jna.internal.Cleaner$CleanerThread : run()");
            addStackRule("java.awt.EventQueue : getNextEvent()");
            addStackRule("java.io.FileInputStream : *(*)");
            // Two-pattern rules list the innermost frame first and then its caller, the same order
            // recordStack produces.
            addStackRule("java.lang.Object : wait(*)", "com.sun.corba.se.impl.orb.ORBImpl : run()");
            addStackRule("java.lang.Object : wait(*)", "java.util.TimerThread : mainLoop()");
            addStackRule("java.lang.Object : wait(*)", "org.apache.felix.scr.impl.ComponentActorThread : run()");
            addStackRule("java.lang.ProcessHandleImpl : waitForProcessExit0(*)");
            addStackRule("java.lang.ProcessImpl : waitFor(*)");
            addStackRule("java.lang.ProcessImpl$ProcessPipeInputStream : processExited(*)");
            addStackRule("java.lang.ref.ReferenceQueue : await()");
            addStackRule("java.lang.Thread : sleep(*)");
            addStackRule("java.lang.UNIXProcess : waitForProcessExit(*)");
            addStackRule("java.util.concurrent.ForkJoinWorkerThread : *(*)");
            addStackRule("java.util.concurrent.ThreadPoolExecutor : getTask()");
            addStackRule("jdk.internal.ref.CleanerImpl : run()");
            addStackRule("jdk.jfr.internal.PlatformRecorder : takeNap(long)");
            addStackRule("openj9.internal.tools.attach.target.WaitLoop : run()");
            addStackRule("org.apache.activemq.artemis.core.io.buffer.TimedBuffer$CheckTimer : run(*)");
            addStackRule("org.apache.activemq.artemis.core.remoting.server.impl.RemotingServiceImpl$FailureCheckAndFlushThread : run(*)");
            addStackRule("org.apache.activemq.artemis.nativo.jlibaio.LibaioContext : poll()");
            addStackRule("org.apache.felix.cm.impl.UpdateThread : run()");
            addStackRule("org.apache.juli.AsyncFileHandler$LoggerThread : run()");
            addStackRule("org.apache.kafka.clients.consumer.internals.ConsumerNetworkClient : poll(*)");
            addStackRule("org.apache.logging.log4j.core.appender.AsyncAppenderEventDispatcher : run(*)");
            addStackRule("org.apache.tomcat.jni.Poll : poll(*)");
            addStackRule("org.apache.tomcat.util.threads.TaskQueue : poll(*)");
            addStackRule("org.apache.tomcat.util.threads.TaskQueue : take(*)");
            addStackRule("org.eclipse.jetty.util.BlockingArrayQueue : poll(*)");
            addStackRule("org.eclipse.jetty.util.thread.ReservedThreadExecutor$ReservedThread : reservedWait()");
            addStackRule("org.eclipse.jetty.util.thread.ReservedThreadExecutor$ReservedThread : waitForTask()");
            addStackRule("org.eclipse.osgi.container.SystemModule : waitForStop(*)");
            addStackRule("org.eclipse.osgi.framework.eventmgr.EventManager$EventThread : getNextEvent()");
            addStackRule("org.eclipse.swt.internal.win32.OS : WaitMessage(*)");
            addStackRule("org.eclipse.swt.widgets.Display : sleep(*)");
            addStackRule("org.glassfish.grizzly.threadpool.* : getTask()");
            addStackRule("org.glassfish.main.jul.handler.LogRecordBuffer : pollOrWait()");
            addStackRule("org.jboss.jca.core.connectionmanager.pool.idle.IdleRemover$IdleRemoverRunner : run(*)");
            addStackRule("org.jboss.jca.core.connectionmanager.pool.validator.ConnectionValidator$ConnectionValidatorRunner : run(*)");
            addStackRule("org.jboss.modules.ref.References$ReaperThread : run()");
            addStackRule("org.jboss.threads.EnhancedQueueExecutor$ThreadBody : run(*)");
            addStackRule("org.jvnet.hk2.config.Transactions$Notifier$1 : run()");
            addStackRule("org.netbeans.modules.masterfs.watcher.windows.WindowsNotifier : waitForChange(*)");
            addStackRule("sun.awt.AWTAutoShutdown : run()");
            addStackRule("sun.awt.windows.WToolkit : run()");
            addStackRule("sun.awt.X11.XToolkit : waitForEvents(*)");
            addStackRule("sun.net.dns.ResolverConfigurationImpl : notifyAddrChange0(*)");
            addStackRule("sun.nio.ch.* : accept(*)");
            addStackRule("sun.nio.ch.* : poll(*)");
            addStackRule("sun.nio.ch.EPoll : wait(*)");
            addStackRule("sun.nio.ch.Iocp* : getQueuedCompletionStatus(*)");
            addStackRule("sun.nio.ch.WEPoll : wait(*)");
            addStackRule("sun.nio.fs.LinuxWatchService : *(*)");
            addStackRule("sun.nio.fs.WindowsNativeDispatcher : GetQueuedCompletionStatus*(*)");
            addStackRule("sun.print.Win32PrintServiceLookup : notify*(*)");
            addStackRule("weblogic.socket.SocketReaderRequest : run(*)");
            // Writes the defaults at once, so a later construction finds the file and loads from
            // it.
            save();
        }
    }

    /**
     * Adds without emitting a change. It is called only from the constructor's loading, before any
     * caller can subscribe.
     */
    private void addStackRule(@NotNull String... patterns) {
        ignoredStacks.add(new GlobMatcher(List.of(patterns)));
    }
}

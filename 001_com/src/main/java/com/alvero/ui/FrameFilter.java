/*
 * Decides whether a deadlock candidate's stack should be ignored by matching its text against
 * wildcard patterns. A fixed set of default frame patterns is loaded on first use, together with
 * stacks saved earlier in AgentSettings.deadlockIgnoreFile. recordDeadlockStack adds a new stack,
 * up to a depth limit, as one multi-line pattern and rewrites the file with every saved rule.
 * isIgnoredStack builds the full stack text and reports a match for any pattern. Both public
 * instance methods synchronize on the singleton, which guards the lazy loading and the two lists.
 */
package com.alvero.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.alvero.AgentSettings;
import com.alvero.graph.FrameTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.json.JsonMaps;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class FrameFilter {

    /**
     * The maximum number of frames saved per recorded stack, read from a system property, with a
     * default of 8.
     */
    private static final int stackDepthLimit = SystemProperties.getInt("yk.potential.deadlock.ignore.list.stack.depth.limit", 8);

    private static final FrameFilter instance = new FrameFilter();

    private FrameFilter() {}

    @NotNull
    public static FrameFilter getInstance() {
        return instance;
    }

    public synchronized void recordDeadlockStack(@NotNull ProfilingContext frameContext, int rootFrameTreeIndex) {
        // Saved rules must be loaded before appending; otherwise the file rewritten below would
        // contain only the new rule.
        loadDefaultRules();

        FrameTable frameTable = frameContext.getFrameTable();
        StringBuilder stackTrace = new StringBuilder();
        ArrayList<String> stack = new ArrayList<>();
        int frameIndex = frameContext.getFrameIndex(rootFrameTreeIndex);
        // The walk starts at the frame for rootFrameTreeIndex and follows parent indices, stopping
        // at an index of 0 or below or after stackDepthLimit frames.
        for (int frameCounter = 0; frameIndex > 0 && frameCounter < stackDepthLimit; frameIndex = frameTable.getParentIndex(frameIndex), frameCounter++) {
            String method = normalizeLambdaNames(frameContext.getFrame(frameIndex).getDisplayName());
            stackTrace.append(method).append('\n');
            stack.add(method);
        }

        // The joined frames form one pattern, so a later stack matches only when these frames
        // appear on consecutive lines.
        addPattern(stackTrace.toString());
        String[] frameFilter = ArrayUtils.toStringArray(stack);
        ignoreRules.add(frameFilter);

        // The complete list of saved rules is written each time, so the file is a JSON array of
        // string arrays, which is the form loadDefaultRules reads back.
        String json = JsonMaps.newBuilder().create().toJson(ignoreRules);
        FileUtils.writeText(AgentSettings.deadlockIgnoreFile, json);
    }

    @NotNull
    public static String normalizeLambdaNames(@NotNull String method) {
        String regexCommon = "\\$\\$Lambda\\$";
        String regexIbmJdk = "(" + regexCommon + "(\\d|\\.|x|[A-F]|[a-f])+)";
        // In the replacement string each backslash escapes the following "$", so the result has
        // three literal dollar signs followed by "*".
        return method.replaceAll(regexIbmJdk, regexCommon + "*");
    }

    public synchronized boolean isIgnoredStack(@NotNull ProfilingContext frameContext, int rootFrameTreeIndex) {
        loadDefaultRules();

        FrameTable frameTable = frameContext.getFrameTable();
        StringBuilder stackTrace = new StringBuilder();
        int frameIndex = frameContext.getFrameIndex(rootFrameTreeIndex);
        // Unlike recording, the whole stack is used here with no depth limit and no lambda
        // normalization; the "*" in saved rules covers the lambda suffix.
        while (frameIndex > 0) {
            stackTrace.append(frameContext.getFrame(frameIndex).getDisplayName()).append('\n');
            frameIndex = frameTable.getParentIndex(frameIndex);
        }
        String st = stackTrace.toString();

        for (Pattern potentialPattern : ignorePatterns) {
            // find() is not anchored, so a pattern matches anywhere in the stack text; ".*" does
            // not match line breaks, so one wildcard never reaches past a single frame line.
            if (potentialPattern.matcher(st).find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saved stacks, in the form written to the ignore file.
     */
    @NotNull
    private final ArrayList<String[]> ignoreRules = new ArrayList<>();

    /**
     * Compiled patterns for both the defaults and the saved stacks; an empty list means loading
     * has not yet happened.
     */
    @NotNull
    private final ArrayList<Pattern> ignorePatterns = new ArrayList<>();

    private void loadDefaultRules() {
        // The defaults always add patterns, so after the first call this guard makes loading a
        // one-time step.
        if (!ignorePatterns.isEmpty()) {
            return;
        }

        // Each entry has the form "class : method(args)" as a stack frame is displayed, and "*"
        // matches any text within one frame line.
        String[] defaultDeadlocks = {
                "* : readByte(*)",
                "* : readBytes(*)",
                "* : readConsoleInput(*)",
                "* : readPacket(*)",
                "* : socketConnect(*)",
                "* : socketRead0(*)",
                "* : socketWrite0(*)",
                "* : writeBytes(*)",
                "*Socket* : accept(*)",
                "*Socket* : connect(*)",
                "*Socket* : receive(*)",
                "*Socket* : socketAccept(*)",
                "com.caucho.network.listen.JniSelectManager : selectNative(*)",
                "com.caucho.vfs.JniSocketImpl : readNative(*)",
                "com.ibm.lang.management.internal.MemoryNotificationThread : *(*)",
                "com.ibm.lang.management.MemoryNotificationThread : processNotificationLoop(*)",
                "com.ibm.tools.attach.javaSE.FileLock : lockFile*(*)",
                "com.ibm.tools.attach.javaSE.IPC : waitSemaphore(*)",
                "com.sun.glass.ui.gtk.GtkApplication : _runLoop(*)",
                "com.sun.glass.ui.win.WinApplication : _runLoop(*)",
                "com.sun.java.accessibility.AccessBridge : *(*)",
                "java.awt.EventQueue : getNextEvent()",
                "java.io.FileInputStream : *(*)",
                "java.lang.Object : wait(*)",
                "java.lang.ProcessHandleImpl : waitForProcessExit0(*)",
                "java.lang.ProcessImpl : waitFor(*)",
                "java.lang.Thread : sleep(*)",
                "java.lang.UNIXProcess : waitForProcessExit(*)",
                "java.util.concurrent.ForkJoinWorkerThread : *(*)",
                "java.util.concurrent.ThreadPoolExecutor : getTask()",
                "org.apache.activemq.artemis.core.io.buffer.TimedBuffer$CheckTimer : run(*)",
                "org.apache.activemq.artemis.core.remoting.server.impl.RemotingServiceImpl$FailureCheckAndFlushThread : run(*)",
                "org.apache.activemq.artemis.nativo.jlibaio.LibaioContext : poll()",
                "org.apache.felix.cm.impl.UpdateThread : run()",
                "org.apache.juli.AsyncFileHandler$LoggerThread : run()",
                "org.apache.kafka.clients.consumer.internals.ConsumerNetworkClient : poll(*)",
                "org.apache.logging.log4j.core.appender.AsyncAppenderEventDispatcher : run(*)",
                "org.apache.tomcat.jni.Poll : poll(*)",
                "org.apache.tomcat.util.threads.TaskQueue : poll(*)",
                "org.apache.tomcat.util.threads.TaskQueue : take(*)",
                "org.eclipse.jetty.util.BlockingArrayQueue : poll(*)",
                "org.eclipse.jetty.util.thread.ReservedThreadExecutor$ReservedThread : reservedWait()",
                "org.eclipse.swt.internal.win32.OS : WaitMessage(*)",
                "org.eclipse.swt.widgets.Display : sleep(*)",
                "org.glassfish.grizzly.threadpool.* : getTask()",
                "org.glassfish.main.jul.handler.LogRecordBuffer : pollOrWait()",
                "org.jboss.jca.core.connectionmanager.pool.idle.IdleRemover$IdleRemoverRunner : run(*)",
                "org.jboss.jca.core.connectionmanager.pool.validator.ConnectionValidator$ConnectionValidatorRunner : run(*)",
                "org.jboss.threads.EnhancedQueueExecutor$ThreadBody : run(*)",
                "org.jvnet.hk2.config.Transactions$Notifier$1 : run()",
                "org.netbeans.modules.masterfs.watcher.windows.WindowsNotifier : waitForChange(*)",
                "sun.awt.X11.XToolkit : waitForEvents(*)",
                "sun.net.dns.ResolverConfigurationImpl : notifyAddrChange0(*)",
                "sun.nio.ch.* : accept(*)",
                "sun.nio.ch.* : poll(*)",
                "sun.nio.ch.EPoll : wait(*)",
                "sun.nio.ch.Iocp* : getQueuedCompletionStatus(*)",
                "sun.nio.ch.WEPoll : wait(*)",
                "sun.nio.fs.LinuxWatchService : *(*)",
                "sun.nio.fs.WindowsNativeDispatcher : GetQueuedCompletionStatus*(*)",
                "sun.print.Win32PrintServiceLookup : notify*(*)",
                "weblogic.socket.SocketReaderRequest : run(*)"};
        for (String s : defaultDeadlocks) {
            addPattern(s);
        }

        File deadlockFile = AgentSettings.deadlockIgnoreFile;
        if (deadlockFile.exists()) {
            try {
                // lets the IOException catch below compile
                if (false) {
                    throw (IOException) null;
                }
                // The file must hold a JSON array whose elements are arrays of strings, one string
                // per frame.
                JsonArray savedAsArray = JsonParser.parseString(FileUtils.readText(deadlockFile)).getAsJsonArray();
                int length = savedAsArray.size();
                for (int i = 0; i < length; i++) {
                    JsonArray pair = savedAsArray.get(i).getAsJsonArray();
                    String[] frameFilter = JsonSupport.gson.fromJson(pair, String[].class);
                    ignoreRules.add(frameFilter);
                    // Each saved rule becomes one pattern built from its frames joined by
                    // StringUtils.joinLines.
                    addPattern(StringUtils.joinLines(frameFilter));
                }
            } catch (IOException e) {
                Log.error(e);
            }
        }
    }

    @NotNull
    public static String toRegex(@NotNull String s) {
        String r = s;
        r = StringUtils.replace(r, ".", "\\.");
        r = StringUtils.replace(r, "*", ".*");
        r = StringUtils.replace(r, "(", "\\(");
        r = StringUtils.replace(r, ")", "\\)");
        r = StringUtils.replace(r, "[", "\\[");
        r = StringUtils.replace(r, "]", "\\]");
        r = StringUtils.replace(r, "$", "\\$");
        return r;
    }

    private void addPattern(@NotNull String els) {
        ignorePatterns.add(Pattern.compile(toRegex(els)));
    }
}
